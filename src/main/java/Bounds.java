import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * One element of a Stage layout: its stage, type code, id, rectangle and the ids that the arrow
 * keys move focus to. kind is the type code that Stage.readElements reads before the element
 * (1 TextLabel, 2 InputField, 3 TextBox, 4 SpriteEntity, 5 ColumnTable, 6 FrameBox, 7 SpriteButton,
 * 8 RowTable, 9 ItemList, 10 ListEntry, 11 TextButton, 12 ItemGrid).
 */
public abstract class Bounds {

	Stage stage;
	int kind;
	byte id;
	int x;
	int y;
	short width;
	int height;
	/** Ids of the elements that keys -1 to -4 move focus to; -1 keeps focus in place. */
	byte linkUp = -1;
	byte linkDown = -1;
	byte linkLeft = -1;
	byte linkRight = -1;
	boolean visible = true;
	/** Set by setActive while the stage has this element focused. */
	boolean active = false;

	public Bounds(Stage stage) {
		this.stage = stage;
	}

	/**
	 * The part every element starts with: id as a byte; x, y, width and height as shorts; then the
	 * up, down, left and right link ids as bytes. Subclasses read their own data after it.
	 */
	public void load(DataInputStream in) throws IOException {
		this.id = in.readByte();
		this.x = in.readShort();
		this.y = in.readShort();
		this.width = in.readShort();
		this.height = in.readShort();
		this.linkUp = in.readByte();
		this.linkDown = in.readByte();
		this.linkLeft = in.readByte();
		this.linkRight = in.readByte();
	}

	/**
	 * scroll is the stage's scroll offset, subtracted from y.
	 */
	public abstract void paint(Graphics g, short scroll);

	/**
	 * An element that does not use a key hands it to the stage: arrows follow the links, and a key
	 * that does not move focus is left in stage.pendingAction.
	 */
	public void handleKey(int key) {
		this.stage.moveFocus(this.id, key);
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Called by Stage.reset before the element is dropped; releases the link back to the stage.
	 */
	public void dispose() {
		this.stage = null;
	}
}
