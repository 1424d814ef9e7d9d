package pl.com.galmelix.xml.document;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Manifest extends XmlNodeBase {
	private String title = "";
	private ArrayList<XadesSignature> children = new ArrayList<XadesSignature>();

	public ArrayList<XadesSignature> getChildren() {
		return children;
	}

	public void setChildren(ArrayList<XadesSignature> children) {
		this.children = children;
	}

	public static Manifest parse(Node node) throws Exception {
		Manifest manifest = new Manifest();
		manifest.setNode(node);
		Node titleAttribute = node.getAttributes().getNamedItem(strings[4]);
		if (titleAttribute != null) {
			manifest.setTitle(node.getAttributes().getNamedItem(strings[0]).getNodeValue());
		}
		NodeList children = node.getChildNodes();
		Node item;
		for (int i = 0; i < children.getLength(); i++) {
			item = children.item(i);
			String localName = item.getLocalName();
			if (localName == null) {
				continue;
			}
			if (localName.equals(strings[2])) {
				XadesSignature signature = XadesSignature.parse(children.item(i));
				manifest.getChildren().add(signature);
			}
		}
		if (manifest.getChildren().size() == 0) {
			throw new Exception(strings[5]);
		}
		return manifest;
	}

	public byte[] serialize(String prefix, String pathSuffix) {
		XmlWriter xml = new XmlWriter(prefix, pathSuffix);
		prefix = prefix + "";
		xml.writeText(StringUtil.replace(strings[7], strings[6], pathSuffix), true);
		xml.writeIndented(strings[3]);
		if (this.title != null) {
			xml.writeAttribute(strings[0], this.title);
		}
		xml.writeBlankLine(true);
		if (this.children.size() > 0) {
			for (int i = 0; i < this.children.size(); i++) {
				XadesSignature child = this.children.get(i);
				xml.writeRawBytes(child.serialize(prefix, pathSuffix));
			}
		}
		xml.writeOpenTag(strings[1]);
		return xml.getOutput();
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	private static final String[] strings;
	public static final String label;
	static {
		// Decodes the string table from two length-prefixed blocks.
		String[] decoded = new String[8];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char partLength = '\u0002';
		int position = -1;
		int key = 107;
		boolean secondBlock = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + partLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 28;
					break;
				case 1:
					mask = 45;
					break;
				case 2:
					mask = 95;
					break;
				case 3:
					mask = 35;
					break;
				case 4:
					mask = 40;
					break;
				case 5:
					mask = 67;
					break;
				default:
					mask = 6;
					break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += partLength) < encodedLength) {
				partLength = encoded.charAt(position);
				continue;
			}
			if (secondBlock) {
				break;
			}
			encoded = "";
			encodedLength = encoded.length();
			partLength = '\u000f';
			position = -1;
			key = 117;
			secondBlock = true;
		}
		strings = decoded;
		label = strings[1];
	}

}
