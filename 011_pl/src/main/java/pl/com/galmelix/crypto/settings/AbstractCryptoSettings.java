package pl.com.galmelix.crypto.settings;

import pl.com.galmelix.xml.XmlWriter;

public abstract class AbstractCryptoSettings {
	public static final int CODE_0 = 0;
	public static final int CODE_1 = 1;

	public static final int CODE_2 = 2;
	public static final int CODE_3 = 3;
	
	public static final int CODE_4 = 4;

	
	private CertificateSettings cipher = null;

	public void setCipher(CertificateSettings cipher) {
		this.cipher = cipher;
		mode = CODE_3;
	}

	private int mode = -1;
	
	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
	
	public byte[] serialize(String rootTagName, String namespace) throws Exception {
	    XmlWriter writer = new XmlWriter("", namespace);
        writer.writeIndented(rootTagName);
        writer.writeBlankLine(true);
        if (getMode() == CODE_0) {
            writer.writePrefixed(ELEMENT_NAMES[4], false);
            writer.writeOpenTag(ELEMENT_NAMES[0]);
        } else
        if (getMode() == CODE_1) {
            writer.writePrefixed(ELEMENT_NAMES[7], false);
            writer.writeOpenTag(ELEMENT_NAMES[3]);
        } else
        if (getMode() == CODE_2) {
            writer.writePrefixed(ELEMENT_NAMES[5], false);
            writer.writeOpenTag(ELEMENT_NAMES[6]);
            
        } else if (getMode() == CODE_4) {
            writer.writePrefixed(ELEMENT_NAMES[1], false);
            writer.writeOpenTag(ELEMENT_NAMES[2]);
        } else
        if (getMode() == CODE_3) {
            writer.writeRawBytes(cipher.toBytes(namespace));
        }
        writer.writeOpenTag(rootTagName);
	    
	    return writer.getOutput();
	}
	
	public CertificateSettings getCipher() {
		return cipher;
	}
	
	private static final String[] ELEMENT_NAMES;
	
	static {
        String[] elementNames = new String[8];
        int count = unpack("", '\u000e', 124, elementNames, 0);
        unpack("", '\u001a', 49, elementNames, count);
        ELEMENT_NAMES = elementNames;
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
	                mask = 86;
	                break;
	            case 1:
	                mask = 123;
	                break;
	            case 2:
	                mask = 9;
	                break;
	            case 3:
	                mask = 127;
	                break;
	            case 4:
	                mask = 125;
	                break;
	            case 5:
	                mask = 66;
	                break;
	            default:
	                mask = 118;
	                break;
	        }
	        chars[n] = (char) (chars[n] ^ (seed ^ mask));
	    }
	    return new String(chars).intern();
	}

}
