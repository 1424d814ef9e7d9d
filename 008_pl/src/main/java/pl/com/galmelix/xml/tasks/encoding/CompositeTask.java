/*
 * Maps the composite-task element, which wraps either a Base64Item or a URI as its content.
 * fromNode fills one of the two from the first matching child, and encode writes the element back
 * by picking whichever is present. isNotInitialized() gates both directions: when it returns
 * false, encode always takes the URI path and fromNode reads no children. labels is built once at
 * class load; labels[2] becomes elementName, labels[1] and labels[4] are the child names matched,
 * labels[3] goes to the writer, and labels[0] is the rejection message.
 */
package pl.com.galmelix.xml.tasks.encoding;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.URI;

public class CompositeTask extends XmlBase {

	/**
	 * Struktura zadania zlozonego
	 */
	public static final String elementName;

	/**
	 * tekst zakodowany w base64
	 */
	private Base64Item base64Item = null;

	/**
	 * Used by encode whenever base64Item is null or the object is not in the isNotInitialized
	 * state.
	 */
	private URI uri = null;

	private static final String[] labels;
	static {
		String[] ss = new String[5];
		int count = 0;
		String[] parts = { "", "" };
		char[] firstLengths = { '.', '\u0011' };
		int[] keys = { 57, 100 };
		int[] mask = { 9, 24, 17, 83, 90, 55, 115 };
		// each part holds length-prefixed chunks, XOR-ed with the part's key and the mask
		for (int part = 0; part < parts.length; part++) {
			String s = parts[part];
			int length = firstLengths[part];
			int pos = 0;
			while (true) {
				char[] cs = s.substring(pos, pos + length).toCharArray();
				int n = 0;
				do {
					cs[n] = (char) (cs[n] ^ (keys[part] ^ mask[n % 7]));
					n++;
				} while (n < cs.length);
				ss[count++] = new String(cs).intern();
				pos += length;
				if (pos >= s.length()) {
					break;
				}
				length = s.charAt(pos);
				pos++;
			}
		}
		labels = ss;
		elementName = labels[2];
	}

    public Base64Item getBase64Item() {
		return base64Item;
	}

	public void setBase64Item(Base64Item item) {
		base64Item = item;
	}

	public URI getUri() {
		return uri;
	}

	public void setUri(URI uri) {
		this.uri = uri;
	}

	public byte[] encode(String path, String name) {
    	String[] flags = isNotInitialized() ? null : new String[0];
        XmlWriter w = new XmlWriter(path, name);
        if (flags == null) {
	        // The dirty flag is passed along with the labels[3] prefix, and this write happens
	        // only on the isNotInitialized path.
	        w.writePrefixed(labels[3], dirty);
	        if(base64Item!= null) {
	        	// A present Base64Item wins over the URI, and the method returns here without
	        	// touching uri.
	        	w.writeRawBytes(base64Item.encodeXML(path + "", name));
	        	w.writeOpenTag(elementName);
	        	return w.getOutput();
	        }
        }
        // Reached when isNotInitialized() is false or base64Item is null, so uri must be set on
        // these paths.
        w.writeRawBytes(uri.encodeXML(path + "", name));
        w.writeOpenTag(elementName);
        return w.getOutput();
    }

    public static CompositeTask fromNode(Node node) throws XmlException {

		CompositeTask compositeTask = new CompositeTask();
		String[] flags = isNotInitialized() ? null : new String[0];
        compositeTask.setNode(node);

        // items
        NodeList childNodes = node.getChildNodes() ;

        if (flags == null) {
	        // only the first uri or base64 child is taken
	        for (int i=0; i<childNodes.getLength(); i++) {
        		String localName = childNodes.item(i).getLocalName();
	            if(localName != null &&
	            childNodes.item(i).getLocalName().equals(labels[1])) {
	            	URI uri = URI.decode(childNodes.item(i));
	            	compositeTask.setUri(uri);
	            	break;
	            } else if(localName != null && childNodes.item(i).getLocalName().equals(labels[4])) {
	            	Base64Item base64Item = Base64Item.fromNode(childNodes.item(i));
	            	compositeTask.setBase64Item(base64Item);
	            	break;
	            }
	        }
        }

        // With zero children the loop above never runs, so this is the only point where an empty
        // element is rejected; a node whose only children are text passes and keeps both fields
        // null.
        if(childNodes.getLength()==0) {
            throw new XmlException(labels[0]);
        }

        return compositeTask;
    }

}
