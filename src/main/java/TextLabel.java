import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * One line of text in a layout (the account and serial labels of the login form). It is drawn
 * only while enabled; a focused label is drawn in the gold of StyleColors 5.
 */
public final class TextLabel extends Bounds {

	String text;
	boolean enabled;
	private byte color;

	public TextLabel(Stage stage) {
		super(stage);
		this.kind = 1;
	}

	/**
	 * After the base fields: the colour (a StyleColors index) as a byte, enabled as a byte 0/1,
	 * then the text (writeUTF, empty for a label that the code fills in).
	 */
	public final void load(DataInputStream in) throws IOException {
		super.load(in);
		this.color = in.readByte();
		this.enabled = in.readBoolean();
		this.text = in.readUTF();
	}

	public final void setText(String text) {
		this.text = text;
	}

	public final void paint(Graphics g, short scroll) {
		if (this.enabled) {
			ScreenUtils.drawCharsText(this.text, this.x, this.y - scroll, GameData.textAnchor, StyleColors.colors[this.active ? 5 : this.color], g);
		}
	}
}
