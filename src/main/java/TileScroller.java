/*
 * Keeps an offscreen tile image a little larger than the 240x293 view and uses it as a wrap-around
 * ring buffer. scrollTo repaints only the strips a camera move exposes, moving offsetX and offsetY
 * instead of copying pixels. drawBuffer draws the four wrapped pieces so the image appears
 * seamless, shifted by the sub-cell remainder. A full repaint happens when the world version
 * changes, on first use, or when the camera jumps farther than the buffer size. The layout fields
 * are static, so all instances share them. setViewport creates the buffer and must run before the
 * buffer is drawn.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TileScroller
{
  private WorldView world;
  /**
   * -1 forces a full repaint on the next scrollTo.
   */
  private int cachedVersion = -1;
  private int cellWidth = 16;
  private int cellHeight = 16;
  private Image buffer;
  private Graphics bufferGraphics;
  private static int bufferWidth = 0;
  private static int bufferHeight = 0;
  /**
   * World position of the buffer's logical top-left, snapped to a cell; -1 means nothing has been
   * painted yet.
   */
  private static int originX = -1;
  private static int originY = -1;
  /**
   * Physical position in the buffer where the logical origin currently lies.
   */
  private static int offsetX = 0;
  private static int offsetY = 0;
  private static int prevOffsetX = 0;
  private static int prevOffsetY = 0;
  /**
   * The camera's remainder within a cell, negated, used to shift the drawn image.
   */
  private static int subOffsetX = 0;
  private static int subOffsetY = 0;

  public TileScroller(WorldView world)
  {
    this.world = world;
    this.cachedVersion = -1;
    this.cellWidth = world.tileWidth;
    this.cellHeight = world.tileHeight;
  }

  public final void setViewport(int cameraX, int cameraY)
  {
    if (this.buffer == null)
    {
      // Gives one extra column when 240 divides evenly, otherwise two beyond the floor. Example: a
      // cell width of 16 gives 256, and 25 gives (9+2)*25 = 275.
      if (240 % this.cellWidth == 0)
        bufferWidth = (240 + this.cellWidth);
      else
      {
        bufferWidth = (240 / this.cellWidth);
        bufferWidth = (bufferWidth + 2) * this.cellWidth;
      }
      // The same rule for the 293-pixel height: 16 gives (18+2)*16 = 320.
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
    // Clearing the cached version makes scrollTo repaint everything.
    this.cachedVersion = -1;
    scrollTo(cameraX, cameraY);
  }

  public final void drawBuffer(Graphics g)
  {
    if (this.buffer == null)
      return;
    // The physical buffer is split at the offsets, and the piece starting at the offset is drawn
    // first. Example: bufferWidth 256 and offsetX 32 give a tail of 224, so columns 32 to 255 go
    // at subOffsetX and columns 0 to 31 follow 224 pixels later.
    int tailWidth = bufferWidth - offsetX;
    int tailHeight = bufferHeight - offsetY;
    drawPiece(g, this.buffer, 0, 0, offsetX, offsetY, subOffsetX + tailWidth, subOffsetY + tailHeight);
    drawPiece(g, this.buffer, offsetX, 0, tailWidth, offsetY, subOffsetX, subOffsetY + tailHeight);
    drawPiece(g, this.buffer, 0, offsetY, offsetX, tailHeight, subOffsetX + tailWidth, subOffsetY);
    drawPiece(g, this.buffer, offsetX, offsetY, tailWidth, tailHeight, subOffsetX, subOffsetY);
  }

  private static void drawPiece(Graphics g, Image image, int srcX, int srcY, int width, int height, int destX, int destY)
  {
    // Empty pieces occur when an offset is 0 and are skipped.
    if ((width == 0) || (height == 0))
      return;
    ImageDraw.drawRegion(g, image, srcX, srcY, width, height, Sprite.TRANS_NONE, destX, destY, GameData.textAnchor);
  }

  /**
   * Flags are 4 for left and 8 for right here, and 1 for up and 2 for down in verticalEdge, so
   * they can be ORed for copyStrip.
   */
  private int horizontalEdge(int x)
  {
    int delta = 0;
    if ((delta = x - originX) < 0)
      return 4;
    if (delta > 0)
      return 8;
    return 0;
  }

  private int verticalEdge(int y)
  {
    int delta = 0;
    if ((delta = y - originY) < 0)
      return 1;
    if (delta > 0)
      return 2;
    return 0;
  }

  private void computeSubOffsets(int cameraX, int cameraY)
  {
    // Java % keeps the sign of the dividend, so for a non-negative camera the value is 0 or
    // negative. Example: cameraX 37 with 16-pixel cells gives -5.
    subOffsetX = (-cameraX % this.cellWidth);
    subOffsetY = (-cameraY % this.cellHeight);
  }

  private void resetBuffer(int cameraX, int cameraY)
  {
    offsetX = 0;
    offsetY = 0;
    prevOffsetX = 0;
    prevOffsetY = 0;
    // Integer division snaps a non-negative camera value down to a multiple of the cell size.
    originX = (cameraX / this.cellWidth * this.cellWidth);
    originY = (cameraY / this.cellHeight * this.cellHeight);
    computeSubOffsets(cameraX, cameraY);
    this.world.paintTiles(this.bufferGraphics, 0, 0, cameraX, cameraY, bufferWidth, bufferHeight);
  }

  // Paints a strip into the ring buffer, splitting it where it wraps around the buffer edges.
  private void copyStrip(int worldX, int worldY, int edges, int width, int height, int bufferX, int bufferY)
  {
    if ((width == 0) || (height == 0))
      return;
    // For rightward or downward strips, bufferX and bufferY mark where the strip ends rather than
    // where it starts.
    int downward = (0x2 & edges) != 0 ? 1 : 0;
    int rightward = (0x8 & edges) != 0 ? 1 : 0;
    int roomX = rightward != 0 ? bufferX : bufferWidth - bufferX;
    // firstWidth is the part that fits before the buffer edge, and the rest wraps to the other
    // side. Example: bufferWidth 256, bufferX 16 and width 32 moving right put 16 columns at 240
    // to 255 and 16 at 0 to 15.
    int firstWidth = width <= roomX ? width : rightward != 0 ? width - roomX : roomX;
    int roomY = downward != 0 ? bufferY : bufferHeight - bufferY;
    int firstHeight = height <= roomY ? height : downward != 0 ? height - roomY : roomY;
    if (rightward != 0)
      bufferX = firstWidth == width ? bufferX - firstWidth : bufferWidth - firstWidth;
    if (downward != 0)
      bufferY = firstHeight == height ? bufferY - firstHeight : bufferHeight - firstHeight;
    this.world.paintTiles(this.bufferGraphics, bufferX, bufferY, worldX, worldY, firstWidth, firstHeight);
    // The wrapped remainder starts at buffer column 0, with the world x advanced past the first
    // part.
    if (width > firstWidth)
      this.world.paintTiles(this.bufferGraphics, 0, bufferY, worldX + firstWidth, worldY, width - firstWidth, firstHeight);
    if (height > firstHeight)
      this.world.paintTiles(this.bufferGraphics, bufferX, 0, worldX, worldY + firstHeight, firstWidth, height - firstHeight);
    if ((width > firstWidth) && (height > firstHeight))
      this.world.paintTiles(this.bufferGraphics, 0, 0, worldX + firstWidth, worldY + firstHeight, width - firstWidth, height - firstHeight);
  }

  public final void scrollTo(int cameraX, int cameraY)
  {
    // A changed world version makes the cached tiles stale, so everything is repainted.
    if (this.cachedVersion != this.world.version)
    {
      resetBuffer(cameraX, cameraY);
      this.cachedVersion = this.world.version;
      return;
    }
    // On first use, or when the camera jumps more than the buffer size, no painted area can be
    // reused.
    if (((originX == -1) && (originY == -1)) || (Math.abs(cameraX - originX) > bufferWidth) || (Math.abs(cameraY - originY) > bufferHeight))
    {
      resetBuffer(cameraX, cameraY);
    }
    else
    {
      int snappedX = cameraX / this.cellWidth * this.cellWidth;
      int snappedY = cameraY / this.cellHeight * this.cellHeight;
      int delta = snappedX - originX;
      // Adding bufferWidth before % keeps the offset non-negative for moves of up to one buffer
      // width. Example: offsetX 0 moving left by 16 gives (0-16+256)%256 = 240.
      if ((delta < 0) || (delta > 0))
        offsetX = ((prevOffsetX = offsetX) + delta + bufferWidth) % bufferWidth;
      delta = snappedY - originY;
      if ((delta < 0) || (delta > 0))
        offsetY = ((prevOffsetY = offsetY) + delta + bufferHeight) % bufferHeight;
      // A move exposes an L-shaped area, painted as three non-overlapping pieces: a column strip
      // shiftX wide, a row strip shiftY tall, and their shiftX by shiftY corner.
      int hEdge = horizontalEdge(snappedX);
      if (hEdge != 0)
      {
        int vEdge = verticalEdge(snappedY);
        int shiftX = Math.abs(snappedX - originX);
        int shiftY = Math.abs(snappedY - originY);
        // Moving left paints world columns from snappedX, and moving right paints the far end. A
        // rightward strip is placed ending at offsetX, or at bufferWidth when the offset has
        // wrapped to 0.
        copyStrip(4 == hEdge ? snappedX : snappedX + bufferWidth - shiftX, 1 == vEdge ? snappedY + shiftY : snappedY, hEdge, shiftX, vEdge == 0 ? bufferHeight : bufferHeight - shiftY, 8 == hEdge ? (offsetX == 0 ? bufferWidth : offsetX) : offsetX, 1 == vEdge ? (offsetY + shiftY) % bufferHeight : offsetY);
      }
      int vEdge = verticalEdge(snappedY);
      if (vEdge != 0)
      {
        int shiftX = Math.abs(snappedX - originX);
        int shiftY = Math.abs(snappedY - originY);
        copyStrip(4 == hEdge ? snappedX + shiftX : snappedX, 1 == vEdge ? snappedY : snappedY + bufferHeight - shiftY, vEdge, vEdge == 0 ? bufferWidth : bufferWidth - shiftX, shiftY, 4 == hEdge ? offsetX + shiftX : offsetX, 2 == vEdge ? (offsetY == 0 ? bufferHeight : offsetY) : offsetY);
      }
      // The origin has not changed yet, so these edge values match the ones above.
      hEdge = horizontalEdge(snappedX);
      vEdge = verticalEdge(snappedY);
      if ((hEdge != 0) && (vEdge != 0))
      {
        int shiftX = Math.abs(snappedX - originX);
        int shiftY = Math.abs(snappedY - originY);
        copyStrip(4 == hEdge ? snappedX : snappedX + bufferWidth - shiftX, 1 == vEdge ? snappedY : snappedY + bufferHeight - shiftY, hEdge | vEdge, shiftX, shiftY, 8 == hEdge ? (offsetX == 0 ? bufferWidth : offsetX) : offsetX, 2 == vEdge ? (offsetY == 0 ? bufferHeight : offsetY) : offsetY);
      }
      // The origin moves only after every strip is painted, because each strip's position is
      // computed from the old origin.
      hEdge = horizontalEdge(snappedX);
      if (hEdge != 0)
        originX = snappedX;
      vEdge = verticalEdge(snappedY);
      if (vEdge != 0)
        originY = snappedY;
    }
    // Refreshed on every call, so moves within a single cell still shift the image without any
    // repainting.
    computeSubOffsets(cameraX, cameraY);
  }
}
