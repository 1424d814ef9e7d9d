package pl.com.galmelix.xml.parse;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Container für Objekte des Typs "Item".
 */
public class ItemBlock extends XmlNodeHolder {
	public final static String elementName;

	private ArrayList items = new ArrayList();
	private MetaBlock meta = null;
	private InfoBlock info = null;

	public ItemBlock() {
		super();
	}

	public InfoBlock getInfo() {
		return info;
	}

	public void setInfo(InfoBlock info) {
		this.info = info;
	}

	public MetaBlock getMeta() {
		return meta;
	}

	public void setMeta(MetaBlock meta) {
		this.meta = meta;
	}

	public ArrayList<Item> getItems() {
		return this.items;
	}

	public Item[] getItemArray() {
		Item[] arr = new Item[this.items.size()];
		return (Item[]) this.items.toArray(arr);
	}

	public void addItem(Item item) {
		this.items.add(item);
	}

	/**
	 * Parst einen ItemBlock, der als Org.W3c.Dom.Node vorliegt.
	 * 
	 * @param node
	 *            Org.W3c.Dom.Node (Knoten für ein ItemBlock )
	 * @throws Exception
	 *             wenn kein Item enthalten ist oder ein Parsefehler vorliegt
	 * @return ItemBlock
	 */
	public static ItemBlock parse(Node node) throws Exception {
		ItemBlock man = new ItemBlock();
		man.setNode(node);
		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); ++i) {
			if (list.item(i).getLocalName() == null) {
				continue;
			}
			if (list.item(i).getLocalName().equals(strings[2])) {
				Item it = Item.parse(list.item(i));
				man.items.add(it);
			}
		}
		if (man.items.size() == 0)
			throw new Exception(strings[1]);
		if (list.getLength() == 0)
			throw new Exception(strings[0]);
		return man;
	}

	public byte[] encode(String encoding, String newLine) {
		XmlWriter xwr = new XmlWriter(encoding, newLine);
		xwr.writeIndentedLine(elementName, this.getDirty());
		if (this.getItems().size() > 0) {
			Item[] items = this.getItemArray();
			for (int i = 0; i < items.length; i++) {
				byte[] arr = items[i].encode(encoding + "", newLine);
				xwr.writeRawBytes(arr);
			}
		}
		xwr.writeOpenTag(elementName);
		return xwr.toBytes();
	}
	private static final String[] strings;

	static {
		String[] ss = new String[3];
		String name = null;
		int n = 0;
		String string = "";
		int n2 = 2;
		loop: while (true) {
			char[] cs = string.toCharArray();
			int n5 = cs.length;
			int n6 = 0;
			// every character is XORed with a five-value rolling key
			do {
				cs[n6] ^= n6 % 5 != 0 ? (n6 % 5 != 1 ? (n6 % 5 != 2 ? (n6
						% 5 != 3 ? 83 : 29) : 113)
						: 3)
						: 105;
				n6++;
			} while (n6 < n5);
			String obj = new String(cs).intern();
			switch (n2) {
			case 0:
				ss[n] = obj;
				n = 2;
				string = "";
				n2 = 1;
				continue;
			case 1:
				ss[n] = obj;
				break loop;
			case 2:
				name = obj;
				string = "";
				n2 = -1;
				continue;
			default:
				ss[n] = obj;
				n = 1;
				string = "";
				n2 = 0;
				continue;
			}
		}
		elementName = name;
		strings = ss;
	}

}
