package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.R;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.j;

import pl.com.galmelix.xml.NodeBase;

public class ItemSequence implements j {

    private aa seq;

    @Override
    public af a_3() {

        return TAG;
    }

    public ItemSequence(R head, ItemChoice item) {
        String flag = ListSequenceDecoder.getFlag();
        seq = new aa();
        seq.a(head);
        seq.a(item);
        this.head = head;
        this.item = item;
        if (flag != null)
            NodeBase.setLocked(NodeBase.isLocked());
    }

    private R head;

    public R getHead() {
        return head;
    }

    private ItemChoice item;

    public ItemChoice getItem() {
        return item;
    }

    private static final af TAG = aa.d;

    public void a(OutputStream arg0) throws IOException {
        seq.a(arg0);
    }

    public void a(af arg0, OutputStream arg1) throws IOException {
        seq.a(arg0, arg1);
    }

    private static final ItemSequenceDecoder DECODER = new ItemSequenceDecoder();

    public static ItemSequenceDecoder getDecoder() {
        return DECODER;
    }

    static af getTag() {
        return TAG;
    }
}
