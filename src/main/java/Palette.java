import javax.microedition.lcdui.Image;

/**
 * Shared drawing resources: the 32 named colours of ColorPalette by index, and the UI sprite
 * sheet that Stage's SpriteEntity elements cut their regions from.
 */
public final class Palette {
    /** ColorPalette's table, 0 to 31; ScreenUtils.getTableValue reads indices up to 16. */
    public static final int[] colors = new int[32];
    /** entries[0] is the UI sprite sheet, set by GameData.loadCommonImages. */
    public static final Image[] entries = new Image[1];

    static {
        for (byte i = 0; i < colors.length; i++) {
            colors[i] = ColorPalette.getColor(i);
        }
    }

    private Palette() {
    }
}
