// Stand-in for the Minecraft class net.minecraft.world.food.FoodData.
package net.minecraft.world.food;

public class FoodData {
    public int level = 20;

    public void m_38705_(int l) { level = l; }
}
