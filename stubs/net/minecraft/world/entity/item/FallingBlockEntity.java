// Stand-in for the Minecraft class net.minecraft.world.entity.item.FallingBlockEntity: the block
// moves as an entity and is placed again where it lands.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlockEntity extends Entity {
    public static final EntityType<FallingBlockEntity> TYPE = new EntityType<>(null, 0.98f, 0.98f, 0.8f);
    public final BlockState state;

    private FallingBlockEntity(Level level, BlockState state) {
        super(TYPE, level);
        this.state = state;
    }

    public static FallingBlockEntity m_201971_(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity e = new FallingBlockEntity(level, state);
        e.moveTo(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        level.addFreshEntity(e);
        return e;
    }

    @Override public void tick() {
        super.tick();
        if (f_19797_ > 2 && m_20096_() && !m_213877_()) {
            BlockPos at = BlockPos.m_274561_(m_20185_(), m_20186_() + 0.5, m_20189_());
            // Only an air spot takes the block back here, and otherwise the block just vanishes,
            // while Minecraft uses any replaceable spot or else drops the block as an item.
            if (level.m_8055_(at).m_60795_()) level.m_7731_(at, state, 3);
            m_146870_();
        } else if (m_20186_() < level.m_141937_() - 64) m_146870_();
    }
}
