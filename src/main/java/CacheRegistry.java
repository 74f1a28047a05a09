import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The saved account and settings in the record store, and the resource cache.
 * <p>
 * Resources are kept per type by name. A resource of type t named n is read from the jar file
 * ImageDraw.resourcePath + typeNames[t] + "/" + n + "." + typeNames[t] by the resource's own
 * readFrom. load counts a holder and unload gives it back; the last unload drops the resource.
 * A queued load returns at once with status 1 and the loader thread reads the resource later,
 * so callers check isLoaded before drawing.
 * <p>
 * Record stores: "settings" holds one record, the connection type byte (GameData.connectType)
 * and the count of starts left before the operator lookup (GameData.lookupCountdown).
 * "savedata" holds one record: account (UTF), serial (UTF), registration count (byte,
 * GameData.registerCount) and the last registered account (UTF, GameData.lastRegisteredAccount). "cache" is the
 * cache index, one 16-byte DataRecord per resource that has been read (id, type in the low bits
 * of typeFlags).
 */
public final class CacheRegistry implements Runnable {
    public static final byte TILE_TYPE = 0;
    public static final byte SPRITE_TYPE = 1;
    public static final byte META_TYPE = 2;

    /** Directory and file extension of each type, indexed by type. */
    public static String[] typeNames = {"tile", "sprite", "meta"};

    private static final String SETTINGS_STORE = "settings";
    private static final String SAVE_STORE = "savedata";
    private static final String CACHE_STORE = "cache";

    private static final Object lock = new Object();
    private static Hashtable[] tables = newTables();
    /** Cache index: type + "/" + name to DataRecord. */
    private static Hashtable index = new Hashtable();
    private static Vector queue = new Vector();
    private static Thread loader = null;
    /** Queued loads wait until init has run. */
    private static boolean started = false;

    private CacheRegistry() {
    }

    private static Hashtable[] newTables() {
        Hashtable[] result = new Hashtable[typeNames.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = new Hashtable();
        }
        return result;
    }

    private static ResourceItem create(byte type) {
        ResourceItem item;
        switch (type) {
            case TILE_TYPE:
                item = new TileSet();
                break;
            case SPRITE_TYPE:
                item = new FrameSet();
                break;
            default:
                item = new CacheValue();
                break;
        }
        item.typeIndex = type;
        return item;
    }

    /** The cached resource, created unread when there is none. Call with lock held. */
    private static ResourceItem entry(byte type, String name) {
        ResourceItem item = (ResourceItem) tables[type].get(name);
        if (item == null) {
            item = create(type);
            item.fileName = name;
            tables[type].put(name, item);
        }
        return item;
    }

    /**
     * Returns the resource and counts the caller as a holder until unload. With queued the
     * resource is read by the loader thread; otherwise it is read now, before returning.
     */
    public static Object load(byte type, String name, boolean queued) {
        ResourceItem item;
        synchronized (lock) {
            item = entry(type, name);
            item.refCount++;
            if (queued) {
                if (item.status != 3 && item.status != 1) {
                    enqueue(item);
                }
                return item;
            }
        }
        read(item);
        return item;
    }

    /**
     * Returns the resource only if it is loaded, otherwise null. With read a resource that is
     * missing or not loaded is read now. No holder is counted.
     */
    public static Object lookup(byte type, String name, boolean read) {
        ResourceItem item;
        synchronized (lock) {
            item = read ? entry(type, name) : (ResourceItem) tables[type].get(name);
        }
        if (item == null) {
            return null;
        }
        if (read) {
            read(item);
        }
        return item.isLoaded() ? item : null;
    }

    /**
     * Gives back one hold from load. The last one drops the resource from the cache and the
     * load queue and frees its data.
     */
    public static void unload(ResourceItem item) {
        synchronized (lock) {
            if (--item.refCount > 0) {
                return;
            }
            item.refCount = 0;
            if (tables[item.typeIndex].get(item.fileName) == item) {
                tables[item.typeIndex].remove(item.fileName);
            }
            queue.removeElement(item);
        }
        item.unload();
    }

    /**
     * Drops every resource and the load queue, and writes the cache index, the save data (so
     * the account saved is whatever GameData.fieldValues holds at this moment) and the settings.
     */
    public static void clearAll() {
        Hashtable[] old;
        synchronized (lock) {
            queue.removeAllElements();
            old = tables;
            tables = newTables();
        }
        saveIndex();
        saveSaveData();
        saveSettings();
        for (int i = 0; i < old.length; i++) {
            Enumeration e = old[i].elements();
            while (e.hasMoreElements()) {
                ResourceItem item = (ResourceItem) e.nextElement();
                item.refCount = 0;
                item.unload();
            }
        }
    }

    /**
     * Reads the saved cache index. Records that do not parse are left out.
     */
    public static void loadAll() {
        Hashtable result = new Hashtable();
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(CACHE_STORE, true);
            int last = rs.getNextRecordID();
            for (int id = 1; id < last; id++) {
                DataRecord record = new DataRecord();
                try {
                    if (record.parse(rs.getRecord(id))) {
                        result.put(record.getDataType() + "/" + record.recordId, record);
                    }
                } catch (RecordStoreException e) {
                    // a deleted record id
                }
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } finally {
            close(rs);
        }
        synchronized (lock) {
            index = result;
        }
    }

    /**
     * Queues every resource the cache index lists, so what was used before is read in the
     * background once init has started the loader.
     */
    public static void prepare() {
        synchronized (lock) {
            Enumeration e = index.elements();
            while (e.hasMoreElements()) {
                DataRecord record = (DataRecord) e.nextElement();
                byte type = record.getDataType();
                if (type < 0 || type >= typeNames.length) {
                    continue;
                }
                ResourceItem item = entry(type, record.recordId);
                if (item.status != 3 && item.status != 1) {
                    enqueue(item);
                }
            }
        }
    }

    /**
     * Starts reading queued resources.
     */
    public static void init() {
        synchronized (lock) {
            started = true;
            startLoader();
        }
    }

    /**
     * Rereads the cache index and writes it back, which removes the records that no longer
     * parse.
     */
    public static void restoreCache() {
        loadAll();
        saveIndex();
    }

    /**
     * Reads back the account, serial and registration count. Without a saved record the values
     * stay as they are.
     */
    public static void restoreSaveData() {
        byte[] data = readRecord(SAVE_STORE);
        if (data == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            GameData.fieldValues[0] = in.readUTF();
            GameData.fieldValues[1] = in.readUTF();
            GameData.registerCount = in.readByte();
            GameData.lastRegisteredAccount = in.readUTF();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveSaveData() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(GameData.fieldValues[0]);
            out.writeUTF(GameData.fieldValues[1]);
            out.writeByte(GameData.registerCount);
            out.writeUTF(GameData.lastRegisteredAccount);
            writeRecord(SAVE_STORE, bytes.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads back the connection type and the lookup count and returns true, or returns false when
     * none were saved and leaves them as they are.
     */
    public static boolean restoreSettings() {
        byte[] data = readRecord(SETTINGS_STORE);
        if (data == null || data.length < 2) {
            return false;
        }
        GameData.connectType = data[0];
        GameData.lookupCountdown = data[1];
        return true;
    }

    public static void saveSettings() {
        writeRecord(SETTINGS_STORE, new byte[] {GameData.connectType, GameData.lookupCountdown});
    }

    /** Call with lock held. */
    private static void enqueue(ResourceItem item) {
        item.status = 1;
        queue.addElement(item);
        startLoader();
    }

    /** Call with lock held. */
    private static void startLoader() {
        if (started && loader == null && !queue.isEmpty()) {
            loader = new Thread(new CacheRegistry());
            loader.start();
        }
    }

    /**
     * The loader thread: reads queued resources in order and ends when the queue is empty.
     */
    public void run() {
        while (true) {
            ResourceItem item;
            synchronized (lock) {
                if (queue.isEmpty()) {
                    loader = null;
                    return;
                }
                item = (ResourceItem) queue.elementAt(0);
                queue.removeElementAt(0);
            }
            read(item);
        }
    }

    /**
     * Reads a resource that is not loaded yet from the jar and adds it to the cache index.
     */
    private static void read(ResourceItem item) {
        synchronized (item) {
            if (item.status == 3 || !item.loadFromResource()) {
                return;
            }
        }
        synchronized (lock) {
            String key = item.typeIndex + "/" + item.fileName;
            DataRecord record = (DataRecord) index.get(key);
            if (record == null) {
                index.put(key, new DataRecord(item.fileName, item.typeIndex, 0, 0, item.typeIndex, true, 0));
            } else {
                record.updateDate();
            }
        }
    }

    /**
     * Writes the cache index over the "cache" store.
     */
    private static void saveIndex() {
        Vector records = new Vector();
        synchronized (lock) {
            Enumeration e = index.elements();
            while (e.hasMoreElements()) {
                records.addElement(e.nextElement());
            }
        }
        RecordStore rs = null;
        try {
            try {
                RecordStore.deleteRecordStore(CACHE_STORE);
            } catch (RecordStoreException e) {
                // no index saved yet
            }
            rs = RecordStore.openRecordStore(CACHE_STORE, true);
            for (int i = 0; i < records.size(); i++) {
                byte[] data = ((DataRecord) records.elementAt(i)).serialize();
                rs.addRecord(data, 0, data.length);
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } finally {
            close(rs);
        }
    }

    /** The first record of a store, or null when the store or the record does not exist. */
    static byte[] readRecord(String storeName) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(storeName, false);
            return rs.getRecord(1);
        } catch (RecordStoreException e) {
            return null;
        } finally {
            close(rs);
        }
    }

    /** Writes data as the first record of a store, creating the store or the record. */
    static void writeRecord(String storeName, byte[] data) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(storeName, true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } finally {
            close(rs);
        }
    }

    private static void close(RecordStore rs) {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
    }
}
