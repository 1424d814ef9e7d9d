package pl.com.galmelix.asn13;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.SEQUENCE;

import pl.com.galmelix.asn1.codec.TripleSequence;

/** The [0]/[1]/[2]-tagged lists decode to the values inside the tags (011's and 001's decoders). */
class ExplicitListsTest {

    @Test
    void seqOfThreeDecodesTaggedMembers() throws Exception {
        // The middle member is null, so it is left out, and the third list has to be found by its
        // own tag rather than by position.
        byte[] der = ASN1Util.encode(new SeqOfThree(new SEQUENCE(), null, new SEQUENCE()));
        assertArrayEquals(der, ASN1Util.encode(ASN1Util.decode(SeqOfThree.getDecoder(), der)));
    }

    @Test
    void tripleSequenceDecodesTaggedMembers() throws Exception {
        // Only the middle list is present.
        byte[] der = ASN1Util.encode(new TripleSequence(null, new SEQUENCE(), null));
        assertArrayEquals(der, ASN1Util.encode(ASN1Util.decode(TripleSequence.getSpec(), der)));
    }
}
