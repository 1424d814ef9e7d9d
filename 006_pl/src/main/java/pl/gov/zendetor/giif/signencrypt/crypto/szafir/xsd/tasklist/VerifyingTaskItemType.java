/*
 * Binds one verification item: a required signature container given as a URI or inline bytes,
 * followed by zero or more Signature elements. The nested SignatureContainer holds the container
 * content, and the signature list collects the repeated Signature elements in document order.
 */
package pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.tasklist;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VerifyingTaskItemType", propOrder = {
    "signatureContainer",
    "signature"
})
public class VerifyingTaskItemType {

    @XmlElement(name = "SignatureContainer", required = true)
    protected SignatureContainer signatureContainer;
    // Each list entry becomes one Signature element; an empty list writes none.
    @XmlElement(name = "Signature")
    protected List<SignatureType> signature;

    public SignatureContainer getSignatureContainer() {
        return signatureContainer;
    }

    public void setSignatureContainer(SignatureContainer value) {
        this.signatureContainer = value;
    }

    // Creates the list on first use and returns the live list, so additions made through it are
    // what gets written.
    public List<SignatureType> getSignature() {
        if (signature == null) {
            signature = new ArrayList<>();
        }
        return this.signature;
    }

    // Anonymous type local to the SignatureContainer element; either child may carry the
    // container.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "uri",
        "base64Binary"
    })
    public static class SignatureContainer {

        @XmlElement(name = "URI")
        @XmlSchemaType(name = "anyURI")
        protected String uri;
        // byte[] is written as base64 text and read back as decoded bytes.
        @XmlElement(name = "Base64Binary")
        protected byte[] base64Binary;

        public String getURI() {
            return uri;
        }

        public void setURI(String value) {
            this.uri = value;
        }

        public byte[] getBase64Binary() {
            return base64Binary;
        }

        public void setBase64Binary(byte[] value) {
            this.base64Binary = value;
        }
    }
}
