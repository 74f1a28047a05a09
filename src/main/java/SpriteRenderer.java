import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws an SpriteButton's picture. image holds two looks side by side, each frameWidth wide: the normal
 * look at x 0 and the static (unlit) look at x frameWidth.
 */
public final class SpriteRenderer {

	Image image;
	short frameWidth;

	public final void draw(int x, int y, Graphics g) {
		ScreenUtils.drawImageClipped(this.image, x, y, 0, 0, this.frameWidth, this.image.getHeight(), g);
	}

	public final void drawStatic(int x, int y, Graphics g) {
		ScreenUtils.drawImageClipped(this.image, x, y, this.frameWidth, 0, this.frameWidth, this.image.getHeight(), g);
	}

	/**
	 * The normal look with the animation's next frame on top of it.
	 */
	public final void drawWithAnimation(int x, int y, Graphics g, Animation animation) {
		this.draw(x, y, g);
		animation.drawNext(x, y, g);
	}

	/**
	 * The animation's next frame alone, as an overlay; SpriteButton passes its animation even when it
	 * has none (null), and then nothing is drawn.
	 */
	public final void drawEffect(Animation animation, int x, int y, Graphics g) {
		if (animation != null) {
			animation.drawNext(x, y, g);
		}
	}
}
