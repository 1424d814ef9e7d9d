/*
 * Builds an Item from a DOM node. In strict mode it reads a guid, a link and a title from the
 * node's attributes, then a category and a source from its child elements. Lenient mode, read from
 * Channel's shared flag, skips all of this. When XmlElement.isFlagged() is true, the method
 * inverts that shared flag after each call, which changes how later items and channels parse. An
 * item with no child nodes raises an XmlException.
 */
package pl.com.galmelix.xml.feed;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.algorithm.Category;
import pl.com.galmelix.xml.algorithm.SignatureElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlElement;

public class Item extends XmlElement {

    private String title = null;

    private URI link = null;

    private String guid = null;

    private Category category = null;
    private SignatureElement source = null;

    public Item() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public URI getLink() {
        return link;
    }

    public void setLink(URI link) {
        this.link = link;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public SignatureElement getSource() {
        return source;
    }

    public void setSource(SignatureElement source) {
        this.source = source;
    }

    public static Item parse(Node n) throws XmlException {
        boolean forgive = Channel.isLenient();
        Item o = new Item();
        o.setNode(n);
        // The presence of this attribute decides whether the guid is read at all. The guid value
        // itself comes from a different attribute.
        Node linkTag = n.getAttributes().getNamedItem(strings[2]);
        if (!forgive) {
            if (linkTag != null) {
                o.setGuid(n.getAttributes().getNamedItem(strings[0]).getNodeValue());
            }
            // The link is read only when this attribute exists. Its value is taken from the
            // attribute looked up at the next step.
            linkTag = n.getAttributes().getNamedItem(strings[9]);
            if (linkTag != null) {
                try {
                    String s0 = n.getAttributes().getNamedItem(strings[5]).getNodeValue();
                    // If the marker substring is present, every occurrence of another substring is
                    // removed before the text is parsed as a URI.
                    if (s0.contains(strings[1])) {
                        s0 = s0.replace(strings[11], "");
                    }
                    URI uri = new URI(s0);
                    o.setLink(uri);
                } catch (URISyntaxException ex) {
                    try {
                        // The fallback constructor treats the raw value as a path and quotes
                        // characters that are illegal there, so a value with a space gets %20
                        // instead of failing. The raw attribute value is used here, without the
                        // substring removal.
                        URI uri = new URI(null, null, n.getAttributes().getNamedItem(strings[5]).getNodeValue(), null);
                        o.setLink(uri);
                    } catch (Exception e) {
                        // Any failure of the fallback, including a missing attribute, is wrapped
                        // so that callers only see XmlException.
                        throw new XmlException(e.getMessage(), e);
                    }
                }
            }
            linkTag = n.getAttributes().getNamedItem(strings[3]);
            if (linkTag != null) {
                o.setTitle(n.getAttributes().getNamedItem(strings[4]).getNodeValue());
            }
            // In strict mode the children are read from the item element itself.
            linkTag = n;
        }

        NodeList children = linkTag.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            // In lenient mode the child elements are not read
            if (forgive) break;
            if (children.item(i).getLocalName() != null) {
                if (children.item(i).getLocalName().equals(strings[8])) {
                    Category category = Category.fromNode(children.item(i));
                    o.setCategory(category);
                } else if (children.item(i).getLocalName().equals(strings[6])) {
                    SignatureElement source = SignatureElement.fromNode(children.item(i));
                    o.setSource(source);
                }
            }
        }
        // This is checked after the loop, so it applies in both modes.
        if (children.getLength() == 0) {
            throw new XmlException(strings[7]);
        }
        // The flag is set to the opposite of the value read on entry, so each flagged call toggles
        // the mode for the next parse.
        if (XmlElement.isFlagged()) {
            Channel.setLenient(!forgive);
        }
        return o;
    }

    private static final String[] strings;

    // Decodes the string constants of this class from two encoded blocks.
    static {
        String[] decoded = new String[12];
        int count = decodeStrings("", '\b', 81, decoded, 0);
        decodeStrings("", '\u0013', 104, decoded, count);
        strings = decoded;
    }

    /**
     * Static initialisers run in text order, so this line must stay below the block that fills
     * strings. Above it, strings would still be null when read.
     */
    public static final String NAMESPACE = strings[10];

    private static int decodeStrings(String encoded, char firstLength, int base, String[] out, int count) {
        char chunkLength = firstLength;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                chars[j] = (char) (chars[j] ^ (base ^ mask(j)));
                j++;
            } while (j < chars.length);
            out[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= encoded.length()) {
                return count;
            }
            chunkLength = encoded.charAt(pos);
        }
    }

    private static int mask(int index) {
        switch (index % 7) {
            case 0:
                return 30;
            case 1:
                return 17;
            case 2:
                return 120;
            case 3:
                return 91;
            case 4:
                return 91;
            case 5:
                return 87;
            default:
                return 98;
        }
    }
}
