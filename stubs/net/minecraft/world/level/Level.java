// Stand-in for the Minecraft class net.minecraft.world.level.Level: a flat world (bedrock floor at
// y 0, stone, dirt, grass top at y 63) shared by the server level and the client's view of it.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(
            new ResourceLocation("minecraft", "dimension"), new ResourceLocation("minecraft", "overworld"));
    public static final int MIN_Y = 0, MAX_Y = 320, TOP = 63;

    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216335_(42L);
    protected final Map<BlockPos, BlockState> changed;
    protected final Map<Integer, Entity> entities;
    private final DamageSources damageSources = new DamageSources();
    public Level mirror;
    public Player localPlayer;
    /** Carries a change of the server's entities to the client's view, in order with the packets. */
    public static java.util.function.Consumer<Runnable> toClient = Runnable::run;

    protected Level() {
        f_46443_ = false;
        changed = new HashMap<>();
        entities = new LinkedHashMap<>();
    }

    /** The client's view of a server level: the same blocks and entities, the local player in place of its server player. */
    public Level(Level server) {
        f_46443_ = true;
        changed = server.changed;
        entities = new LinkedHashMap<>(server.entities);
        server.mirror = this;
    }

    public static void say(String line) { System.out.println(line); }

    public static BlockState generated(int y) {
        Block b = y == MIN_Y ? Blocks.BEDROCK : y > MIN_Y && y < 60 ? Blocks.STONE
                : y >= 60 && y < TOP ? Blocks.DIRT : y == TOP ? Blocks.GRASS_BLOCK : Blocks.f_50016_;
        return b.m_49966_();
    }

    public Map<BlockPos, BlockState> changedBlocks() { return changed; }

    public BlockState m_8055_(BlockPos pos) {
        BlockState s = changed.get(pos);
        return s != null ? s : generated(pos.m_123342_());
    }

    /**
     * Flags are ignored here, so neighbours get no update, and the call returns true even for an
     * unchanged state, whereas Minecraft returns false then.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (pos.m_123342_() < MIN_Y || pos.m_123342_() >= MAX_Y) return false;
        BlockPos p = pos.m_7949_();
        if (state == generated(p.m_123342_())) changed.remove(p);
        else changed.put(p, state);
        return true;
    }

    public boolean m_46961_(BlockPos pos, boolean drop) { return m_46953_(pos, drop, null); }

    public boolean m_46953_(BlockPos pos, boolean drop, Entity by) {
        BlockState st = m_8055_(pos);
        if (st.m_60795_()) return false;
        // One of the block's own item drops here, not a loot-table result as in Minecraft, and air
        // replaces the block even where Minecraft would leave its water.
        if (drop) Block.m_49840_(this, pos, new ItemStack(st.m_60734_().m_5456_()));
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    public BlockEntity m_7702_(BlockPos pos) {
        BlockState st = m_8055_(pos);
        // A new block entity is built on every call, so none keeps state, unlike the stored one
        // Minecraft returns.
        return st.m_60734_().blockEntity ? new BlockEntity(pos.m_7949_(), st) : null;
    }

    public boolean m_7966_(Player p, BlockPos pos) { return pos.m_123342_() >= MIN_Y && pos.m_123342_() < MAX_Y; }

    public void m_6801_(int id, BlockPos pos, int stage) { say("[crack] " + pos + " stage " + stage); }

    public int m_6924_(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored, so any non-air block counts, unlike Minecraft's distinct
        // types.
        for (int y = MAX_Y - 1; y >= MIN_Y; y--) if (!m_8055_(new BlockPos(x, y, z)).m_60795_()) return y + 1;
        return MIN_Y;
    }

    public int m_141937_() { return MIN_Y; }
    public int m_151558_() { return MAX_Y; }
    public ResourceKey<Level> m_46472_() { return OVERWORLD; }
    public RandomSource m_213780_() { return f_46441_; }
    public DamageSources m_269111_() { return damageSources; }

    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource src, float vol, float pitch) {
        say(String.format("[sound] %s at %.1f %.1f %.1f", sound, x, y, z));
    }

    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource src, float vol, float pitch, boolean delay) {
        say(String.format("[client sound] %s at %.1f %.1f %.1f", sound, x, y, z));
    }

    // ---- entities ----
    public void addFreshEntity(Entity e) {
        entities.put(e.m_19879_(), e);
        Level m = mirror;
        if (m != null) toClient.accept(() -> m.entities.put(e.m_19879_(), e));
    }

    public void removeEntity(Entity e) {
        entities.remove(e.m_19879_());
        Level m = mirror;
        if (m != null) toClient.accept(() -> m.entities.remove(e.m_19879_()));
    }

    public Entity m_6815_(int id) {
        if (localPlayer != null && localPlayer.m_19879_() == id) return localPlayer;
        Entity e = entities.get(id);
        if (e == null) for (Entity d : entities.values())
            if (d instanceof EnderDragon dragon) for (Entity part : dragon.getParts()) if (part.m_19879_() == id) return part;
        return e;
    }

    public List<Entity> getAllEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values()) out.add(localPlayer != null && e.m_19879_() == localPlayer.m_19879_() ? localPlayer : e);
        return out;
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof Player p) out.add(p);
        return out;
    }

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> pred) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (e != except && e.m_20191_().intersects(box) && pred.test(e)) out.add(e);
            if (e instanceof EnderDragon dragon) for (Entity part : dragon.getParts())
                if (part != except && part.m_20191_().intersects(box) && pred.test(part)) out.add(part);
        }
        return out;
    }

    // ---- rays ----
    public BlockHitResult m_45547_(ClipContext c) {
        Vec3 a = c.from, b = c.to;
        double len = b.m_82546_(a).m_82553_();
        // The ray is sampled about eight times per block, so it can miss a block it only grazes at
        // a corner, where Minecraft steps through every block crossed.
        int steps = (int) Math.ceil(len * 8) + 1;
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 p = a.m_82549_(b.m_82546_(a).m_82490_((double) i / steps));
            BlockPos bp = BlockPos.m_274561_(p.f_82479_, p.f_82480_, p.f_82481_);
            if (bp.equals(last)) continue;
            last = bp;
            BlockState st = m_8055_(bp);
            boolean hit = !st.m_60812_(this, bp).m_83281_() || (c.fluid != ClipContext.Fluid.NONE && !st.m_60819_().m_76178_());
            if (!hit) continue;
            // The hit point lies on the full cube here, not on the block's own shape as in
            // Minecraft.
            AABB box = new AABB(bp.m_123341_(), bp.m_123342_(), bp.m_123343_(), bp.m_123341_() + 1, bp.m_123342_() + 1, bp.m_123343_() + 1);
            Vec3 at = box.m_82390_(a) ? a : box.m_82371_(a, b).orElse(p);
            return new BlockHitResult(at, bp, false);
        }
        return new BlockHitResult(b, BlockPos.m_274561_(b.f_82479_, b.f_82480_, b.f_82481_), true);
    }
}
