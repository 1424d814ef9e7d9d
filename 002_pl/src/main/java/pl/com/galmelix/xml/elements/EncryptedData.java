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

    public void setName(String paramString) {
        this.name = paramString;
    }

    public URI getUri() {
        return this.uri;
    }

    public void setUri(URI paramURI) {
        this.uri = paramURI;
    }

    public XmlChildElement getEncryptionInfo() {
        return encryptionInfo;
    }

    public void setEncryptionInfo(XmlChildElement paramXmlChildElement) {
        this.encryptionInfo = paramXmlChildElement;
    }

    public Theme getKeyInfo() {
        return this.keyInfo;
    }

    public void setKeyInfo(Theme paramTheme) {
        this.keyInfo = paramTheme;
    }

    public SignedData getEncryptionMethod() {
        return this.encryptionMethod;
    }

    public void setEncryptionMethod(SignedData paramEncryptionMethod) {
        this.encryptionMethod = paramEncryptionMethod;
    }

    public SignedDataExport getCipherData() {
        return this.cipherData;
    }

    public void setCipherData(SignedDataExport paramCipherData) {
        this.cipherData = paramCipherData;
    }

    public TimeStampList getKeyReference() {
        return this.keyReference;
    }

    public void setKeyReference(TimeStampList paramKeyReference) {
        this.keyReference = paramKeyReference;
    }

    public VerificationProperties getTransforms() {
        return transforms;
    }

    public void setTransforms(VerificationProperties paramTransforms) {
        this.transforms = paramTransforms;
    }

    public AbstractResultType getProperties() {
        return properties;
    }

    public void setProperties(VerificationResult paramProperties2) {
        this.properties = paramProperties2;
    }

    public Attachments getManifest() {
        return manifest;
    }

    public void setManifest(Attachments paramUrlSet) {
        this.manifest = paramUrlSet;
    }

    public List<ReferenceWrapper> collectReferences() {
        int[] keyTable = AbstractMessage.getKeyTable();

        ArrayList<ReferenceWrapper> localArrayList = new ArrayList<>();

        // Key mappings take precedence; the manifest is only used when there are none
        if ((keyTable != null) || (this.keyMap != null)) {
            Map localMap = this.keyMap.getAttachments();
            for (URI localURI1 : (Set<URI>) localMap.keySet()) {
                URI localURI2 = (URI) localMap.get(localURI1);
                ReferenceWrapper localReferenceWrapper = new ReferenceWrapper(localURI2);
                localReferenceWrapper.setId(localURI1.toASCIIString());
                if (keyTable != null) {
                    return localArrayList;
                }
                localArrayList.add(localReferenceWrapper);
            }
        } else if (this.manifest != null) {
            for (int i = 0; i < this.manifest.getAttachments().size(); i++) {
                URI localURI = this.manifest.getAttachments().get(i);
                String str = "";
                try {
                    str = ByteUtils.toUriString(localURI);
                    new URI(ByteUtils.toUriString(localURI));
                } catch (URISyntaxException localURISyntaxException) {
                    localURISyntaxException.printStackTrace();
                }
                ReferenceWrapper localReferenceWrapper = new ReferenceWrapper(localURI);
                localReferenceWrapper.setId(str);
                localArrayList.add(localReferenceWrapper);
            }
            for (int i = 0; i < this.manifest.getAttachmentsBuffers().size(); i++) {
                Base64Binary localAttachment = this.manifest.getAttachmentsBuffers().get(i);
                String str = ByteUtils.toUriString(localAttachment.getURI());
                ReferenceWrapper localReferenceWrapper = new ReferenceWrapper(localAttachment.getBinValue());
                localReferenceWrapper.setId(str);
                localArrayList.add(localReferenceWrapper);
            }
        }
        return localArrayList;
    }

    public void setKeyMap(AttachmentMap paramUriMap) {
        this.keyMap = paramUriMap;
    }

    public byte[] serialize(String paramString1, String paramString2) {
        XmlWriter localXmlWriter = new XmlWriter(paramString1, paramString2);

        localXmlWriter.writeIndented(NAMES[10]);
        localXmlWriter.writeAttribute(NAMES[15], this.name);
        int[] keyTable = AbstractMessage.getKeyTable();
        localXmlWriter.writeAttribute(NAMES[1], this.uri.toString());
        localXmlWriter.writeBlankLine(this.dirty);

        localXmlWriter.writeRawBytes(this.keyInfo.serialize(paramString1 + "", paramString2));
        // A set key table leaves out everything up to the cipher data
        if (keyTable == null) {
            if ((this.keyMap != null) && (this.keyMap.getAttachments() != null)) {
                localXmlWriter.writeRawBytes(this.keyMap.encodeXML(paramString1 + "", paramString2));
            }
            if (this.manifest != null) {
                localXmlWriter.writeRawBytes(this.manifest.encodeXML(paramString1 + "", paramString2));
            }
            if (this.encryptionMethod != null) {
                localXmlWriter.writeRawBytes(this.encryptionMethod.encodeXML(paramString1 + "", paramString2));
            }
            if (this.keyReference != null) {
                localXmlWriter.writeRawBytes(this.keyReference.encodeXML(paramString1 + "", paramString2));
            }
            localXmlWriter.writeRawBytes(this.transforms.encodeXML(paramString1 + "", paramString2));

            if (this.keyName != null) {
                localXmlWriter.writeRawBytes(this.keyName.encode(paramString1 + "", paramString2));
            }
            if (this.properties != null) {
                localXmlWriter.writeRawBytes(this.properties.encodeXML(paramString1 + "", paramString2));
            }
        }
        if (this.cipherData != null) {
            localXmlWriter.writeRawBytes(this.cipherData.encodeXML(paramString1 + "", paramString2));
        }
        localXmlWriter.writeOpenTag(NAMES[13]);

        byte[] arrayOfByte = localXmlWriter.getOutput();
        if (XmlElement.isEnabled()) {
            AbstractMessage.setKeyTable(new int[2]);
        }
        return arrayOfByte;
    }

    public static EncryptedData parse(Node paramNode) throws XmlException {
        int[] keyTable = AbstractMessage.getKeyTable();

        EncryptedData localEncryptedData = new EncryptedData();
        localEncryptedData.setNode(paramNode);
        NamedNodeMap localNamedNodeMap = paramNode.getAttributes();

        if (localNamedNodeMap.getNamedItem(NAMES[3]) != null) {
            try {
                localEncryptedData.setUri(new URI(localNamedNodeMap.getNamedItem(NAMES[3]).getNodeValue()));
            } catch (URISyntaxException localURISyntaxException1) {
                throw new XmlException(localURISyntaxException1.getMessage(), localURISyntaxException1);
            }
        }
        Node localNameNode = localNamedNodeMap.getNamedItem(NAMES[11]);
        Node localParentNode = localNameNode;
        if (keyTable == null) {
            if (localNameNode != null) {
                localEncryptedData.setName(localNamedNodeMap.getNamedItem(NAMES[11]).getNodeValue());
            }
            localParentNode = paramNode;
        }
        NodeList localNodeList = localParentNode.getChildNodes();
        int i = 0;

        while (i < localNodeList.getLength()) {
            if (keyTable != null) {
                break;
            }
            String str = localNodeList.item(i).getLocalName();
            if (str != null) {
                if (str.equals(NAMES[0])) {
                    Theme localTheme = Theme.parse(localNodeList.item(i));
                    localEncryptedData.setKeyInfo(localTheme);
                } else if (localNodeList.item(i).getLocalName().equals(NAMES[7])) {
                    SignedData localEncryptionMethod = SignedData.decode(localNodeList.item(i));
                    localEncryptedData.setEncryptionMethod(localEncryptionMethod);
                } else if (localNodeList.item(i).getLocalName().equals(NAMES[14])) {
                    AttachmentMap localUriMap = AttachmentMap.decode(localNodeList.item(i));
                    localEncryptedData.setKeyMap(localUriMap);
                } else if (localNodeList.item(i).getLocalName().equals(NAMES[2])) {
                    Attachments localUrlSet = Attachments.decode(localNodeList.item(i));
                    localEncryptedData.setManifest(localUrlSet);
                } else if (localNodeList.item(i).getLocalName().equals(NAMES[6])) {
                    TimeStampList localKeyReference = TimeStampList.decode(localNodeList.item(i));
                    localEncryptedData.setKeyReference(localKeyReference);
                } else if (localNodeList.item(i).getLocalName().equals(NAMES[8])) {
                    VerificationProperties localTransforms = VerificationProperties.decode(localNodeList.item(i));
                    localEncryptedData.setTransforms(localTransforms);
                } else if (localNodeList.item(i).getLocalName().equals(NAMES[4])) {
                    VerificationResult localProperties2 = VerificationResult.decode(localNodeList.item(i));
                    localEncryptedData.setProperties(localProperties2);
                } else if (localNodeList.item(i).getLocalName().equals(NAMES[5])) {
                    SignedDataExport localCipherData = SignedDataExport.decode(localNodeList.item(i));
                    localEncryptedData.setCipherData(localCipherData);
                } else if (localNodeList.item(i).getLocalName().equals(NAMES[12])) {
                    localEncryptedData.setKeyName(HeaderParser.parseNode(localNodeList.item(i)));
                }
            }
            i++;
        }
        if (localNodeList.getLength() == 0) {
            throw new XmlException(NAMES[9]);
        }
        return localEncryptedData;
    }

    public HeaderParser getKeyName() {
        return this.keyName;
    }

    public void setKeyName(HeaderParser paramHeaderParser) {
        this.keyName = paramHeaderParser;
    }
}
