import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class ColumnTable extends Bounds
{
  public String[] cells;
  private short[] columnX;
  byte[] columnColors;
  private byte headerColor;
  private byte borderColor;
  short top;
  int alignMode = GameData.centerAnchor;

  public ColumnTable(Stage paramStage)
  {
    super(paramStage);
    this.kind = 5;
  }

  /**
   * Stream layout: column count, border colour, then a short x and a byte colour per column,
   * header colour, then text top. On IOException the fields read so far are kept.
   */
  public final void load(DataInputStream paramDataInputStream)
  {
    try
    {
      super.load(paramDataInputStream);
      byte b = paramDataInputStream.readByte();
      this.borderColor = paramDataInputStream.readByte();
      this.cells = new String[b];
      this.columnX = new short[b];
      this.columnColors = new byte[b];
      for (int i = 0; i < b; i = (byte)(i + 1))
      {
        this.columnX[i] = paramDataInputStream.readShort();
        this.columnColors[i] = paramDataInputStream.readByte();
      }
      this.headerColor = paramDataInputStream.readByte();
      this.top = paramDataInputStream.readShort();
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
  }

  public final void setActive(boolean paramBoolean)
  {
  }

  public final void paint(Graphics paramGraphics, short paramShort)
  {
    // A colour index of -1 turns off the background and border.
    if ((this.headerColor > -1) && (this.borderColor > -1))
    {
      paramGraphics.setColor(StyleColors.colors[this.headerColor]);
      // paramShort is a vertical scroll amount subtracted from every y.
      paramGraphics.fillRect(this.x, this.y - paramShort, this.width, this.height);
      paramGraphics.setColor(StyleColors.colors[this.borderColor]);
      paramGraphics.drawRect(this.x, this.y - paramShort, this.width, this.height);
    }
    if (this.columnX.length > 0)
      for (int i = 0; i < this.cells.length; i++)
        if (this.alignMode == GameData.centerAnchor)
        {
          int j = 0;
          // Centres text between this column's start and the next. The last column is centred
          // between its start and the table's right edge. With x=10 and columns at 0 and 60, cell
          // 0 is centred at 40.
          j = i != this.cells.length - 1 ? this.x + (this.columnX[(i + 1)] - this.columnX[i] >> 1) + this.columnX[i] : this.x + this.columnX[(this.cells.length - 1)] + (this.width - this.columnX[(this.cells.length - 1)] >> 1);
          ScreenUtils.drawCharsText(this.cells[i], j, this.top - paramShort, this.alignMode, StyleColors.colors[this.columnColors[i]], paramGraphics);
        }
        else if (this.alignMode == GameData.textAnchor)
        {
          int k = 0;
          // Cells are wrapped to the column width. The last column extends to the table's right
          // edge.
          k = i != this.cells.length - 1 ? this.columnX[(i + 1)] - this.columnX[i] : this.width - this.columnX[i];
          String[] arrayOfString = new String[0];
          arrayOfString = ScreenUtils.wrapText(this.cells[i], k);
          for (int m = 0; m < arrayOfString.length; m++)
            ScreenUtils.drawCharsText(arrayOfString[m], this.x + this.columnX[i], this.top - paramShort + GameData.fontHeight * m, this.alignMode, StyleColors.colors[this.columnColors[i]], paramGraphics);
        }
  }

  public final void setSelection(int paramInt)
  {
  }

  public final void dispose()
  {
    this.cells = null;
  }
}
