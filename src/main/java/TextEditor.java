import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The text editor on the game canvas (ScreenManager.textEditor). While the character screen is up it
 * is also ScreenManager.current, which the input dialog (ScreenUtils.drawCenteredDialog) paints.
 * The screen that shows it forwards its keys to handleKey; every change of the text goes to the
 * listener's onText. Keys 0 to 9 type
 * by multi-tap: the same key again within a second replaces the last letter with the next one of
 * the key. '*' opens the CharPicker, whose keys the editor takes until a character is picked or the
 * right soft key closes it; '#' deletes the last character.
 */
public final class TextEditor implements Screen {
    private static final String[] KEY_LETTERS = {" 0", "1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};
    /** A second press of a key within this many milliseconds picks its next letter. */
    private static final long TAP_DELAY = 1000L;

    /** True while the screen shows the editor; the game canvas then paints it. */
    public boolean visible = false;
    public TextListener listener = null;
    /** False while the character picker is open: then the picker takes fire and the soft keys. */
    public boolean acceptsKeys = true;
    /** Set by the picker when its right soft key closes it without a choice. */
    public boolean charPickerClosed = false;
    private CharPicker picker = new CharPicker(this);
    private StringBuffer text = new StringBuffer();
    private int maxLength = 16;
    private int lastKey = -1;
    private int tapIndex = 0;
    private long lastTapTime = 0L;

    public final void setText(String value) {
        this.text = new StringBuffer(value);
        this.lastKey = -1;
    }

    public final void setMaxLength(int length) {
        this.maxLength = length;
    }

    public final void clear() {
        this.setText("");
    }

    /**
     * Closes the character picker and ends the letter being tapped.
     */
    public final void close() {
        this.picker.active = false;
        this.acceptsKeys = true;
        this.lastKey = -1;
    }

    public final void handleKey(int key) {
        if (this.picker.active) {
            if (key >= -4 && key <= -1) {
                this.picker.moveCursor(key);
            } else {
                char picked = this.picker.keyToChar(key);
                if (this.charPickerClosed) {
                    this.charPickerClosed = false;
                } else if (!this.picker.active) {
                    this.lastKey = -1;
                    this.append(picked);
                }
            }
            this.acceptsKeys = !this.picker.active;
            return;
        }
        if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
            String letters = KEY_LETTERS[key - Canvas.KEY_NUM0];
            long now = System.currentTimeMillis();
            if (key == this.lastKey && now - this.lastTapTime < TAP_DELAY && this.text.length() > 0) {
                this.tapIndex = (this.tapIndex + 1) % letters.length();
                this.text.setCharAt(this.text.length() - 1, letters.charAt(this.tapIndex));
                this.changed();
            } else if (this.text.length() < this.maxLength) {
                this.tapIndex = 0;
                this.text.append(letters.charAt(0));
                this.changed();
            } else {
                return;
            }
            this.lastKey = key;
            this.lastTapTime = now;
        } else if (key == Canvas.KEY_STAR) {
            this.lastKey = -1;
            CharPicker.clearInitialized(this.picker, false);
            this.picker.active = true;
            this.acceptsKeys = false;
        } else if (key == Canvas.KEY_POUND && this.text.length() > 0) {
            this.lastKey = -1;
            this.text.setLength(this.text.length() - 1);
            this.changed();
        }
    }

    /**
     * Draws the character picker while it is open; the text itself is drawn by the screen.
     */
    public final void paint(Graphics g) {
        if (this.picker.active) {
            this.picker.paint(g);
        }
    }

    private void append(char c) {
        if (this.text.length() < this.maxLength) {
            this.text.append(c);
            this.changed();
        }
    }

    private void changed() {
        if (this.listener != null) {
            this.listener.onText(this.text.toString());
        }
    }
}
