// Stand-in for the Forge class net.minecraftforge.event.entity.player.PlayerInteractEvent.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public class PlayerInteractEvent extends PlayerEvent {
    private final BlockPos pos;

    /**
     * Carries only a position, without the hand and face that Forge's event records.
     */
    public PlayerInteractEvent(Player player, BlockPos pos) { super(player); this.pos = pos; }
    public BlockPos getPos() { return pos; }

    public static class LeftClickBlock extends PlayerInteractEvent {
        public enum Action { START, STOP, ABORT }

        private final Action action;

        public LeftClickBlock(Player player, BlockPos pos, Action action) { super(player, pos); this.action = action; }
        public Action getAction() { return action; }
    }
}
