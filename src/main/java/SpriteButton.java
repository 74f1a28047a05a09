import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * UI element drawn through a sprite renderer, with an optional blinking
 * selection frame.
 */
public final class SpriteButton extends Bounds {
    Animation animation;        // animation data reference
    boolean flashing;           // selection flash flag
    private boolean lit;        // variant selector
    SpriteRenderer renderer;    // renderer for this object
    private byte frameCounter;  // frame counter (0-42)

    public SpriteButton(Stage stage) {
        super(stage);
        this.animation = null;
        this.flashing = false;
        this.lit = false;
        this.renderer = null;
        this.frameCounter = (byte) 0;
        this.kind = 7;
    }

    /**
     * Load base fields, then the local flags.
     */
    public void load(DataInputStream in) {
        try {
            // Base fields come first, then two flags and one discarded byte. This order must match
            // the data.
            super.load(in);

            this.flashing = in.readBoolean();
            this.lit = in.readBoolean();

            in.readByte(); // skipped
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Render this object at position (x, y - scrollY).
     * If flashing is set, draws a blinking yellow frame and, during frames 1-40,
     * the animation overlay.
     */
    public void paint(Graphics g, short scrollY) {
        // The counter stops at 42 so the byte never wraps. setActive(true) restarts it at 0.
        if (this.frameCounter < 42) this.frameCounter++;

        // lit chooses between the animated or plain draw and the static draw.
        if (this.lit) {
            if (this.animation != null) {
                if (this.renderer != null) {
                    this.renderer.drawWithAnimation(this.x + 2, this.y - scrollY, g, this.animation);
                }
            } else if (this.renderer != null) {
                this.renderer.draw(this.x, this.y - scrollY, g);
            }
        } else if (this.renderer != null) {
            this.renderer.drawStatic(this.x, this.y - scrollY, g);
        }

        if (this.flashing) {
            int top = this.y - scrollY;
            g.setColor(255, 255, 0);
            // Every 3 ticks the frame switches between an outer pair and an inner pair of
            // outlines, which makes it blink.
            if (this.stage.frameCounter % 6 < 3) {
                ScreenUtils.drawCornerMarks(this.x, top, this.width - 1, this.height - 1, g);
                ScreenUtils.drawCornerMarks(this.x - 1, top - 1, this.width + 1, this.height + 1, g);
            } else {
                ScreenUtils.drawCornerMarks(this.x + 2, top + 2, this.width - 5, this.height - 5, g);
                ScreenUtils.drawCornerMarks(this.x + 1, top + 1, this.width - 3, this.height - 3, g);
            }
            // The counter is incremented before this check, so the overlay shows on the first 40
            // renders after flashing is turned on.
            if (this.renderer != null && this.frameCounter >= 1 && this.frameCounter <= 40) {
                this.renderer.drawEffect(this.animation, this.x + 20, this.y - scrollY, g);
            }
        }
    }

    /**
     * Forward a value for this element's id to the owner.
     */
    public void handleKey(int key) {
        this.stage.moveFocus(this.id, key);
    }

    /**
     * Clear the current animation.
     */
    public void dispose() {
        this.animation = null;
    }

    /**
     * Set the flashing (selection highlight) state.
     */
    public void setActive(boolean focused) {
        this.flashing = focused;
        if (this.flashing) {
            this.frameCounter = (byte) 0;
        }
    }
}
