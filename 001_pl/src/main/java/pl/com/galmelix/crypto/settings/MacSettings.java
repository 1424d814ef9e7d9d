/*
 * Writes and reads back one settings element named by entry 0 of a decoded name table. The static
 * block rebuilds three names, encrypt hands the tag to the inherited buildEnvelope, and parse
 * wraps a matching DOM node or throws with a message built from the other two entries.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.signature.AbstractEnvelopeSealer;

public class MacSettings extends AbstractEnvelopeSealer {

	public static String tagName;
	private static final String[] names;
	static {
	    String[] clearTextNames = new String[3];
	    int whichName = 0;
	    {
	        String obfNames = "";
	        int deobfuscationPassNumber = 0;
    	    // Length of the first entry; later lengths are read from the character in front of
    	    // each entry, which namesStartOfs points at.
    	    int thisNameLen = 4;
    	    for(int namesStartOfs = -1; ; ) {
    	        char [] clearTextNameArray = obfNames.substring(namesStartOfs+1, namesStartOfs+thisNameLen+1).toCharArray();

    	        {
    	            // Deobfuscating single string
    	            boolean moreThanOneCharToDeobfuscate = (clearTextNameArray.length > 1);
    	            
            	    // One-character entries still have their single character masked, because the
            	    // condition then matches only i equal to the start index.
            	    for (int i = deobfuscationPassNumber; moreThanOneCharToDeobfuscate ? i < clearTextNameArray.length : i == deobfuscationPassNumber; i++) {
            	        {
                            final int pwdIdx = i % 7;
                            // The mask depends on i % 7; at i = 0 it is 120 ^ 9 = 113, and it
                            // repeats every seven characters.
                            int passwordChar = pwdIdx == 0 ? 9 : 
                                pwdIdx == 1 ? 99 : 
                                pwdIdx == 2 ? 93 : 
                                pwdIdx == 3 ? 92 : 
                                pwdIdx == 4 ? 125 : 
                                pwdIdx == 5 ? 78 : 
                                94;
                            clearTextNameArray[i] = (char)(clearTextNameArray[i] ^ (120 ^ passwordChar));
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
        // Must run after the block above has filled names, which the textual order of the static
        // blocks ensures.
        tagName = names[0];
    }
	
	public byte[] encrypt(String baseUri, String keyNotes) {
		return buildEnvelope(tagName, baseUri, keyNotes);
	}
	
	public static MacSettings parse(Node node) throws XmlEngineException {
		if (node.getLocalName().equals(tagName)) {
			MacSettings ms = new MacSettings();
			ms.setNode(node);
			// The element's value comes from its first child's node value, so the node is expected
			// to have at least one child.
			ms.setValue(XmlSerializer.passThrough(node.getChildNodes().item(0).getNodeValue()));
			return ms;
		}
		else {
			throw new XmlEngineException(names[2] + tagName + names[1]);
		}
	}

}
