/*
 * A cached resource whose status becomes 3 after a successful read and 2 after a failed one. Both
 * loaders pass a stream to readFrom, and the base readFrom reads nothing and reports success. Data
 * comes from a bundled resource path built from the type's directory name and fileName, or from a
 * byte array. next and parent link items together, and reset clears the links, counters and
 * status, which unload relies on.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceItem extends BaseResource {

    public byte status = 0;
    public short refCount = 0;
    public short version;
    public String fileName;
    public byte typeIndex;
    public boolean dirty = false;
    public byte pendingCount = 0;
    public ResourceItem next;
    public ResourceItem parent;


    /**
     * fileName holds the decimal id, so a non-numeric name makes parseInt throw
     * NumberFormatException.
     */
    public final int getNumericId() {
        if (fileName == null) {
            return -1;
        }
        return Integer.parseInt(fileName);
    }


    /**
     * Leaves refCount, version, fileName and typeIndex as they are.
     */
    public void reset() {
        next = null;
        parent = null;


        pendingCount = 0;
        dirty = false;
        status = 0;
    }

    public boolean isLoaded() {
        if (status == 3) {
            return true;
        }
        return false;
    }


    public boolean loadFromResource() {
        InputStream stream = null;
        try {
            String directory = CacheRegistry.typeNames[typeIndex];
            // For directory d and file name 12, the path is resourcePath followed by d/12.d.
            stream = getClass().getResourceAsStream(new StringBuffer().append(ImageDraw.resourcePath).append(directory).append("/").append(fileName).append(".").append(directory).toString());
            if (readFrom(stream)) {
                status = 3;
                return true;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException ex) {
            }
        }
        status = 2;
        return false;
    }


    public boolean loadFromBytes(byte[] data) {
        try {
            InputStream stream = new ByteArrayInputStream(data);
            if (readFrom(stream)) {
                status = 3;
                return true;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        status = 2;
        return false;
    }

    /**
     * Drops what readFrom read; subclasses free their own data and call this. The resource
     * counts as not loaded afterwards.
     */
    public void unload() {
        reset();
    }

    public boolean readFrom(InputStream stream) throws IOException {
        return true;
    }
}
