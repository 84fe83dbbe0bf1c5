/*
 * Runs the heartbeat exchange over TLS on the TCP port. Its own @SpringBootTest replaces the one
 * inherited from DasTestSupport, giving a separate context with das.ssl-enable=true on ports 19100
 * and 19101.
 */
package com.talberel.das;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talberel.wbs.bean.HeartBeatPacket;

import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

/** The TCP port with das.ssl-enable=true. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "das.ssl-enable=true", "das.tcp-server-port=19100", "das.http-server-port=19101",
        "das.web-service-address=http://127.0.0.1:" + Platform.PORT, "das.auth-password=test-secret"})
class TlsTest extends DasTestSupport {

    @Test
    void heartbeatIsAnsweredOverTls() throws Exception {
        // trust the certificate of the shipped keystore
        KeyStore keyStore = KeyStore.getInstance("JKS");
        // A null password loads the keystore without checking its integrity; only the certificate
        // is needed to build the trust managers.
        keyStore.load(getClass().getResourceAsStream("/wbs.jks"), null);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        // connect retries the plain socket until the server listens, and TLS is then layered on
        // it. autoClose true makes closing the TLS socket close the plain one too.
        try (Socket device = tls.getSocketFactory().createSocket(connect(19100), "localhost", 19100, true)) {
            write(device, frame(signed(new HeartBeatPacket())));
            assertEquals(1, readFrame(device.getInputStream()).getIntValue("cmd"));
        }
    }
}
