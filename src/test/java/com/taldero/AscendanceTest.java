/*
 * Drives the Ascendance ability through the Host harness, by key presses and ticks, and checks
 * both server and client state. The cases are: charging with N and then releasing, cancelling by
 * dropping the gauntlet, the raised jump, and survival across relog and death. Configs.reset after
 * each test deletes any written config, so every boot starts from defaults.
 */
package com.taldero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taldero.client.AscendanceClient;
import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AscendanceTest {
    @AfterEach
    void defaults() throws Exception { Configs.reset(); }

    private static boolean air(int x, int y, int z) {
        return Host.level.m_8055_(new BlockPos(x, y, z)).m_60795_();
    }

    /**
     * After N, 2 ticks are enough for the client to see the state change; the remaining 83 ticks
     * carry the charge past its end.
     */
    private static void ascend() {
        Host.run("key N");
        Host.run("tick 2");
        assertTrue(AscendanceClient.busy(Host.local.m_19879_()), "AscendState 1 reached the client");
        Host.run("tick 83");
    }

    @Test
    void nAscendsPastThePeakAndNAgainReleases() throws Exception {
        Configs.write("[Ascendance]\nSpeed = 30\nCraterRadius = 9\n[Regeneration]\nEnabled = false\n");
        Host.boot();
        ServerPlayer p = Host.player;
        ascend();
        assertTrue(p.m_150110_().f_35936_ && p.m_150110_().f_35935_);
        assertNotNull(p.m_21051_(Attributes.f_22279_).m_22111_(Ascendance.SPEED_ID));
        // Speed = 30 in the config reads back as a movement speed of 0.3.
        assertEquals(0.3, p.m_21133_(Attributes.f_22279_), 1e-9);
        assertTrue(Ascendance.CLIENT_IDS.contains(Host.local.m_19879_()));
        // radius 9 around the feet at 0.5 64 0.5, a bowl 5 deep below the grass at y 63
        assertTrue(air(0, 59, 0) && air(0, 63, 0) && air(8, 63, 0) && air(0, 63, -8));
        // y 58 lies below the 5-deep bowl (63 down to 59), and x 9 lies past the radius. At 8
        // blocks out the bowl is shallow enough that y 62 stays.
        assertFalse(air(0, 58, 0) || air(9, 63, 0) || air(0, 62, 8));

        // Regeneration is off in this config, so health staying at 20 can only mean the hurt
        // itself was ignored.
        Host.run("hurt 5");
        assertEquals(20f, p.m_21223_());

        Host.run("tick 25"); // the client takes no key before its 5 s charge clip is over
        Host.run("key N");
        // The second press takes effect within 31 ticks: flight is off, the speed modifier is gone
        // and the ability is inactive.
        Host.run("tick 31");
        assertFalse(p.m_150110_().f_35936_ || p.m_150110_().f_35935_);
        assertNull(p.m_21051_(Attributes.f_22279_).m_22111_(Ascendance.SPEED_ID));
        assertFalse(Ascendance.isActive(p));
        Host.run("tick 15"); // drops 5.6 blocks into the crater: no fall damage
        assertTrue(p.m_20096_());
        assertEquals(20f, p.m_21223_());
    }

    @Test
    void lettingGoOfTheGauntletCancelsTheCharge() {
        Host.boot();
        Host.run("key N");
        // By 40 ticks the charge has the player busy and without gravity; dropping the gauntlet
        // with Q must clear both of these, on the client too.
        Host.run("tick 40");
        assertTrue(Ascendance.busy(Host.player) && Host.player.m_20068_());
        Host.run("key Q");
        Host.run("tick 2");
        assertFalse(Ascendance.busy(Host.player) || Host.player.m_20068_());
        assertFalse(AscendanceClient.busy(Host.local.m_19879_()));
    }

    @Test
    void anAscendedJumpOutOfFlightLiftsFarAboveAPlainOne() {
        Host.boot();
        // activate skips the charge, so the test starts already ascended.
        Ascendance.activate(Host.player);
        ServerPlayer p = Host.player;
        Host.run("fly");
        Host.run("tick 20"); // drops into its crater
        assertTrue(p.m_20096_() && !p.m_150110_().f_35935_);
        // The floor height is taken after landing in the crater, so the rise is measured from
        // there.
        double floor = p.m_20186_();
        Host.run("jump");
        Host.run("tick 5");
        assertTrue(p.m_20186_() - floor > 4, "a plain jump peaks at 1.25 blocks; JumpHeight 8 lifts " + (p.m_20186_() - floor));
    }

    @Test
    void ascendedPlayerComesBackFromRelogAndRefusesDeath() {
        Host.boot();
        Ascendance.activate(Host.player);
        Host.run("relog");
        ServerPlayer p = Host.player;
        // One tick after relog, both the ascended state and its speed modifier and client id are
        // back.
        Host.run("tick 1");
        assertTrue(Ascendance.isActive(p) && p.m_150110_().f_35936_);
        assertNotNull(p.m_21051_(Attributes.f_22279_).m_22111_(Ascendance.SPEED_ID));
        assertTrue(Ascendance.CLIENT_IDS.contains(Host.local.m_19879_()));
        Host.run("die");
        // Death is refused: the same player object stays and its health is still full.
        assertEquals(p, Host.player);
        assertEquals(20f, p.m_21223_());
    }
}
