/*
 * XmlRecord holds up to three attribute strings (id, name, value) plus either a nested
 * SignatureElement or raw bytes. parse builds one from a DOM node and serialize writes it back
 * through XmlWriter. Attribute and tag names come from a static labels table that decodeLabels and
 * unmask fill at class load. Records built by parse are marked, and serialize then writes the
 * blank line before data differently.
 */
package pl.com.galmelix.xml.document;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.SignatureElement;
import pl.com.galmelix.xml.signature.Defaults;

/**
 * Prosta struktura złożona z parametrów, treści (XmlElement)
 * lub danych binarnych
 */

public class XmlRecord extends NodeHolder {

    /**
     * Set in the static initializer from labels[3], the same name serialize uses for the record's
     * tag.
     */
    public static final String TAG_NAME;

    /**
     * Only parse sets this to true, so it separates read-in records from records built in code.
     */
    private boolean parsed = false;

    private String id = null;
    private String name = null;
    private String value = null;
    private byte[] data = null;
    /**
     * When content is non-null, serialize writes only the content and ignores id, name, value and
     * data.
     */
    private SignatureElement content = null;

    public SignatureElement getContent() {
        return content;
    }

    public void setContent(SignatureElement content) {
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    // naiwny parser
    public static XmlRecord parse(Node start) throws XmlException, java.net.URISyntaxException, org.apache.xml.security.c14n.CanonicalizationException, javax.xml.transform.TransformerException {
        XmlRecord r = new XmlRecord();
        // Keeps the source DOM node on the inherited NodeHolder state.
        r.setNode(start);

        // atrybuty
        NamedNodeMap cnm = start.getAttributes();
        // An attribute is copied only when the checked name is present; otherwise the field keeps
        // its null default.
        if (cnm.getNamedItem(labels[2]) != null) {
            r.setId(cnm.getNamedItem(labels[8]).getNodeValue());
        }
        if (cnm.getNamedItem(labels[9]) != null) {
            r.setName(cnm.getNamedItem(labels[0]).getNodeValue());
        }
        if (cnm.getNamedItem(labels[4]) != null) {
            r.setValue(cnm.getNamedItem(labels[6]).getNodeValue());
        }

        // kolejne elementy
        NodeList nl = start.getChildNodes();
        Node n;
        String nod;
        // Later children overwrite earlier data, so with two text children data ends up holding
        // the second one's bytes.
        for (int i = 0; i < nl.getLength(); i++) {
            if ((n = nl.item(i)) == null) {
                continue;
            }
            nod = n.getLocalName();
            if (nod != null) {
                if (nod.equals(labels[5])) {
                    r.setContent(SignatureElement.parse(n));
                    // A nested signature element wins over any data gathered from earlier
                    // children.
                    r.setData(null);
                } else if (r.getValue() == null || r.getValue().equals(labels[1])) {
                    // Other element children are kept as serialized bytes only when value is null
                    // or equals labels[1].
                    r.setData(XmlSerializer.serializeNode(n, true));
                }
            } else if (r.getId() != null) {
                // Nodes without a local name, such as text, become data whenever an id was read;
                // getBytes uses the platform default charset.
                r.setData(n.getNodeValue().getBytes());
            } else if (n.getLocalName() != null) {
                if (n.getLocalName().equals(labels[10])) {
                    r.setContent(SignatureElement.parse(n));
                }
            } else if (n.getNodeType() == Node.TEXT_NODE) {
                r.setData(n.getNodeValue().getBytes());
            }
        }
        r.parsed = true;
        return r;
    }
    
    // naiwne serializowanie
    public byte[] serialize(String prefix, String indent) {
        XmlWriter xw = new XmlWriter(prefix, indent);
        if (content != null) {
            xw.writePrefixed(Defaults.getPrefix() + labels[7], modified);
            xw.writeRawBytes(content.serialize("", indent));
            xw.writeOpenTag(Defaults.getPrefix() + labels[3]);
            return xw.getOutput();
        }
        // Attributes are written in a fixed order: id, name, value, each skipped when null.
        xw.writeOpenTag(Defaults.getPrefix() + labels[3]);
        if (id != null) {
            xw.writeAttribute(labels[8], id);
        }
        if (name != null) {
            xw.writeAttribute(labels[0], name);
        }
        if (value != null) {
            xw.writeAttribute(labels[6], value);
        }
        // Without data, the tag is closed on the same line and nothing more is written.
        if (data == null) {
            xw.writeCloseLine();
            return xw.getOutput();
        }
        // Parsed records always pass false here, while records built in code pass the inherited
        // modified flag.
        if (parsed) {
            xw.writeBlankLine(false);
        } else {
            xw.writeBlankLine(modified);
        }
        xw.writeBytes(data);
        xw.writeOpenTag(Defaults.getPrefix() + labels[3]);
        return xw.getOutput();
    }

    // labelki
    private static final String[] labels;

    static {
        String[] decoded = new String[11];
        // The second block continues at the slot count returned by the first, so both fill one
        // 11-slot array.
        int count = decodeLabels("", 53, decoded, 0);
        decodeLabels("", 92, decoded, count);
        labels = decoded;
        // Assigned after labels, since it reads from the finished table.
        TAG_NAME = labels[3];
    }

    // blok: pierwszy fragment ma długość 2, każdy kolejny poprzedza znak z jego długością
    private static int decodeLabels(String block, int key, String[] out, int count) {
        int length = block.length();
        int chunk = 2;
        int pos = -1;
        while (true) {
            pos++;
            char[] c = block.substring(pos, pos + chunk).toCharArray();
            int j = 0;
            do {
                c[j] = unmask((char) (c[j] ^ key), j);
                j++;
            } while (j < c.length);
            out[count++] = new String(c).intern();
            pos += chunk;
            if (pos >= length) {
                return count;
            }
            chunk = block.charAt(pos);
        }
    }

    /**
     * XORs with a constant picked by index modulo 7, so index 7 uses the same constant as index 0.
     */
    private static char unmask(char c, int t) {
        switch (t % 7) {
            case 0:
                return (char) (c ^ '*');
            case 1:
                return (char) (c ^ 'R');
            case 2:
                return (char) (c ^ '\023');
            case 3:
                return (char) (c ^ 'L');
            case 4:
                return (char) (c ^ 'O');
            case 5:
                return (char) (c ^ ';');
        }
        return (char) (c ^ '`');
    }
}
