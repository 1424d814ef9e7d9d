package pl.com.galmelix.xml.document;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.signature.Defaults;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Project extends XmlNodeBase {
	private String path = null;
	private CanonicalizationMethod header = null;
	private SignatureMethod config = null;
	private ArrayList<Item> files = new ArrayList<Item>();

	public CanonicalizationMethod getHeader() {
		return this.header;
	}

	public void setHeader(CanonicalizationMethod header) {
		this.header = header;
	}

	public String getPath() {
		return this.path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public ArrayList<Item> getFiles() {
		return this.files;
	}

	public Item[] getFileArray() {
		Item[] tmp = new Item[this.files.size()];
		return this.files.toArray(tmp);
	}

	public void setFiles(ArrayList<Item> files) {
		this.files = files;
	}

	public SignatureMethod getConfig() {
		return this.config;
	}

	public void setConfig(SignatureMethod config) {
		this.config = config;
	}

	public byte[] serialize(String prefix, String pathSuffix) {
		XmlWriter xml = new XmlWriter(prefix, pathSuffix);
		xml.writeIndented(Defaults.getPrefix() + strings[4]);
		if (this.path != null) {
			xml.writeAttribute(strings[1], this.path);
		}
		xml.writeBlankLine(valid);
		xml.writeRawBytes(this.header.serialize(prefix + "", pathSuffix));
		xml.writeRawBytes(this.config.serialize(prefix + "", pathSuffix));
		for (int i = 0; i < this.files.size(); i++) {
			xml.writeRawBytes(this.files.get(i).toBytes(prefix + "", pathSuffix));
		}
		xml.writeOpenTag(Defaults.getPrefix() + strings[3]);
		return xml.getOutput();
	}

	public static Project parse(Node node) throws XmlException {
		Project project = new Project();
		project.setNode(node);
		Node pathAttribute = node.getAttributes().getNamedItem(strings[7]);
		if (pathAttribute != null) {
			project.setPath(node.getAttributes().getNamedItem(strings[7]).getNodeValue());
		}
		Settings settings = Settings.getInstance();
		URI absoluteBaseUri = settings == null ? null : settings.getDocumentDependenciesFolder();
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			String localName = children.item(i).getLocalName();
			if (localName == null) {
				continue;
			}
			if (localName.equals(strings[2])) {
				Item tmpfile = Item.fromNode(children.item(i));
				URI uri = tmpfile.getUri();
				if (absoluteBaseUri != null && uri != null) {
					if (!((uri.toString().equals(""))
							|| (uri.toString().startsWith(""))
							|| (new File(uri.toString()).isAbsolute()))) {
						try {
							tmpfile.setUri(
									new URI(absoluteBaseUri.toString() + "" + uri.toString()));
						} catch (URISyntaxException e) {
							throw new XmlException(e.getMessage(), e);
						}
					}
				}
				project.files.add(tmpfile);
			}
			if (children.item(i).getLocalName().equals(strings[6])) {
				project.setHeader(CanonicalizationMethod.parse(children.item(i)));
			}
			if (children.item(i).getLocalName().equals(strings[0])) {
				project.setConfig(SignatureMethod.parse(children.item(i)));
			}
		}
		if (children.getLength() == 0) {
			throw new XmlException(strings[5]);
		}
		return project;
	}

	private static final String[] strings;
	public static final String label;
	static {
		// Decodes the string table from two length-prefixed blocks.
		String[] decoded = new String[8];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char partLength = '\u000f';
		int position = -1;
		int key = 96;
		boolean secondBlock = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + partLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 95;
					break;
				case 1:
					mask = 94;
					break;
				case 2:
					mask = 102;
					break;
				case 3:
					mask = 104;
					break;
				case 4:
					mask = 109;
					break;
				case 5:
					mask = 88;
					break;
				default:
					mask = 70;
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
			partLength = '\u0016';
			position = -1;
			key = 50;
			secondBlock = true;
		}
		strings = decoded;
		label = strings[3];
	}

}
