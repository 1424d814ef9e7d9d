package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.document.CanonicalizationMethod;
import pl.com.galmelix.xml.xades.timestamp.Include;

/**
 * A time-stamp over the signature value (SignatureTimeStamp): what it covers, its canonicalization
 * method (none for the default) and the encapsulated token; read from the signature and written back so.
 */
public class SectionDef extends XadesElement {

    private Include include;

    private CanonicalizationMethod canonicalizationMethod;

    private DigestValue encapsulatedTimeStamp;

    public Include getInclude() {
        return include;
    }

    public void setInclude(Include include) {
        this.include = include;
    }

    public CanonicalizationMethod getCanonicalizationMethod() {
        return canonicalizationMethod;
    }

    public void setCanonicalizationMethod(CanonicalizationMethod canonicalizationMethod) {
        this.canonicalizationMethod = canonicalizationMethod;
    }

    public DigestValue getEncapsulatedTimeStamp() {
        return encapsulatedTimeStamp;
    }

    public void setEncapsulatedTimeStamp(DigestValue encapsulatedTimeStamp) {
        this.encapsulatedTimeStamp = encapsulatedTimeStamp;
    }

    @Override
    protected byte[][] getChildren(String namespace, String indent, String version) {
        return new byte[][] { include == null ? new byte[0] : include.render(namespace, indent, version),
                canonicalizationMethod == null ? new byte[0] : canonicalizationMethod.serialize(indent, version),
                encapsulatedTimeStamp == null ? new byte[0] : encapsulatedTimeStamp.render(namespace, indent, version) };
    }

    @Override
    protected String getElementName() {
        return "SignatureTimeStamp";
    }

    public static SectionDef parse(Node node, int index) {
        SectionDef result = read(new SectionDef(), node, index);
        Node include = child(node, "Include");
        Node canonicalization = child(node, "CanonicalizationMethod");
        Node token = child(node, "EncapsulatedTimeStamp");
        result.include = include == null ? null : Include.parse(include);
        result.canonicalizationMethod = canonicalization == null ? null : CanonicalizationMethod.parse(canonicalization);
        result.encapsulatedTimeStamp = token == null ? null : DigestValue.parse(token);
        return result;
    }
}
