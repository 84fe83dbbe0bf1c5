package com.talberel.das;

import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.core.codec.Base64;
import cn.hutool.crypto.digest.DigestUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talberel.das.netty.channel.NettyChannelConnectData;
import com.talberel.das.netty.encoder.DasProtocolEncoder;
import com.talberel.wbs.bean.Packet;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.timeout.IdleStateEvent;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Test helper: the whole program on test ports, and the device side (signed packets, frames, raw HTTP).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "das.tcp-server-port=19000", "das.http-server-port=19001",
        "das.web-service-address=http://127.0.0.1:" + Platform.PORT, "das.auth-password=test-secret"})
public abstract class DasTestSupport {

    // Must match das.tcp-server-port in the annotation above, as HTTP_PORT must match
    // das.http-server-port.
    static final int TCP_PORT = 19000;

    static final int HTTP_PORT = 19001;

    @BeforeAll
    static void startPlatform() throws IOException {
        // start() returns at once when the server already runs, so every test class shares one
        // platform stub.
        Platform.start();
    }

    /** The auth headers of a device that knows the shared secret. */
    static Map<String, String> auth() {
        String nonce = UUID.randomUUID().toString();
        String created = String.valueOf(System.currentTimeMillis());
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Username", "test-device");
        headers.put("Created", created);
        headers.put("Nonce", nonce);
        // The digest is Base64(SHA-1(nonce + created + secret)). The secret must equal
        // das.auth-password, and created is in milliseconds.
        headers.put("PasswordDigest", Base64.encode(DigestUtil.sha1(nonce + created + "test-secret")));
        return headers;
    }

    // Each call draws a new nonce and time, so packets signed separately never share auth fields.
    static <T extends Packet> T signed(T packet) {
        Map<String, String> auth = auth();
        packet.setUserName(auth.get("Username"));
        packet.setCreated(auth.get("Created"));
        packet.setNonce(auth.get("Nonce"));
        packet.setPasswordDigest(auth.get("PasswordDigest"));
        return packet;
    }

    /** A packet of the given class from JSON, signed. */
    static Packet packet(Class<? extends Packet> type, String json) {
        return signed(JSON.parseObject(json, type));
    }

    // The real encoder produces the frame, so the tests follow its format. The buffer is released
    // once its bytes are copied.
    static byte[] frame(Packet packet) {
        EmbeddedChannel channel = new EmbeddedChannel(new DasProtocolEncoder());
        channel.writeOutbound(packet);
        ByteBuf buf = channel.readOutbound();
        byte[] bytes = ByteBufUtil.getBytes(buf);
        buf.release();
        return bytes;
    }

    /** Reads one frame: its JSON body, with the frame's command under "cmd". */
    static JSONObject readFrame(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        // The frame header is a 4-byte int, a 2-byte short, the 1-byte command and a 4-byte body
        // length.
        data.readInt();
        data.readShort();
        byte command = data.readByte();
        byte[] body = new byte[data.readInt()];
        data.readFully(body);
        JSONObject json = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
        // A body field named "cmd" would be overwritten here.
        json.put("cmd", command);
        return json;
    }

    /** Connects to a port of DAS, waiting while its servers start. */
    static Socket connect(int port) throws Exception {
        // Up to 101 attempts, 100 ms apart, gives about 10 s for the servers to start before the
        // last IOException is thrown.
        for (int i = 0; ; i++) {
            try {
                Socket socket = new Socket("127.0.0.1", port);
                // Reads fail after 5 s instead of hanging when DAS never answers.
                socket.setSoTimeout(5000);
                return socket;
            } catch (IOException e) {
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /** Passes the given number of read-idle periods on the channel, on its event loop. */
    static void idle(ChannelHandlerContext ctx, int times) throws Exception {
        // Firing on the channel's event loop keeps the events in the handler's own thread. sync()
        // waits, so checks made after this see the result.
        ctx.executor().submit(() -> {
            for (int i = 0; i < times; i++) {
                ctx.pipeline().fireUserEventTriggered(IdleStateEvent.READER_IDLE_STATE_EVENT);
            }
        }).sync();
    }

    static void write(Socket socket, byte[]... parts) throws IOException {
        for (byte[] part : parts) {
            socket.getOutputStream().write(part);
        }
        socket.getOutputStream().flush();
    }

    /** An HTTP request line followed by the given headers and an empty line. */
    static byte[] httpRequest(String requestLine, Map<String, String> headers) {
        StringBuilder text = new StringBuilder(requestLine).append("\r\n");
        headers.forEach((name, value) -> text.append(name).append(": ").append(value).append("\r\n"));
        // The empty line ends the head. No body or Content-Length is sent.
        return text.append("\r\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Opens an old device's long connection with a setup request. */
    static Socket openLongConnection(String deviceId) throws Exception {
        Socket device = connect(HTTP_PORT);
        write(device, httpRequest("GET /device/setup/" + deviceId + " HTTP/1.1", auth()));
        assertTrue(readHttp(device.getInputStream()).startsWith("HTTP/1.1 200 OK"));
        // The channel is awaited in the cache so callers can look it up right away.
        cachedChannel(deviceId);
        return device;
    }

    /** Waits until DAS has cached the device's channel, and returns it. */
    static ChannelHandlerContext cachedChannel(String deviceId) throws InterruptedException {
        // Polls for up to 100 × 50 ms, about 5 s. It returns null instead of failing if the
        // channel never appears.
        for (int i = 0; i < 100 && NettyChannelConnectData.getDeviceChannelByDeviceId(deviceId) == null; i++) {
            Thread.sleep(50);
        }
        return NettyChannelConnectData.getDeviceChannelByDeviceId(deviceId);
    }

    /** Reads one HTTP message (head and Content-Length body), or null when the connection is closed. */
    static String readHttp(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        while (head.indexOf("\r\n\r\n") < 0) {
            // Each byte becomes one char, so the head must be single-byte text. A close before the
            // blank line gives null.
            int c = in.read();
            if (c < 0) {
                return null;
            }
            head.append((char) c);
        }
        // The match is case-sensitive with exactly one space. Without the header the body is
        // empty. The body is read as bytes, so multi-byte UTF-8 is counted right.
        Matcher length = Pattern.compile("Content-Length: (\\d+)").matcher(head);
        byte[] body = new byte[length.find() ? Integer.parseInt(length.group(1)) : 0];
        new DataInputStream(in).readFully(body);
        return head + new String(body, StandardCharsets.UTF_8);
    }
}
