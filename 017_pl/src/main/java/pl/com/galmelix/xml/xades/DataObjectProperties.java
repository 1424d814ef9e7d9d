package pl.com.galmelix.xml.xades;

import java.net.URISyntaxException;
import java.util.ArrayList;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.elements.XadesElement;

/**
 * The signed properties of the signed data objects (SignedDataObjectProperties): the commitment
 * type indications and the data object's format.
 */
public class DataObjectProperties extends XadesElement {

    private ArrayList<CommitmentTypeIndication> elements = new ArrayList<>();

    private DataObjectFormat dataObjectFormat;

    public ArrayList<CommitmentTypeIndication> getElements() {
        return elements;
    }

    public void setCommitmentTypeIndications(ArrayList<CommitmentTypeIndication> indications) {
        this.elements = indications;
    }

    public DataObjectFormat getDataObjectFormat() {
        return dataObjectFormat;
    }

    public void setDataObjectFormat(DataObjectFormat dataObjectFormat) {
        this.dataObjectFormat = dataObjectFormat;
    }

    @Override
    protected byte[][] getChildren(String namespace, String indent, String version) {
        byte[][] children = new byte[elements.size() + 1][];
        children[0] = dataObjectFormat == null ? new byte[0] : dataObjectFormat.render(namespace, indent, version);
        for (int i = 0; i < elements.size(); i++) {
            children[i + 1] = elements.get(i).render(namespace, indent, version);
        }
        return children;
    }

    @Override
    protected String getElementName() {
        return "SignedDataObjectProperties";
    }

    public static DataObjectProperties parse(Node node) throws URISyntaxException {
        DataObjectProperties result = new DataObjectProperties();
        result.setNode(node);
        Node format = child(node, "DataObjectFormat");
        result.dataObjectFormat = format == null ? null : DataObjectFormat.parse(format);
        for (Node indication : children(node, "CommitmentTypeIndication")) {
            result.elements.add(CommitmentTypeIndication.parse(indication));
        }
        return result;
    }
}
