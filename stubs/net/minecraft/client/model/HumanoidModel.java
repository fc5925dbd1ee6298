// Stand-in for the Minecraft class net.minecraft.client.model.HumanoidModel.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.IArmPoseTransformer;

public class HumanoidModel<T extends LivingEntity> {
    public final ModelPart f_102808_ = new ModelPart(0, 0, 0);
    public final ModelPart f_102811_ = new ModelPart(-5, 2, 0);
    public final ModelPart f_102812_ = new ModelPart(5, 2, 0);

    /**
     * A final class in this stub, whereas Minecraft's ArmPose is an enum that Forge extends
     * through create.
     */
    public static final class ArmPose {
        public static final ArmPose EMPTY = new ArmPose("EMPTY", false, null);
        /**
         * ITEM carries its arm tilt as a transformer, whereas in Minecraft the model applies that
         * tilt itself.
         */
        public static final ArmPose ITEM = new ArmPose("ITEM", false, (m, e, a) -> {
            ModelPart p = a == HumanoidArm.RIGHT ? m.f_102811_ : m.f_102812_;
            p.f_104203_ = p.f_104203_ * 0.5f - (float) Math.PI / 10f;
            p.f_104204_ = 0f;
        });
        private final String name;
        private final boolean twoHanded;
        private final IArmPoseTransformer transformer;

        private ArmPose(String name, boolean twoHanded, IArmPoseTransformer transformer) {
            this.name = name;
            this.twoHanded = twoHanded;
            this.transformer = transformer;
        }

        public static ArmPose create(String name, boolean twoHanded, IArmPoseTransformer transformer) {
            return new ArmPose(name, twoHanded, transformer);
        }

        public boolean isTwoHanded() { return twoHanded; }

        public void applyTransform(HumanoidModel<?> model, LivingEntity entity, HumanoidArm arm) {
            if (transformer != null) transformer.applyTransform(model, entity, arm);
        }

        @Override public String toString() { return name; }
    }
}
