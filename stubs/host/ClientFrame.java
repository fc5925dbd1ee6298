// Host-side driver: renders one client frame through the stand-in renderer and records what was drawn.
package host;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import static net.minecraft.client.renderer.entity.EntityRenderDispatcher.post;

public final class ClientFrame {
    private static final Camera CAMERA = new Camera();
    private static final List<String> LINES = new ArrayList<>(List.of("no frame rendered yet"));

    private ClientFrame() {}

    public static void render(float pt) {
        Minecraft mc = Minecraft.m_91087_();
        mc.setFrameTime(pt);
        LINES.clear();
        LocalPlayer p = mc.f_91074_;
        Level level = mc.f_91073_;
        if (p == null || level == null) {
            // Nothing is drawn, but the level stage still reaches the mod, whose renderers drop the old world's state.
            LINES.add("no client world");
            post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES, new PoseStack(), pt, CAMERA));
            return;
        }
        CameraType type = mc.f_91066_.m_92176_();
        boolean fp = type.m_90612_();
        float yaw = p.getViewYRot(pt), pitch = p.getViewXRot(pt);
        if (type == CameraType.THIRD_PERSON_FRONT) { yaw += 180f; pitch = -pitch; }
        Vec3 eye = p.m_20299_(pt);
        CAMERA.setup(eye, yaw, pitch);
        // The third-person camera always sits 4 blocks back along the look vector; Minecraft
        // shortens that distance when blocks are in the way.
        if (!fp) {
            Vector3f l = CAMERA.m_253058_();
            CAMERA.setup(new Vec3(eye.f_82479_ - l.x * 4, eye.f_82480_ - l.y * 4, eye.f_82481_ - l.z * 4), yaw, pitch);
        }
        ViewportEvent.ComputeCameraAngles a = post(new ViewportEvent.ComputeCameraAngles(CAMERA, pt, yaw, pitch, 0f));
        CAMERA.setup(CAMERA.m_90583_(), a.getYaw(), a.getPitch());
        Vec3 c = CAMERA.m_90583_();
        LINES.add(String.format("camera yaw %.2f pitch %.2f roll %.2f at (%.2f, %.2f, %.2f) %s",
                a.getYaw(), a.getPitch(), a.getRoll(), c.f_82479_, c.f_82480_, c.f_82481_, type));

        // world space -> view space, as the level renderer's pose stack starts
        Quaternionf view = new Quaternionf().rotationZ((float) Math.toRadians(a.getRoll()))
                .rotateX((float) Math.toRadians(a.getPitch())).rotateY((float) Math.toRadians(a.getYaw() + 180f));
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        buffers.reset(c.f_82479_, c.f_82480_, c.f_82481_, new Quaternionf(view).conjugate());
        EntityRenderDispatcher ents = mc.m_91290_();
        ents.drawn.clear();
        mc.m_91289_().drawn.clear();

        for (Entity e : level.getAllEntities()) {
            // Only living entities are drawn, with no distance or view culling; Minecraft's level
            // renderer also draws items, falling blocks and other non-living entities.
            if (!(e instanceof LivingEntity) || (e == p && fp)) continue;
            ents.m_114384_(e, lerp(pt, e.f_19854_, e.m_20185_()) - c.f_82479_, lerp(pt, e.f_19855_, e.m_20186_()) - c.f_82480_,
                    lerp(pt, e.f_19856_, e.m_20189_()) - c.f_82481_, e.m_146908_(), pt, stack(view), buffers, ents.m_114394_(e, pt));
        }
        post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES, stack(view), pt, CAMERA));
        buffers.m_109911_();
        if (fp) {
            hand(p, true, buffers);
            hand(p, false, buffers);
            buffers.m_109911_();
        }
        GuiGraphics gui = new GuiGraphics();
        // Only the Pre GUI event is posted and no vanilla HUD is drawn; Forge also posts
        // RenderGuiEvent.Post after the HUD.
        post(new RenderGuiEvent.Pre(mc.getWindow(), gui, pt));

        for (Map.Entry<RenderType, List<double[]>> en : buffers.drawn.entrySet()) {
            double[] lo = {1e30, 1e30, 1e30}, hi = {-1e30, -1e30, -1e30};
            for (double[] v : en.getValue())
                for (int i = 0; i < 3; i++) { lo[i] = Math.min(lo[i], v[i]); hi[i] = Math.max(hi[i], v[i]); }
            LINES.add(String.format("%s: %d vertices in (%.2f, %.2f, %.2f)..(%.2f, %.2f, %.2f)", en.getKey(),
                    en.getValue().size(), lo[0], lo[1], lo[2], hi[0], hi[1], hi[2]));
        }
        mc.m_91289_().drawn.forEach(s -> LINES.add("block " + s));
        ents.drawn.forEach(s -> LINES.add("entity " + s));
        gui.fills.forEach(s -> LINES.add("gui " + s));
    }

    private static PoseStack stack(Quaternionf view) {
        PoseStack ps = new PoseStack();
        ps.m_252781_(view);
        return ps;
    }

    private static double lerp(float pt, double a, double b) { return a + (b - a) * pt; }

    private static void hand(LocalPlayer p, boolean main, MultiBufferSource buffers) {
        ItemStack s = main ? p.getMainHandItem() : p.getOffhandItem();
        if (s.isEmpty()) return;
        BlockEntityWithoutLevelRenderer r = IClientItemExtensions.of(s).getCustomRenderer();
        if (r == null) return;
        boolean right = (p.getMainArm() == HumanoidArm.RIGHT) == main;
        PoseStack ps = new PoseStack();
        ps.m_252880_((right ? 0.56f : -0.56f) - 0.5f, -0.52f - 0.5f, -0.72f - 0.5f);
        r.renderByItem(s, right ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND : ItemDisplayContext.FIRST_PERSON_LEFT_HAND,
                ps, buffers, Minecraft.m_91087_().m_91290_().m_114394_(p, 0f), OverlayTexture.f_118083_);
    }

    public static String describe() { return String.join("\n", LINES); }
}
