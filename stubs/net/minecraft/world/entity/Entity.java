// Stand-in for the Minecraft class net.minecraft.world.entity.Entity.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Entity {
    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, CHANGED_DIMENSION }

    private static int nextId = 1;

    private final EntityType<?> type;
    private final int id;
    private UUID uuid = UUID.randomUUID();
    protected Level level;
    private double x, y, z;
    public double f_19854_, f_19855_, f_19856_;
    protected float yRot, xRot;
    private Vec3 delta = Vec3.f_82478_;
    private boolean onGround, noGravity;
    public boolean f_19862_, f_19863_, f_19864_;
    public float f_19789_;
    public int f_19797_;
    private RemovalReason removed;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private int fireTicks, air = 300;
    private CompoundTag persistent = new CompoundTag();

    public Entity(EntityType<?> type, Level level) { this(type, level, -1); }

    protected Entity(EntityType<?> type, Level level, int id) {
        this.type = type;
        this.level = level;
        this.id = id < 0 ? nextId++ : id;
    }

    public int m_19879_() { return id; }
    public int getId() { return id; }
    public UUID m_20148_() { return uuid; }
    public void setUUID(UUID id) { uuid = id; }
    public Level m_9236_() { return level; }
    public Level level() { return level; }
    public EntityType<?> m_6095_() { return type; }
    public boolean m_213877_() { return removed != null; }
    public RemovalReason getRemovalReason() { return removed; }
    public boolean m_6084_() { return removed == null; }
    public boolean m_5833_() { return false; }

    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public double m_20188_() { return y + eyeHeight(); }
    public float eyeHeight() { return type.eyeHeight; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }
    public Vec3 m_20299_(float pt) {
        return new Vec3(f_19854_ + (x - f_19854_) * pt, f_19855_ + (y - f_19855_) * pt + eyeHeight(), f_19856_ + (z - f_19856_) * pt);
    }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void moveTo(double x, double y, double z) { setPos(x, y, z); f_19854_ = x; f_19855_ = y; f_19856_ = z; }

    public float m_146908_() { return yRot; }
    public float getXRot() { return xRot; }
    public void setRot(float yaw, float pitch) { yRot = yaw; xRot = pitch; }
    /**
     * Ignores pt and uses the current rotation; the real view vector interpolates pitch and yaw
     * between ticks.
     */
    public Vec3 m_20252_(float pt) {
        float yr = yRot * (float) Math.PI / 180f, xr = xRot * (float) Math.PI / 180f;
        return new Vec3(-Math.sin(yr) * Math.cos(xr), -Math.sin(xr), Math.cos(yr) * Math.cos(xr));
    }
    public Vec3 m_20154_() { return m_20252_(1f); }

    public float m_20205_() { return type.width; }
    public float m_20206_() { return type.height; }
    public AABB m_20191_() {
        double w = m_20205_() / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + m_20206_(), z + w);
    }
    public float m_6143_() { return 0f; }

    public Vec3 m_20184_() { return delta; }
    public Vec3 getDeltaMovement() { return delta; }
    public void m_20256_(Vec3 v) { delta = v; }
    public void m_20334_(double x, double y, double z) { delta = new Vec3(x, y, z); }
    public void m_5997_(double x, double y, double z) { delta = delta.m_82520_(x, y, z); }

    public boolean m_20096_() { return onGround; }
    public boolean onGround() { return onGround; }
    public void m_6853_(boolean g) { onGround = g; }
    public boolean m_20068_() { return noGravity; }
    public void m_20242_(boolean g) { noGravity = g; }
    /**
     * Reads the fluid at the block just above the feet; the real check covers the whole bounding
     * box.
     */
    public boolean m_20069_() { return !level.m_8055_(BlockPos.m_274561_(x, y + 0.1, z)).m_60819_().m_76178_(); }
    /**
     * Never in lava here.
     */
    public boolean m_20077_() { return false; }
    public void m_20095_() { fireTicks = 0; }
    public void m_20301_(int a) { air = a; }
    public int m_6062_() { return 300; }
    public CompoundTag getPersistentData() { return persistent; }
    public void loadPersistentData(CompoundTag saved) { persistent = saved; }

    public boolean m_20159_() { return vehicle != null; }
    public void m_8127_() { if (vehicle != null) { vehicle.passengers.remove(this); vehicle = null; } }
    public void m_20153_() { for (Entity p : new ArrayList<>(passengers)) p.m_8127_(); }
    public boolean m_20363_(Entity e) { return passengers.contains(e); }
    /**
     * Compares direct vehicles only; the real check compares root vehicles.
     */
    public boolean m_20365_(Entity e) { return vehicle != null && vehicle == e.vehicle; }
    public double m_20270_(Entity e) { return Math.sqrt(m_20182_().m_82557_(e.m_20182_())); }

    public boolean m_6469_(DamageSource src, float amount) { return false; }

    public void m_142687_(RemovalReason reason) {
        if (removed != null) return;
        removed = reason;
        m_20153_();
        m_8127_();
        level.removeEntity(this);
        // Also logs the removal through Level.say, which the real method does not.
        Level.say("[removed] " + this + " (" + reason + ")");
    }
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }

    public HitResult m_19907_(double range, float pt, boolean fluids) {
        Vec3 eye = m_20299_(pt);
        return level.m_45547_(new ClipContext(eye, eye.m_82549_(m_20252_(pt).m_82490_(range)), ClipContext.Block.OUTLINE,
                fluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    /** One server tick: gravity, movement through the block grid, drag and ground friction. */
    public void tick() {
        f_19854_ = x; f_19855_ = y; f_19856_ = z;
        f_19797_++;
        Vec3 v = delta;
        if (!noGravity && !flying()) v = v.m_82520_(0, -0.08, 0);
        delta = v;
        m_6478_(MoverType.SELF, v);
        v = delta;
        // Real mobs move in LivingEntity travel, keeping 0.91 of horizontal speed in air and block
        // friction times 0.91 on ground; here every entity keeps 0.98 in air and 0.6 on ground.
        double f = onGround ? 0.6 : 0.98;
        delta = new Vec3(v.f_82479_ * f, flying() ? v.f_82480_ * 0.6 : v.f_82480_ * 0.98, v.f_82481_ * f);
    }

    protected boolean flying() { return false; }

    /** Moves by v, stopped axis by axis by blocks with collision. */
    public void m_6478_(MoverType t, Vec3 v) {
        AABB box = m_20191_();
        double dy = clip(box, 1, v.f_82480_);
        box = box.move(0, dy, 0);
        // X is always clipped before Z; the real move clips the larger horizontal component first
        // and can also step up.
        double dx = clip(box, 0, v.f_82479_);
        box = box.move(dx, 0, 0);
        double dz = clip(box, 2, v.f_82481_);
        setPos(x + dx, y + dy, z + dz);
        f_19862_ = dx != v.f_82479_ || dz != v.f_82481_;
        f_19863_ = dy != v.f_82480_;
        onGround = f_19863_ && v.f_82480_ < 0;
        delta = new Vec3(dx != v.f_82479_ ? 0 : delta.f_82479_, dy != v.f_82480_ ? 0 : delta.f_82480_, dz != v.f_82481_ ? 0 : delta.f_82481_);
        if (onGround) {
            if (f_19789_ > 0) land(f_19789_);
            f_19789_ = 0;
        } else if (dy < 0) f_19789_ -= (float) dy;
        if (m_20069_()) f_19789_ = 0;
    }

    protected void land(float distance) { }

    private double clip(AABB box, int axis, double d) {
        if (d == 0) return 0;
        double lo = axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ;
        double hi = axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ;
        AABB swept = box.m_82377_(axis == 0 ? Math.abs(d) : 0, axis == 1 ? Math.abs(d) : 0, axis == 2 ? Math.abs(d) : 0);
        for (int bx = (int) Math.floor(swept.minX); bx < Math.ceil(swept.maxX); bx++)
            for (int by = (int) Math.floor(swept.minY); by < Math.ceil(swept.maxY); by++)
                for (int bz = (int) Math.floor(swept.minZ); bz < Math.ceil(swept.maxZ); bz++) {
                    BlockPos bp = new BlockPos(bx, by, bz);
                    // Any block with a non-empty collision shape counts as a full cube; real
                    // collision uses the shape itself, so slabs and fences differ.
                    if (level.m_8055_(bp).m_60812_(level, bp).m_83281_()) continue;
                    AABB b = new AABB(bx, by, bz, bx + 1, by + 1, bz + 1);
                    boolean overlap = axis == 0 ? b.minY < box.maxY && b.maxY > box.minY && b.minZ < box.maxZ && b.maxZ > box.minZ
                            : axis == 1 ? b.minX < box.maxX && b.maxX > box.minX && b.minZ < box.maxZ && b.maxZ > box.minZ
                            : b.minX < box.maxX && b.maxX > box.minX && b.minY < box.maxY && b.maxY > box.minY;
                    if (!overlap) continue;
                    double blo = axis == 0 ? b.minX : axis == 1 ? b.minY : b.minZ, bhi = axis == 0 ? b.maxX : axis == 1 ? b.maxY : b.maxZ;
                    if (d > 0 && blo >= hi - 1.0E-7) d = Math.min(d, blo - hi);
                    else if (d < 0 && bhi <= lo + 1.0E-7) d = Math.max(d, bhi - lo);
                }
        return Math.abs(d) < 1.0E-7 ? 0 : d;
    }

    @Override public String toString() {
        return type.name() + "#" + id + String.format(" at %.2f %.2f %.2f", x, y, z);
    }
}
