// Stand-in for the Minecraft class net.minecraft.world.entity.LivingEntity.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class LivingEntity extends Entity {
    private float health, maxHealth;
    private boolean dead;
    private int invulnerableTime;
    private float lastHurt;
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private ItemStack main = ItemStack.EMPTY, off = ItemStack.EMPTY;
    public float f_20883_, f_20884_, f_20900_, f_20902_;
    public boolean f_20911_;

    public LivingEntity(EntityType<?> type, Level level, float maxHealth) { this(type, level, maxHealth, -1); }

    protected LivingEntity(EntityType<?> type, Level level, float maxHealth, int id) {
        super(type, level, id);
        this.maxHealth = this.health = maxHealth;
        // Movement speed is the only attribute here, with a base of 0.1 for players and 0.25 for
        // every other entity, whereas Minecraft gives each entity type its own attribute set and
        // bases.
        attributes.put(Attributes.f_22279_, new AttributeInstance(this instanceof net.minecraft.world.entity.player.Player ? 0.1 : 0.25));
    }

    public float m_21223_() { return health; }
    public float m_21233_() { return maxHealth; }
    public void m_21153_(float h) { health = Math.max(0f, Math.min(h, maxHealth)); }
    public void m_5634_(float amount) { if (health > 0) m_21153_(health + amount); }
    @Override public boolean m_6084_() { return super.m_6084_() && health > 0 && !dead; }
    public boolean isDeadOrDying() { return dead || health <= 0; }

    public AttributeInstance m_21051_(Attribute a) { return attributes.get(a); }
    public double m_21133_(Attribute a) { AttributeInstance i = attributes.get(a); return i == null ? 0 : i.getValue(); }

    public ItemStack m_21205_() { return main; }
    public ItemStack getMainHandItem() { return main; }
    public ItemStack m_21206_() { return off; }
    public ItemStack getOffhandItem() { return off; }
    public void setItemInHand(InteractionHand h, ItemStack s) { if (h == InteractionHand.MAIN_HAND) main = s; else off = s; }
    public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }
    public HumanoidArm getMainArm() { return m_5737_(); }
    public boolean m_21255_() { return false; }
    public boolean m_6147_() { return false; }

    @Override public boolean m_6469_(DamageSource src, float amount) {
        if (m_213877_() || level.f_46443_ || isDeadOrDying()) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, src, amount))) return false;
        float dealt = amount;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            dealt = amount - lastHurt;
        } else invulnerableTime = 20;
        lastHurt = amount;
        LivingHurtEvent hurt = new LivingHurtEvent(this, src, dealt);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return false;
        dealt = hurt.getAmount();
        // Unlike Minecraft with Forge, no armor or absorption reduction and no LivingDamageEvent
        // follow here.
        if (dealt <= 0) return false;
        m_21153_(health - dealt);
        Level.say(String.format("[hurt] %s took %.1f (%s), health %.1f", this, dealt, src, health));
        if (health <= 0) m_6667_(src);
        return true;
    }

    public void m_6667_(DamageSource src) {
        if (m_213877_() || dead) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, src))) return;
        dead = true;
        Level.say("[killed] " + this + " by " + src);
        // A non-player is removed at once here and drops nothing, while Minecraft keeps a dead
        // entity for 20 ticks before removing it and drops its loot.
        if (!(this instanceof net.minecraft.world.entity.player.Player)) m_142687_(RemovalReason.KILLED);
    }

    @Override public void tick() {
        if (invulnerableTime > 0) invulnerableTime--;
        f_20884_ = f_20883_;
        f_20883_ = yRot;
        super.tick();
    }

    @Override protected void land(float distance) {
        LivingFallEvent e = new LivingFallEvent(this, distance, 1f);
        if (MinecraftForge.EVENT_BUS.post(e) || noFallDamage()) return;
        int dmg = (int) Math.ceil((e.getDistance() - 3f) * e.getDamageMultiplier());
        if (dmg > 0) m_6469_(level.m_269111_().fall(), dmg);
    }

    protected boolean noFallDamage() { return false; }
}
