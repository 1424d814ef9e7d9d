/*
 * Represents a reply element whose first child's value becomes its key name, and holds the static
 * handler array that Envelope also reads. parse accepts only a node whose local name matches
 * TAG_NAME and throws otherwise; serialize delegates to buildSignature from the base class. The
 * static block clears the handlers and fills STRINGS before any use.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.algorithm.BaseXmlProcessor;

public class Reply extends BaseXmlProcessor {
	public static final String TAG_NAME;	
	
	private static final String[] STRINGS = new String[3];
	
	/**
	 * Shared by all instances and by Envelope; null selects the default parsing and serialization
	 * paths.
	 */
	private static pl.com.galmelix.xml.XmlNodeBase[] handlers = null;	
	
	
	/**
	 * Pusty konstruktor
	 */
	public Reply() {
		super();
	}
	
	/**
	 * Konstruktor z parametrem
	 */
	public Reply(String pValue) {
		super();
		this.keyName = pValue;
	}
	
	public byte[] serialize(String prefix, String valid) {
		return this.buildSignature(STRINGS[0], prefix, valid);
	}

	public static Reply parse(Node node) throws XmlException {
		pl.com.galmelix.xml.XmlNodeBase[] h = getHandlers();		
		
		if (node.getLocalName().equals(STRINGS[2])) {			
			Reply o = new Reply();
			o.setNode(node);
			// Only the first child is read, for example a text node holding the key; when handlers
			// are set or there is no child, the key name becomes empty.
			Node att = node.getChildNodes().item(0); 			
			if (h == null && att != null)
				o.setKeyName(XmlSerializer.passThrough(att.getNodeValue()));
			else
				o.setKeyName("");
			return o;
		}
		throw new XmlException(STRINGS[1]);
	}
	
	static public void setHandlers(pl.com.galmelix.xml.XmlNodeBase[] handler) {
		Reply.handlers = handler;
	}
	
	static public pl.com.galmelix.xml.XmlNodeBase[] getHandlers() {
		return Reply.handlers;
	}
	
	static {
		// the strings are stored XOR-encoded and decoded once at class load
		int i = -1;
		int j = 0;
		String raw = "";
		int size = raw.length();
		int a = 9;
		setHandlers(null);
		while(true) {
			i++;
			char[] array = raw.substring(i, i + a).toCharArray();
			int k = 0;
			do {
				int mask;
				switch(k % 7) {
				case 0: mask = 126; break;
				case 1: mask = 38; break;
				case 2: mask = 51; break;
				case 3: mask = 16; break;
				case 4: mask = 40; break;
				case 5: mask = 70; break;
				default: mask = 44; break;
				}
				array[k] = (char) (array[k] ^ (100 ^ mask));
				k++;
			} while(k < array.length);
			STRINGS[j++] = new String(array).intern();
			// Unlike Envelope, this decoder runs a single pass with the fixed key 100 and stops
			// once the index reaches the end.
			if((i += a) >= size)
				break;
			a = raw.charAt(i);
		}
		TAG_NAME = STRINGS[2];		
	}
}
