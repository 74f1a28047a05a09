/*
 * Shows a scrollable grid of item cells, moves a cursor over it with the direction keys, and hands
 * focus back to the owning stage when the cursor hits an edge. load reads the grid size, paint
 * draws the visible rows, and handleKey and atEdge share the same edge tests. The idleTicks
 * counter links input to drawing: setActive and every key press reset it, paint raises it, and
 * paintCursorLabel shows the item popup only while it stays low. All cell indexes are computed as
 * row * columns + col.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class ItemGrid extends Bounds {

	/**
	 * Item per cell; a null entry is an empty slot.
	 */
	ItemInfo[] cells = null;
	/**
	 * Optional per-cell flags: when present, a true entry makes the cell draw as an empty slot
	 * even if it holds an item, and paint sets the flag for every null cell it meets.
	 */
	boolean[] revealed = null;
	boolean active = false;
	/**
	 * -1 means no selection; any other value adds the selectedCell highlight and stops the cursor
	 * from handing focus to the stage at the edges.
	 */
	byte selectionMode = -1;
	byte selectedCell; //
	private int scrollY;
	private byte cellSize = 20;
	boolean showBlanks = false; //
	byte cursorCol;
	byte cursorRow;
	private byte visibleRows;
	byte totalRows;
	byte columns;
	boolean showLabels = false;
	String[] labels;
	byte[] slotIcons;
	GameScreen renderer = null;
	byte[] colors;
	/**
	 * Frames since the last key press or activation, capped at 42 by paint so the byte cannot
	 * overflow.
	 */
	private byte idleTicks = 0;

	public final void setRenderer(GameScreen r) {
		this.renderer = r;
	}

	public ItemGrid(Stage s) {
		super(s);
		this.kind = 12;
	}

	/**
	 * Reads the base fields, then the row and column counts; visibleRows is how many 20-pixel
	 * cells fit the height, so a height of 70 gives 3.
	 */
	public final void load(DataInputStream stream) {
		try {
			super.load(stream);
			this.totalRows = stream.readByte();
			this.columns = stream.readByte();
			this.visibleRows = (byte) (this.height / this.cellSize);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Draws only a window of rows, draws an item or an empty slot per cell, then the selection
	 * highlight, the cursor and the popup, all shifted up by scroll.
	 */
	public final void paint(Graphics graphics, short scroll) { // draw grid
		if (this.cells == null) {
			return;
		}

		this.scrollY = scroll;
		if (this.idleTicks < 42) {
			this.idleTicks = (byte) (this.idleTicks + 1);
		}

		byte rowCount;
		byte endRow;
		byte firstRow;
		// When there are more rows than fit, the window scrolls so the cursor row is the last
		// visible one: with 3 visible rows and cursorRow 4, rows 2 to 4 are drawn.
		if ((rowCount = (byte) ScreenUtils.ceilDivide(this.cells.length, this.columns)) > this.visibleRows) {
			if (this.cursorRow + 1 > this.visibleRows) {
				firstRow = (byte) (this.cursorRow + 1 - this.visibleRows);
				endRow = (byte) (firstRow + this.visibleRows);
			} else {
				firstRow = 0;
				endRow = this.visibleRows;
			}
		} else {
			firstRow = 0;
			endRow = rowCount;
		}

		int pos;
		boolean filled;
		for (byte row = firstRow; row < endRow; ++row) { // row
			for (byte col = 0; col < this.columns; ++col) { // col
				byte index;
				// The cast to byte means grids of more than 128 cells would give wrong indexes;
				// cells past the end of a partial last row are skipped or drawn as blanks.
				if ((index = (byte) (row * this.columns + col)) < this.cells.length) {
					filled = false;
					if (this.revealed == null) {
						if (this.cells[index] != null) {
							filled = true;
						}
					} else {
						if (this.cells[index] == null) {
							this.revealed[index] = true;
						}

						if (!this.revealed[index]) {
							filled = true;
						}
					}

					if (filled) {
						pos = row - firstRow;
						this.renderer.drawItem(this.x + col * this.cellSize + 2, this.y - scroll + pos * this.cellSize + 2, graphics, this.cells[index]);
						if (this.colors != null) {
							// Border colour is chosen per column, not per cell.
							graphics.setColor(GameData.campColors[this.colors[col]]);
							graphics.drawRect(this.x + col * this.cellSize + 1, this.y - scroll + pos * this.cellSize + 1, this.cellSize - 3, this.cellSize - 3);
						}
					} else {
						pos = row - firstRow;
						this.renderer.drawEmptySlot(this.x + col * this.cellSize, this.y - scroll + pos * this.cellSize, graphics);
						if (this.showLabels) {
							GameScreen.drawItemIcon(this.x + col * this.cellSize + 2, this.y - scroll + pos * this.cellSize + 2, this.slotIcons[index], graphics);
						}

						if (this.colors != null) {
							graphics.setColor(GameData.campColors[this.colors[col]]);
							graphics.drawRect(this.x + col * this.cellSize + 2, this.y - scroll + pos * this.cellSize + 2, this.cellSize - 4, this.cellSize - 4);
							graphics.drawRect(this.x + col * this.cellSize + 1, this.y - scroll + pos * this.cellSize + 1, this.cellSize - 4, this.cellSize - 4);
						}
					}

					// The yellow highlight alternates every 2 frames between an 18-pixel and a
					// 22-pixel square, so the selected cell appears to pulse.
					if (this.selectionMode != -1) {
						if (this.selectedCell == index) {
							graphics.setColor(16776960);
							if (this.stage.frameCounter % 4 < 2) {
								graphics.drawRect(this.x + col * this.cellSize, this.y - scroll + (row - firstRow) * this.cellSize, 18, 18);
							} else {
								graphics.drawRect(this.x + col * this.cellSize - 2, this.y - scroll + (row - firstRow) * this.cellSize - 2, 22, 22);
							}
						}
					}
				} else if (this.showBlanks) {
					this.renderer.drawBlankSlot(this.x + col * this.cellSize, this.y - scroll + (row - firstRow) * this.cellSize, graphics);
				}
			}
		}

		if (this.active) {
			pos = this.x + this.cursorCol * this.cellSize;
			int top = (this.cursorRow - firstRow) * this.cellSize + this.y - scroll;
			int cellWidth = this.cellSize;
			int cellHeight = this.cellSize;
			graphics.setColor(255, 255, 0);
			// blinking cursor frame
			if (this.stage.frameCounter % 6 < 3) {
				ScreenUtils.drawCornerMarks(pos, top, cellWidth - 1, cellHeight - 1, graphics);
				ScreenUtils.drawCornerMarks(pos - 1, top - 1, cellWidth + 1, cellHeight + 1, graphics);
			} else {
				ScreenUtils.drawCornerMarks(pos + 2, top + 2, cellWidth - 5, cellHeight - 5, graphics);
				ScreenUtils.drawCornerMarks(pos + 1, top + 1, cellWidth - 3, cellHeight - 3, graphics);
			}
		}

		if (this.cursorRow * this.columns + this.cursorCol < this.cells.length) {
			filled = false;
			// Unlike the cell loop, without flags the popup is requested even when the cursor cell
			// is null.
			if (this.revealed == null) {
				filled = true;
			} else {
				if (this.cells[this.cursorRow * this.columns + this.cursorCol] == null) {
					this.revealed[this.cursorRow * this.columns + this.cursorCol] = true;
				}

				if (!this.revealed[this.cursorRow * this.columns + this.cursorCol]) {
					filled = true;
				}
			}

			if (filled) {
				this.paintCursorLabel(graphics, firstRow);
			}
		}
	}

	/**
	 * The popup is shown always in the renderer's special mode, and otherwise only while idleTicks
	 * is between 1 and 40, about 40 paints after the last key press or activation.
	 */
	public final void paintCursorLabel(Graphics graphics, int firstRow) {
		boolean show;
		if (this.renderer.isSpecialMode()) {
			show = true;
		} else {
			boolean recent = false;
			if (this.idleTicks >= 1 && this.idleTicks <= 40) {
				recent = true;
			}

			show = recent;
		}

		if (show && this.active) {
			// The popup is anchored at the right edge of the cursor cell, just below its row.
			this.renderer.drawItemPopup(this.cells[this.cursorRow * this.columns + this.cursorCol], this.x + this.cursorCol * this.cellSize + this.cellSize, (this.cursorRow - firstRow + 1) * this.cellSize + this.y - this.scrollY, graphics);
			if (this.cells[this.cursorRow * this.columns + this.cursorCol] == null && this.showLabels) {
				GameScreen.drawPopup(this.labels[this.cursorRow * this.columns + this.cursorCol], this.x + this.cursorCol * this.cellSize + this.cellSize, (this.cursorRow - firstRow + 1) * this.cellSize + this.y - this.scrollY, graphics, 16762624);
			}

		}
	}

	/**
	 * Key codes -1 to -4 are up, down, left and right; each resets idleTicks so the popup shows
	 * again.
	 */
	public final void handleKey(int key) {
		int rows = ScreenUtils.ceilDivide(this.cells.length, this.columns);
		int count = this.cells.length;
		int nextIndex;
		if (key == -1) { // up
			this.idleTicks = 0;
			if (this.cursorRow != 0) {
				--this.cursorRow;
			} else if (this.selectionMode == -1) {
				this.stage.moveFocus(this.id, key);
			}
		} else if (key == -2) { // down
			this.idleTicks = 0;
			if (this.cursorRow == rows - 1) {
				if (this.selectionMode == -1) {
					this.stage.moveFocus(this.id, key);
				}
			} else if ((nextIndex = this.cursorCol + (this.cursorRow + 1) * this.columns) >= count) {
				this.cursorCol = 0;
				++this.cursorRow;
			} else if (nextIndex < count) {
				++this.cursorRow;
			}
		} else if (key == -3) { // left
			this.idleTicks = 0;
			if (this.cursorCol != 0) {
				--this.cursorCol;
			} else {
				if (this.selectionMode == -1) {
					this.stage.moveFocus(this.id, key);
				}

				// Unless the stage's pendingAction is -1000, left at column 0 wraps to the end of
				// the previous row, or from the top row to the last cell; for 7 cells in 3 columns
				// that is row 2, column 6 % 9 % 3 = 0.
				if (this.stage.pendingAction != -1000) {
					if (this.cursorRow > 0) {
						--this.cursorRow;
						this.cursorCol = (byte) (this.columns - 1);
					} else {
						this.cursorRow = (byte) ((count - 1) / this.columns);
						this.cursorCol = (byte) ((count - 1) % (this.columns * (this.cursorRow + 1)) % this.columns);
					}
				}
			}
		} else if (key == -4) { // right
			this.idleTicks = 0;
			// Right counts as at the edge on the last column, or when the cursor index equals
			// totalRows - 1.
			if (this.cursorCol == this.columns - 1 || this.cursorIndex() == this.totalRows - 1) {
				if (this.selectionMode == -1) {
					this.stage.moveFocus(this.id, key);
				}

				if (this.stage.pendingAction != -1000) {
					if ((this.cursorRow + 1) * this.columns < count) {
						++this.cursorRow;
						this.cursorCol = 0;
					} else {
						this.cursorRow = 0;
						this.cursorCol = 0;
					}
				}
			} else if ((nextIndex = this.cursorCol + 1 + this.cursorRow * this.columns) < count) {
				++this.cursorCol;
			} else {
				this.cursorRow = 0;
				this.cursorCol = 0;
			}
		}

	}

	// check if at edge
	public final boolean atEdge(int key) {
		int rows = ScreenUtils.ceilDivide(this.cells.length, this.columns);
		if (key == -1) { // up
			if (this.cursorRow == 0) {
				return true;
			}
		} else if (key == -2) { // down
			if (this.cursorRow == rows - 1) {
				return true;
			}
		} else if (key == -3) { // left
			if (this.cursorCol == 0) {
				return true;
			}
		} else if (key == -4 && (this.cursorCol == this.columns - 1 || this.cursorIndex() == this.totalRows - 1)) {
			return true;
		}

		return false;
	}

	public final byte cursorIndex() {
		return (byte) (this.cursorRow * this.columns + this.cursorCol);
	}

	/**
	 * Does no bounds check, so the cursor must be on an existing cell; the result is null for an
	 * empty slot.
	 */
	public final ItemInfo currentCell() {
		return this.cells[this.cursorRow * this.columns + this.cursorCol];
	}

	public final void dispose() {
		// With cells null, paint returns at once.
		this.cells = null;
	}

	/**
	 * Focusing the grid resets idleTicks so the popup of the current cell shows again.
	 */
	public final void setActive(boolean focused) {
		this.active = focused;
		if (this.active) {
			this.idleTicks = 0;
		}

	}
}
