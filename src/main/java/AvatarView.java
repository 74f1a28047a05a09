import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One character as the character screen shows it: a role of the account (reply 20) or a creation
 * template (reply 18). Its picture is /role/{classId}.png, a strip of four equal frames, one per
 * facing (0 up, 1 right, 2 down, 3 left); it is loaded on the first draw and dropped by release.
 */
public final class AvatarView {
    public int id;
    /** The look of the character: templates are classes job * 2 + gender, as the server numbers them. */
    public int classId;
    public String name = "";
    public int job;
    public byte gender;
    public byte country;
    public short level;
    public String mapName = "";
    /** Set by the server for a name that breaks its rules; such a role must be renamed first. */
    public boolean needsRename;
    private Image picture = null;

    /**
     * Draws the frame of the given facing with its anchor point at (x, y).
     */
    public final void draw(Graphics g, int x, int y, int facing, int anchor) {
        if (this.picture == null) {
            this.picture = ScreenUtils.loadImage("/role/" + this.classId + ".png");
            if (this.picture == null) {
                return;
            }
        }
        int frameWidth = this.picture.getWidth() / 4;
        g.drawRegion(this.picture, facing * frameWidth, 0, frameWidth, this.picture.getHeight(), Sprite.TRANS_NONE, x, y, anchor);
    }

    public final void release() {
        this.picture = null;
    }
}
