public class ItemInfo
{
  public boolean selected;
  public byte kind;
  public short weight;
  public byte slot;
  public short requiredLevel;
  public boolean equipped;
  public boolean enabled;
  public boolean marked;
  public byte maxLevel;
  public byte upgrade;
  public boolean visible;
  public byte stars;
  public boolean broken;
  public String baseName;
  public int value;
  public short itemId;
  /** How many of the item the stack of a bag cell holds. */
  public short count;
  /** Names of the quality grades, in the order of ItemColors.colors: white, green, blue, purple, orange. */
  public static final String[] qualityLabels = {"Tr\u1eafng", "Xanh l\u1ee5c", "Xanh lam", "T\u00edm", "Cam"};
  
  /**
   * Appends requiredLevel in parentheses with a level suffix, then "+upgrade", e.g. level 10 and
   * upgrade 3 give "(10...)+3". Values of zero or below are left out.
   */
  public final String getFullName()
  {
    String displayName = baseName;
    if (requiredLevel > 0) {
      displayName = new StringBuffer(String.valueOf(displayName)).append("(").append(requiredLevel).append("c\u00e2\u0301p)").toString();
    }
    if (upgrade > 0) {
      displayName = new StringBuffer(String.valueOf(displayName)).append("+").append(upgrade).toString();
    }
    return displayName;
  }
/**
	* Name with the upgrade suffix, without the level requirement.
	*/
  public final String getShortName()
  {
    String displayName = baseName;
    if (upgrade > 0) {
      displayName = new StringBuffer(String.valueOf(displayName)).append("+").append(upgrade).toString();
    }
    return displayName;
  }
  
  public ItemInfo()
  {
    selected = false;
    requiredLevel = 0;
    equipped = false;
    enabled = true;
    marked = false;
    upgrade = 0;
    visible = true;
    stars = 0;
    broken = false;
    // Starts as "" so the name builders do not print "null" unless baseName is set to null later.
    baseName = "";
  }
  
  /**
   * A level equal to requiredLevel counts as usable; a disabled item is never usable.
   */
  public final boolean isUsableAt(int level)
  {
    boolean result = false;
    if ((level >= requiredLevel) && (enabled)) {
      result = true;
    }
    return result;
  }
}
