/*
 * Draws a fixed region of the first palette image as a stage element; it starts hidden and ignores
 * keys, focus and disposal.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SpriteEntity extends Bounds {

	private byte sourceX;
	private byte sourceY;
	private int transform;

	public SpriteEntity(Stage stage) {
		super(stage);
		this.kind = 4;
		this.visible = false;
	}

	public final void load(DataInputStream stream) {
		try {
			super.load(stream);
			this.visible = false;
		    // The stream must hold sourceX, sourceY and an int transform, in that order, after the
		    // base fields.
		    this.sourceX = stream.readByte();
		    this.sourceY = stream.readByte();
		    this.transform = stream.readInt();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public final void paint(Graphics graphics, short scroll) {
		// The region starts at sourceX, sourceY, takes its size from the element's width and
		// height, and is drawn at the element's position, moved up by scroll.
		ImageDraw.drawRegion(graphics, Palette.entries[0], this.sourceX, this.sourceY, this.width, this.height, this.transform, this.x, this.y - scroll, GameData.textAnchor);
	}

	public final void handleKey(int key) {
	}

	public final void dispose() {
	}

	public final void setActive(boolean focused) {
	}
}
