// Stand-in for the Minecraft class net.minecraft.client.Minecraft.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.level.Level;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public LocalPlayer player, f_91074_;
    public Level f_91073_;
    public final Options f_91066_ = new Options();
    public Object f_91080_;
    private float frameTime;
    private final RenderBuffers buffers = new RenderBuffers();
    private final EntityRenderDispatcher entities = new EntityRenderDispatcher();
    private final BlockRenderDispatcher blocks = new BlockRenderDispatcher();
    private final Window window = new Window();

    public static Minecraft getInstance() { return INSTANCE; }
    public static Minecraft m_91087_() { return INSTANCE; }
    public void setPlayer(LocalPlayer p) { player = f_91074_ = p; }
    public float getFrameTime() { return frameTime; }
    /**
     * Frame time is set by hand in this stub, whereas in Minecraft it comes from the game's timer.
     */
    public void setFrameTime(float pt) { frameTime = pt; }
    public RenderBuffers m_91269_() { return buffers; }
    public EntityRenderDispatcher m_91290_() { return entities; }
    public BlockRenderDispatcher m_91289_() { return blocks; }
    public Window getWindow() { return window; }
}
