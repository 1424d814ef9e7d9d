package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.e;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.d.a.a;

import pl.com.galmelix.asn1.SecureMessage;

public class TaggedChoice2 implements j {

    /**
     * Which alternative is held: TAG_FIRST, TAG_SECOND or TAG_THIRD
     */
    private int tag;

    public final static int TAG_FIRST = 0;

    public final static int TAG_SECOND = 1;

    public final static int TAG_THIRD = 2;


    private a firstChoice;

    private e secondChoice;

    private SecureMessage thirdChoice;

    private final static ai defaultTag = ad.d;

    @Override
    public ai a_3() {
        ChoiceTemplate2.getKeys();
        if (tag == TAG_FIRST)
            return ad.d;
        if (tag == TAG_SECOND)
            return new ai(0L);
        if (tag == TAG_THIRD)
            return new ai(1L);

        return defaultTag;
    }

    public TaggedChoice2(int atag, j value) {
        ChoiceTemplate2.getKeys();

        this.tag = atag;
        if (tag == TAG_FIRST) {
            firstChoice = (a) value;
        } else if (tag == TAG_SECOND) {
            secondChoice = (e) value;
        } else if (tag == TAG_THIRD) {
            thirdChoice = (SecureMessage) value;
        }
    }

    public int getTag() {
        return tag;
    }

    public void a(OutputStream os) throws IOException {

        ChoiceTemplate2.getKeys();

        if (tag == TAG_FIRST) {
            (firstChoice).a(os);
        } else if (tag == TAG_SECOND) {
            secondChoice.a(new ai(0L), os);
        } else if (tag == TAG_THIRD) {
            thirdChoice.a(new ai(1L), os);
        }
    }

    public void a(ai atag, OutputStream os) throws IOException {
        this.a(os);
    }

    public static ChoiceTemplate getTemplate() {
        return TEMPLATE;
    }

    private static final ChoiceTemplate TEMPLATE = new ChoiceTemplate();


    public static void main(String[] args) throws Exception {

    }

    public SecureMessage getThirdChoice() {
        return thirdChoice;
    }

    public a getFirstChoice() {
        return firstChoice;
    }

    public e getSecondChoice() {
        return secondChoice;
    }
}
