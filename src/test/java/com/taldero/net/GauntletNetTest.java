/*
 * Checks the byte codec of each GauntletNet message that has fields: the message is written to a
 * FriendlyByteBuf and read back with its own read method, and the result must equal the original
 * with no bytes left over. That catches a read that takes a different field order, width or count
 * than write produced. A second test feeds the debris reader an oversized length prefix.
 */
package com.taldero.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.taldero.net.GauntletNet.*;
import java.util.function.BiConsumer;
import java.util.function.Function;
import net.minecraft.network.FriendlyByteBuf;
import org.junit.jupiter.api.Test;

class GauntletNetTest {

    /** Writes the message, reads it back and checks that read consumed exactly what write produced. */
    private static <M> M trip(M m, BiConsumer<M, FriendlyByteBuf> write, Function<FriendlyByteBuf, M> read) {
        FriendlyByteBuf b = new FriendlyByteBuf();
        write.accept(m, b);
        M back = read.apply(b);
        assertEquals(0, b.readableBytes(), "unread bytes after " + back);
        return back;
    }

    private static <M> void roundTrips(M m, BiConsumer<M, FriendlyByteBuf> write, Function<FriendlyByteBuf, M> read) {
        assertEquals(m, trip(m, write, read)); // record equality compares every field
    }

    @Test
    void everyMessageWithFieldsSurvivesItsOwnCodec() {
        roundTrips(new SnapAnim(300), SnapAnim::write, SnapAnim::read);
        // 12.345678901 and 1e7 + 0.25 have no exact float value (near 1e7 floats step by 1, so the
        // 0.25 would be lost), so equality shows these coordinates travel as doubles.
        roundTrips(new Fracture(-7, 12.345678901, -64.5, 1e7 + 0.25, 0.6f, 1.95f), Fracture::write, Fracture::read);
        roundTrips(new GraspState(5, -1), GraspState::write, GraspState::read);
        roundTrips(new GraspDistance(-3.5f), GraspDistance::write, GraspDistance::read);
        roundTrips(new FlingStart(Integer.MAX_VALUE), FlingStart::write, FlingStart::read);
        roundTrips(new FlingLaunch(1, 2, 0.1f, -2.5f, 40f), FlingLaunch::write, FlingLaunch::read);
        roundTrips(new RiftStart(128), RiftStart::write, RiftStart::read);
        roundTrips(new RiftImpact(9, 1.5, 70.25, -3.75, 8f, true, 4.5f, 5f), RiftImpact::write, RiftImpact::read);
        roundTrips(new RiftImpact(9, 0, 0, 0, 8f, false, 0f, 50f), RiftImpact::write, RiftImpact::read);
        roundTrips(new NullfallKey(true), NullfallKey::write, NullfallKey::read);
        roundTrips(new NullfallKey(false), NullfallKey::write, NullfallKey::read);
        roundTrips(new NullfallState(42, 3, 2.75f, 16), NullfallState::write, NullfallState::read);
        roundTrips(new NullfallAim(42, 1, 100.5, 63.0, -200.25, -59), NullfallAim::write, NullfallAim::read);
        roundTrips(new NullfallColumn(42, 0.5, -0.5, 16, 120, 80, -64, 121, true),
                NullfallColumn::write, NullfallColumn::read);
        roundTrips(new AscendState(Integer.MIN_VALUE, 2, true), AscendState::write, AscendState::read);

        // Record equality compares an int[] component by reference, so NullfallDebris is checked
        // field by field instead of through roundTrips.
        NullfallDebris d = trip(new NullfallDebris(77, new int[] {0, -1, 65536, Integer.MIN_VALUE}),
                NullfallDebris::write, NullfallDebris::read);
        assertEquals(77, d.playerId());
        assertArrayEquals(new int[] {0, -1, 65536, Integer.MIN_VALUE}, d.data());
    }

    @Test
    void debrisReadCapsALongLengthPrefix() {
        FriendlyByteBuf b = new FriendlyByteBuf();
        b.m_130130_(3);
        b.m_130130_(10_000);
        for (int i = 0; i < 5000; i++) b.writeInt(i * 3);
        NullfallDebris d = NullfallDebris.read(b);
        assertEquals(3, d.playerId());
        assertEquals(4096, d.data().length);
        assertEquals(4095 * 3, d.data()[4095]);
    }
}
