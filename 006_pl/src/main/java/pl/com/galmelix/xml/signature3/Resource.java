package pl.com.galmelix.xml.signature3;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.Settings2;

/**
 * Zasób
 */
public class Resource extends XmlNodeBase {
	/// Nazwa elementu
	public static final String tagName;


	/// Nazwa zasobu
	private String name = null;

	/// URL zasobu
	private URI url = null;

	/// Tytuł zasobu
	private String title = null;

	/// Metadane
	private ItemGroup metadata = null;

	/// Zawartość
	private Content content = null;

	/// Zasoby
	private ElementSerializer resources = null;

	/// Stałe tekstowe klasy
	private static final String[] strings;

	static {
		// Odszyfrowanie stałych tekstowych klasy
		String[] decoded = new String[14];
		int count = 0;

		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u000b';
		int position = -1;
		while (true) {
			position++;
			decoded[count++] = decode(packed.substring(position, position + chunkLength), 28);
			if ((position += chunkLength) >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(position);
		}

		packed = "";
		packedLength = "".length();
		chunkLength = '\f';
		position = -1;
		while (true) {
			position++;
			decoded[count++] = decode(packed.substring(position, position + chunkLength), 39);
			if ((position += chunkLength) >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(position);
		}

		strings = decoded;
		tagName = strings[9];
	}

	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 121;
				break;
			case 1:
				mask = 108;
				break;
			case 2:
				mask = 87;
				break;
			case 3:
				mask = 81;
				break;
			case 4:
				mask = 101;
				break;
			case 5:
				mask = 96;
				break;
			default:
				mask = 67;
				break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	/**
	 * Getter dla metadanych
	 */
	public ItemGroup getMetadata() {
		return metadata;
	}

	/**
	 * Setter dla metadanych
	 */
	public void setMetadata(ItemGroup metadata) {
		this.metadata = metadata;
	}

	/**
	 * Getter dla nazwy zasobu
	 */
	public String getName() {
		return name;
	}

	/**
	 * Setter dla nazwy zasobu
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Getter dla zawartości
	 */
	public Content getContent() {
		return content;
	}

	/**
	 * Setter dla zawartości
	 */
	public void setContent(Content content) {
		this.content = content;
	}

	/**
	 * Getter dla zasobów
	 */
	public ElementSerializer getResources() {
		return resources;
	}

	/**
	 * Setter dla zasobów
	 */
	public void setResources(ElementSerializer resources) {
		this.resources = resources;
	}

	/**
	 * Getter dla tytułu zasobu
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Setter dla tytułu zasobu
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Getter dla URL
	 */
	public URI getUrl() {
		return url;
	}

	/**
	 * Setter dla URL
	 */
	public void setUrl(URI url) {
		this.url = url;
	}

	/**
	 * Eksportuje instancję klasy do postaci tekstowej
	 * @param padding
	 * @param encoding 
	 * @return byte[]
	 */
	public byte[] serialize(String padding, String encoding) {
		String [] constants = AbstractSerializer.getStrings();
		XmlWriter xmlWriter = new XmlWriter(padding, encoding);

		xmlWriter.writeIndented(Settings2.getPrefix() + strings[6]);

		if (constants != null) {
			if (this.name != null) {
				xmlWriter.writeAttribute(strings[13], this.name);
			}
		}

		if (constants != null) {
			if (this.url != null) {
				String tempUrl;

				if(url.toASCIIString().contains("")) {
					tempUrl = url.toASCIIString();
					if (!tempUrl.contains(strings[8])) {
						tempUrl = tempUrl.replace("", strings[3]);
						try {
							url = new URI(tempUrl);
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}
					}
				}

				xmlWriter.writeAttribute(strings[2], this.url.toASCIIString());
			}
		}

		if (constants != null) {
			if(this.title != null)
			{
				xmlWriter.writeAttribute(strings[4], this.title);
			}

			xmlWriter.writeBlankLine(super.valid);
		}
		if(this.metadata != null) xmlWriter.writeRawBytes(this.metadata.serialize(padding + "", encoding));
		xmlWriter.writeRawBytes(content.serialize(padding + "", encoding));				
		xmlWriter.writeRawBytes(resources.serialize(padding + "", encoding));				
		xmlWriter.writeOpenTag(Settings2.getPrefix() + strings[9]);

		return xmlWriter.getOutput();
	}

	/**
	 * Parsuje element DOM na instancję klasy
	 * @param node
	 * @return Resource
	 * @throws XmlException 
	 */
	public static Resource parse(Node node) throws XmlException {
		Resource classInstance = new Resource();

		String [] constants = AbstractSerializer.getStrings();

		classInstance.setNode(node);

		NamedNodeMap attributes;

		attributes = node.getAttributes();

		Node attribute;

		attribute = attributes.getNamedItem(strings[7]);
		if (constants != null) {
			if (attribute != null) {
				classInstance.setName(attributes.getNamedItem(strings[7]).getNodeValue());
			}
		}

		attribute = attributes.getNamedItem(strings[5]);
		if (constants != null) {
			if(attribute != null)
			{
				String uriStr = attributes.getNamedItem(strings[5]).getNodeValue();

				if (constants != null) {
					if(uriStr.contains(strings[3]))
						uriStr = uriStr.replace(strings[3], "");
				}

				URI uri = null;
				try {
					uri = new URI(uriStr);
				} catch (URISyntaxException e) {
					try {
						uri = new URI(null, null, attributes.getNamedItem(strings[5]).getNodeValue(), null);
					} catch (Exception e1) {
						throw new XmlException(e1.getMessage(), e1);
					}
				}

				classInstance.setUrl(uri);
			}
		}

		attribute = attributes.getNamedItem(strings[10]);
		if (constants != null) {
			if (attribute != null) {
				classInstance.setTitle(attributes.getNamedItem(strings[10]).getNodeValue());
			}
		}

		NodeList childs = node.getChildNodes();

		for (int i = 0; i < childs.getLength(); i++) {
			if (constants == null) {
				break;
			}

			Node currentNode = childs.item(i);
			String name = currentNode.getLocalName();

			if (name == null) {
				continue;
			}

			if (name.equals(strings[12])) {
				classInstance.setContent(Content.parse(currentNode));
			} else if (name.equals(strings[0])) {
				classInstance.setResources(ElementSerializer.fromNode(currentNode));
			} else if (name.equals(strings[1])) {
				classInstance.setMetadata(ItemGroup.parse(currentNode));
			}
		}

		if (childs.getLength() == 0) {
			throw new XmlException(strings[11]);
		}

		return classInstance;
	}
}
