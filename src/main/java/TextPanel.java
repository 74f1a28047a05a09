import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Panel of wrapped text (the announcement of MainCanvas screen -7), placed between the title bar
 * and the soft keys. Up and down ('2' and '8' too) scroll it by one line.
 */
public final class TextPanel {

	private static final int LEFT = 10;
	private static final int TOP = 30;
	private static final int WIDTH = 220;
	private static final int HEIGHT = 250;

	private String[] lines;
	private int color;
	/** Extra pixels between two lines. */
	private byte lineGap;
	private int firstLine = 0;

	/**
	 * MainCanvas passes null for the first and fourth arguments, which the panel does not keep.
	 */
	public TextPanel(Object title, String text, int color, Object icon, byte lineGap) {
		this.lines = ScreenUtils.wrapText(text, WIDTH - 10);
		this.color = color;
		this.lineGap = lineGap;
	}

	private int visibleLines() {
		return (HEIGHT - 10) / (GameData.fontHeight + this.lineGap);
	}

	public final void handleKey(int key) {
		if ((key == -1 || key == Canvas.KEY_NUM2) && this.firstLine > 0) {
			this.firstLine--;
		} else if ((key == -2 || key == Canvas.KEY_NUM8) && this.firstLine + this.visibleLines() < this.lines.length) {
			this.firstLine++;
		}
	}

	public final void paint(Graphics g) {
		g.setColor(0x7A654A);
		g.drawRect(LEFT, TOP, WIDTH - 1, HEIGHT - 1);
		int last = Math.min(this.lines.length, this.firstLine + this.visibleLines());
		for (int i = this.firstLine; i < last; i++) {
			ScreenUtils.drawCharsText(this.lines[i], LEFT + 5, TOP + 5 + (i - this.firstLine) * (GameData.fontHeight + this.lineGap), GameData.textAnchor, this.color, g);
		}
	}
}
