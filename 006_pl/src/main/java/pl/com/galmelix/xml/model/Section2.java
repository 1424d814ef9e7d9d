package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Section2 extends XmlNodeBase {

	public byte[] toBytes(String namespace, String prefix) {
		final XmlWriter w = new XmlWriter(namespace, prefix);
		String[] ANT = AbstractEnvelope.getDecodedStrings();
		w.writePrefixed(strings[0], valid); // start root tag
		if (ANT != null) {
			if (title != null)
				w.writeRawBytes(title.serialize(namespace, prefix)); // add title
			if (summary != null)
				w.writeRawBytes(summary.toBytes(namespace, prefix)); // add summary
			// add footer
			if (footer != null)
				w.writeRawBytes(footer.encode(namespace, prefix));
		}
		if (entries != null) {
			w.writePrefixed(strings[6], valid); // start subtag
			for (int idx = 0; idx < entries.size(); idx++) {
				if (ANT == null)
					return w.getOutput();
				if (entries.get(idx) != null) {
					w.writeRawBytes(entries.get(idx).serialize(namespace, prefix));
				}
			}
			w.writeOpenTag(strings[6]); // close subtag
		}
		w.writeOpenTag(strings[3]); // close root tag
		return w.getOutput();
	}

	public static Section2 fromNode(Node node)
			throws Exception {

		String[] ANT = AbstractEnvelope.getDecodedStrings();
		Section2 root = new Section2();
		NodeList children = node.getChildNodes();

		// without the decoded strings the loop starts past the last child
		int start = children.getLength();
		if (ANT != null) {
			if (start == 0) {
				throw rethrow(new XmlException(strings[4]));
			}
			root.setNode(node);
			start = 0;
		}

		for (int i = start; i < children.getLength(); i++) {

			String nodeName = children.item(i).getLocalName();
			if (ANT != null) {
				if (nodeName == null)
					continue;
				nodeName = children.item(i).getLocalName();
			}

			boolean matches = nodeName.equals(strings[1]);
			if (ANT != null) {
				if (matches) {
					root.setTitle(Title.fromNode(children.item(i)));
					return root;
				}
				matches = children.item(i).getLocalName().equals(strings[8]);
				if (matches) {
					root.setSummary(Summary.parse(children.item(i)));
					return root;
				}
				matches = children.item(i).getLocalName().equals(strings[7]);
				if (matches) {
					root.setFooter(Footer.parse(children.item(i)));
					return root;
				}
				matches = children.item(i).getLocalName().equals(strings[2]);
			}

			if (matches) {
				ArrayList<Item> entry_items = new ArrayList<Item>();
				ArrayList<Item> target = root.getEntries();
				if (ANT == null || target != null) {
					if (ANT != null)
						target = entry_items;
					target.addAll(root.getEntries());
				}
				NodeList entryChildren = children.item(i).getChildNodes();
				if (ANT == null) {
					if (entryChildren.getLength() == 0)
						root.setEntries(entry_items);
				} else {
					for (int idx = 0; idx < entryChildren.getLength(); idx++) {
						String nodeName2 = entryChildren.item(idx).getLocalName();
						if (nodeName2 == null)
							continue;
						nodeName2 = entryChildren.item(idx).getLocalName();
						if (nodeName2.equals(strings[5])) {
							// unmarshal child
							entry_items.add(Item.parse(entryChildren.item(idx)));
							break;
						}
					}
					root.setEntries(entry_items);
					return root;
				}
			}

			if (ANT == null)
				return root;
		}
		return root;
	}

	public Title getTitle() {
		return title;
	}

	public void setTitle(Title title) {
		this.title = title;
	}

	public Summary getSummary() {
		return summary;
	}

	public void setSummary(Summary summary) {
		this.summary = summary;
	}

	public Footer getFooter() {
		return footer;
	}

	public void setFooter(Footer footer) {
		this.footer = footer;
	}

	public ArrayList<Item> getEntries() {
		return entries;
	}

	public void setEntries(ArrayList<Item> entries) {
		this.entries = entries;
	}

	private static final String[] strings;

	public static final String rootTag;
	public static final String listTag;
	private Title title;
	private Summary summary;
	private Footer footer;
	private ArrayList<Item> entries;

	// decodes the tag names used above
	static {
		String[] decoded = new String[9];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char partLength = '\u0010';
		int pos = -1;
		outer: while (true) {
			int key = 59;
			pos++;
			String part = data.substring(pos, pos + partLength);
			int mode = -1;
			while (true) {
				char[] chars = part.toCharArray();
				int j = 0;
				do {
					int mask;
					switch (j % 7) {
					case 0:
						mask = 29;
						break;
					case 1:
						mask = 35;
						break;
					case 2:
						mask = 58;
						break;
					case 3:
						mask = 70;
						break;
					case 4:
						mask = 10;
						break;
					case 5:
						mask = 46;
						break;
					default:
						mask = 119;
						break;
					}
					chars[j] = (char) (chars[j] ^ (key ^ mask));
					j++;
				} while (j < chars.length);
				String value = new String(chars).intern();
				switch (mode) {
				case 0:
					decoded[count++] = value;
					if ((pos += partLength) < dataLength) {
						partLength = data.charAt(pos);
						break;
					}
					break outer;
				default:
					decoded[count++] = value;
					if ((pos += partLength) < dataLength) {
						partLength = data.charAt(pos);
						continue outer;
					}
					data = "";
					dataLength = data.length();
					partLength = '\u000e';
					pos = -1;
					break;
				}
				key = 93;
				pos++;
				part = data.substring(pos, pos + partLength);
				mode = 0;
			}
		}
		strings = decoded;
		listTag = strings[6];
		rootTag = strings[3];
	}

	private static XmlException rethrow(XmlException ex) {
		return ex;
	}

}
