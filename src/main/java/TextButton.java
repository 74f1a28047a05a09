import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Button with a caption (the text buttons of the login form). state 0 marks the button of the left
 * soft key and 1 that of the right soft key, which Stage.readElements records in pairState; any
 * other value is a plain button. The focused button is filled with the selected-row colour.
 */
public final class TextButton extends Bounds {

	int state;
	String caption;

	public TextButton(Stage stage) {
		super(stage);
		this.kind = 11;
	}

	/**
	 * After the base fields: state as a signed byte, then the caption (writeUTF, may be empty).
	 */
	public final void load(DataInputStream in) throws IOException {
		super.load(in);
		this.state = in.readByte();
		this.caption = in.readUTF();
	}

	public final void paint(Graphics g, short scroll) {
		int top = this.y - scroll;
		if (this.active) {
			g.setColor(StyleColors.colors[4]);
			g.fillRect(this.x, top, this.width, this.height);
		}
		g.setColor(StyleColors.colors[6]);
		g.drawRect(this.x, top, this.width - 1, this.height - 1);
		ScreenUtils.drawCharsText(this.caption, this.x + (this.width >> 1), top + (this.height - GameData.fontHeight >> 1), GameData.centerAnchor, StyleColors.colors[this.active ? 5 : 2], g);
	}
}
