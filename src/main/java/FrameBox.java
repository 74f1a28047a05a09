import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Framed box (the menu box of the login form). It is drawn as an outline only, so it never covers
 * the elements inside it, whatever order the stage paints in. init() makes it unroll again from
 * nothing to its full height, 16 pixels a paint.
 */
public final class FrameBox extends Bounds {

	private byte color;
	private int shownHeight;

	public FrameBox(Stage stage) {
		super(stage);
		this.kind = 6;
	}

	/**
	 * After the base fields: the frame colour (a StyleColors index) as a byte.
	 */
	public final void load(DataInputStream in) throws IOException {
		super.load(in);
		this.color = in.readByte();
		this.shownHeight = this.height;
	}

	public final void init() {
		this.shownHeight = 0;
	}

	public final void paint(Graphics g, short scroll) {
		if (this.shownHeight < this.height) {
			this.shownHeight = Math.min(this.height, this.shownHeight + 16);
		}
		g.setColor(StyleColors.colors[this.color]);
		g.drawRect(this.x, this.y - scroll, this.width - 1, this.shownHeight - 1);
		g.drawRect(this.x + 2, this.y - scroll + 2, this.width - 5, this.shownHeight - 5);
	}
}
