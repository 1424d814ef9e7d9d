/*
 * Writes and reads back one settings element whose tag name comes from a small decoded name table.
 * The static block builds three names, the next block takes the third as tagName, encrypt passes
 * that tag to the inherited buildEnvelope, and parse accepts only nodes with that local name.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.signature.AbstractEnvelopeSealer;

public class CipherSettings2 extends AbstractEnvelopeSealer {

	public static String tagName;
	/**
	 * Filled once by the static block below: index 2 becomes tagName, and indices 0 and 1 frame
	 * the parse error message.
	 */
	private static final String[] names;
	static {
	    String[] clearTextNames = new String[3];
	    int whichName = 0;
	    {
	        String obfNames = "";
	        int deobfuscationPassNumber = 0;
    	    // Length of the first entry; each later entry's length is read from the character just
    	    // before it, which namesStartOfs points at.
    	    int thisNameLen = 5;
    	    for(int namesStartOfs = -1; ; ) {
    	        char [] clearTextNameArray = obfNames.substring(namesStartOfs+1, namesStartOfs+thisNameLen+1).toCharArray();

    	        {
    	            // Deobfuscating single string
    	            boolean moreThanOneCharToDeobfuscate = (clearTextNameArray.length > 1);
    	            
            	    // A one-character entry still gets its single character masked, because the
            	    // condition then runs the body only for i equal to the start index.
            	    for (int i = deobfuscationPassNumber; moreThanOneCharToDeobfuscate ? i < clearTextNameArray.length : i == deobfuscationPassNumber; i++) {
            	        {
                            final int pwdIdx = i % 7;
                            // The mask cycles through seven values by position; for i = 0 the
                            // character is XORed with 66 ^ 74 = 8, and i = 7 wraps back to that
                            // same mask.
                            int passwordChar = pwdIdx == 0 ? 74 : 
                                pwdIdx == 1 ? 32 : 
                                pwdIdx == 2 ? 84 : 
                                pwdIdx == 3 ? 50 : 
                                pwdIdx == 4 ? 64 : 
                                pwdIdx == 5 ? 44 : 
                                44;
                            clearTextNameArray[i] = (char)(clearTextNameArray[i] ^ (66 ^ passwordChar));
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
        tagName = names[2];
    }
	
	public byte[] encrypt(String baseUri, String keyNotes) {
		return buildEnvelope(tagName, baseUri, keyNotes);
	}

	public static CipherSettings2 parse(Node node) throws XmlEngineException {
		if (node.getLocalName().equals(tagName)) {
			CipherSettings2 cs = new CipherSettings2();
			cs.setNode(node);
			// Expects at least one child node, whose node value becomes this element's value.
			cs.setValue(XmlSerializer.passThrough(node.getChildNodes().item(0).getNodeValue()));
			return cs;
		}
		else {
			throw new XmlEngineException(names[1] + tagName + names[0]);
		}
			
	}
	
}
