package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.j;

public class ExtensionSet implements j {

    private ChoiceValue choice;

    public ExtensionSet(ChoiceValue choice, ad list) {

        encoder.a(choice);
        encoder.a(list);
        this.choice = choice;
        this.list = list;
    }

    private ad list;

    public ad getList() {
        return list;
    }

    public void setList(ad list) {
        this.list = list;
    }

    public ChoiceValue getChoice() {
        return choice;
    }

    public ay[] getItems() {
        ay[] result = new ay[list.a_4()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (ay) list.a(i);
        }
        return result;
    }

    public void setChoice(ChoiceValue choice) {
        this.choice = choice;
    }

    private ad encoder = new ad();

    public ai a_3() {
        return TAG;
    }

    public void a(OutputStream out) throws IOException {
        this.encoder.a(out);
    }

    public void a(ai atag, OutputStream out) throws IOException {
        this.encoder.a(atag, out);
    }

    private static final ai TAG = ad.d;

    /**
     * Returns the shared default instance for this type
     *
     * @return the shared default instance for this type
     */
    public static Defaults getDefault() {
        return DEFAULT;
    }

    private static final Defaults DEFAULT = new Defaults();

    static ai getTag() {
        return TAG;
    }
}
