/**
 * Three parallel per-entry arrays (a byte, a size and an offset), which stay null until allocate
 * creates all three at one length.
 */
public final class IndexTable {

    public byte[] bytes = null;
    public short[] sizes = null;
    public short[] offsets = null;

    public IndexTable() {
    }

    public final void allocate(byte count) {
        bytes = new byte[count];
        sizes = new short[count];
        offsets = new short[count];
    }
}
