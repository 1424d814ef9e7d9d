package pl.com.galmelix.xml.document;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.signature.Defaults;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Item extends XmlNodeBase {

	private String description = null;
	private URI uri = null;
	private String category = null;
	
	private Block2 header = null;
	private DigestMethod body = null;
	private XmlTextElement footer = null;
	
	public static final String ELEMENT_NAME;

	private static final String[] strings;
	
	public Block2 getHeader() {
		return header;
	}

	public void setHeader(Block2 header) {
		this.header = header;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public DigestMethod getBody() {
		return body;
	}

	public void setBody(DigestMethod body) {
		this.body = body;
	}

	public XmlTextElement getFooter() {
		return footer;
	}

	public void setFooter(XmlTextElement footer) {
		this.footer = footer;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public URI getUri() {
		return uri;
	}

	public void setUri(URI uri) {
		this.uri = uri;
	}

	public byte[] toBytes(String indent, String extraIndent) {
        
        XmlWriter xw = new XmlWriter(indent, extraIndent);
        
        xw.writeIndented(Defaults.getPrefix() + strings[8]);
        
        if (description != null) {
        	xw.writeAttribute(strings[5], description);
        }

        if (uri != null) {
        	// rewrite the URI text unless it already holds the replacement
        	boolean badns = uri.toASCIIString().contains("");
        	if (badns) {
		    	String convertedStr = uri.toASCIIString();
		    	if (!convertedStr.contains(strings[11])) {
		    		convertedStr = convertedStr.replace("", strings[11]);
		    		try {
						uri = new URI(convertedStr);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
		    	}
        	}
        	xw.writeAttribute(strings[12], uri.toASCIIString());
        }
        
        if (category != null) {
        	xw.writeAttribute(strings[2], category);
        }
        
        xw.writeBlankLine(valid);

        if (header != null) {
        	xw.writeRawBytes(header.serialize(indent + "", extraIndent));
        }
        
        xw.writeRawBytes(body.serialize(indent + "", extraIndent));
        
        xw.writeRawBytes(footer.signDefault(indent + "", extraIndent));
        
        xw.writeOpenTag(Defaults.getPrefix() + strings[6]);
        
        return xw.getOutput();
    }
	
	public static Item fromNode(Node n) throws XmlException {
		Item retval = new Item();
		retval.setNode(n);
		
		NamedNodeMap namedNodeMap = n.getAttributes();
		
		Node node = namedNodeMap.getNamedItem(strings[3]); 
		if (node != null) {
			retval.setDescription(namedNodeMap.getNamedItem(strings[5]).getNodeValue());
		}
		
		node = namedNodeMap.getNamedItem(strings[13]); 
		if (node != null) {
			String uri = namedNodeMap.getNamedItem(strings[12]).getNodeValue();
			try {
				
				// strip the replacement text before parsing the URI
				if (uri.contains(strings[7])) {
					uri = uri.replace(strings[11], "");
				}

				retval.setUri(new URI(uri));
			} catch (URISyntaxException e) {
				try {
					retval.setUri(new URI(null, null, namedNodeMap.getNamedItem(strings[12]).getNodeValue(),null));
				} catch (Exception e2) {
					throw new XmlException(e2.getMessage(), e2);
				}
			}
		}
		
		node = namedNodeMap.getNamedItem(strings[4]);
		if (node != null) {
			retval.setCategory(namedNodeMap.getNamedItem(strings[2]).getNodeValue());
		}
			
		NodeList nl = n.getChildNodes();
		
		for (int i = 0; i < nl.getLength(); i++) {
			String uln = nl.item(i).getLocalName();
			if (uln == null) {
				continue;
			}

			if (uln.equals(strings[1])) {
				retval.setBody(DigestMethod.parse(nl.item(i)));
			} else if (uln.equals(strings[0])) {
				retval.setFooter(XmlTextElement.parse(nl.item(i)));
			} else if (uln.equals(strings[9])) {
				retval.setHeader(Block2.parse(nl.item(i)));
			}

		}
		
		if (nl.getLength() == 0) {
			throw new XmlException(strings[10]); 
		}
		
		return retval;
	}
	
    // decodes the string table: two packed segments, each entry prefixed by its length
    static {
        final String[] array = new String[14];
        int stringCount = 0;
        String s = "";
        int length = s.length();
        char char1 = '\u000b';
        int n = -1;
        int key = 33;
        boolean secondSegment = false;
        while (true) {
            n++;
            final char[] charArray = s.substring(n, n + char1).toCharArray();
            int position = 0;
            do {
                charArray[position] = (char) (charArray[position] ^ (key ^ "\n\u007f\u0011\u0006\u001b[\u0003".charAt(position % 7)));
                position++;
            } while (position < charArray.length);
            array[stringCount++] = new String(charArray).intern();
            if ((n += char1) < length) {
                char1 = s.charAt(n);
                continue;
            }
            if (secondSegment) {
                break;
            }
            s = "";
            length = "".length();
            char1 = '\u0003';
            n = -1;
            key = 51;
            secondSegment = true;
        }
        strings = array;
        ELEMENT_NAME = strings[6];
    }
}
