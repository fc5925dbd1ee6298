package com.taldero;

import static org.junit.jupiter.api.Assertions.*;

import com.taldero.client.SnapAnimation;
import host.ClientFrame;
import host.Host;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.item.Item;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UnmakeTest {
    // STRONG_ONLY for the whole class: the zombie of the host test is hostile, so it is a target either way.
    @BeforeAll
    static void config() throws Exception { Configs.write("[Unmake]\nTargetMode = \"STRONG_ONLY\"\n"); }

    @AfterAll
    static void cleanup() throws Exception { Configs.reset(); }

    /**
     * Returns the newest entity in the level's list. Host.run only prints a failed spawn, so after
     * one this returns the entity added before it.
     */
    static Entity spawn(String type, double x, double y, double z) {
        Host.run("spawn " + type + " " + x + " " + y + " " + z);
        List<Entity> all = Host.level.getAllEntities();
        return all.get(all.size() - 1);
    }

    /**
     * True when a listener cancelled the render-pre event, which is how the mod hides an entity's
     * ordinary render.
     */
    static boolean hidden(Entity e) {
        return MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>((LivingEntity) e, 1f, new com.mojang.blaze3d.vertex.PoseStack()));
    }

    @Test
    void keyBErasesTheAimedZombieAfterTheWindUp() {
        Host.boot();
        Item gauntlet = TaldeRo.GAUNTLET.get();
        Entity zombie = spawn("minecraft:zombie", 0.5, 64, -4.5);
        Host.run("key B");
        Host.run("tick 1");
        assertTrue(Host.player.m_36335_().m_41519_(gauntlet), "server cooldown armed at the request");
        // 1 + 13 ticks since the press leave the zombie standing; the next tick, the 15th, removes
        // it.
        Host.run("tick 13");
        assertFalse(zombie.m_213877_(), "still there before the 14 ticks are up");
        Host.run("tick 1");
        assertEquals(Entity.RemovalReason.KILLED, zombie.getRemovalReason());
        assertNull(Host.clientLevel.m_6815_(zombie.m_19879_()), "gone from the client's view");
        assertTrue(hidden(zombie), "the fracture for its id reached the client: its ordinary render is cancelled");
        Host.run("tick 12");
        assertTrue(ClientFrame.describe().contains("entity Zombie#" + zombie.m_19879_() + " at (0.50"),
                "the effect draws the frozen body it captured while the client still saw it:\n" + ClientFrame.describe());

        // A second press during the cooldown: the local cooldown mirrors the server's, so nothing starts or is sent;
        // the server refuses a request anyway.
        Host.run("tick 20");
        // 15 + 12 + 20 = 47 ticks after the first press: the animation is over while the cooldown
        // still runs.
        assertFalse(SnapAnimation.isPlaying());
        assertTrue(Host.local.m_36335_().isOnCooldown(gauntlet));
        Entity second = spawn("minecraft:zombie", 0.5, 64, -6.5);
        Host.run("key B");
        // This goes straight to the server, so only the server's own cooldown check can stop this
        // erase.
        Unmake.request(Host.player);
        // 16 ticks are more than the 15 the first erase took, so an accepted request would have
        // removed this zombie by now.
        Host.run("tick 16");
        assertFalse(SnapAnimation.isPlaying());
        assertFalse(second.m_213877_());
    }

    @Test
    void targetingAndErasureRules() throws Exception {
        Host.boot();
        Entity cow = spawn("minecraft:cow", 0.5, 64, -4.5);
        Entity zombie = spawn("minecraft:zombie", 0.5, 64, -8.5);
        Entity beast = spawn("othermod:beast", 0.5, 64, -12.5);
        // The farthest hostile is the one the limit cuts; the modded beast still counts under
        // STRONG_ONLY.
        spawn("minecraft:zombie", 0.5, 64, -16.5);
        // STRONG_ONLY spares the cow; the nearest MaxTargets (2) of the rest.
        assertEquals(List.of(zombie, beast), Unmake.findTargets(Host.player));
        // A wall in front of the eyes protects everything behind it.
        Host.run("block 0 65 -3 minecraft:stone");
        // The stone at y 65 is at eye level, between the player at z 0.5 and the nearest target at
        // -4.5.
        assertEquals(List.of(), Unmake.findTargets(Host.player));

        // The dragon is hostile, a target under STRONG_ONLY: its box and its parts all lie on the ray, it is one
        // target, and its fight is told.
        Host.boot();
        // A new world, so the stone and the earlier mobs are gone.
        EnderDragon dragon = (EnderDragon) spawn("minecraft:ender_dragon", 0.5, 64, -20);
        assertEquals(List.of(dragon), Unmake.findTargets(Host.player));
        Unmake.erase(Host.player, dragon);
        assertTrue(dragon.m_31158_().killed);
        assertEquals(Entity.RemovalReason.KILLED, dragon.getRemovalReason());

        // Back to TargetMode ALL, as Forge reloads an edited config: a player is a target, unless creative or spectator.
        Configs.reset();
        Host.boot();
        Host.run("spawn player 0.5 64 -4.5 creative");
        Host.run("spawn player 0.5 64 -6.5 spectator");
        Entity survivor = spawn("player", 0.5, 64, -8.5);
        assertEquals(List.of(survivor), Unmake.findTargets(Host.player));

        // A player is killed, not removed; its body stays.
        ServerPlayer victim = (ServerPlayer) survivor;
        Unmake.erase(Host.player, victim);
        assertTrue(victim.isDeadOrDying());
        assertFalse(victim.m_213877_());
    }
}
