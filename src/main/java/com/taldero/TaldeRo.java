/*
 * Mod entry point that registers the gauntlet item and snap sound through deferred registers, sets
 * up the network channel and the COMMON config, and adds the gauntlet to two creative tabs.
 */
package com.taldero;

import com.taldero.net.GauntletNet;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod(TaldeRo.MODID)
public class TaldeRo {
    public static final String MODID = "taldero";

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, MODID);

    /**
     * Ascendance calls GAUNTLET.get(), which resolves only after ITEMS has been attached to the
     * mod bus in the constructor.
     */
    public static final RegistryObject<Item> GAUNTLET = ITEMS.register("dark_gauntlet",
            () -> new GauntletItem(new Item.Properties().m_41487_(1)));

    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, MODID);

    public static final RegistryObject<SoundEvent> SNAP_SOUND = SOUNDS.register("snap",
            () -> SoundEvent.m_262824_(new ResourceLocation(MODID, "snap")));

    public static final int SNAP_COOLDOWN = 200;

    /**
     * Runs at mod construction; the registers must be attached to the mod event bus here, before
     * registry events fire, or GAUNTLET and SNAP_SOUND would never resolve.
     */
    public TaldeRo() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        ITEMS.register(bus);
        SOUNDS.register(bus);
        GauntletNet.register();

        // The COMMON config supplies the GauntletConfig values for speed, crater and jump that
        // Ascendance reads.
        ModLoadingContext.get().registerConfig(
                ModConfig.Type.COMMON,
                GauntletConfig.SPEC);

        bus.addListener(this::addToTabs);
    }

    private void addToTabs(BuildCreativeModeTabContentsEvent e) {
        // Tab keys are compared by reference, and the gauntlet is added to either of the two
        // matching tabs.
        if (e.getTabKey() == CreativeModeTabs.f_256797_
                || e.getTabKey() == CreativeModeTabs.f_256869_) {
            e.accept(GAUNTLET);
        }
    }
}
