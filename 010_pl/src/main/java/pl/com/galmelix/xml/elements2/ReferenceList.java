package pl.com.galmelix.xml.elements2;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ReferenceList extends XmlNodeBase {
	public static final String elementName;

	private ArrayList<URI> uris = new ArrayList<>();
	private ArrayList<EmbeddedFile> transforms = new ArrayList<>();

	private static final String[] strings;

	public List<URI> getUris() {
		return uris;
	}

	private void setUris(List<URI> list) {
		uris.clear();
		uris.addAll(list);
	}

	public ArrayList<EmbeddedFile> getTransforms() {
		return transforms;
	}

	private void setTransforms(ArrayList<EmbeddedFile> transforms) {
		this.transforms = transforms;
	}

	public byte[] toBytes(String encoding, String path) {
		XmlWriter sw = new XmlWriter(encoding, path);
		StringTable.guard();
		sw.writePrefixed(elementName, valid);
		for (int i = 0; (i < uris.size()); ++i) {
			ResourceElement resourceElement = new ResourceElement();
			resourceElement.setUri(uris.get(i).toASCIIString());
			sw.writeRawBytes(resourceElement.loadBytes(encoding, path));
		}
		sw.writeOpenTag(elementName);
		return sw.getOutput();
	}

	public static ReferenceList parse(Node element) throws XmlException {
		ReferenceList result = new ReferenceList();
		result.setNode(element);
		NodeList c = element.getChildNodes();
		StringTable.guard();
		ArrayList<URI> newUris = new ArrayList<>();
		ArrayList<EmbeddedFile> transforms = new ArrayList<>();
		ArrayList<URI> seenUris = new ArrayList();
		for (int i = 0; (i < c.getLength()); ++i) {
			String localName = c.item(i).getLocalName();
			if (localName == null)
				continue;
			if (localName.equals(strings[3])) {
				ResourceElement resourceElement = ResourceElement.parseResource(c.item(i));
				try {
					newUris.add(resourceElement.toUri());
					if (seenUris.contains(resourceElement.toUri()))
						throw new XmlException(strings[8] + resourceElement + strings[6] + strings[4]);
					seenUris.add(resourceElement.toUri());
				} catch (URISyntaxException ex) {
					throw new XmlException(strings[2] + resourceElement + strings[7] + strings[1]);
				}
			} else if (localName.equals(strings[9])) {
				EmbeddedFile embeddedFile = EmbeddedFile.fromNode(c.item(i));
				URI resource = embeddedFile.getFile();
				if (resource != null) {
					if (seenUris.contains(resource))
						throw new XmlException(strings[0] + resource + strings[7] + strings[1]);
					seenUris.add(resource);
				}
				transforms.add(embeddedFile);
			}
		}
		result.setUris(newUris);
		result.setTransforms(transforms);
		if (c.getLength() == 0)
			throw new XmlException(strings[5]);
		return result;
	}

	// Decodes one XOR-encoded chunk of the string table.
	private static String decode(String chunk, int salt) {
		char[] chars = chunk.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 7) {
			case 0:
				key = 94;
				break;
			case 1:
				key = 48;
				break;
			case 2:
				key = 70;
				break;
			case 3:
				key = 108;
				break;
			case 4:
				key = 106;
				break;
			case 5:
				key = 121;
				break;
			default:
				key = 39;
				break;
			}
			chars[i] = (char) (chars[i] ^ (salt ^ key));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	static {
		// The string table is packed into two strings of length-prefixed chunks.
		String[] table = new String[10];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = ')';
		int index = -1;
		int salt = 48;
		boolean lastPart = false;
		while (true) {
			index++;
			table[count++] = decode(packed.substring(index, index + chunkLength), salt);
			index += chunkLength;
			if (index < packedLength) {
				chunkLength = packed.charAt(index);
			} else if (!lastPart) {
				packed = "";
				packedLength = packed.length();
				chunkLength = ')';
				index = -1;
				salt = 10;
				lastPart = true;
			} else {
				break;
			}
		}
		strings = table;
		elementName = strings[1];
	}
}
