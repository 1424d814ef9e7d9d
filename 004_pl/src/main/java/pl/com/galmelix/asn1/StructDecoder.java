/*
 * Decodes an OptionalFieldSequence from BER: a SEQUENCE of up to three optional INTEGERs, the
 * first untagged and the others under Tag(0) and Tag(1). The constructor builds a JSS SEQUENCE
 * template in that order, and decode runs it and copies each element that is present into a new
 * OptionalFieldSequence. The order and tags must stay in step with OptionalFieldSequence.encode,
 * which writes the same three fields. Decoding from a file is refused with a masked error text.
 */
package pl.com.galmelix.asn1;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.INTEGER;

/**
 * Template that decodes an OptionalFieldSequence.
 *
 */
public class StructDecoder implements ASN1Template {

    /**
     * Slots 0, 1 and 2 of a decoded SEQUENCE follow the order of the addOptionalElement calls
     * below.
     */
    SEQUENCE.Template registry;

    /**
     * <p>Constructor for StructDecoder.</p>
     */
    public StructDecoder() {
        registry = new SEQUENCE.Template();
        registry.addOptionalElement(INTEGER.getTemplate());
        // Matches the Tag(0) that OptionalFieldSequence.encode puts on its second field, and the
        // next line matches Tag(1) on the third.
        registry.addOptionalElement(new Tag(0), INTEGER.getTemplate());
        registry.addOptionalElement(new Tag(1), INTEGER.getTemplate());
    }
    
    /* (non-Javadoc)
     * @see org.mozilla.jss.asn1.ASN1Template#tagMatch(org.mozilla.jss.asn1.Tag)
     */
    /** {@inheritDoc} */
    @Override
    public boolean tagMatch(Tag tag) {
        // Accepts only the plain SEQUENCE tag, the same one OptionalFieldSequence.getTag reports.
        return OptionalFieldSequence.sequenceTag.equals(tag);
    }

    /* (non-Javadoc)
     * @see org.mozilla.jss.asn1.ASN1Template#decode(java.io.InputStream)
     */
    /** {@inheritDoc} */
    @Override
    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        // When no tag is given, the universal SEQUENCE tag is expected.
        return decode(OptionalFieldSequence.sequenceTag, istream);
    }

    /* (non-Javadoc)
     * @see org.mozilla.jss.asn1.ASN1Template#decode(org.mozilla.jss.asn1.Tag, java.io.InputStream)
     */
    /** {@inheritDoc} */
    @Override
    public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
        // The caller's tag goes straight to the template, so an implicitly tagged sequence also
        // decodes through this overload.
        SEQUENCE seq =
                (SEQUENCE) registry.decode(tag, istream);
        OptionalFieldSequence result = new OptionalFieldSequence();
        // A null slot leaves that field unset, so an absent element stays null in the result
        // instead of taking a default.
        if (seq.elementAt(0)!=null) {
            result.setFirst((INTEGER) seq.elementAt(0));
        }
        if (seq.elementAt(1)!=null) {
            result.setSecond((INTEGER) seq.elementAt(1));
        }
        
        if (seq.elementAt(2)!=null) {
            result.setThird((INTEGER) seq.elementAt(2));
        }
        return result;
    }

    /** Removes the character mask from a stored text. */
    private static String unmask(String text) {
        // Same masking scheme as RevocationList.unpack, but with a fixed key of 34, its own mask
        // and a single chunk.
        int[] mask = {28, 121, 17, 3, 48, 18, 61};
        char[] chars = text.toCharArray();
        for (int k = 0; k < chars.length; k++) {
            chars[k] = (char) (chars[k] ^ (34 ^ mask[k % 7]));
        }
        return new String(chars).intern();
    }

    /**
     * Computed once at class load and reused as the message of every decodeFile failure.
     */
    private static final String errorMessage = unmask("");

    /**
 * Decoding from a file is not supported; this always throws.
 *
 * @param name a {@link java.io.File} object.
 * @return never returns normally.
 * @throws java.io.IOException always
 * @throws org.mozilla.jss.asn1.InvalidBERException 
 */
public ASN1Value decodeFile(File name) throws IOException, InvalidBERException {
        throw new IOException(errorMessage);
    }
      
  
}
