package pl.com.galmelix.xml.xades;

import java.util.ArrayList;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.elements.XadesElement;

/**
 * the OCSP responses of the signature's revocation values (OCSPValues).
 */
public class OcspValues extends XadesElement {

    private final ArrayList<OcspValue> values = new ArrayList<>();

    /**
     * This is the live list, so adding to it changes what render writes.
     */
    public ArrayList<OcspValue> getValues() {
        return values;
    }

    @Override
    protected String getElementName() {
        return "OCSPValues";
    }

    @Override
    protected byte[][] getChildren(String namespace, String indent, String version) {
        // One child per response, in list order. An empty list writes no children.
        byte[][] children = new byte[values.size()][];
        for (int i = 0; i < children.length; i++) {
            children[i] = values.get(i).render(namespace, indent, version);
        }
        return children;
    }

    public static OcspValues parse(Node node) {
        OcspValues result = new OcspValues();
        result.setNode(node);
        // Only EncapsulatedOCSPValue children are read, in document order.
        for (Node value : children(node, "EncapsulatedOCSPValue")) {
            result.values.add(OcspValue.parse(value));
        }
        return result;
    }
}
