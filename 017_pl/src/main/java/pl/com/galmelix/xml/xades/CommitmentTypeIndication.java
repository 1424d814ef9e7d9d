package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.elements.XadesElement;

/**
 * What the signer commits to by signing (CommitmentTypeIndication): its commitment type.
 */
public class CommitmentTypeIndication extends XadesElement {

    private CommitmentTypeId commitmentTypeId;

    public CommitmentTypeId getCommitmentTypeId() {
        return commitmentTypeId;
    }

    public void setCommitmentTypeId(CommitmentTypeId commitmentTypeId) {
        this.commitmentTypeId = commitmentTypeId;
    }

    private AllSignedDataObjects allSignedDataObjects;

    public AllSignedDataObjects getAllSignedDataObjects() {
        return allSignedDataObjects;
    }

    public void setAllSignedDataObjects(AllSignedDataObjects allSignedDataObjects) {
        this.allSignedDataObjects = allSignedDataObjects;
    }

    @Override
    protected byte[][] getChildren(String namespace, String indent, String version) {
        // Always two slots, commitment type then AllSignedDataObjects. An unset one is an empty
        // array, so the other keeps its place in the order.
        return new byte[][] { commitmentTypeId == null ? new byte[0] : commitmentTypeId.render(namespace, indent, version),
                allSignedDataObjects == null ? new byte[0] : allSignedDataObjects.render(namespace, indent, version) };
    }

    @Override
    protected String getElementName() {
        return "CommitmentTypeIndication";
    }

    /**
     * Each child is optional. An absent one stays null and renders as nothing.
     */
    public static CommitmentTypeIndication parse(Node node) {
        CommitmentTypeIndication result = new CommitmentTypeIndication();
        result.setNode(node);
        Node id = child(node, "CommitmentTypeId");
        result.commitmentTypeId = id == null ? null : CommitmentTypeId.parse(id);
        Node all = child(node, "AllSignedDataObjects");
        result.allSignedDataObjects = all == null ? null : AllSignedDataObjects.parse(all);
        return result;
    }
}
