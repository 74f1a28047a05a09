/*
 * Draws a speech bubble: a padded box of wrapped text with a triangular pointer to an anchor
 * point. show wraps the text, caps its width and height and makes the bubble visible. paint is
 * called once per frame and increments a frame counter; that counter drives a blink and an
 * optional expiry. The direction byte selects the box position and pointer shape. hide and
 * resetTimer clear the content or restart the counter.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class Bubble
{
  /**
   * Cap on the box's text height: two font rows.
   */
  private static final short maxHeight = (short)(GameData.fontHeight << 1);
  /**
   * Cap on the box width: eight glyph widths. Wider text is wrapped to this width.
   */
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

  /**
   * The short argument is not used. Direction 5 puts the box above and centred on the anchor, and
   * a duration of 0 means the bubble never expires.
   */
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

  public final void show(String text, short anchorX, short anchorY, byte direction)
  {
    this.direction = direction;
    this.anchorX = anchorX;
    this.anchorY = anchorY;
    // When isNull reports true, only the direction and anchor change, and any earlier text and
    // visibility stay as they were.
    if (!ScreenUtils.isNull(text))
    {
      this.boxWidth = ScreenUtils.stringWidth(text);
      this.boxWidth = (this.boxWidth > maxWidth ? maxWidth : this.boxWidth);
      this.lines = ScreenUtils.mergeEqualsTokens(ScreenUtils.wrapText(text, this.boxWidth));
      this.lineCount = ((short)this.lines.length);
      this.textHeight = (this.lineCount * GameData.fontHeight);
      this.textHeight = (this.textHeight > maxHeight ? maxHeight : this.textHeight);
      this.visible = true;
      // Restarting the counter restarts both the blink phase and the expiry window.
      this.frame = 0;
    }
  }

  public final void paint(Graphics g)
  {
    // The counter advances on every call, even while hidden, so the expiry keeps running.
    this.frame = ((short)(this.frame + 1));
    // Expiry applies only when duration is positive; with 0 the bubble stays until hide is called.
    if ((this.frame > this.duration) && (this.duration > 0L))
      return;
    if ((!this.visible) || (this.lineCount <= 0))
      return;
    // Skipping every twentieth frame (20, 40, 60 ...) makes the bubble blink.
    if (this.frame % 20 == 0)
      return;
    // text position, then the three corners of the pointer triangle
    int textX = 0;
    int textY = 0;
    int cornerAX = 0;
    int cornerAY = 0;
    int cornerBX = 0;
    int cornerBY = 0;
    int cornerCX = 0;
    int cornerCY = 0;
    // Even directions put the box below the anchor and odd ones above it; 0 and 1 put it to the
    // right, 2 and 3 to the left, and 4 and 5 centre it. Example for case 0 with the anchor at
    // (100,50): the base runs from x 110 to 120 at y 66, the text starts at (110,71), and the box
    // top lands at 66, on the base. Any other value leaves everything at 0.
    switch (this.direction)
    {
    case 0:
    {
      int baseStartX = this.anchorX + 10;
      int baseEndX = baseStartX + 10;
      int baseY = this.anchorY + 16;
      textX = baseStartX;
      textY = baseY + 5;
      cornerBX = textX;
      cornerBY = baseY;
      cornerCY = baseY;
      cornerCX = baseEndX;
      cornerAX = this.anchorX;
      cornerAY = this.anchorY;
      break;
    }
    case 1:
    {
      int baseStartX = this.anchorX + 10;
      int baseEndX = baseStartX + 10;
      int baseY = this.anchorY - 16;
      textX = baseStartX;
      textY = baseY - (this.textHeight + 5);
      cornerCX = this.anchorX;
      cornerCY = this.anchorY;
      cornerAX = textX;
      cornerBY = baseY;
      cornerAY = baseY;
      cornerBX = baseEndX;
      break;
    }
    case 2:
    {
      int baseStartX = this.anchorX - 10;
      int baseEndX = baseStartX - 10;
      int baseY = this.anchorY + 16;
      textX = baseStartX - this.boxWidth;
      textY = baseY + 5;
      cornerBX = baseEndX;
      cornerBY = baseY;
      cornerCY = baseY;
      cornerCX = baseStartX;
      cornerAX = this.anchorX;
      cornerAY = this.anchorY;
      break;
    }
    case 3:
    {
      int baseStartX = this.anchorX - 10;
      int baseEndX = baseStartX - 10;
      int baseY = this.anchorY - 16;
      textX = baseStartX - this.boxWidth;
      textY = baseY - (this.textHeight + 5);
      cornerCX = this.anchorX;
      cornerCY = this.anchorY;
      cornerAX = baseEndX;
      cornerBY = baseY;
      cornerAY = baseY;
      cornerBX = baseStartX;
      break;
    }
    case 4:
    {
      int baseStartX = this.anchorX - 6;
      int baseEndX = baseStartX - 10;
      int baseY = this.anchorY + 16;
      textX = this.anchorX - (this.boxWidth >> 1);
      textY = baseY + 5;
      cornerBX = baseEndX;
      cornerBY = baseY;
      cornerCY = baseY;
      cornerCX = baseStartX;
      cornerAX = this.anchorX;
      cornerAY = this.anchorY;
      break;
    }
    case 5:
    {
      int baseStartX = this.anchorX - 6;
      int baseEndX = baseStartX - 10;
      int baseY = this.anchorY - 16;
      textX = this.anchorX - (this.boxWidth >> 1);
      textY = baseY - (this.textHeight + 5);
      cornerCX = this.anchorX;
      cornerCY = this.anchorY;
      cornerAX = baseEndX;
      cornerBY = baseY;
      cornerAY = baseY;
      cornerBX = baseStartX;
      break;
    }
    default:
      break;
    }
    // 5 pixels of padding around the text put the box edge exactly on the pointer's base line in
    // every case.
    int boxLeft = textX - 5;
    int boxTop = textY - 5;
    int frameWidth = this.boxWidth + 10;
    int frameHeight = this.textHeight + 10;
    // The translucent fill goes first so the outlines and corner pieces draw on top of it.
    ScreenUtils.drawTranslucentBox(-2013265920, boxLeft, boxTop, frameWidth, frameHeight, g);
    g.setColor(1184274);
    g.drawRect(boxLeft + 1, boxTop + 1, frameWidth - 2, frameHeight - 2);
    g.setColor(14090039);
    g.drawRect(boxLeft, boxTop, frameWidth - 1, frameHeight - 1);
    // Each corner takes one 3x3 quadrant of the 6x6 corner image, placed flush with the outer
    // rectangle.
    g.drawRegion(GameData.smallBoxTop, 0, 0, 3, 3, Sprite.TRANS_NONE, boxLeft, boxTop, 0);
    g.drawRegion(GameData.smallBoxTop, 3, 0, 3, 3, Sprite.TRANS_NONE, boxLeft - 3 + frameWidth, boxTop, 0);
    g.drawRegion(GameData.smallBoxTop, 0, 3, 3, 3, Sprite.TRANS_NONE, boxLeft, boxTop + frameHeight - 3, 0);
    g.drawRegion(GameData.smallBoxTop, 3, 3, 3, 3, Sprite.TRANS_NONE, boxLeft - 3 + frameWidth, boxTop + frameHeight - 3, 0);
    g.setColor(14090039);
    // The pointer uses the outer border colour so it joins the frame.
    g.fillTriangle(cornerAX, cornerAY, cornerBX, cornerBY, cornerCX, cornerCY);
    g.setColor(16375552);
    // Each line sits one font height below the previous one, starting at textY.
    for (int line = 0; line < this.lineCount; line++)
      ScreenUtils.drawColoredText(g, this.lines[line], textX, textY + line * GameData.fontHeight);
  }

  public final void resetTimer()
  {
    // Restarts the blink phase and the expiry count without changing the content.
    this.frame = 0;
  }
}
