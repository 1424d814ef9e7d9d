/*
 * Models an XML element carrying a name, URI and MIME type as attributes plus optional header,
 * body and params children, and converts it both ways between a DOM node and serialized bytes.
 * parse reads the attributes and hands each child element, chosen by local name, to the ItemGroup,
 * DigestMethod or XmlElementSealer parser. serialize writes the same parts back through an
 * XmlWriter and lets each child produce its own bytes. Both rely on a static string table that the
 * class initializer builds before tagName is assigned from it, so the table is ready before any
 * instance exists.
 */
package pl.com.galmelix.xml.signature;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class Resource extends NodeBase {

    public static final String tagName;

    private String name = null;
    private URI uri = null;

    private String mimeType = null;

    private ItemGroup header = null;
    private DigestMethod body = null;
    private XmlElementSealer params = null;

    /**
     * Filled once by the static initializer; its entries serve as the tag, attribute and child
     * element names, and as an error message, in serialize and parse.
     */
    private static final String[] strings;

    static {
        strings = decodeStrings();
        tagName = strings[2];
    }

    // Decodes the masked string table: two packed sources, each a run of length-prefixed chunks.
    private static String[] decodeStrings() {
        // Results fill the 14 slots in order across both sources, so together they must yield at
        // most 14 chunks or the store throws ArrayIndexOutOfBoundsException.
        String[] ret = new String[14];
        int count = 0;
        String data = "";
        int length = data.length();
        int chunkLength = 2;
        int pos = -1;
        int key = 62;
        boolean second = false;

        while (true) {
            // Each chunk is followed by one character whose code gives the next chunk's length;
            // pos starts at -1 and is advanced here to step past that length character, so the
            // first chunk starts at index 0.
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            ret[count++] = unmask(chunk, key);
            pos += chunkLength;
            if (pos < length) {
                chunkLength = data.charAt(pos);
                continue;
            }
            // When the first source runs out, the loop switches to the second with its own
            // first-chunk length and key; when the second runs out, the loop ends.
            if (second) {
                break;
            }
            second = true;
            data = "";
            length = data.length();
            chunkLength = 12;
            pos = -1;
            key = 100;
        }
        return ret;
    }

    private static String unmask(String chunk, int key) {
        char[] buf = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            // The mask cycles over seven positions by index modulo 7; for example, with key 62 the
            // character at index 8 uses mask 84 and is XORed with 62 ^ 84 = 106.
            switch (index % 7) {
                case 0:
                    mask = 84;
                    break;
                case 1:
                    mask = 84;
                    break;
                case 2:
                    mask = 94;
                    break;
                case 3:
                    mask = 10;
                    break;
                case 4:
                    mask = 64;
                    break;
                case 5:
                    mask = 40;
                    break;
                default:
                    mask = 102;
                    break;
            }
            buf[index] = (char) (buf[index] ^ (key ^ mask));
            index++;
        } while (index < buf.length);
        // Interning lets equal decoded names share one String instance.
        return new String(buf).intern();
    }

    public ItemGroup getHeader() {
        return header;
    }

    public void setHeader(ItemGroup header) {
        this.header = header;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DigestMethod getBody() {
        return body;
    }

    public void setBody(DigestMethod body) {
        this.body = body;
    }

    public XmlElementSealer getParams() {
        return params;
    }

    public void setParams(XmlElementSealer params) {
        this.params = params;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public URI getUri() {
        return uri;
    }

    public void setUri(URI uri) {
        this.uri = uri;
    }

    /**
     * body and params must be set before calling, because they are dereferenced without a null
     * check; header and each attribute are written only when non-null.
     */
    public byte[] serialize(String depth, String suffix)
    {
        final XmlWriter xmlWriter = new XmlWriter(depth, suffix);
        xmlWriter.writeIndented(Defaults.getPrefix()
            + strings[7]);
        
        if (name != null) {
            xmlWriter.writeAttribute(
                strings[0], name);
        }
        
        if (uri != null) {
            boolean b = uri.toASCIIString().contains("");
            if (b) {
                String uriText = uri.toASCIIString();
                b = uriText.contains(strings[13]);
                if (!b) {
                    String uriAddress = uri.toASCIIString();
                    uriAddress = uriAddress.replace("", strings[13]);
                    try {
                        // The rewritten URI replaces the field, so later getUri calls see it; if
                        // it cannot be parsed, the stack trace is printed and the previous URI is
                        // kept and still written.
                        uri = new URI(uriAddress);
                    }catch(URISyntaxException ex){
                        ex.printStackTrace();
                    }
                }
            }
            xmlWriter.writeAttribute(strings[10], uri.toASCIIString());
        }
        
        if (mimeType != null) {
            xmlWriter.writeAttribute(
                strings[6], mimeType);
        }
        
        xmlWriter.writeBlankLine(valid);

        // Children are written in a fixed order: header, then body, then params, followed by the
        // tag named by tagName.
        if (header != null) {
            xmlWriter.writeRawBytes(
                header.serialize(depth+"", suffix));
        }

        xmlWriter.writeRawBytes(
            body.serialize(depth+"", suffix));

        xmlWriter.writeRawBytes(
            params.sealPart(depth+"", suffix));

        xmlWriter.writeOpenTag(Defaults.getPrefix() + strings[2]);

        return xmlWriter.getOutput();
    }

    /**
     * Attributes are looked up by table entries, and child elements are matched by local name, so
     * namespace prefixes do not affect matching.
     */
    public static Resource parse(org.w3c.dom.Node rawNode)
        throws XmlEngineException
    {
        final Resource resource = new Resource();
        resource.setNode(rawNode);

        final NamedNodeMap attributes = rawNode.getAttributes();

        Node nameNode = attributes.getNamedItem(strings[5]);
        if(nameNode != null){
        	resource.setName(attributes.getNamedItem(strings[0]).getNodeValue());
        }
        nameNode = attributes.getNamedItem(strings[8]);
        String uriText;
        if(nameNode != null) {
        	try{
        		uriText = attributes.getNamedItem(strings[10]).getNodeValue();
        		if (uriText.contains(strings[9])) {
        			uriText = uriText.replace(strings[13], "");
        		}
        		URI url = new URI(uriText);
        		resource.setUri(url);
        	}catch(URISyntaxException usex){
        		try{
        			// The multi-argument URI constructor quotes characters that are illegal in a
        			// path, so a value that the single-argument parse rejected can still be
        			// accepted; any remaining failure is wrapped in XmlEngineException.
        			URI url = new URI(null, null, attributes.getNamedItem(strings[10]).getNodeValue(), null);
        			resource.setUri(url);
        		}catch(Exception ex) {
        			throw new XmlEngineException(ex.getMessage(), ex);
        		}
        	}
        }
        nameNode = attributes.getNamedItem(strings[3]);
        if(nameNode != null) {
        	resource.setMimeType(attributes.getNamedItem(strings[6]).getNodeValue());
        }
        NodeList ch = rawNode.getChildNodes();

        int childCount = ch.getLength();
        boolean _bool1 = false;

        // Unrecognised elements are ignored, and if a name repeats, the last matching child wins
        // because each setter overwrites the previous value.
        for(int index = 0; index < childCount; index++) {
        	// skip nodes without a local name, such as text nodes
        	if (ch.item(index).getLocalName() == null) {
        		continue;
        	}
        	_bool1 = ch.item(index).getLocalName().equals(strings[12]);
        	if (_bool1) {
        		resource.setBody(DigestMethod.parse(ch.item(index)));
        		continue;
        	}
        	_bool1 = ch.item(index).getLocalName().equals(strings[4]);
        	if (_bool1) {
        		resource.setParams(XmlElementSealer.parseElement(ch.item(index)));
        		continue;
            }
            _bool1 = ch.item(index).getLocalName().equals(strings[1]);
            if (_bool1) {
            	resource.setHeader(ItemGroup.parse(ch.item(index)));
            }
        }
        childCount = ch.getLength();
        // exception if the node has no children at all
        if(childCount == 0) {
        	throw new XmlEngineException(strings[11]);
        }

        return resource;
    }
}
