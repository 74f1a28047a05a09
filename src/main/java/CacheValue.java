import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Meta resource (type 2): a table of entries by short id. The file is a short count, then for
 * each entry a short id and a UTF string.
 */
public final class CacheValue extends ResourceItem {
    private Hashtable entries = new Hashtable();

    public boolean readFrom(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        short count = in.readShort();
        for (int i = 0; i < count; i++) {
            short id = in.readShort();
            this.entries.put(String.valueOf(id), in.readUTF());
        }
        return true;
    }

    /**
     * Adds to map, by the decimal string of the id, the entry of each id this table holds; the
     * map is created when null.
     */
    public final Hashtable addEntries(short[] ids, Hashtable map) {
        if (map == null) {
            map = new Hashtable();
        }
        for (int i = 0; i < ids.length; i++) {
            Object entry = this.entries.get(String.valueOf(ids[i]));
            if (entry != null) {
                map.put(String.valueOf(ids[i]), entry);
            }
        }
        return map;
    }

    public void reset() {
        this.entries.clear();
        super.reset();
    }
}
