/*
 * Loads the mod once through ModLoader before all tests, then checks what it registered: the
 * dark_gauntlet item with a maximum stack size of one, listed in two creative tabs while
 * BUILDING_BLOCKS stays empty, the mod's key mappings, and the snap sound event.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ModLoaderTest {

    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    @Test
    void gauntletIsRegisteredWithStackSizeOneAndInBothTabs() {
        Item gauntlet = ForgeRegistries.ITEMS.getValue(new ResourceLocation("taldero", "dark_gauntlet"));
        assertNotNull(gauntlet);
        assertEquals(1, gauntlet.getMaxStackSize());
        assertTrue(ModLoader.TAB_CONTENTS.get(CreativeModeTabs.f_256797_).contains(gauntlet));
        assertTrue(ModLoader.TAB_CONTENTS.get(CreativeModeTabs.f_256869_).contains(gauntlet));
        assertTrue(ModLoader.TAB_CONTENTS.get(CreativeModeTabs.BUILDING_BLOCKS).isEmpty());
    }

    @Test
    void sevenKeyMappingsAndTheSnapSoundAreRegistered() {
        // The comparison is exact and ordered, so it holds only while KeyMapping.ALL contains
        // nothing but the mod's seven mappings; Host.boot adds its swap and drop keys to the same
        // list.
        List<String> names = KeyMapping.ALL.stream().map(KeyMapping::getName).toList();
        assertEquals(List.of("key.taldero.unmake", "key.taldero.grasp", "key.taldero.fling", "key.taldero.inspect",
                "key.taldero.riftfall", "key.taldero.nullfall", "key.taldero.ascend"), names);
        assertNotNull(ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("taldero", "snap")));
    }
}
