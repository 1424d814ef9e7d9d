package pl.com.galmelix.xml.tasks;

import java.io.File;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Klasa do obslugi kodowanych base64 binariow.
 * 
 */
public class Base64Binary extends AbstractBase64Binary {

	private byte[] binaryValue = null;
	private String fragment = null;
	private java.net.URI uri = null;

	@Override
	public byte[] encodeXML(String prefix, String encoding) {
		try {
			XmlWriter writer = new XmlWriter(prefix, encoding);
			writer.writePrefixed(strings8[2]);
			if (fragment != null) writer.writeAttribute(strings8[1], fragment);
			if (uri != null) writer.writeAttribute(strings8[5], new File(uri.getPath()).getName());
			writer.writeEmptyLine(dirty);
			if (binaryValue != null) {
				writer.writeEscaped(new PublicProvider().binToB64(binaryValue));
			} else if (value != null) writer.writeBytes(value.getBytes(encoding));
			writer.writeElement(strings8[0]);
			return writer.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new byte[0];
	}

	public Base64Binary(byte[] binaryValue) {
		super();
		this.binaryValue = binaryValue;
	}

	public Base64Binary() {
		super();
	}

	@Override
	public String getValue() {
		try {
			return new PublicProvider().binToB64(binaryValue);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public byte[] getBinValue() {
		if (binaryValue != null) {
			return binaryValue;
		} else {
			String v = super.getValue();
			if (!StringUtil.isEmpty(v)) {
				try {
					return new PublicProvider().b64ToBin(v);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public void setValue(byte[] binaryValue) {
		this.binaryValue = binaryValue;
	}

	public static Base64Binary decode(Node node) throws XmlException {
		try {
			String name = node.getLocalName();
			if (name.equals(strings8[0])) {
				Base64Binary base64 = new Base64Binary();
				base64.setNode(node);
				NamedNodeMap map = node.getAttributes();
				Node n = map.getNamedItem(strings8[3]);
				try {
					if (n != null) {
						n = map.getNamedItem(strings8[3]);
						String uri = n.getNodeValue();
						if (!StringUtil.isEmpty(uri)) {
							try {
								base64.setURI(new java.net.URI(uri));
							} catch (URISyntaxException e) {
								throw e;
							}
						}
					}
				} catch (URISyntaxException e) {
					throw new XmlException(e.getMessage(), e);
				}
				n = map.getNamedItem(strings8[4]);
				if (n != null) base64.setFragment(map.getNamedItem(strings8[4]).getNodeValue());
				n = node.getChildNodes().item(0);
				if (n != null) base64.setValue(new PublicProvider().b64ToBin(n.getNodeValue()));
				else base64.setValue("");
				return base64;
			}
			throw new XmlException(strings8[6]);
		} catch (Exception e) {
			throw new XmlException(e.getMessage());
		}
	}

	public String getFragment() {
		return fragment;
	}

	public void setFragment(String fragment) {
		this.fragment = fragment;
	}

	public java.net.URI getURI() {
		return uri;
	}

	public void setURI(java.net.URI uri) {
		this.uri = uri;
	}

	private static final String[] strings8;
	static {
		// Dekodowanie tablicy napisow.
		String[] decoded = new String[7];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\f';
		int pos = -1;
		int key = 26;
		boolean lastBlock = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 102;
					break;
				case 1:
					mask = 102;
					break;
				case 2:
					mask = 52;
					break;
				case 3:
					mask = 40;
					break;
				case 4:
					mask = 29;
					break;
				case 5:
					mask = 115;
					break;
				default:
					mask = 65;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
			} else if (!lastBlock) {
				packed = "";
				packedLength = packed.length();
				chunkLength = '\u0003';
				pos = -1;
				key = 77;
				lastBlock = true;
			} else {
				break;
			}
		}
		strings8 = decoded;
	}
}
