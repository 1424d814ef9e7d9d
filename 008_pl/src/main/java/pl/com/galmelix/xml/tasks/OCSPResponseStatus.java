/*
 * Wraps one text value as an XML element and reads it back from a DOM node. encodeXML passes the
 * inherited value path to buildSignedElement under tagNames[0]. decode accepts only a node whose
 * local name is tagNames[2] and takes its value from that node's first child. Both methods rely on
 * the table that the static block builds.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.XmlElementBase;

public class OCSPResponseStatus extends XmlElementBase {

    
    public static final String elementName;
    private static final String[] tagNames;

    public OCSPResponseStatus() {
    }

    public OCSPResponseStatus(String value) {
        this.value = value;
    }

    public byte[] encodeXML(String schemaTargetNamespace, String nodeNamespace) {
        
        return buildSignedElement(tagNames[0], schemaTargetNamespace, nodeNamespace);
        
    }

    public static OCSPResponseStatus decode(Node node) throws XmlException{

        OCSPResponseStatus dataObject;
        Node childNode;
        int flowFlag = DataObject.primaryFlag();
        // Any other local name throws with the message in tagNames[1] instead of returning an
        // empty object.
        if (node.getLocalName().equals(tagNames[2])){
            dataObject = new OCSPResponseStatus();
            dataObject.setNode(node);
            // Only the first child is read; item(0) gives null when the node has no children,
            // which leads to the empty-string branch.
            childNode = node.getChildNodes().item(0);
            // Text is kept only when the flag is 0; any other flag, like a missing child, stores
            // an empty string, so the value is never null after decode.
            if (flowFlag == 0 && childNode != null)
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
        // The first chunk is 18 chars long; each later chunk is preceded by one char holding its
        // length, which pos++ skips, and the combined key 105 ^ mask repeats every seven chars.
        int chunkLength = 18;
        int pos = -1;

        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask = index % 7;
                switch (mask) {
                case 0:
                    mask = 117;
                    break;
                case 1:
                    mask = 92;
                    break;
                case 2:
                    mask = 118;
                    break;
                case 3:
                    mask = 39;
                    break;
                case 4:
                    mask = 19;
                    break;
                case 5:
                    mask = 74;
                    break;
                default:
                    mask = 50;
                    break;
                }

                chars[index] = (char) (chars[index] ^ (105 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            // The loop stops when a chunk ends at or past the end of the string, so the string
            // must hold no more chunks than the three slots of decoded.
            if (pos >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }
        tagNames = decoded;
        elementName = tagNames[0];
    }
}
