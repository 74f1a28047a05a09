import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Box of text wrapped to its width. scrollLine is the 1-based first line shown (CharacterSelectScreen
 * steps it to scroll a long hint); lineCount is the number of wrapped lines. While focused, up and
 * down scroll by one line and hand focus to the stage at either end.
 */
public final class TextBox extends Bounds {

	int scrollLine = 1;
	int lineCount;
	private String[] lines = new String[0];
	private byte color;

	public TextBox(Stage stage) {
		super(stage);
		this.kind = 3;
	}

	/**
	 * After the base fields: the text colour (a StyleColors index) as a byte.
	 */
	public final void load(DataInputStream in) throws IOException {
		super.load(in);
		this.color = in.readByte();
	}

	public final void setText(String text) {
		this.setLines(new String[] {text});
	}

	/**
	 * Each entry starts a new line and is wrapped to the box width less 4 pixels of margin; the
	 * view goes back to the first line.
	 */
	public final void setLines(String[] text) {
		Vector wrapped = new Vector();
		for (int i = 0; i < text.length; i++) {
			String[] parts = ScreenUtils.wrapText(text[i], this.width - 4);
			for (int k = 0; k < parts.length; k++) {
				wrapped.addElement(parts[k]);
			}
		}
		this.lines = new String[wrapped.size()];
		wrapped.copyInto(this.lines);
		this.lineCount = this.lines.length;
		this.scrollLine = 1;
	}

	private int visibleLines() {
		return this.height / GameData.fontHeight;
	}

	public final void paint(Graphics g, short scroll) {
		int first = this.scrollLine - 1;
		int last = Math.min(this.lines.length, first + this.visibleLines());
		for (int i = first; i < last; i++) {
			ScreenUtils.drawCharsText(this.lines[i], this.x + 2, this.y - scroll + 2 + (i - first) * GameData.fontHeight, GameData.textAnchor, StyleColors.colors[this.color], g);
		}
	}

	public final void handleKey(int key) {
		if (key == -1 && this.scrollLine > 1) {
			this.scrollLine--;
		} else if (key == -2 && this.scrollLine - 1 + this.visibleLines() < this.lineCount) {
			this.scrollLine++;
		} else {
			super.handleKey(key);
		}
	}
}
