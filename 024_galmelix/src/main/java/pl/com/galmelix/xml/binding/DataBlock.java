/*
 * Binds one XML element to an object holding a text attribute, an optional TitleParser child, a
 * KeyValueParser child and a delegate, and turns it back into bytes. parse reads the DOM node's
 * attributes and routes each child element to the matching parser by its local name, while
 * serialize replays those fields through an XmlWriter in a fixed order. Both methods branch on the
 * shared key table from getSharedKeys: when it is null, parse reads no children and serialize
 * writes only the delegate's bytes.
 */
package pl.com.galmelix.xml.binding;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.crypto.KeyValueParser;

public class DataBlock extends ParserContext {
	public static final String TAG;

	private String text = null;
	private TitleParser first = null;
	private KeyValueParser second = null;

	/**
	 * Filled once in the static block; index 0 becomes TAG, and the other entries supply the
	 * attribute names, child element names, the writer's first argument and the exception message
	 * used below.
	 */
	private static final String[] strings;

	static {
		String[] decoded = new String[7];
		int count = decode("", 25, 52, decoded, 0);
		// This call starts at the count the first call returned, so its entries are appended after
		// the first call's entries instead of overwriting them.
		decode("", 2, 13, decoded, count);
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
		// Starting at -1 lets the increment at the loop head land on 0 for the first chunk and, on
		// later passes, step past the length character read at the end of the previous chunk.
		int start = -1;
		while (true) {
			start++;
			char[] chars = blob.substring(start, start + chunkLength).toCharArray();
			int position = 0;
			do {
				// Each character is XORed with both the key and a mask that repeats every seven
				// positions, so position 9 uses the same mask as position 2.
				chars[position] = (char) (chars[position] ^ (key ^ mask(position)));
				position++;
			} while (position < chars.length);
			target[count++] = new String(chars).intern();
			start += chunkLength;
			if (start >= length) {
				return count;
			}
			// The character right after each chunk holds the next chunk's length; decoding ends
			// once a chunk reaches or passes the end of the blob.
			chunkLength = blob.charAt(start);
		}
	}

	private static int mask(int position) {
		switch (position % 7) {
		case 0:
			return 63;
		case 1:
			return 56;
		case 2:
			return 105;
		case 3:
			return 109;
		case 4:
			return 77;
		case 5:
			return 15;
		default:
			return 91;
		}
	}

	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}

	public KeyValueParser getSecond() {
		return second;
	}

	public void setSecond(KeyValueParser second) {
		this.second = second;
	}

	public TitleParser getFirst() {
		return first;
	}

	public void setFirst(TitleParser first) {
		this.first = first;
	}

	/**
	 * Writes the element start, the text attribute, a blank line governed by valid, any child
	 * bytes, then TAG, and returns everything the writer has accumulated.
	 */
	public byte[] serialize(String key, String algorithm) {
		String[] table = getSharedKeys();
		XmlWriter serializer = new XmlWriter(key, algorithm);
		serializer.writeIndented(DataBlock.strings[2]);
		serializer.writeAttribute(DataBlock.strings[5], text);
		serializer.writeBlankLine(valid);
		
		if
		(table != null)
		{
		    // first is written only when it is set, while second is written whenever the table
		    // exists; appending an empty string to key turns a null key into the text null before
		    // the child receives it.
		    if
		    (first != null)
		        serializer.writeRawBytes(first.
		            readBytes(key + "", algorithm));
		    serializer.writeRawBytes(second.
		        buildBytes(key + "", algorithm));
		}
		
		if
		(delegate != null)
	        serializer.writeRawBytes(delegate.
	  		        readBytes(key + "", algorithm));
		
		serializer.writeOpenTag(TAG);

		byte[] value = serializer.getOutput();
		
		// The new four-entry table is installed only after getOutput, so it leaves the bytes
		// returned by this call unchanged and affects only code that runs afterwards.
		if
		(table == null)
            XmlNodeBase.setTable(new int[4]);
		
		return value;
	}
	
	private static XmlException wrap(XmlException exception) {
	    return exception;
	}

	/**
	 * Each call fills a fresh handler; when two children share a local name, the later one
	 * replaces the value set by the earlier.
	 */
	public static DataBlock parse(Node node)
				throws XmlException
	{
	    	DataBlock handler = new DataBlock();
	    	handler.setNode(node);
	      	NamedNodeMap map = node.getAttributes();
	      	String[] table = getSharedKeys();
	      	Node item = map.getNamedItem(strings[1]);
	      	Node parent = node;
	      	
	      	// without the shared key table the attribute node itself is walked
	      	if
	      	(table == null)
	      	{
	      	    parent = item;
	      	}
	      	else if
	      	(item != null)
	      	{
	    	    // The text comes from the strings[5] attribute but is read only when the
	    	    // strings[1] attribute is present.
	    	    handler.setText(map.
	      		        getNamedItem(strings[5]).
	      		        getNodeValue());
	      	}
	      	
	      	NodeList children = parent.
	      			getChildNodes();
	      	
	      	for
	      	(int i = 0; i < children.getLength(); i++)
	      	{
	      	    // With no shared key table the loop exits on its first pass, so no child is parsed
	      	    // and only the emptiness check after the loop uses these children.
	      	    if
	      	    (table == null)
	      	    {
	      	        break;
	      	    }
	      	    
	      	    String name =
	      	    children.item(i).getLocalName();
	      	    
	      	    // Text and comment nodes have no local name and are skipped.
	      	    if
	      	    (name == null)
	      	    {
	      	        continue;
	      	    }
	      	    
	      	    if
	      	    (name.
	      	    equals(TitleParser.key))
	      	    {
	      	        handler.setFirst
	      	        (TitleParser.parse((children.item(i))));
	      	    }
	      	    
	      	    else if
	      	    (children.item(i).getLocalName().
	      	    equals(strings[4]))
	      	    {
	      	        handler.setSecond
	      	        (KeyValueParser.parse(children.item(i)));
	      	    }
	      	    
	      	    else if
	      	    (children.item(i).getLocalName().
	      	    equals(strings[6]))
	      	    {
	      	        handler.setDelegate
	      	        (Handler2.parse(children.item(i)));
	      	    }
	      	}
				        
		// A node without any children is rejected, even when the loop above read nothing.
		if (children.getLength() == 0)
			throw new XmlException(strings[3]);

		return handler;
	}
}
