// Stand-in for the game itself: a short host that loads the mod as Forge would, runs a flat world with
// one player (a ServerPlayer on the integrated server and its LocalPlayer on the client) and lets a
// person drive it with typed commands, one per line, on standard input.
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;

public final class Host {
    public static MinecraftServer server;
    public static ServerLevel level;
    public static Level clientLevel;
    public static ServerPlayer player;
    public static LocalPlayer local;
    public static final Map<String, EntityType<?>> TYPES = new LinkedHashMap<>();
    private static boolean loaded;
    private static long nextTick;
    private static BlockPos mining;
    private static float miningProgress;
    /** Vanilla's swap-hands (F) and drop (Q) keys. */
    static final KeyMapping SWAP = new KeyMapping("key.swapOffhand", com.mojang.blaze3d.platform.InputConstants.Type.KEYSYM, 'F', "key.categories.inventory"),
            DROP = new KeyMapping("key.drop", com.mojang.blaze3d.platform.InputConstants.Type.KEYSYM, 'Q', "key.categories.inventory");

    private Host() {}

    /** A modded mob: not in the minecraft namespace and not an Enemy. */
    public static class Beast extends Mob {
        public Beast(EntityType<Beast> type, Level level) { super(type, level, 30f); }
    }

    public static void main(String[] args) throws Exception {
        boot();
        System.out.println("Commands: tick N | key K | hold K | release K | release attack | scroll D | look YAW PITCH | tp X Y Z"
                + " | spawn TYPE X Y Z [creative|spectator] | block X Y Z ID | attack X Y Z | walk F S | jump | fly | sprint"
                + " | gamemode survival|creative|spectator | hurt N | hit ID | view | relog | die | status | frame | quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            if (line.trim().equals("quit")) break;
            System.out.println("> " + line.trim());
            run(line);
        }
    }

    /** Loads the mod (once) and lays a new world with the player on the grass at 0.5 64 0.5, looking north. */
    public static void boot() {
        if (!loaded) {
            ModLoader.load();
            type("minecraft:zombie", new EntityType<>(Zombie::new, 0.6f, 1.95f, 1.74f));
            type("minecraft:cow", new EntityType<>(Cow::new, 0.9f, 1.4f, 1.3f));
            type("othermod:beast", new EntityType<>(Beast::new, 1.2f, 1.6f, 1.4f));
            type("minecraft:ender_dragon", new EntityType<>(EnderDragon::new, 16f, 8f, 6f));
            type("minecraft:player", Player.TYPE);
            type("minecraft:item", net.minecraft.world.entity.item.ItemEntity.TYPE);
            type("minecraft:falling_block", net.minecraft.world.entity.item.FallingBlockEntity.TYPE);
            type("minecraft:experience_orb", net.minecraft.world.entity.ExperienceOrb.TYPE);
            KeyMapping.ALL.add(SWAP);
            KeyMapping.ALL.add(DROP);
            loaded = true;
        }
        server = new MinecraftServer();
        level = new ServerLevel(server);
        clientLevel = new Level(level);
        Level.toClient = SimpleChannel::enqueue;
        SimpleChannel.localPlayer = () -> player;
        SimpleChannel.allPlayers = () -> server.m_6846_().players;
        join(newPlayer("Player", 0.5, 64, 0.5, null));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("taldero", "dark_gauntlet"))));
        mirror();
        nextTick = System.nanoTime();
        System.out.println("[world] flat world ready; " + player + " holding " + player.m_21205_());
    }

    private static void type(String key, EntityType<?> t) {
        TYPES.put(key, t);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation(key), t);
    }

    private static ServerPlayer newPlayer(String name, double x, double y, double z, ServerPlayer old) {
        ServerPlayer p = new ServerPlayer(server, level, name);
        if (old != null) p.setUUID(old.m_20148_());
        p.moveTo(x, y, z);
        p.setRot(180f, 0f);
        return p;
    }

    /** The local player's server player logs in; its client gets the level and a LocalPlayer with the same id. */
    private static void join(ServerPlayer p) {
        player = p;
        addPlayer(p);
        local = new LocalPlayer(clientLevel, p.m_19879_());
        local.setRot(p.m_146908_(), p.getXRot());
        clientLevel.localPlayer = local;
        Minecraft.getInstance().f_91073_ = clientLevel;
        Minecraft.getInstance().setPlayer(local);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
    }

    private static void addPlayer(ServerPlayer p) {
        server.m_6846_().players.add(p);
        spawn(p);
    }

    /** Adds an entity and lets every player see it (and a new player see everything), as tracking starts. */
    private static void spawn(Entity e) {
        // Tracking starts at once for every player, whatever the distance; Minecraft starts it
        // only within each entity type's tracking range and the view distance.
        level.addFreshEntity(e);
        for (ServerPlayer p : level.players()) {
            if (p != e) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(p, e));
            if (e instanceof ServerPlayer np && p != e) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(np, p));
        }
        if (e instanceof ServerPlayer np) for (Entity o : level.getAllEntities())
            if (!(o instanceof Player)) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(np, o));
    }

    /** One game tick, paced at 50 ms of real time. */
    public static void tick() {
        long wait = nextTick - System.nanoTime();
        if (wait > 0) try { Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L)); } catch (InterruptedException ignored) { }
        nextTick = Math.max(System.nanoTime(), nextTick) + 50_000_000L;

        // Client and server tick here in turn on one thread, client first, then server, then the
        // client's end phase; in Minecraft the integrated server runs on its own thread, so this
        // order is not guaranteed there.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, local));
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, local));
        while (SWAP.consumeClick()) {
            ItemStack m = player.m_21205_();
            player.setItemInHand(InteractionHand.MAIN_HAND, player.m_21206_());
            player.setItemInHand(InteractionHand.OFF_HAND, m);
        }
        // Each Q press drops the whole main-hand stack and empties the hand; Minecraft drops a
        // single item unless Ctrl is held.
        while (DROP.consumeClick() && !player.m_21205_().isEmpty()) {
            level.addFreshEntity(new net.minecraft.world.entity.item.ItemEntity(level, player.m_20185_(), player.m_20188_() - 0.3,
                    player.m_20189_(), player.m_21205_()));
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
        // The server player takes its motion, rotation and move inputs straight from the client
        // player; Minecraft's server instead receives positions and rotations in movement packets.
        player.m_20256_(local.m_20184_());
        player.setRot(local.m_146908_(), local.getXRot());
        player.f_20900_ = local.f_20900_;
        player.f_20902_ = local.f_20902_;
        SimpleChannel.flush();

        server.tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
        for (ServerPlayer p : level.players()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
            if (!p.m_213877_()) p.tick(); // as Player.tick does: its own tick (tickCount++) between START and END
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
        }
        mine();
        for (Entity e : new ArrayList<>(level.getAllEntities())) if (!e.m_213877_() && !(e instanceof ServerPlayer)) e.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
        SimpleChannel.flush();

        mirror();
        if (local.f_20902_ <= 0) local.sprinting = false;
        local.tickWalk();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        SimpleChannel.flush();
        ClientFrame.render(1f);
    }

    /** The local player mirrors its server player after the server tick. */
    private static void mirror() {
        local.f_19854_ = player.f_19854_; local.f_19855_ = player.f_19855_; local.f_19856_ = player.f_19856_;
        local.setPos(player.m_20185_(), player.m_20186_(), player.m_20189_());
        local.m_20256_(player.m_20184_());
        local.m_6853_(player.m_20096_());
        local.m_20242_(player.m_20068_());
        local.m_150110_().copyFrom(player.m_150110_());
        local.m_21153_(player.m_21223_());
        var speed = net.minecraft.world.entity.ai.attributes.Attributes.f_22279_;
        local.m_21051_(speed).copyFrom(player.m_21051_(speed));
        local.f_19789_ = player.f_19789_;
        local.f_19797_ = player.f_19797_;
        // Cooldowns are copied whole after each server tick; Minecraft sends the client one packet
        // for each cooldown that starts or ends.
        local.m_36335_().left.clear();
        local.m_36335_().left.putAll(player.m_36335_().left);
        local.setItemInHand(InteractionHand.MAIN_HAND, player.m_21205_());
        local.setItemInHand(InteractionHand.OFF_HAND, player.m_21206_());
    }

    /** Breaks the mined block as Minecraft does for a correct tool: progress grows by speed / (hardness * 30) a tick. */
    private static void mine() {
        if (mining == null) return;
        var st = level.m_8055_(mining);
        float h = st.m_60800_(level, mining);
        if (st.m_60795_() || h < 0) return;
        // Looking away from the block resets its progress, as the client restarts on a new target.
        if (!(player.m_19907_(player.getBlockReach(), 1f, false) instanceof net.minecraft.world.phys.BlockHitResult b)
                || !b.m_82425_().equals(mining)) { miningProgress = 0f; return; }
        ItemStack held = player.m_21205_();
        float base = held.isEmpty() ? 1f : held.getItem().m_8102_(held, st);
        PlayerEvent.BreakSpeed e = new PlayerEvent.BreakSpeed(player, st, base, mining);
        if (MinecraftForge.EVENT_BUS.post(e)) return;
        // Progress always divides by 30; Minecraft divides by 100 when the block cannot be
        // harvested with what is held, and its dig speed also counts efficiency, haste, being
        // underwater and being off the ground, none of which apply here.
        miningProgress += h == 0 ? 1f : e.getNewSpeed() / h / 30f;
        if (miningProgress < 1f) return;
        // Bare hands get drops only from blocks whose solid flag is false, and a held item alone
        // decides otherwise; Minecraft asks whether the block requires the correct tool, and drops
        // blocks that need none whatever is held.
        boolean drops = held.isEmpty() ? !st.m_60734_().solid : held.getItem().isCorrectToolForDrops(held, st);
        BlockPos pos = mining;
        miningProgress = 0f;
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, st, player))) return;
        level.m_46953_(pos, drops, player);
        Level.say("[broken] " + st + " at " + pos);
    }

    public static void run(String line) {
        String[] a = line.trim().split("\\s+");
        try {
            switch (a[0]) {
                case "tick" -> { for (int i = Integer.parseInt(a[1]); i > 0; i--) tick(); }
                case "key" -> { KeyMapping k = key(a[1]); k.setDown(true); k.setDown(false); }
                case "hold" -> key(a[1]).setDown(true);
                case "release" -> {
                    if (a[1].equals("attack")) {
                        player.f_20911_ = false;
                        if (mining != null) MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, mining,
                                PlayerInteractEvent.LeftClickBlock.Action.ABORT));
                        mining = null;
                    } else key(a[1]).setDown(false);
                }
                case "scroll" -> {
                    boolean taken = MinecraftForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(Double.parseDouble(a[1])));
                    System.out.println(taken ? "[scroll] taken by the mod" : "[scroll] left alone");
                }
                case "look" -> {
                    float yaw = Float.parseFloat(a[1]), pitch = Float.parseFloat(a[2]);
                    local.setRot(yaw, pitch);
                    player.setRot(yaw, pitch);
                }
                case "tp" -> { player.moveTo(d(a[1]), d(a[2]), d(a[3])); mirror(); }
                case "spawn" -> spawnCommand(a);
                case "block" -> {
                    Block b = Block.byName(a[4]);
                    if (b == null) throw new IllegalArgumentException("no block " + a[4]);
                    level.m_7731_(new BlockPos(i(a[1]), i(a[2]), i(a[3])), b.m_49966_(), 3);
                }
                case "attack" -> {
                    BlockPos pos = new BlockPos(i(a[1]), i(a[2]), i(a[3]));
                    Vec3 to = new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5).m_82546_(player.m_146892_());
                    float yaw = (float) Math.toDegrees(Math.atan2(-to.f_82479_, to.f_82481_));
                    float pitch = (float) Math.toDegrees(-Math.atan2(to.f_82480_, Math.hypot(to.f_82479_, to.f_82481_)));
                    local.setRot(yaw, pitch);
                    player.setRot(yaw, pitch);
                    player.f_20911_ = true;
                    mining = pos;
                    miningProgress = 0f;
                    MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, PlayerInteractEvent.LeftClickBlock.Action.START));
                }
                case "walk" -> { local.f_20902_ = Float.parseFloat(a[1]); local.f_20900_ = Float.parseFloat(a[2]); }
                case "jump" -> {
                    if (!player.m_20096_()) { System.out.println("[jump] not on the ground"); return; }
                    player.m_20256_(player.m_20184_().m_82520_(0, 0.42, 0));
                    MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(player));
                    mirror();
                }
                case "fly" -> { // what a double tap of jump does
                    var ab = player.m_150110_();
                    if (!ab.f_35936_) { System.out.println("[fly] this player may not fly"); return; }
                    ab.f_35935_ = !ab.f_35935_;
                    mirror();
                    System.out.println("[fly] flying " + ab.f_35935_);
                }
                case "sprint" -> { // the sprint key: only while walking forward
                    if (local.f_20902_ <= 0) { System.out.println("[sprint] not walking forward"); return; }
                    local.sprinting = !local.sprinting;
                    System.out.println("[sprint] sprinting " + local.sprinting);
                }
                case "gamemode" -> {
                    if (!a[1].matches("survival|creative|spectator")) throw new IllegalArgumentException("no game mode " + a[1]);
                    player.setGameMode(GameType.valueOf(a[1].toUpperCase()));
                    mirror();
                    System.out.println("[gamemode] " + player.f_8941_.m_9290_());
                }
                case "hurt" -> {
                    Zombie z = new Zombie(cast(TYPES.get("minecraft:zombie")), level);
                    z.moveTo(player.m_20185_(), player.m_20186_(), player.m_20189_() - 1);
                    player.m_6469_(level.m_269111_().mobAttack(z), Float.parseFloat(a[1]));
                    mirror();
                }
                case "hit" -> {
                    Entity t = level.m_6815_(i(a[1]));
                    if (t == null) throw new IllegalArgumentException("no entity " + a[1]);
                    player.f_20911_ = true;
                    // A hit always deals 1 damage and posts no attack event; Minecraft's player
                    // attack uses the attack damage attribute, enchantments and critical hits, and
                    // Forge posts AttackEntityEvent first.
                    t.m_6469_(level.m_269111_().m_269075_(player), 1f);
                    player.f_20911_ = false;
                }
                case "view" -> {
                    var o = Minecraft.getInstance().f_91066_;
                    o.setCameraType(o.m_92176_().m_90612_() ? net.minecraft.client.CameraType.THIRD_PERSON_BACK
                            : net.minecraft.client.CameraType.FIRST_PERSON);
                    System.out.println("[view] " + o.m_92176_());
                }
                case "relog" -> {
                    ServerPlayer old = player;
                    logout(old);
                    // Between leaving and joining the client has no level for one client tick.
                    Minecraft.getInstance().f_91073_ = null;
                    Minecraft.getInstance().setPlayer(null);
                    MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
                    MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
                    ClientFrame.render(1f);
                    // Only the UUID, position, persistent data, abilities, health and both hands
                    // carry over; Minecraft restores the whole saved player, including inventory
                    // and effects.
                    ServerPlayer p = newPlayer(old.name, old.m_20185_(), old.m_20186_(), old.m_20189_(), old);
                    p.loadPersistentData(old.getPersistentData());
                    p.m_150110_().copyFrom(old.m_150110_());
                    p.m_21153_(old.m_21223_());
                    p.setItemInHand(InteractionHand.MAIN_HAND, old.m_21205_());
                    p.setItemInHand(InteractionHand.OFF_HAND, old.m_21206_());
                    join(p);
                    mirror();
                    System.out.println("[relog] back as " + p);
                }
                case "die" -> die();
                case "status" -> status();
                case "frame" -> System.out.println(ClientFrame.describe());
                default -> System.out.println("error: unknown command " + a[0]);
            }
        } catch (RuntimeException e) {
            System.out.println("error: " + (e instanceof ArrayIndexOutOfBoundsException ? "missing argument"
                    : e instanceof NumberFormatException ? "not a number: " + e.getMessage() : e.getMessage()));
        }
    }

    private static void logout(ServerPlayer p) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        server.m_6846_().players.remove(p);
        p.m_142687_(Entity.RemovalReason.UNLOADED_TO_CHUNK);
    }

    /** Minecraft's /kill path for the local player: death, then respawn as a new server player. */
    private static void die() {
        player.m_21153_(0f);
        player.m_6667_(level.m_269111_().m_287172_());
        if (player.m_21223_() > 0f) { mirror(); System.out.println("[die] the death was refused"); return; }
        tick(); // the death screen stays up at least a tick before the respawn button is pressed
        ServerPlayer old = player;
        server.m_6846_().players.remove(old);
        old.m_142687_(Entity.RemovalReason.KILLED);
        ServerPlayer p = newPlayer(old.name, 0.5, 64, 0.5, old);
        // The main-hand item always passes to the respawned player; Minecraft drops the inventory
        // on death unless the keepInventory rule is on.
        p.setItemInHand(InteractionHand.MAIN_HAND, old.m_21205_());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(p, old, true));
        join(p);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(p));
        mirror();
        System.out.println("[respawn] " + p);
    }

    private static void spawnCommand(String[] a) {
        double x = d(a[2]), y = d(a[3]), z = d(a[4]);
        Entity e;
        if (a[1].equals("player")) {
            ServerPlayer p = newPlayer("Player" + (server.m_6846_().players.size() + 1), x, y, z, null);
            if (a.length > 5) p.setGameMode(GameType.valueOf(a[5].toUpperCase()));
            p.setRot(0f, 0f);
            server.m_6846_().players.add(p);
            e = p;
        } else {
            EntityType<?> t = TYPES.get(a[1].contains(":") ? a[1] : "minecraft:" + a[1]);
            if (t == null || t.create(level) == null) throw new IllegalArgumentException("unknown entity type " + a[1]);
            e = t.create(level);
            e.moveTo(x, y, z);
        }
        spawn(e);
        System.out.println("[spawned] " + e);
    }

    private static void status() {
        Vec3 v = player.m_20184_();
        System.out.printf("player %s motion %s health %.1f/%.1f flying %s onGround %s hand %s%n", player, v,
                player.m_21223_(), player.m_21233_(), player.m_150110_().f_35935_, player.m_20096_(), player.m_21205_());
        for (Entity e : level.getAllEntities())
            if (e != player) System.out.println("  " + e + (e instanceof LivingEntity l ? String.format(" health %.1f", l.m_21223_()) : "")
                    + (e instanceof Mob m && m.m_21525_() ? " noAi" : "") + (e.m_20068_() ? " noGravity" : ""));
        System.out.println("  blocks changed since start: " + level.changedBlocks().size());
    }

    private static KeyMapping key(String letter) {
        int code = Character.toUpperCase(letter.charAt(0));
        for (KeyMapping k : KeyMapping.ALL) if (k.keyCode() == code) return k;
        throw new IllegalArgumentException("no key mapping on " + letter);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Entity> EntityType<T> cast(EntityType<?> t) { return (EntityType<T>) t; }

    private static double d(String s) { return Double.parseDouble(s); }
    private static int i(String s) { return Integer.parseInt(s); }
}
