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

    /** Writes an old device's HTTP reply, its body after its headers. */
    private static void reply(Socket device, String body) throws Exception {
        byte[] content = body.getBytes(StandardCharsets.UTF_8);
        write(device, ("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + content.length + "\r\n\r\n")
                .getBytes(StandardCharsets.UTF_8));
        Thread.sleep(200);
        write(device, content);
    }

    @Test
    void heartbeatWithAuthIsAnswered() throws Exception {
        try (Socket device = connect(HTTP_PORT)) {
            write(device, httpRequest("GET /device/heartbeat/lc-hb HTTP/1.1", auth()));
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
            // two replies in one read are not split, but those after them still arrive
            String lost = "HTTP/1.1 200 OK\r\nContent-Length: 9\r\n\r\n{\"a\":\"b\"}";
            write(device, (lost + lost).getBytes(StandardCharsets.UTF_8));
            Thread.sleep(200);
            reply(device, "{\"keyName\":\"guidescreenMaterialGet\",\"screenId\":\"lc-mat\",\"list\":[{\"id\":\"m1\",\"name\":\"a.png\"}]}");
            JSONObject material = Platform.await("/mps/device/upgradeDeviceMaterial", "lc-mat");
            assertEquals("m1", material.getJSONArray("materialList").getJSONObject(0).getString("materialId"));
            assertEquals("a.png", material.getJSONArray("materialList").getJSONObject(0).getString("materialName"));
            reply(device, "{\"keyName\":\"publishPlayPlanInfo\",\"screenId\":\"lc-mat\",\"planId\":\"p9\",\"status\":2}");
            JSONObject plan = Platform.await("/mps/device/playPublish", "lc-mat");
            assertEquals("p9", plan.getString("playPlanId"));
            assertEquals(2, plan.getIntValue("status"));
        }
    }

    @Test
    void partOfAMessageIsReleasedWhileTheRestIsAwaited() {
        ByteBuf part = Unpooled.copiedBuffer("HTTP/1.1 200 OK\r\nContent-Length: 50\r\n\r\n{", StandardCharsets.UTF_8);
        EmbeddedChannel channel = new EmbeddedChannel(new HttpMessageHandler());
        assertFalse(channel.writeInbound(part));
        assertEquals(0, part.refCnt());
    }

    @Test
    void disconnectAndIdleReportOffline() throws Exception {
        openLongConnection("lc-off").close();
        Platform.await("/mps/device/status", "lc-off", "\"deviceStatus\":\"0\"");

        try (Socket device = openLongConnection("lc-idle")) {
            ChannelHandlerContext ctx = cachedChannel("lc-idle");
            idle(ctx, 3);
            assertTrue(ctx.channel().isActive());
            idle(ctx, 1);
            assertNull(readHttp(device.getInputStream()));
        }
        Platform.await("/mps/device/status", "lc-idle", "\"deviceStatus\":\"0\"");
    }
}
