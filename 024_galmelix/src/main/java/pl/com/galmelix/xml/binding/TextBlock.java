/*
 * Binds an XML element to an object holding a text attribute, an optional SectionParser child, a
 * FooterParser child and a delegate, and turns it back into bytes. parse reads one attribute and
 * routes child elements to SectionParser, FooterParser or Handler2 by local name, while serialize
 * writes the parts through an XmlWriter in a fixed order. When getSharedKeys returns null, parse
 * reads no children and serialize skips the section and footer bytes.
 */
package pl.com.galmelix.xml.binding;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class TextBlock extends ParserContext {
	public static final String TAG;

	private String text = null;
	private SectionParser first = null;
	private FooterParser second = null;

	/**
	 * Filled once in the static block; index 0 becomes TAG and the rest supply the attribute name,
	 * a child element name, the writer's arguments and the exception message.
	 */
	private static final String[] strings;

	static {
		String[] decoded = new String[6];
		int count = decode("", 20, 81, decoded, 0);
		// Starting from the first call's returned count makes this call append its entries rather
		// than overwrite them.
		decode("", 2, 48, decoded, count);
		strings = decoded;
		TAG = strings[0];
	}

	/**
	 * Reads length-prefixed chunks from the blob, unmasks each one with the
	 * given key and stores it in the target table from the given index on.
	 */
	private static int decode(String blob, int firstLength, int key, String[] target, int count) {
		int length = blob.length();
		int chunkLength = firstLength;
		// The -1 start lets the increment reach index 0 for the first chunk and, on later passes,
		// skip the length character that follows each chunk.
		int start = -1;
		while (true) {
			start++;
			char[] chars = blob.substring(start, start + chunkLength).toCharArray();
			int position = 0;
			do {
				// The mask repeats every seven positions, so position 9 is XORed with the same
				// value as position 2.
				chars[position] = (char) (chars[position] ^ (key ^ mask(position)));
				position++;
			} while (position < chars.length);
			target[count++] = new String(chars).intern();
			start += chunkLength;
			if (start >= length) {
				return count;
			}
			// The character after a chunk gives the next chunk's length; the method returns once a
			// chunk reaches the blob's end.
			chunkLength = blob.charAt(start);
		}
	}

	private static int mask(int position) {
		switch (position % 7) {
		case 0:
			return 63;
		case 1:
			return 97;
		case 2:
			return 59;
		case 3:
			return 24;
		case 4:
			return 59;
		case 5:
			return 44;
		default:
			return 106;
		}
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public SectionParser getFirst() {
		return first;
	}

	public void setFirst(SectionParser first) {
		this.first = first;
	}

	public FooterParser getSecond() {
		return second;
	}

	public void setSecond(FooterParser second) {
		this.second = second;
	}

	/**
	 * TAG is written only after all child and delegate bytes, and the returned array is the
	 * writer's whole output.
	 */
	public byte[] serialize(String key, String algorithm) {
		XmlWriter serializer = new XmlWriter(key, algorithm); 
		
		serializer.writeIndented(TextBlock.strings[3]);
		serializer.writeAttribute(TextBlock.strings[4], text);
		serializer.writeBlankLine(valid);
		
		if
		(getSharedKeys() != null)
		{
		    // first is optional, while second is written whenever the shared key table exists; key
		    // + "" passes a null key on as the text null.
		    if
		    (first != null)
		        serializer.writeRawBytes(first.readBytes(key + "",
					        algorithm));
		    serializer.writeRawBytes(second.readBytes(key + "",
				        algorithm));
		}
		
		if
		(delegate != null)
	        serializer.writeRawBytes(delegate.readBytes(key + "",
	    	        algorithm));
		
		serializer.writeOpenTag(TextBlock.TAG);

		byte[] value = serializer.getOutput();
		
		// This tests XmlNodeBase's table rather than the shared key table checked above, and the
		// new three-entry shared key table is installed after getOutput, so the returned bytes
		// stay unchanged.
		if
		(XmlNodeBase.getTable() == null)
			setSharedKeys(new String[3]);
        
		return value;
	}
	
	private static XmlException wrap(XmlException exception) {
		return exception;
	}
	
	/**
	 * Each call builds a fresh handler; a later child with the same local name overwrites the
	 * earlier one's value.
	 */
	public static TextBlock parse(Node node)
		throws XmlException
	{
		TextBlock handler = new TextBlock();
			
		handler.setNode(node);
		String[] table = getSharedKeys();
			
		NamedNodeMap map =
			node.getAttributes();
			
		// The text is read from the same attribute whose presence this lookup checks.
		Node item2 = map.getNamedItem(strings[1]);
		Node parent = node;
			
		// without the shared key table the attribute node itself is walked
		if (table == null)
			parent = item2;
		else if (item2 != null)
			handler.setText(map.getNamedItem(strings[1]).
				getNodeValue());
			    			      	
		NodeList children =
			parent.getChildNodes();
			
		for (int i = 0; i < children.getLength(); i++) {
				
			// With no shared key table the loop exits immediately, so no child is parsed.
			if (table == null)
				break;
				
			String name = children.item(i).getLocalName();
				
			// Nodes without a local name, such as text and comments, are ignored.
			if (name == null)
				continue;
				
			if (name.equals(SectionParser.key))
				
				handler.setFirst(SectionParser.parse
					(children.item(i)));
				
			else if (children.item(i).getLocalName()
					.equals(FooterParser.key))
				
				handler.setSecond(FooterParser.parse
					(children.item(i)));
				
			else if (children.item(i).getLocalName()
					.equals(strings[2]))
				
				handler.setDelegate(Handler2
					.parse(children.item(i)));
			}
				
		// A node with no children at all is rejected, even when the loop parsed nothing.
		if (children.getLength() == 0)
			throw new XmlException(strings[5]);

		return handler;
	}
}
