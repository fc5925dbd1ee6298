/*
 * Defines the gauntlet item, which reports every block as correct for drops and breaks all of them
 * at one fixed speed. On the client it picks an arm pose from the move state of four client
 * classes and supplies a custom renderer that is created lazily.
 */
package com.taldero;

import com.taldero.client.AscendanceClient;
import com.taldero.client.GauntletRenderer;
import com.taldero.client.GraspClient;
import com.taldero.client.NullfallClient;
import com.taldero.client.RiftClient;

import java.util.function.Consumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * Counts as the correct tool for every block and mines at a flat speed.
 * Arm poses only claim the arm when a move is showing.
 */
public class GauntletItem extends Item {

    /**
     * Returned by m_8102_ for any stack and block state, so the speed does not vary by block type.
     */
    public static final float MINING_SPEED = 9f;

    public GauntletItem(Properties p) {
        super(p);
    }

    @Override
    public boolean m_8096_(BlockState state) {
        return true; // correct tool for every block
    }

    @Override
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        // Agrees with m_8096_, so both checks return true and no block withholds drops for lack of
        // the right tool.
        return true;
    }

    @Override
    public float m_8102_(ItemStack stack, BlockState state) {
        return MINING_SPEED;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private BlockEntityWithoutLevelRenderer renderer;

            @Override
            public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
                // Checked in priority order, where the first match wins: Ascendance, then
                // Nullfall, then Rift, then Grasp; null means no custom pose for this holder.
                if (AscendanceClient.armRaise(entity.m_19879_()) > 0f) return AscendanceClient.ARM;
                if (NullfallClient.active(entity.m_19879_())) return NullfallClient.ARM;
                if (RiftClient.active(entity.m_19879_())) return RiftClient.ARM;
                return GraspClient.armActive(entity.m_19879_())
                        ? GraspClient.REACH
                        : null;
            }

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Created on first request and reused by later calls on this extensions instance.
                if (renderer == null) renderer = GauntletRenderer.create();
                return renderer;
            }
        });
    }
}
