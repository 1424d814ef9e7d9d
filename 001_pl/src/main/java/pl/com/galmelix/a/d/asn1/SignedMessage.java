/*
 * Wraps a SEQUENCE content value and up to two TimeRange values in an ASN.1 SEQUENCE. The
 * constructor assembles that SEQUENCE once, and both encode methods reuse it. Which time ranges
 * are included, and under which context tag, depends on whether Flags.getValues() returns null at
 * construction time; toString applies the same test again each time it runs. The getters return
 * the values passed in, not what ended up in the encoding, and SignedMessageDecoder creates
 * instances with only the content set.
 */
package pl.com.galmelix.a.d.asn1;

import pl.com.galmelix.asn1.d.signed.Flags;
import pl.com.galmelix.asn1.d.signed.TimeRange;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.xml.NodeBase;

/**
 * Sequence of a content value followed by optional time ranges
 * encoded under context tags 0 and 1.
 */
public class SignedMessage implements org.mozilla.jss.asn1.ASN1Value {

	public static final Tag TAG = SEQUENCE.TAG;
	/**
	 * Built once by the constructor; with no setters, the encoding always matches the values given
	 * at construction.
	 */
	private SEQUENCE encoded;

	private SEQUENCE content;
	private TimeRange notBefore;
	private TimeRange notAfter;
    
    public SignedMessage(SEQUENCE content, TimeRange notBeforeRange, TimeRange notAfterRange) {
        this.content=content;
        this.notBefore=notBeforeRange;
        String[] nodes = Flags.getValues();
        this.notAfter=notAfterRange;
        encoded = new SEQUENCE();
        encoded.addElement(content);
        // With Flags.getValues() null, notBeforeRange goes under [0] and notAfterRange under [1],
        // each only if non-null. Otherwise the [0] element is skipped and present still holds
        // notBeforeRange, so notAfterRange is added under [1] exactly when notBeforeRange is
        // non-null.
        TimeRange present = notBeforeRange;
        if (nodes == null) {
            if (present != null) encoded.addElement(new Tag(0L), notBeforeRange);
            present = notAfterRange;
        }
        if (present != null) encoded.addElement(new Tag(1L), notAfterRange);
    }

	@Override
	public void encode(final OutputStream ostream) throws IOException {
		encoded.encode(ostream);
	} 
	
	@Override
	public void encode(final Tag ag, final OutputStream ostream) throws IOException {
		// Encodes the prebuilt SEQUENCE under the caller's tag instead of the universal SEQUENCE
		// tag.
		encoded.encode(ag, ostream);
	}
    
	@Override
	public Tag getTag() {
		return TAG;
	}
	
	public SEQUENCE getContent() {
		return content;
	}

	public TimeRange getNotBefore() {
		return notBefore;
	}

	public TimeRange getNotAfter() {
		return notAfter;
	}

	@Override
	public String toString() {
        // The output is strings[2], then the content framed by strings[1] and strings[4], then the
        // not-before range after strings[5] and followed by strings[0], then the not-after range
        // after strings[6], and finally strings[3]. The present gate mirrors the constructor's
        // choice of which ranges appear.
        String[] nodes = Flags.getValues();
        StringBuilder buf = new StringBuilder();
        buf.append(strings[2]);
		if (nodes == null && content != null) {
            buf.append(strings[1]);
            buf.append(content);
            buf.append(strings[4]);
        }
        TimeRange present = notBefore;
		if (nodes == null) {
            if (notBefore != null) {
                buf.append(strings[5]);
                buf.append(notBefore);
                buf.append(strings[0]);
            }
            present = notAfter;
        }
		if (present != null) {
            buf.append(strings[6]);
            buf.append(notAfter);
        }
        buf.append(strings[3]);
        return buf.toString();
	}
    private static final String[] strings;
	static {
	    // Fills the seven-entry table read by toString. Segments are numbered across both blobs in
	    // order, so the second blob's segments continue where the first stopped. Each character is
	    // XORed with the blob key combined with table[m % 7], so the mask repeats every seven
	    // characters.
	    String[] decoded = new String[7];
		int index = 0;
		// Each blob holds length-prefixed segments; the first segment's length and the key are given per blob.
		String[] blobs = { "", "" };
		int[] firstLengths = { 2, 10 };
		int[] keys = { 90, 10 };
		int[] table = { 70, 125, 26, 35, 3, 18, 100 };

		for (int part = 0; part < blobs.length; part++) {
			String blob = blobs[part];
			int length = firstLengths[part];
			int pos = 0;
			while (true) {
				char[] chars = blob.substring(pos, pos + length).toCharArray();
				int m = 0;
				do {
					chars[m] = (char) (chars[m] ^ (keys[part] ^ table[m % 7]));
				} while (++m < chars.length);
				decoded[index++] = new String(chars).intern();
				pos += length;
				if (pos >= blob.length()) break;
				length = blob.charAt(pos++);
			}
		}
		strings = decoded;
	}
    
}
