/**
 * One node of a FrameSet's node layout (layout type 2): entryCount entries, each a type byte and
 * a list of byte parts.
 */
public final class LayerNode {
    public boolean enabled;
    public short entryCount;
    public byte[] entryTypes;
    public byte[][][] entryData;
}
