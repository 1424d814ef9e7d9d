package pl.com.galmelix.xml.xades;

import java.net.URISyntaxException;
import java.util.ArrayList;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.elements.XadesElement;

/**
 * The signed properties of the signed data objects (SignedDataObjectProperties): the commitment
 * type indications, the data object's format and the data objects' time-stamps.
 */
public class DataObjectProperties extends XadesElement {

    private ArrayList<CommitmentTypeIndication> elements = new ArrayList<>();

    private DataObjectFormat dataObjectFormat;

    private ArrayList<DataObjectsTimeStamp> timeStamps = new ArrayList<>();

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

    public ArrayList<DataObjectsTimeStamp> getTimeStamps() {
        return timeStamps;
    }

    public void setTimeStamps(ArrayList<DataObjectsTimeStamp> timeStamps) {
        this.timeStamps = timeStamps;
    }

    @Override
    protected byte[][] getChildren(String namespace, String indent, String version) {
        byte[][] children = new byte[elements.size() + timeStamps.size() + 1][];
        children[0] = dataObjectFormat == null ? new byte[0] : dataObjectFormat.render(namespace, indent, version);
        for (int i = 0; i < elements.size(); i++) {
            children[i + 1] = elements.get(i).render(namespace, indent, version);
        }
        for (int i = 0; i < timeStamps.size(); i++) {
            children[elements.size() + i + 1] = timeStamps.get(i).render(namespace, indent, version);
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
        for (Node timeStamp : children(node, "IndividualDataObjectsTimeStamp")) {
            result.timeStamps.add(DataObjectsTimeStamp.parse(timeStamp));
        }
        return result;
    }
}
