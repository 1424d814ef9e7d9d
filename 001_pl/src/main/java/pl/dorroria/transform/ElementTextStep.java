/*
 * Implements an XML signature transform that reads the text under a named ds child of its own
 * transform element and turns the input into a node set filtered by that text.
 * enginePerformTransform finds that child and flags the input for expansion when the text contains
 * a marker. It then attaches an ElementWrapper filter to the input. A static NodeBase array,
 * shared with NodeLocatorStep through getNodeBases, switches both classes onto other branches when
 * it is non-null; the static initializer sets it to null, so the null branches are the default.
 * All names and messages come from the STRINGS table built when the class loads.
 */
package pl.dorroria.transform;

import java.io.OutputStream;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.NodeBase;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.TransformSpi;
import org.apache.xml.security.transforms.TransformationException;
import org.apache.xml.security.transforms.Transform;
import org.apache.xml.security.utils.XMLUtils;
import org.apache.xml.security.utils.XPathFactory;
import org.apache.xml.security.utils.XPathAPI;

import pl.b.a.a.a.d.a.ElementWrapper;

public class ElementTextStep
        extends TransformSpi {
    /**
     * URI reported by engineGetURI, taken from slot 5 of the table built in the static
     * initializer.
     */
    public static final String NAME;
    /**
     * Shared switch read by this class and by NodeLocatorStep; it stays null unless setNodeBases
     * is given an array.
     */
    private static NodeBase[] nodeBases;
    private static final String[] STRINGS;

    public ElementTextStep() {
    }

    @Override
    protected XMLSignatureInput enginePerformTransform(XMLSignatureInput byteContainer, OutputStream outputStream, Transform stepInput) throws TransformationException {
        NodeBase[] bases = getNodeBases();
        try {
            // Scans the siblings starting at the transform element's first child for the first
            // ds-namespace element named by STRINGS[2]; the result is null when there is none.
            Element element = XMLUtils.selectDsNode(stepInput.getElement().getFirstChild(), STRINGS[2], 0);
            Node node1;
            if (bases != null) {
                node1 = element;
            } else {
                if (element == null)
                    throw new TransformationException(STRINGS[3], new Object[]{STRINGS[7], STRINGS[1]});
                node1 = element.getFirstChild();
            }
            String nodeText = XMLUtils.getStrFromNode(node1);
            // The same input object is changed and returned, so this flag and the filter below
            // stay on it for later steps.
            byteContainer.setNeedsToBeExpanded(containsMarker(nodeText));
            // DOM code 3 is HIERARCHY_REQUEST_ERR; the catch below rewraps it as a
            // TransformationException with message STRINGS[8].
            if (node1 == null)
                throw new DOMException((short) 3, STRINGS[0]);
            XPathAPI xmlsettings = XPathFactory.newInstance().newXPathAPI();
            byteContainer.addNodeFilter(new ElementWrapper(element, node1, nodeText, xmlsettings));
            byteContainer.setNodeSet(true);
            return byteContainer;
        } catch (DOMException domexception) {
            throw new TransformationException(STRINGS[8], domexception);
        }
    }

    private boolean containsMarker(String text) {
        NodeBase[] bases = getNodeBases();
        int index = text.indexOf(STRINGS[6]);
        if (bases != null)
            return (index & 1) != 0;
        // In the default branch, either STRINGS[6] or STRINGS[4] appearing anywhere in the text
        // sets the flag.
        if (index != -1)
            return true;
        return text.indexOf(STRINGS[4]) != -1;
    }

    public static void setNodeBases(NodeBase[] bases) {
        nodeBases = bases;
    }

    public static NodeBase[] getNodeBases() {
        return nodeBases;
    }

    // Decodes the string table of this class.
    static {
        String[] decoded = new String[9];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int segmentLength = '\u0018';
        // Runs at class load, so reading getNodeBases from another class first resets the shared
        // array to null.
        setNodeBases(null);
        int position = -1;
        int key = 15;
        int[] mask = {45, 47, 15, 113, 29, 14, 82};
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                chars[index] ^= key ^ mask[index % 7];
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            if (lastPart)
                break;
            data = "";
            dataLength = data.length();
            segmentLength = '\b';
            position = -1;
            key = 124;
            lastPart = true;
        }
        STRINGS = decoded;
        NAME = STRINGS[5];
    }

    @Override
    protected String engineGetURI() {
        return NAME;
    }
}
