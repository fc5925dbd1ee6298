/*
 * Tests the Grasp hold on a cow. G grabs it: the cow hangs, lifts to a point along the look at its
 * grab distance, and is drawn with a void tether. V flings it after FLING_WINDUP ticks at
 * FlingForce. The scroll wheel moves the hold between 2.5 and Range. Releasing restores the cow's
 * own flags, and the hold drops when the holder leaves, relogs, dies or drops the gauntlet.
 * capture() hooks SimpleChannel.log so the sent messages can be checked.
 */
package com.taldero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taldero.client.GraspClient;
import host.ClientFrame;
import host.Host;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GraspTest {
    /**
     * The texture that picks out the void render type among the drawn vertex lists.
     */
    private static final ResourceLocation VOID = new ResourceLocation("taldero", "textures/fx/void.png");

    @AfterEach
    void defaults() throws Exception { Configs.reset(); }

    private static Cow cow() {
        // Returns the first cow found and fails the test if there is none.
        for (Entity e : Host.level.getAllEntities()) if (e instanceof Cow c) return c;
        throw new AssertionError("no cow");
    }

    /** Distance from the player's eyes to the cow's middle. */
    private static double reach(Cow c) { return Host.player.m_146892_().m_82554_(Grasp.center(c)); }

    private static List<String> capture() {
        List<String> log = new ArrayList<>();
        // Each channel message is recorded and still printed, so it also appears in the test
        // output.
        SimpleChannel.log = s -> { log.add(s); System.out.println(s); };
        return log;
    }

    @Test
    void theCowHangsThenHoldsBeforeTheEyesAndIsFlungAlongTheLookAtTheConfiguredSpeed() throws Exception {
        Configs.write("[Grasp]\nFlingForce = 60\n"); // 3 blocks a tick
        Host.boot();
        Host.run("spawn minecraft:cow 0.5 64 -5.5");
        Cow cow = cow();
        // Measured before the grab; the hold point later keeps this same distance along the look.
        double grab = reach(cow);
        Host.run("key G");
        Host.run("tick 1");
        assertSame(cow, Grasp.heldBy(Host.player));
        assertTrue(cow.m_21525_() && cow.m_20068_(), "AI and gravity off");
        assertTrue(GraspClient.localHolding());
        Vec3 hung = cow.m_20182_();
        Host.run("tick 6");
        // For the first 6 ticks after the grab, the cow does not move at all.
        assertEquals(0, hung.m_82554_(cow.m_20182_()), 1e-9, "hangs still before the lift");
        Host.run("tick 30");
        // After 30 more ticks the cow's centre sits at the eyes plus the look vector times the
        // grab distance, within 0.1.
        Vec3 hold = Host.player.m_146892_().m_82549_(Host.player.m_20252_(1f).m_82490_(grab));
        assertEquals(0, hold.m_82554_(Grasp.center(cow)), 0.1, "at the hold point: " + cow);
        // The tether's dark core is drawn in the void material all the way out to the cow.
        ClientFrame.render(1f);
        // The cow stands at z -5.5, so any void vertex past z -5 shows that the tether reaches it.
        assertTrue(Minecraft.getInstance().m_91269_().m_110104_().drawn.get(RenderType.m_110473_(VOID))
                .stream().anyMatch(p -> p[2] < -5), "void tether toward the cow");

        Host.run("look 150 -20");
        Host.run("key V");
        Host.run("tick 1"); // the wind-up starts
        int ticks = 0;
        while (Grasp.heldBy(Host.player) != null && ticks < 10) { Host.run("tick 1"); ticks++; }
        // The loop counts the ticks after the first one; the hold must end exactly FLING_WINDUP
        // ticks into the wind-up.
        assertEquals(Grasp.FLING_WINDUP, ticks);
        assertFalse(cow.m_21525_() || cow.m_20068_(), "flags back at the launch");
        // FlingForce 60 gives 3 blocks a tick, so the expected step is the look vector times 3.
        Vec3 v = Host.player.m_20252_(1f).m_82490_(3.0), at = cow.m_20182_();
        Host.run("tick 1");
        Vec3 moved = cow.m_20182_().m_82546_(at);
        assertEquals(v.f_82479_, moved.f_82479_, 1e-6);
        assertEquals(v.f_82480_ - 0.08, moved.f_82480_, 1e-6); // gravity is back
        assertEquals(v.f_82481_, moved.f_82481_, 1e-6);
    }

    /**
     * Forge's post returns true when the event was cancelled, which shows whether Grasp took the
     * wheel.
     */
    private static boolean scroll(double d) { return MinecraftForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(d)); }

    @Test
    void theWheelMovesTheHoldOneBlockAClickBetweenTwoAndAHalfAndRangeAndIsLeftAloneWithNothingHeld() throws Exception {
        Configs.write("[Unmake]\nRange = 8\n");
        Host.boot();
        List<String> log = capture();
        // With nothing held the wheel is not taken, and no GraspDistance message goes out.
        assertFalse(scroll(1));
        Host.run("tick 1");
        assertTrue(log.stream().noneMatch(s -> s.contains("GraspDistance")), "" + log);
        Host.run("spawn minecraft:cow 0.5 64 -5.5");
        Cow cow = cow();
        double grab = reach(cow);
        Host.run("key G");
        Host.run("tick 30");
        assertTrue(scroll(1));
        Host.run("tick 25");
        // One click moves the hold out by one block.
        assertEquals(grab + 1, reach(cow), 0.1);
        for (int i = 0; i < 3; i++) scroll(1);
        Host.run("tick 25");
        // Three more clicks would pass Range 8, so the hold stops at 8.
        assertEquals(8, reach(cow), 0.1);
        for (int i = 0; i < 8; i++) scroll(-1);
        Host.run("tick 25");
        // Eight clicks in clamp at the 2.5-block minimum.
        assertEquals(2.5, reach(cow), 0.1);
    }

    @Test
    void releaseRestoresTheMobsOwnFlagsAndTheHoldDropsWhenTheHolderLetsGoDiesWandersOffOrLogsOut() {
        Host.boot();
        List<String> log = capture();
        Host.run("spawn minecraft:cow 0.5 64 -5.5");
        Cow cow = cow();
        // The cow has no AI of its own, so the release must leave it without AI rather than switch
        // AI on.
        cow.m_21557_(true); // its own: no AI before the grab
        Host.run("key G");
        Host.run("tick 12");
        Host.run("spawn player 3.5 64 0.5");
        Host.run("tick 1");
        // The player who joins after the grab is sent the current GraspState; the host logs it
        // with "(no client)".
        assertTrue(log.stream().anyMatch(s -> s.contains("(no client) GraspState[holderId=" + Host.player.m_19879_()
                + ", targetId=" + cow.m_19879_() + "]")), "a later viewer is told: " + log);
        Host.run("key G");
        Host.run("tick 1");
        assertNull(Grasp.heldBy(Host.player));
        // Release leaves the cow without AI, gives it gravity again and leaves it motionless.
        assertTrue(cow.m_21525_() && !cow.m_20068_() && cow.m_20184_().m_82553_() == 0, "as before the grab: " + cow.m_20184_());
        assertFalse(GraspClient.localHolding());
        log.clear();
        Host.run("key V");
        Host.run("tick 1");
        // V with nothing held sends no message at all.
        assertTrue(log.isEmpty(), "nothing sent: " + log);

        // In each round: regrab after the cow lands, drop the hold one way, then teleport back so
        // the cow is in reach for the next round.
        for (String drop : new String[] {"tp 0.5 64 100", "relog", "die", "key Q"}) {
            Host.run("tick 20"); // lands
            Host.run("key G");
            Host.run("tick 2");
            assertSame(cow, Grasp.heldBy(Host.player), drop);
            Host.run(drop);
            Host.run("tick 2");
            assertNull(Grasp.heldBy(Host.player), drop);
            assertFalse(cow.m_20068_(), drop);
            Host.run("tp 0.5 64 0.5");
        }
    }
}
