/*
 * Models an XML element with a name, a URI and a type as attributes, plus three child parts, and
 * converts it between a DOM node and bytes. parse reads a node's attributes and child elements
 * into a new instance. serialize writes the attributes, then the bytes each child part renders,
 * through an XmlWriter. Both methods check BaseXmlProcessor.getDefaults(): when it returns
 * non-null, attributes are skipped and parse reads no children. Element and attribute names come
 * from a string table built once in the static initializer.
 */
package pl.com.galmelix.xml.algorithm;

import pl.com.galmelix.xml.signature.Defaults;
import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.DigestMethod;

public class Enclosure extends XmlNodeBase {
    /** Base xml tag for element rendering. */
    public static final String TAG;

    /**
     * Element and attribute names that parse and serialize look up by fixed index; the static
     * initializer fills all 14 slots before first use.
     */
    private static final String[] strings;

    private String name = null, type = null;
    private URI url = null;
    /**
     * Optional child part; serialize writes it only when it is non-null.
     */
    private SegmentList author = null;
	/**
	 * serialize dereferences this child and content without a null check, so both must be set
	 * before serialize is called.
	 */
	private DigestMethod title = null;
	private XmlTextElement content = null;


    public SegmentList getAuthor() {
		return author;
	}

	public void setAuthor(SegmentList author) {
		this.author = author;
	}

	/**
     * Gets the name.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name.
     */
    public void setName(String name) {
        this.name = name;
    }

    public DigestMethod getTitle() {
		return title;
	}

	public void setTitle(DigestMethod title) {
		this.title = title;
	}

	public XmlTextElement getContent() {
		return content;
	}

	public void setContent(XmlTextElement content) {
		this.content = content;
	}

	/**
     * Gets the type.
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the type.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Gets the URL.
     */
    public URI getUrl() {
        return url;
    }

    /**
     * Sets the URL.
     */
    public void setUrl(URI url) {
        this.url = url;
    }

    /**
     * Writes the opening tag, the attributes (only when defaults is null), then author if present,
     * title and content as raw bytes in that order, and ends with a write using the same string
     * that TAG holds.
     */
    public byte[] serialize(String namespace, String schemaLocation) {

        String[] defaults = BaseXmlProcessor.getDefaults();

        XmlWriter writer1 = new XmlWriter(namespace, schemaLocation);

        writer1.writeIndented(Defaults.getPrefix() + strings[10]);

        // Attributes
        if (defaults == null && name != null) {
            writer1.writeAttribute(strings[5], name);
        }
        if (defaults == null && url != null) {
            if (url.toASCIIString().contains("")) {
                String value = url.toASCIIString();
                // The URL is rewritten only when its text lacks strings[3]; the rewritten URI is
                // stored back into the url field, so serialize can change this object's state.
                if (!value.contains(strings[3])) {
                    value = value.replace("", strings[1]);
                    try {
                        url = new URI(value);
                    } catch (URISyntaxException e) {
                        // If the rewritten text does not parse, url keeps its previous value and
                        // the attribute below is written from it.
                        e.printStackTrace();
                    }
                }
            }
            writer1.writeAttribute(strings[7], url
                    .toASCIIString());
        }

        if (defaults == null && type != null) {
            writer1.writeAttribute(strings[11], type);
        }
        if (defaults == null) {
            writer1.writeBlankLine(valid);
        }

        if (author != null) {
            writer1.writeRawBytes(author.render(namespace + "", schemaLocation));
        }

        writer1.writeRawBytes(title.serialize(namespace + "", schemaLocation));

        writer1.writeRawBytes(content.sign(namespace + "", schemaLocation));

        writer1.writeOpenTag(Defaults.getPrefix() + strings[13]);

        return writer1.getOutput();
    }

    public static Enclosure parse(Node element) throws XmlException {
        Enclosure enclosure = new Enclosure();

        String[] defaults = BaseXmlProcessor.getDefaults();

        enclosure.setNode(element);

        //Attributes
        NamedNodeMap attribs = element.getAttributes();

        // Each attribute is read only when defaults is null and the attribute exists; missing
        // attributes leave the field null.
        if (defaults == null && attribs.getNamedItem(strings[0]) != null) {
            enclosure.setName(attribs.getNamedItem(strings[0]).getNodeValue());
        }

        if (defaults == null && attribs.getNamedItem(strings[6]) != null) {
           try {
                String value = attribs.getNamedItem(strings[6]).getNodeValue();
                if (value.contains(strings[1])) {
                    value = value.replace(strings[1], "");
                }
                // The first attempt strips every occurrence of strings[1] from the value; the
                // fallback below uses the unstripped value instead.
                enclosure.setUrl(new URI(value));
           } catch (URISyntaxException e) {
              try {
                // The four-argument URI constructor, with null scheme and host, takes the raw
                // value as a path and quotes characters that are illegal in a URI, so text the
                // single-argument form rejects can still parse. Any failure here becomes an
                // XmlException.
                enclosure.setUrl(
                        new URI(
                                null,
                                null,
                                attribs.getNamedItem(strings[6]).getNodeValue(),
                                null
                        )
                );
            } catch (Exception ex) {
                throw new XmlException(ex.getMessage(), ex);
            }
           }
        }


        if (defaults == null && attribs.getNamedItem(strings[4]) != null)  {
            enclosure.setType(attribs.getNamedItem(strings[4]).getNodeValue());
        }


        // When defaults is non-null the loop breaks at once, so root's children are used only by
        // the emptiness check below.
        Node root = defaults == null ? element : attribs.getNamedItem(strings[0]);
        NodeList subElements = root.getChildNodes();

        for (int i = 0; i < subElements.getLength(); i++) {
            if (defaults != null) {
                break;
            }
            Node subElement = subElements.item(i);

            String localName = subElement.getLocalName();
            if (localName == null) {
                continue;
            }

            // Children are matched by local name only, ignoring namespace; a repeated child
            // overwrites the earlier value and unknown names are ignored.
            if (localName.equals(strings[8])) {
				enclosure.setTitle(DigestMethod.parse(subElements.item(i)));

			} else if (subElements.item(i).getLocalName().equals(strings[2])) {
					enclosure.setContent(XmlTextElement.fromNode(subElements.item(i)));

				} else if (subElements.item(i).getLocalName().equals(strings[12])) {
	            		enclosure.setAuthor(
	            				SegmentList.parse(subElements.item(i))
	            				);

	                }

        }

        // This checks only the raw child count: an element whose sole child is a whitespace text
        // node passes and is returned without title or content.
        if (subElements.getLength() == 0) {
            throw new XmlException(strings[9]);
        }

        return enclosure;
    }

    // Decodes the masked string table: two packed runs, each split into
    // length-prefixed chunks, unmasked with keys 97 and 80.
    static {
    	// Each run reads chunks. Because index starts at -1, ++index starts the first chunk at 0
    	// and covers chunkLength chars. The char just after each chunk gives the next chunk's
    	// length, and the next chunk starts one past it.
    	String[] decoded = new String[14];
    	int count = 0;

    	String packed = "";
    	int packedLength = packed.length();
    	int chunkLength = 2;
    	int index = -1;
    	while (true) {
    		decoded[count++] = unmask(packed.substring(++index, index + chunkLength), 97);
    		index += chunkLength;
    		if (index >= packedLength) {
    			break;
    		}
    		chunkLength = packed.charAt(index);
    	}

    	packed = "";
    	packedLength = packed.length();
    	chunkLength = 10;
    	index = -1;
    	while (true) {
    		decoded[count++] = unmask(packed.substring(++index, index + chunkLength), 80);
    		index += chunkLength;
    		if (index >= packedLength) {
    			break;
    		}
    		chunkLength = packed.charAt(index);
    	}

    	strings = decoded;
    	// TAG is assigned only after the table is complete, because it reads strings[13].
    	TAG = strings[13];
    }

    /**
     * XORs each char with key ^ mask, where the mask cycles through seven values by position. For
     * example, with key 97 at position 8, 8 % 7 = 1 gives mask 5, so the char is XORed with 100.
     * The do-while touches chars[0] first, so the chunk must not be empty.
     */
    private static String unmask(String chunk, int key) {
    	char[] chars = chunk.toCharArray();
    	int n = 0;
    	do {
    		int mask;
    		switch (n % 7) {
    		case 0: mask = 47; break;
    		case 1: mask = 5; break;
    		case 2: mask = 41; break;
    		case 3: mask = 94; break;
    		case 4: mask = 111; break;
    		case 5: mask = 2; break;
    		default: mask = 28; break;
    		}
    		chars[n] = (char) (chars[n] ^ (key ^ mask));
    		n++;
    	} while (n < chars.length);
    	return new String(chars).intern();
    }
}
