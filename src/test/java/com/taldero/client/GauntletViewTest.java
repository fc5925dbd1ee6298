/*
 * Each test boots the host, drives it with typed key and tick commands, and inspects what the last
 * client frame recorded, which works because every host tick ends by rendering a frame. The
 * inspect test captures the hand's vertices at rest, compares them mid-spin and checks the skin
 * matrices once the spin ends; the view test switches to third person and reads the right arm from
 * listeners placed around the player's render.
 */
package com.taldero.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import host.Host;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import org.junit.jupiter.api.Test;

/** The gauntlet on screen: the first-person hand during Inspect, and the third-person arm swap. */
class GauntletViewTest {

    /**
     * Copies the vertices recorded under the render type that is identical (==) to the one built
     * for VoidFracture.VOID_TEX; the list is empty when the frame drew nothing with it.
     */
    private static List<double[]> hand() {
        for (var e : Minecraft.getInstance().m_91269_().m_110104_().drawn.entrySet())
            if (e.getKey() == RenderType.m_110473_(VoidFracture.VOID_TEX)) return new ArrayList<>(e.getValue());
        return List.of();
    }

    /**
     * Largest change in x, y or z between vertices at the same index; b needs at least as many
     * vertices as a.
     */
    private static double gap(List<double[]> a, List<double[]> b) {
        double d = 0;
        for (int i = 0; i < a.size(); i++)
            for (int k = 0; k < 3; k++) d = Math.max(d, Math.abs(a.get(i)[k] - b.get(i)[k]));
        return d;
    }

    @Test
    void inspectSpinsTheFirstPersonGauntletAndReturnsToRest() {
        Host.boot();
        Host.run("tick 2");
        List<double[]> rest = hand();
        assertFalse(rest.isEmpty());
        Host.run("key H");
        Host.run("tick 30");
        assertTrue(SnapAnimation.inspectTime() > 0);
        assertTrue(gap(rest, hand()) > 0.05, "mid-spin the hand is away from rest");
        Host.run("key H"); // pressing again mid-spin does nothing
        Host.run("tick 45");
        assertEquals(-1f, SnapAnimation.inspectTime());
        // An inspect time of -1 means no inspect is running; then every bone's matrix must be the
        // identity, whose ones sit at indices 0, 5, 10 and 15, exactly where i % 5 == 0.
        for (float[] m : SnapAnimation.skinMatrices(Host.local.m_19879_()))
            for (int i = 0; i < 16; i++) assertEquals(i % 5 == 0 ? 1f : 0f, m[i], 1e-4f, "back at the rest pose");
    }

    @Test
    void thirdPersonHidesTheHoldingArmOnlyWhileThePlayerDraws() {
        Host.boot();
        boolean[] seen = new boolean[2];
        // At LOWEST priority these listeners run after handlers of any higher priority on the same
        // event, so seen[0] holds the arm's visibility during the render and seen[1] its
        // visibility after it.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, RenderPlayerEvent.Pre.class,
                e -> seen[0] = e.getRenderer().getModel().rightArm.visible);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, RenderPlayerEvent.Post.class,
                e -> seen[1] = e.getRenderer().getModel().rightArm.visible);
        Host.run("view");
        Host.run("tick 1");
        assertFalse(seen[0], "hidden during the player's render");
        assertTrue(seen[1], "shown again after it");
        assertEquals(-1, SnapAnimation.renderEntity);
    }
}
