package pl.com.galmelix.xml.elements.entries;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.document.CanonicalizationMethod;
import pl.com.galmelix.xml.elements.SignedObject;
import pl.com.galmelix.xml.elements.timestamp.TimeStampIncludes;

/**
 * A time-stamp over the signature value in the form of XAdES 1.1.1 (SignatureTimeStamp): what it
 * covers, its canonicalization method (none for the default) and the encapsulated token; read from the signature and written back so.
 */
public class SectionItem extends SignedObject {

    private TimeStampIncludes includes;

    private CanonicalizationMethod canonicalizationMethod;

    public TimeStampIncludes getIncludes() {
        return includes;
    }

    public void setIncludes(TimeStampIncludes includes) {
        this.includes = includes;
    }

    public CanonicalizationMethod getCanonicalizationMethod() {
        return canonicalizationMethod;
    }

    public void setCanonicalizationMethod(CanonicalizationMethod canonicalizationMethod) {
        this.canonicalizationMethod = canonicalizationMethod;
    }

    @Override
    protected byte[][] getChildren(String namespace, String indent, String version) {
        // The order is HashDataInfo, then the method, then the token; each missing part writes no
        // bytes.
        return new byte[][] { includes == null ? new byte[0] : includes.render(namespace, indent, version),
                canonicalizationMethod == null ? new byte[0] : canonicalizationMethod.serialize(indent, version),
                getDigestValue() == null ? new byte[0] : getDigestValue().render(namespace, indent, version) };
    }

    @Override
    protected String getElementName() {
        return "SignatureTimeStamp";
    }

    /**
     * Passes the index on to the token reader. Includes and method may each be missing and then
     * stay null.
     */
    public static SectionItem parse(Node node, int index) {
        SectionItem result = readToken(new SectionItem(), node, index);
        // Only the first HashDataInfo is read, unlike the several Include children of the newer
        // form.
        Node includes = child(node, "HashDataInfo");
        result.includes = includes == null ? null : TimeStampIncludes.parse(includes);
        Node canonicalization = child(node, "CanonicalizationMethod");
        result.canonicalizationMethod = canonicalization == null ? null : CanonicalizationMethod.parse(canonicalization);
        return result;
    }
}
