package com.taldero.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Draws the gauntlet in place of the hidden arm. The hand has no mesh yet, so each rig bone is a
 * small box around its rest position, carried by that bone's skinning matrix, with additive glow
 * shells as bright as the moves report for the entity.
 */
public class GauntletRenderer extends BlockEntityWithoutLevelRenderer {

    // half-size of a finger bone's box and of the palm's
    static final float BONE = 0.035f, PALM = 0.09f;
    // corners per face (bit 0 = +x, bit 1 = +y, bit 2 = +z), counter-clockwise from outside
    private static final int[][] FACES = {{0, 4, 6, 2}, {5, 1, 3, 7}, {0, 1, 5, 4}, {2, 6, 7, 3}, {0, 2, 3, 1}, {4, 5, 7, 6}};
    /**
     * NORMALS[f] is the outward normal of FACES[f], so the two tables must stay in the same order.
     * Face 0's corners all have bit 0 clear, hence -x.
     */
    private static final float[][] NORMALS = {{-1, 0, 0}, {1, 0, 0}, {0, -1, 0}, {0, 1, 0}, {0, 0, -1}, {0, 0, 1}};

    public static GauntletRenderer create() { return new GauntletRenderer(); }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext ctx, PoseStack ps,
                             MultiBufferSource buffers, int light, int overlay) {
        // First person always shows the local player's hand; otherwise the player model being
        // drawn, or the base stance (-1) when none is.
        boolean fp = ctx.firstPerson();
        // With no local player, first person falls back to SnapAnimation.renderEntity like any
        // other context.
        LocalPlayer lp = Minecraft.m_91087_().f_91074_;
        int id = fp && lp != null ? lp.m_19879_() : SnapAnimation.renderEntity;
        ps.m_85836_();
        // The left-hand flag lets the sway mirror for the off hand; other contexts get no sway.
        if (fp) HandSway.apply(ps, ctx == ItemDisplayContext.FIRST_PERSON_LEFT_HAND);
        // One matrix per bone; rest and parent are read at the same index, so their lengths must
        // be at least skin.length.
        float[][] skin = SnapAnimation.skinMatrices(id);
        Matrix4f m = ps.m_85850_().m_252922_();
        Matrix3f nm = ps.m_85850_().m_252943_();

        VertexConsumer body = buffers.m_6299_(RenderType.m_110473_(VoidFracture.VOID_TEX));
        for (int i = 0; i < skin.length; i++)
            box(body, m, nm, skin[i], SnapAnimation.rest[i], half(i), true, light, overlay, 255);

        // The eye sits in the palm and the cracks run along the fingers; the Rift lights them all.
        float eye = AscendanceClient.eyeGlow(id) + NullfallClient.eyeGlow(id) + SnapAnimation.inspectGlow(id);
        float crack = AscendanceClient.crackGlow(id) + NullfallClient.crackGlow(id);
        float all = RiftClient.glowAll(id);
        VertexConsumer glow = buffers.m_6299_(RenderType.m_110502_());
        for (int i = 0; i < skin.length; i++) {
            // A bone with a negative parent is a root and counts as the palm: it takes the eye
            // glow and PALM size, every other bone the crack glow. The Rift glow adds to both.
            float g = all + (SnapAnimation.parent[i] < 0 ? eye : crack);
            // Shells fainter than 0.01 are skipped. Alpha is g * 150 capped at 255, so g = 1 gives
            // 150 and g = 1.7 or more gives 255. At 1.3 times the half-size the shell encloses the
            // lit box.
            if (g > 0.01f)
                box(glow, m, nm, skin[i], SnapAnimation.rest[i], half(i) * 1.3f, false, light, overlay,
                        Math.min(255, (int) (g * 150f)));
        }
        ps.m_85849_();
    }

    /**
     * Any root bone is a palm, so a rig with several roots draws several palm-sized boxes.
     */
    private static float half(int bone) { return SnapAnimation.parent[bone] < 0 ? PALM : BONE; }

    /** A box of half-size h around the bone's rest position, skinned; lit boxes carry the full
     *  entity vertex format, glow boxes only position and colour. */
    private static void box(VertexConsumer vc, Matrix4f m, Matrix3f nm, float[] s, float[] rest, float h,
                            boolean lit, int light, int overlay, int a) {
        float[] p = new float[24];
        for (int c = 0; c < 8; c++) {
            // Each corner's three bits pick -h or +h per axis. The box centres on elements 3, 7
            // and 11, the translation of a row-major 4x4 rest matrix.
            float x = rest[3] + ((c & 1) == 0 ? -h : h), y = rest[7] + ((c & 2) == 0 ? -h : h),
                  z = rest[11] + ((c & 4) == 0 ? -h : h);
            // Applies s as a row-major 4x4 to the point with w = 1. The bottom row is never read,
            // so s is taken as affine.
            for (int k = 0; k < 3; k++) p[c * 3 + k] = s[k * 4] * x + s[k * 4 + 1] * y + s[k * 4 + 2] * z + s[k * 4 + 3];
        }
        for (int f = 0; f < 6; f++) {
            float[] n = NORMALS[f];
            // the skin's rotation turns the face normal with the bone
            float nx = s[0] * n[0] + s[1] * n[1] + s[2] * n[2], ny = s[4] * n[0] + s[5] * n[1] + s[6] * n[2],
                  nz = s[8] * n[0] + s[9] * n[1] + s[10] * n[2];
            // Corners are emitted in FACES order, which keeps the counter-clockwise winding that
            // table promises.
            for (int c : FACES[f]) {
                if (lit) vc.m_252986_(m, p[c * 3], p[c * 3 + 1], p[c * 3 + 2]).m_6122_(255, 255, 255, a)
                        .m_7421_(c & 1, (c >> 1) & 1).m_86008_(overlay).m_85969_(light).m_252939_(nm, nx, ny, nz).m_5752_();
                else vc.m_252986_(m, p[c * 3], p[c * 3 + 1], p[c * 3 + 2]).m_6122_(170, 120, 255, a).m_5752_();
            }
        }
    }
}
