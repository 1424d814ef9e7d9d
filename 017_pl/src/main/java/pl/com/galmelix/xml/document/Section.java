/*
 * Section wraps a list of XadesSignature children under an optional name attribute. parse collects
 * each child element with the matching local name and refuses a section that yields none.
 * serialize first writes a leading text built from two stored texts and the charset. It then
 * writes the tag and name attribute, followed by each signature produced by generateSignature, in
 * list order.
 */
package pl.com.galmelix.xml.document;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class Section extends XmlNodeHolder {

    public static final String tag;

    /**
     * optional attribute
     */
    private String name = "";
    /**
     * parse guarantees at least one signature, but setChildren can later replace the list with an
     * empty one, and serialize then writes the tag with no signatures.
     */
    private ArrayList<XadesSignature> children = new ArrayList<XadesSignature>();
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
                    key = 93;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 22;
                    break;
                default:
                    key = 119;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
            position++;
        } while (position < chars.length);
        return new String(chars).intern();
    }

    public Section() {
        // nothing to do
    }

    public ArrayList<XadesSignature> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<XadesSignature> children) {
        this.children = children;
    }

    /**
     * Unlike Batch and Document2, this checks the number of signatures found, not the number of
     * child nodes, so a section with only whitespace or other elements fails.
     */
    public static Section parse(Node node) throws Exception {
        Section section = new Section();
        section.setNode(node);
        NamedNodeMap attributes = node.getAttributes();
        Node nameNode = attributes.getNamedItem(TEXTS[1]);
        if (nameNode != null) {
            section.setName(attributes.getNamedItem(TEXTS[1]).getNodeValue());
        }
        NodeList sections = node.getChildNodes();
        for (int y = 0; y < sections.getLength(); y++) {
            // Non-element nodes have a null local name and are skipped; each matching element is
            // parsed in document order and appended.
            if (sections.item(y).getLocalName() != null && sections.item(y).getLocalName().equals(TEXTS[4])) {
                XadesSignature signature = XadesSignature.parseSignature(sections.item(y));
                section.getChildren().add(signature);
            }
        }
        // A plain Exception, not XmlException, is thrown here, so callers must catch the general
        // type.
        if (section.getChildren().size() == 0) {
            throw new Exception(TEXTS[3]);
        }
        return section;
    }

    public byte[] serialize(final String depth, final String charset) {
        final XmlWriter writer = new XmlWriter(depth, charset);
        // The leading text is produced by StringUtil.replace from two stored texts and the charset
        // name, so it changes with the charset passed in.
        writer.writeText(StringUtil.replace(TEXTS[2], TEXTS[0], charset), true);
        // This tag is written without the Settings2 prefix, unlike the other elements in this
        // package.
        writer.writeIndented(tag);
        // name defaults to an empty string, so the attribute is written even when none was parsed;
        // it is left out only if setName(null) was called.
        if (name != null) {
            writer.writeAttribute(TEXTS[1], name);
        }
        writer.writeBlankLine(true);
        if (children.size() > 0) {
            for (int x = 0; x < children.size(); x++) {
                // Each signature's bytes come from generateSignature with a deeper indent and are
                // copied in list order.
                writer.writeRawBytes(children.get(x).generateSignature(depth + "", charset));
            }
        }
        writer.writeOpenTag(tag);
        return writer.getOutput();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
