package pl.com.galmelix.xml.signature3;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.AttachmentList;
import pl.com.galmelix.xml.elements.Envelope;
import pl.com.galmelix.xml.elements.Envelope2;
import pl.com.galmelix.xml.elements.NamedBlock;
import pl.com.galmelix.xml.elements.TemplateBlock;
import pl.com.galmelix.xml.document.Settings2;

public class XadesSignature extends XmlNodeBase {

    public static final String ELEMENT_NAME;
    private boolean detached = false;
    private String signatureId = "";
    private Project keyInfo = null;
    private KeyValueElement signedInfo = null;
    private Page manifest = null;
    private ArrayList references = new ArrayList<>();
    private ArrayList objects = new ArrayList<>();
    private SignatureType signatureType;
    private boolean root = false;
    private CommitmentType commitmentType;
    private static final String[] tokens;

    static {
        // decodes the string table: two encoded parts, each a sequence of length-prefixed chunks
        String[] decoded = new String[14];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = '\t';
        int pos = -1;
        int key = 36;
        boolean lastPart = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 6;
                        break;
                    case 1:
                        mask = 48;
                        break;
                    case 2:
                        mask = 111;
                        break;
                    case 3:
                        mask = 81;
                        break;
                    case 4:
                        mask = 5;
                        break;
                    case 5:
                        mask = 46;
                        break;
                    default:
                        mask = 88;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = '\u000e';
            pos = -1;
            key = 119;
            lastPart = true;
        }
        tokens = decoded;
        ELEMENT_NAME = tokens[4];
    }

    public boolean isRoot() {
        return root;
    }

    public void setRoot(boolean root) {
        this.root = root;
    }

    public AttachmentList[] getObjectsArray() {
        AttachmentList[] list = new AttachmentList[objects.size()];
        return (AttachmentList[]) objects.toArray(list);
    }

    public void setObjects(ArrayList objects) {
        this.objects = objects;
    }

    public CommitmentType getCommitmentType() {
        return commitmentType;
    }

    public void setCommitmentType(CommitmentType commitmentType) {
        this.commitmentType = commitmentType;
    }

    public Page getManifest() {
        return manifest;
    }

    public void setManifest(Page manifest) {
        this.manifest = manifest;
    }

    public ArrayList getReferences() {
        return references;
    }

    public void setReferences(ArrayList references) {
        this.references = references;
    }

    public KeyValueElement getSignedInfo() {
        return signedInfo;
    }

    public void setSignedInfo(KeyValueElement signedInfo) {
        this.signedInfo = signedInfo;
    }

    public Project getKeyInfo() {
        return keyInfo;
    }

    public void setKeyInfo(Project keyInfo) {
        this.keyInfo = keyInfo;
    }

    public String getSignatureId() {
        return signatureId;
    }

    public void setSignatureId(String signatureId) {
        this.signatureId = signatureId;
    }

    public SignatureType getSignatureType() {
        return signatureType;
    }

    public void setSignatureType(SignatureType signatureType) {
        this.signatureType = signatureType;
    }

    public byte[] serialize(String newLine, String tab) {
        return serializeTo(newLine, tab, new XmlWriter(newLine, tab));
    }

    /**
     * bez spacji i innych modyfikacji dokumentu
     */
    public byte[] serializeCompact(String newLine, String tab) {
        XmlWriter xw = new XmlWriter(newLine, tab);
        xw.setPrettyPrint(false);
        return serializeTo(newLine, tab, xw);
    }

    public byte[] serializeTo(String newLine, String tab, XmlWriter xw) {
        xw.startElement(Settings2.getPrefix() + tokens[4]);
        if (!StringUtil.isEmpty(signatureId)) {
            xw.addAttribute(tokens[3], signatureId);
        }
        // namespace declaration, using the prefix without its trailing separator
        String namespaceAttribute = tokens[5];
        if (Settings2.getPrefix().length() > 0) {
            namespaceAttribute = namespaceAttribute + "" + Settings2.getPrefix().substring(0, Settings2.getPrefix().length() - 1);
        }
        xw.addAttribute(namespaceAttribute, tokens[13]);
        xw.closeStartTag(true);
        if (keyInfo != null) {
            xw.append(keyInfo.serialize(newLine + "", tab));
        }
        if (signedInfo != null) {
            xw.append(signedInfo.serialize(newLine + "", tab));
        }
        if (manifest != null) {
            xw.append(manifest.toBytes(newLine + "", tab));
        }
        if (references.size() > 0) {
            // references carrying an image are written first, the others after them
            for (int i = 0; i < references.size(); i++) {
                if (((Page2) references.get(i)).getImage() != null) {
                    xw.append(((Page2) references.get(i)).serialize(newLine + "", tab));
                }
            }
            for (int i = 0; i < references.size(); i++) {
                if (((Page2) references.get(i)).getImage() == null) {
                    xw.append(((Page2) references.get(i)).serialize(newLine + "", tab));
                }
            }
        }
        xw.endElement(Settings2.getPrefix() + tokens[4]);
        return xw.getOutput();
    }

    public String getParentId() {
        Node parentNode = node.getParentNode();
        if (parentNode == null) {
            return "";
        }

        NamedNodeMap attributes = parentNode.getAttributes();
        Node namedItem = attributes.getNamedItem(tokens[7]);
        if (namedItem == null) {
            return "";
        }

        namedItem = attributes.getNamedItem(tokens[3]);
        return namedItem.getNodeValue();
    }

    public boolean isDetached() {
        return detached;
    }

    public void setDetached(boolean detached) {
        this.detached = detached;
    }

    public String getDocumentContent() {
        int i = 0;

        while (i < getReferences().size()) {
            Page2 reference = (Page2) getReferences().get(i);
            Envelope2 image = reference.getImage();
            if (image == null) {
                if (isDetached()) {
                    return new String(reference.getContent());
                }

                return "";
            }

            ++i;
        }

        return "";
    }

    public static XadesSignature parse(Node node) throws XmlException {
        if (node.getLocalName().equals(tokens[0])) {
            XadesSignature signature = new XadesSignature();
            signature.setNode(node);
            NamedNodeMap attributes = node.getAttributes();
            if (attributes.getNamedItem(tokens[3]) != null) {
                signature.setSignatureId(attributes.getNamedItem(tokens[3]).getNodeValue());
            }

            NodeList childNodes = node.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i++) {
                if (childNodes.item(i).getLocalName() == null) {
                    continue;
                }
                if (childNodes.item(i).getLocalName().equals(tokens[6])) {
                    Project parsedKeyInfo = Project.parse(childNodes.item(i));
                    signature.setKeyInfo(parsedKeyInfo);
                } else if (childNodes.item(i).getLocalName().equals(tokens[12])) {
                    KeyValueElement parsedSignedInfo = KeyValueElement.parse(childNodes.item(i));
                    signature.setSignedInfo(parsedSignedInfo);
                } else if (childNodes.item(i).getLocalName().equals(tokens[10])) {
                    Page parsedManifest = Page.parse(childNodes.item(i));
                    signature.setManifest(parsedManifest);
                } else if (childNodes.item(i).getLocalName().equals(tokens[11])) {
                    Page2 reference = Page2.parse(childNodes.item(i));
                    if (reference != null) {
                        signature.getReferences().add(reference);
                    }
                }
            }

            Node parentNode = node.getParentNode();
            if (parentNode != null) {
                String parentName = parentNode.getLocalName();
                if (parentName != null && parentName.equals(tokens[2])) {
                    signature.setRoot(true);
                }
            }

            // the first reference carrying an image decides the signature form
            Envelope2 image = null;
            for (int i = 0; i < signature.getReferences().size(); i++) {
                image = ((Page2) signature.getReferences().get(i)).getImage();
                if (image != null) {
                    break;
                }
            }

            if (image == null) {
                signature.setSignatureType(SignatureType.XMLDSIG);
                return signature;
            }

            signature.setObjects(image.getObjects());
            if (image.getSignature() != null && image.getSignature().getProperties() != null) {
                signature.objects = image.getSignature().getProperties().getObjects();
            }

            if (image.getReferences() != null
                    && image.getReferences().getDataObjectProperties() != null
                    && image.getReferences().getDataObjectProperties().getCommitmentTypeIndications() != null
                    && image.getReferences().getDataObjectProperties().getCommitmentTypeIndications().size() > 0) {
                signature.commitmentType = CommitmentType.getFromURI(((Envelope) image.getReferences()
                        .getDataObjectProperties().getCommitmentTypeIndications().get(0)).getCommitmentTypeId()
                        .getIdentifier().getValue());
            }
            signature.setSignatureType(SignatureType.XAdES_BES);

            NamedBlock signatureBlock = image.getSignature();
            if (signatureBlock != null && signatureBlock.getProperties() != null
                    && signatureBlock.getProperties().getSignatureTimeStamps().size() > 0) {
                signature.setSignatureType(SignatureType.XAdES_T);
            }

            if (signatureBlock != null && signatureBlock.getProperties() != null
                    && signatureBlock.getProperties().getCertificateRefs() != null
                    && signatureBlock.getProperties().getRevocationRefs() != null) {
                if (signature.getSignatureType() != SignatureType.XAdES_T) {
                    throw new XmlException(tokens[1]);
                }
                signature.setSignatureType(SignatureType.XAdES_C);
            }

            if (signatureBlock != null && signatureBlock.getProperties() != null
                    && signatureBlock.getProperties().getCertificateRefs() != null
                    && signatureBlock.getProperties().getRevocationRefs() != null
                    && signatureBlock.getProperties().getCertificateValues() != null
                    && signatureBlock.getProperties().getRevocationValues() != null) {
                if (signature.getSignatureType() != SignatureType.XAdES_C) {
                    throw new XmlException(tokens[8]);
                }
                signature.setSignatureType(SignatureType.XAdES_XL);
            }

            if (signatureBlock != null && signatureBlock.getProperties() != null
                    && signatureBlock.getProperties().getCertificateRefs() != null
                    && signatureBlock.getProperties().getRevocationRefs() != null) {
                if (signatureBlock.getProperties().getSigAndRefsTimeStamps().size() > 0
                        || signatureBlock.getProperties().getRefsOnlyTimeStamps().size() > 0) {
                    signature.setSignatureType(SignatureType.XAdES_XL);
                }
            }

            if (signatureBlock != null && signatureBlock.getProperties() != null
                    && signatureBlock.getProperties().getCertificateRefs() != null
                    && signatureBlock.getProperties().getRevocationRefs() != null) {
                if ((signatureBlock.getProperties().getSigAndRefsTimeStamps().size() > 0
                        || signatureBlock.getProperties().getRefsOnlyTimeStamps().size() > 0)
                        && signatureBlock.getProperties().getCertificateValues() != null
                        && signatureBlock.getProperties().getRevocationValues() != null) {
                    signature.setSignatureType(SignatureType.XAdES_XL);
                }
            }

            if (signatureBlock == null) {
                return signature;
            }
            TemplateBlock properties = signatureBlock.getProperties();
            if (properties == null) {
                return signature;
            }
            if (properties.getCertificateValues() == null) {
                return signature;
            }
            if (properties.getRevocationValues() == null) {
                return signature;
            }
            if (properties.getArchiveTimeStamps().size() != 0) {
                signature.setSignatureType(SignatureType.XAdES_A);
            }
            return signature;
        }

        throw new XmlException(tokens[9]);
    }
}
