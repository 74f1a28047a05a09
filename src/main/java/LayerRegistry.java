import java.io.InputStream;
import java.util.Hashtable;

public final class LayerRegistry extends ResourceItem {
    public Hashtable nodesByName = null;
    public ItemNode[] nodes;

    /**
     * Unknown names return null.
     */
    public ItemNode getNode(String name) {
        return (ItemNode) this.nodesByName.get(name);
    }

    @Override
    public void unload() {
        // Must only run after a successful readFrom, because it dereferences nodes and
        // nodesByName without null checks.
        int length = this.nodes.length;
        for (int i = 0; i < length; i++) {
            ItemNode node = this.nodes[i];
            node.stats = null;
            node.childNames = null;
            node.name = null;
            this.nodes[i] = null;
        }
        this.nodes = null;
        this.nodesByName.clear();
        this.nodesByName = null;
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
            this.nodes = new ItemNode[entityCount];
            this.nodesByName = new Hashtable();
            for (int i = 0; i < entityCount; i++) {
                ItemNode node = new ItemNode(this);
                node.load(inputStream);
                this.nodes[i] = node;
                this.nodesByName.put(node.name, node);
            }
            // At this point every node is already in nodes and nodesByName, so linkChildren runs on
            // a complete set whatever the file order.
            for (int i = 0; i < entityCount; i++) {
                ItemNode node = this.nodes[i];
                node.linkChildren();
            }
            inputStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
