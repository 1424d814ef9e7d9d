package pl.com.galmelix.xml.model2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class SettingsDocument extends XmlNodeBase {
	private static final String[] names = new String[9];
	public static final String rootTag;

	static {
		// decode the packed string table, block by block
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0007';
		int index = -1;
		int key = 16;
		boolean lastPart = false;
		while (true) {
			index++;
			char[] letters = data.substring(index, index + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
					case 0: mask = 86; break;
					case 1: mask = 122; break;
					case 2: mask = 12; break;
					case 3: mask = 107; break;
					case 4: mask = 21; break;
					case 5: mask = 31; break;
					default: mask = 34; break;
				}
				letters[pos] = (char) (letters[pos] ^ (key ^ mask));
				pos++;
			} while (pos < letters.length);
			names[count++] = new String(letters).intern();
			if ((index += chunkLength) < dataLength) {
				chunkLength = data.charAt(index);
				continue;
			}
			if (lastPart) {
				break;
			}
			// the second block uses its own key
			data = "";
			dataLength = "".length();
			chunkLength = '\n';
			index = -1;
			key = 25;
			lastPart = true;
		}
		rootTag = names[8];
	}

	public  Catalog getDetails() {
		return details;
	}

	public  void setDetails(Catalog details) {
		this.details = details;
	}

	public  AttributeMap getOptions() {
		return options;
	}

	public  void setOptions(AttributeMap options) {
		this.options = options;
	}

	public  MapElement getLimits() {
		return limits;
	}

	public  void setLimits(MapElement limits) {
		this.limits = limits;
	}

	public  EntryMap getExtras() {
		return extras;
	}

	public  void setExtras(EntryMap extras) {
		this.extras = extras;
	}

	public  ArrayList<Section2> getItems() {
		return items;
	}

	public  void setItems(ArrayList<Section2> items) {
		this.items = items;
	}

	public  static SettingsDocument fromNode(Node node) throws Exception {
		SettingsDocument doc = new SettingsDocument();
		XmlNodeBase[] marks = XmlNodeBase.getRegistry();
		ArrayList<Section2> sections = new ArrayList<>();
		try {
			if (marks != null && !node.getLocalName().equals(names[5]))
			{
				throw new XmlException(names[4]);
			}
			NodeList children = node.getChildNodes();
			for (int i = 0;  i < children.getLength(); ++i) {
				String name = children.item(i).getLocalName();
				child:
				while (true) {
					if (marks != null) {
						if (name == null) {
							break;
						}
						name = children.item(i).getLocalName();
					}
					Node listNode;
					if (marks == null) {
						if (!name.equals(names[0])) {
							break;
						}
						listNode = children.item(i);
					} else if (name.equals(names[0])) {
						AttributeMap opts = AttributeMap.parse(children.item(i));
						doc.setOptions(opts);
						break;
					} else if (children.item(i).getLocalName().equals(names[1])) {
						MapElement lims = MapElement.parse(children.item(i));
						doc.setLimits(lims);
						break;
					} else if (children.item(i).getLocalName().equals(names[7])) {
						Catalog cat = Catalog.fromNode(children.item(i));
						doc.setDetails(cat);
						break;
					} else if (children.item(i).getLocalName().equals(names[6])) {
						EntryMap map = EntryMap.fromNode(children.item(i));
						doc.setExtras(map);
						break;
					} else if (children.item(i).getLocalName().equals(names[3])) {
						listNode = children.item(i);
					} else {
						break;
					}
					NodeList list = listNode.getChildNodes();
					for (int j = 0; j < list.getLength(); ++j) {
						name = list.item(j).getLocalName();
						if (marks == null) {
							continue child;
						}
						if (name != null && name.equals(names[2]))
							sections.add(Section2.parse(list.item(j)));
					}
					doc.setItems(sections);
					break;
				}
				if (marks == null) {
					break;
				}
			}
		} catch (Exception e) {
			throw unwrap(e);
		}
		return doc;
	}
	private static Exception unwrap(Exception e){
		return e;
	}

	private  AttributeMap options;

	private  MapElement limits;

	private  Catalog details;

	private  EntryMap extras;

	private  ArrayList<Section2> items = new ArrayList <>();
}
