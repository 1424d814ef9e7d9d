package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class PanelElement extends XmlNodeBase {
	public static final String TAG_NAME;
	private static String[] stringTable = null;
	private static final String[] names;
	private HeaderElement headerPart;
	private BodyElement bodyPart;
	private FooterElement footerPart;

	static {
		// Decodes the string table: two encoded blocks, each split into length-prefixed chunks
		final String[] decoded = new String[6];
		int count = 0;
		final String[] table = new String[4];
		String data = "";
		int dataLength = data.length();
		setStringTable(table);
		char chunkLength = '\r';
		int pos = -1;
		int key = 26;
		boolean lastBlock = false;
		while (true) {
			pos++;
			final char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 84;
					break;
				case 1:
					mask = 65;
					break;
				case 2:
					mask = 24;
					break;
				case 3:
					mask = 50;
					break;
				case 4:
					mask = 95;
					break;
				case 5:
					mask = 112;
					break;
				default:
					mask = 55;
					break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			lastBlock = true;
			data = "";
			dataLength = data.length();
			chunkLength = '\u000f';
			pos = -1;
			key = 101;
		}
		names = decoded;
		TAG_NAME = names[3];
	}

	public PanelElement() {
		this.headerPart = null;
		this.bodyPart = null;
		this.footerPart = null;
	}

	public String getHeaderPart() {
		final String[] stringTable = getStringTable();
		final HeaderElement headerPart = this.headerPart;
		if (stringTable != null) {
			if (headerPart == null) {
				return "";
			}
		}
		return this.headerPart.getIdentifier();
	}

	public void setHeaderPart(final HeaderElement headerPart) {
		this.headerPart = headerPart;
	}

	public String getBodyPart() {
		final String[] stringTable = getStringTable();
		final BodyElement bodyPart = this.bodyPart;
		if (stringTable != null) {
			if (bodyPart == null) {
				return "";
			}
		}
		return this.bodyPart.getIdentifier();
	}

	public void setBodyPart(final BodyElement bodyPart) {
		this.bodyPart = bodyPart;
	}

	public String getFooterPart() {
		final String[] stringTable = getStringTable();
		final FooterElement footerPart = this.footerPart;
		if (stringTable != null) {
			if (footerPart == null) {
				return "";
			}
		}
		return this.footerPart.getIdentifier();
	}

	public void setFooterPart(final FooterElement footerPart) {
		this.footerPart = footerPart;
	}

	public byte[] toBytes(final String s, final String s2) {
		final String[] stringTable = getStringTable();
		final XmlWriter xmlWriter = new XmlWriter(s, s2);
		xmlWriter.writePrefixed(PanelElement.names[2], prefix);
		final String[] array = stringTable;
		final PanelElement panelElement = this;
		if (array != null) {
			if (panelElement.footerPart != null) {
				xmlWriter.writeRawBytes(this.footerPart.toBytes(s, s2));
			}
		}
		final String[] array2 = stringTable;
		final PanelElement panelElement2 = this;
		if (array2 != null) {
			if (panelElement2.headerPart != null) {
				xmlWriter.writeRawBytes(this.headerPart.toBytes(s, s2));
			}
		}
		if (this.bodyPart != null) {
			xmlWriter.writeRawBytes(this.bodyPart.toBytes(s, s2));
		}
		xmlWriter.writeOpenTag(PanelElement.names[3]);
		return xmlWriter.getOutput();
	}

	public static PanelElement fromNode(final Node node) throws XmlException {
		final String[] stringTable = getStringTable();
		final PanelElement panelElement = new PanelElement();
		panelElement.setNode(node);
		final NodeList childNodes = node.getChildNodes();
		try {
			// without a string table no child elements are read
			if (stringTable != null) {
				for (int i = 0; i < childNodes.getLength(); i++) {
					final String localName = childNodes.item(i).getLocalName();
					if (localName == null) {
						continue;
					}
					if (localName.equals(PanelElement.names[5])) {
						final HeaderElement headerElement = HeaderElement.fromNode(childNodes.item(i));
						panelElement.setHeaderPart(headerElement);
					} else if (childNodes.item(i).getLocalName().equals(PanelElement.names[0])) {
						final FooterElement footerElement = FooterElement.fromNode(childNodes.item(i));
						panelElement.setFooterPart(footerElement);
					} else if (childNodes.item(i).getLocalName().equals(PanelElement.names[4])) {
						panelElement.setBodyPart(BodyElement.fromNode(childNodes.item(i)));
					}
				}
			}
			if (childNodes.getLength() == 0) {
				throw new XmlException(PanelElement.names[1]);
			}
		} catch (XmlException ex6) {
			throw passThrough(ex6);
		}
		return panelElement;
	}

	public static void setStringTable(final String[] stringTable) {
		PanelElement.stringTable = stringTable;
	}

	public static String[] getStringTable() {
		return PanelElement.stringTable;
	}

	private static XmlException passThrough(final XmlException ex) {
		return ex;
	}
}
