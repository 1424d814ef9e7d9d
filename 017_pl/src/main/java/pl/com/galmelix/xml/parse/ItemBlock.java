/*
 * Collects EArchiwumTaskItem children of a DOM node into an ordered list and writes them back out
 * as XML bytes. Parsing walks the node's children, decodes every element whose local name matches
 * a fixed key, and fails if none matched. Encoding writes a start marker, then each item's own
 * encodeXML bytes in list order, then writeOpenTag on the same element name. The element name, the
 * parse key and the error messages all come from the static initializer at the end of the class.
 */
package pl.com.galmelix.xml.parse;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.Description;
import pl.com.galmelix.xml.tasks.EArchiwumTaskItem;
import pl.com.galmelix.xml.tasks.Result;

/**
 * Container für Objekte des Typs "Item".
 */
public class ItemBlock extends XmlNodeHolder {
	public final static String elementName;

	/**
	 * Raw list shared with callers: getItems returns this same instance, so changes made through
	 * it show up in later getItemArray and encode calls.
	 */
	private ArrayList items = new ArrayList();
	private Result meta = null;
	private Description info = null;

	public ItemBlock() {
		super();
	}

	public Description getInfo() {
		return info;
	}

	public void setInfo(Description info) {
		this.info = info;
	}

	public Result getMeta() {
		return meta;
	}

	public void setMeta(Result meta) {
		this.meta = meta;
	}

	public ArrayList<EArchiwumTaskItem> getItems() {
		return this.items;
	}

	/**
	 * The target array is sized to the list, so toArray fills this array and returns it rather
	 * than allocating another.
	 */
	public EArchiwumTaskItem[] getItemArray() {
		EArchiwumTaskItem[] arr = new EArchiwumTaskItem[this.items.size()];
		return (EArchiwumTaskItem[]) this.items.toArray(arr);
	}

	public void addItem(EArchiwumTaskItem item) {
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
			// Non-element children, such as text and whitespace nodes, report a null local name
			// and are skipped before the string compare.
			if (list.item(i).getLocalName() == null) {
				continue;
			}
			// Every matching child is kept, duplicates included, in document order.
			if (list.item(i).getLocalName().equals(strings[2])) {
				EArchiwumTaskItem it = EArchiwumTaskItem.decode(list.item(i));
				man.items.add(it);
			}
		}
		// A block with no matching item children is rejected even when it has other children.
		if (man.items.size() == 0)
			throw new Exception(strings[1]);
		if (list.getLength() == 0)
			throw new Exception(strings[0]);
		return man;
	}

	public byte[] encode(String encoding, String newLine) {
		XmlWriter xwr = new XmlWriter(encoding, newLine);
		xwr.writePrefixed(elementName, active);
		// With an empty list only the two surrounding markers are written.
		if (this.getItems().size() > 0) {
			EArchiwumTaskItem[] items = this.getItemArray();
			for (int i = 0; i < items.length; i++) {
				byte[] arr = items[i].encodeXML(encoding + "", newLine);
				xwr.writeRawBytes(arr);
			}
		}
		xwr.writeOpenTag(elementName);
		return xwr.getOutput();
	}
	private static final String[] strings;

	static {
		String[] ss = new String[3];
		String name = null;
		int n = 0;
		String string = "";
		int n2 = 2;
		// Driven by n2: the first pass stores elementName, then strings slots 0, 1 and 2 are
		// filled in that order before the loop breaks.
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
