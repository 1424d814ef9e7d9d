package pl.com.galmelix.xml.signing2;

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
import pl.com.galmelix.xml.element5.ChildListElement;
import pl.com.galmelix.xml.element5.RootElement;
import pl.com.galmelix.xml.element5.Section;

public class XadesSignature extends XmlNodeBase {
    public static final String NAMESPACE;

    private boolean contentOnly = false;
    private String identifier = "";
    private Project signedInfo = null;
    private SignatureValue keyInfo = null;
    private Document2 unsignedProperties = null;
    private ArrayList references = new ArrayList();
    private ArrayList documents = new ArrayList();
    private SignatureType signatureType;
    private boolean validated = false;
    private CommitmentType commitmentType;

    private static final String[] strings;

    public boolean isValidated() {
        return validated;
    }

    public void setValidated(boolean value) {
        this.validated = value;
    }

    public ChildListElement[] getDocuments() {
        ChildListElement[] array = new ChildListElement[documents.size()];
        return (ChildListElement[]) documents.toArray(array);
    }

    public void setDocuments(ArrayList value) {
        this.documents = value;
    }

    public CommitmentType getCommitmentType() {
        return commitmentType;
    }

    public void setCommitmentType(CommitmentType value) {
        this.commitmentType = value;
    }

    public Document2 getUnsignedProperties() {
        return unsignedProperties;
    }

    public void setUnsignedProperties(Document2 value) {
        this.unsignedProperties = value;
    }

    public ArrayList getReferences() {
        return references;
    }

    public void setReferences(ArrayList value) {
        this.references = value;
    }

    public SignatureValue getKeyInfo() {
        return keyInfo;
    }

    public void setKeyInfo(SignatureValue value) {
        this.keyInfo = value;
    }

    public Project getSignedInfo() {
        return signedInfo;
    }

    public void setSignedInfo(Project value) {
        this.signedInfo = value;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String value) {
        this.identifier = value;
    }

    public SignatureType getSignatureType() {
        return signatureType;
    }

    public void setSignatureType(SignatureType value) {
        this.signatureType = value;
    }

    public byte[] sign(String rootPrefix, String namespace) {
        return this.signWith(rootPrefix, namespace, new XmlWriter(rootPrefix, namespace));
    }

    public byte[] signUnchecked(String rootPrefix, String namespace) {
        XmlWriter writer = new XmlWriter(rootPrefix, namespace);
        writer.writeXmlDeclaration(false);
        return this.signWith(rootPrefix, namespace, writer);
    }

    public byte[] signWith(String rootPrefix, String namespace, XmlWriter writer) {
        boolean test = SignatureBase.isTestMode();
        writer.writeIndented(Base.getBase() + strings[13]);
        String localName = this.identifier;
        if (test) {
            if (!StringUtil.isEmpty(localName)) {
                writer.writeAttribute(strings[8], this.identifier);
            }
            localName = strings[12];
        }
        if (test) {
            if (Base.getBase().length() > 0) {
                localName = localName + "" + Base.getBase().substring(0, Base.getBase().length() - 1);
            }
            writer.writeAttribute(localName, strings[7]);
            writer.writeBlankLine(true);
            if (this.signedInfo != null) {
                writer.writeEscaped(this.signedInfo.serialize(rootPrefix + "", namespace));
            }
            if (this.keyInfo != null) {
                writer.writeEscaped(this.keyInfo.serialize(rootPrefix + "", namespace));
            }
            if (this.unsignedProperties != null) {
                writer.writeEscaped(this.unsignedProperties.serialize(rootPrefix + "", namespace));
            }
        }
        if (test) {
            // references with content are written first, the others after them
            for (int i = 0; i < this.references.size(); i++) {
                if (((XmlElement) this.references.get(i)).getContent() != null) {
                    writer.writeEscaped(((XmlElement) this.references.get(i)).serialize(rootPrefix + "", namespace));
                }
            }
            for (int i = 0; i < this.references.size(); i++) {
                if (((XmlElement) this.references.get(i)).getContent() == null) {
                    writer.writeEscaped(((XmlElement) this.references.get(i)).serialize(rootPrefix + "", namespace));
                }
            }
        } else if (this.references.size() > 0) {
            return writer.getOutput();
        }
        writer.writeOpenTag(Base.getBase() + strings[13]);
        return writer.getOutput();
    }

    public static XadesSignature parse(Node node) throws XmlException {
        boolean test = SignatureBase.isTestMode();
        if (node.getLocalName().equals(strings[5])) {
            XadesSignature signature = new XadesSignature();
            signature.setNode(node);
            NamedNodeMap attributes = node.getAttributes();
            Node index = attributes.getNamedItem(strings[4]);
            Node children = index;
            if (test) {
                if (index != null) {
                    signature.setIdentifier(attributes.getNamedItem(strings[8]).getNodeValue());
                }
                children = node;
            }
            NodeList nodeList = children.getChildNodes();
            String localName = null;
            if (test) {
                for (int i = 0; i < nodeList.getLength(); i++) {
                    localName = nodeList.item(i).getLocalName();
                    if (localName == null) {
                        continue;
                    }
                    if (localName.equals(strings[6])) {
                        signature.setSignedInfo(Project.parse(nodeList.item(i)));
                    } else if (nodeList.item(i).getLocalName().equals(strings[11])) {
                        signature.setKeyInfo(SignatureValue.parse(nodeList.item(i)));
                    } else if (nodeList.item(i).getLocalName().equals(strings[2])) {
                        signature.setUnsignedProperties(Document2.parse(nodeList.item(i)));
                    } else if (nodeList.item(i).getLocalName().equals(strings[10])) {
                        XmlElement element = XmlElement.parse(nodeList.item(i));
                        if (element != null) {
                            signature.getReferences().add(element);
                        }
                    }
                }
                if (node.getParentNode() != null) {
                    localName = node.getParentNode().getLocalName();
                    if (localName != null && localName.equals(strings[9])) {
                        signature.setValidated(true);
                    }
                }
            } else {
                if (nodeList.getLength() > 0) {
                    localName = nodeList.item(0).getLocalName();
                } else {
                    localName = node.getParentNode().getLocalName();
                }
                if (localName.equals(strings[9])) {
                    signature.setValidated(true);
                }
            }

            RootElement content = null;
            for (int i = 0; i < signature.getReferences().size(); i++) {
                content = ((XmlElement) signature.getReferences().get(i)).getContent();
                if (!test || content != null) {
                    break;
                }
            }

            if (!test) {
                if (content.getFooter().getValueNode().getRefs().size() != 0) {
                    signature.setSignatureType(SignatureType.XAdES_A);
                }
                return signature;
            }

            if (content == null) {
                signature.setSignatureType(SignatureType.XMLDSIG);
                return signature;
            }
            signature.setIdentifier(content.getName());

            if ((content.getFooter() != null) && (content.getFooter().getValueNode() != null)) {
                signature.documents = content.getFooter().getValueNode().getValue();
            }

            if ((content.getHeader() != null)
                    && (content.getHeader().getContent() != null)
                    && (content.getHeader().getContent().getItems() != null)
                    && (content.getHeader().getContent().getItems().size() > 0)) {
                signature.commitmentType = CommitmentType.getFromURI(((Section) content.getHeader().getContent().getItems().get(0)).getContent().getValue().getText());
            }
            signature.setSignatureType(SignatureType.XAdES_BES);

            if ((content.getFooter() != null)
                    && (content.getFooter().getValueNode() != null)
                    && (content.getFooter().getValueNode().getSections().size() > 0)) {
                signature.setSignatureType(SignatureType.XAdES_T);
            }

            if ((content.getFooter() != null)
                    && (content.getFooter().getValueNode() != null)
                    && (content.getFooter().getValueNode().getFooter() != null)
                    && (content.getFooter().getValueNode().getGroups() != null)) {
                if (signature.getSignatureType() != SignatureType.XAdES_T) {
                    throw rethrow(new XmlException(strings[0]));
                }
                signature.setSignatureType(SignatureType.XAdES_C);
            }

            if ((content.getFooter() != null)
                    && (content.getFooter().getValueNode() != null)
                    && (content.getFooter().getValueNode().getFooter() != null)
                    && (content.getFooter().getValueNode().getGroups() != null)
                    && (content.getFooter().getValueNode().getTable() != null)
                    && (content.getFooter().getValueNode().getSummary() != null)) {
                if (signature.getSignatureType() != SignatureType.XAdES_C) {
                    throw rethrow(new XmlException(strings[3]));
                }
                signature.setSignatureType(SignatureType.XAdES_XL);
            }

            if ((content.getFooter() != null)
                    && (content.getFooter().getValueNode() != null)
                    && (content.getFooter().getValueNode().getFooter() != null)
                    && (content.getFooter().getValueNode().getGroups() != null)
                    && ((content.getFooter().getValueNode().getBlocks().size() > 0)
                        || (content.getFooter().getValueNode().getSpecials().size() > 0))) {
                signature.setSignatureType(SignatureType.XAdES_XL);
            }

            if ((content.getFooter() != null)
                    && (content.getFooter().getValueNode() != null)
                    && (content.getFooter().getValueNode().getFooter() != null)
                    && (content.getFooter().getValueNode().getGroups() != null)
                    && ((content.getFooter().getValueNode().getBlocks().size() > 0)
                        || (content.getFooter().getValueNode().getSpecials().size() > 0))
                    && (content.getFooter().getValueNode().getTable() != null)
                    && (content.getFooter().getValueNode().getSummary() != null)) {
                signature.setSignatureType(SignatureType.XAdES_XL);
            }

            if ((content.getFooter() != null)
                    && (content.getFooter().getValueNode() != null)
                    && (content.getFooter().getValueNode().getTable() != null)
                    && (content.getFooter().getValueNode().getSummary() != null)
                    && (content.getFooter().getValueNode().getRefs().size() != 0)) {
                signature.setSignatureType(SignatureType.XAdES_A);
            }
            return signature;
        }
        throw new XmlException(strings[1]);
    }

    public String getParentIdentifier() {
        Node node = this.node.getParentNode();
        boolean bool = SignatureBase.isProduction();
        if (bool || (node != null)) {
            NamedNodeMap attrs = node.getAttributes();
            Node item = attrs.getNamedItem(strings[8]);
            if (bool || (item != null)) {
                return item.getNodeValue();
            }
            return "";
        }
        return "";
    }

    public boolean isContentOnly() {
        return contentOnly;
    }

    public void setContentOnly(boolean value) {
        this.contentOnly = value;
    }

    public String getContent() {
        boolean bool = SignatureBase.isProduction();
        for (int i = 0; i < this.getReferences().size(); i++) {
            XmlElement ref = (XmlElement) this.getReferences().get(i);
            RootElement root = ref.getContent();
            if (!bool) {
                if (root == null) {
                    if (this.isContentOnly()) {
                        return new String(ref.getData());
                    }
                    return "";
                }
            } else {
                break;
            }
        }
        return "";
    }

    private static XmlException rethrow(XmlException e) {
        return e;
    }

    // decodes the string table
    static {
        String[] table = new String[14];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = 'O';
        int position = -1;
        int seed = 24;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 73;
                        break;
                    case 1:
                        key = 100;
                        break;
                    case 2:
                        key = 32;
                        break;
                    case 3:
                        key = 26;
                        break;
                    case 4:
                        key = 66;
                        break;
                    case 5:
                        key = 49;
                        break;
                    default:
                        key = 11;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
                index++;
            } while (index < chars.length);
            table[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u0005';
            position = -1;
            seed = 32;
            lastPart = true;
        }
        strings = table;
        NAMESPACE = strings[13];
    }
}
