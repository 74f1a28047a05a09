import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class ColumnTable extends Bounds
{
  public String[] cells;
  private short[] columnX;
  byte[] columnColors;
  private byte fillColor;
  private byte borderColor;
  short top;
  int alignMode = GameData.centerAnchor;

  public ColumnTable(Stage stage)
  {
    super(stage);
    this.kind = 5;
  }

  /**
   * Stream layout: column count, border colour, then a short x and a byte colour per column,
   * fill colour, then text top. On IOException the fields read so far are kept.
   */
  public final void load(DataInputStream in)
  {
    try
    {
      super.load(in);
      byte count = in.readByte();
      this.borderColor = in.readByte();
      this.cells = new String[count];
      this.columnX = new short[count];
      this.columnColors = new byte[count];
      for (int i = 0; i < count; i = (byte)(i + 1))
      {
        this.columnX[i] = in.readShort();
        this.columnColors[i] = in.readByte();
      }
      this.fillColor = in.readByte();
      this.top = in.readShort();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  public final void setActive(boolean focused)
  {
  }

  public final void paint(Graphics g, short scroll)
  {
    // A colour index of -1 turns off the background and border.
    if ((this.fillColor > -1) && (this.borderColor > -1))
    {
      g.setColor(StyleColors.colors[this.fillColor]);
      // scroll is a vertical scroll amount subtracted from every y.
      g.fillRect(this.x, this.y - scroll, this.width, this.height);
      g.setColor(StyleColors.colors[this.borderColor]);
      g.drawRect(this.x, this.y - scroll, this.width, this.height);
    }
    if (this.columnX.length > 0)
      for (int i = 0; i < this.cells.length; i++)
        if (this.alignMode == GameData.centerAnchor)
        {
          int centerX = 0;
          // Centres text between this column's start and the next. The last column is centred
          // between its start and the table's right edge. With x=10 and columns at 0 and 60, cell
          // 0 is centred at 40.
          centerX = i != this.cells.length - 1 ? this.x + (this.columnX[(i + 1)] - this.columnX[i] >> 1) + this.columnX[i] : this.x + this.columnX[(this.cells.length - 1)] + (this.width - this.columnX[(this.cells.length - 1)] >> 1);
          ScreenUtils.drawCharsText(this.cells[i], centerX, this.top - scroll, this.alignMode, StyleColors.colors[this.columnColors[i]], g);
        }
        else if (this.alignMode == GameData.textAnchor)
        {
          int columnWidth = 0;
          // Cells are wrapped to the column width. The last column extends to the table's right
          // edge.
          columnWidth = i != this.cells.length - 1 ? this.columnX[(i + 1)] - this.columnX[i] : this.width - this.columnX[i];
          String[] lines = new String[0];
          lines = ScreenUtils.wrapText(this.cells[i], columnWidth);
          for (int line = 0; line < lines.length; line++)
            ScreenUtils.drawCharsText(lines[line], this.x + this.columnX[i], this.top - scroll + GameData.fontHeight * line, this.alignMode, StyleColors.colors[this.columnColors[i]], g);
        }
  }

  public final void setSelection(int index)
  {
  }

  public final void dispose()
  {
    this.cells = null;
  }
}
