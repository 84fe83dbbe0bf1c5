/*
 * Checks DasProtocolDecoder against frames that DasTestSupport.frame builds with the encoder. The
 * cases are a whole frame, a frame that arrives in three pieces, and an oversized frame followed
 * by a good one. JUnit makes a new instance for each test, so each test gets its own channel and
 * signed packet.
 */
package com.talberel.das;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.talberel.das.netty.decoder.DasProtocolDecoder;
import com.talberel.wbs.bean.ReportPlayPublishResultPacket;

import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.TooLongFrameException;

import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

/** Frames that DasProtocolEncoder writes, read back by DasProtocolDecoder. */
class DasProtocolDecoderTest {

    private final EmbeddedChannel decoder = new EmbeddedChannel(new DasProtocolDecoder(1048576, 7, 4, 0, 0, false));

    private final ReportPlayPublishResultPacket packet = DasTestSupport.signed(new ReportPlayPublishResultPacket());

    DasProtocolDecoderTest() {
        packet.setDeviceId("dev-1");
        packet.setPlayPlanId("plan-1");
        packet.setStatus(2);
    }

    @Test
    void encodedPacketDecodesToTheSamePacket() {
        decoder.writeInbound(Unpooled.wrappedBuffer(DasTestSupport.frame(packet)));
        assertEquals(packet, decoder.readInbound());
    }

    @Test
    void frameSplitAcrossReadsWaitsForTheRest() {
        byte[] frame = DasTestSupport.frame(packet);
        // Five bytes end inside the 11-byte head that readFrame reads: an int, a short, a command
        // byte and the body length. The next 15 bytes reach byte 20, inside the body, so no packet
        // may appear before the third write.
        decoder.writeInbound(Unpooled.wrappedBuffer(frame, 0, 5));
        assertNull(decoder.readInbound());
        decoder.writeInbound(Unpooled.wrappedBuffer(frame, 5, 15));
        assertNull(decoder.readInbound());
        decoder.writeInbound(Unpooled.wrappedBuffer(frame, 20, frame.length - 20));
        assertEquals(packet, decoder.readInbound());
    }

    @Test
    void frameOverTheMaxLengthIsDropped() {
        // The length field at offset 7 declares 1048576 body bytes, so with its 11-byte head the
        // frame is longer than 1048576. The decoder must throw and must still decode the next good
        // frame on the same channel.
        ByteBuffer frame = ByteBuffer.allocate(11 + 1048576).putInt(0x12345678).put((byte) 1).put((byte) 1).put((byte) 11).putInt(1048576);
        assertThrows(TooLongFrameException.class, () -> decoder.writeInbound(Unpooled.wrappedBuffer(frame.array())));
        decoder.writeInbound(Unpooled.wrappedBuffer(DasTestSupport.frame(packet)));
        assertEquals(packet, decoder.readInbound());
    }
}
