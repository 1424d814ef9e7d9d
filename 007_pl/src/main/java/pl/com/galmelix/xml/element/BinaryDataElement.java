/*
 * Holds a binary payload that travels as Base64 text inside an XML element, with an optional
 * content type and URI attribute. parse checks a DOM node's local name, copies its attributes and
 * decodes the first child's text into data. encode writes the element back through XmlWriter.
 * getData falls back to decoding the inherited key name when no bytes are held. All element and
 * attribute names come from a seven-entry table built when the class loads.
 */
package pl.com.galmelix.xml.element;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class BinaryDataElement extends AbstractCipherElement {
	
	/**
	 * When this is null, encode writes the key name instead, and getData decodes the key name.
	 */
	private byte[] data = null;
    private String contentType = null;;
    private URI uri = null;
    private static final java.lang.String[] strings2;
    static {
        String[] values = new String[7];
        int idx = 0;
        String enc = "";
        int enclen = enc.length();
        int cipher = 12;
        int i = -1;
        int key = 77;
        int mode = -1;
        loop0:
        while (true) {
            key = 77;
            mode = -1;
            i ++;
            String s = enc.substring(i, i + cipher);
            loop1:
            while (true) {
                char[] arr = s.toCharArray();
                char[] arr2 = arr;
                int len = arr.length;
                int j = 0;
                int p = len;
                boolean run = len > 1;
                loop2:
                while (true) {
                    if (!run) {
                        while (true) {
                            char o = arr[j];
                            int k = (j % 7 == 2) ? 22:(j % 7 == 5) ? 6:(j % 7 == 3) ? 118:(j % 7 == 4) ? 50:(j % 7 == 0) ? 84:(j % 7 == 1) ? 98:71;
                            arr2[j] = (char) (o ^ (k ^ key));
                            ++ j;
                            if (key != 0) break;
                        }
                        run = true;
                        continue loop2;
                    }
                    int _p = p;
                    char[] arr3 = arr2;
                    p = _p;
                    if (_p <= j) {
                        s = new String(arr2);
                        int _len = p;
                        // Mode -1 means the first table is being read, and each further segment
                        // restarts loop0, which resets the key to 77. Mode 0 means the second
                        // table, whose segments are read inside loop1 with key 87.
                        switch (mode) {
                            case 0:
                                values[idx++] = s.intern();
                                if ((i += cipher) < enclen) {
                                    cipher = enc.charAt(i);
                                    break;
                                }
                                break loop0;
                            default:
                                values[idx++] = s.intern();
                                if ((i += cipher) < enclen) {
                                    cipher = enc.charAt(i);
                                    continue loop0;
                                }
                                // first table exhausted, continue with the second one
                                enc = "";
                                enclen = enc.length();
                                cipher = 8;
                                i = -1;
                                break;
                        }
                        key = 87;
                        i ++;
                        s = enc.substring(i, i + cipher);
                        mode = 0;
                        continue loop1;
                    }
                    run = false;
                }
            }
        }
        strings2 = values;
    }
    

	@Override
	public byte[] encode(String charset, String id) {
		// Writes the element name, then the optional content-type and file-name attributes. The
		// body is the Base64 of data, or, if data is null, the key name's bytes in the id
		// encoding. Any failure is printed and returns an empty array instead of throwing.
		try {
			XmlWriter wr = new XmlWriter(charset, id);
			wr.writeIndented(strings2[0]);
			if (contentType != null) wr.writeAttribute(strings2[5], contentType);
			// Only the last path segment of the URI is written; for example, a path of /docs/a.pdf
			// gives a.pdf.
			if (uri != null) wr.writeAttribute(strings2[4], new File(uri.getPath()).getName());
			wr.writeBlankLine(active);
			if (data != null) wr.writeEscaped(new PublicProvider().binToB64(data));
			else if (keyName != null) wr.writeBytes(keyName.getBytes(id));
			wr.writeOpenTag(strings2[0]);
			return wr.getOutput();
		} catch (Exception e) {
			e.printStackTrace();
			return new byte[0];
		}
	}
	
	public BinaryDataElement(byte[] data) {
		this.data = data;
	}
	
	public BinaryDataElement() {
		
	}
	
	@Override
	public String getKeyName() {
	    // Returns the Base64 of the held data and ignores the inherited key name. On failure the
	    // error is printed and an empty string is returned.
	    try    {
	        return new PublicProvider().binToB64(data);
	    }
	    catch (Exception e)    {
	        e.printStackTrace();
	    }
	    return "";
	}

	public byte[] getData() {
		// Held bytes win. Otherwise the inherited key name is decoded from Base64, and null is
		// returned when it is empty or cannot be decoded.
		if (data != null) return data;
		String value = super.getKeyName();
		if (!StringUtil.isEmpty(value)) {
			try {
				return new PublicProvider().b64ToBin(value);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	/**
	 * Any exception, including a Base64 or URI error, is rethrown as XmlException carrying the
	 * original message.
	 */
	public static BinaryDataElement parse(Node node) throws XmlException {
		try {
    		if (!node.getLocalName().equals(strings2[3])) throw new XmlException(strings2[6]);
    		BinaryDataElement ret = new BinaryDataElement();
    		ret.setNode(node);
    		NamedNodeMap attrs = node.getAttributes();
    		Node urinode = null;
    		// The URI is read only when the checked attribute is present. An empty value leaves
    		// uri null.
    		if ((urinode = attrs.getNamedItem(strings2[1])) != null) {
    			try {
    				String sUri = attrs.getNamedItem(strings2[4]).getNodeValue();
    				if (!StringUtil.isEmpty(sUri)) ret.setUri(new URI(sUri));
    			} catch (URISyntaxException ex) {
    				throw new XmlException(ex.getMessage(), ex);
    			}
    		}
    		Node bct;
    		if ((bct = attrs.getNamedItem(strings2[2])) != null) ret.setContentType(attrs.getNamedItem(strings2[5]).getNodeValue());
    		// Only the first child node's value is decoded as Base64. With no child, data stays
    		// null and the key name is set to an empty string.
    		Node dataNode = node.getChildNodes().item(0);
    		if (dataNode != null) {
    			ret.setData
    		    ( 
    			    new PublicProvider().b64ToBin(dataNode.getNodeValue())
    		    );
    		} else 
    		ret.setKeyName("");
    		return ret;
		} catch (Exception ex) {
			throw new XmlException(ex.getMessage());
		} 
	}

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public URI getUri() {
        return uri;
    }

    public void setUri(URI uri) {
        this.uri = uri;
    }
}
