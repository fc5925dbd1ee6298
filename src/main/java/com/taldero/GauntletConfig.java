/*
 * Declares every server-tunable setting of the gauntlet's moves as typed config handles and builds
 * them into one Forge spec. The static initializer opens one named section per move with push,
 * defines each entry with its comment, default and allowed range, then closes it with pop. SPEC is
 * built only after all the sections, so it covers every handle. Other code reads the current
 * values through these handles; the class holds no other state and cannot be instantiated.
 */
package com.taldero;

import net.minecraftforge.common.ForgeConfigSpec;

public final class GauntletConfig {
    /**
     * Written to the file by constant name under Unmake.TargetMode, so renaming a constant changes
     * which text a stored file must contain.
     */
    public enum TargetMode { ALL, STRONG_ONLY }

    /**
     * Assigned last in the static block, after every define call, so it includes all the handles
     * declared below.
     */
    public static final ForgeConfigSpec SPEC;

    // Unmake
    public static final ForgeConfigSpec.EnumValue<TargetMode> TARGET_MODE;
    /**
     * Read as doubles limited by the spec: Range within 1 to 256 blocks, Hitbox within 0 to 8.
     */
    public static final ForgeConfigSpec.DoubleValue UNMAKE_RANGE;
    public static final ForgeConfigSpec.DoubleValue HITBOX;
    public static final ForgeConfigSpec.IntValue MAX_TARGETS;
    /**
     * A plain on/off switch, unlike RIFTFALL_COOLDOWN and NULLFALL_COOLDOWN, which hold a number
     * of seconds.
     */
    public static final ForgeConfigSpec.BooleanValue COOLDOWN;

    // Grasp
    public static final ForgeConfigSpec.DoubleValue FLING_FORCE;

    // Riftfall
    public static final ForgeConfigSpec.DoubleValue RIFTFALL_RADIUS;
    /**
     * Key names such as Radius and Cooldown repeat across sections but stay apart because each is
     * defined under its own pushed section, as Riftfall.Cooldown and Nullfall.Cooldown.
     */
    public static final ForgeConfigSpec.DoubleValue RIFTFALL_FORCE;
    public static final ForgeConfigSpec.DoubleValue RIFTFALL_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue RIFTFALL_COOLDOWN;
    public static final ForgeConfigSpec.DoubleValue RIFTFALL_HIT_FORCE;
    public static final ForgeConfigSpec.BooleanValue RIFTFALL_REAL_BLOCKS;

    // Regeneration
    public static final ForgeConfigSpec.BooleanValue REGEN_ENABLED;
    /**
     * With the defaults, 1.0 health every 0.3 seconds gives about 3.3 health, or 1.7 hearts, per
     * second.
     */
    public static final ForgeConfigSpec.DoubleValue REGEN_AMOUNT;
    public static final ForgeConfigSpec.DoubleValue REGEN_INTERVAL;

    // Nullfall
    public static final ForgeConfigSpec.DoubleValue NULLFALL_RADIUS;
    public static final ForgeConfigSpec.DoubleValue NULLFALL_CAST_TIME;
    public static final ForgeConfigSpec.DoubleValue NULLFALL_COOLDOWN;
    public static final ForgeConfigSpec.DoubleValue NULLFALL_TARGET_RANGE;
    public static final ForgeConfigSpec.DoubleValue NULLFALL_LIFT_HEIGHT;
    /**
     * Whole number of blocks from 50 to 50000, default 1500; besides MaxTargets it is the only
     * integer setting.
     */
    public static final ForgeConfigSpec.IntValue NULLFALL_BLOCKS_PER_TICK;
    public static final ForgeConfigSpec.BooleanValue NULLFALL_DROPS;
    public static final ForgeConfigSpec.BooleanValue NULLFALL_UNMAKE_CAUGHT;
    public static final ForgeConfigSpec.BooleanValue NULLFALL_BLOCK_INSIDE;

    // Ascendance
    public static final ForgeConfigSpec.DoubleValue ASCEND_SPEED;
    public static final ForgeConfigSpec.DoubleValue ASCEND_CRATER;
    public static final ForgeConfigSpec.DoubleValue ASCEND_JUMP;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // Each push must be matched by a pop before the next section starts; a missing pop would
        // nest the following keys inside this section.
        b.push("Unmake");
        TARGET_MODE = b.comment("ALL = every entity. STRONG_ONLY = hostile and modded mobs only.")
                .defineEnum("TargetMode", TargetMode.ALL);
        UNMAKE_RANGE = b.comment("Reach in blocks.").defineInRange("Range", 30.0, 1.0, 256.0);
        HITBOX = b.comment("Aim width in blocks.").defineInRange("Hitbox", 1.0, 0.0, 8.0);
        MAX_TARGETS = b.comment("Max entities per snap.").defineInRange("MaxTargets", 2, 1, 10);
        COOLDOWN = b.comment("10 second cooldown on or off.").define("Cooldown", true);
        b.pop();

        b.push("Grasp");
        FLING_FORCE = b.comment("Fling speed in blocks per second.").defineInRange("FlingForce", 40.0, 1.0, 50000.0);
        b.pop();

        b.push("Riftfall");
        RIFTFALL_RADIUS = b.comment("Hit radius in blocks.").defineInRange("Radius", 8.0, 2.0, 32.0);
        RIFTFALL_FORCE = b.comment("Knockback strength.").defineInRange("Force", 30.0, 1.0, 50000.0);
        RIFTFALL_HIT_FORCE = b.comment("Crater size and shake.").defineInRange("HitForce", 5.0, 1.0, 50.0);
        RIFTFALL_DAMAGE = b.comment("Damage at the center.").defineInRange("Damage", 8.0, 0.0, 1000.0);
        RIFTFALL_COOLDOWN = b.comment("Seconds between uses.").defineInRange("Cooldown", 5.0, 0.0, 600.0);
        RIFTFALL_REAL_BLOCKS = b.comment("true = real crater, false = visual only.").define("RealBlocks", true);
        b.pop();

        b.push("Regeneration");
        REGEN_ENABLED = b.comment("Fast healing while holding the gauntlet.").define("Enabled", true);
        REGEN_AMOUNT = b.comment("Health per heal (1 = half a heart).").defineInRange("HealAmount", 1.0, 0.1, 100.0);
        // The lower bound of 0.05 seconds equals one game tick at 20 ticks per second.
        REGEN_INTERVAL = b.comment("Seconds between heals.").defineInRange("HealInterval", 0.3, 0.05, 60.0);
        b.pop();

        b.push("Nullfall");
        NULLFALL_RADIUS = b.comment("Hole radius in blocks.").defineInRange("Radius", 16.0, 2.0, 64.0);
        NULLFALL_CAST_TIME = b.comment("Seconds to hold X before it fires.").defineInRange("CastTime", 3.0, 1.0, 15.0);
        NULLFALL_COOLDOWN = b.comment("Seconds between uses.").defineInRange("Cooldown", 20.0, 0.0, 3600.0);
        NULLFALL_TARGET_RANGE = b.comment("Max aim distance in blocks.").defineInRange("TargetRange", 64.0, 4.0, 256.0);
        NULLFALL_BLOCKS_PER_TICK = b.comment("Carving speed. Lower = smoother game.")
                .defineInRange("BlocksPerTick", 1500, 50, 50000);
        NULLFALL_DROPS = b.comment("Removed blocks drop items.").define("Drops", false);
        NULLFALL_LIFT_HEIGHT = b.comment("How high mobs in the circle are lifted.")
                .defineInRange("LiftHeight", 3.0, 0.0, 16.0);
        NULLFALL_UNMAKE_CAUGHT = b.comment("Everything in the column is Unmade, except you.")
                .define("UnmakeCaught", true);
        NULLFALL_BLOCK_INSIDE = b.comment("Block casting while you stand inside the circle.")
                .define("BlockInsideCircle", true);
        b.pop();

        b.push("Ascendance");
        ASCEND_SPEED = b.comment("Move speed. 10 = normal.").defineInRange("Speed", 50.0, 1.0, 500.0);
        ASCEND_CRATER = b.comment("Crater radius on activation. 0 = none.").defineInRange("CraterRadius", 7.0, 0.0, 32.0);
        ASCEND_JUMP = b.comment("Jump height in blocks.").defineInRange("JumpHeight", 8.0, 1.25, 64.0);
        b.pop();

        SPEC = b.build();
    }

    private GauntletConfig() {}
}
