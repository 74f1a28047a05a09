/*
 * Builds a keypad-driven list menu whose labels are numbered shortcuts plus a fixed "back" entry
 * at the end. The panel is centred on (120,160) and its height is capped at 320. handleKey moves
 * the selection or records a pending action, and the caller reads that action once through
 * takePendingAction. paint draws the frame, the header rows, a window of items that keeps the
 * selection visible, and a scrollbar when the items do not fit.
 */
import javax.microedition.lcdui.Canvas;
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
  /**
   * Ranges from 0 to itemCount-1; the last index is the back entry.
   */
  byte selectedIndex;
  byte itemCount;
  private byte headerCount = 0;
  byte style = 1;
  private byte highlightColor = 4;
  private byte headerColor = 5;
  private byte dimColor = 6;
  private byte normalColor = 2;
  /**
   * Counts header rows and item rows together.
   */
  private byte visibleRows;
  byte[] disabledItems = null;
  /**
   * -1 means nothing is pending, -2 means back was chosen, and any other value is the index of a
   * confirmed item.
   */
  private byte pendingAction = -1;

  public Menu(String[] items)
  {
    buildLabels(items);
    int maxWidth = 0;
    for (int j = 0; j < this.itemCount; j++)
    {
      int labelWidth = 0;
      if ((labelWidth = ScreenUtils.stringWidth(this.labels[j])) > maxWidth)
        maxWidth = labelWidth;
    }
    // One font height of margin on each side of the widest label.
    this.width = (GameData.fontHeight << 1) + maxWidth;
    // Example: 5 items give itemCount 6 and, with a font height of 16, a height of 106. Menus
    // taller than 320 are clipped and scroll instead.
    this.height = (this.itemCount * GameData.fontHeight + 10 > 320 ? 320 : this.itemCount * GameData.fontHeight + 10);
    this.originX = (120 - (this.width >> 1));
    this.originY = (160 - (this.height >> 1));
    // 10 pixels are reserved for top and bottom padding.
    this.visibleRows = ((byte)((this.height - 10) / GameData.fontHeight));
  }

  public Menu(String[] items, String[] headerLabels)
  {
    // Must be assigned before buildLabels, which reads headers to set headerCount.
    this.headers = headerLabels;
    buildLabels(items);
    int maxWidth = 0;
    for (int j = 0; j < this.itemCount; j++)
    {
      int labelWidth = 0;
      if ((labelWidth = ScreenUtils.stringWidth(this.labels[j])) > maxWidth)
        maxWidth = labelWidth;
    }
    for (int j = 0; j < headerLabels.length; j++)
    {
      int labelWidth = 0;
      if ((labelWidth = ScreenUtils.stringWidth(headerLabels[j])) > maxWidth)
        maxWidth = labelWidth;
    }
    this.width = (GameData.fontHeight << 1) + maxWidth;
    // Header rows count toward the height and the 320 cap alongside the items.
    this.height = ((this.itemCount + headerLabels.length) * GameData.fontHeight + 10 > 320 ? 320 : (this.itemCount + headerLabels.length) * GameData.fontHeight + 10);
    this.originX = (120 - (this.width >> 1));
    this.originY = (160 - (this.height >> 1));
    this.visibleRows = ((byte)((this.height - 10) / GameData.fontHeight));
  }

  private void buildLabels(String[] items)
  {
    if (this.headers != null)
      this.headerCount = ((byte)this.headers.length);
    // The extra slot holds the back entry.
    this.itemCount = ((byte)(items.length + 1));
    this.labels = new String[this.itemCount];
    for (int i = 0; i < items.length; i++)
    {
      // Items 0 to 8 get prefixes "1." to "9.", item 9 gets "#." and item 10 gets "*.". These
      // match the shortcuts in handleKey; later items get no prefix and no shortcut.
      if (i <= 8)
        this.labels[i] = new StringBuffer(String.valueOf(i + 1)).append(".").append(items[i]).toString();
      else if (i == 9)
        this.labels[i] = new StringBuffer("#.").append(items[i]).toString();
      else if (i == 10)
        this.labels[i] = new StringBuffer("*.").append(items[i]).toString();
      else
        this.labels[i] = items[i];
    }
    // The fixed last entry, chosen with the 0 key or key code -7.
    this.labels[(this.itemCount - 1)] = "0.Quay la\u0323i";
    // Rebuilding the labels drops any earlier colour indices, so setColorIndices must be called
    // afterwards.
    this.colorIndices = null;
  }

  public final void setColorIndices(byte[] indices)
  {
    // The trailing 0 gives the back entry a colour slot, so colorIndices[row] is in range for
    // every row if indices has one entry per item.
    this.colorIndices = new byte[indices.length + 1];
    for (byte b = 0; b < indices.length; b = (byte)(b + 1))
      this.colorIndices[b] = indices[b];
    this.colorIndices[indices.length] = 0;
  }

  public final void setDisabledItems(byte[] items)
  {
    // Holds item indices; isDisabled matches against them, and a confirmed disabled item yields no
    // action.
    this.disabledItems = items;
  }

  public final byte takePendingAction()
  {
    // Reading clears the action, so each confirmation is handled once.
    byte action = this.pendingAction;
    this.pendingAction = -1;
    return action;
  }

  public final void clearPendingAction()
  {
    this.pendingAction = -1;
  }

  public final void handleKey(int key)
  {
    // Index of the back entry.
    byte lastRow = (byte)(this.itemCount - 1);
    if ((key >= Canvas.KEY_NUM1) && (key <= Canvas.KEY_NUM9))
    {
      // A digit only counts if its item exists. With 3 items, lastRow is 3: keys 1 to 3 select 0
      // to 2, and key 4 gives 3 > 2, so it is ignored.
      if (key - Canvas.KEY_NUM1 <= lastRow - 1)
      {
        this.selectedIndex = ((byte)(key - Canvas.KEY_NUM1));
        // Turning the key into -5 makes the shortcut confirm straight away in the branch below.
        key = -5;
      }
    }
    else if (key == Canvas.KEY_POUND)
    {
      if (9 <= lastRow - 1)
      {
        this.selectedIndex = 9;
        key = -5;
      }
    }
    else if (key == Canvas.KEY_STAR)
    {
      if (10 <= lastRow - 1)
      {
        this.selectedIndex = 10;
        key = -5;
      }
    }
    else if (key == Canvas.KEY_NUM0)
      key = -7;
    // -1 moves up and -2 moves down, both wrapping between 0 and lastRow.
    if (key == -1)
    {
      if (this.selectedIndex == 0)
        this.selectedIndex = lastRow;
      else
        this.selectedIndex = ((byte)(this.selectedIndex - 1));
    }
    else if (key == -2)
    {
      if (this.selectedIndex == lastRow)
        this.selectedIndex = 0;
      else
        this.selectedIndex = ((byte)(this.selectedIndex + 1));
    }
    else if ((key == -5) || (key == -6))
    {
      // Confirming the back row gives -2, and a disabled item gives -1.
      if (this.selectedIndex <= lastRow)
      {
        if (this.selectedIndex == lastRow)
          this.pendingAction = -2;
        else
          this.pendingAction = (isDisabled(this.selectedIndex) ? -1 : this.selectedIndex);
      }
      else
        this.pendingAction = -1;
    }
    else if (key == -7)
      this.pendingAction = -2;
  }

  private boolean isDisabled(byte index)
  {
    boolean disabled = false;
    if (this.disabledItems != null)
      for (byte b = 0; b < this.disabledItems.length; b = (byte)(b + 1))
        if (index == this.disabledItems[b])
          return true;
    return disabled;
  }

  public final void paint(Graphics g)
  {
    if (this.style == 0)
      ScreenUtils.drawFrame(this.originX, this.originY, this.width, this.height, -2, g);
    else if (this.style == 1)
      ScreenUtils.drawInsetBox(this.originX, this.originY, this.width, this.height, 0, g);
    for (int i = 0; i < this.headerCount; i++)
      ScreenUtils.drawCharsText(this.headers[i], this.originX + 5, this.originY + 5 + i * GameData.fontHeight, GameData.textAnchor, StyleColors.colors[this.headerColor], g);
    int listTop = this.originY + this.headerCount * GameData.fontHeight;
    // The rows left for items after the headers.
    int itemRows = (byte)(this.visibleRows - this.headerCount);
    int first;
    int end;
    // Once the selection passes the window, the window ends at the selection. Example: with 5 item
    // rows and selection 7, first is 3 and end is 8, so rows 3 to 7 are drawn with 7 at the
    // bottom.
    if (this.itemCount > itemRows)
    {
      if (this.selectedIndex + 1 > itemRows)
      {
        first = (byte)(this.selectedIndex + 1 - itemRows);
        end = (byte)(first + itemRows);
      }
      else
      {
        first = 0;
        end = (byte)itemRows;
      }
    }
    else
    {
      first = 0;
      end = this.itemCount;
    }
    for (int row = (byte)first; row < end; row = (byte)(row + 1))
      if (this.selectedIndex == row)
      {
        // The highlight bar is drawn only when the colour index is inside the palette.
        if ((this.highlightColor >= 0) && (this.highlightColor < StyleColors.colors.length))
        {
          g.setColor(StyleColors.colors[this.highlightColor]);
          g.fillRect(this.originX + 5, listTop + 5 + (row - first) * GameData.fontHeight, this.width - 10, GameData.fontHeight);
        }
        // Explicit colour indices take priority; otherwise a disabled item uses palette entry 10
        // and the selected one uses the header colour.
        ScreenUtils.drawCharsText(this.labels[row], this.originX + (this.width >> 1), listTop + 5 + (row - first) * GameData.fontHeight, GameData.centerAnchor, this.colorIndices == null ? (isDisabled((byte)row) ? StyleColors.colors[10] : StyleColors.colors[this.headerColor]) : ItemColors.colors[this.colorIndices[row]], g);
      }
      else
      {
        ScreenUtils.drawCharsText(this.labels[row], this.originX + (this.width >> 1), listTop + 5 + (row - first) * GameData.fontHeight, GameData.centerAnchor, this.colorIndices == null ? (isDisabled((byte)row) ? StyleColors.colors[10] : StyleColors.colors[this.normalColor]) : ItemColors.colors[this.colorIndices[row]], g);
      }
    // The scrollbar is drawn only when some items are hidden.
    int trackHeight;
    int thumbHeight;
    if (this.itemCount > itemRows)
    {
      trackHeight = this.height - this.headerCount * GameData.fontHeight;
      g.setColor(8021322);
      g.drawRect(this.originX + this.width - 4, listTop, 4, trackHeight);
      g.setColor(16375552);
      // The thumb height is the track divided by the number of window positions. Example: a track
      // of 100 with 12 items and 5 rows gives 8 positions, so the thumb is 12.
      thumbHeight = trackHeight / (this.itemCount - itemRows + 1);
      // The thumb follows the first visible row, and selecting the back entry pins it to the
      // bottom.
      if (this.selectedIndex > itemRows - 1)
        if (this.selectedIndex == this.itemCount - 1)
          g.fillRect(this.originX + this.width - 3, listTop + trackHeight - thumbHeight, 2, thumbHeight);
        else
          g.fillRect(this.originX + this.width - 3, listTop + (this.selectedIndex - itemRows + 1) * thumbHeight, 2, thumbHeight);
      else
        g.fillRect(this.originX + this.width - 3, listTop, 2, thumbHeight);
    }
  }
}
