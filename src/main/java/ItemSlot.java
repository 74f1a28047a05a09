/**
 * Mutable record for one slot: quantity, cost, texts, state starting at -1, tier at 1, and an
 * optional effect.
 */
public final class ItemSlot
{
  public int quantity;

  public short cost;

  String label;

  String description;

  byte state;
  byte tier;

  boolean locked;

  public ParticleEffect attachment;

  public ItemSlot()
  {
    state = -1;
    tier = 1;
    locked = false;
    attachment = null;
  }
}
