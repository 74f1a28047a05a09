import java.io.IOException;
import java.io.InputStream;

/**
 * Big-endian reads from resource streams, and the mirror/flip bits that part data and
 * ItemRenderer.draw use.
 */
public final class DataUtils {

    public static short readShort(InputStream stream) throws IOException {
        int high = stream.read();
        int low = stream.read();
        return (short) ((high << 8) | (low & 0xFF));
    }

    public static int readInt(InputStream stream) throws IOException {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | (stream.read() & 0xFF);
        }
        return value;
    }

    /**
     * Bit 1 mirrors and bit 0 flips, the same bits as a part's flag byte in FrameSet.
     */
    public static byte flipFlags(boolean mirror, boolean flip) {
        return (byte) ((mirror ? 2 : 0) | (flip ? 1 : 0));
    }
}
