import javax.microedition.lcdui.Graphics;

/**
 * One cell of an RowTable row: text parts drawn one after another, each in its own colour,
 * from the cell's left edge or centred in the cell.
 */
public final class TableCell {

	private int[] colors;
	private String[] texts;
	private boolean centred;

	/**
	 * colors[i] is the colour of texts[i]. The server list passes null and -1 for the other
	 * arguments, and a cell keeps nothing of them.
	 */
	public final void init(Object icon, int[] colors, String[] texts, Object link, Object data, int iconIndex, Object extra, boolean centred) {
		this.colors = colors;
		this.texts = texts;
		this.centred = centred;
	}

	public final void paint(Graphics g, int x, int y, int width) {
		int total = 0;
		for (int i = 0; i < this.texts.length; i++) {
			total += ScreenUtils.stringWidth(this.texts[i]);
		}
		int partX = this.centred ? x + (width - total >> 1) : x + 2;
		for (int i = 0; i < this.texts.length; i++) {
			ScreenUtils.drawCharsText(this.texts[i], partX, y, GameData.textAnchor, this.colors[i], g);
			partX += ScreenUtils.stringWidth(this.texts[i]);
		}
	}
}
