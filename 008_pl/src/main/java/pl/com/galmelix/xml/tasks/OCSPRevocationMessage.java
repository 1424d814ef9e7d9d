/*
 * Wraps one text value as an XML element and reads it back from a DOM node. encodeXML passes the
 * inherited value to buildSignedElement under tagNames[2]. decode accepts only a node whose local
 * name is tagNames[0], which is also elementName, and reads its first child. Both methods rely on
 * the table that the static block builds.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.XmlElementBase;

public class OCSPRevocationMessage extends XmlElementBase {

    
    public static final String elementName;
    private static final String[] tagNames;

    public OCSPRevocationMessage() {
    }

    public OCSPRevocationMessage(String value) {
        this.value = value;
    }

    public byte[] encodeXML(String schemaTargetNamespace, String nodeNamespace) {
        
        return buildSignedElement(tagNames[2], schemaTargetNamespace, nodeNamespace);
        
    }

    public static OCSPRevocationMessage decode(Node node) throws XmlException{

        OCSPRevocationMessage dataObject;
        Node childNode;
        int flowFlag = DataObject.secondaryFlag();
        // Any other local name throws with the message in tagNames[1]; a matching node always
        // produces an object.
        if (node.getLocalName().equals(tagNames[0])){
            dataObject = new OCSPRevocationMessage();
            dataObject.setNode(node);
            // Only the first child is read; a node without children gives null here and ends up
            // with an empty value.
            childNode = node.getChildNodes().item(0);
            // Unlike OCSPResponseStatus, this keeps the text only when the flag is nonzero; a zero
            // flag stores an empty string, so the value is never null after decode.
            if (flowFlag != 0 && childNode != null)
             dataObject.setValue(DomSerializer.identity(childNode.getNodeValue()));
            else
             dataObject.setValue("");
        }  else {
          throw new XmlException(tagNames[1]);
        }
        return dataObject;
    }

    static {
        // packed string of length-prefixed chunks, XOR-decrypted
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first chunk is 21 chars long; each later chunk is preceded by one char holding its
        // length, which pos++ skips, and the combined key 32 ^ mask repeats every seven chars.
        int chunkLength = 21;
        int pos = -1;

        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask = index % 7;
                switch (mask) {
                case 0:
                    mask = 59;
                    break;
                case 1:
                    mask = 85;
                    break;
                case 2:
                    mask = 54;
                    break;
                case 3:
                    mask = 5;
                    break;
                case 4:
                    mask = 111;
                    break;
                case 5:
                    mask = 92;
                    break;
                default:
                    mask = 56;
                    break;
                }

                chars[index] = (char) (chars[index] ^ (32 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            // The loop stops once a chunk reaches the end of the string, and more than three
            // chunks would overrun decoded.
            if (pos >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }
        tagNames = decoded;
        elementName = tagNames[0];
    }
}
