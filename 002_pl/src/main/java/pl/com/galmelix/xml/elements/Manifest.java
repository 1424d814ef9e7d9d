/*
 * Models a manifest XML element that holds at most one reference or one object child, plus lists
 * of URLs and sitemaps. parse walks the DOM children and keeps only the first child whose local
 * name matches one of two labels. serialize builds its output through an XmlWriter: a prefixed
 * label, then the bytes of any reference and object, then the element-name tag. The labels and
 * ELEMENT_NAME are filled by a static initializer when the class loads, so they are ready before
 * any parse or serialize call.
 */
package pl.com.galmelix.xml.elements;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Manifest extends XmlElement {
	
	private Reference reference;
	private ObjectElement object;
	/**
	 * There is no public setter for this list, and getUrls returns this same list object, so
	 * callers add URLs by changing it directly.
	 */
	private ArrayList<URI> urls = new ArrayList<>();
	private ArrayList<AttachmentElement> sitemaps = new ArrayList<>();
	
	public byte[] serialize(String indent, String header) {
		
		XmlWriter writer = new XmlWriter(indent, header);
		
		writer.writePrefixed(labels[4], dirty);
		
		if(reference != null)
			writer.writeRawBytes(reference.serialize("", indent, header));
		
		if(object != null)
			writer.writeRawBytes(object.serialize(indent, header));
		
		writer.writeOpenTag(ELEMENT_NAME);
		
		return writer.getOutput();
	}
	
	public static Manifest parse(Node node) throws XmlException {
		
		Manifest element = new Manifest();
		
		NodeList children = node.getChildNodes();
		// A node with no child nodes at all is rejected before setNode runs, so a failed parse
		// never records the node.
		if(children.getLength() == 0) throw new XmlException(labels[1]);
		element.setNode(node);
		
		for(int i = 0; i < children.getLength(); i++) {
			
			// Nodes with a null local name are skipped before any label comparison, so equals is
			// never called on null; text nodes and nodes built without namespace support are
			// examples.
			if(children.item(i).getLocalName() == null)
			    continue;
			
			// Only the first recognised child is read
			if(children.item(i).getLocalName().equals(labels[3])) {
				// Reference.parse is also given the child's position i in the DOM child list.
				element.setReference(Reference.parse(children.item(i), i));
				return element;
			}
			
			if(children.item(i).getLocalName().equals(labels[0])) {
				element.setObject(ObjectElement.parse(children.item(i)));
				return element;
			}
			
		}
		
		return element;
	}
	
	public Reference getReference() {
		return reference;
	}
	
	public void setReference(Reference reference) {
		this.reference = reference;
	}
	
	public ObjectElement getObject() {
		return object;
	}
	
	public void setObject(ObjectElement object) {
		this.object = object;
	}
	
	public List<URI> getUrls() {
		return urls;
	}
	
	/**
	 * Copies into the existing list instead of replacing it, so a list already obtained from
	 * getUrls still reflects the new contents.
	 */
	private void setUrls(List<URI> urls) {
		this.urls.clear();
		this.urls.addAll(urls);
	}
	
	public ArrayList<AttachmentElement> getSitemaps() {
		return sitemaps;
	}
	
	private void setSitemaps(ArrayList<AttachmentElement> sitemaps) {
		this.sitemaps = sitemaps;
	}
	
	public static final String ELEMENT_NAME;
	
	private static final String[] labels;

	static {
		String[] decoded = new String[5];
		// The second call starts at the count returned by the first, so the two groups fill
		// consecutive slots of the five-slot array.
		int count = decodeChunks(decoded, 0, "", 18, 101);
		decodeChunks(decoded, count, "", 21, 39);
		labels = decoded;
		ELEMENT_NAME = labels[2];
	}

	// The blob holds length-prefixed chunks; the first chunk's length is passed separately
	private static int decodeChunks(String[] target, int count, String blob, int firstLength, int key) {
		int length = firstLength;
		int pos = 0;
		while (true) {
			target[count++] = decode(blob.substring(pos, pos + length), key);
			pos += length;
			if (pos >= blob.length())
				return count;
			// The character's numeric value is used directly as the length of the next chunk.
			length = blob.charAt(pos);
			pos++;
		}
	}

	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int pos = 0;
		do {
			int mask;
			switch (pos % 7) {
				case 0:
					mask = 68;
					break;
				case 1:
					mask = 46;
					break;
				case 2:
					mask = 81;
					break;
				case 3:
					mask = 98;
					break;
				case 4:
					mask = 70;
					break;
				case 5:
					mask = 39;
					break;
				default:
					mask = 24;
					break;
			}
			// Each char is XORed with key ^ mask, where mask cycles through seven values by
			// position; for example, pos 9 gives 9 % 7 = 2, mask 81, so the char becomes chars[9]
			// ^ (key ^ 81).
			chars[pos] = (char) (chars[pos] ^ (key ^ mask));
			pos++;
		} while (pos < chars.length);
		return new String(chars).intern();
	}
}
