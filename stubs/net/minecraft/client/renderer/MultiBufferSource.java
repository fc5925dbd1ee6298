// Stand-in for the Minecraft class net.minecraft.client.renderer.MultiBufferSource.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    /**
     * Instead of filling GPU buffers, stores each finished vertex's world position per render
     * type; colour, texture, light and normal calls are ignored.
     */
    class BufferSource implements MultiBufferSource {
        private double ox, oy, oz;
        private Quaternionf toWorld = new Quaternionf();
        private final Map<RenderType, List<double[]>> pending = new LinkedHashMap<>();
        public final Map<RenderType, List<double[]>> drawn = new LinkedHashMap<>();
        /** The type the one shared builder is building; every type here writes through that builder. */
        private RenderType building;

        public void reset(double ox, double oy, double oz, Quaternionf toWorld) {
            this.ox = ox; this.oy = oy; this.oz = oz;
            this.toWorld = toWorld;
            pending.clear();
            drawn.clear();
            building = null;
        }

        public double[] world(PoseStack ps, float x, float y, float z) {
            return out(ps.last().pose().transformPosition(new Vector3f(x, y, z)));
        }

        private double[] out(Vector3f v) {
            toWorld.transform(v);
            return new double[] {v.x + ox, v.y + oy, v.z + oz};
        }

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            // Taking another type ends the batch being built; what is written after lands in the new one.
            if (building != null && building != type) m_109912_(building);
            building = type;
            double[][] cur = {null};
            return new VertexConsumer() {
                public VertexConsumer m_5483_(double x, double y, double z) { cur[0] = out(new Vector3f((float) x, (float) y, (float) z)); return this; }
                public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
                public VertexConsumer m_7421_(float u, float v) { return this; }
                public VertexConsumer m_7122_(int u, int v) { return this; }
                public VertexConsumer m_7120_(int u, int v) { return this; }
                public VertexConsumer m_5601_(float x, float y, float z) { return this; }
                public void m_5752_() {
                    if (cur[0] != null && building != null) pending.computeIfAbsent(building, t -> new ArrayList<>()).add(cur[0]);
                }
                public void m_7404_(int r, int g, int b, int a) {}
                public void m_141991_() {}
            };
        }

        /**
         * Moves pending vertices into drawn rather than issuing draw calls.
         */
        public void m_109911_() { new ArrayList<>(pending.keySet()).forEach(this::m_109912_); building = null; }

        public void m_109912_(RenderType type) {
            if (type == building) building = null;
            List<double[]> v = pending.remove(type);
            if (v != null && !v.isEmpty()) drawn.computeIfAbsent(type, t -> new ArrayList<>()).addAll(v);
        }
    }
}
