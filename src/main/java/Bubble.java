import javax.microedition.lcdui.Graphics;

public final class Bubble
{
  /**
   * Height is capped at two text lines and width at eight glyph widths.
   */
  private static final short maxHeight = (short)(GameData.fontHeight << 1);
  private static final short maxWidth = (short)(GameData.glyphWidth << 3);
  private short lineCount;
  private String[] lines;
  private short frame;
  private boolean visible;
  private int textHeight;
  private long duration;
  private int boxWidth;
  private short anchorX;
  private short anchorY;
  private byte direction;

  public Bubble()
  {
    this((short)0);
  }

  public Bubble(short paramShort)
  {
    this.direction = 5;
    this.duration = 0L;
  }

  public final void hide()
  {
    this.visible = false;
    this.lineCount = 0;
    this.lines = null;
  }

  public final void show(String paramString, short paramShort1, short paramShort2, byte paramByte)
  {
    this.direction = paramByte;
    this.anchorX = paramShort1;
    this.anchorY = paramShort2;
    String str = paramString;
    // Text rejected by isNull changes nothing, so any bubble already shown stays as it was.
    if (!ScreenUtils.isNull(str))
    {
      this.boxWidth = ScreenUtils.stringWidth(str);
      this.boxWidth = (this.boxWidth > maxWidth ? maxWidth : this.boxWidth);
      this.lines = ScreenUtils.mergeEqualsTokens(ScreenUtils.wrapText(str, this.boxWidth));
      this.lineCount = ((short)this.lines.length);
      this.textHeight = (this.lineCount * GameData.fontHeight);
      this.textHeight = (this.textHeight > maxHeight ? maxHeight : this.textHeight);
      this.visible = true;
      this.frame = 0;
    }
  }

  public final void paint(Graphics paramGraphics)
  {
    // A duration of 0 means no time limit. frame is a short and wraps after 32767 calls.
    this.frame = ((short)(this.frame + 1));
    if ((this.frame > this.duration) && (this.duration > 0L))
      return;
    if ((!this.visible) || (this.lineCount <= 0))
      return;
    // Skipping every 20th frame makes the bubble flicker.
    if (this.frame % 20 == 0)
      return;
    // text position, then the three corners of the pointer triangle
    int i = 0;
    int j = 0;
    int k = 0;
    int m = 0;
    int n = 0;
    int i1 = 0;
    int i2 = 0;
    int i3 = 0;
    // Even directions put the box below the anchor and odd ones above. 0/1 place it right of the
    // anchor, 2/3 left, and 4/5 centred. Any other value leaves everything at 0.
    switch (this.direction)
    {
    case 0:
    {
      int i4 = this.anchorX + 10;
      int i5 = i4 + 10;
      int i6 = this.anchorY + 16;
      i = i4;
      j = i6 + 5;
      // The pointer's base lies on the box edge 16px from the anchor and its tip is on the anchor.
      n = i;
      i1 = i6;
      i3 = i6;
      i2 = i5;
      k = this.anchorX;
      m = this.anchorY;
      break;
    }
    case 1:
    {
      int i4 = this.anchorX + 10;
      int i5 = i4 + 10;
      int i6 = this.anchorY - 16;
      i = i4;
      j = i6 - (this.textHeight + 5);
      i2 = this.anchorX;
      i3 = this.anchorY;
      k = i;
      i1 = i6;
      m = i6;
      n = i5;
      break;
    }
    case 2:
    {
      int i4 = this.anchorX - 10;
      int i5 = i4 - 10;
      int i6 = this.anchorY + 16;
      i = i4 - this.boxWidth;
      j = i6 + 5;
      n = i5;
      i1 = i6;
      i3 = i6;
      i2 = i4;
      k = this.anchorX;
      m = this.anchorY;
      break;
    }
    case 3:
    {
      int i4 = this.anchorX - 10;
      int i5 = i4 - 10;
      int i6 = this.anchorY - 16;
      i = i4 - this.boxWidth;
      j = i6 - (this.textHeight + 5);
      i2 = this.anchorX;
      i3 = this.anchorY;
      k = i5;
      i1 = i6;
      m = i6;
      n = i4;
      break;
    }
    case 4:
    {
      int i4 = this.anchorX - 6;
      int i5 = i4 - 10;
      int i6 = this.anchorY + 16;
      i = this.anchorX - (this.boxWidth >> 1);
      j = i6 + 5;
      n = i5;
      i1 = i6;
      i3 = i6;
      i2 = i4;
      k = this.anchorX;
      m = this.anchorY;
      break;
    }
    case 5:
    {
      int i4 = this.anchorX - 6;
      int i5 = i4 - 10;
      int i6 = this.anchorY - 16;
      i = this.anchorX - (this.boxWidth >> 1);
      j = i6 - (this.textHeight + 5);
      i2 = this.anchorX;
      i3 = this.anchorY;
      k = i5;
      i1 = i6;
      m = i6;
      n = i4;
      break;
    }
    default:
      break;
    }
    // The box is padded by 5px around the text.
    int i4 = i - 5;
    int i5 = j - 5;
    int i6 = this.boxWidth + 10;
    int i7 = this.textHeight + 10;
    ScreenUtils.drawPlaceholderBox(-2013265920, i4, i5, i6, i7, paramGraphics);
    paramGraphics.setColor(1184274);
    paramGraphics.drawRect(i4 + 1, i5 + 1, i6 - 2, i7 - 2);
    paramGraphics.setColor(14090039);
    paramGraphics.drawRect(i4, i5, i6 - 1, i7 - 1);
    // Four 3x3 corner pieces are cut from one 6x6 image.
    paramGraphics.drawRegion(GameData.smallBoxTop, 0, 0, 3, 3, 0, i4, i5, 0);
    paramGraphics.drawRegion(GameData.smallBoxTop, 3, 0, 3, 3, 0, i4 - 3 + i6, i5, 0);
    paramGraphics.drawRegion(GameData.smallBoxTop, 0, 3, 3, 3, 0, i4, i5 + i7 - 3, 0);
    paramGraphics.drawRegion(GameData.smallBoxTop, 3, 3, 3, 3, 0, i4 - 3 + i6, i5 + i7 - 3, 0);
    paramGraphics.setColor(14090039);
    paramGraphics.fillTriangle(k, m, n, i1, i2, i3);
    paramGraphics.setColor(16375552);
    for (int i8 = 0; i8 < this.lineCount; i8++)
      ScreenUtils.drawColoredText(paramGraphics, this.lines[i8], i, j + i8 * GameData.fontHeight);
  }

  public final void resetTimer()
  {
    this.frame = 0;
  }
}
