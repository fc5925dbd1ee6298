// Stand-in for the Minecraft class net.minecraft.client.renderer.entity.player.PlayerRenderer.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import static net.minecraft.client.renderer.entity.EntityRenderDispatcher.post;

public class PlayerRenderer {
    private final PlayerModel<Player> model = new PlayerModel<>();
    private final EntityRenderDispatcher dispatcher;

    public PlayerRenderer(EntityRenderDispatcher dispatcher) { this.dispatcher = dispatcher; }

    public PlayerModel<Player> getModel() { return model; }

    public void render(Player p, float yaw, float pt, PoseStack ps, MultiBufferSource buffers, int light) {
        if (post(new RenderPlayerEvent.Pre(p, this, pt, ps)).isCanceled()) return;
        if (!post(new RenderLivingEvent.Pre<Player, PlayerModel<Player>>(p, pt, ps)).isCanceled()) {
            HumanoidArm main = p.getMainArm(), off = main == HumanoidArm.RIGHT ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
            ItemStack mainItem = p.getMainHandItem(), offItem = p.getOffhandItem();
            HumanoidModel.ArmPose mainPose = pose(p, InteractionHand.MAIN_HAND, mainItem);
            HumanoidModel.ArmPose offPose = !mainPose.isTwoHanded() ? pose(p, InteractionHand.OFF_HAND, offItem)
                    : offItem.isEmpty() ? HumanoidModel.ArmPose.EMPTY : HumanoidModel.ArmPose.ITEM;
            float body = Mth.m_14189_(pt, p.f_20884_, p.f_20883_);
            model.f_102808_.f_104203_ = (float) Math.toRadians(p.getXRot());
            model.f_102808_.f_104204_ = (float) Math.toRadians(Mth.wrapDegrees(yaw - body));
            // Arms start from zero rotation, without the walking swing the real model's setupAnim
            // adds.
            for (ModelPart a : new ModelPart[] {model.rightArm, model.leftArm}) a.f_104203_ = a.f_104204_ = a.f_104205_ = 0f;
            mainPose.applyTransform(model, p, main);
            offPose.applyTransform(model, p, off);
            copy(model.rightArm, model.rightSleeve);
            copy(model.leftArm, model.leftSleeve);
            // Records arm and sleeve rotations as text instead of drawing the model.
            dispatcher.record(p, ps, String.format(" R %s arm %s sleeve %s | L %s arm %s sleeve %s",
                    model.rightArm, vis(model.rightArm), vis(model.rightSleeve),
                    model.leftArm, vis(model.leftArm), vis(model.leftSleeve)));
            ps.m_85836_();
            ps.m_252781_(Axis.f_252436_.m_252977_(180f - body));
            ps.m_85841_(-1f, -1f, 1f);
            ps.m_252880_(0f, -1.501f, 0f);
            item(mainItem, main, ps, buffers, light);
            item(offItem, off, ps, buffers, light);
            ps.m_85849_();
        }
        post(new RenderPlayerEvent.Post(p, this, pt, ps));
    }

    private static String vis(ModelPart m) { return m.visible ? "shown" : "hidden"; }

    private static void copy(ModelPart from, ModelPart to) {
        to.f_104203_ = from.f_104203_;
        to.f_104204_ = from.f_104204_;
        to.f_104205_ = from.f_104205_;
    }

    private static HumanoidModel.ArmPose pose(Player p, InteractionHand hand, ItemStack s) {
        if (s.isEmpty()) return HumanoidModel.ArmPose.EMPTY;
        HumanoidModel.ArmPose custom = IClientItemExtensions.of(s).getArmPose(p, hand, s);
        return custom != null ? custom : HumanoidModel.ArmPose.ITEM;
    }

    private void item(ItemStack s, HumanoidArm arm, PoseStack ps, MultiBufferSource buffers, int light) {
        if (s.isEmpty()) return;
        // Items without a custom renderer are not drawn at all here, unlike the real held-item
        // layer.
        BlockEntityWithoutLevelRenderer r = IClientItemExtensions.of(s).getCustomRenderer();
        if (r == null) return;
        boolean left = arm == HumanoidArm.LEFT;
        ps.m_85836_();
        (left ? model.leftArm : model.rightArm).translateAndRotate(ps);
        ps.m_252781_(Axis.f_252529_.m_252977_(-90f));
        ps.m_252781_(Axis.f_252436_.m_252977_(180f));
        // Folds in the half-block shift the item renderer applies before a custom renderer, but
        // skips the item model's display transforms.
        ps.m_252880_((left ? -1f : 1f) / 16f - 0.5f, 0.125f - 0.5f, -0.625f - 0.5f);
        r.renderByItem(s, left ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                ps, buffers, light, OverlayTexture.f_118083_);
        ps.m_85849_();
    }
}
