/*
 * Holds a signing item's optional MIME type, transforms (AuthTask), digest payload
 * (ContentPayload) and timestamp, plus the inherited signing result, and converts between this
 * object and XML. parse fills these fields from an element's attribute and children by matching
 * local names against a class-local string table, and encodeXML writes them back in a fixed order.
 * A static objects array, shared by all instances and also read by DataObjectContent.parse, acts
 * as a switch. While it is null, every field is handled. Once setObjects stores a non-null array,
 * parse reads nothing and encodeXML writes only the signing result.
 */
package pl.com.galmelix.xml.tasks.auth;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.AbstractSigningItem;
import pl.com.galmelix.xml.tasks.DataTimeStampToAttach;
import pl.com.galmelix.xml.tasks.SigningResult;

public class SigningItem extends AbstractSigningItem {

    private String mimeType;
    private AuthTask transforms;
    private ContentPayload digestMethod;
    private DataTimeStampToAttach timeStamp;

    public DataTimeStampToAttach getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(DataTimeStampToAttach timeStamp) {
        this.timeStamp = timeStamp;
    }

    public ContentPayload getDigestMethod() {
        return digestMethod;
    }

    public void setDigestMethod(ContentPayload digestMethod) {
        this.digestMethod = digestMethod;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * All four fields start null; the signing result is held by the superclass.
     */
    public SigningItem() {
        this.mimeType = null;
        this.transforms = null;
        this.digestMethod = null;
        this.timeStamp = null;
    }

    public AuthTask getTransforms() {

        return transforms;
    }

    public void setTransforms(AuthTask transforms) {
        this.transforms = transforms;
    }

    @Override
    public byte[] encodeXML(String indent, String encoding) {
        // The step is empty, so every nested child is encoded with exactly the caller's indent.
        String indentStep = "";

        XmlBase[] objects = getObjects();

        XmlWriter xmlWriter = new XmlWriter(indent, encoding);

        // Output order is table entry 7, then the optional MIME attribute, then the blank-line
        // call, then transforms, timestamp, digest and signing result, and finally entry 8 through
        // writeOpenTag.
        xmlWriter.writeIndented(stringTable[7]);
        if (objects == null) {
            if (mimeType != null)
                xmlWriter.writeAttribute(stringTable[1], mimeType);
            xmlWriter.writeBlankLine(modified);
        }
        if (objects == null) {
            if(transforms!=null) {
                xmlWriter.writeRawBytes(transforms.encode(indent + indentStep, encoding));
            }
        }
        if (objects == null) {
            if(timeStamp!=null) {
                xmlWriter.writeRawBytes(timeStamp.encodeXML(indent + indentStep, encoding));
            }

            // Unlike transforms and timestamp, the digest is not null-checked, so while objects is
            // null a digest must already be set through parse or setDigestMethod, or this call
            // throws a NullPointerException.
            xmlWriter.writeRawBytes(digestMethod.encode(indent + indentStep, encoding));
        }
        // The signing result is written whether or not objects is set, always after the other
        // children.
        if (signingResult != null) {
            xmlWriter.writeRawBytes(signingResult.encodeXML(indent + indentStep, encoding));
        }
        xmlWriter.writeOpenTag(stringTable[8]);

        return xmlWriter.getOutput();
    }

    public static SigningItem parse(Node n) throws XmlException {
        XmlBase[] objects = getObjects();

        SigningItem signingItem = new SigningItem();
        signingItem.setNode(n);

        NamedNodeMap map = n.getAttributes();
        Node attribute = map.getNamedItem(stringTable[4]);
        // When objects is null, the MIME type is read from the attribute and the scan below uses
        // the element's own children.
        Node parent = attribute;
        if (objects == null) {
            if (attribute != null)
                signingItem.setMimeType(map.getNamedItem(stringTable[4]).getNodeValue());
            parent = n;
        }
        NodeList nodeList = parent.getChildNodes();
        // Each matching child overwrites the field it sets, so if a name appears twice, the later
        // child wins. Children with unmatched names are ignored, and the loop breaks at once when
        // objects is non-null.
        for(int index = 0; index < nodeList.getLength(); index++) {
            if (objects != null)
                break;
            String localName = nodeList.item(index).getLocalName();
            if (localName == null)
                continue;
            if(localName.equals(stringTable[6])) {
                AuthTask transforms = AuthTask.parse(nodeList.item(index));
                signingItem.setTransforms(transforms);
            } else if(nodeList.item(index).getLocalName().equals(stringTable[2])) {
                SigningResult signingResult = SigningResult.decode(nodeList.item(index));
                signingItem.setSigningResult(signingResult);
            } else if(nodeList.item(index).getLocalName().equals(stringTable[3])) {
                ContentPayload contentPayload = ContentPayload.decode(nodeList.item(index));
                signingItem.setDigestMethod(contentPayload);
            } else if(nodeList.item(index).getLocalName().equals(stringTable[0])) {
                DataTimeStampToAttach dataTimeStampToAttach = DataTimeStampToAttach.decode(nodeList.item(index));
                signingItem.setTimeStamp(dataTimeStampToAttach);
            }
        }

        // As in DataObjectContent, the error is raised only when the scanned node has no child
        // nodes at all, not when none of them matched.
        if(nodeList.getLength() == 0)
            throw new XmlException(stringTable[5]);
        else
            return signingItem;
    }

    /**
     * Stores the given reference for the whole class, which changes the behaviour of every later
     * SigningItem parse and encode as well as DataObjectContent.parse.
     */
    public static void setObjects(XmlBase[] objects) {
        SigningItem.objects = objects;
    }

    public static XmlBase[] getObjects() {
        return objects;
    }

    private static XmlBase[] objects;

    private static final String[] stringTable;

    public static final String namespaceUri;

    // Decodes the packed string table: two packed blocks, each part prefixed by its length,
    // every character is xor-ed with the block's key and a key cycling over seven values.
    static {
        // Nine entries are produced; the last, at index 8, becomes namespaceUri.
        String[] table = new String[9];
        int count = 0;
        // Class initialization resets the switch to null, so parsing and encoding handle all
        // fields until setObjects is called with a non-null array.
        setObjects((XmlBase[]) null);
        String packed = "";
        int packedLength = "".length();
        char partLength = '\025';
        int offset = -1;
        int keyBase = 65;
        boolean lastPart = false;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + partLength).toCharArray();
            int pos = 0;
            do {
                int key;
                switch (pos % 7) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 75;
                    break;
                case 4:
                    key = 65;
                    break;
                case 5:
                    key = 35;
                    break;
                default:
                    key = 106;
                    break;
                }
                chars[pos] = (char) (chars[pos] ^ (keyBase ^ key));
                pos++;
            } while (pos < chars.length);
            table[count++] = new String(chars).intern();
            if ((offset += partLength) < packedLength) {
                partLength = packed.charAt(offset);
                continue;
            }
            if (lastPart)
                break;
            packed = "";
            packedLength = "".length();
            partLength = '\030';
            offset = -1;
            keyBase = 108;
            lastPart = true;
        }
        stringTable = table;
        namespaceUri = stringTable[8];
    }
}
