// Stand-in for the Minecraft class net.minecraft.world.item.CreativeModeTabs.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTabs> BUILDING_BLOCKS = key("building_blocks");
    public static final ResourceKey<CreativeModeTabs> f_256869_ = key("tools_and_utilities");
    public static final ResourceKey<CreativeModeTabs> f_256797_ = key("combat");

    /**
     * There are only three tabs here, while Minecraft defines many more.
     */
    public static List<ResourceKey<CreativeModeTabs>> allTabs() { return List.of(BUILDING_BLOCKS, f_256869_, f_256797_); }

    private static ResourceKey<CreativeModeTabs> key(String name) {
        return ResourceKey.create(new ResourceLocation("creative_mode_tab"), new ResourceLocation(name));
    }
}
