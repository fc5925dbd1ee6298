// Stand-in for Forge's mod loading (FML): finds and loads the mod the way Forge would.
package host;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

public final class ModLoader {
    // What each creative tab received during loading.
    public static final Map<ResourceKey<?>, List<Item>> TAB_CONTENTS = new LinkedHashMap<>();
    private static boolean loaded;

    private ModLoader() {}

    public static synchronized void load() {
        if (loaded) return;
        loaded = true;
        ClassLoader cl = ModLoader.class.getClassLoader();
        List<Class<?>> classes = new ArrayList<>();
        for (String name : scan(cl)) {
            try {
                classes.add(Class.forName(name, false, cl));
            } catch (Throwable t) {
                // not loadable here: skipped, as FML skips what it cannot read
            }
        }
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        List<String> modIds = new ArrayList<>();
        for (Class<?> c : classes) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod == null) continue;
            ModLoadingContext.get().setActiveModId(mod.value());
            try {
                c.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot construct mod " + mod.value(), e);
            }
            modIds.add(mod.value());
            System.out.println("[load] constructed mod " + mod.value() + " (" + c.getName() + ")");
        }
        if (modIds.isEmpty()) throw new IllegalStateException("No @Mod class found");
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber s = c.getAnnotation(Mod.EventBusSubscriber.class);
            // Only subscribers that list Dist.CLIENT are registered, as on a client, whereas FML
            // picks subscribers by the side that is actually running.
            if (s == null || !(s.modid().isEmpty() || modIds.contains(s.modid()))
                    || !Arrays.asList(s.value()).contains(Dist.CLIENT)) continue;
            (s.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
            System.out.println("[load] subscriber " + c.getName() + " on the " + s.bus() + " bus");
        }

        // RegisterEvent is posted for just these three registries, whereas Forge fires it once for
        // every registry.
        register(modBus, ForgeRegistries.ITEMS, "item", modIds, i -> " (stack size " + i.getMaxStackSize() + ")");
        register(modBus, ForgeRegistries.SOUND_EVENTS, "sound", modIds, s -> "");
        register(modBus, ForgeRegistries.ENTITY_TYPES, "entity type", modIds, t -> "");

        modBus.post(new RegisterKeyMappingsEvent());
        for (KeyMapping k : KeyMapping.ALL) {
            int code = k.keyCode();
            System.out.println("[load] key " + k.getName() + " = " + (code > 32 && code < 127 ? String.valueOf((char) code) : "#" + code));
        }

        // Tab contents are gathered once here during loading, whereas Forge fires this event
        // whenever the game builds the creative tabs.
        for (ResourceKey<?> tab : CreativeModeTabs.allTabs()) {
            BuildCreativeModeTabContentsEvent e = new BuildCreativeModeTabContentsEvent(tab);
            modBus.post(e);
            TAB_CONTENTS.put(tab, List.copyOf(e.getEntries()));
            System.out.println("[load] tab " + tab.location() + " <- "
                    + e.getEntries().stream().map(i -> String.valueOf(ForgeRegistries.ITEMS.getKey(i))).toList());
        }
    }

    private static <T> void register(IEventBus bus, IForgeRegistry<T> reg, String what, List<String> modIds, Function<T, String> info) {
        bus.post(new RegisterEvent(reg));
        for (Map.Entry<ResourceLocation, T> e : reg.getEntries())
            if (modIds.contains(e.getKey().m_135827_()))
                System.out.println("[load] " + what + " " + e.getKey() + info.apply(e.getValue()));
    }

    // Class names under the directory or jar that holds META-INF/mods.toml.
    private static List<String> scan(ClassLoader cl) {
        URL url = cl.getResource("META-INF/mods.toml");
        if (url == null) throw new IllegalStateException("META-INF/mods.toml is not on the class path");
        List<String> names = new ArrayList<>();
        try {
            if (url.getProtocol().equals("jar")) {
                JarURLConnection conn = (JarURLConnection) url.openConnection();
                conn.setUseCaches(false);
                try (JarFile jar = conn.getJarFile()) {
                    jar.stream().forEach(e -> addClass(names, e.getName()));
                }
            } else {
                Path root = Path.of(url.toURI()).getParent().getParent();
                try (Stream<Path> files = Files.walk(root)) {
                    files.forEach(f -> addClass(names, root.relativize(f).toString().replace(f.getFileSystem().getSeparator(), "/")));
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Cannot scan the mod at " + url, e);
        }
        names.sort(null);
        return names;
    }

    private static void addClass(List<String> names, String path) {
        if (path.endsWith(".class") && !path.endsWith("module-info.class") && !path.endsWith("package-info.class"))
            names.add(path.substring(0, path.length() - 6).replace('/', '.'));
    }
}
