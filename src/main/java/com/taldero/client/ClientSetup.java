package com.taldero.client;

import com.taldero.TaldeRo;
import com.taldero.net.GauntletNet;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-side wiring for the Gauntlet. */
public class ClientSetup {

    /** The Unmaking button (B by default). Rebindable in the controls menu. */
    public static final KeyMapping UNMAKE = new KeyMapping(
            "key.taldero.unmake", InputConstants.Type.KEYSYM, InputConstants.KEY_B,
            "key.categories.taldero");

    /** Grasp — G by default, rebindable. Picks a mob up and lets it go again. */
    public static final KeyMapping GRASP = new KeyMapping(
            "key.taldero.grasp", InputConstants.Type.KEYSYM, InputConstants.KEY_G,
            "key.categories.taldero");
    /** Fling — V by default, rebindable. Hurls the gripped mob. */
    public static final KeyMapping FLING = new KeyMapping(
            "key.taldero.fling", InputConstants.Type.KEYSYM, InputConstants.KEY_V,
            "key.categories.taldero");

    /** Admire the gauntlet — H by default. Plays a slow showcase spin. */
    public static final KeyMapping INSPECT = new KeyMapping(
            "key.taldero.inspect", InputConstants.Type.KEYSYM, InputConstants.KEY_H,
            "key.categories.taldero");

    /** Riftfall — Z by default, rebindable. */
    public static final KeyMapping RIFTFALL = new KeyMapping(
            "key.taldero.riftfall", InputConstants.Type.KEYSYM, InputConstants.KEY_Z,
            "key.categories.taldero");

    /** Nullfall — X by default, rebindable. Held: the press and the release are each
     * sent to the server. */
    public static final KeyMapping NULLFALL = new KeyMapping(
            "key.taldero.nullfall", InputConstants.Type.KEYSYM, InputConstants.KEY_X,
            "key.categories.taldero");

    /** Previous keystate — to send press/release transitions, not a stream of
     * state. */
    private static boolean nullfallDown;
    /** Whether the current press was sent, so the release is only sent after an
     * accepted press. */
    private static boolean nullfallSent;

    /** Ascendance — N by default, rebindable. Toggles flight. */
    public static final KeyMapping ASCEND = new KeyMapping(
            "key.taldero.ascend", InputConstants.Type.KEYSYM, InputConstants.KEY_N,
            "key.categories.taldero");

    @Mod.EventBusSubscriber(modid = "taldero", bus = Mod.EventBusSubscriber.Bus.MOD,
            value = Dist.CLIENT)
    public static class ModEvents {

        @SubscribeEvent
        public static void keys(RegisterKeyMappingsEvent e) {
            e.register(UNMAKE);
            e.register(GRASP);
            e.register(FLING);
            e.register(INSPECT);
            e.register(RIFTFALL);
            e.register(NULLFALL);
            e.register(ASCEND);
        }
    }

    @Mod.EventBusSubscriber(modid = "taldero", bus = Mod.EventBusSubscriber.Bus.FORGE,
            value = Dist.CLIENT)
    public static class ForgeEvents {

        /** Whether this render hid the right / left arm, so the post-render restores
         * exactly what it hid. */
        private static boolean hidR, hidL;

        @SubscribeEvent
        public static void tick(TickEvent.ClientTickEvent e) {
            // Client ticks fire in both START and END phases; without this filter every key would
            // be polled and sent twice per tick.
            if (e.phase != TickEvent.Phase.END) return;
            // keep the snap's sound in step every tick
            SnapAnimation.pollSound();
            Minecraft mc = Minecraft.getInstance();
            // Grasp works with a gauntlet in hand, or while already holding a mob
            // so it can be let go.
            while (GRASP.consumeClick()) {
                var p = mc.player;
                // The player is null before a world is joined; the click is still consumed so it
                // does not fire later on entering a world.
                if (p == null) continue;
                Item g = TaldeRo.GAUNTLET.get();
                // Letting go must work even after the gauntlet leaves the hand, so an existing
                // grip alone is enough to send the toggle.
                if (GraspClient.localHolding()
                        || p.getMainHandItem().is(g) || p.getOffhandItem().is(g))
                    GauntletNet.CHANNEL.sendToServer(new GauntletNet.GraspToggle());
            }
            while (ASCEND.consumeClick()) {
                var p = mc.player;
                // While Ascendance is in a transition, presses are dropped outright, so a toggle
                // cannot be queued mid-change.
                if (p == null || AscendanceClient.localBusy()) continue;
                Item g = TaldeRo.GAUNTLET.get();
                boolean localFlying = AscendanceClient.localActive();
                // engaging needs a gauntlet in hand and nothing else running;
                // turning it off always goes through
                boolean busy = SnapAnimation.isPlaying() || GraspClient.localHolding()
                        || GraspClient.localFlinging() || RiftClient.localActive()
                        || NullfallClient.localActive();
                // Turning flight off skips both the busy check and the hand check, so the player
                // can never be stuck flying.
                if (localFlying || (!busy && (p.getMainHandItem().is(g)
                        || p.getOffhandItem().is(g))))
                    GauntletNet.CHANNEL.sendToServer(new GauntletNet.AscendKey());
            }
            // clicks are unused: Nullfall reads the held state below
            while (NULLFALL.consumeClick()) {}
            // Nullfall reads the HELD key, not a click: edge-detect the press/release
            // transitions and send only those. The press needs a gauntlet in a hand
            // and nothing else running.
            if (mc.player != null) {
                // isDown reflects the held state, and clicks were drained above so they do not
                // pile up while the key is held.
                boolean down = NULLFALL.isDown();
                if (down && !nullfallDown) {
                    Item g = TaldeRo.GAUNTLET.get();
                    var p = mc.player;
                    boolean busy = SnapAnimation.isPlaying() || GraspClient.localHolding()
                            || GraspClient.localFlinging() || RiftClient.localActive()
                            || NullfallClient.localActive() || AscendanceClient.localBusy();
                    // A refused press leaves nullfallSent false, so its later release is never
                    // sent and the server never gets a release without a press.
                    nullfallSent = !busy && (p.getMainHandItem().is(g) || p.getOffhandItem().is(g));
                    if (nullfallSent) GauntletNet.CHANNEL.sendToServer(new GauntletNet.NullfallKey(true));
                } else if (!down && nullfallDown && nullfallSent) {
                    nullfallSent = false; // the release goes out once, after a sent press
                    GauntletNet.CHANNEL.sendToServer(new GauntletNet.NullfallKey(false));
                }
                // This is updated every tick, even when the press was refused, so holding the key
                // does not retry each tick; a new press is needed.
                nullfallDown = down;
            }
            // Each queued click is judged on its own, so two clicks in one tick can send two
            // requests if nothing became busy in between.
            while (RIFTFALL.consumeClick()) {
                var p = mc.player;
                if (p == null) continue;
                Item g = TaldeRo.GAUNTLET.get();
                boolean busy = SnapAnimation.isPlaying() || GraspClient.localHolding()
                        || GraspClient.localFlinging() || RiftClient.localActive()
                        || NullfallClient.localActive() || AscendanceClient.localBusy();
                if (!busy && (p.getMainHandItem().is(g) || p.getOffhandItem().is(g)))
                    GauntletNet.CHANNEL.sendToServer(new GauntletNet.RiftRequest());
            }
            // Inspect plays locally only; it needs the gauntlet in hand and nothing
            // else running, including a spin already in progress.
            while (INSPECT.consumeClick()) {
                var p = mc.player;
                if (p == null) continue;
                Item g = TaldeRo.GAUNTLET.get();
                // A spin already running counts as busy, so a repeat press cannot restart it
                // partway.
                boolean busy = SnapAnimation.isPlaying() || GraspClient.localHolding()
                        || GraspClient.localFlinging() || SnapAnimation.inspectTime() >= 0
                        || RiftClient.localActive() || NullfallClient.localActive()
                        || AscendanceClient.localBusy();
                if (!busy && (p.getMainHandItem().is(g) || p.getOffhandItem().is(g)))
                    SnapAnimation.inspect();
            }
            // Fling is always bound but only acts while a mob is gripped.
            while (FLING.consumeClick()) {
                // The in-flight check stops a second fling from being sent before the first has
                // ended.
                if (GraspClient.localHolding() && !GraspClient.localFlinging())
                    GauntletNet.CHANNEL.sendToServer(new GauntletNet.FlingRequest());
            }
            while (UNMAKE.consumeClick()) {
                var p = mc.player;
                if (p == null) continue;
                Item g = TaldeRo.GAUNTLET.get();
                // The cooldown check is client-side only, and the server still receives the
                // request and may refuse it.
                if ((p.getMainHandItem().is(g) || p.getOffhandItem().is(g))
                        && !p.getCooldowns().isOnCooldown(g)
                        && !SnapAnimation.isPlaying()
                        && !RiftClient.localActive()
                        && !NullfallClient.localActive()
                        && !AscendanceClient.localBusy()) {
                    // drive the raise locally, then ask the server
                    SnapAnimation.start();
                    // The animation starts before the reply arrives, so the raise shows up without
                    // a network round trip.
                    GauntletNet.CHANNEL.sendToServer(new GauntletNet.SnapRequest());
                }
            }
        }

        private static boolean holds(Player p, boolean main) {
            return (main ? p.getMainHandItem() : p.getOffhandItem())
                    .is(TaldeRo.GAUNTLET.get());
        }

        /**
         * Animate the Gauntlet in-world: mark whose player model is rendering, and
         * hide each arm that holds a gauntlet, since the gauntlet draws its own.
         */
        @SubscribeEvent
        public static void preRender(RenderPlayerEvent.Pre e) {
            Player p = e.getEntity();
            // Other code reads this id to tell which player model is being drawn; postRender
            // resets it to -1.
            SnapAnimation.renderEntity = p.getId();

            // work out which of the model's arms holds a gauntlet
            PlayerModel<?> m = e.getRenderer().getModel();
            boolean mainRight = p.getMainArm() == HumanoidArm.RIGHT;
            // Main and off hand are mapped onto model sides through the main arm; with a left main
            // arm the main hand is the model's left arm.
            boolean right = (holds(p, true) && mainRight) || (holds(p, false) && !mainRight);
            boolean left = (holds(p, true) && !mainRight) || (holds(p, false) && mainRight);
            // the arm and its sleeve overlay — the gauntlet renders on its own
            hidR = right && m.rightArm.visible;
            hidL = left && m.leftArm.visible;
            if (hidR) { m.rightArm.visible = false; m.rightSleeve.visible = false; }
            if (hidL) { m.leftArm.visible = false; m.leftSleeve.visible = false; }
        }

        @SubscribeEvent
        public static void postRender(RenderPlayerEvent.Post e) {
            SnapAnimation.renderEntity = -1;
            PlayerModel<?> m = e.getRenderer().getModel();
            // The flags are cleared after each restore, so a Post with no matching Pre changes
            // nothing.
            if (hidR) { m.rightArm.visible = true; m.rightSleeve.visible = true; hidR = false; }
            if (hidL) { m.leftArm.visible = true; m.leftSleeve.visible = true; hidL = false; }
        }
    }
}
