package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.j;

import pl.com.galmelix.xml.NodeBase;

public class Record implements j {

    private aa seq = new aa();

    @Override
    public af a_3() {

        return TAG;
    }

    public Record() {

    }

    public Record(TaggedPair head, ValueChoice second) {

        seq.a(head);
        ListSequenceDecoder.getFlag();
        seq.a(second);
        this.first = head;
        this.second = second;
        if (!NodeBase.isLocked())
            ListSequenceDecoder.setFlag("");
    }

    public Record(TaggedPair head) {
        seq.a(head);
        this.first = head;
    }

    public Record(ValueChoice second) {
        seq.a(second);
        this.second = second;
    }

    public ValueChoice getSecond() {
        return second;
    }

    private ValueChoice second;

    public TaggedPair getFirst() {
        return first;
    }

    private TaggedPair first;

    private static final af TAG = aa.d;

    public void a(OutputStream arg0) throws IOException {
        seq.a(arg0);
    }

    public void a(af arg0, OutputStream arg1) throws IOException {
        seq.a(arg0, arg1);
    }

    private static final ChoiceDecoder2 DECODER = new ChoiceDecoder2();

    public static ChoiceDecoder2 getDecoder() {
        return DECODER;
    }

    static af getTag() {
        return TAG;
    }
}
