/*
 * Serializes one XML element that holds three child references, each with a getter and setter.
 * serialize writes a prefixed element through writePrefixed, passing the inherited valid flag,
 * then writes an open tag with a second name and returns the writer's bytes. Both names come from
 * a static table that is built once at class load, and tagName exposes the second one. serialize
 * never writes the three child fields.
 */
package pl.com.galmelix.xml.element2;

import pl.com.galmelix.signature.ListSummary;
import pl.com.galmelix.trust.SessionConfig;
import pl.com.galmelix.trust.SignatureOptions;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class ConfigKeys extends NodeBase {

    public static final String tagName;
    private ListSummary primary;
    private SessionConfig secondary;
    private SignatureOptions tertiary;
    private static final String[] strings;

    public ListSummary getPrimary() {
	return this.primary;
    }

    public void setPrimary(ListSummary primary) {
	this.primary = primary;
    }

    public SessionConfig getSecondary() {
	return this.secondary;
    }

    public void setSecondary(SessionConfig secondary) {
	this.secondary = secondary;
    }

    public SignatureOptions getTertiary() {
	return this.tertiary;
    }

    public void setTertiary(SignatureOptions tertiary) {
	this.tertiary = tertiary;
    }

    /**
     * Each call builds a new XmlWriter and passes indent and encoding straight to it, so repeated
     * calls write the same output until valid changes.
     */
    public byte[] serialize(String indent, String encoding) {
	XmlWriter writer = new XmlWriter(indent, encoding);
	String tag = strings[0];
	writer.writePrefixed(tag, this.valid);
	tag = strings[1];
	writer.writeOpenTag(tag);
	return writer.getOutput();
    }

    static {
	String[] decoded = new String[2];
	int count = 0;
	String packed = "";
	int packedLength = "".length();
	// This is the length of the first part; the char just before each later part holds that part's
	// length.
	int partLength = '\u0016';
	int pos = -1;
	while (true) {
	    pos++;
	    char[] chars = packed.substring(pos, pos + partLength).toCharArray();
	    int p = 0;
	    do {
		int mask;
		// The mask repeats every seven chars, and each char is XORed with 18 XOR the mask for its
		// position within the part.
		switch (p % 7) {
		case 0:
		    mask = 96;
		    break;
		case 1:
		    mask = 108;
		    break;
		case 2:
		    mask = 17;
		    break;
		case 3:
		    mask = 23;
		    break;
		case 4:
		    mask = 79;
		    break;
		case 5:
		    mask = 15;
		    break;
		default:
		    mask = 123;
		    break;
		}
		chars[p] = (char) (chars[p] ^ (18 ^ mask));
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
	// strings is assigned before tagName reads strings[1], which needs at least two decoded parts.
	strings = decoded;
	tagName = strings[1];
    }
}
