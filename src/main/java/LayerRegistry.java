import java.io.InputStream;
import java.util.Hashtable;

public final class LayerRegistry extends ResourceItem {
    public Hashtable layersByName = null;
    public ItemNode[] layers;

    /**
     * Unknown names return null.
     */
    public ItemNode getLayer(String name) {
        return (ItemNode) this.layersByName.get(name);
    }

    @Override
    public void unload() {
        // Must only run after a successful readFrom, because it dereferences layers and
        // layersByName without null checks.
        int length = this.layers.length;
        for (int i = 0; i < length; i++) {
            ItemNode layer = this.layers[i];
            layer.stats = null;
            layer.childNames = null;
            layer.name = null;
            this.layers[i] = null;
        }
        this.layers = null;
        this.layersByName.clear();
        this.layersByName = null;
    }

    /**
     * All layers are read and indexed first, and resolved only in a second pass. If two layers
     * share a name, the map keeps the later one but the array keeps both. The stream is closed
     * only on success, and any exception returns false.
     */
    @Override
    public boolean readFrom(InputStream inputStream) {
        try {
            int entityCount = inputStream.read();
            this.layers = new ItemNode[entityCount];
            this.layersByName = new Hashtable();
            for (int i = 0; i < entityCount; i++) {
                ItemNode layer = new ItemNode(this);
                layer.load(inputStream);
                this.layers[i] = layer;
                this.layersByName.put(layer.name, layer);
            }
            // At this point every layer is already in layers and layersByName, so resolve runs on
            // a complete set whatever the file order.
            for (int i2 = 0; i2 < entityCount; i2++) {
                ItemNode layer = this.layers[i2];
                layer.linkChildren();
            }
            inputStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
