/*
 * Reads named nodes from a stream and links them into a graph. load fills the name, two byte
 * fields, four stats and the child names. linkChildren then adds this node to the parents list of
 * each child the registry can look up.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class ItemNode {

	public String name;
	
	public String caption = "Thi\u00ean th\u01b0";
	
	public short level = 1;
	
	public byte kind = 0; 
	 
	public byte flags = 0; 
	 
	public short cost; 
	
	/**
	 * 4个数值
	 */
	public short[] stats = null;
	
	/**
	 * 本节点引用的其他节点名
	 */
	public String[] childNames = null;
	
	/**
	 * childNames中包含本节点的节点
	 */
	public Vector parents = null;
	
	public byte count = 1;
	
	private LayerRegistry resolver;

	public ItemNode(LayerRegistry provider) {
		resolver = provider;
	}

	/**
	 * 把本节点加入childNames所指各节点的parents
	 */
	public final void linkChildren() {
		if (childNames == null) {
			return;
		}
		for (int i = 0; i < childNames.length; i++) {
			ItemNode child = resolver.getNode(childNames[i]);
			// Names the registry does not return are skipped, so link only after the children are
			// registered; repeated names, or a second call, add this node again.
			if (child != null) {
				if (child.parents == null) {
					child.parents = new Vector();
				}
				child.parents.addElement(this);
			}
		}
	}

	/**
	 * @param s 数据输入流
	 * @throws java.io.IOException IO异常
	 */
	public final void load(InputStream s) throws java.io.IOException {
		name = String.valueOf(ImageDraw.readValue(s));
		kind = (byte)s.read();
		flags = (byte)s.read();
		
		stats = new short[4];
		
		for(int i = 0; i < 4; i++)
			stats[i] = ImageDraw.readValue(s);

		// A single byte gives the child count; names, like the node name, are numeric values
		// turned into decimal strings.
		int len = s.read();
		childNames = new String[len];
		for (int i = 0; i < len; i++) {
			childNames[i] = String.valueOf(ImageDraw.readValue(s));
		}
	}

}
