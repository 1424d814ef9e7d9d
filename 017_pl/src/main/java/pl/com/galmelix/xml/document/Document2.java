/*
 * Document2 models an element that carries an optional name attribute, one CanonicalizationMethod,
 * one SignatureMethod and a list of Property entries. parse reads these from the child elements of
 * a DOM node. While parsing, it rewrites each relative entry location against a dependencies
 * folder taken from the Settings singleton. serialize writes the name attribute when set, then the
 * options, the layout and every entry, in that fixed order.
 */
package pl.com.galmelix.xml.document;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class Document2 extends XmlNodeHolder {

    public static final String tag;

    /**
     * optional attribute
     */
    private String name = null;
    /**
     * serialize calls this and layout without null checks, so both must be set, by parse or by the
     * setters, before serializing.
     */
    private CanonicalizationMethod options = null;
    private SignatureMethod layout = null;
    private ArrayList<Property> entries = new ArrayList<Property>();
    private static final String[] TEXTS;

    static {
        tag = decode("");
        String[] texts = new String[5];
        texts[0] = decode("");
        texts[1] = decode("");
        texts[2] = decode("");
        texts[3] = decode("");
        texts[4] = decode("");
        TEXTS = texts;
    }

    /**
     * Restores a string literal kept in encoded form.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int position = 0;
        do {
            int key;
            switch (position % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 109;
                    break;
                default:
                    key = 92;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
            position++;
        } while (position < chars.length);
        return new String(chars).intern();
    }

    public Document2() {
        // nothing to do here
    }

    public CanonicalizationMethod getOptions() {
        return options;
    }

    public void setOptions(CanonicalizationMethod options) {
        this.options = options;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Property> getEntries() {
        return entries;
    }

    public Property[] getEntryArray() {
        Property[] returnValue = new Property[entries.size()];
        returnValue = entries.toArray(returnValue);
        return returnValue;
    }

    public void setEntries(ArrayList<Property> entries) {
        this.entries = entries;
    }

    public SignatureMethod getLayout() {
        return layout;
    }

    public void setLayout(SignatureMethod layout) {
        this.layout = layout;
    }

    /**
     * Output order is fixed: options, then layout, then entries in list order, whatever order the
     * children had in the parsed XML.
     */
    public byte[] serialize(String depth, String charset) {
        XmlWriter writer = new XmlWriter(depth, charset);
        writer.writeIndented(Settings2.getPrefix() + tag);
        // The name attribute is written only when a name is set; the default is null, so it is
        // omitted unless parse found it or setName was called.
        if (name != null) {
            writer.writeAttribute(TEXTS[0], name);
        }
        writer.writeBlankLine(active);
        writer.writeRawBytes(options.serialize(depth + "", charset));
        writer.writeRawBytes(layout.serialize(depth + "", charset));
        for (int x = 0; x < entries.size(); x++) {
            writer.writeRawBytes(entries.get(x).serialize(depth + "", charset));
        }
        writer.writeOpenTag(Settings2.getPrefix() + tag);
        return writer.getOutput();
    }

    /**
     * Children are read in one pass; an entry, options or layout child is recognised by its local
     * name, and for options and layout a later child replaces an earlier one.
     */
    public static Document2 parse(Node node) throws XmlException, DOMException, URISyntaxException {
        Document2 doc = new Document2();
        doc.setNode(node);
        NamedNodeMap attributes = node.getAttributes();
        if (attributes.getNamedItem(TEXTS[0]) != null) {
            doc.setName(attributes.getNamedItem(TEXTS[0]).getNodeValue());
        }

        // Have to read the dependencies folder value here.
        Settings settings = Settings.getInstance();
        // The folder is read once before the loop, so every entry in this element is resolved
        // against the same value; with no Settings instance, every location is kept unchanged.
        URI documentDependencies = settings == null ? null : settings.getDocumentDependenciesFolder();

        NodeList nlst = node.getChildNodes();
        for (int x = 0; x < nlst.getLength(); x++) {
            // Non-element children such as whitespace text have a null local name and are skipped
            // before any name comparison.
            if (nlst.item(x).getLocalName() == null) {
                continue;
            }
            if (nlst.item(x).getLocalName().equals(TEXTS[3])) {
                Property ent = Property.parse(nlst.item(x));
                URI path = ent.getLocation();
                // The location is kept unchanged when there is no dependencies folder, no
                // location, an empty location, or when it meets the other tests here, such as
                // being an absolute file path.
                if (documentDependencies == null || path == null || path.toString().equals("")
                        || path.toString().startsWith("")
                        || new File(path.toString()).isAbsolute()) { // location is used as is
                    doc.entries.add(ent);
                } else { // relative location is resolved against the dependencies folder
                    // The new location is plain string concatenation of the folder, a joining text
                    // and the relative path, so a result that is not a valid URI makes new URI
                    // throw URISyntaxException out of parse.
                    String newLocation = documentDependencies.toString() + "" + path.toString();
                    ent.setLocation(new URI(newLocation));
                    doc.entries.add(ent);
                }
            }
            if (nlst.item(x).getLocalName().equals(TEXTS[4])) {
                doc.setOptions(CanonicalizationMethod.parse(nlst.item(x)));
            }
            if (nlst.item(x).getLocalName().equals(TEXTS[1])) {
                doc.setLayout(SignatureMethod.parse(nlst.item(x)));
            }
        }
        // This throws only when the element has no child nodes at all; missing options or layout
        // children are not detected here and surface later in serialize.
        if (nlst.getLength() == 0) {
            throw new XmlException(TEXTS[2]);
        }
        return doc;
    }
}
