import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frame strip that SpriteRenderer plays: frameCount frames of frameWidth x frameHeight side by
 * side in image. Each draw shows the current frame and steps to the next, back to 0 after the
 * last.
 */
public final class Animation {

	Image image;
	short frameWidth;
	short frameHeight;
	byte frameCount;
	private byte frame = 0;

	final void drawNext(int x, int y, Graphics g) {
		ScreenUtils.drawImageClipped(this.image, x, y, this.frame * this.frameWidth, 0, this.frameWidth, this.frameHeight, g);
		this.frame = (byte) ((this.frame + 1) % this.frameCount);
	}
}
