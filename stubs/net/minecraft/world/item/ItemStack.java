// Stand-in for the Minecraft class net.minecraft.world.item.ItemStack.
package net.minecraft.world.item;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    private final int count;

    public ItemStack(Item item) { this(item, 1); }
    public ItemStack(Item item, int count) { this.item = item; this.count = count; }

    /**
     * An empty stack gives null here, where Minecraft gives air.
     */
    public Item getItem() { return item; }
    public boolean m_41619_() { return item == null || count <= 0; }
    public boolean isEmpty() { return m_41619_(); }
    public boolean m_150930_(Item i) { return !isEmpty() && item == i; }
    public boolean is(Item i) { return m_150930_(i); }

    @Override public String toString() { return isEmpty() ? "empty" : count + " " + item; }
}
