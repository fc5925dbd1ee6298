package com.taldero;

import com.taldero.net.GauntletNet;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.dimension.end.EndDragonFight;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Unmake — the erasure. {@link #SNAP_DELAY_TICKS} after the cast the targets are removed from
 * the level.
 *
 * Targets: whatever the caster holds through {@link Grasp}; otherwise the entities along the
 * crosshair within {@link GauntletConfig#UNMAKE_RANGE} blocks (see {@link #findTargets}).
 * Players are killed instead of removed; the client plays the effect on the
 * {@link GauntletNet.Fracture} packet.
 */
@Mod.EventBusSubscriber(modid = "taldero", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Unmake {

    /** Ticks between the command and the erasure (~0.7s). */
    public static final int SNAP_DELAY_TICKS = 14;

    // ── Scheduled erasures ────────────────────────────────────────────────────────────────────

    /** A pending erasure: the caster, the targets, the tick to execute. */
    private record Pending(ServerPlayer player, List<Entity> targets, long dueTick) {}
    /**
     * Scheduled erasures, drained by serverTick once their tick is reached; unlike Riftfall, one
     * player may have several queued.
     */
    private static final List<Pending> PENDING = new ArrayList<>();

    private Unmake() {}

    /** The gauntleteer casts. Arms the cooldown and defers the execution. No-op for
     *  spectators. Called on the server when the command packet arrives. */
    public static void request(ServerPlayer player) {
        Item gauntlet = TaldeRo.GAUNTLET.get();
        if (!player.m_21205_().m_150930_(gauntlet) && !player.m_21206_().m_150930_(gauntlet)) return;
        if (player.m_5833_()) return;
        // Mid-cooldown is a whiff: swallow the command whole.
        if (GauntletConfig.COOLDOWN.get() && !Ascendance.isActive(player)) {
            // The item cooldown is both the gate and the timer: 200 ticks is about 10 s.
            // Ascendance, or the config off, skips both.
            if (player.m_36335_().m_41519_(gauntlet)) return;
            player.m_36335_().m_41524_(gauntlet, TaldeRo.SNAP_COOLDOWN);
        }
        // The visual starts at once; the erase waits out the wind-up.
        GauntletNet.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY.with(() -> player),
                new GauntletNet.SnapAnim(player.m_19879_()));
        // A Grasp hold takes precedence over the crosshair search. The targets are fixed at the
        // cast and only re-checked at execution.
        List<Entity> targets = Grasp.heldAsList(player);
        if (targets == null) targets = findTargets(player);
        int due = player.f_8924_.m_129921_() + SNAP_DELAY_TICKS;
        PENDING.add(new Pending(player, targets, due));
    }

    /**
     * Gathers the eligible entities along the crosshair, up to {@link GauntletConfig#UNMAKE_RANGE}
     * blocks or the first block hit: an entity is a candidate when the targeting ray hits its box,
     * inflated by half of {@link GauntletConfig#HITBOX}. Nearest first, at most
     * {@link GauntletConfig#MAX_TARGETS}.
     */
    static List<Entity> findTargets(ServerPlayer player) {
        double range = GauntletConfig.UNMAKE_RANGE.get();
        double half = GauntletConfig.HITBOX.get() / 2.0;
        int max = GauntletConfig.MAX_TARGETS.get();

        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20252_(1.0f);
        Vec3 end = eye.m_82549_(look.m_82490_(range));
        // Stop at the wall: a mob behind a block isn't an admissible target.
        HitResult block = player.m_9236_().m_45547_(new ClipContext(
                eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // On a block hit the ray is cut at that point, so entities past the wall never clip.
        if (block.m_6662_() != HitResult.Type.MISS) end = block.m_82450_();

        // The area where candidates may lurk: the swept corridor, expanded by the margin.
        AABB search = new AABB(eye, end).m_82400_(half + 2.0);
        record Hit(Entity entity, double distance) {}
        List<Hit> hits = new ArrayList<>();
        // Several parts of one boss map to the same root; the first part hit claims it and the
        // rest are skipped.
        Set<Entity> seen = new HashSet<>();
        for (Entity candidate : player.m_9236_().m_6249_(player, search, e -> true)) {
            Entity target = root(candidate);
            if (seen.contains(target) || !canTarget(player, target)) continue;
            // The targeting ray vs the box: point-in-box, then entry point. Parts of a
            // multipart body are tested on their own box and answer for the root.
            AABB box = candidate.m_20191_().m_82400_(candidate.m_6143_() + half);
            // When the eye is already inside the box the clip would miss, so the distance is
            // counted as zero.
            Optional<Vec3> clip = box.m_82390_(eye) ? Optional.of(eye) : box.m_82371_(eye, end);
            if (clip.isEmpty()) continue;
            seen.add(target);
            hits.add(new Hit(target, eye.m_82557_(clip.get())));
        }
        // Squared distances sort in the same order as real ones.
        hits.sort(Comparator.comparingDouble(Hit::distance));
        List<Entity> out = new ArrayList<>();
        for (Hit hit : hits) {
            if (out.size() >= max) break;
            out.add(hit.entity());
        }
        return out;
    }

    /** Part → its boss body; anything else as-is. */
    static Entity root(Entity e) {
        return (e instanceof PartEntity<?> part && part.getParent() != null)
                ? part.getParent() : e;
    }

    // ── Erasure ───────────────────────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        // The empty check skips the per-tick iteration when nothing is queued.
        if (event.phase != TickEvent.Phase.END || PENDING.isEmpty()) return;
        int now = event.getServer().m_129921_();
        Iterator<Pending> it = PENDING.iterator();
        while (it.hasNext()) {
            Pending pending = it.next();
            if (now < pending.dueTick()) continue;
            it.remove();
            ServerPlayer player = pending.player();
            // A caster who left before the snap cancels all of its targets.
            if (player.m_213877_()) continue;
            // The sound lands with the erasure, not with the command.
            player.m_9236_().m_6263_(player, player.m_20185_(), player.m_20188_(), player.m_20189_(),
                    TaldeRo.SNAP_SOUND.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
            for (Entity target : pending.targets()) {
                // Targets that changed dimension since the cast are spared.
                if (target.m_213877_() || target.m_9236_() != player.m_9236_()) continue;
                // Re-check: the target may have changed since the cast.
                if (!canTarget(player, target)) continue;
                erase(player, target);
            }
        }
    }

    /**
     * Eligibility test. Refused: the caster, removed entities, spectators, creative players and,
     * in {@code STRONG_ONLY} mode, anything not {@link #isStrong strong}.
     */
    static boolean canTarget(ServerPlayer caster, Entity target) {
        if (target == caster || target.m_213877_() || target.m_5833_()) return false;
        // Creative and spectator players are never targets, even in ANY mode.
        if (target instanceof Player player && (player.m_7500_() || player.m_5833_())) return false;
        if (GauntletConfig.TARGET_MODE.get() == GauntletConfig.TargetMode.STRONG_ONLY) {
            return isStrong(target);
        }
        return true;
    }

    /** Strong: any {@link Enemy} (hostile), or an entity type outside the {@code minecraft} namespace (modded). */
    public static boolean isStrong(Entity target) {
        if (target instanceof Enemy) return true;
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(target.m_6095_());
        // A type with no registry key is treated as vanilla and is not strong.
        return key != null && !"minecraft".equals(key.m_135827_());
    }

    /** Erases one entity: the effect packet goes out, players are killed, everything else is removed. */
    static void erase(ServerPlayer by, Entity entity) {
        // To everyone tracking the target, plus a copy to the gauntleteer.
        GauntletNet.Fracture fracture = new GauntletNet.Fracture(
                entity.m_19879_(), entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                entity.m_20205_(), entity.m_20206_());
        GauntletNet.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity), fracture);
        // Sent separately so the caster sees the effect even when not tracking the target.
        GauntletNet.CHANNEL.send(PacketDistributor.PLAYER.with(() -> by), fracture);

        if (entity instanceof ServerPlayer victim) {
            // Damage first; if the player survives it, force the death.
            DamageSource vanish = victim.m_9236_().m_269111_().m_287172_();
            victim.m_6469_(vanish, Float.MAX_VALUE);
            // Damage may be cancelled or absorbed, so the death is forced by zeroing health and
            // calling die directly.
            if (victim.m_6084_()) {
                victim.m_21153_(0.0f);
                victim.m_6667_(vanish);
            }
            return;
        }
        if (entity instanceof EnderDragon dragon && entity.m_9236_() instanceof ServerLevel) {
            // Let the dragon fight register the dragon's end before it is removed.
            EndDragonFight fight = dragon.m_31158_();
            if (fight != null) fight.m_64085_(dragon);
        }
        // Passengers and vehicle links are cut before removal so that neither end is left attached
        // to a removed entity.
        entity.m_20153_();
        entity.m_8127_();
        entity.m_142687_(Entity.RemovalReason.KILLED);
        // Safety net in case the removal didn't take.
        if (!entity.m_213877_()) entity.m_146870_();
    }
}
