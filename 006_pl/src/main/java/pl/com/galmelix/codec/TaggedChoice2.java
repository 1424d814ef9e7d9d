/*
 * Holds one of three alternatives: a Certificate, an ANY under context tag 0, or a Record under
 * context tag 1. The int tag field selects which one. The constructor casts the value into the
 * slot named by tag, and getTag and encode branch on that same field, so the other two slots stay
 * null. ChoiceTemplate creates instances while decoding, and getTemplate hands out a shared
 * ChoiceTemplate.
 */
package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.asn1.cert2.Record;

public class TaggedChoice2 implements ASN1Value {

    /**
     * Which alternative is held: TAG_FIRST, TAG_SECOND or TAG_THIRD
     */
    private int tag;

    public final static int TAG_FIRST = 0;

    public final static int TAG_SECOND = 1;

    public final static int TAG_THIRD = 2;


    private Certificate firstChoice;

    private ANY secondChoice;

    private Record thirdChoice;

    private final static Tag defaultTag = SEQUENCE.TAG;

    /**
     * A selector outside 0 to 2 falls through to defaultTag, the SEQUENCE tag.
     */
    @Override
    public Tag getTag() {
        ChoiceTemplate2.getKeys();
        if (tag == TAG_FIRST)
            return SEQUENCE.TAG;
        if (tag == TAG_SECOND)
            return new Tag(0L);
        if (tag == TAG_THIRD)
            return new Tag(1L);

        return defaultTag;
    }

    /**
     * value must have the type matching atag, or the cast throws ClassCastException. With an
     * unknown atag, no value is stored.
     */
    public TaggedChoice2(int atag, ASN1Value value) {
        ChoiceTemplate2.getKeys();

        this.tag = atag;
        if (tag == TAG_FIRST) {
            firstChoice = (Certificate) value;
        } else if (tag == TAG_SECOND) {
            secondChoice = (ANY) value;
        } else if (tag == TAG_THIRD) {
            thirdChoice = (Record) value;
        }
    }

    /**
     * Despite its name, this returns the int selector, not a Tag.
     */
    public int getDefaultTag() {
        return tag;
    }

    public void encode(OutputStream os) throws IOException {

        ChoiceTemplate2.getKeys();

        // With an unknown selector none of the branches runs, so nothing is written.
        if (tag == TAG_FIRST) {
            (firstChoice).encode(os);
        } else if (tag == TAG_SECOND) {
            // Context tags 0 and 1 are written explicitly, because these are the tags
            // ChoiceTemplate matches on decode.
            secondChoice.encode(new Tag(0L), os);
        } else if (tag == TAG_THIRD) {
            thirdChoice.encode(new Tag(1L), os);
        }
    }

    /**
     * The tag argument is ignored, because each alternative always uses its own tag.
     */
    public void encode(Tag atag, OutputStream os) throws IOException {
        this.encode(os);
    }

    public static ChoiceTemplate getTemplate() {
        return TEMPLATE;
    }

    private static final ChoiceTemplate TEMPLATE = new ChoiceTemplate();


    public static void main(String[] args) throws Exception {

    }

    public Record getThirdChoice() {
        return thirdChoice;
    }

    public Certificate getFirstChoice() {
        return firstChoice;
    }

    public ANY getSecondChoice() {
        return secondChoice;
    }
}
