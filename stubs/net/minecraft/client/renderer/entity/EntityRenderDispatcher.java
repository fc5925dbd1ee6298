// Stand-in for the Minecraft class net.minecraft.client.renderer.entity.EntityRenderDispatcher.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;

import org.joml.Vector3f;

public class EntityRenderDispatcher {
    public final List<String> drawn = new ArrayList<>();
    private final Map<Integer, PlayerRenderer> players = new HashMap<>();

    public static <T extends Event> T post(T e) {
        MinecraftForge.EVENT_BUS.post(e);
        return e;
    }

    /**
     * Always full block and sky light here, whatever the entity's position; the real lookup reads
     * the level.
     */
    public int m_114394_(Entity e, float pt) { return LightTexture.m_109885_(15, 15); }

    /**
     * Records each entity as a line of text instead of drawing it; only players go through a
     * renderer.
     */
    public <E extends Entity> void m_114384_(E e, double x, double y, double z, float yaw, float pt, PoseStack ps,
                                            MultiBufferSource buffers, int light) {
        ps.m_85836_();
        ps.m_85837_(x, y, z);
        if (e instanceof Player p)
            players.computeIfAbsent(p.m_19879_(), i -> new PlayerRenderer(this)).render(p, yaw, pt, ps, buffers, light);
        else if (!(e instanceof LivingEntity le) || !post(new RenderLivingEvent.Pre<>(le, pt, ps)).isCanceled())
            record(e, ps, "");
        ps.m_85849_();
    }

    public void record(Entity e, PoseStack ps, String extra) {
        double[] w = Minecraft.m_91087_().m_91269_().m_110104_().world(ps, 0, 0, 0);
        float s = ps.last().pose().getScale(new Vector3f()).y;
        drawn.add(String.format("%s#%d at (%.2f, %.2f, %.2f)%s%s", e.getClass().getSimpleName(), e.m_19879_(),
                w[0], w[1], w[2], Math.abs(s - 1f) > 1e-3f ? String.format(" scale %.2f", s) : "", extra));
    }
}
