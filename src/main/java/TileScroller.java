import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps an off-screen ring buffer of tiles slightly larger than the view. Scrolling repaints only
 * newly exposed strips and moves the wrap offsets.
 */
public final class TileScroller
{
  private ActionHandler metrics;
  private int cachedVersion = -1;
  private int cellWidth = 16;
  private int cellHeight = 16;
  private Image buffer;
  private Graphics bufferGraphics;
  /**
   * These are static, so every instance shares the buffer size, origin and offsets.
   */
  private static int bufferWidth = 0;
  private static int bufferHeight = 0;
  private static int originX = -1;
  private static int originY = -1;
  private static int offsetX = 0;
  private static int offsetY = 0;
  private static int prevOffsetX = 0;
  private static int prevOffsetY = 0;
  private static int subOffsetX = 0;
  private static int subOffsetY = 0;

  public TileScroller(ActionHandler paramActionHandler)
  {
    this.metrics = paramActionHandler;
    this.cachedVersion = -1;
    this.cellWidth = paramActionHandler.tileWidth;
    this.cellHeight = paramActionHandler.tileHeight;
  }

  public final void setViewport(int paramInt1, int paramInt2)
  {
    // The buffer is sized once, so later cell-size changes are not picked up. The view is 240x293
    // plus spare cells. With 16px cells, width is 240+16=256 and height is (18+2)*16=320.
    if (this.buffer == null)
    {
      if (240 % this.cellWidth == 0)
        bufferWidth = (240 + this.cellWidth);
      else
      {
        bufferWidth = (240 / this.cellWidth);
        bufferWidth = (bufferWidth + 2) * this.cellWidth;
      }
      if (293 % this.cellHeight == 0)
        bufferHeight = (293 + this.cellHeight);
      else
      {
        bufferHeight = (293 / this.cellHeight);
        bufferHeight = (bufferHeight + 2) * this.cellHeight;
      }
      this.buffer = Image.createImage(bufferWidth, bufferHeight);
      this.bufferGraphics = this.buffer.getGraphics();
    }
    // Forces a full repaint on the scrollTo that follows.
    this.cachedVersion = -1;
    scrollTo(paramInt1, paramInt2);
  }

  public final void drawBuffer(Graphics paramGraphics)
  {
    if (this.buffer == null)
      return;
    // The ring wraps at the offset, so the buffer is drawn as four pieces that swap around the
    // wrap point.
    int i = offsetX;
    int j = bufferWidth - i;
    int k = offsetY;
    int m = bufferHeight - k;
    int n = subOffsetX;
    int i1 = subOffsetY;
    drawPiece(paramGraphics, this.buffer, 0, 0, i, k, n + j, i1 + m);
    drawPiece(paramGraphics, this.buffer, i, 0, j, k, n, i1 + m);
    drawPiece(paramGraphics, this.buffer, 0, k, i, m, n + j, i1);
    drawPiece(paramGraphics, this.buffer, i, k, j, m, n, i1);
  }

  private static void drawPiece(Graphics paramGraphics, Image paramImage, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6)
  {
    if ((paramInt3 == 0) || (paramInt4 == 0))
      return;
    ImageDraw.drawRegion(paramGraphics, paramImage, paramInt1, paramInt2, paramInt3, paramInt4, 0, paramInt5, paramInt6, GameData.textAnchor);
  }

  /**
   * Returns 4 when moving left and 8 when moving right. verticalEdge returns 1 and 2. The values
   * are bit flags, and the corner strip ORs them.
   */
  private int horizontalEdge(int paramInt)
  {
    int i = paramInt;
    int j = 0;
    if ((j = i - originX) < 0)
      return 4;
    if (j > 0)
      return 8;
    return 0;
  }

  private int verticalEdge(int paramInt)
  {
    int i = paramInt;
    int j = 0;
    if ((j = i - originY) < 0)
      return 1;
    if (j > 0)
      return 2;
    return 0;
  }

  private void computeSubOffsets(int paramInt1, int paramInt2)
  {
    // Pixel shift within a cell. Position 37 with 16px cells gives -5.
    subOffsetX = (-paramInt1 % this.cellWidth);
    subOffsetY = (-paramInt2 % this.cellHeight);
  }

  private void resetBuffer(int paramInt1, int paramInt2)
  {
    offsetX = 0;
    offsetY = 0;
    prevOffsetX = 0;
    prevOffsetY = 0;
    // Origins are snapped down to a cell boundary.
    originX = (paramInt1 / this.cellWidth * this.cellWidth);
    originY = (paramInt2 / this.cellHeight * this.cellHeight);
    computeSubOffsets(paramInt1, paramInt2);
    this.metrics.paintTiles(this.bufferGraphics, 0, 0, paramInt1, paramInt2, bufferWidth, bufferHeight);
  }

  // Paints a strip into the ring buffer, splitting it where it wraps around the buffer edges.
  private void copyStrip(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7)
  {
    if ((paramInt4 == 0) || (paramInt5 == 0))
      return;
    // For downward or rightward strips the given offset is where the strip ends. The start is
    // offset minus size, and scrollTo passes the full buffer size instead of 0 so this stays
    // non-negative.
    int i = (0x2 & paramInt3) != 0 ? 1 : 0;
    int j = (0x8 & paramInt3) != 0 ? 1 : 0;
    int m = paramInt4;
    int n = paramInt6;
    int i1 = j;
    int i3 = i1 != 0 ? n : bufferWidth - n;
    int i2 = m <= i3 ? m : i1 != 0 ? m - i3 : i3;
    m = paramInt5;
    n = paramInt7;
    int i5 = i;
    int i7 = i5 != 0 ? n : bufferHeight - n;
    int i4 = m <= i7 ? m : i5 != 0 ? m - i7 : i7;
    m = i2;
    n = paramInt4;
    int i6 = paramInt6;
    i1 = j;
    if (i1 != 0)
      paramInt6 = m == n ? i6 - m : bufferWidth - m;
    m = i4;
    n = paramInt5;
    int i8 = paramInt7;
    i5 = i;
    if (i5 != 0)
      paramInt7 = m == n ? i8 - m : bufferHeight - m;
    this.metrics.paintTiles(this.bufferGraphics, paramInt6, paramInt7, paramInt1, paramInt2, i2, i4);
    if (paramInt4 > i2)
      this.metrics.paintTiles(this.bufferGraphics, 0, paramInt7, paramInt1 + i2, paramInt2, paramInt4 - i2, i4);
    if (paramInt5 > i4)
      this.metrics.paintTiles(this.bufferGraphics, paramInt6, 0, paramInt1, paramInt2 + i4, i2, paramInt5 - i4);
    if ((paramInt4 > i2) && (paramInt5 > i4))
      this.metrics.paintTiles(this.bufferGraphics, 0, 0, paramInt1 + i2, paramInt2 + i4, paramInt4 - i2, paramInt5 - i4);
  }

  public final void scrollTo(int paramInt1, int paramInt2)
  {
    // A version change means the tile content changed, so the whole buffer is repainted.
    if (this.cachedVersion != this.metrics.version)
    {
      resetBuffer(paramInt1, paramInt2);
      this.cachedVersion = this.metrics.version;
      return;
    }
    // A jump larger than the buffer leaves nothing reusable.
    if (((originX == -1) && (originY == -1)) || (Math.abs(paramInt1 - originX) > bufferWidth) || (Math.abs(paramInt2 - originY) > bufferHeight))
    {
      resetBuffer(paramInt1, paramInt2);
    }
    else
    {
      int i = paramInt1 / this.cellWidth * this.cellWidth;
      int j = paramInt2 / this.cellHeight * this.cellHeight;
      int k = j;
      int m = i;
      int n = 0;
      int i1 = m - originX;
      if ((i1 < 0) || (i1 > 0))
        offsetX = ((prevOffsetX = offsetX) + i1 + bufferWidth) % bufferWidth;
      n = 0;
      i1 = k - originY;
      if ((i1 < 0) || (i1 > 0))
        offsetY = ((prevOffsetY = offsetY) + i1 + bufferHeight) % bufferHeight;
      k = j;
      m = i;
      // Edge directions are measured against the old origin, so origins are only updated after all
      // three strips are painted.
      int i2 = horizontalEdge(m);
      if (i2 != 0)
      {
        int i3 = verticalEdge(k);
        n = m;
        int i4 = Math.abs(m - originX);
        int i6 = k;
        int i5 = Math.abs(k - originY);
        copyStrip(4 == i2 ? m : m + bufferWidth - i4, 1 == i3 ? k + i5 : k, i2, i4, i3 == 0 ? bufferHeight : bufferHeight - i5, 8 == i2 ? (offsetX == 0 ? bufferWidth : offsetX) : offsetX, 1 == i3 ? (offsetY + i5) % bufferHeight : offsetY);
      }
      k = j;
      m = i;
      int i3 = verticalEdge(k);
      if (i3 != 0)
      {
        n = m;
        int i4 = Math.abs(m - originX);
        int i6 = k;
        int i5 = Math.abs(k - originY);
        copyStrip(4 == i2 ? m + i4 : m, 1 == i3 ? k : k + bufferHeight - i5, i3, i3 == 0 ? bufferWidth : bufferWidth - i4, i5, 4 == i2 ? offsetX + i4 : offsetX, 2 == i3 ? (offsetY == 0 ? bufferHeight : offsetY) : offsetY);
      }
      k = j;
      m = i;
      i2 = horizontalEdge(m);
      i3 = verticalEdge(k);
      // The corner where both strips overlap is painted separately.
      if ((i2 != 0) && (i3 != 0))
      {
        n = m;
        int i4 = Math.abs(m - originX);
        int i6 = k;
        int i5 = Math.abs(k - originY);
        copyStrip(4 == i2 ? m : m + bufferWidth - i4, 1 == i3 ? k : k + bufferHeight - i5, i2 | i3, i4, i5, 8 == i2 ? (offsetX == 0 ? bufferWidth : offsetX) : offsetX, 2 == i3 ? (offsetY == 0 ? bufferHeight : offsetY) : offsetY);
      }
      k = j;
      m = i;
      i2 = horizontalEdge(m);
      if (i2 != 0)
        originX = m;
      k = j;
      m = i;
      n = verticalEdge(k);
      if (n != 0)
        originY = k;
    }
    computeSubOffsets(paramInt1, paramInt2);
  }
}
