package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.document.DigestMethod;
import pl.com.galmelix.xml.document.TextElement;

/**
 * The references to the revocation data of the signer's certificate path (CompleteRevocationRefs), as read from the signature and written back so.
 * One built for a new signature (xml.signing.SignatureBuilder) holds a reference to each CRL and OCSP response.
 */
public class FooterDef extends XadesElement {

    private final ArrayList<XadesElement> crlRefs = new ArrayList<>();

    private final ArrayList<XadesElement> ocspRefs = new ArrayList<>();

    @Override
    protected String getElementName() {
        return "CompleteRevocationRefs";
    }

    public ElementDescriptor getDescriptor() {
        return new ElementDescriptor(node);
    }

    /** Adds a reference to a CRL (CRLRef): its digest, its issuer and the time it was issued. */
    public void addCrlRef(DigestMethod digestMethod, TextElement digestValue, String issuer, String issueTime) {
        // CRLRef holds DigestAlgAndValue first, then CRLIdentifier with Issuer and IssueTime. A
        // null text marks an element that holds children.
        crlRefs.add(new Item("CRLRef", null, new DigestAlgAndValue(digestMethod, digestValue),
                new Item("CRLIdentifier", null, new Item("Issuer", issuer), new Item("IssueTime", issueTime))));
    }

    /** Adds a reference to an OCSP response (OCSPRef): its responder, the time it was produced and its digest. */
    public void addOcspRef(String responder, String producedAt, DigestMethod digestMethod, TextElement digestValue) {
        // OCSPRef puts its identifier before its digest, the reverse of the order in CRLRef.
        ocspRefs.add(new Item("OCSPRef", null,
                new Item("OCSPIdentifier", null, new Item("ResponderID", null, new Item("ByName", responder)),
                        new Item("ProducedAt", producedAt)),
                new DigestAlgAndValue(digestMethod, digestValue)));
    }

    @Override
    protected byte[][] getChildren(String namespace, String indent, String version) {
        // Each list is wrapped in its own element only when it is not empty. An empty list writes
        // an empty array and no CRLRefs or OCSPRefs.
        return new byte[][] {
                crlRefs.isEmpty() ? new byte[0] : new Item("CRLRefs", null, crlRefs.toArray(new XadesElement[0])).render(namespace, indent, version),
                ocspRefs.isEmpty() ? new byte[0] : new Item("OCSPRefs", null, ocspRefs.toArray(new XadesElement[0])).render(namespace, indent, version) };
    }

    public static FooterDef parse(Node node, int index) {
        return read(new FooterDef(), node, index);
    }

    /** An element of a reference: its name with its text or its child elements. */
    private static class Item extends XadesElement {

        private final String name;

        private final String text;

        private final XadesElement[] items;

        /**
         * The text is null for elements that hold children. Items are empty for a text element.
         */
        Item(String name, String text, XadesElement... items) {
            this.name = name;
            this.text = text;
            this.items = items;
        }

        @Override
        protected String getElementName() {
            return name;
        }

        @Override
        protected String getText() {
            return text;
        }

        @Override
        protected byte[][] getChildren(String namespace, String indent, String version) {
            byte[][] children = new byte[items.length][];
            for (int i = 0; i < children.length; i++) {
                // Children are rendered in the order they were passed to the constructor.
                children[i] = items[i].render(namespace, indent, version);
            }
            return children;
        }
    }

    /** The digest of the referenced data (DigestAlgAndValue): the digest method and value. */
    private static class DigestAlgAndValue extends XadesElement {

        private final DigestMethod digestMethod;

        private final TextElement digestValue;

        DigestAlgAndValue(DigestMethod digestMethod, TextElement digestValue) {
            this.digestMethod = digestMethod;
            this.digestValue = digestValue;
        }

        @Override
        protected String getElementName() {
            return "DigestAlgAndValue";
        }

        @Override
        protected byte[][] getChildren(String namespace, String indent, String version) {
            // Both must be set, because a null one throws NullPointerException here. Both take the
            // Settings2 prefix, not the namespace passed in.
            return new byte[][] { digestMethod.serialize(indent, version), digestValue.serialize(indent, version) };
        }
    }
}
