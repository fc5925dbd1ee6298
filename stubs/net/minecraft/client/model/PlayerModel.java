// Stand-in for the Minecraft class net.minecraft.client.model.PlayerModel.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart rightArm = f_102811_, leftArm = f_102812_;
    public final ModelPart rightSleeve = new ModelPart(-5, 2, 0), leftSleeve = new ModelPart(5, 2, 0);
}
