// Stand-in for the Minecraft class net.minecraft.sounds.SoundEvents.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

// Which vanilla sound each field is does not matter here; each is its own event.
public class SoundEvents {
    public static final SoundEvent f_11668_ = of("vanilla.f_11668_");
    public static final SoundEvent f_11736_ = of("vanilla.f_11736_");
    public static final SoundEvent f_11737_ = of("vanilla.f_11737_");
    public static final SoundEvent f_11738_ = of("vanilla.f_11738_");
    public static final SoundEvent f_11739_ = of("vanilla.f_11739_");
    public static final SoundEvent f_12090_ = of("vanilla.f_12090_");
    public static final SoundEvent f_12288_ = of("vanilla.f_12288_");
    public static final SoundEvent f_12513_ = of("vanilla.f_12513_");
    public static final SoundEvent f_215771_ = of("vanilla.f_215771_");
    public static final SoundEvent f_215772_ = of("vanilla.f_215772_");
    public static final SoundEvent f_11913_ = of("entity.generic.explode");

    private static SoundEvent of(String path) { return SoundEvent.m_262824_(new ResourceLocation("minecraft", path)); }
}
