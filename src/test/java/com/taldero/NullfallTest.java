/*
 * Tests the Nullfall cast while X is held: the lift and hover, the cast carving a disc to bedrock
 * and erasing a zombie, an early release setting everything down, and the aim refusals. The
 * class-wide SimpleChannel.log prints messages to System.out, and run() tees System.out into a
 * buffer, so both host output and network messages can be searched. defaults() releases X and
 * resets the config, so no held key or setting carries into the next test.
 */
package com.taldero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ClientFrame;
import host.Host;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class NullfallTest {

    static { SimpleChannel.log = line -> System.out.println(line); } // follow System.out into run()

    @AfterEach
    void defaults() throws Exception {
        // Releases X, which a test may leave held, and ticks once so the release is processed.
        Host.run("release X");
        Host.run("tick 1");
        Configs.reset();
    }

    private static void config(String nullfall) throws Exception { Configs.write("[Nullfall]\n" + nullfall); }

    /** Runs host commands and returns what they printed (still echoed). */
    private static String run(String... commands) {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Each byte goes both to the buffer and to the old stream, so output stays visible while
        // it is captured.
        System.setOut(new PrintStream(new OutputStream() {
            @Override public void write(int b) { buf.write(b); old.write(b); }
        }, true));
        try { for (String c : commands) Host.run(c); } finally { System.setOut(old); }
        return buf.toString();
    }

    /**
     * A limit of -1 keeps trailing empty pieces, so "aXbX" split on "X" gives 3 pieces and a count
     * of 2.
     */
    private static int count(String s, String part) { return s.split(java.util.regex.Pattern.quote(part), -1).length - 1; }

    private static Zombie zombie() {
        for (Entity e : Host.level.getAllEntities()) if (e instanceof Zombie z) return z;
        // Returns null when no zombie is left, which is how the erase is checked.
        return null;
    }

    @Test
    void heldThroughTheCastItCarvesTheDiscToBedrockAndErasesTheZombie() throws Exception {
        config("Radius = 3\n");
        Host.boot();
        // Aimed at pitch 15 the hovering player's aim settles on the zombie's block (0 63 -9).
        String out = run("spawn minecraft:zombie 0.5 64 -8.5", "look 180 15", "hold X", "tick 70");
        // Seventy ticks of holding X send only one down message, for the press edge.
        assertEquals(1, count(out, "NullfallKey[down=true]"), "one press edge");
        assertTrue(out.contains("state=1") && out.contains("state=2") && out.contains("NullfallDebris"), out);
        assertTrue(out.contains("done=true"));
        // The column's dark wall is drawn in the void material down below the surface.
        ClientFrame.render(1f);
        assertTrue(Minecraft.getInstance().m_91269_().m_110104_().drawn
                .get(RenderType.m_110473_(new ResourceLocation("taldero", "textures/fx/void.png")))
                .stream().anyMatch(p -> p[1] < 60), "void wall below the surface");
        assertSame(null, zombie(), "erased by the column");
        assertFalse(Host.player.m_213877_());
        // 37 columns of the radius-3 disc, 63 levels each, all air; the bedrock floor stays.
        var changed = Host.level.changedBlocks();
        assertEquals(37 * 63, changed.size());
        // Every changed block is air and above y 0.
        changed.forEach((pos, st) -> assertTrue(st.m_60795_() && pos.m_123342_() > 0, pos + " " + st));
        for (int y = 1; y <= 63; y++) assertTrue(Host.level.m_8055_(new BlockPos(0, y, -9)).m_60795_());
        assertSame(Blocks.BEDROCK, Host.level.m_8055_(new BlockPos(0, 0, -9)).m_60734_());

        // The client holds the released pose for 2 s and sends no press meanwhile.
        out = run("release X", "tick 42", "hold X", "tick 2");
        // Pressing again during the 2 s after release gets the recharge message instead of a cast.
        assertTrue(out.contains("[action bar] Nullfall recharging: "), out);
    }

    @Test
    void releaseBeforeTheCastTimeSetsTheLiftedZombieDownAndEndsTheFloat() throws Exception {
        config("Radius = 3\n");
        Host.boot();
        run("spawn minecraft:zombie 0.5 64 -8.5", "look 180 15", "hold X", "tick 30");
        Zombie z = zombie();
        // At tick 30 the cast is still charging: the zombie hangs above 64.3 without gravity or
        // AI, and the player hovers.
        assertTrue(z.m_20186_() > 64.3 && z.m_20068_() && z.m_21525_(), "lifted: " + z);
        assertTrue(Host.player.m_20186_() > 64.3 && Host.player.m_20068_(), "hovering: " + Host.player);
        String out = run("release X", "tick 20");
        // Releasing goes back to state 0 and never reaches state 2.
        assertTrue(out.contains("state=0") && !out.contains("state=2"), out);
        // The zombie is set down at exactly y 64 with both flags cleared, and is unhurt.
        assertTrue(z.m_20186_() == 64 && z.m_20096_() && !z.m_20068_() && !z.m_21525_(), "set down: " + z);
        assertEquals(20f, z.m_21223_());
        assertTrue(Host.player.m_20096_() && !Host.player.m_20068_(), "float ended: " + Host.player);
        assertTrue(Host.level.changedBlocks().isEmpty());
    }

    @Test
    void aimRefusalsAndTheCasterIsNeverCaught() throws Exception {
        config("Radius = 3\n");
        Host.boot();
        // Negative pitch looks upward, so the aim never meets the ground.
        String out = run("look 180 -30", "hold X", "tick 12", "release X", "tick 1");
        assertTrue(out.contains("[action bar] Aim at the ground."), out);
        // Pitch 40 aims near the player's own feet, which falls inside the circle; 70 ticks of
        // holding never fire.
        out = run("look 180 40", "hold X", "tick 70");
        assertTrue(out.contains("[action bar] You are inside the circle. Aim further away."), out);
        assertFalse(out.contains("state=2"), "no fire from inside the circle");
        assertTrue(Host.level.changedBlocks().isEmpty());
        // Allowed to aim inside: the held charge fires with the caster over the column, who is spared.
        config("Radius = 3\nBlockInsideCircle = false\n");
        // X is still held from the previous run, so once the config allows aiming inside, 4 ticks
        // are enough to fire.
        out = run("tick 4");
        assertTrue(out.contains("state=2") && out.contains("done=true"), out);
        // The caster stands over the column but is neither removed nor hurt.
        assertFalse(Host.player.m_213877_());
        assertEquals(20f, Host.player.m_21223_());
    }
}
