import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Image drawing helpers over MIDP 2.0 Graphics.drawRegion, and big-endian number packing for
 * byte arrays and streams.
 */
public final class ImageDraw {
    /**
     * Folder that resource files are read from: ResourceItem opens resourcePath + dir + "/" +
     * name + "." + dir, beside the UI layouts in /data/ui.
     */
    public static final String resourcePath = "/data/";

    private ImageDraw() {
    }

    /**
     * Draws the w x h region at (srcX, srcY) of image, turned by transform (a Sprite.TRANS_*
     * value, 0 for none), with its anchor point at (destX, destY). The arguments after g and
     * image are in Graphics.drawRegion's order.
     */
    public static void drawRegion(Graphics g, Image image, int srcX, int srcY, int w, int h, int transform,
                                  int destX, int destY, int anchor) {
        g.drawRegion(image, srcX, srcY, w, h, transform, destX, destY, anchor);
    }

    /**
     * Draws the w x h region at (srcX, srcY) with its top-left corner at (destX, destY), mirrored
     * left-right when mirrorX is set and upside down when mirrorY is set (both: turned 180).
     */
    public static void drawFlipped(Graphics g, Image image, int srcX, int srcY, int w, int h, int destX, int destY,
                                   boolean mirrorX, boolean mirrorY) {
        int transform = Sprite.TRANS_NONE;
        if (mirrorX && mirrorY) {
            transform = Sprite.TRANS_ROT180;
        } else if (mirrorX) {
            transform = Sprite.TRANS_MIRROR;
        } else if (mirrorY) {
            transform = Sprite.TRANS_MIRROR_ROT180;
        }
        g.drawRegion(image, srcX, srcY, w, h, transform, destX, destY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Fills a cornerW x cornerH square of color inside each corner of the box at (x, y) that is
     * width x height.
     */
    public static void drawCorners(Graphics g, int x, int y, int cornerW, int cornerH, int width, int height, int color) {
        g.setColor(color);
        g.fillRect(x, y, cornerW, cornerH);
        g.fillRect(x + width - cornerW, y, cornerW, cornerH);
        g.fillRect(x, y + height - cornerH, cornerW, cornerH);
        g.fillRect(x + width - cornerW, y + height - cornerH, cornerW, cornerH);
    }

    /**
     * Writes value with its last decimals digits after a decimal point: 1234 with 2 gives
     * "12.34", 5 with 2 gives "0.05" and -15 with 1 gives "-1.5".
     */
    public static String formatNumber(int value, byte decimals) {
        long magnitude = value;
        String sign = "";
        if (magnitude < 0L) {
            sign = "-";
            magnitude = -magnitude;
        }
        StringBuffer digits = new StringBuffer(String.valueOf(magnitude));
        // Leading zeros so that at least one digit stays in front of the point.
        while (digits.length() <= decimals) {
            digits.insert(0, '0');
        }
        if (decimals > 0) {
            digits.insert(digits.length() - decimals, '.');
        }
        return digits.insert(0, sign).toString();
    }

    /** Reads the big-endian short at data[offset], data[offset + 1]. */
    public static short readShort(byte[] data, int offset) {
        return (short) ((data[offset] & 0xFF) << 8 | data[offset + 1] & 0xFF);
    }

    /** Reads the big-endian int in data[offset] to data[offset + 3]. */
    public static int readInt(byte[] data, int offset) {
        return (data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16
                | (data[offset + 2] & 0xFF) << 8 | data[offset + 3] & 0xFF;
    }

    /** Writes the low 16 bits of value big-endian into data[offset], data[offset + 1]. */
    public static void writeShort(byte[] data, int offset, int value) {
        data[offset] = (byte) (value >> 8);
        data[offset + 1] = (byte) value;
    }

    /** Writes value big-endian into data[offset] to data[offset + 3]. */
    public static void writeInt(byte[] data, int offset, int value) {
        data[offset] = (byte) (value >> 24);
        data[offset + 1] = (byte) (value >> 16);
        data[offset + 2] = (byte) (value >> 8);
        data[offset + 3] = (byte) value;
    }

    /**
     * Reads a big-endian short from the next two bytes of s, the same layout as readShort.
     */
    public static short readValue(InputStream s) throws IOException {
        int high = s.read();
        int low = s.read();
        return (short) ((high & 0xFF) << 8 | low & 0xFF);
    }
}
