/*
 * Tests the web port through TestRestTemplate: the REST calls older devices make under /oldDevice,
 * and the config pushes under /deviceConfig. Each test sends requests through call and then checks
 * one of three things: the HTTP answer, what the platform double received (Platform.await), or
 * what arrived on a device socket opened with the DasTestSupport helpers. Where the answer has to
 * reach a device, the socket is opened before the REST call so the service has a connection to
 * send it over.
 */
package com.talberel.das;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talberel.wbs.bean.AdverDeviceRegistPacket;

import java.net.Socket;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/** The web port: old devices' REST calls and the platform's config pushes. */
class WebTest extends DasTestSupport {

    @Autowired
    private TestRestTemplate rest;

    /** A call with good auth headers; body null for a GET. */
    private ResponseEntity<String> call(String path, String body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setAll(auth());
        headers.set("Content-Type", "application/json");
        // The registration test expects this address back as localIP in what reaches the platform,
        // so changing it means changing that assertion too.
        headers.set("X-Real-IP", "127.0.0.2");
        return rest.exchange(path, body == null ? HttpMethod.GET : HttpMethod.POST, new HttpEntity<>(body, headers), String.class);
    }

    @Test
    void authFilterStopsCallsWithoutGoodAuth() {
        ResponseEntity<String> noAuth = rest.getForEntity("/oldDevice/dasInfo", String.class);
        assertEquals(401, noAuth.getStatusCodeValue());
        assertNull(noAuth.getBody());
        // Starts from valid headers and replaces only PasswordDigest, so the 401 below can come
        // only from the digest check.
        HttpHeaders wrongDigest = new HttpHeaders();
        wrongDigest.setAll(auth());
        wrongDigest.set("PasswordDigest", "d3Jvbmc=");
        ResponseEntity<String> badAuth = rest.exchange("/oldDevice/dasInfo", HttpMethod.GET, new HttpEntity<>(wrongDigest), String.class);
        assertEquals(401, badAuth.getStatusCodeValue());
        assertNull(badAuth.getBody());
    }

    @Test
    void infoCallsAnswerTheServices() {
        // dasInfo must report the port this test runs on, while sgsInfo and ftsInfo answer fixed
        // addresses.
        assertEquals(HTTP_PORT, JSON.parseObject(call("/oldDevice/dasInfo", null).getBody()).getIntValue("ServerPort"));
        JSONObject sgs = JSON.parseObject(call("/oldDevice/sgsInfo", null).getBody());
        assertEquals("127.0.0.1", sgs.getString("ServerIP"));
        assertEquals(8091, sgs.getIntValue("ServerPort"));
        assertEquals(8092, JSON.parseObject(call("/oldDevice/ftsInfo", null).getBody()).getIntValue("ServerPort"));
    }

    @Test
    void registrationAnswerGoesOverTheLongConnection() throws Exception {
        try (Socket device = openLongConnection("web-reg")) {
            // The device's DeviceID and AndriodOSVersion fields reach the platform as osVersion,
            // with whichDevice 2 and the X-Real-IP address as localIP.
            assertEquals(200, call("/oldDevice/regist", "{\"DeviceID\":\"web-reg\",\"AndriodOSVersion\":\"9\"}").getStatusCodeValue());
            JSONObject regist = Platform.await("/mps/device/regist", "web-reg");
            assertEquals(2, regist.getIntValue("whichDevice"));
            assertEquals("9", regist.getString("osVersion"));
            assertEquals("127.0.0.2", regist.getString("localIP"));
            String answer = readHttp(device.getInputStream());
            assertTrue(answer.startsWith("HTTP/1.1 200 OK"));
            // The HTTP body starts after the blank line, so the index of "\r\n\r\n" is moved 4
            // characters past the separator.
            assertTrue(JSON.parseObject(answer.substring(answer.indexOf("\r\n\r\n") + 4)).getBooleanValue("success"));
        }
    }

    @Test
    void refusedRegistrationClosesTheLongConnection() throws Exception {
        try (Socket device = openLongConnection("web-refused")) {
            // A refused registration answers 500, and readHttp then returns null because the
            // service closes the device's socket instead of writing an answer.
            assertEquals(500, call("/oldDevice/regist", "{\"DeviceID\":\"web-refused\"}").getStatusCodeValue());
            assertNull(readHttp(device.getInputStream()));
        }
        // Once the socket is closed, the platform is told the device's status is "0".
        Platform.await("/mps/device/status", "web-refused", "\"deviceStatus\":\"0\"");
    }

    @Test
    void weatherAnswersThePlatformsList() {
        String weather = call("/oldDevice/weather", "{\"screenCode\":\"web-w\",\"city\":\"Hangzhou\"}").getBody();
        // The answer is a JSON array whose first entry carries back the city the request asked
        // for.
        assertEquals("Hangzhou", JSON.parseArray(weather).getJSONObject(0).getString("city"));
    }

    @Test
    void deviceReportsReachTheirUrls() throws Exception {
        // With keyWord ExchangeStatus the report goes to the platform's exchangeStatus URL rather
        // than deviceInfo.
        call("/oldDevice/deviceInfo/web-kw", "{\"keyWord\":\"ExchangeStatus\"}");
        Platform.await("/mps/device/exchangeStatus", "web-kw");
        call("/oldDevice/deviceInfo/web-info", "{\"model\":\"m\"}");
        Platform.await("/mps/device/deviceInfo", "web-info");
        call("/oldDevice/screenStatus/web-status", "{\"Status\":\"1\"}");
        Platform.await("/mps/device/status", "web-status", "\"deviceStatus\":\"1\"");
        call("/oldDevice/exchangeStatus/web-exchange", "{\"exchange\":\"1\"}");
        Platform.await("/mps/device/exchangeStatus", "web-exchange");
    }

    @Test
    void configPushesReachConnectedDevices() throws Exception {
        // Holds the rest of a JSON body, starting with the quote that closes MODULE_CODE, so each
        // call only prepends the device id.
        String config = "\",\"COMMAND\":\"volume\",\"CONFIG\":{\"level\":3}}";
        try (Socket newDevice = connect(TCP_PORT); Socket oldDevice = openLongConnection("cfg-old")) {
            write(newDevice, frame(packet(AdverDeviceRegistPacket.class, "{\"deviceId\":\"cfg-new\"}")));
            // Reads the registration reply first so that the next readFrame returns the pushed
            // config.
            readFrame(newDevice.getInputStream());
            assertEquals("true", call("/deviceConfig/new", "{\"MODULE_CODE\":\"cfg-new" + config).getBody());
            JSONObject pushed = readFrame(newDevice.getInputStream());
            // The push arrives as a frame with cmd 21 and carries the COMMAND and CONFIG fields at
            // top level.
            assertEquals(21, pushed.getIntValue("cmd"));
            assertEquals("volume", pushed.getString("COMMAND"));
            assertEquals(3, pushed.getJSONObject("CONFIG").getIntValue("level"));

            assertEquals("true", call("/deviceConfig/old", "{\"MODULE_CODE\":\"cfg-old" + config).getBody());
            String request = readHttp(oldDevice.getInputStream());
            // An old device receives the push as an HTTP POST to /device/config/ followed by its
            // id.
            assertTrue(request.startsWith("POST /device/config/cfg-old HTTP/1.1\r\n"));
            assertEquals("volume", JSON.parseObject(request.substring(request.indexOf("\r\n\r\n") + 4)).getString("COMMAND"));
        }
        // A device id that never connected makes both push calls answer "false".
        assertEquals("false", call("/deviceConfig/new", "{\"MODULE_CODE\":\"cfg-none" + config).getBody());
        assertEquals("false", call("/deviceConfig/old", "{\"MODULE_CODE\":\"cfg-none" + config).getBody());
    }
}
