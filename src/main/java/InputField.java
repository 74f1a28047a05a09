import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Text entry field (the account and password inputs of the login form, the card fields of the
 * top-up dialog). While focused, keys '0' to '9' type: with digitMode 1 the digit itself, with digitMode
 * 0 the letters of that key as on a phone keypad, where pressing the same key again within 15
 * frames replaces the last letter by the key's next one. '*' deletes the last character; every
 * other key goes to the stage.
 */
public final class InputField extends Bounds {

	private static final String[] KEY_LETTERS = {" 0", ".,1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};

	String text = "";
	/** Input mode: 1 types digits, 0 types letters. */
	byte digitMode = 0;
	/** false shows one '*' per character instead of the text. */
	private boolean plain = true;
	private byte maxLength;
	private int lastKey = -1;
	private int lastKeyFrame;
	private int letterIndex;

	public InputField(Stage stage) {
		super(stage);
		this.kind = 2;
	}

	/**
	 * After the base fields: the longest text that typing may build, as a byte.
	 */
	public final void load(DataInputStream in) throws IOException {
		super.load(in);
		this.maxLength = in.readByte();
	}

	/**
	 * Sets the text as it is (it may be longer than maxLength); plain false masks it on screen.
	 */
	public final void setText(String text, boolean plain) {
		this.text = text;
		this.plain = plain;
		this.lastKey = -1;
	}

	public final void handleKey(int key) {
		if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
			if (this.digitMode == 1) {
				if (this.text.length() < this.maxLength) {
					this.text = this.text + (char) key;
				}
				this.lastKey = -1;
			} else {
				String letters = KEY_LETTERS[key - Canvas.KEY_NUM0];
				if (key == this.lastKey && this.stage.frameCounter - this.lastKeyFrame < 15) {
					this.letterIndex = (this.letterIndex + 1) % letters.length();
					this.text = this.text.substring(0, this.text.length() - 1) + letters.charAt(this.letterIndex);
				} else if (this.text.length() < this.maxLength) {
					this.letterIndex = 0;
					this.text = this.text + letters.charAt(0);
				}
				this.lastKey = key;
				this.lastKeyFrame = this.stage.frameCounter;
			}
		} else if (key == Canvas.KEY_STAR) {
			if (this.text.length() > 0) {
				this.text = this.text.substring(0, this.text.length() - 1);
			}
			this.lastKey = -1;
		} else {
			this.lastKey = -1;
			super.handleKey(key);
		}
	}

	public final void paint(Graphics g, short scroll) {
		int top = this.y - scroll;
		g.setColor(this.active ? 0xFFC800 : 0x7A654A);
		g.drawRect(this.x, top, this.width - 1, this.height - 1);
		String shown = this.text;
		if (!this.plain) {
			StringBuffer stars = new StringBuffer();
			for (int i = 0; i < this.text.length(); i++) {
				stars.append('*');
			}
			shown = stars.toString();
		}
		g.setClip(this.x + 1, top + 1, this.width - 2, this.height - 2);
		ScreenUtils.drawCharsText(shown, this.x + 3, top + (this.height - GameData.fontHeight >> 1), GameData.textAnchor, 0xFFFFFF, g);
		// The caret blinks after the text, 4 frames on and 4 off, while the field is focused.
		if (this.active && this.stage.frameCounter % 8 < 4) {
			int caretX = this.x + 3 + ScreenUtils.stringWidth(shown);
			g.drawLine(caretX, top + 3, caretX, top + this.height - 4);
		}
		// Back to the stage's viewport when scrolled, as Stage.paint left it, else the full screen.
		if (scroll > 0) {
			g.setClip(this.stage.left, this.stage.top, this.stage.clipWidth, this.stage.clipHeight);
		} else {
			g.setClip(0, 0, 240, 320);
		}
	}
}
