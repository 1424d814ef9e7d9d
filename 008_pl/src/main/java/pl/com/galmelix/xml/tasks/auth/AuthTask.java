/*
 * Models an auth task element that wraps either a DataObjectContent or a SignedPayload, converting
 * between a DOM node and encoded bytes. Its tag names and error message live in a string table
 * that the static initializer builds once by XOR-decoding embedded chunked strings, and the other
 * members look names up in that table. parse walks the node's children and keeps the first
 * recognized one. encode writes a prefixed tag, then the bytes of whichever content is set, then
 * the task's own tag.
 */
package pl.com.galmelix.xml.tasks.auth;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class AuthTask extends XmlBase
{
	public static final String TAG;

	private DataObjectContent signature = null;
	private SignedPayload payload = null;
	private static final String[] tags;

	static {
		String[] decoded = new String[5];
		int count = 0;
		// The second call starts filling at the index the first call returned and uses its own
		// key, so together the two calls must produce no more than five entries.
		count = decodeChunks(decoded, count, "", 14, 125);
		decodeChunks(decoded, count, "", 13, 76);
		tags = decoded;
		TAG = tags[4];
	}

	// Splits the data into length-prefixed chunks and stores each decoded chunk in the target array
	private static int decodeChunks(String[] target, int count, String data, int firstLength, int key) {
		int length = data.length();
		int chunkLength = firstLength;
		int pos = -1;
		while (true) {
			// After the first chunk, the char at pos is a length prefix that is skipped here. With
			// firstLength 14, the first chunk is indexes 0 to 13, the char at 14 gives the next
			// length n, and the next chunk runs from 15 to 15+n.
			pos++;
			// count is post-incremented, so the value returned is the next free slot for a
			// following call.
			target[count++] = decode(data.substring(pos, pos + chunkLength), key);
			pos += chunkLength;
			if (pos >= length)
				return count;
			chunkLength = data.charAt(pos);
		}
	}

	private static String decode(String chunk, int key) {
		int[] masks = {107, 29, 7, 93, 54, 24, 127};
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			// Each char is XORed with key combined with a mask that cycles every seven positions;
			// because XOR is its own inverse, this recovers the text. Interning shares one
			// instance per distinct result.
			chars[index] = (char) (chars[index] ^ (key ^ masks[index % 7]));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	public DataObjectContent getSignature() {
		return this.signature;
	}

	public void setSignature(DataObjectContent signature) {
		this.signature = signature;
	}

	public SignedPayload getPayload() {
		return payload;
	}

	public void setPayload(SignedPayload payload) {
		this.payload = payload;
	}

	   public byte[] encode(String ns, String ans_charset)	{
	      XmlWriter writer = new XmlWriter(ns, ans_charset); {
	         writer.writePrefixed(tags[3], dirty);
	         // When both are set, signature takes precedence and payload is not written.
	         if (signature != null) {
	         	writer.writeRawBytes(signature.encode(ns + "", ans_charset));
	         } else {
	         	writer.writeRawBytes(payload.encode(ns + "", ans_charset));
	         }
	      } writer.writeOpenTag(tags[4]);
	      return writer.getOutput();
	   }


	public static AuthTask parse(Node node) throws XmlException {
		AuthTask task = new AuthTask();
		task.setNode(node);
	    NodeList children = node.getChildNodes();
	    for(int i = 0; i < children.getLength(); i++) {
	        String localName = children.item(i).getLocalName();
	        // Children without a local name, such as text or comment nodes, are skipped.
	        if (localName == null)
	      	  continue;
	            if(localName.equals(tags[0])) {
	                DataObjectContent signature = DataObjectContent.parse(children.item(i));
	                task.setSignature(signature);
	                // Only the first recognized child is kept; later siblings are not examined.
	                break;
	            } else if(children.item(i).getLocalName().equals(tags[2])) {
	                SignedPayload initial = SignedPayload.decode(children.item(i));
	                task.setPayload(initial);
	                break;
	                }
	    }
	    // Only a node with no children at all is rejected. A node whose children match neither tag
	    // yields a task with both fields null.
	    if (children.getLength() == 0)
	    	throw new XmlException(tags[1]);
		return task;
	}

}
