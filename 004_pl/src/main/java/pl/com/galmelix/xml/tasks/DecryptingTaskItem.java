/*
 * Represents one task entry: an id attribute, encrypted data, decrypted data, and an optional
 * result and description. It converts the entry to and from XML. decode reads the id and then
 * scans the child elements. Children matching strings[1] go to DecryptedData.decode and those
 * matching strings[6] go to EncryptedData.decode; a later child with the same name replaces an
 * earlier one. encodeXML writes the opening with the id, then the encrypted data, the decrypted
 * data, the result and description when present, and finally the close. DecryptingTask calls both
 * methods for each of its items, and names come from a table built in the static initializer.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

@SuppressWarnings("all")
public class DecryptingTaskItem extends NodeHolder {

    public static final String elementName;
    private EncryptedData encryptedData = null;
    private DecryptedData decryptedData = null;
    /**
     * Has no initializer, so it defaults to null and encodeXML skips it until a result is set.
     */
    private Result result;
    private Description description = null;
    private String id = null;

    private static final String[] strings;


    public DecryptedData getDecryptedData() {
        return decryptedData;
    }

    public void setDecryptedData(DecryptedData decryptedData) {
        this.decryptedData = decryptedData;
    }


    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public EncryptedData getEncryptedData() {
        return encryptedData;
    }

    public void setEncryptedData(EncryptedData encryptedData) {
        this.encryptedData = encryptedData;
    }

    public static DecryptingTaskItem decode(Node node) throws XmlException {
        // When DataObject.isDisabled() returns true, no id is read and the child loop exits at
        // once.
        boolean debug = DataObject.isDisabled();
        DecryptingTaskItem result = new DecryptingTaskItem();
        result.setNode(node);
        NamedNodeMap map = node.getAttributes();
        Node temp = null;

        // When this attribute is missing, id stays null and that null is later passed to
        // writeAttribute.
        temp = map.getNamedItem(strings[4]);
        if (!debug && temp != null)
            result.setId(map.getNamedItem(strings[2]).getNodeValue());

        // Children are read from the element itself unless debug is set.
        Node nodeBis = debug ? temp : node;
        NodeList nodeList = nodeBis.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            if (debug) break;
            String name = nodeList.item(i).getLocalName();
            if (name == null) continue;
            boolean c = false;
            if (name.equals(strings[1])) {
                temp = nodeList.item(i);
                result.setDecryptedData(DecryptedData.decode(temp));
            } else {
                // Reached only when the first name did not match, so each child is decoded at most
                // once. A child matching neither name is ignored.
                c = nodeList.item(i).getLocalName().equals(strings[6]);
                if (c) {
                    temp = nodeList.item(i);
                    result.setEncryptedData(EncryptedData.decode(temp));
                }
            }
        }
        // Whitespace text counts as a child, so this throws only for an element with no child
        // nodes at all.
        if (nodeList.getLength() == 0) throw new XmlException(strings[3]);
        return result;
    }

    public byte[] encodeXML(String padding, String newLine) {
        XmlWriter xmlWriter = new XmlWriter(padding, newLine);
        xmlWriter.writeIndented(strings[0]);
        // Written under strings[2], the same name decode reads the id value from.
        xmlWriter.writeAttribute(strings[2], id);
        xmlWriter.writeBlankLine(modified);
        // Neither data object is null-checked, so both must be set, by decode finding both
        // children or through the setters, before encoding. Otherwise NullPointerException is
        // thrown.
        xmlWriter.writeRawBytes(encryptedData.encodeXML(padding + "", newLine));
        xmlWriter.writeRawBytes(decryptedData.encodeXML(padding + "", newLine));
        // The result is written before the description, and each only when it is non-null.
        Result result = getResult();
        if (result != null)
            xmlWriter.writeRawBytes(result.encodeXML(padding + "", newLine));
        if (description != null)
            xmlWriter.writeRawBytes(description.encodeXML(padding + "", newLine));
        // The closing name strings[5] is also elementName.
        xmlWriter.writeOpenTag(strings[5]);
        return xmlWriter.getOutput();
    }

    // decodes the packed string table
    static {
        // Uses the same chunk scheme as DecryptingTask's table, but fills seven slots with keys 57
        // and then 52. Both texts start with an 18-char chunk. For example, index 3 uses 57 ^ 7 =
        // 62.
        String[] decoded = new String[7];
        int count = 0;
        String packed = "";
        int length = 18;
        int key = 57;
        int pos = -1;
        boolean secondPart = false;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            int idx = 0;
            do {
                int mask;
                switch (idx % 7) {
                    case 0:
                        mask = 32;
                        break;
                    case 1:
                        mask = 34;
                        break;
                    case 2:
                        mask = 32;
                        break;
                    case 3:
                        mask = 7;
                        break;
                    case 4:
                        mask = 46;
                        break;
                    case 5:
                        mask = 62;
                        break;
                    default:
                        mask = 36;
                        break;
                }
                chars[idx] = (char) (chars[idx] ^ (key ^ mask));
                idx++;
            } while (idx < chars.length);
            // The array has seven slots, so an eighth chunk would throw
            // ArrayIndexOutOfBoundsException.
            decoded[count++] = new String(chars).intern();
            pos += length;
            if (pos < packed.length()) {
                length = packed.charAt(pos);
            } else if (!secondPart) {
                secondPart = true;
                packed = "";
                length = 18;
                key = 52;
                pos = -1;
            } else {
                break;
            }
        }
        strings = decoded;
        // Reads strings[5] after the table is assigned, so it matches the closing name used by
        // encodeXML.
        elementName = strings[5];
    }

}
