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

    @Override
    protected String getElementName() {
        return "CommitmentTypeIndication";
    }

    public static CommitmentTypeIndication parse(Node node) {
        CommitmentTypeIndication result = new CommitmentTypeIndication();
        result.setNode(node);
        Node id = child(node, "CommitmentTypeId");
        result.commitmentTypeId = id == null ? null : CommitmentTypeId.parse(id);
        return result;
    }
}
