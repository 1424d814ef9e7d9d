/*
 * Represents a time value that is either a UTCTime or a GeneralizedTime and remembers which
 * alternative was chosen. At most one of the two fields is filled. getValue, getTag, getDate and
 * encode all dispatch on whether first is non-null, so UTCTime takes precedence.
 * TaggedChoiceDecoder builds instances from the tag it reads.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.UTCTime;

public class TaggedChoice implements ASN1Value {

    /**
     * TAG_FIRST selects UTCTime and TAG_SECOND selects GeneralizedTime; any other number leaves
     * both fields null.
     */
    private int choice;

    public static final int TAG_FIRST = 0;

    public static final int TAG_SECOND = 1;

    private UTCTime first = null;

    private GeneralizedTime second = null;


    /**
     * The value is cast to the type its choice names, so a GeneralizedTime passed with TAG_FIRST
     * throws ClassCastException. The UTCTime branch runs only when flags is null.
     */
    public TaggedChoice(int choice, ASN1Value value) {
        String[] flags = StringConstants.NULL();
        this.choice = choice;
        if (flags == null) {
            if (choice == TAG_FIRST) {
                first = (UTCTime) value;
            }
        }
        if (choice == TAG_SECOND) {
            second = (GeneralizedTime) value;
        }
    }

    public int getChoice() {
        return choice;
    }

    public ASN1Value getValue() {
        String[] flags = StringConstants.NULL();
        if (flags == null) {
            if (first != null) {
                return first;
            }
        }
        return second;
    }

    public void encode(OutputStream outputStream) throws IOException {
        getValue().encode(outputStream);
    }

    /**
     * The tag argument is ignored, and the value is written with its own universal tag, because a
     * CHOICE has no tag of its own to replace.
     */
    public void encode(Tag tag, OutputStream outputStream) throws IOException {
        encode(outputStream);
    }

    public Tag getTag() {
        return (first != null) ? UTCTime.TAG : GeneralizedTime.TAG;
    }

    private static final TaggedChoiceDecoder decoder = new TaggedChoiceDecoder();

    public static TaggedChoiceDecoder getDecoder() {
        return decoder;
    }

    /**
     * Returns the chosen value as a java.util.Date. If neither field is set, second.toDate()
     * throws NullPointerException.
     */
    public Date getDate() {
        String[] flags = StringConstants.NULL();
        if (flags == null) {
            if (first != null) {
                return first.toDate();
            }
        }
        return second.toDate();
    }
}
