package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class CryptoConfig extends AbstractCryptoSettings {
	private static final String[] TAG_NAMES;
	
	public static final String ROOT_TAG;

	static {
		String[] tags = new String[7];
		int count = unpack("", '\u0014', 78, tags, 0);
		unpack("", '\u000e', 60, tags, count);
		
		TAG_NAMES = tags;
		
		ROOT_TAG = TAG_NAMES[0];
	}
	
	public byte[] encode(String namespace) throws Exception {
	    return serialize(TAG_NAMES[3], namespace);
	}

	
	public static CryptoConfig parse(Node node) throws XmlException {
	    CryptoConfig config = new CryptoConfig();
	    NodeList children = node.getChildNodes();
	    int i = 0;
	    for (; i < children.getLength(); i++) {
            String name = children.item(i).getLocalName();
            if (name == null) {
                continue;
            }
            
            // The first recognised child decides the mode.
            if (name.equals(TAG_NAMES[5])) {
                config.setMode(CODE_0);
                break;
            } else if (name.equals(TAG_NAMES[6])) {
                config.setMode(CODE_1);
                break;
            } else if (name.equals(TAG_NAMES[2])) {
                config.setMode(CODE_2);
                break;
            } else if (name.equals(TAG_NAMES[4])) {
                config.setMode(CODE_3);
                config.setCipher(CertificateSettings.parse(children.item(i)));
                break;
            }
            
        }
        
        if (config.getMode() == -1) {
            throw new XmlException(TAG_NAMES[1]);
        }
        
        return config;
	}

	// Splits a packed table of length-prefixed obfuscated strings into the array.
	private static int unpack(String packed, int length, int seed, String[] names, int index) {
	    int pos = 0;
	    while (true) {
	        names[index++] = decode(packed.substring(pos, pos + length), seed);
	        pos += length;
	        if (pos >= packed.length()) {
	            return index;
	        }
	        length = packed.charAt(pos++);
	    }
	}

	private static String decode(String text, int seed) {
	    char[] chars = text.toCharArray();
	    for (int n = 0; n < chars.length; n++) {
	        int mask;
	        switch (n % 7) {
	            case 0:
	                mask = 120;
	                break;
	            case 1:
	                mask = 6;
	                break;
	            case 2:
	                mask = 3;
	                break;
	            case 3:
	                mask = 14;
	                break;
	            case 4:
	                mask = 96;
	                break;
	            case 5:
	                mask = 3;
	                break;
	            default:
	                mask = 38;
	                break;
	        }
	        chars[n] = (char) (chars[n] ^ (seed ^ mask));
	    }
	    return new String(chars).intern();
	}
}
