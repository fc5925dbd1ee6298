/*
 * Tests digging with the gauntlet at one block, POS. The Host prints a "[crack] ... N" line for
 * each overlay stage; cracks() captures those lines from System.out and parses them. The cases
 * are: bedrock taking exactly 200 ticks and dropping itself, stone breaking within one to two
 * seconds, the dig stopping on release, look-away or hand swap, and no dig at all in creative or
 * spectator.
 */
package com.taldero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class GauntletMiningTest {
    static final BlockPos POS = new BlockPos(0, 63, -2);

    private static Block block() { return Host.level.m_8055_(POS).m_60734_(); }

    private static boolean dropped(Block b) {
        // True if any item entity in the level holds the block's item, which is how a drop is
        // detected.
        return Host.level.getAllEntities().stream().anyMatch(e -> e instanceof ItemEntity i && i.stack.getItem() == b.m_5456_());
    }

    /** Runs the commands and returns the crack-overlay stages the host printed. */
    private static List<Integer> cracks(String... commands) {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // System.out is swapped for a buffer and restored in finally, so a throwing command still
        // leaves normal output in place.
        System.setOut(new PrintStream(buf, true));
        try { for (String c : commands) Host.run(c); } finally { System.setOut(out); }
        // The stage is the last space-separated token of each "[crack] " line.
        return buf.toString().lines().filter(l -> l.startsWith("[crack] "))
                .map(l -> Integer.parseInt(l.substring(l.lastIndexOf(' ') + 1))).toList();
    }

    @Test
    void bedrockIsDugInTwoHundredTicksAndDropsItself() {
        Host.boot();
        Host.run("block 0 63 -2 minecraft:bedrock");
        List<Integer> stages = cracks("attack 0 63 -2", "tick 199");
        assertSame(Blocks.BEDROCK, block());
        assertEquals(199, stages.size());
        // One stage per tick over 199 ticks, starting at 0 and ending at 9, while the bedrock is
        // still standing; it breaks on tick 200.
        assertEquals(List.of(0, 9), List.of(stages.get(0), stages.get(198)));
        Host.run("tick 1");
        assertTrue(Host.level.m_8055_(POS).m_60795_());
        assertTrue(dropped(Blocks.BEDROCK));
    }

    @Test
    void stoneBreaksBetweenOneAndTwoSeconds() {
        Host.boot();
        Host.run("block 0 63 -2 minecraft:stone");
        Host.run("attack 0 63 -2");
        int ticks = 0;
        // Polls tick by tick, capped at 60, so a block that never breaks fails the range check
        // instead of looping forever.
        while (block() == Blocks.STONE && ticks < 60) { Host.run("tick 1"); ticks++; }
        // 20 to 40 ticks is one to two seconds at 20 ticks a second.
        assertTrue(ticks >= 20 && ticks <= 40, "broke after " + ticks + " ticks");
        assertTrue(dropped(Blocks.STONE));
    }

    @Test
    void releasingLookingAwayOrSwappingHandsStopsTheDigAndCreativeOrSpectatorNeverStart() {
        Host.boot();
        Host.run("block 0 63 -2 minecraft:bedrock");
        for (String stop : new String[] {"release attack", "look 180 0", "key F"}) {
            List<Integer> stages = cracks("attack 0 63 -2", "tick 3", stop, "tick 3");
            // Three ticks at stage 0, then a single -1 at the stop, and no lines after it.
            assertEquals(List.of(0, 0, 0, -1), stages, stop);
            if (stop.equals("key F")) cracks("key F", "tick 1"); // the gauntlet back to the main hand
            // Releasing attack lets the next round's attack begin as a fresh press.
            Host.run("release attack");
        }
        for (GameType mode : new GameType[] {GameType.CREATIVE, GameType.SPECTATOR}) {
            Host.player.setGameMode(mode);
            assertEquals(List.of(), cracks("attack 0 63 -2", "tick 3", "release attack"), mode.toString());
        }
        // No round lasted long enough to break the bedrock.
        assertFalse(dropped(Blocks.BEDROCK));
    }
}
