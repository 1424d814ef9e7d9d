package pl.com.galmelix.xml.elements;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.AbstractResultType;
import pl.com.galmelix.xml.tasks.AttachmentMap;
import pl.com.galmelix.xml.tasks.Attachments;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.SignedData;
import pl.com.galmelix.xml.tasks.SignedDataExport;
import pl.com.galmelix.xml.tasks.TimeStampList;
import pl.com.galmelix.xml.tasks.VerificationProperties;
import pl.com.galmelix.xml.tasks.VerificationResult;

public class EncryptedData
        extends XmlElement {
    private String name = null;
    private URI uri = null;
    private XmlChildElement encryptionInfo = null;
    private Theme keyInfo = null;
    private SignedData encryptionMethod = null;
    private TimeStampList keyReference = null;
    private SignedDataExport cipherData = null;
    private HeaderParser keyName = null;
    private VerificationProperties transforms = null;
    private VerificationResult properties = null;
    private Attachments manifest = null;
    private AttachmentMap keyMap = null;
    public static final String ELEMENT_NAME;
    private static final String[] NAMES;
    private static final long serialVersionUID = -3115565775712450887L;

    static {
        // Decodes the element names: two blocks of length-prefixed segments, each block XOR-masked with its own key
        String[] names = new String[16];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char segmentLength = '\u0006';
        int pos = -1;
        int key = 91;
        boolean secondBlock = false;
        while (true) {
            pos++;
            char[] arrayOfChar = data.substring(pos, pos + segmentLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 22;
                        break;
                    case 1:
                        mask = 113;
                        break;
                    case 2:
                        mask = 34;
                        break;
                    case 3:
                        mask = 5;
                        break;
                    case 4:
                        mask = 123;
                        break;
                    case 5:
                        mask = 30;
                        break;
                    default:
                        mask = 6;
                        break;
                }
                arrayOfChar[j] = (char) (arrayOfChar[j] ^ (key ^ mask));
                j++;
            } while (j < arrayOfChar.length);
            names[count++] = new String(arrayOfChar).intern();
            if ((pos += segmentLength) < dataLength) {
                segmentLength = data.charAt(pos);
            } else if (!secondBlock) {
                data = "";
                dataLength = "".length();
                segmentLength = '\r';
                pos = -1;
                key = 25;
                secondBlock = true;
            } else {
                break;
            }
        }
        NAMES = names;
        ELEMENT_NAME = NAMES[13];
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public URI getUri() {
        return this.uri;
    }

    public void setUri(URI uri) {
        this.uri = uri;
    }

    public XmlChildElement getEncryptionInfo() {
        return encryptionInfo;
    }

    public void setEncryptionInfo(XmlChildElement encryptionInfo) {
        this.encryptionInfo = encryptionInfo;
    }

    public Theme getKeyInfo() {
        return this.keyInfo;
    }

    public void setKeyInfo(Theme keyInfo) {
        this.keyInfo = keyInfo;
    }

    public SignedData getEncryptionMethod() {
        return this.encryptionMethod;
    }

    public void setEncryptionMethod(SignedData encryptionMethod) {
        this.encryptionMethod = encryptionMethod;
    }

    public SignedDataExport getCipherData() {
        return this.cipherData;
    }

    public void setCipherData(SignedDataExport cipherData) {
        this.cipherData = cipherData;
    }

    public TimeStampList getKeyReference() {
        return this.keyReference;
    }

    public void setKeyReference(TimeStampList keyReference) {
        this.keyReference = keyReference;
    }

    public VerificationProperties getTransforms() {
        return transforms;
    }

    public void setTransforms(VerificationProperties transforms) {
        this.transforms = transforms;
    }

    public AbstractResultType getProperties() {
        return properties;
    }

    public void setProperties(VerificationResult properties) {
        this.properties = properties;
    }

    public Attachments getManifest() {
        return manifest;
    }

    public void setManifest(Attachments manifest) {
        this.manifest = manifest;
    }

    public List<ReferenceWrapper> collectReferences() {
        int[] keyTable = AbstractMessage.getKeyTable();

        ArrayList<ReferenceWrapper> references = new ArrayList<>();

        // Key mappings take precedence; the manifest is only used when there are none
        if ((keyTable != null) || (this.keyMap != null)) {
            Map attachments = this.keyMap.getAttachments();
            for (URI id : (Set<URI>) attachments.keySet()) {
                URI uri = (URI) attachments.get(id);
                ReferenceWrapper reference = new ReferenceWrapper(uri);
                reference.setId(id.toASCIIString());
                if (keyTable != null) {
                    return references;
                }
                references.add(reference);
            }
        } else if (this.manifest != null) {
            for (int i = 0; i < this.manifest.getAttachments().size(); i++) {
                URI uri = this.manifest.getAttachments().get(i);
                String str = "";
                try {
                    str = ByteUtils.toUriString(uri);
                    new URI(ByteUtils.toUriString(uri));
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                ReferenceWrapper reference = new ReferenceWrapper(uri);
                reference.setId(str);
                references.add(reference);
            }
            for (int i = 0; i < this.manifest.getAttachmentsBuffers().size(); i++) {
                Base64Binary attachment = this.manifest.getAttachmentsBuffers().get(i);
                String str = ByteUtils.toUriString(attachment.getURI());
                ReferenceWrapper reference = new ReferenceWrapper(attachment.getBinValue());
                reference.setId(str);
                references.add(reference);
            }
        }
        return references;
    }

    public void setKeyMap(AttachmentMap keyMap) {
        this.keyMap = keyMap;
    }

    public byte[] serialize(String prefix, String encoding) {
        XmlWriter xmlWriter = new XmlWriter(prefix, encoding);

        xmlWriter.writeIndented(NAMES[10]);
        xmlWriter.writeAttribute(NAMES[15], this.name);
        int[] keyTable = AbstractMessage.getKeyTable();
        xmlWriter.writeAttribute(NAMES[1], this.uri.toString());
        xmlWriter.writeBlankLine(this.dirty);

        xmlWriter.writeRawBytes(this.keyInfo.serialize(prefix + "", encoding));
        // A set key table leaves out everything up to the cipher data
        if (keyTable == null) {
            if ((this.keyMap != null) && (this.keyMap.getAttachments() != null)) {
                xmlWriter.writeRawBytes(this.keyMap.encodeXML(prefix + "", encoding));
            }
            if (this.manifest != null) {
                xmlWriter.writeRawBytes(this.manifest.encodeXML(prefix + "", encoding));
            }
            if (this.encryptionMethod != null) {
                xmlWriter.writeRawBytes(this.encryptionMethod.encodeXML(prefix + "", encoding));
            }
            if (this.keyReference != null) {
                xmlWriter.writeRawBytes(this.keyReference.encodeXML(prefix + "", encoding));
            }
            xmlWriter.writeRawBytes(this.transforms.encodeXML(prefix + "", encoding));

            if (this.keyName != null) {
                xmlWriter.writeRawBytes(this.keyName.encode(prefix + "", encoding));
            }
            if (this.properties != null) {
                xmlWriter.writeRawBytes(this.properties.encodeXML(prefix + "", encoding));
            }
        }
        if (this.cipherData != null) {
            xmlWriter.writeRawBytes(this.cipherData.encodeXML(prefix + "", encoding));
        }
        xmlWriter.writeOpenTag(NAMES[13]);

        byte[] output = xmlWriter.getOutput();
        if (XmlElement.isEnabled()) {
            AbstractMessage.setKeyTable(new int[2]);
        }
        return output;
    }

    public static EncryptedData parse(Node node) throws XmlException {
        int[] keyTable = AbstractMessage.getKeyTable();

        EncryptedData encryptedData = new EncryptedData();
        encryptedData.setNode(node);
        NamedNodeMap attributes = node.getAttributes();

        if (attributes.getNamedItem(NAMES[3]) != null) {
            try {
                encryptedData.setUri(new URI(attributes.getNamedItem(NAMES[3]).getNodeValue()));
            } catch (URISyntaxException e) {
                throw new XmlException(e.getMessage(), e);
            }
        }
        Node nameNode = attributes.getNamedItem(NAMES[11]);
        Node parentNode = nameNode;
        if (keyTable == null) {
            if (nameNode != null) {
                encryptedData.setName(attributes.getNamedItem(NAMES[11]).getNodeValue());
            }
            parentNode = node;
        }
        NodeList childNodes = parentNode.getChildNodes();
        int i = 0;

        while (i < childNodes.getLength()) {
            if (keyTable != null) {
                break;
            }
            String str = childNodes.item(i).getLocalName();
            if (str != null) {
                if (str.equals(NAMES[0])) {
                    Theme keyInfo = Theme.parse(childNodes.item(i));
                    encryptedData.setKeyInfo(keyInfo);
                } else if (childNodes.item(i).getLocalName().equals(NAMES[7])) {
                    SignedData encryptionMethod = SignedData.decode(childNodes.item(i));
                    encryptedData.setEncryptionMethod(encryptionMethod);
                } else if (childNodes.item(i).getLocalName().equals(NAMES[14])) {
                    AttachmentMap keyMap = AttachmentMap.decode(childNodes.item(i));
                    encryptedData.setKeyMap(keyMap);
                } else if (childNodes.item(i).getLocalName().equals(NAMES[2])) {
                    Attachments manifest = Attachments.decode(childNodes.item(i));
                    encryptedData.setManifest(manifest);
                } else if (childNodes.item(i).getLocalName().equals(NAMES[6])) {
                    TimeStampList keyReference = TimeStampList.decode(childNodes.item(i));
                    encryptedData.setKeyReference(keyReference);
                } else if (childNodes.item(i).getLocalName().equals(NAMES[8])) {
                    VerificationProperties transforms = VerificationProperties.decode(childNodes.item(i));
                    encryptedData.setTransforms(transforms);
                } else if (childNodes.item(i).getLocalName().equals(NAMES[4])) {
                    VerificationResult properties = VerificationResult.decode(childNodes.item(i));
                    encryptedData.setProperties(properties);
                } else if (childNodes.item(i).getLocalName().equals(NAMES[5])) {
                    SignedDataExport cipherData = SignedDataExport.decode(childNodes.item(i));
                    encryptedData.setCipherData(cipherData);
                } else if (childNodes.item(i).getLocalName().equals(NAMES[12])) {
                    encryptedData.setKeyName(HeaderParser.parseNode(childNodes.item(i)));
                }
            }
            i++;
        }
        if (childNodes.getLength() == 0) {
            throw new XmlException(NAMES[9]);
        }
        return encryptedData;
    }

    public HeaderParser getKeyName() {
        return this.keyName;
    }

    public void setKeyName(HeaderParser keyName) {
        this.keyName = keyName;
    }
}
