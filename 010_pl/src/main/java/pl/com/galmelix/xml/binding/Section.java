/*
 * Builds an ElementBase container from an XML node. parseNode attaches the node, then walks its
 * children and matches each element's local name against seven labels. Each match is passed to the
 * text, value, image, link, item, group or ChildNodeParser parser, and the result is added to the
 * container. Unmatched names are ignored. The static initializer fills the labels table with the
 * element names and the error message and sets defaultName, all before any method runs. encode
 * passes labels[1] to the inherited toBytes along with the value and password.
 */
package pl.com.galmelix.xml.binding;

import java.net.URISyntaxException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.element2.ElementBase;
import pl.com.galmelix.xml.elements.GroupElement;
import pl.com.galmelix.xml.elements.ImageElement;
import pl.com.galmelix.xml.elements.ItemElement;
import pl.com.galmelix.xml.elements.LinkElement;
import pl.com.galmelix.xml.elements.TextElement2;
import pl.com.galmelix.xml.elements.ValueElement;
import pl.com.galmelix.xml.model.Registry;
import pl.com.galmelix.xml.model.parser.ChildNodeParser;

public class Section extends ElementBase {

    /**
     * Assigned from labels[5] during class initialization and never changed afterwards.
     */
    public static final String defaultName;
    private static final String[] labels;

    public byte[] encode(String value, String password) {
        return toBytes(labels[1], value, password);
    }

    /**
     * Creates a new instance of Section by parsing the specified XML node.
     * @param host the input XML node.
     * @return a new Section instance.
     * @throws XmlException if the node has no child nodes or a child cannot be parsed.
     */
    public static Section parseNode(Node host) throws XmlException, URISyntaxException {
        XmlElement[] childTypes = Registry.getElements();
        Section instance = new Section();
        instance.setNode(host);
        NodeList childNodes = host.getChildNodes();
        // Unlike Document2, this loop does not stop after a match, so every matching child is
        // added, and repeated elements of one name each yield a resource.
        for (int i = 0; i < childNodes.getLength(); i++) {
            // children are only read while no child types are registered
            if (childTypes != null) {
                break;
            }
            String childName = childNodes.item(i).getLocalName();
            // A null local name marks a node without a namespace-aware element name, such as text
            // or a comment; these are skipped.
            if (childName == null) {
                continue;
            }

            if (childName.equals(labels[8])) {
                TextElement2 resource = TextElement2.fromNode(childNodes.item(i));
                instance.add(resource);
            } else if(childName.equals(labels[4])) {
                ValueElement resource = ValueElement.fromNode(childNodes.item(i));
                instance.add(resource);
            } else if(childName.equals(labels[2])) {
                ImageElement resource = ImageElement.fromNode(childNodes.item(i), -1);
                instance.add(resource);
            } else if(childName.equals(labels[7])) {
                LinkElement resource = LinkElement.fromNode(childNodes.item(i), -1);
                instance.add(resource);
            } else if(childName.equals(labels[6])) {
                ItemElement resource = ItemElement.parse(childNodes.item(i));
                instance.add(resource);
            } else if(childName.equals(labels[3])) {
                GroupElement resource = GroupElement.parse(childNodes.item(i));
                instance.add(resource);
            } else if(childName.equals(labels[0])) {
                ChildNodeParser resource = ChildNodeParser.parse(childNodes.item(i));
                instance.add(resource);
            }

        }

        // This check runs only after the loop, so a node with no children yields an empty
        // container up to here and then fails. Whitespace-only content counts as children and
        // passes.
        if (childNodes.getLength() == 0) {
            throw new XmlException(labels[9]);
        }

        return instance;
    }

    // Decodes the packed label strings.
    static {
        String[] decoded = new String[10];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 27;
        int position = -1;
        int key = 59;
        boolean secondPart = false;

        // Same scheme as in Document2, with a 27-character first chunk, key 59 and its own
        // per-index constants. Each following chunk length is read from the character just after
        // the previous chunk.
        while(true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                chars[index] = (char)(chars[index] ^ (key ^ (index % 7 != 0 ? (index % 7 != 1 ? (index % 7 != 2 ? (index % 7 != 3 ? (index % 7 != 4 ? (index % 7 != 5 ? 121 : 40) : 55) : 6) : 116) : 16) : 74)));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();

            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }

            // The second pass starts with a 6-character chunk and key 110. The decoded array has
            // room for ten strings across both passes, so a further chunk would overflow it and
            // class initialization would fail.
            packed = "";
            packedLength = "".length();
            chunkLength = 6;
            position = -1;
            key = 110;
            secondPart = true;
        }

        labels = decoded;
        defaultName = labels[5];
    }

}
