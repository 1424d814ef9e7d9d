/*
 * Holds one verification item: a signature container plus a list of Signature objects, with XML
 * encoding and decoding. decode walks a DOM node's children and fills the container and the list
 * by local name. encodeXML writes the container and then the signatures through an XmlWriter.
 * Encoding reads DataObject.getFlag, while decoding reads DataObject.probeFlag; each is read once
 * per call and steers the loop. Element names and error messages come from the static string
 * table, filled before itemTag.
 */
package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class VerifyingTaskItem extends XmlBase {
    private static final long serialVersionUID = -3621910850605219451L;

    private SignatureContainer signatureContainer = null;
    /**
     * Raw list; decode and addSignature only ever add Signature objects, and getSignatures depends
     * on that when it copies the list into a Signature array.
     */
    private ArrayList signatureList = new ArrayList();

    private static final String[] strings;

    // Decodes the packed string table: each part is XOR-masked with a key and a seven-value table,
    // and every part after the first is preceded by its length.
    static {
        String[] decoded = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\u0012';
        int pos = -1;
        int key = 87;
        boolean secondPart = false;
        // Same scheme as in VerifyingTask, but with its own lengths, key and mask table; after the
        // first packed string the loop restarts on the second with key 42 and stops once that one
        // is used up.
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 36;
                        break;
                    case 1:
                        mask = 42;
                        break;
                    case 2:
                        mask = 107;
                        break;
                    case 3:
                        mask = 83;
                        break;
                    case 4:
                        mask = 62;
                        break;
                    case 5:
                        mask = 24;
                        break;
                    default:
                        mask = 95;
                        break;
                }
                // The mask cycles by position, so index 7 reuses the index-0 mask and index 8
                // reuses the index-1 mask.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            packed = "";
            packedLength = packed.length();
            partLength = '\u0011';
            pos = -1;
            key = 42;
        }
        strings = decoded;
    }

    /**
     * Initialised after the static block, so the table is ready; encodeXML writes this same entry
     * as its closing element.
     */
    public static final String itemTag = strings[4];

    public VerifyingTaskItem() {
    }

    /**
     * Returns the live list, so changes made by a caller change this item's signatures.
     */
    public ArrayList getSignatureList() {
        return signatureList;
    }

    public SignatureContainer getSignatureContainer() {
        return signatureContainer;
    }

    public void setSignatureContainer(SignatureContainer signatureContainer) {
        this.signatureContainer = signatureContainer;
    }

    /**
     * The list is copied into a new array of exactly its size, so the array can be changed without
     * touching the list.
     */
    public Signature[] getSignatures() {
        Signature[] signature = new Signature[signatureList.size()];
        return (Signature[]) signatureList.toArray(signature);
    }

    public void addSignature(Signature signature) {
        this.signatureList.add(signature);
    }

    public byte[] encodeXML(String tab, String encoding) {
        XmlWriter xmlOut = new XmlWriter(tab, encoding);
        // Here a nonzero flag makes the loop return right after the first signature, before the
        // closing element; this is the reverse of VerifyingTask.encodeXML, which stops early on
        // zero.
        int useDirty = DataObject.getFlag();
        xmlOut.writeValue(strings[3], this.dirty);

        // signatureContainer is written with no null check, so it must be set before encoding.
        xmlOut.writeRawBytes(signatureContainer.encodeXML(tab + "", encoding));

        Signature[] signatures = getSignatures();
        for (int i = 0; i < signatures.length; i++) {
            xmlOut.writeRawBytes(signatures[i].encodeXML(tab + "", encoding));
            if (useDirty != 0) {
                return xmlOut.toByteArray();
            }
        }
        // Reached when there are no signatures or the flag is zero; writes entry 4, the same value
        // as itemTag.
        xmlOut.writeElement(strings[4]);
        return xmlOut.toByteArray();
    }

    /**
     * Parse XML node and return VerifyingTaskItem object
     * @param verifyingTaskItemsNode
     * @throws XmlException
     * @return VerifyingTaskItem
     */
    public static VerifyingTaskItem decode(Node verifyingTaskItemsNode) throws XmlException {
        VerifyingTaskItem verifyingTaskItems = new VerifyingTaskItem();
        // A zero value ends the loop below before any child is read.
        int useDirty = DataObject.probeFlag();

        verifyingTaskItems.setNode(verifyingTaskItemsNode);
        NodeList verifyingTaskItemNodeList = verifyingTaskItemsNode.getChildNodes();

        for (int i = 0; i < verifyingTaskItemNodeList.getLength(); i++) {
            if (useDirty == 0) {
                break;
            }
            String itemName = verifyingTaskItemNodeList.item(i).getLocalName();
            if (itemName == null && useDirty != 0) {
                continue;
            }

            itemName = verifyingTaskItemNodeList.item(i).getLocalName();
            // Every child named by entry 2 appends a Signature in document order; a child named by
            // entry 0 sets the container, and a later one replaces an earlier one. Other names are
            // ignored.
            if (itemName.equals(strings[2])) {
                Signature signature = null;
                signature = Signature.decode(verifyingTaskItemNodeList.item(i));
                verifyingTaskItems.signatureList.add(signature);
            } else if (verifyingTaskItemNodeList.item(i).getLocalName().equals(strings[0])) {
                verifyingTaskItems.setSignatureContainer(SignatureContainer.decode(verifyingTaskItemNodeList.item(i)));
            }
        }
        // Only a node with no children fails, with entry 1; a node whose children match nothing,
        // or a zero flag, still yields an item with no container and an empty list.
        if (verifyingTaskItemNodeList.getLength() == 0) {
            throw new XmlException(strings[1]);
        }
        return verifyingTaskItems;
    }
}
