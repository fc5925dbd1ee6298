/*
 * Tests the Riftfall slam started with Z. The cases are: the zombie hovering, then being hurt and
 * thrown, with a crater dug around the impact that spares bedrock and a chest; refusal while
 * grasping and within the server cooldown; a RealBlocks = false mode that only draws popping
 * blocks; the void cracks branching from each other; and a zombie under two slams falling only
 * after both. Break and hurt events are recorded through Forge listeners, and network messages
 * through SimpleChannel.log.
 */
package com.taldero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ClientFrame;
import host.Host;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RiftfallTest {
    @AfterEach
    void defaults() throws Exception { Configs.reset(); }

    /**
     * Returns the first zombie found and fails the test if there is none.
     */
    private static Zombie zombie() {
        for (Entity e : Host.level.getAllEntities()) if (e instanceof Zombie z) return z;
        throw new AssertionError("no zombie");
    }

    private static boolean air(int x, int y, int z) { return Host.level.m_8055_(new BlockPos(x, y, z)).m_60795_(); }

    @Test
    void slamHurtsAndThrowsTheZombieAndDigsACrater() {
        Host.boot();
        List<BlockEvent.BreakEvent> breaks = new ArrayList<>();
        List<DamageSource> hurts = new ArrayList<>();
        // These listeners record every break event and hurt source for the checks after the slam.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, BlockEvent.BreakEvent.class, breaks::add);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, LivingHurtEvent.class, e -> hurts.add(e.getSource()));
        // The impact lands 1.2 ahead of the player (north): column 0 -1, top y 63.
        Host.run("block -1 63 -1 minecraft:bedrock");
        Host.run("block 1 63 -1 minecraft:chest");
        Host.run("spawn minecraft:zombie 2.5 64 -3.5");
        Host.run("key Z");
        Host.run("tick 20"); // slam after 14 ticks: hovering, not yet launched
        Zombie z = zombie();
        // Still at full health at tick 20.
        assertEquals(20f, z.m_21223_());
        assertTrue(z.m_20068_() && z.m_20186_() > 64.3, "hovers without gravity: " + z);
        Host.run("tick 4"); // launched at 23
        // The hit takes away less than 8 health points, but some.
        assertTrue(z.m_21223_() < 20f && z.m_21223_() > 12f, "hurt by the scaled damage: " + z.m_21223_());
        // The first hurt is credited to the slamming player.
        assertSame(Host.player, hurts.get(0).m_7639_());
        assertFalse(z.m_20068_());
        assertTrue(z.m_20184_().f_82480_ > 0.3 && z.m_20186_() > 64.5, "thrown up: " + z + " " + z.m_20184_());
        assertTrue(air(0, 63, -1) && air(0, 62, -1), "blocks under the impact are gone");
        assertEquals(Blocks.BEDROCK, Host.level.m_8055_(new BlockPos(-1, 63, -1)).m_60734_());
        assertEquals(Blocks.CHEST, Host.level.m_8055_(new BlockPos(1, 63, -1)).m_60734_());
        // More than 40 blocks are broken, each posted as a break event by the player.
        assertTrue(breaks.size() > 40 && breaks.stream().allMatch(b -> b.getPlayer() == Host.player), "break events: " + breaks.size());
        // No break event is posted for the bedrock or the chest positions.
        assertTrue(breaks.stream().noneMatch(b -> b.getPos().equals(new BlockPos(-1, 63, -1)) || b.getPos().equals(new BlockPos(1, 63, -1))));
        // the crater reaches 4 blocks out at the defaults (radius 4.5), but not 6
        assertTrue(breaks.stream().anyMatch(b -> Math.abs(b.getPos().m_123341_()) == 4 || Math.abs(b.getPos().m_123343_() + 1) == 4));
        // Nothing more than 5 blocks from the impact column, x 0 and z -1, is broken.
        assertTrue(breaks.stream().noneMatch(b -> Math.abs(b.getPos().m_123341_()) > 5 || Math.abs(b.getPos().m_123343_() + 1) > 5));
    }

    @Test
    void aSecondSlamIsRefusedWhileGraspingAndWithinTheCooldown() {
        Host.boot();
        List<String> log = new ArrayList<>();
        // Records each channel message so RiftRequest and RiftStart can be counted.
        SimpleChannel.log = s -> { log.add(s); System.out.println(s); };
        Host.run("spawn minecraft:zombie 0.5 64 -3.5");
        Host.run("key G");
        Host.run("tick 3");
        // Sent straight to the server, because the client's own Z press would be held back while
        // grasping.
        Riftfall.request(Host.player); // as if a client sent RiftRequest while holding
        Host.run("key G");
        Host.run("tick 2");
        assertEquals(0, log.stream().filter(s -> s.contains("RiftStart")).count(), "refused while holding");

        // The first Z is both requested and started.
        Host.run("key Z");
        Host.run("tick 5");
        Host.run("key Z"); // the rift still plays on the client: no request
        Host.run("tick 40");
        Host.run("key Z"); // the client lets it through, the server's 5 s cooldown does not
        Host.run("tick 2");
        assertEquals(2, log.stream().filter(s -> s.contains("RiftRequest")).count());
        assertEquals(1, log.stream().filter(s -> s.contains("RiftStart")).count());
        // 5 + 40 + 2 + 55 = 102 ticks after the first slam, past the 100-tick cooldown.
        Host.run("tick 55");
        Host.run("key Z");
        Host.run("tick 1");
        assertEquals(2, log.stream().filter(s -> s.contains("RiftStart")).count(), "accepted once the cooldown passed");
    }

    @Test
    void withoutRealBlocksTheGroundStaysAndTheClientDrawsBlocksPopping() throws Exception {
        // With RealBlocks off the world keeps its blocks and the client only draws them.
        Configs.write("[Riftfall]\nRealBlocks = false\n");
        Host.boot();
        Host.run("spawn minecraft:zombie 2.5 64 -3.5");
        Host.run("key Z");
        Host.run("tick 20");
        // The block renderer drew grass blocks, the popped ground.
        assertTrue(Minecraft.getInstance().m_91289_().drawn.stream().anyMatch(s -> s.startsWith("minecraft:grass_block")),
                "renderSingleBlock: " + Minecraft.getInstance().m_91289_().drawn);
        Host.run("tick 5");
        assertTrue(zombie().m_21223_() < 20f);
        // The zombie is still hurt, but no block in the level changed.
        assertTrue(Host.level.changedBlocks().isEmpty());
    }

    @Test
    void theCracksAreDrawnInTheVoidMaterialAndBranchOffTheirParents() throws Exception {
        Host.boot();
        Host.run("key Z");
        Host.run("tick 15"); // the impact lands at 14
        Thread.sleep(600); // the cracks reach the full radius 0.45 s after it, and glow until 1.35 s
        ClientFrame.render(1f);
        List<double[]> v = new ArrayList<>();
        // Gathers vertices from every render type whose name includes fx/void.
        Minecraft.getInstance().m_91269_().m_110104_().drawn.forEach((t, l) -> { if (t.toString().contains("fx/void")) v.addAll(l); });
        // A segment is a quad on the ground (the hand's boxes sit higher): it starts between its
        // first two vertices and ends between its last two.
        List<double[]> starts = new ArrayList<>(), ends = new ArrayList<>();
        // Vertices come in fours, one quad each; quads above y 64.5 belong to the hand and are
        // skipped.
        for (int i = 0; i + 3 < v.size(); i += 4) {
            if (v.get(i)[1] > 64.5) continue;
            // A segment's start is the midpoint of its first two vertices and its end the midpoint
            // of its last two, in x and z.
            starts.add(new double[] {(v.get(i)[0] + v.get(i + 1)[0]) / 2, (v.get(i)[2] + v.get(i + 1)[2]) / 2});
            ends.add(new double[] {(v.get(i + 2)[0] + v.get(i + 3)[0]) / 2, (v.get(i + 2)[2] + v.get(i + 3)[2]) / 2});
        }
        assertTrue(starts.size() > 40, "void crack segments: " + starts.size());
        // Each goes on from another's end, or starts a main crack inside the crater rim: 4.5 * 0.92
        // from the impact at 0.5 -0.7.
        for (double[] s : starts)
            assertTrue(ends.stream().anyMatch(e -> Math.abs(e[0] - s[0]) < 1e-3 && Math.abs(e[1] - s[1]) < 1e-3)
                    || Math.abs(Math.hypot(s[0] - 0.5, s[1] + 0.7) - 4.14) < 1e-3, "a crack floats at " + s[0] + " " + s[1]);
    }

    @Test
    void aZombieUnderTwoPlayersSlamsFallsAgainAfterBoth() {
        Host.boot();
        // The second player stands at z 9.5, south of the first.
        Host.run("spawn player 0.5 64 9.5");
        Host.run("spawn minecraft:zombie 2.5 64 3.5");
        ServerPlayer other = Host.server.m_6846_().players.get(1);
        other.setRot(180f, 0f); // its slam lands at 0.5 8.3, in reach of the zombie
        // Puts a gauntlet in the second player's hand so its request counts.
        other.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TaldeRo.GAUNTLET.get()));
        Host.run("key Z");
        Host.run("tick 3");
        // Starts the second slam 3 ticks after the first.
        Riftfall.request(other);
        Host.run("tick 16"); // the second slam lands while the first hover still runs
        // The zombie still has no gravity and no AI.
        assertTrue(zombie().m_20068_() && zombie().m_21525_());
        Host.run("tick 12");
        // Once both hovers are over, the zombie has its gravity and AI back.
        assertFalse(zombie().m_20068_() || zombie().m_21525_(), "the zombie falls again: " + zombie());
    }
}
