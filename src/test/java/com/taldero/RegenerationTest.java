/*
 * Tests healing while the gauntlet is held: the configured amount lands on the configured
 * interval, the off hand heals too, and no healing happens without the gauntlet or when disabled.
 */
package com.taldero;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.Host;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RegenerationTest {
    @AfterEach
    void defaults() throws Exception { Configs.reset(); }

    private static void config(String regen) throws Exception { Configs.write("[Regeneration]\n" + regen); }

    @Test
    void hurtPlayerHoldingTheGauntletHealsHealAmountOnMultiplesOfHealInterval() throws Exception {
        // An interval of 0.5 s is 10 ticks, so heals land when the tick count is a multiple of 10.
        config("HealAmount = 2.5\nHealInterval = 0.5\n");
        Host.boot();
        Host.run("hurt 10");
        float health = Host.player.m_21223_();
        assertEquals(10f, health);
        for (int i = 0; i < 30; i++) {
            Host.run("tick 1");
            float now = Host.player.m_21223_();
            assertEquals(Host.player.f_19797_ % 10 == 0 ? health + 2.5f : health, now, "tick " + Host.player.f_19797_);
            health = now;
        }
        // Thirty ticks hold three heals: 10 + 3 × 2.5 = 17.5.
        assertEquals(17.5f, health);
    }

    @Test
    void offHandHealsButNoGauntletOrDisabledDoesNot() throws Exception {
        Host.boot();
        Host.run("key F"); // the gauntlet to the off hand
        Host.run("hurt 6");
        Host.run("tick 6");
        // Holding it in the off hand still heals: 14 rises to 15.
        assertEquals(15f, Host.player.m_21223_());
        Host.run("key F");
        Host.run("key Q"); // swapped back and dropped
        Host.run("tick 12");
        // Once it is dropped, health stays at 15.
        assertEquals(15f, Host.player.m_21223_());

        config("Enabled = false\n");
        Host.boot();
        Host.run("hurt 6");
        Host.run("tick 12");
        // Disabled: health stays at 20 − 6 = 14.
        assertEquals(14f, Host.player.m_21223_());
    }
}
