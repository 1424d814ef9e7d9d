package pl.com.galmelix.xml.xades;

import java.util.ArrayList;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.elements.XadesElement;

/**
 * the CRLs of the signature's revocation values (CRLValues).
 */
public class CrlValues extends XadesElement {

    private final ArrayList<CrlValue> values = new ArrayList<>();

    /**
     * This is the live list, so adding to it changes what render writes.
     */
    public ArrayList<CrlValue> getValues() {
        return values;
    }

    @Override
    protected String getElementName() {
        return "CRLValues";
    }

    @Override
    protected byte[][] getChildren(String namespace, String indent, String version) {
        // One child per CRL, in list order. An empty list writes no children.
        byte[][] children = new byte[values.size()][];
        for (int i = 0; i < children.length; i++) {
            children[i] = values.get(i).render(namespace, indent, version);
        }
        return children;
    }

    public static CrlValues parse(Node node) {
        CrlValues result = new CrlValues();
        result.setNode(node);
        // Only EncapsulatedCRLValue children are read, in document order.
        for (Node value : children(node, "EncapsulatedCRLValue")) {
            result.values.add(CrlValue.parse(value));
        }
        return result;
    }
}
