/*
 * Holds a list of Event items and a list of SignedDocument children taken from one XML wrapper
 * element, and writes them back out. fromNode walks the DOM child nodes and sorts them into the
 * two lists by local name. serialize emits the wrapper, then the items, then the children, through
 * XmlWriter. Both methods branch on whether Signature2.getStrings() returns null: if it does, all
 * children are processed; if not, fromNode reads only the first child node, and serialize skips
 * the items and returns after the first child.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.cert.Event;

public class Container extends XmlNodeHolder {

	public static String wrapperName;
	/**
	 * Raw list: getItems copies it into an Event array, so setItems must be given a list holding
	 * only Event objects or toArray throws ArrayStoreException.
	 */
	private ArrayList items = new ArrayList<>();
	private ArrayList<SignedDocument> children = new ArrayList<>();
	private static final String[] strings;

	// decodes the string table
	static {
		String[] decoded = new String[3];
		int index = 0;
		String source = "";
		int length = source.length();
		char chunk = '\u0018';
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = source.substring(pos, pos + chunk).toCharArray();
			int k = 0;
			do {
				int key;
				switch (k % 7) {
					case 0:
						key = 39;
						break;
					case 1:
						key = 66;
						break;
					case 2:
						key = 123;
						break;
					case 3:
						key = 78;
						break;
					case 4:
						key = 48;
						break;
					case 5:
						key = 36;
						break;
					default:
						key = 83;
						break;
				}
				chars[k] = (char) (chars[k] ^ (54 ^ key));
				k++;
			} while (k < chars.length);
			decoded[index++] = new String(chars).intern();
			if ((pos += chunk) >= length) {
				break;
			}
			chunk = source.charAt(pos);
		}
		strings = decoded;
		// Public and not final, so the element name used by serialize and by the parse error
		// message can be reassigned by other code.
		wrapperName = strings[2];
	}

	public Container() {
	}

	/**
	 * Builds a fresh array on every call; serialize calls this twice per loop pass.
	 */
	public Event[] getItems() {
		Event[] array = new Event[this.items.size()];
		return (Event[]) this.items.toArray(array);
	}

	public void setItems(ArrayList items) {
		this.items = items;
	}

	public SignedDocument[] getChildren() {
		SignedDocument[] array = new SignedDocument[this.children.size()];
		return this.children.toArray(array);
	}

	public void addChild(SignedDocument child) {
		this.children.add(child);
	}

	public void addItem(Event item) {
		this.items.add(item);
	}

	public byte[] serialize(String prefix, String encoding) {
		String[] flags = Signature2.getStrings();
		XmlWriter w = new XmlWriter(prefix, encoding);
		// With flags unset, start is reset to 0 once the wrapper is written; with flags set it
		// stays at the item count, so the item loop runs zero times.
		int start = this.items.size();
		if (flags == null) {
			// nothing is written for an empty collection
			if (start <= 0 && this.children.size() <= 0) {
				return w.getOutput();
			}
			w.writePrefixed(wrapperName, active);
			start = 0;
		}
		for (int i = start; i < this.getItems().length; i++) {
			// Each item encodes itself, and its bytes are appended raw to the writer's output.
			w.writeRawBytes(this.getItems()[i].encodeXML(prefix + "", encoding));
			if (flags != null) {
				return w.getOutput();
			}
		}
		SignedDocument[] docs = this.getChildren();
		for (int i = 0; i < docs.length; i++) {
			w.writeRawBytes(docs[i].serialize(prefix + "", encoding));
			if (flags != null) {
				return w.getOutput();
			}
		}
		// Reached after all items and children are written, or, with flags set, only when there
		// are no children.
		w.writeOpenTag(wrapperName);
		return w.getOutput();
	}

	public static Container fromNode(Node node) throws XmlException {
		String[] flags = Signature2.getStrings();

		try {
			Container val = new Container();
			val.setNode(node);

			NodeList children = node.getChildNodes();

			int i = 0;
			// The first check returns the container as built so far, which is empty when the node
			// has no children; the while condition makes this a single pass when flags is set.
			do {
				if (i >= children.getLength()) {
					return val;
				}
				String localName = children.item(i).getLocalName();
				if (flags != null) {
					// with flags set only the first child node is read
					if (localName.equals(Event.tag)) {
						val.addChild(SignedDocument.parse(children.item(i)));
					}
				} else if (localName != null) {
					if (localName.equals(Event.tag)) {
						Event item = Event.parse(children.item(i));
						val.items.add(item);
					} else if (localName.equals(SignedDocument.rootName)) {
						val.addChild(SignedDocument.parse(children.item(i)));
					}
				}
				i++;
			} while (flags == null);
			return val;
		} catch (Exception e) {
			throw new XmlException(strings[0] + wrapperName + strings[1]);
		}
	}
}
