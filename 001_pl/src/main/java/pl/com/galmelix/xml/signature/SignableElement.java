/*
 * Abstract base for an element that serializes itself as one XML element. The element holds an
 * optional URI attribute and wraps two nested fragments: the digest-method part held in keyInfo
 * and the sealed part held in properties. Subclasses fill these through the setters. Both
 * serialize overloads write the start, the attribute, the two child byte arrays and the end
 * through one XmlWriter, then return its output. keyInfo and properties are dereferenced without
 * checks, so both must be set before serializing.
 */
package pl.com.galmelix.xml.signature;

import java.net.URI;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlWriter;

public abstract class SignableElement extends NodeBase {
	protected DigestMethod keyInfo;
	protected XmlElementSealer properties;
	protected URI uri;

	public SignableElement() {
		super();
		this.keyInfo = null;
		this.properties = null;
		this.uri = null;
	}

	public URI getUri() {
		return uri;
	}

	public void setUri(URI uri) {
		this.uri = uri;
	}

	public DigestMethod getKeyInfo() {
		return keyInfo;
	}

	public void setKeyInfo(DigestMethod keyInfo) {
		this.keyInfo = keyInfo;
	}

	public XmlElementSealer getProperties() {
		return properties;
	}

	public void setProperties(XmlElementSealer properties) {
		this.properties = properties;
	}

	/**
	 * Uses prefix alone as the element name, passes namespace and localname on to the children,
	 * and takes the attribute name from table slot 0.
	 */
	public byte[] serialize(String prefix, String namespace, String localname) {
		{
			// The writer gets the caller's namespace and localname. The children get
			// String.valueOf(namespace), which turns a null namespace into the text "null" rather
			// than passing null on.
			XmlWriter signableElement = new XmlWriter(namespace, localname);
			{
				/* rozpoczęcie znacznika */
				{
					signableElement.writeIndented(prefix);
					/* zapis atrybutu URI */
					if (this.uri != null)
						signableElement.writeAttribute(stringTable[0], this.uri.toASCIIString());
					signableElement.writeBlankLine(valid);
				}
				/* umieszczenie danych sygnatury */
				signableElement.writeRawBytes(this.keyInfo.serialize(String.valueOf(namespace), localname));
				/* umieszczenie danych właściwości */
				signableElement.writeRawBytes(this.properties.sealPart(String.valueOf(namespace), localname));
				/* zakończenie znacznika */
				signableElement.writeOpenTag(prefix);
			}
			return signableElement.getOutput();
		}
	}

	/**
	 * Differs from the three-argument form in three ways. The element name is prefix + localname,
	 * so "p:" and "Item" give "p:Item". The writer and both children receive namespace and level
	 * instead of localname. The attribute name comes from slot 1.
	 */
	public byte[] serialize(String prefix, String localname, String namespace, String level) {
		{
			XmlWriter signableElement = new XmlWriter(namespace, level);
			{
				/* rozpoczęcie znacznika */
				{
					// The same concatenated name is passed to the closing call, so start and end
					// names always match.
					signableElement.writeIndented(prefix + localname);
					/* zapis atrybutu URI */
					if (this.uri != null)
						signableElement.writeAttribute(stringTable[1], this.uri.toASCIIString());
					signableElement.writeBlankLine(valid);
				}
				/* umieszczenie danych sygnatury */
				signableElement.writeRawBytes(this.keyInfo.serialize(String.valueOf(namespace), level));
				/* umieszczenie danych właściwości */
				signableElement.writeRawBytes(this.properties.sealPart(String.valueOf(namespace), level));
				/* zakończenie znacznika */
				signableElement.writeOpenTag(prefix + localname);
			}
			return signableElement.getOutput();
		}
	}

	private static final String stringTable[];

	/* odtworzenie zakodowanej tablicy napisów (napisy poprzedzone długością) */
	static {
		// Builds two strings from one data part with key 3 and a first chunk length of 3. As in
		// the other tables, masks cycle every seven chars, and positions 0 and 6 share mask 11.
		String[] table = new String[2];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 3;
		int key = 3;
		int position = -1;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 11;
					break;
				case 1:
					mask = 26;
					break;
				case 2:
					mask = 63;
					break;
				case 3:
					mask = 50;
					break;
				case 4:
					mask = 34;
					break;
				case 5:
					mask = 18;
					break;
				default:
					mask = 11;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			table[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataLength) {
				chunkLength = data.charAt(position);
			} else {
				break;
			}
		}
		stringTable = table;
	}
}
