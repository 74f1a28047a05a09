/**
 * Holds one entry of a fixed 16-byte table and converts it to and from bytes. parse and serialize
 * share one layout, read and written through ImageDraw helpers: id short at 0, version short at 2,
 * lastDate int at 4, dataSize short at 8, typeFlags byte at 10, fileOffset int at 11 and state
 * byte at 15. parse returns false for null, for a length other than 16, or on any exception.
 * serialize needs recordId to be a decimal number, since it goes through Integer.parseInt. payload
 * and infoIndex are not part of the bytes. The full constructor stamps lastDate through updateDate
 * and packs isFile and dataType into typeFlags.
 */
final class DataRecord {
    public String recordId;
    private short version;
    private int lastDate;
    public short dataSize;
    public byte typeFlags = 0;
    public int fileOffset = -1;
    public byte[] payload;
    public int infoIndex = -1;
    public byte state = 0;
    private static byte RECORD_LENGTH = 16;

    public DataRecord() {
    }

    public DataRecord(String dataId, int dataType, int length, int packetType, byte packetId,
                      boolean isFile, int flags) {
        recordId = dataId;
        version = 0;
        lastDate = -1;
        updateDate();
        dataSize = 0;
        // Bit 7 marks a file, and getDataType reads dataType back from the low 4 bits.
        if (isFile) {
            typeFlags = (byte) (typeFlags | 0x80);
            state = 3;
        }
        typeFlags = (byte) (typeFlags | dataType & 0x0F);
        fileOffset = -1;
    }

    public final String toString() {
        return "[dataType=" + (typeFlags & 0x0F) + "," + "dataId=" + recordId + "," + "version=" + version + "," + "lastDate=" + lastDate + "," + "dataSize=" + dataSize + "," + "isFile=" + isFile() + "," + "state=" + state + "," + "infoIndex=" + infoIndex + "]";
    }

    public final void updateDate() {
        lastDate = (int) ((ScreenUtils.currentTimeMillis() / 1000L)) % 100000000;
    }

    public final boolean parse(byte[] recordBytes) {
        try {
            if (recordBytes == null || recordBytes.length != RECORD_LENGTH) {
                return false;
            }

            recordId = String.valueOf(ImageDraw.readShort(recordBytes, 0));
            version = ImageDraw.readShort(recordBytes, 2);
            lastDate = ImageDraw.readInt(recordBytes, 4);
            dataSize = ImageDraw.readShort(recordBytes, 8);
            typeFlags = recordBytes[10];
            fileOffset = ImageDraw.readInt(recordBytes, 11);
            state = recordBytes[15];

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final byte[] serialize() {
        byte[] data = new byte[RECORD_LENGTH];

        ImageDraw.writeShort(data, 0, Integer.parseInt(recordId));
        ImageDraw.writeShort(data, 2, version);
        ImageDraw.writeInt(data, 4, lastDate);
        ImageDraw.writeShort(data, 8, dataSize);
        data[10] = typeFlags;
        ImageDraw.writeInt(data, 11, fileOffset);
        data[15] = state;

        return data;
    }

    public final boolean isFile() {
        if ((typeFlags & 0x80) != 0) {
            return true;
        }
        return false;
    }

    public final byte getDataType() {
        return (byte) (typeFlags & 0x0F);
    }
}
