package pl.com.galmelix.xml.model;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;

public class Layout2 extends AbstractXmlNode {
	public static final String NAME;

	private ArrayList<Profile> elements = new ArrayList<Profile>();

	public ArrayList<Profile> getElements() {
		return elements;
	}

	public void setElements(ArrayList<Profile> elements) {
		this.elements = elements;
	}

	private HashMap<String, String> attributes = new HashMap<String, String>();

	public HashMap<String, String> getAttributes() {
		return attributes;
	}

	public void setAttributes(HashMap<String, String> attributes) {
		this.attributes = attributes;
	}

	private String text = "";

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	private ArrayList<DigitalIdentity> children = new ArrayList<DigitalIdentity>();

	public ArrayList<DigitalIdentity> getChildren() {
		return children;
	}

	public void setChildren(ArrayList<DigitalIdentity> children) {
		this.children = children;
	}

	public static Layout2 parse(Node node) throws Exception {
		if (node.getLocalName().equals(STRINGS[7])) {
			Layout2 Layout2 = new Layout2();

			NodeList nodes = node.getChildNodes();
			for (int i = 0; i < nodes.getLength(); ++i) {
				if (nodes.item(i).getLocalName() == null) {
					continue;
				}
				if (nodes.item(i).getLocalName().equals(
						STRINGS[6])) {
					NodeList settingsNodes = nodes.item(i).getChildNodes();
					ArrayList<DigitalIdentity> settingsList = new ArrayList<DigitalIdentity>();
					for (int j = 0; j < settingsNodes.getLength(); ++j) {
						if (settingsNodes.item(j).getLocalName() != null) {
							if (settingsNodes.item(j).getLocalName()
									.equals(STRINGS[5])) {
								settingsList.add(DigitalIdentity
										.parseSettings(settingsNodes.item(j)));
							}
						}
					}
					Layout2.setChildren(settingsList);
				} else if (nodes.item(i).getLocalName().equals(
						STRINGS[0])) {
					Layout2.setText(nodes.item(i).getChildNodes().item(0)
							.getNodeValue());
				} else if (nodes.item(i).getLocalName().equals(
						STRINGS[8])) {
					NodeList attrNodes = nodes.item(i).getChildNodes();
					ArrayList<Profile> profileList = new ArrayList<Profile>();
					HashMap<String, String> attr = new HashMap<String, String>();
					for (int j = 0; j < attrNodes.getLength(); ++j) {
						if (attrNodes.item(j).getLocalName() != null) {
							if (attrNodes.item(j).getLocalName()
									.equals(STRINGS[3])) {
								XmlElement xmlElement = XmlElement
										.fromNode(attrNodes.item(j));
								attr.put(xmlElement.getAttribute(),
										xmlElement.getText());
							} else if (attrNodes.item(j).getLocalName()
									.equals(STRINGS[1])) {
								profileList.add(Profile.parse(attrNodes
										.item(j)));
							}
						}
					}
					Layout2.setElements(profileList);
					Layout2.setAttributes(attr);
				}
			}
			return Layout2;
		}
		else {
			throw new XmlException(STRINGS[4]);
		}
	}

	private static final String[] STRINGS;

	static {
		String[] strings = new String[9];
		int count = decode("", '\u000b', 14, strings, 0);
		decode("", '\u000f', 23, strings, count);
		STRINGS = strings;
		NAME = STRINGS[2];
	}

	// Unpacks length-prefixed, XOR-masked string constants into out, starting at count.
	private static int decode(String packed, int length, int key, String[] out, int count) {
		int offset = -1;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + length).toCharArray();
			int index = 0;
			do {
				chars[index] ^= key ^ mask(index);
				index++;
			} while (index < chars.length);
			out[count++] = new String(chars).intern();
			offset += length;
			if (offset >= packed.length()) {
				return count;
			}
			length = packed.charAt(offset);
		}
	}

	private static int mask(int index) {
		switch (index % 7) {
		case 0:
			return 43;
		case 1:
			return 14;
		case 2:
			return 82;
		case 3:
			return 67;
		case 4:
			return 108;
		case 5:
			return 20;
		default:
			return 9;
		}
	}
}
