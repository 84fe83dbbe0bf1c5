/*
 * Drives new devices through real sockets on the TCP port. Each test writes frames that frame()
 * builds from signed packets and reads replies with readFrame, whose "cmd" is the command byte of
 * the frame head. Other checks wait in Platform for what DAS posts, or look in
 * NettyChannelConnectData for the cached channel. The tests cover heartbeat, login and time
 * replies, closing on bad auth, registration and offline reports, the idle limit, the URL for each
 * report type, keyword routing and two frames in one write.
 */
package com.talberel.das;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.talberel.das.netty.channel.NettyChannelConnectData;
import com.talberel.wbs.bean.AdverDeviceRegistPacket;
import com.talberel.wbs.bean.DeviceBaseInfoPacket;
import com.talberel.wbs.bean.DeviceExchangeStatusPacket;
import com.talberel.wbs.bean.DeviceExtInfoPacket;
import com.talberel.wbs.bean.DeviceMaterialPacket;
import com.talberel.wbs.bean.DeviceRequestWeatherInfoPacket;
import com.talberel.wbs.bean.DeviceStatusPacket;
import com.talberel.wbs.bean.DeviceSyncNoPacket;
import com.talberel.wbs.bean.GuideMaterialDeleteResultPacket;
import com.talberel.wbs.bean.HeartBeatPacket;
import com.talberel.wbs.bean.LoginRequestPacket;
import com.talberel.wbs.bean.MaterialCensusPacket;
import com.talberel.wbs.bean.MaterialPacket;
import com.talberel.wbs.bean.Packet;
import com.talberel.wbs.bean.ReportCurrentPlayProgramPacket;
import com.talberel.wbs.bean.ReportPlayDeleteResultPacket;
import com.talberel.wbs.bean.ReportPlayMaterialDownloadPacket;
import com.talberel.wbs.bean.ReportPlayPublishResultPacket;
import com.talberel.wbs.bean.SynchronizedTimePacket;
import com.talberel.wbs.bean.UpgradeProgressPacket;

import io.netty.channel.ChannelHandlerContext;

import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** New devices on the TCP port. */
class TcpDeviceTest extends DasTestSupport {

    /** Registers the device and returns the registration's reply. */
    private static JSONObject register(Socket socket, String deviceId) throws Exception {
        // Only deviceId is set before signing, and the one frame read back is expected to be the
        // registration's reply.
        write(socket, frame(packet(AdverDeviceRegistPacket.class, "{\"deviceId\":\"" + deviceId + "\"}")));
        return readFrame(socket.getInputStream());
    }

    @Test
    void heartbeatIsAnswered() throws Exception {
        try (Socket device = connect(TCP_PORT)) {
            // A heartbeat needs no fields beyond the auth fields that signed() copies from auth().
            write(device, frame(signed(new HeartBeatPacket())));
            JSONObject reply = readFrame(device.getInputStream());
            assertEquals(1, reply.getIntValue("cmd"));
            assertTrue(reply.getLongValue("created") > 0);
        }
    }

    @Test
    void serviceAddressesAreDelivered() throws Exception {
        try (Socket device = connect(TCP_PORT)) {
            write(device, frame(signed(new LoginRequestPacket())));
            JSONObject reply = readFrame(device.getInputStream());
            assertEquals(2, reply.getIntValue("cmd"));
            assertEquals("127.0.0.1", reply.getString("fileDownloadServiceIP"));
            assertEquals(8091, reply.getIntValue("fileDownloadServicePort"));
            assertEquals("127.0.0.1", reply.getString("fileUploadServiceIP"));
            assertEquals(8092, reply.getIntValue("fileUploadServicePort"));
        }
    }

    @Test
    void timeIsSynchronized() throws Exception {
        try (Socket device = connect(TCP_PORT)) {
            long before = System.currentTimeMillis();
            write(device, frame(signed(new SynchronizedTimePacket())));
            JSONObject reply = readFrame(device.getInputStream());
            assertEquals(7, reply.getIntValue("cmd"));
            // Only a lower bound is checked: the reply time must not predate the moment before
            // sending. The server runs in the same JVM and reads the same clock.
            assertTrue(reply.getLongValue("time") >= before);
        }
    }

    @Test
    void packetsWithoutGoodAuthCloseTheConnection() throws Exception {
        // One packet carries a digest that does not match and the other has no nonce. For each,
        // DAS must close the connection without replying, which read sees as -1.
        HeartBeatPacket wrongDigest = signed(new HeartBeatPacket());
        wrongDigest.setPasswordDigest("d3Jvbmc=");
        HeartBeatPacket noNonce = signed(new HeartBeatPacket());
        noNonce.setNonce(null);
        for (Packet packet : new Packet[] {wrongDigest, noNonce}) {
            try (Socket device = connect(TCP_PORT)) {
                write(device, frame(packet));
                assertEquals(-1, device.getInputStream().read());
            }
        }
    }

    @Test
    void registrationReachesThePlatformAndCachesTheChannel() throws Exception {
        try (Socket device = connect(TCP_PORT)) {
            JSONObject reply = register(device, "tcp-reg");
            assertEquals(3, reply.getIntValue("cmd"));
            // The command appears twice: cmd from the frame head and COMMAND from the JSON body,
            // both 3.
            assertEquals(3, reply.getIntValue("COMMAND"));
            assertTrue(reply.getBooleanValue("success"));
            // Platform accepts any registration whose body lacks "refused", and this reply is
            // expected to show success with code "0".
            assertEquals("0", reply.getString("code"));
            assertEquals(1, Platform.await("/mps/device/regist", "tcp-reg").getIntValue("whichDevice"));
            // the census without a screen code is the cached channel's device
            write(device, frame(signed(new MaterialCensusPacket())));
            assertEquals("tcp-reg", Platform.await("/mps/device/reportMaterialCensus", "tcp-reg").getString("screenCode"));
        }
    }

    @Test
    void statusIsReportedAndDisconnectReportsOffline() throws Exception {
        try (Socket device = connect(TCP_PORT)) {
            register(device, "tcp-off");
            write(device, frame(packet(DeviceStatusPacket.class, "{\"deviceId\":\"tcp-off\",\"deviceStatus\":\"1\"}")));
            Platform.await("/mps/device/status", "tcp-off", "\"deviceStatus\":\"1\"");
        }
        // Closing the socket in the try must make DAS report status "0" and drop the device from
        // the channel cache.
        Platform.await("/mps/device/status", "tcp-off", "\"deviceStatus\":\"0\"");
        assertEquals(null, NettyChannelConnectData.getDeviceChannelByDeviceId("tcp-off"));
    }

    @Test
    void moreThanThreeIdlePeriodsCloseTheChannel() throws Exception {
        try (Socket device = connect(TCP_PORT)) {
            register(device, "tcp-idle");
            ChannelHandlerContext ctx = cachedChannel("tcp-idle");
            // After three idle periods a heartbeat must still get an answer, since the channel
            // closes only on a fourth period in a row.
            idle(ctx, 3);
            write(device, frame(signed(new HeartBeatPacket())));
            assertEquals(1, readFrame(device.getInputStream()).getIntValue("cmd"));
            // the heartbeat started the count again
            idle(ctx, 3);
            assertTrue(ctx.channel().isActive());
            idle(ctx, 1);
            // A fourth period after the reset closes the channel, so read returns -1, and an
            // offline status follows.
            assertEquals(-1, device.getInputStream().read());
        }
        Platform.await("/mps/device/status", "tcp-idle", "\"deviceStatus\":\"0\"");
    }

    @Test
    void everyReportReachesItsUrl() throws Exception {
        // LinkedHashMap keeps the order in which frames are written. Two packet types share
        // /mps/device/playDelete, and only the id in their body tells them apart.
        Map<Class<? extends Packet>, String> urls = new LinkedHashMap<>();
        urls.put(UpgradeProgressPacket.class, "/mps/device/upgradeProgress");
        urls.put(MaterialPacket.class, "/mps/device/materialAddress");
        urls.put(DeviceExtInfoPacket.class, "/mps/device/deviceInfo");
        urls.put(DeviceExchangeStatusPacket.class, "/mps/device/deviceExchangeStatus");
        urls.put(ReportPlayPublishResultPacket.class, "/mps/device/playPublish");
        urls.put(ReportPlayDeleteResultPacket.class, "/mps/device/playDelete");
        urls.put(ReportPlayMaterialDownloadPacket.class, "/mps/device/playMaterialDownload");
        urls.put(ReportCurrentPlayProgramPacket.class, "/mps/device/reportCurrentPlayProgram");
        urls.put(DeviceRequestWeatherInfoPacket.class, "/mps/weather/queryWeatherInfo");
        urls.put(DeviceMaterialPacket.class, "/mps/device/upgradeDeviceMaterial");
        urls.put(MaterialCensusPacket.class, "/mps/device/reportMaterialCensus");
        urls.put(DeviceSyncNoPacket.class, "/mps/device/deviceNoMaster");
        urls.put(GuideMaterialDeleteResultPacket.class, "/mps/device/playDelete");
        try (Socket device = connect(TCP_PORT)) {
            // All frames go out on one connection before any report is checked.
            for (Class<? extends Packet> type : urls.keySet()) {
                String id = "report-" + type.getSimpleName();
                // The id goes into both deviceId and screenCode, so whichever field a report uses,
                // await finds the id in the posted body.
                write(device, frame(packet(type, "{\"deviceId\":\"" + id + "\",\"screenCode\":\"" + id + "\"}")));
            }
            for (Map.Entry<Class<? extends Packet>, String> url : urls.entrySet()) {
                Platform.await(url.getValue(), "report-" + url.getKey().getSimpleName());
            }
        }
    }

    @Test
    void baseInfoIsRoutedByKeyword() throws Exception {
        try (Socket device = connect(TCP_PORT)) {
            // Both frames go in one write. The keyword exchangeStatus must route to the
            // exchange-status URL, and an unknown keyword to /mps/device/deviceInfo, with the
            // keyword still in the posted body.
            write(device, frame(packet(DeviceBaseInfoPacket.class, "{\"deviceId\":\"tcp-kw\",\"keyWord\":\"exchangeStatus\"}")),
                    frame(packet(DeviceBaseInfoPacket.class, "{\"deviceId\":\"tcp-kw\",\"keyWord\":\"unknown\"}")));
            Platform.await("/mps/device/deviceExchangeStatus", "tcp-kw", "exchangeStatus");
            Platform.await("/mps/device/deviceInfo", "tcp-kw", "unknown");
        }
    }

    @Test
    void twoFramesInOneWriteAreBothHandled() throws Exception {
        try (Socket device = connect(TCP_PORT)) {
            byte[] status = frame(packet(DeviceStatusPacket.class, "{\"deviceId\":\"tcp-two\",\"deviceStatus\":\"2\"}"));
            byte[] heartbeat = frame(signed(new HeartBeatPacket()));
            byte[] both = new byte[status.length + heartbeat.length];
            System.arraycopy(status, 0, both, 0, status.length);
            System.arraycopy(heartbeat, 0, both, status.length, heartbeat.length);
            // The two frames share one write. The first frame read back must be the heartbeat's,
            // so the status report is expected to send no frame back.
            write(device, both);
            assertEquals(1, readFrame(device.getInputStream()).getIntValue("cmd"));
            Platform.await("/mps/device/status", "tcp-two", "\"deviceStatus\":\"2\"");
        }
    }
}
