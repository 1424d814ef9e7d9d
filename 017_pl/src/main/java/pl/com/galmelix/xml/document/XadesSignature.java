/*
 * Models a signature element. parseSignature walks the node's children into key info, a value,
 * unsigned info and a list of Part references, then classifies the signature from the first
 * reference that carries a SignatureElement. generateSignature writes the same pieces back as XML
 * in a fixed order. With no such reference the type is XMLDSIG; otherwise it starts at XAdES_BES
 * and rises to XAdES_T, XAdES_C or XAdES_A as the signed properties hold sections, header and
 * footer, and lists, with XmlException where the levels come out of order. The validated flag
 * gates getDataContent, and the parsed node backs getParentId and isCounterSignature.
 */
package pl.com.galmelix.xml.document;

import java.net.URISyntaxException;
import java.util.ArrayList;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import org.apache.xml.security.c14n.CanonicalizationException;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.xml.FileLocator;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.ElementDef;
import pl.com.galmelix.xml.elements.SignatureElement;

public class XadesSignature extends XmlNodeHolder {
    public static final String elementName;
    /**
     * Read by index: entry 7 is the attribute read and written on this element and looked up on
     * its parent, 8 and 9 form the extra attribute written on output, 0, 2 and 5 are error
     * messages, and 1, 3, 4 and 6 are child element names.
     */
    private static final String[] lookupStrings;

    private boolean validated;
    private String uri;
    private Document2 keyInfo;
    private SignatureValue objectInfo;
    private UnsignedSignatureInfo signedProperties;
    private ArrayList references;
    /**
     * Starts empty; parsing replaces it with the signed properties' element list when a signature
     * element provides one.
     */
    private ArrayList objects;
    private SignatureType signatureType;
    private boolean enveloping;
    /**
     * Set during parsing from the commitment type URI of the first element in the signature
     * element's object content; otherwise stays null.
     */
    private CommitmentType algorithm;

    public boolean isEnveloping() {
        return this.enveloping;
    }

    public void setEnveloping(boolean enveloping) {
        this.enveloping = enveloping;
    }

    public ElementDef[] getObjectArray() {
        // toArray with an ElementDef array needs every entry to be an ElementDef.
        ElementDef[] result = new ElementDef[this.objects.size()];
        return (ElementDef[])this.objects.toArray(result);
    }

    public void setObjects(ArrayList objects) {
        this.objects = objects;
    }

    public CommitmentType getAlgorithm() {
        return this.algorithm;
    }

    public void setAlgorithm(CommitmentType algorithm) {
        this.algorithm = algorithm;
    }

    public UnsignedSignatureInfo getSignedProperties() {
        return this.signedProperties;
    }

    public void setSignedProperties(UnsignedSignatureInfo signedProperties) {
        this.signedProperties = signedProperties;
    }

    public ArrayList getReferences() {
        return this.references;
    }

    public void setReferences(ArrayList references) {
        this.references = references;
    }

    public SignatureValue getObjectInfo() {
        return this.objectInfo;
    }

    public void setObjectInfo(SignatureValue objectInfo) {
        this.objectInfo = objectInfo;
    }

    public Document2 getKeyInfo() {
        return this.keyInfo;
    }

    public void setKeyInfo(Document2 keyInfo) {
        this.keyInfo = keyInfo;
    }

    public String getUri() {
        return this.uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public SignatureType getSignatureType() {
        return this.signatureType;
    }

    public void setSignatureType(SignatureType signatureType) {
        this.signatureType = signatureType;
    }

    /**
     * Both lists start empty, so parsing can add references and the getters can iterate without
     * null checks; signatureType and algorithm stay null until parsing or a setter sets them.
     */
    public XadesSignature() {
        this.validated = false;
        this.uri = null;
        this.keyInfo = null;
        this.objectInfo = null;
        this.signedProperties = null;
        this.references = new ArrayList();
        this.objects = new ArrayList();
        this.enveloping = false;
    }

    public byte[] generateSignature(String rootNamespace, String rootTag) {
        XmlWriter writer = new XmlWriter(rootNamespace, rootTag);
        writer.writeIndented(Settings2.getPrefix() + elementName);
        if (null != this.uri) {
            writer.writeAttribute(lookupStrings[7], this.uri);
        }
        // With an empty prefix the attribute name is lookupStrings[9] alone; otherwise the prefix
        // minus its last character is appended, so a prefix "ds:" gives lookupStrings[9] followed
        // by "ds". The value is always lookupStrings[8].
        writer.writeAttribute(Settings2.getPrefix().length() > 0 ? lookupStrings[9] + "" + Settings2.getPrefix().substring(0, Settings2.getPrefix().length() - 1) : lookupStrings[9], lookupStrings[8]);
        writer.writeBlankLine(true);
        // Children follow a fixed order of key info, value, unsigned info, then references, and
        // each is written only when present.
        if (null != this.keyInfo) {
            writer.writeRawBytes(this.keyInfo.serialize(rootNamespace + "", rootTag));
        }
        if (null != this.objectInfo) {
            writer.writeRawBytes(this.objectInfo.sign(rootNamespace + "", rootTag));
        }
        if (null != this.signedProperties) {
            writer.writeRawBytes(this.signedProperties.serialize(rootNamespace + "", rootTag));
        }
        if (this.references.size() > 0) {
            // references carrying a signature element are written first, the remaining ones after them
            for (int i = 0; i < this.references.size(); i++) {
                // Every list entry is cast to Part. The two passes keep the original order inside
                // each group, so [A, B with signature, C] is written as B, A, C.
                if (null != ((Part) this.references.get(i)).getSignature()) {
                    writer.writeRawBytes(((Part) this.references.get(i)).serialize(rootNamespace + "", rootTag));
                }
            }
            for (int i2 = 0; i2 < this.references.size(); i2++) {
                if (null == ((Part) this.references.get(i2)).getSignature()) {
                    writer.writeRawBytes(((Part) this.references.get(i2)).serialize(rootNamespace + "", rootTag));
                }
            }
        }
        // The same prefixed name as at the start is used, so the prefix must not change during the
        // call.
        writer.writeOpenTag(Settings2.getPrefix() + elementName);
        return writer.getOutput();
    }

    /** The signature as XML; its callers' other name for {@link #generateSignature}. */
    public byte[] serialize(String rootNamespace, String rootTag) {
        return generateSignature(rootNamespace, rootTag);
    }

    /** Reads a signature; its callers' other name for {@link #parseSignature}. */
    public static XadesSignature parse(Node signature) throws XmlException, DOMException, URISyntaxException, CanonicalizationException, TransformerFactoryConfigurationError, TransformerException {
        return parseSignature(signature);
    }

    public static XadesSignature parseSignature(Node signature) throws XmlException, DOMException, URISyntaxException, CanonicalizationException, TransformerFactoryConfigurationError, TransformerException {
        // Only the local name is compared, so the element is accepted under any prefix or
        // namespace.
        if (!signature.getLocalName().equals(elementName)) {
            throw new XmlException(lookupStrings[0]);
        }
        XadesSignature result = new XadesSignature();
        result.setNode(signature);
        NamedNodeMap attrs = signature.getAttributes();
        // Without the attribute the uri stays null.
        if (null != attrs.getNamedItem(lookupStrings[7])) {
            result.setUri(attrs.getNamedItem(lookupStrings[7]).getNodeValue());
        }
        NodeList sm = signature.getChildNodes();
        int i = 0;
        // Children without a local name, such as text and comments, and elements matching no known
        // name are skipped. A repeated key info, value or unsigned info child overwrites the
        // earlier one, so the last wins; references build up in document order, and null results
        // from Part.parse are dropped.
        while (true) {
            if (i < sm.getLength()) {
                if (sm.item(i).getLocalName() == null) {
                    i++;
                } else if (sm.item(i).getLocalName().equals(lookupStrings[6])) {
                    result.setKeyInfo(Document2.parse(sm.item(i)));
                    i++;
                } else if (sm.item(i).getLocalName().equals(lookupStrings[1])) {
                    result.setObjectInfo(SignatureValue.parseSignatureValue(sm.item(i)));
                    i++;
                } else if (sm.item(i).getLocalName().equals(lookupStrings[3])) {
                    result.setSignedProperties(UnsignedSignatureInfo.parse(sm.item(i)));
                    i++;
                } else if (sm.item(i).getLocalName().equals(lookupStrings[4])) {
                    Part item = Part.parse(sm.item(i));
                    if (null != item) {
                        result.getReferences().add(item);
                    }
                    i++;
                } else {
                    i++;
                }
            } else {
                break;
            }
        }
        SignatureElement signElement = null;
        int i2 = 0;
        // Stops at the first reference whose getSignature is not null; any later signed references
        // play no part in the classification.
        while (true) {
            int i3 = i2;
            if (i3 >= result.getReferences().size()) {
                break;
            }
            signElement = ((Part) result.getReferences().get(i3)).getSignature();
            if (null != signElement) {
                break;
            }
            i2 = i3 + 1;
        }
        if (null == signElement) {
            result.setSignatureType(SignatureType.XMLDSIG);
            return result;
        }
        result.setSignatureType(signElement.getSignatureType());
        // The objects list is replaced only when both qualifying and signed properties exist;
        // otherwise it stays as built by the constructor.
        if (null != signElement.getQualifyingProperties() && null != signElement.getQualifyingProperties().getSignedProperties()) {
            result.objects = signElement.getQualifyingProperties().getSignedProperties().getElements();
        }
        // Both branches set XAdES_BES, so any signature element starts from that level, with or
        // without object content.
        if (null != signElement.getObject() && null != signElement.getObject().getContent()) {
            if (null != signElement.getObject().getContent().getElements() && signElement.getObject().getContent().getElements().size() > 0) {
                result.algorithm = CommitmentType.getFromURI(signElement.getObject().getContent().getElements().get(0).getCommitmentTypeId().getIdentifier().getValue());
            }
            result.setSignatureType(SignatureType.XAdES_BES);
        } else {
            result.setSignatureType(SignatureType.XAdES_BES);
        }
        if (null != signElement.getQualifyingProperties()) {
            if (null != signElement.getQualifyingProperties().getSignedProperties()) {
                // A non-empty sections list raises the level to XAdES_T.
                if (signElement.getQualifyingProperties().getSignedProperties().getSections().size() > 0) {
                    result.setSignatureType(SignatureType.XAdES_T);
                }
                // A header together with a footer needs XAdES_T to be reached first; for example
                // header and footer with no sections throw lookupStrings[5]. Otherwise the level
                // becomes XAdES_C.
                if (null != signElement.getQualifyingProperties().getSignedProperties().getHeader() && null != signElement.getQualifyingProperties().getSignedProperties().getFooter()) {
                    if (result.getSignatureType() != SignatureType.XAdES_T) {
                        throw new XmlException(lookupStrings[5]);
                    }
                    result.setSignatureType(SignatureType.XAdES_C);
                }
                if (null != signElement.getQualifyingProperties().getSignedProperties().getHeader() && null != signElement.getQualifyingProperties().getSignedProperties().getFooter() && null != signElement.getQualifyingProperties().getSignedProperties().getStyles() && null != signElement.getQualifyingProperties().getSignedProperties().getLayout()) {
                    if (result.getSignatureType() != SignatureType.XAdES_C) {
                        throw new XmlException(lookupStrings[5]);
                    }
                    result.setSignatureType(SignatureType.XAdES_C);
                }
                if (null != signElement.getQualifyingProperties().getSignedProperties().getHeader() && null != signElement.getQualifyingProperties().getSignedProperties().getFooter() && (signElement.getQualifyingProperties().getSignedProperties().getRows().size() > 0 || signElement.getQualifyingProperties().getSignedProperties().getCells().size() > 0)) {
                    result.setSignatureType(SignatureType.XAdES_C);
                }
                if (null != signElement.getQualifyingProperties().getSignedProperties().getHeader() && null != signElement.getQualifyingProperties().getSignedProperties().getFooter() && (signElement.getQualifyingProperties().getSignedProperties().getRows().size() > 0 || signElement.getQualifyingProperties().getSignedProperties().getCells().size() > 0) && null != signElement.getQualifyingProperties().getSignedProperties().getStyles() && null != signElement.getQualifyingProperties().getSignedProperties().getLayout()) {
                    result.setSignatureType(SignatureType.XAdES_C);
                }
                // Without both styles and layout the classification ends with whatever level the
                // steps above produced.
                if (null == signElement.getQualifyingProperties() || null == signElement.getQualifyingProperties().getSignedProperties() || null == signElement.getQualifyingProperties().getSignedProperties().getStyles() || null == signElement.getQualifyingProperties().getSignedProperties().getLayout()) {
                    return result;
                }
                // A non-empty lists collection turns XAdES_T or XAdES_C into XAdES_A but throws
                // while still at XAdES_BES; for example sections, styles, layout and lists with no
                // header give XAdES_T, then XAdES_A.
                if (signElement.getQualifyingProperties().getSignedProperties().getLists().size() != 0) {
                    if (result.getSignatureType() == SignatureType.XAdES_BES) {
                        throw new XmlException(lookupStrings[2]);
                    }
                    result.setSignatureType(SignatureType.XAdES_A);
                }
                return result;
            }
            return result;
        }
        return result;
    }

    public String getParentId() {
        // Reads the inherited node, so it needs a signature built by parsing; with no parent or no
        // attribute 7 the result is an empty string, never null.
        Node parentNode = this.node.getParentNode();
        if (null == parentNode) {
            return "";
        }
        NamedNodeMap attrs = parentNode.getAttributes();
        if (null == attrs || null == attrs.getNamedItem(lookupStrings[7])) {
            return "";
        }
        return attrs.getNamedItem(lookupStrings[7]).getNodeValue();
    }

    /** Whether this signature stands inside a XAdES CounterSignature property. */
    public boolean isCounterSignature() {
        // Unlike getParentId, a null node here gives false instead of failing.
        Node parentNode = this.node == null ? null : this.node.getParentNode();
        return parentNode != null && "CounterSignature".equals(parentNode.getLocalName());
    }

    public boolean isValidated() {
        return this.validated;
    }

    public void setValidated(boolean validated) {
        this.validated = validated;
    }

    /** Whether the data object's Base64 text was saved to a file while reading (large-file mode): it then holds a FileLocator. */
    public boolean isBase64Content() {
        return getContentLocation() != null;
    }

    /** The FileLocator text that the data object holds in large-file mode, or null. */
    public String getContentLocation() {
        // Only the first reference with no signature element and a payload decides the result; its
        // bytes are decoded with the platform charset and trimmed, and that text is returned only
        // when it starts with FileLocator.PREFIX.
        for (Object item : getReferences()) {
            Part part = (Part) item;
            if (part.getSignature() == null && part.getPayload() != null) {
                String text = new String(part.getPayload()).trim();
                return text.startsWith(FileLocator.PREFIX) ? text : null;
            }
        }
        return null;
    }

    public String getDataContent() {
        // The first reference without a signature element is the data object; its payload is
        // returned only after validation, and an empty string stands for both not validated and no
        // data object.
        for (int i = 0; i < getReferences().size(); i++) {
            Part currentPart = (Part) getReferences().get(i);
            if (null == currentPart.getSignature()) {
                if (isValidated()) {
                    return new String(currentPart.getPayload());
                }
                return "";
            }
        }
        return "";
    }

    static {
        // The array order sets the indexes that the methods above use.
        String[] strings = new String[10];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        strings[4] = decode("");
        strings[5] = decode("");
        strings[6] = decode("");
        strings[7] = decode("");
        strings[8] = decode("");
        strings[9] = decode("");
        lookupStrings = strings;
        elementName = decode("");
    }

    // XORs every character with a repeating five-value key
    private static String decode(String string) {
        char[] toEncode = string.toCharArray();
        for (int i = 0; i < toEncode.length; i++) {
            int xorValue;
            switch (i % 5) {
                case 0:
                    xorValue = 24;
                    break;
                case 1:
                    xorValue = 31;
                    break;
                case 2:
                    xorValue = 14;
                    break;
                case 3:
                    xorValue = 92;
                    break;
                default:
                    xorValue = 48;
                    break;
            }
            toEncode[i] = (char) (toEncode[i] ^ xorValue);
        }
        return new String(toEncode).intern();
    }
}
