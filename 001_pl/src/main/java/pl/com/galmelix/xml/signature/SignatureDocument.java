/*
 * Models a signature element tied to a DOM node. parse reads the element's identifier attribute
 * and its named children into a header, a list of references and one object. serialize writes the
 * parts back as bytes in the same order: header, references, object. Both directions take
 * attribute and element names from the static string table, and the root names written are built
 * on Defaults.getDefault(). tagName exposes the string from slot 3.
 */
package pl.com.galmelix.xml.signature;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class SignatureDocument extends NodeBase {
	private Transform header;
	/**
	 * Starts as an empty mutable list. setReferences may replace it, and serialize skips the loop
	 * if it is set to null.
	 */
	private List<Body> references;
	/**
	 * Backs getObject and setObject.
	 */
	private ObjectElement transform;
	private String id;

	public SignatureDocument() {
		super();
		this.header = null;
		this.references = new ArrayList<Body>();
		this.transform = null;
		this.id = null;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<Body> getReferences() {
		return references;
	}

	public void setReferences(List<Body> references) {
		this.references = references;
	}

	public Transform getHeader() {
		return header;
	}

	public void setHeader(Transform header) {
		this.header = header;
	}

	public ObjectElement getObject() {
		return transform;
	}

	public void setObject(ObjectElement object) {
		this.transform = object;
	}

	/**
	 * Writes the identifier attribute, named by slot 1, only when id is set. Header, references
	 * and object are each skipped when null. References are written in list order.
	 */
	public byte[] serialize(String namespace, String localname) {
		{
			XmlWriter rootElement = new XmlWriter(namespace, localname);
			{
				/* rozpoczęcie encji */
				{
					// The start and end names use different table slots (2 and 3), both appended
					// to the same Defaults prefix. The end name's slot is also the one tagName
					// holds.
					rootElement.writeIndented(Defaults.getDefault() + stringTable[2]);
					/* atrybut ID */
					if (this.id != null)
						rootElement.writeAttribute(stringTable[1], this.id);
					rootElement.writeBlankLine(valid);
				}
				/* umieszczenie nagłówka */
				if (this.header != null)
					rootElement.writeRawBytes(this.header.serialize(String.valueOf(namespace), localname));
				/* umieszczenie odniesień */
				if (this.references != null)
					for (Body reference : this.references) {
						rootElement.writeRawBytes(reference.render(String.valueOf(namespace), localname));
					}
				/* umieszczenie obiektu */
				if (this.transform != null)
					rootElement.writeRawBytes(this.transform.serialize(String.valueOf(namespace), localname));
				/* zakończenie encji */
				rootElement.writeOpenTag(Defaults.getDefault() + stringTable[3]);
			}
			return rootElement.getOutput();
		}
	}

	/**
	 * Keeps the DOM node on the new document, reads the attribute named by slot 4, then walks
	 * direct children only. A child matching slot 6 replaces the header and one matching slot 0
	 * replaces the object, so the last such child wins. Every child matching slot 5 is appended as
	 * a reference in document order. Children with other names are ignored.
	 */
	public static SignatureDocument parse(Node root) throws XmlException {
		SignatureDocument document = new SignatureDocument();
		document.setNode(root);
		{
			{
				/* pobieranie atrybutów encji */
				NamedNodeMap signature = root.getAttributes();
				// For DOM nodes other than elements, getAttributes returns null, so root is
				// expected to be an element.
				if (signature.getNamedItem(stringTable[4]) != null) {
					document.setId(signature.getNamedItem(stringTable[4]).getNodeValue());
				}
			}
			/* pobieranie elementów encji */
			{
				NodeList children = root.getChildNodes();
				for (int i = 0; i < children.getLength(); i++) {
					/* węzły bez nazwy lokalnej są pomijane */
					if (children.item(i).getLocalName() == null) {
						continue;
					}
					/* pobranie nagłówka */
					if (children.item(i).getLocalName().equals(stringTable[6])) {
						document.setHeader(Transform.parse(children.item(i)));
					}
					/* pobranie odniesienia */
					else if (children.item(i).getLocalName().equals(stringTable[5])) {
						document.getReferences()
							.add(Body.parse(children.item(i)));
					}
					/* pobranie obiektu */
					else if (children.item(i).getLocalName().equals(stringTable[0])) {
						document.setObject(ObjectElement.parse(children.item(i)));
					}
				}
			}
		}
		return document;
	}

	/* zwraca przekazany wyjątek bez zmian */
	private static XmlException wrap(XmlException exception) {
		return exception;
	}

	public static final String tagName;

	private static final String stringTable[];

	/* odtworzenie zakodowanej tablicy napisów (dwie części, napisy poprzedzone długością) */
	static {
		// Builds seven strings from two data parts. The second part restarts at position -1 with
		// key 93 and a first chunk length of 8, and its strings land in the slots after the first
		// part's.
		String[] table = new String[7];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 15;
		int key = 86;
		boolean lastPart = false;
		int position = -1;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 40;
					break;
				case 1:
					mask = 8;
					break;
				case 2:
					mask = 59;
					break;
				case 3:
					mask = 6;
					break;
				case 4:
					mask = 32;
					break;
				case 5:
					mask = 52;
					break;
				default:
					mask = 108;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			table[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataLength) {
				chunkLength = data.charAt(position);
			} else if (!lastPart) {
				data = "";
				dataLength = data.length();
				chunkLength = 8;
				key = 93;
				lastPart = true;
				position = -1;
			} else {
				break;
			}
		}
		stringTable = table;
		// Assigned only after the table is built, since it reads slot 3.
		tagName = stringTable[3];
	}

}
