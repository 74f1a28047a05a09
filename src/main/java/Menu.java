import javax.microedition.lcdui.Graphics;

public final class Menu
{
  private int originX;
  private int originY;
  private int width;
  private int height;
  String[] labels;
  private String[] headers = null;
  private byte[] colorIndices = null;
  byte selectedIndex;
  byte itemCount;
  private byte headerCount = 0;
  byte style = 1;
  private byte highlightColor = 4;
  private byte headerColor = 5;
  private byte dimColor = 6;
  private byte normalColor = 2;
  private byte visibleRows;
  byte[] disabledItems = null;
  private byte pendingAction = -1;

  /**
   * Builds a centred box for a screen centred on (120,160). For example, four entries plus the
   * back row with fontHeight 16 give height 5*16+10=90, originY 115 and 5 visible rows.
   */
  public Menu(String[] paramArrayOfString)
  {
    buildLabels(paramArrayOfString);
    int i = 0;
    for (int j = 0; j < this.itemCount; j++)
    {
      int k = 0;
      if ((k = ScreenUtils.stringWidth(this.labels[j])) > i)
        i = k;
    }
    // Pads by two font heights around the widest label. The widths are measured after buildLabels,
    // so the "1." style prefixes are included.
    this.width = (GameData.fontHeight << 1) + i;
    // The 10 leaves a 5px margin above and below the rows. Height is capped at 320 and the rest of
    // the list scrolls.
    this.height = (this.itemCount * GameData.fontHeight + 10 > 320 ? 320 : this.itemCount * GameData.fontHeight + 10);
    this.originX = (120 - (this.width >> 1));
    this.originY = (160 - (this.height >> 1));
    this.visibleRows = ((byte)((this.height - 10) / GameData.fontHeight));
  }

  /**
   * Headers are drawn above the items and take rows from the same box, so visibleRows includes
   * them and paint subtracts headerCount.
   */
  public Menu(String[] paramArrayOfString1, String[] paramArrayOfString2)
  {
    // Must be set before buildLabels, which reads headers to fill headerCount.
    this.headers = paramArrayOfString2;
    buildLabels(paramArrayOfString1);
    int i = 0;
    for (int j = 0; j < this.itemCount; j++)
    {
      int k = 0;
      if ((k = ScreenUtils.stringWidth(this.labels[j])) > i)
        i = k;
    }
    for (int j = 0; j < paramArrayOfString2.length; j++)
    {
      int k = 0;
      if ((k = ScreenUtils.stringWidth(paramArrayOfString2[j])) > i)
        i = k;
    }
    this.width = (GameData.fontHeight << 1) + i;
    this.height = ((this.itemCount + paramArrayOfString2.length) * GameData.fontHeight + 10 > 320 ? 320 : (this.itemCount + paramArrayOfString2.length) * GameData.fontHeight + 10);
    this.originX = (120 - (this.width >> 1));
    this.originY = (160 - (this.height >> 1));
    this.visibleRows = ((byte)((this.height - 10) / GameData.fontHeight));
  }

  /**
   * Adds one fixed last entry with a "0." prefix. The prefixes follow the shortcut keys in
   * handleKey: "1."–"9." for indices 0–8, "#." for 9, "*." for 10, and none beyond. More than 126
   * entries overflows the byte count.
   */
  private void buildLabels(String[] paramArrayOfString)
  {
    if (this.headers != null)
      this.headerCount = ((byte)this.headers.length);
    this.itemCount = ((byte)(paramArrayOfString.length + 1));
    this.labels = new String[this.itemCount];
    for (int i = 0; i < paramArrayOfString.length; i++)
    {
      if (i <= 8)
        this.labels[i] = new StringBuffer(String.valueOf(i + 1)).append(".").append(paramArrayOfString[i]).toString();
      else if (i == 9)
        this.labels[i] = new StringBuffer("#.").append(paramArrayOfString[i]).toString();
      else if (i == 10)
        this.labels[i] = new StringBuffer("*.").append(paramArrayOfString[i]).toString();
      else
        this.labels[i] = paramArrayOfString[i];
    }
    this.labels[(this.itemCount - 1)] = "0.Quay la\u0323i";
    // Any colours set earlier are dropped, so setColorIndices must be called after construction.
    this.colorIndices = null;
  }

  /**
   * Appends a 0 entry for the fixed last row, so the input needs one entry per caller-supplied
   * label. paint indexes this array by row.
   */
  public final void setColorIndices(byte[] paramArrayOfByte)
  {
    this.colorIndices = new byte[paramArrayOfByte.length + 1];
    for (byte b = 0; b < paramArrayOfByte.length; b = (byte)(b + 1))
      this.colorIndices[b] = paramArrayOfByte[b];
    this.colorIndices[paramArrayOfByte.length] = 0;
  }

  /**
   * Keeps the caller's array itself. Entries are item indices.
   */
  public final void setDisabledItems(byte[] paramArrayOfByte)
  {
    this.disabledItems = paramArrayOfByte;
  }

  /**
   * Returns -1 for no action, -2 for the last row or key 0, otherwise the chosen index. The value
   * is consumed, so a second call returns -1.
   */
  public final byte takePendingAction()
  {
    byte b = this.pendingAction;
    this.pendingAction = -1;
    return b;
  }

  public final void clearPendingAction()
  {
    this.pendingAction = -1;
  }

  public final void handleKey(int paramInt)
  {
    // Index of the fixed last row. Digit, '#' and '*' shortcuts only reach rows before it.
    byte b = (byte)(this.itemCount - 1);
    if ((paramInt >= 49) && (paramInt <= 57))
    {
      if (paramInt - 49 <= b - 1)
      {
        this.selectedIndex = ((byte)(paramInt - 49));
        // Shortcuts are turned into -5 so they go through the same selection path below.
        paramInt = -5;
      }
    }
    else if (paramInt == 35)
    {
      if (9 <= b - 1)
      {
        this.selectedIndex = 9;
        paramInt = -5;
      }
    }
    else if (paramInt == 42)
    {
      if (10 <= b - 1)
      {
        this.selectedIndex = 10;
        paramInt = -5;
      }
    }
    else if (paramInt == 48)
      paramInt = -7;
    // Up and down wrap between the first row and the last row.
    if (paramInt == -1)
    {
      if (this.selectedIndex == 0)
        this.selectedIndex = b;
      else
        this.selectedIndex = ((byte)(this.selectedIndex - 1));
    }
    else if (paramInt == -2)
    {
      if (this.selectedIndex == b)
        this.selectedIndex = 0;
      else
        this.selectedIndex = ((byte)(this.selectedIndex + 1));
    }
    else if ((paramInt == -5) || (paramInt == -6))
    {
      if (this.selectedIndex <= b)
      {
        if (this.selectedIndex == b)
          this.pendingAction = -2;
        else
          this.pendingAction = (isDisabled(this.selectedIndex) ? -1 : this.selectedIndex);
      }
      else
        this.pendingAction = -1;
    }
    else if (paramInt == -7)
      this.pendingAction = -2;
  }

  private boolean isDisabled(byte paramByte)
  {
    boolean bool = false;
    if (this.disabledItems != null)
      for (byte b = 0; b < this.disabledItems.length; b = (byte)(b + 1))
        if (paramByte == this.disabledItems[b])
          return true;
    return bool;
  }

  public final void paint(Graphics paramGraphics)
  {
    if (this.style == 0)
      ScreenUtils.drawFrame(this.originX, this.originY, this.width, this.height, -2, paramGraphics);
    else if (this.style == 1)
      ScreenUtils.drawInsetBox(this.originX, this.originY, this.width, this.height, 0, paramGraphics);
    // Headers are left-aligned. Items are centred on the box's middle.
    for (int i = 0; i < this.headerCount; i++)
      ScreenUtils.drawCharsText(this.headers[i], this.originX + 5, this.originY + 5 + i * GameData.fontHeight, GameData.textAnchor, StyleColors.colors[this.headerColor], paramGraphics);
    int n = this.originY + this.headerCount * GameData.fontHeight;
    int i1 = (byte)(this.visibleRows - this.headerCount);
    int i2;
    int i3;
    if (this.itemCount > i1)
    {
      // Once the selection passes the window, the window ends at the selection. With 12 items, 8
      // rows and selection 10, rows 3..10 are drawn.
      if (this.selectedIndex + 1 > i1)
      {
        i2 = (byte)(this.selectedIndex + 1 - i1);
        i3 = (byte)(i2 + i1);
      }
      else
      {
        i2 = 0;
        i3 = (byte)i1;
      }
    }
    else
    {
      i2 = 0;
      i3 = this.itemCount;
    }
    for (int i4 = (byte)i2; i4 < i3; i4 = (byte)(i4 + 1))
      if (this.selectedIndex == i4)
      {
        if ((this.highlightColor >= 0) && (this.highlightColor < StyleColors.colors.length))
        {
          paramGraphics.setColor(StyleColors.colors[this.highlightColor]);
          paramGraphics.fillRect(this.originX + 5, n + 5 + (i4 - i2) * GameData.fontHeight, this.width - 10, GameData.fontHeight);
        }
        // Per-row colours override the disabled colour.
        ScreenUtils.drawCharsText(this.labels[i4], this.originX + (this.width >> 1), n + 5 + (i4 - i2) * GameData.fontHeight, GameData.centerAnchor, this.colorIndices == null ? (isDisabled((byte)i4) ? StyleColors.colors[10] : StyleColors.colors[this.headerColor]) : ItemColors.colors[this.colorIndices[i4]], paramGraphics);
      }
      else
      {
        ScreenUtils.drawCharsText(this.labels[i4], this.originX + (this.width >> 1), n + 5 + (i4 - i2) * GameData.fontHeight, GameData.centerAnchor, this.colorIndices == null ? (isDisabled((byte)i4) ? StyleColors.colors[10] : StyleColors.colors[this.normalColor]) : ItemColors.colors[this.colorIndices[i4]], paramGraphics);
      }
    int i5;
    int i6;
    if (this.itemCount > i1)
    {
      i5 = this.height - this.headerCount * GameData.fontHeight;
      paramGraphics.setColor(8021322);
      paramGraphics.drawRect(this.originX + this.width - 4, n, 4, i5);
      paramGraphics.setColor(16375552);
      // Thumb height is the track divided by the number of window positions. With a track of 200,
      // 12 items and 8 rows there are 5 positions, so the thumb is 40.
      i6 = i5 / (this.itemCount - i1 + 1);
      if (this.selectedIndex > i1 - 1)
        if (this.selectedIndex == this.itemCount - 1)
          paramGraphics.fillRect(this.originX + this.width - 3, n + i5 - i6, 2, i6);
        else
          paramGraphics.fillRect(this.originX + this.width - 3, n + (this.selectedIndex - i1 + 1) * i6, 2, i6);
      else
        paramGraphics.fillRect(this.originX + this.width - 3, n, 2, i6);
    }
  }
}
