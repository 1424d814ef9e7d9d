/*
 * Groups one CipherSettings2 element with any number of ResourceElement keys and BinaryResource
 * headers under a root tag taken from a decoded name table. parse walks a DOM node's children and
 * sorts them into these three slots by local name. encrypt writes the root tag and then the bytes
 * from the cipher, each key and each header, in that order. The same static table supplies the
 * root tag and the two child tag names.
 */
package pl.com.galmelix.crypto.settings;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element2.BinaryResource;
import pl.com.galmelix.xml.elements2.ResourceElement;

public class ProtectedSettings extends NodeBase {

	public static String rootTag;
	private CipherSettings2 cipher = null;
	/**
	 * Null until set; parse always leaves an array here, empty when no key children match.
	 */
	private ResourceElement[] keys = null;
	private BinaryResource[] headers = null;
	private static final String[] names;
	static {
	    String[] clearTextNames = new String[3];
	    int whichName = 0;
	    {
	        String obfNames = "";
	        int deobfuscationPassNumber = 0;
    	    // Length of the first entry; each later length is the character that precedes its
    	    // entry.
    	    int thisNameLen = 16;
    	    for(int namesStartOfs = -1; ; ) {
    	        char [] clearTextNameArray = obfNames.substring(namesStartOfs+1, namesStartOfs+thisNameLen+1).toCharArray();

    	        {
    	            // Deobfuscating single string
    	            boolean moreThanOneCharToDeobfuscate = (clearTextNameArray.length > 1);
    	            
            	    for (int i = deobfuscationPassNumber; moreThanOneCharToDeobfuscate ? i < clearTextNameArray.length : i == deobfuscationPassNumber; i++) {
            	        {
                            final int pwdIdx = i % 7;
                            int passwordChar = pwdIdx == 0 ? 39 : 
                                pwdIdx == 1 ? 100 : 
                                pwdIdx == 2 ? 4 : 
                                pwdIdx == 3 ? 40 : 
                                pwdIdx == 4 ? 46 : 
                                pwdIdx == 5 ? 40 : 
                                116;
                            // The mask cycles every seven positions; at i = 0 it is 60 ^ 39 = 27.
                            clearTextNameArray[i] = (char)(clearTextNameArray[i] ^ (60 ^ passwordChar));
                        }
            	    }
    	        }
    
    	        clearTextNames[whichName++] = new String(clearTextNameArray).intern();
    	        // We deobfuscated this name. Check if there are more to deobfuscate. If so, proceed to the next name
    	        namesStartOfs+=thisNameLen+1;
    	        if (namesStartOfs >= obfNames.length()) {
    	            break;
    	        }
    	        thisNameLen = obfNames.charAt(namesStartOfs);
    	    }
	    }
	    names = clearTextNames;
	}
	static {
        rootTag = names[0];
    }
	
	
	public CipherSettings2 getCipher() {
		return cipher;
	}

	public void setCipher(CipherSettings2 cipher) {
		this.cipher = cipher;
	}

	public ResourceElement[] getKeys() {
		return keys;
	}

	public void setKeys(ResourceElement[] keys) {
		this.keys = keys;
	}

	public BinaryResource[] getHeaders() {
		return headers;
	}

	public void setHeaders(BinaryResource[] headers) {
		this.headers = headers;
	}

	/**
	 * Requires cipher, keys and headers to be set, since all three start as null. The output order
	 * is fixed: cipher, then keys in array order, then headers in array order.
	 */
	public byte[] encrypt(String baseUri, String keyNotes) {
		XmlWriter xw = new XmlWriter(baseUri, keyNotes);
		xw.writePrefixed(rootTag, NOT_EMPTY_TAG);
		// String.valueOf turns a null baseUri into the text "null" for the children, while
		// XmlWriter above receives the raw value.
		xw.writeRawBytes(cipher.encrypt(String.valueOf(baseUri), keyNotes));
		for (int i = 0; i < keys.length; i++) {
			xw.writeRawBytes(keys[i].loadBytes(String.valueOf(baseUri), keyNotes));
		}
		for (int i = 0; i < headers.length; i++) {
			xw.writeRawBytes(headers[i].serialize(String.valueOf(baseUri), keyNotes));
		}
		// The output is closed with writeOpenTag on the same rootTag that started it.
		xw.writeOpenTag(rootTag);
		return xw.getOutput();
	}
	

	/**
	 * Children may come in any order. Tags that match none of the three names are ignored, and a
	 * second cipher child replaces the first.
	 */
	public static ProtectedSettings parse(Node node) throws XmlException {
		ProtectedSettings ps = new ProtectedSettings();
		ps.setNode(node);
		
		ArrayList<ResourceElement> xkeys = new ArrayList<ResourceElement>();
		ArrayList<BinaryResource> xheaders = new ArrayList<BinaryResource>();
		
		NodeList nl = node.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
		    String tag = nl.item(i).getLocalName();
		    // Text, comment and other non-element children have a null local name and are skipped
		    // here.
		    if (tag == null) continue;
		    
			if (tag.equals(CipherSettings2.tagName)) {
				ps.setCipher(CipherSettings2.parse(nl.item(i)));
			}
			else if (nl.item(i).getLocalName().equals(names[2]))  {
				ResourceElement key = ResourceElement.parseResource(nl.item(i));
				xkeys.add(key);
			}
			else if (nl.item(i).getLocalName().equals(names[1])) {
				BinaryResource header = BinaryResource.fromNode(nl.item(i));
				xheaders.add(header);
			}
		}
		// Keys and headers keep their document order, and both arrays are non-null even when
		// empty.
		ps.setKeys(xkeys.toArray(new ResourceElement[] {}));
		ps.setHeaders(xheaders.toArray(new BinaryResource[] {}));
		return ps;
	}
}
