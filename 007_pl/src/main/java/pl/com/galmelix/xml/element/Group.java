/*
 * Converts between XML and a group that holds digest entries in the inherited entry list plus a
 * separate list of signature children. parse reads a DOM node and dispatches each element child by
 * local name to DigestElement.parse or SignatureElement.parse. serialize writes a header, then the
 * digests, then the children, then a closing element. Both methods consult Defaults.flags() and
 * stop early when it returns non-null, and the element names and error message come from a string
 * table decoded in the static initializer.
 */
package pl.com.galmelix.xml.element;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Group extends ElementList<BaseElement2> {
    public static final String TAG_NAME;
    private static final String[] lookupKeys;
    /**
     * Kept apart from the inherited entries; addChild appends in call order, and serialize writes
     * these after all digests.
     */
    private ArrayList<SignatureElement> children = new ArrayList<>();

    public Group() {
        super(new BaseElement2());
    }

    public DigestElement[] getDigests() {
        final DigestElement[] digestElements = new DigestElement[entries.size()];
        return entries.toArray(digestElements);
    }

    /**
     * The returned array is a fresh copy, so editing it does not change the children list.
     */
    public SignatureElement[] getChildren() {
        SignatureElement[] signatureElement = new SignatureElement[children.size()];
        return children.toArray(signatureElement);
    }

    public void addChild(SignatureElement child) {
        children.add(child);
    }

    /**
     * Header data goes first, under the name at lookupKeys[2]. Each digest and then each child is
     * serialized with the same tag and namespace. With flags present, only the first digest is
     * written and the method returns after the first child; with no children it still reaches the
     * closing element.
     */
    public byte[] serialize(String tag, String namespace) {
        XmlWriter writer = new XmlWriter(tag, namespace);
        String[] ignore = Defaults.flags();
        writer.appendNamed(lookupKeys[2], headerData);
        DigestElement[] elements = this.getDigests();
        for (int i = 0; i < elements.length; i++) {
            writer.append(elements[i].serialize(tag + "", namespace));
            if (ignore != null) break;
        }
        SignatureElement[] children = getChildren();
        for (int i = 0; i < children.length; i++) {
            writer.append(children[i].serialize(tag + "", namespace));
            // the closing tag is only written when the loop runs to its end
            if (ignore != null) return writer.getOutput();
        }
        writer.endElement(TAG_NAME);
        return writer.getOutput();
    }

    /**
     * readNode runs first, so inherited fields are filled before the children are examined. Nodes
     * whose local name is null, such as text or comment nodes, are skipped, and each matching
     * element is parsed and appended in document order.
     */
    public static Group parse(Node node) throws XmlException {
        Group g = new Group();
        String[] ignore = Defaults.flags();
        g.readNode(node);
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            // With flags present the loop exits at once, so the group gets no digests or children.
            if (ignore != null) break;
            String childName = children.item(i).getLocalName();
            if (childName == null) {
                continue;
            }
            childName = children.item(i).getLocalName();
            if (childName.equals(lookupKeys[3])) {
                g.addEntry(DigestElement.parse(children.item(i)));
            }
            if (children.item(i).getLocalName().equals(lookupKeys[0])) {
                g.addChild(SignatureElement.parse(children.item(i)));
            }
        }
        // This counts every child node, text included, and is checked after the loop. A node
        // holding only whitespace text passes, while a node with no children throws even though
        // readNode already ran.
        if (children.getLength() == 0) {
            throw new XmlException(lookupKeys[4]);
        }
        return g;
    }

    static {
        // Uses the same decoding scheme as Element2 with its own seed, key cycle and first
        // lengths. The five results supply the two child names, TAG_NAME, the header name and the
        // error message.
        String[] res = new String[5];
        int count = 0;
        String s = "";
        int length = s.length();
        char c = 16;
        int l = -1;
        int seed = 103;
        boolean secondPart = false;
        while (true) {
            l++;
            char[] chs = s.substring(l, l + c).toCharArray();
            int m = chs.length;
            int k = 0;
            // the first character is decoded before the length is checked
            do {
                int key;
                switch (k % 7) {
                    case 0:
                        key = 82;
                        break;
                    case 1:
                        key = 7;
                        break;
                    case 2:
                        key = 112;
                        break;
                    case 3:
                        key = 57;
                        break;
                    case 4:
                        key = 53;
                        break;
                    case 5:
                        key = 68;
                        break;
                    default:
                        key = 106;
                        break;
                }
                chs[k] = (char) (chs[k] ^ (seed ^ key));
                k++;
            } while (k < m);
            res[count++] = new String(chs).intern();
            l += c;
            if (l < length) {
                c = s.charAt(l);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            s = "";
            length = s.length();
            c = 9;
            l = -1;
            seed = 113;
        }
        lookupKeys = res;
        TAG_NAME = lookupKeys[1];
    }
}
