/*
 * Pairs an object identifier header with an optional ANY body and encodes them as an ASN.1
 * SEQUENCE. The constructor adds the elements to the encoder at once, so both encode methods write
 * what was passed in. A static initializer fills seven public label constants and creates the
 * shared EnvelopeDecoder that getInstance returns.
 */
package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Value;

public class Envelope implements ASN1Value 
{
	private SEQUENCE encoder = new SEQUENCE();
	
	private OBJECT_IDENTIFIER header;
	private ANY body;

	private static final Tag typeTag;
	private static final EnvelopeDecoder instance;
	
        // decodes the string constants from two encoded blocks
        static {
            // Works like the CertTool initializer with other constants: each character is XORed
            // with key and a position-dependent constant, the character after each chunk sets the
            // next chunk length, and a second block with its own size and key follows.
            String[] strings = new String[7];
            
            int strings_count = 0;

            String itl = "";
            int intern_length = itl.length();
            int size = 18;
            int key = 117;
            int strings_id = -1;
            boolean lastPart = false;

            start: for (;;)
            {
                strings_id++;
                char[] chars = itl.substring(strings_id, strings_id + size).toCharArray();

                int j = 0;
                do {
                    switch (j % 7) {
                        case 0: chars[j] ^= key ^ 37; break;
                        case 1: chars[j] ^= key ^ 67; break;
                        case 2: chars[j] ^= key ^ 96; break;
                        case 3: chars[j] ^= key ^ 73; break;
                        case 4: chars[j] ^= key ^ 14; break;
                        case 5: chars[j] ^= key ^ 115; break;
                        default: chars[j] ^= key ^ 21; break;
                    }
                    j++;
                } while (j < chars.length);

                strings[strings_count++] = new String(chars).intern();
                if ((strings_id += size) < intern_length) {
                    size = itl.charAt(strings_id);
                    continue;
                }

                if (lastPart)
                    break start;

                // switch to the second encoded block
                itl = "";
                intern_length = itl.length();
                size = 14;
                key = 35;
                strings_id = -1;
                lastPart = true;
            }

            // The labels take the decoded strings in a permuted order, so a label's letter does
            // not follow its index: labelA is entry 4 and labelF entry 0.
            labelD = strings[5];
            labelB = strings[6];
            labelC = strings[1];
            labelE = strings[3];
            labelG = strings[2];
            labelA = strings[4];
            labelF = strings[0];
            typeTag = SEQUENCE.TAG;
            instance = new EnvelopeDecoder();
        }

        public static final String labelA;
        public static final String labelB;
        public static final String labelC;
        public static final String labelD;
        public static final String labelE;
        public static final String labelF;
        public static final String labelG;
        
	public Envelope(OBJECT_IDENTIFIER header,
			ANY body) {
                // With null keys only the header is encoded and both fields stay null, so
                // getHeader and getBody return null although the header is in the output.
                int[] b = ChoiceTemplate2.getKeys();
		encoder.addElement(header);
                if (b == null)
                    return;
                
		// A null body is left out, giving a one-element SEQUENCE.
		if (body != null)
			encoder.addElement(body);
                
		this.header = header;
		this.body = body;
	}
	
	public OBJECT_IDENTIFIER getHeader() {
		return header;
	}
	
	public ANY getBody() {
		return body;
	}
	
	@Override
	public Tag getTag() {
		return typeTag;
	}
	
	@Override
	public void encode(OutputStream out_s) throws IOException {
		encoder.encode(out_s);
	}
	
	@Override
	public void encode(Tag implicitTag, OutputStream out_s)
			throws IOException {
		// Writes the same elements under implicitTag in place of the SEQUENCE tag.
		encoder.encode(implicitTag, out_s);
	}
	
	/**
	 * Returns the one decoder built in the static initializer, shared by every caller.
	 */
	public static EnvelopeDecoder getInstance() {
		return instance;
	}
	
	static Tag getTypeTag() {
		return typeTag;
	}
}
