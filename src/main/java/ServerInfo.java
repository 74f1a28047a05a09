/**
 * Plain fields of one entry: offset, pixel size, flags, label, text, type and x position.
 */
public final class ServerInfo {

    public short offset;

    public short widthPx;
    public short heightPx;
    public byte flags;
    public String label;
    String text = "";
    public byte type;
    public short posX;
}
