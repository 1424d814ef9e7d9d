package pl.com.galmelix.xml.xades;

import java.util.ArrayList;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.elements.XadesElement;

/**
 * The signed properties of the signed data objects (SignedDataObjectProperties): the commitment
 * type indications read.
 */
public class DataObjectProperties extends XadesElement {

    private final ArrayList<CommitmentTypeIndication> elements = new ArrayList<>();

    public ArrayList<CommitmentTypeIndication> getElements() {
        return elements;
    }

    @Override
    protected String getElementName() {
        return "SignedDataObjectProperties";
    }

    public static DataObjectProperties parse(Node node) {
        DataObjectProperties result = new DataObjectProperties();
        result.setNode(node);
        for (Node indication : children(node, "CommitmentTypeIndication")) {
            result.elements.add(CommitmentTypeIndication.parse(indication));
        }
        return result;
    }
}
