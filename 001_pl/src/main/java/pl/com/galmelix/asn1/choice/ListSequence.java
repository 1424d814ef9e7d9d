package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.R;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.j;

public class ListSequence implements j {

    private aa seq = new aa();

    @Override
    public af a_3() {

        return TAG;
    }

    public ListSequence(R head, aa items) {

        seq.a(head);
        seq.a(items);

        this.head = head;
        this.items = items;
    }

    private R head;
    private aa items;

    public R getHead() {
        return head;
    }

    public aa getItems() {
        return items;
    }

    public ItemSequence[] getEntries() {
        if (items == null || items.a_4() <= 0)
            return null;

        ItemSequence[] result = new ItemSequence[items.a_4()];

        for (int i = 0; i < result.length; i++)
            result[i] = (ItemSequence) items.a(i);

        return result;
    }

    private static final af TAG = aa.d;

    public void a(OutputStream arg0) throws IOException {
        seq.a(arg0);
    }

    public void a(af arg0, OutputStream arg1) throws IOException {
        seq.a(arg0, arg1);
    }

    private static final ListSequenceDecoder DECODER = new ListSequenceDecoder();

    public static ListSequenceDecoder getDecoder() {
        return DECODER;
    }

    static af getTag() {
        return TAG;
    }
}
