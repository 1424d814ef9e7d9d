/*
 * Builds a data object from a DOM node by scanning its child nodes and keeping the first one whose
 * local name matches one of two entries of the names table, decoded either as a URI or as base64
 * binary. Scanning is skipped entirely when Request.getContext() returns non-null. The encode
 * method delegates to encodeXML with another table entry. The names table, and TAG taken from its
 * first entry, are filled once by the static initializer, which XOR-decodes length-prefixed chunks
 * in two passes.
 */
package pl.com.galmelix.xml.tasks.dataobject;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.DataObject;
import pl.com.galmelix.xml.tasks.URI;

/**
 * 
 * Data object located either by a URI or by base64 binary content.
 * 
 * @see EncodedDataObject
 *
 */
public class EncodedBinaryObject extends DataObject{
	public static final String TAG;
	
    public byte[] encode(String encoding, String decode){
        return encodeXML(names[1], encoding, decode);
    }
    
    public static EncodedBinaryObject parse(Node node) throws XmlException{
        EncodedBinaryObject binaryDataObj = new EncodedBinaryObject();
        // A non-null context breaks the loop on its first turn, so the result then carries only
        // the node.
        NodeHolder[] instances = Request.getContext();
        binaryDataObj.setNode(node);
        NodeList childNodes = node.getChildNodes();
        for(int i=0; i<childNodes.getLength(); i++){
            if(instances != null) break;
            // DOM returns a null local name for text and comment nodes, so these are skipped.
            if(childNodes.item(i).getLocalName() == null) continue;
            String localName = childNodes.item(i).getLocalName();
            // parsing stops at the first locator element found
            if(localName.equals(names[2])){
                URI parseURI = URI.decode(childNodes.item(i));
                binaryDataObj.setURI(parseURI);
                break;
            }
            if(childNodes.item(i).getLocalName().equals(names[3])){
                Base64Binary parseBase64Binary = Base64Binary.decode(childNodes.item(i));
                binaryDataObj.setBase64Binary(parseBase64Binary);
                break;
            }
        }
        // Only a node with no children at all is rejected; children that match nothing still yield
        // an object with neither locator set.
        if(childNodes.getLength() == 0)
            throw new XmlException(names[4]);
        return binaryDataObj;
    }
    
    private static final String[] names;
	static {
		String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = '\r';
		int pos = -1;
		int key = 105;
		boolean secondPart = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int n = 0;
			do {
				int mask;
				switch (n % 7) {
					case 0:
						mask = 108;
						break;
					case 1:
						mask = 64;
						break;
					case 2:
						mask = 13;
						break;
					case 3:
						mask = 2;
						break;
					case 4:
						mask = 72;
						break;
					case 5:
						mask = 15;
						break;
					default:
						mask = 94;
						break;
				}
				// The key is combined with a mask cycling over seven values by position, so
				// applying the same step again restores the character.
				chars[n] = (char) (chars[n] ^ (key ^ mask));
				n++;
			} while (n < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			// The increment at the top of the loop then steps past this length character before
			// the next substring is taken.
			if (pos < packedLength) {
				// each following chunk is prefixed by its length
				chunkLength = packed.charAt(pos);
				continue;
			}
			// The second pass restarts with its own packed text, key and first chunk length, and
			// the loop ends once that text is used up.
			if (secondPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = '\f';
			pos = -1;
			key = 12;
			secondPart = true;
		}
		names = decoded;
		TAG = names[0];
	}
}
