/*
 * Wraps a DOM element, through the XML Security ElementProxy base, that carries a text value and a
 * type attribute drawn from three fixed type strings, and builds node lists of such elements. The
 * factory methods pass one of those type strings to the private document constructor, and
 * buildNodeList checks each requested type against the same three before creating elements.
 * fromElement wraps an existing element and throws for type values it does not accept. Several
 * methods read TokenAttribute's shared initialized flag, and buildNodeList can flip it, so the
 * order of calls across both classes changes later results.
 */
package pl.calbetor.lib.xml.core.model.element;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.transforms.TransformParam;
import org.apache.xml.security.utils.XMLUtils;
import org.apache.xml.security.utils.HelperNodeList;
import org.apache.xml.security.utils.ElementProxy;
import pl.com.galmelix.xml.XmlElement;

public class TypedElement extends ElementProxy implements TransformParam {
    public static final String TYPE_PRIMARY;
    public static final String TYPE_SECONDARY;
    public static final String TYPE_TERTIARY;
    public static final String TYPE_QUATERNARY;
    public static final String TYPE_QUINARY;
    private static final String[] strings;

    static {
        String[] decoded = new String[17];
        int count = 0;

        // Decodes the string table: each entry is prefixed by its length and xored with a per-part key
        String string = "";
        int length = string.length();
        char chr = 5;
        int pos = -1;
        int key = 102;
        boolean lastPart = false;
        while(true) {
            ++pos;
            String encrypedString = string.substring(pos, pos+chr);
            char[] c = encrypedString.toCharArray();
            int i = 0;
            do {
                c[i] = (char) (c[i] ^ key ^ ( (i%7==0) ? 78 : (i%7==1) ? 21 : (i%7==2) ? 36 : (i%7==3) ? 15 : (i%7==4) ? 32 : (i%7==5) ? 123 : 83 ));
                i++;
            } while(i < c.length);
            decoded[count++] = new String(c).intern();
            pos += chr;
            if(pos < length) {
                chr = string.charAt(pos);
                continue;
            }
            if(lastPart)
                break;
            string = "";
            length = string.length();
            chr = 8;
            pos = -1;
            key = 101;
            lastPart = true;
        }

        strings = decoded;
        TYPE_QUINARY = strings[13];
        TYPE_QUATERNARY = strings[0];
        TYPE_TERTIARY = strings[7];
        TYPE_PRIMARY = strings[3];
        TYPE_SECONDARY = strings[15];
    }

    private TypedElement() {
    }

    /**
     * Writes the type under the attribute name strings[14], then appends the value as a text
     * child.
     */
    private TypedElement(Document doc, String value, String type) {
        super(doc);
        this.setLocalAttribute(strings[14], type);
        this.appendSelf(this.createText(value));
    }

    /**
     * Returns normally only when the type is strings[6], strings[12] or strings[11]. Any other
     * type ends in an XMLSecurityException with message key strings[2]. Its arguments name the
     * attribute, the rejected type and strings[5].
     */
    private TypedElement(Element element, String attributeName) throws XMLSecurityException {
        super(element, attributeName);
        boolean ready = TokenAttribute.isReady();
        String type = this.getLocalAttribute(strings[1]);

        int argumentCount = type.equals(strings[6]) ? 1 : 0;
        if (!ready) {
            if (argumentCount != 0) {
                return;
            }

            if (type.equals(strings[12])) {
                return;
            }

            if (type.equals(strings[11])) {
                return;
            }

            argumentCount = 3;
        }

        Object[] arguments = new Object[argumentCount];
        arguments[0] = strings[1];
        arguments[1] = type;
        arguments[2] = strings[5];
        throw new XMLSecurityException(strings[2], arguments);
    }

    public static TypedElement createTextual(Document doc, String value) {
        return new TypedElement(doc, value, strings[3]);
    }

    public static TypedElement createNumeric(Document doc, String value) {
        return new TypedElement(doc, value, strings[15]);
    }

    public static TypedElement createBoolean(Document doc, String value) {
        return new TypedElement(doc, value, strings[7]);
    }

    /**
     * Each row of values holds the type at index 0 and the value at index 1. The list starts with
     * a line-break node and gets another after every element, so two rows give five nodes: break,
     * element, break, element, break.
     */
    public static NodeList buildNodeList(Document doc, String[][] values) {
        boolean initialized = TokenAttribute.isInitialized();
        HelperNodeList nl = new HelperNodeList();
        XMLUtils.addReturnToElement(doc, nl);

        for(int node = 0; node < values.length; ++node) {
            String type = values[node][0];
            String value = values[node][1];
            // Only the three types used by the factory methods are accepted, and any other type
            // aborts the build with an IllegalArgumentException naming the row index and the type.
            // While the shared flag is false, only the first type is compared and the loop stops
            // after one row.
            boolean known = type.equals(strings[3]);
            if(initialized && !known) {
                known = type.equals(strings[15]);
            }
            if(initialized && !known) {
                known = type.equals(strings[7]);
            }
            if(!known) {
                throw new IllegalArgumentException(strings[4] + node + strings[10] + type + strings[16]);
            }

            Element node1 = (new TypedElement(doc, value, type)).getElement();
            nl.appendChild(node1);
            XMLUtils.addReturnToElement(doc, nl);

            if(!initialized)
                break;
        }

        // When XmlElement reports enabled, the shared flag is inverted after the build, which
        // changes how later calls on both classes behave.
        if(!XmlElement.isEnabled()) {
            return nl;
        }
        TokenAttribute.setInitialized(!initialized);
        return nl;
    }

    public static TypedElement fromElement(Element element, String attributeName) throws XMLSecurityException {
        return new TypedElement(element, attributeName);
    }

    /**
     * Reads the attribute named strings[1] and compares it with the type string that createTextual
     * passes.
     */
    public boolean isTextual() {
        String type = this.getLocalAttribute(strings[1]);
        return type.equals(strings[3]);
    }

    public boolean isNumeric() {
        String type = this.getLocalAttribute(strings[1]);
        return type.equals(strings[15]);
    }

    public boolean isBoolean() {
        String type = this.getLocalAttribute(strings[1]);
        return type.equals(strings[7]);
    }

    public String getValue() {
        return this.getTextFromTextChild();
    }

    /**
     * Returns the first child of node type 3, the DOM text node type, or null if there is none.
     * While the shared flag is false, it returns null without scanning.
     */
    public Node findTextNode() {
        boolean initialized = TokenAttribute.isInitialized();
        for(Node node = this.getElement().getFirstChild(); node != null; node = node.getNextSibling()) {
            if (!initialized) {
                break;
            }

            if (node.getNodeType() == 3) {
                return node;
            }
        }

        return null;
    }

    public final String getBaseNamespace() {
        return strings[9];
    }

    public final String getBaseLocalName() {
        return strings[8];
    }
}
