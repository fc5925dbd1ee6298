// Stand-in for the Minecraft class net.minecraft.world.level.dimension.end.EndDragonFight.
package net.minecraft.world.level.dimension.end;

import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.level.Level;

public class EndDragonFight {
    public boolean killed;

    /**
     * Unlike Minecraft, this spawns no exit portal or gateway.
     */
    public void m_64085_(EnderDragon dragon) {
        killed = true;
        Level.say("[dragon fight] the dragon " + dragon + " was killed");
    }
}
