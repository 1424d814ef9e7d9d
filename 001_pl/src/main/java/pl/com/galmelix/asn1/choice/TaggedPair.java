package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.ar;
import org.mozilla.jss.asn1.j;

public class TaggedPair implements j {

    private aa seq = new aa();

    @Override
    public af a_3() {

        return TAG;
    }

    public TaggedPair(ValueChoice head, aa items) {

        seq.a(head);
        seq.a(items);

        this.choice = head;
        this.items = items;
    }

    private aa items;

    public aa getItems() {
        return items;
    }

    public void setItems(aa items) {
        this.items = items;
    }

    public ValueChoice getChoice() {
        return choice;
    }

    public ar[] getElements() {
        ar[] result = new ar[items.a_4()];

        for (int i = 0; i < result.length; i++)
            result[i] = (ar) items.a(i);

        return result;
    }

    public void setChoice(ValueChoice choice) {
        this.choice = choice;
    }

    private ValueChoice choice;

    private static final af TAG = aa.d;

    public void a(OutputStream arg0) throws IOException {
        seq.a(arg0);
    }

    public void a(af arg0, OutputStream arg1) throws IOException {
        seq.a(arg0, arg1);
    }

    private static final TaggedPairDecoder DECODER = new TaggedPairDecoder();

    public static TaggedPairDecoder getDecoder() {
        return DECODER;
    }

    static af getTag() {
        return TAG;
    }

}
