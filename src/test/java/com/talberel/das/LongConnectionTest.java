/*
 * Drives old devices through real sockets on the HTTP long-connection port. Each device writes raw
 * HTTP carrying auth() headers and reads HTTP back with readHttp. The tests check what DAS
 * answers, closes, caches in NettyChannelConnectData or posts to Platform.
 */
package com.talberel.das;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.talberel.das.netty.channel.NettyChannelConnectData;
import com.talberel.das.netty.handler.HttpMessageHandler;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.embedded.EmbeddedChannel;

import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Old devices on the HTTP long-connection port. */
class LongConnectionTest extends DasTestSupport {

    /** An old device's HTTP reply. */
    private static String reply(String body) {
        // Content-Length counts UTF-8 bytes, not chars, so a body with Chinese text, such as the
        // material name, gets the length the server reads by.
        return "HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: "
                + body.getBytes(StandardCharsets.UTF_8).length + "\r\n\r\n" + body;
    }

    @Test
    void heartbeatWithAuthIsAnswered() throws Exception {
        try (Socket device = connect(HTTP_PORT)) {
            write(device, httpRequest("GET /device/heartbeat/lc-hb HTTP/1.1", auth()));
            // The answer must match exactly, with an empty body. The device id from the URI path
            // becomes the key of the cached channel.
            assertEquals("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: 0\r\n\r\n",
                    readHttp(device.getInputStream()));
            assertNotNull(cachedChannel("lc-hb"));
        }
    }

    @Test
    void requestsWithoutGoodAuthOrKnownUriAreClosed() throws Exception {
        Map<String, String> wrongDigest = auth();
        wrongDigest.put("PasswordDigest", "d3Jvbmc=");
        Map<String, String> noNonce = auth();
        noNonce.remove("Nonce");
        // Each request fails in one way: a digest that does not match, no Nonce header, an unknown
        // path segment or an empty device id. readHttp returning null means DAS closed the
        // connection without answering.
        byte[][] requests = {
                httpRequest("GET /device/setup/lc-bad HTTP/1.1", wrongDigest),
                httpRequest("GET /device/setup/lc-bad HTTP/1.1", noNonce),
                httpRequest("GET /device/other/lc-bad HTTP/1.1", auth()),
                httpRequest("GET /device/setup/ HTTP/1.1", auth())};
        for (byte[] request : requests) {
            try (Socket device = connect(HTTP_PORT)) {
                write(device, request);
                assertNull(readHttp(device.getInputStream()), new String(request, StandardCharsets.UTF_8));
            }
        }
        assertNull(NettyChannelConnectData.getDeviceChannelByDeviceId("lc-bad"));
    }

    @Test
    void materialAndPlayPlanRepliesReachThePlatform() throws Exception {
        try (Socket device = openLongConnection("lc-mat")) {
            // a reply that fails to parse does not swallow those after it
            write(device, reply("{").getBytes(StandardCharsets.UTF_8));
            Thread.sleep(200);
            // the body after its headers, its Content-Length counted in bytes
            String material = reply("{\"keyName\":\"guidescreenMaterialGet\",\"screenId\":\"lc-mat\",\"list\":[{\"id\":\"m1\",\"name\":\"广告一.png\"}]}");
            int bodyStart = material.indexOf('{');
            // The head goes first and the body later, so DAS must hold the head until
            // Content-Length bytes have arrived.
            write(device, material.substring(0, bodyStart).getBytes(StandardCharsets.UTF_8));
            Thread.sleep(200);
            write(device, material.substring(bodyStart).getBytes(StandardCharsets.UTF_8));
            JSONObject list = Platform.await("/mps/device/upgradeDeviceMaterial", "lc-mat");
            // DAS is expected to turn each list item's id and name into materialId and
            // materialName for the platform.
            assertEquals("m1", list.getJSONArray("materialList").getJSONObject(0).getString("materialId"));
            assertEquals("广告一.png", list.getJSONArray("materialList").getJSONObject(0).getString("materialName"));
            // two replies in one read
            String plan = "{\"keyName\":\"publishPlayPlanInfo\",\"screenId\":\"lc-mat\",\"planId\":\"p%d\",\"status\":2}";
            // Both replies arrive in a single write, and each must reach the platform with its own
            // plan id.
            write(device, (reply(String.format(plan, 8)) + reply(String.format(plan, 9))).getBytes(StandardCharsets.UTF_8));
            assertEquals(2, Platform.await("/mps/device/playPublish", "lc-mat", "\"p8\"").getIntValue("status"));
            assertEquals(2, Platform.await("/mps/device/playPublish", "lc-mat", "\"p9\"").getIntValue("status"));
        }
    }

    @Test
    void partOfAMessageIsReleasedWhileTheRestIsAwaited() {
        ByteBuf part = Unpooled.copiedBuffer("HTTP/1.1 200 OK\r\nContent-Length: 50\r\n\r\n{", StandardCharsets.UTF_8);
        EmbeddedChannel channel = new EmbeddedChannel(new HttpMessageHandler());
        // Only one of the 50 body bytes has arrived, so nothing may pass down the pipeline. The
        // handler must still release the buffer it was given, leaving its reference count at 0.
        assertFalse(channel.writeInbound(part));
        assertEquals(0, part.refCnt());
    }

    @Test
    void disconnectAndIdleReportOffline() throws Exception {
        // Closing the socket right after setup must report the device offline with status "0".
        openLongConnection("lc-off").close();
        Platform.await("/mps/device/status", "lc-off", "\"deviceStatus\":\"0\"");

        try (Socket device = openLongConnection("lc-idle")) {
            ChannelHandlerContext ctx = cachedChannel("lc-idle");
            // Three read-idle periods leave the channel open; a fourth closes it, which readHttp
            // sees as the end of the stream.
            idle(ctx, 3);
            assertTrue(ctx.channel().isActive());
            idle(ctx, 1);
            assertNull(readHttp(device.getInputStream()));
        }
        Platform.await("/mps/device/status", "lc-idle", "\"deviceStatus\":\"0\"");
    }
}
