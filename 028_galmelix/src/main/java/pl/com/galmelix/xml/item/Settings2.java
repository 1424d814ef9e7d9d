/*
 * Settings2 groups six parts under one element: encryption, signature method, digest value, an
 * XPath transform, a C14N transform and a key name. parse dispatches each child element by local
 * name to that part's parse method and setter. toBytes writes the parts in a fixed order, whatever
 * their order in the source. The static invocationCount is shared by all instances and is also
 * read by Reference.toBytes. Once toBytes has run with Element.flag set, the counter becomes
 * non-zero: later calls here omit both transforms, and Reference writes no body.
 */
package pl.com.galmelix.xml.item;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.Archive;
import pl.com.galmelix.xml.Element;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.parts.C14nTransform;
import pl.com.galmelix.xml.parts.Config;
import pl.com.galmelix.xml.parts.DigestValue;
import pl.com.galmelix.xml.parts.Encryption;
import pl.com.galmelix.xml.parts.SignatureMethod;
import pl.com.galmelix.xml.parts.XpathTransform;

public class Settings2 extends Element {
	// Shared guard value; serialisation only writes the optional parts while it is zero.
	public static int invocationCount;
    public static String elementName = decodeString(toXorChars(""));
	
	/**
	 * Indices 0, 2, 3, 4, 6 and 7 are child local names that parse matches. Indices 1 and 5 go
	 * before and after elementName in the error message.
	 */
	private static final String[] strings = new String[] {
	   decodeString(toXorChars("")),
	   decodeString(toXorChars("")),
	   decodeString(toXorChars("")),
	   decodeString(toXorChars("")),
	   decodeString(toXorChars("")),
	   decodeString(toXorChars("")),
	   decodeString(toXorChars("")),
	   decodeString(toXorChars(""))
	};
	

	/**
	 * toBytes dereferences the first three parts unconditionally. The transforms and the key name
	 * are written only when set.
	 */
	private Encryption encryption;
	private SignatureMethod signatureMethod;
	private DigestValue digestValue;
	private Config keyName;
	private XpathTransform xpathTransform;
	private C14nTransform c14nTransform;

    public Settings2() {
        encryption = null;
        signatureMethod = null;
        digestValue = null;
        keyName = null;
        xpathTransform = null;
        c14nTransform = null;
    }

	/**
	 * @return the keyName
	 */
	public Config getKeyName() {
		return keyName;
	}

	/**
	 * @param keyName
	 *            the keyName to set
	 */
	public void setKeyName(Config keyName) {
		this.keyName = keyName;
	}

	/**
	 * @return the signatureMethod
	 */
	public SignatureMethod getSignatureMethod() {
		return signatureMethod;
	}

	/**
	 * @param signatureMethod
	 *            the signatureMethod to set
	 */
	public void setSignatureMethod(SignatureMethod signatureMethod) {
		this.signatureMethod = signatureMethod;
	}

	/**
	 * @return the digestValue
	 */
	public DigestValue getDigestValue() {
		return digestValue;
	}

	/**
	 * @param digestValue
	 *            the digestValue to set
	 */
	public void setDigestValue(DigestValue digestValue) {
		this.digestValue = digestValue;
	}

	/**
	 * @return the encryption
	 */
	public Encryption getEncryption() {
		return encryption;
	}

	/**
	 * @param encryption
	 *            the encryption to set
	 */
	public void setEncryption(Encryption encryption) {
		this.encryption = encryption;
	}

	/**
	 * @return the xpathTransform
	 */
	public XpathTransform getXpathTransform() {
		return xpathTransform;
	}

	/**
	 * @param xpathTransform
	 *            the xpathTransform to set
	 */
	public void setXpathTransform(XpathTransform xpathTransform) {
		this.xpathTransform = xpathTransform;
	}

	/**
	 * @return the c14nTransform
	 */
	public C14nTransform getC14nTransform() {
		return c14nTransform;
	}

	/**
	 * @param c14nTransform
	 *            the c14nTransform to set
	 */
	public void setC14nTransform(C14nTransform c14nTransform) {
		this.c14nTransform = c14nTransform;
	}

    public byte[] toBytes(String s, String s2) {
        // The shared counter is read once, so both transform checks and the later increment use
        // the same value within this call.
        final int check = invocationCount;
        Archive out = new Archive(s, s2);
        // The order is always encryption, signature method, digest value, the two transforms and
        // then the key name. A null one among the first three throws NullPointerException.
        out.openTag(elementName, attributes);
        out.append(encryption.toBytes(String.valueOf(s), s2));
        out.append(signatureMethod.toBytes(String.valueOf(s), s2));
        out.append(digestValue.toBytes(String.valueOf(s), s2));
        // The transforms are written only on a call that sees a zero count and only when they are
        // set.
        if (check == 0)
            if (xpathTransform != null)
                out.append(xpathTransform.toBytes(s, s2));
        if (check == 0)
            if (c14nTransform != null)
                out.append(c14nTransform.toBytes(s, s2));
        // The key name does not depend on the counter and is written whenever it is set.
        if (keyName != null)
            out.append(keyName.toBytes(String.valueOf(s), s2));
    	out.endTag(elementName);
        byte[] bytes = out.toByteArray();
        // The counter becomes the snapshot plus one. For example, the first call sees 0 and stores
        // 1; a second call sees 1, skips the transforms and stores 2. It stays unchanged when
        // Element.flag is false.
        if(Element.flag)
            invocationCount = check + 1;
        return bytes;
    }

    public static Settings2 parse(Node node) throws XmlException {
        try {
            Settings2 settings = new Settings2();
            settings.setNode(node);
            NodeList nodeList = node.getChildNodes();
            for (int i2 = 0; i2 < nodeList.getLength(); i2++) {
                // Non-element children have a null local name and are skipped.
                String strItem = nodeList.item(i2).getLocalName();
                if (strItem == null)
                    continue;
                // The checks run in index order 3, 0, 6, 4, 2, 7. A repeated child overwrites the
                // earlier value, and unmatched names are ignored.
                if (strItem.equals(strings[3]))
                    settings.setEncryption(Encryption.parse(nodeList.item(i2)));
                else if (nodeList.item(i2).getLocalName().equals(strings[0]))
                    settings.setSignatureMethod(SignatureMethod.parse(nodeList.item(i2)));
                else if (nodeList.item(i2).getLocalName().equals(strings[6]))
                    settings.setDigestValue(DigestValue.parse(nodeList.item(i2)));
                else if (nodeList.item(i2).getLocalName().equals(strings[4]))
                    settings.setXpathTransform(XpathTransform.parse(nodeList.item(i2)));
                else if (nodeList.item(i2).getLocalName().equals(strings[2]))
                    settings.setC14nTransform(C14nTransform.parse(nodeList.item(i2)));
                else if (nodeList.item(i2).getLocalName().equals(strings[7]))
                    settings.setKeyName(Config.parse(nodeList.item(i2)));
            }
            return settings;
        } catch (Exception e) {
            // Any exception from a part's parse is reported only through this message, built from
            // strings[1], elementName and strings[5].
            throw new XmlException(new StringBuilder().append(strings[1]).append(elementName).append(strings[5]).toString());
        }
        
    }

    // First decoding step: single-character strings get their only char flipped.
    private static char[] toXorChars(String s) {
        // A one-character input is XORed with 36 here and then with 127 at index 0. Longer strings
        // pass through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            if (chars.length == 0)
                return chars;
            chars[0] ^= 36;
        }
        return chars;
    }

    // Second decoding step: XOR with a repeating five-value key.
    private static String decodeString(char[] chars) {
        // The key cycles through 127, 121, 5, 89, 36 by index mod 5. For example, index 8 gives
        // 8%5=3 and uses 89.
        for(int i=0;i<chars.length; i++)
            switch(i % 5) {
                case(0):
                    chars[i] ^= 127;
                    break;
                case(1):
                    chars[i] ^= 121;
                    break;
                case(2):
                    chars[i] ^= 5;
                    break;
                case(3):
                    chars[i] ^= 89;
                    break;
                default:
                    chars[i] ^= 36;
            }
        return new String(chars).intern();
    }
}
