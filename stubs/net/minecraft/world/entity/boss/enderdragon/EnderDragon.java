// Stand-in for the Minecraft class net.minecraft.world.entity.boss.enderdragon.EnderDragon: a hostile mob
// whose hit boxes are separate part entities (head, body, tail) that follow it.
package net.minecraft.world.entity.boss.enderdragon;

import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.end.EndDragonFight;
import net.minecraftforge.entity.PartEntity;

public class EnderDragon extends Mob implements Enemy {
    private final List<Part> parts;
    private final EndDragonFight fight = new EndDragonFight();

    public EnderDragon(EntityType<EnderDragon> type, Level level) {
        super(type, level, 200f);
        EntityType<Part> head = new EntityType<>(null, 1f, 1f, 0.5f), body = new EntityType<>(null, 5f, 3f, 1.5f),
                tail = new EntityType<>(null, 2f, 2f, 1f);
        // There are three parts here, held at fixed offsets turned by the dragon's yaw, while
        // Minecraft's dragon has eight parts: head, neck, body, three tail pieces and two wings.
        parts = List.of(new Part(head, this, 0, 2, 6), new Part(body, this, 0, 0, 0), new Part(tail, this, 0, 1, -5));
    }

    public EndDragonFight m_31158_() { return fight; }
    public List<Part> getParts() { return parts; }

    @Override public void setPos(double x, double y, double z) {
        super.setPos(x, y, z);
        if (parts != null) for (Part p : parts) p.follow();
    }

    public static class Part extends PartEntity<EnderDragon> {
        private final double dx, dy, dz;

        Part(EntityType<?> type, EnderDragon parent, double dx, double dy, double dz) {
            super(type, parent);
            this.dx = dx; this.dy = dy; this.dz = dz;
            follow();
        }

        void follow() {
            EnderDragon d = getParent();
            double yaw = Math.toRadians(d.m_146908_());
            setPos(d.m_20185_() - Math.sin(yaw) * dz + Math.cos(yaw) * dx, d.m_20186_() + dy, d.m_20189_() + Math.cos(yaw) * dz + Math.sin(yaw) * dx);
        }

        @Override public String toString() { return "dragon part#" + m_19879_() + " of " + getParent(); }
    }
}
