/*
 * Holds a set of attachments as a map from reference URI to target URI and converts it to and from
 * XML as a sequence of AttachmentItem elements. encodeXML turns each map entry into an
 * AttachmentItem and embeds its encoded bytes. decode does the reverse, calling
 * AttachmentItem.decode for each recognised child. When a decoded item has no reference URI, a key
 * is derived from its target URI, so every stored entry gets a key.
 */
package pl.com.galmelix.xml.tasks;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class AttachmentMap extends NodeHolder {
	
	public final static String ELEMENT_NAME;
	
	/**
	 * Keyed by reference URI, so two attachments with the same reference URI cannot both be kept:
	 * the later put replaces the earlier one.
	 */
	private Map<java.net.URI, java.net.URI> attachments = null;

	public AttachmentMap() {
		super();
		attachments = new HashMap<>();
	}

	/**
	 * Returns the live map rather than a copy, so changes the caller makes show up in the next
	 * encodeXML.
	 */
	public Map<java.net.URI, java.net.URI> getAttachments() {
		return attachments;
	}

	public void setAttachments(Map<java.net.URI, java.net.URI> attachments) {
		this.attachments = attachments;
	}

	
	/**
	 * Entries are written in HashMap iteration order, which need not match the order they were
	 * added. The map must not be null, because its entries are read without a check.
	 */
	public byte[] encodeXML(String prefix, String namespaceURI) {
		final XmlWriter sb = new XmlWriter(prefix, namespaceURI);

        sb.writePrefixed(strings[2],this.modified);
        final Iterator<Map.Entry<java.net.URI, java.net.URI>> it = attachments.entrySet().iterator();
        while (it.hasNext()) {
            final AttachmentItem ai = new AttachmentItem();
        	final Map.Entry<java.net.URI, java.net.URI> entry = it.next();
        	// The key becomes the reference URI and the value the target URI, which mirrors how
        	// decode fills the map.
        	ai.setReferenceURI(entry.getKey());
        	ai.setURI(entry.getValue());
        	sb.writeRawBytes(ai.encodeXML(prefix, namespaceURI));
        }

        sb.writeOpenTag(AttachmentMap.ELEMENT_NAME);

		return sb.getOutput();
	}
	public static AttachmentMap decode(Node n) throws XmlException {
		AttachmentMap aMap = new AttachmentMap();
        // Unlike AttachmentItem.decode, this keeps the source node on the result.
        aMap.setNode(n);

        NodeList children = n.getChildNodes();

		Map<java.net.URI, java.net.URI> attachments = new HashMap<>();

		for (int i=0; i<children.getLength(); i++) {
			if (children.item(i).getLocalName() == null ) {
				continue;
			}
            if (children.item(i).getLocalName().equals(strings[3])) {
                AttachmentItem ai = AttachmentItem.decode(children.item(i));
                java.net.URI referenceURI = ai.getReferenceURI();
                java.net.URI uri = ai.getURI();
                // Items written without a reference URI still need a map key, so one is built from
                // the target URI. If that text is not a valid URI, the whole decode fails with an
                // XmlException.
                if (referenceURI == null) {
                    try {
                        referenceURI = new java.net.URI(ByteUtils.toUriString(uri));
                    }
                    catch (URISyntaxException e) {
                        throw new XmlException(new StringBuilder()
                                .append(strings[4]).append(ai)
                                .append(strings[0]).append(AttachmentMap.ELEMENT_NAME).toString());						}
                }
                
                attachments.put(referenceURI, uri);
                }
			}
			// An element with no children at all is rejected, but one whose children are only text
			// or unrecognised elements yields an empty map.
			if (children.getLength() == 0) {
				throw new XmlException(strings[1]);
			}

			aMap.setAttachments(attachments);

			return aMap;
		}
	private static final String[] strings;
	// decodes the class's string table
	static {
	    String[] als = new String[6];
	    int al = 0;
	    String alphas = "";
	    int length_ = alphas.length();
	    int total = 6;
	    int i = -1;
	    decoding: while (true) {
	        int part = 64;
	        String rand = alphas.substring(++i, i + total);
	        int temp = -1;
	        while (true) {
	            char[] chars = rand.toCharArray();
	            int count = 0;
	            do {
	                chars[count] = (char)(chars[count] ^ (part ^ (count % 7 == 0 ? 45 : count % 7 == 1 ? 92 : count % 7 == 2 ? 30 :
	                    count % 7 == 3 ? 8 : count % 7 == 4 ? 23 : count %7 == 5 ? 8 : 35)));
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
	                total = 42;
	                i = -1;
	            }
	            part = 29;
	            rand = alphas.substring(++i, i + total);
	            temp = 0;
	        }
	    }
	    strings = als;
	    ELEMENT_NAME = strings[5];
	}
}
