import java.io.ByteArrayOutputStream;

/**
 * The one packet buffer of the client, for replies read and requests written alike. Both sides
 * are big-endian: a byte is one byte, a boolean one byte 0 or 1, a short two, an int four, and a
 * String an unsigned 16-bit byte count followed by modified UTF-8, as DataOutputStream.writeUTF
 * writes it. Reading past the end throws ArrayIndexOutOfBoundsException, which the list readers
 * catch to keep the rows read so far.
 */
public final class ByteReader {

    /**
     * Bytes at the start of a login reply's server list that the client does not interpret. The
     * stand-in login server writes this many bytes there.
     */
    public static final int HEADER_LENGTH = 4;

    private byte[] data = new byte[0];

    private int position = 0;

    private ByteArrayOutputStream output = new ByteArrayOutputStream();

    /**
     * Starts reading data from its first byte.
     */
    public final void setData(byte[] data) {
        this.data = data;
        position = 0;
    }

    public final byte readByte() {
        return data[position++];
    }

    public final short readShort() {
        int high = data[position++] & 0xFF;
        return (short) ((high << 8) | (data[position++] & 0xFF));
    }

    public final int readInt() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | (data[position++] & 0xFF);
        }
        return value;
    }

    /**
     * Reads one byte as a boolean: any value but 0 is true.
     */
    public final boolean readFlag() {
        return data[position++] != 0;
    }

    /**
     * Decodes modified UTF-8: one byte below 0x80, two bytes 110xxxxx 10xxxxxx, three bytes
     * 1110xxxx 10xxxxxx 10xxxxxx.
     */
    public final String readString() {
        int end = (readShort() & 0xFFFF) + position;
        if (end > data.length) {
            throw new ArrayIndexOutOfBoundsException(end);
        }
        StringBuffer text = new StringBuffer(end - position);
        while (position < end) {
            int c = data[position++] & 0xFF;
            if (c < 0x80) {
                text.append((char) c);
            } else if ((c & 0xE0) == 0xC0) {
                text.append((char) (((c & 0x1F) << 6) | (data[position++] & 0x3F)));
            } else {
                int middle = data[position++] & 0x3F;
                text.append((char) (((c & 0x0F) << 12) | (middle << 6) | (data[position++] & 0x3F)));
            }
        }
        return text.toString();
    }

    /**
     * Steps over the fixed header of a server list (HEADER_LENGTH bytes).
     */
    public final void skipHeader() {
        position += HEADER_LENGTH;
    }

    /**
     * Empties the written request, so the next writes start a new one.
     */
    public final void reset() {
        output.reset();
    }

    /**
     * The same as reset().
     */
    public final void clear() {
        reset();
    }

    public final void write(byte value) {
        output.write(value);
    }

    public final void write(boolean value) {
        output.write(value ? 1 : 0);
    }

    public final void write(String value) {
        writeString(value);
    }

    public final void writeByte(byte value) {
        output.write(value);
    }

    public final void writeBoolean(boolean value) {
        output.write(value ? 1 : 0);
    }

    public final void writeInt(int value) {
        output.write(value >>> 24);
        output.write(value >>> 16);
        output.write(value >>> 8);
        output.write(value);
    }

    /**
     * Encodes as DataOutputStream.writeUTF: character 0 and characters above 0x7F take two or
     * three bytes, and the byte count is written first as an unsigned short.
     */
    public final void writeString(String value) {
        ByteArrayOutputStream utf = new ByteArrayOutputStream(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c >= 0x01 && c <= 0x7F) {
                utf.write(c);
            } else if (c <= 0x7FF) {
                utf.write(0xC0 | (c >> 6));
                utf.write(0x80 | (c & 0x3F));
            } else {
                utf.write(0xE0 | (c >> 12));
                utf.write(0x80 | ((c >> 6) & 0x3F));
                utf.write(0x80 | (c & 0x3F));
            }
        }
        byte[] bytes = utf.toByteArray();
        output.write(bytes.length >>> 8);
        output.write(bytes.length);
        output.write(bytes, 0, bytes.length);
    }

    /**
     * A copy of what was written since the last reset.
     */
    public final byte[] toBytes() {
        return output.toByteArray();
    }

    /**
     * The same as toBytes().
     */
    public final byte[] toByteArray() {
        return toBytes();
    }
}
