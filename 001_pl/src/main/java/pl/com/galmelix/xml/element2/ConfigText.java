package pl.com.galmelix.xml.element2;

import pl.com.galmelix.xml.element2.parts.XmlUtil;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class ConfigText extends NodeBase {

    public static final String tagName;
    private XmlUtil content;
    private static final String[] strings;

    public XmlUtil getContent() {
	return this.content;
    }

    public void setContent(XmlUtil content) {
	this.content = content;
    }

    public byte[] serialize(String indent, String encoding) {
	XmlWriter writer = new XmlWriter(indent, encoding);
	String sessionKey = SignerBase.getSessionKey();
	writer.writePrefixed(strings[1], valid);
	if (sessionKey != null) {
	    return writer.getOutput();
	} else {
	    if (this.content != null) {
		writer.writeRawBytes(this.content.encode(indent + "", encoding));
	    }

	    writer.writeOpenTag(strings[0]);
	    return writer.getOutput();
	}
    }

    static {
	String[] decoded = new String[2];
	int count = 0;
	String packed = "";
	int packedLength = "".length();
	int partLength = '\u000b';
	int pos = -1;
	while (true) {
	    pos++;
	    char[] chars = packed.substring(pos, pos + partLength).toCharArray();
	    int p = 0;
	    do {
		int mask;
		switch (p % 7) {
		case 0:
		    mask = 92;
		    break;
		case 1:
		    mask = 45;
		    break;
		case 2:
		    mask = 63;
		    break;
		case 3:
		    mask = 2;
		    break;
		case 4:
		    mask = 90;
		    break;
		case 5:
		    mask = 107;
		    break;
		default:
		    mask = 124;
		    break;
		}
		chars[p] = (char) (chars[p] ^ (127 ^ mask));
		p++;
	    } while (p < chars.length);
	    decoded[count++] = new String(chars).intern();
	    // each following part is preceded by its length
	    pos += partLength;
	    if (pos < packedLength) {
		partLength = packed.charAt(pos);
		continue;
	    }
	    break;
	}
	strings = decoded;
	tagName = strings[0];
    }
}
