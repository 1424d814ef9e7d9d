/*
 * Holds one attachment as a pair of URIs, a required target URI and an optional reference URI, and
 * converts it to and from XML. encodeXML wraps each URI in its own child element through the URI
 * and ReferenceURI holders and embeds their bytes in this element. decode walks a DOM node's
 * children and rebuilds both URIs the same way. Element and child names come from the class's
 * static string table, which is filled before either method can run.
 */
package pl.com.galmelix.xml.tasks;

import java.net.URISyntaxException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class AttachmentItem extends NodeHolder {

	public static final String ELEMENT_NAME;
	
	/**
	 * Null means there is no reference URI, and encodeXML then leaves out the reference child
	 * element.
	 */
	private java.net.URI referenceURI = null;
	
	private java.net.URI uri;
	
	public java.net.URI getReferenceURI() {
		return referenceURI;
	}

	public void setReferenceURI(java.net.URI referenceURI) {
		this.referenceURI = referenceURI;
	}

	public java.net.URI getURI() {
		return uri;
	}

	public void setURI(java.net.URI uri) {
		this.uri = uri;
	}

	/**
	 * Calls the writer in a fixed order: the modified flag, the URI child, the optional reference
	 * child, then this element's own tag, and returns the writer's collected bytes. uri must be
	 * set to a non-null value first, because toASCIIString is called on it without a check.
	 */
	public byte[] encodeXML(String prefix, String namespaceURI) {
		XmlWriter sb = new XmlWriter(prefix, namespaceURI);
		
		sb.writePrefixed(strings[3],this.modified);
		pl.com.galmelix.xml.tasks.URI uri = new pl.com.galmelix.xml.tasks.URI();
		uri.setValue(this.uri.toASCIIString());
		sb.writeRawBytes(uri.encodeXML(prefix, namespaceURI));
		if (referenceURI!=null) {
			final ReferenceURI refUri = new ReferenceURI();
			refUri.setValue(referenceURI.toASCIIString());
			sb.writeRawBytes(refUri.encodeXML(prefix, namespaceURI));
		}
		
		sb.writeOpenTag(AttachmentItem.ELEMENT_NAME);
	
		return sb.getOutput();
	}
	
	/**
	 * Returns a new item built from the recognised children of n. Children with other names are
	 * ignored, so an item can come back with a null URI. If a name repeats, the last one wins,
	 * because each match just calls the setter again.
	 */
	public static AttachmentItem decode(Node n) throws XmlException {
		final AttachmentItem item = new AttachmentItem();

		NodeList list = n.getChildNodes();
		for (int i=0; i<list.getLength(); i++) {
			// Nodes other than elements and attributes have no local name, so they are skipped
			// before the name comparison.
			if (list.item(i).getLocalName() == null ) {
				continue;
			}
			if (list.item(i).getLocalName().equals(strings[4])) {
				pl.com.galmelix.xml.tasks.URI uri = pl.com.galmelix.xml.tasks.URI.decode(list.item(i));
				try {
					item.setURI(uri.toURI());
				}
				catch (URISyntaxException e) {
					throw new XmlException(new StringBuilder()
							.append(strings[0]).append(uri)
							.append(strings[2]).append(AttachmentItem.ELEMENT_NAME).toString());
				}
			}
			else if (list.item(i).getLocalName().equals(strings[8])) {
				ReferenceURI uri = ReferenceURI.decode(list.item(i));
				try {
					item.setReferenceURI(uri.toURI());
				}
				catch (URISyntaxException e) {
					throw new XmlException(new StringBuilder()
							.append(strings[6]).append(uri)
							.append(strings[1]).append(AttachmentItem.ELEMENT_NAME).toString());
				}
			}
		}
		// With zero children the loop above does nothing, so checking for an empty element after
		// the loop gives the same result.
		if (list.getLength() == 0) {
			throw new XmlException(strings[5]);
		}

		return item;
	};

	private static final String[] strings;
	// decodes the class's string table
	static {
	    String[] als = new String[9];
	    int al = 0;
	    String alphas = "";
	    int length_ = alphas.length();
	    int total = 42;
	    int i = -1;
	    decoding: while (true) {
	        int part = 27;
	        String rand = alphas.substring(++i, i + total);
	        int temp = -1;
	        while (true) {
	            char[] chars = rand.toCharArray();
	            int count = 0;
	            do {
	                chars[count] = (char)(chars[count] ^ (part ^ (count % 7 == 0 ? 124 : count % 7 == 1 ? 24 : count % 7 == 2 ? 104 :
	                    count % 7 == 3 ? 126 : count % 7 == 4 ? 103 : count %7 == 5 ? 6 : 2)));
	                count++;
	            } while (count < chars.length);
	            als[al++] = new String(chars).intern();
	            if ((i += total) < length_) {
	                total = alphas.charAt(i);
	                if (temp != 0) {
	                    continue decoding;
	                }
	            } else if (temp == 0) {
	                break decoding;
	            } else {
	                alphas = "";
	                length_ = alphas.length();
	                total = 14;
	                i = -1;
	            }
	            part = 66;
	            rand = alphas.substring(++i, i + total);
	            temp = 0;
	        }
	    }
	    strings = als;
	    // ELEMENT_NAME is final and is assigned only here, after the table is built, so every use
	    // of it relies on this block having finished.
	    ELEMENT_NAME = strings[7];
	}
}
