/*
 * Wraps an already decoded SignedProperties as a nested extension element and writes it back as
 * XML bytes under its own element name. The constructor copies the parsed parts of another
 * instance. serialize writes role, format and signing time, then, while the shared flag offset is
 * zero, the counter signature, certificate and any further extension. It reads and may update the
 * static flag held in SignedProperties, so its result depends on that shared state.
 */
package pl.com.galmelix.xml.cert;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class ExtendedSignedProperties extends SignedProperties {

	/**
	 * Decoded once when the class loads; SignedProperties.decode compares child local names
	 * against it.
	 */
	public static String elementName;
	static {
		elementName = decodeString("", 104);
	}

	/**
	 * Commitment and extension are not copied and stay null.
	 */
	public ExtendedSignedProperties(SignedProperties original)
	{
		super();
		setFormat(original.getFormat());
		setRole(original.getRole());
		setCertificate(original.getCertificate());
		setSigningTime(original.getSigningTime());
		setCounterSignature(original.getCounterSignature());
		setIndex(original.getIndex());
		setNode(original.getNode());
	}
	
    @Override
    public byte[] serialize( String baseIndent, String rootNs) {
    	// With the default flag of 26 the offset is 0, so the full body below is written.
    	int flg = SignedProperties.flagOffset();
        XmlWriter writer = new XmlWriter( baseIndent, rootNs);
        writer.writePrefixed(elementName, modified);
        writer.writeRawBytes(role.encodeBytes( baseIndent + "", rootNs));
        writer.writeRawBytes(format.encodeXML( baseIndent + "", rootNs));
        writer.writeRawBytes(signingTime.encodeXML( baseIndent + "", rootNs));
        SignedProperties next = this;
        if (flg == 0) {
        if (counterSignature != null)
            writer.writeRawBytes(counterSignature.encodeXML( baseIndent + "", rootNs));
        writer.writeRawBytes(certificate.encodeXML( baseIndent + "", rootNs));
        next = extension;
        }
        if (next != null)
            writer.writeRawBytes(extension.serialize( baseIndent + "", rootNs));
        writer.writeOpenTag(elementName);
        byte[] retval = writer.getOutput();
        
        // When no instances are registered, the flag becomes offset plus one, e.g. 0 + 1 = 1,
        // which keeps later offsets at 0.
        if (NodeHolder.getInstances() == null) {
        	flg++;
        	SignedProperties.setFlag(flg);
        }
        return retval;
    }

    /**
     * Each char is XORed with key ^ mask, the mask cycling through seven values by position; the
     * result is interned.
     */
    private static String decodeString(String encoded, int key) {
        char[] chars = encoded.toCharArray();
        int pos = 0;
        do {
            int mask;
            switch (pos % 7) {
                case 0:
                    mask = 50;
                    break;
                case 1:
                    mask = 17;
                    break;
                case 2:
                    mask = 33;
                    break;
                case 3:
                    mask = 91;
                    break;
                case 4:
                    mask = 1;
                    break;
                case 5:
                    mask = 20;
                    break;
                default:
                    mask = 26;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ (key ^ mask));
            pos++;
        } while (pos < chars.length);
        return new String(chars).intern();
    }
	
}
