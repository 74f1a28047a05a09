import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Table of rows under a header line (the server list of SNP_List.bin). index is the selected row,
 * drawn on highlightColor; up and down move it and hand focus to the stage at the first and last
 * row. When the rows outgrow the height the view follows the selected row.
 */
public final class RowTable extends Bounds {

	/** Layout that the owner loads into the same stage once the rows are set. */
	String resourcePath;
	int highlightColor;
	byte index;
	private short[] columnX;
	private String[] headers;
	private int headerColor;
	private int headerTextColor;
	private Vector rows = new Vector();

	public RowTable(Stage stage) {
		super(stage);
		this.kind = 8;
	}

	/**
	 * After the base fields: the column count as a byte, each column's x (relative to the table)
	 * as a short, then resourcePath (writeUTF).
	 */
	public final void load(DataInputStream in) throws IOException {
		super.load(in);
		byte count = in.readByte();
		this.columnX = new short[count];
		for (int i = 0; i < count; i++) {
			this.columnX[i] = in.readShort();
		}
		this.resourcePath = in.readUTF();
	}

	public final int getColumnCount() {
		return this.columnX.length;
	}

	/**
	 * One title per column, drawn in textColor on a bar of color.
	 */
	public final void setHeaders(String[] titles, int color, int textColor) {
		this.headers = titles;
		this.headerColor = color;
		this.headerTextColor = textColor;
	}

	/**
	 * Adds one row below the others: one cell per column. MainCanvas calls it once per server.
	 */
	public final void addRow(TableCell[] cells) {
		this.rows.addElement(cells);
	}

	private int columnWidth(int col) {
		return (col + 1 < this.columnX.length ? this.columnX[col + 1] : this.width) - this.columnX[col];
	}

	public final void paint(Graphics g, short scroll) {
		int rowHeight = GameData.fontHeight + 4;
		int top = this.y - scroll;
		if (this.headers != null) {
			g.setColor(this.headerColor);
			g.fillRect(this.x, top, this.width, rowHeight);
			for (int c = 0; c < this.headers.length; c++) {
				ScreenUtils.drawCharsText(this.headers[c], this.x + this.columnX[c] + (this.columnWidth(c) >> 1), top + 2, GameData.centerAnchor, this.headerTextColor, g);
			}
		}
		// The header takes the first row; e.g. height 260 and rowHeight 20 leave 12 rows.
		int visibleRows = this.height / rowHeight - 1;
		int first = this.index >= visibleRows ? this.index - visibleRows + 1 : 0;
		for (int r = first; r < this.rows.size() && r < first + visibleRows; r++) {
			int rowY = top + (r - first + 1) * rowHeight;
			if (r == this.index) {
				g.setColor(this.highlightColor);
				g.fillRect(this.x, rowY, this.width, rowHeight);
			}
			TableCell[] cells = (TableCell[]) this.rows.elementAt(r);
			for (int c = 0; c < cells.length; c++) {
				cells[c].paint(g, this.x + this.columnX[c], rowY + 2, this.columnWidth(c));
			}
		}
	}

	public final void handleKey(int key) {
		if (key == -1 && this.index > 0) {
			this.index--;
		} else if (key == -2 && this.index < this.rows.size() - 1) {
			this.index++;
		} else {
			super.handleKey(key);
		}
	}

	public final void dispose() {
		this.rows.removeAllElements();
		super.dispose();
	}
}
