package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.v;

public class ItemChoice implements j {

    public static final int KIND_V = 0;

    public static final int KIND_RECORD = 1;

    private int kind = -1;
    private v vValue;

    private Record recordValue;

    j inner = null;

    public ItemChoice(j inner) {
        setInner(inner);
    }

    public ItemChoice(v value) {
        vValue = value;
        inner = vValue;
        kind = KIND_V;
    }

    public ItemChoice(Record value) {
        recordValue = value;
        inner = recordValue;
        kind = KIND_RECORD;

    }

    public j getInner() {
        return inner;
    }

    private static final ItemChoiceDecoder DECODER = new ItemChoiceDecoder();

    public int getKind() {
        return kind;
    }

    public v getVValue() {
        return vValue;
    }

    public Record getRecordValue() {
        return recordValue;
    }

    public void setInner(j inner) {
        this.inner = inner;

        if (inner instanceof v) {
            vValue = (v) inner;
            kind = KIND_V;
            return;
        }
        if (inner instanceof Record) {
            recordValue = (Record) inner;
            kind = KIND_RECORD;
            return;
        }
        throw new IllegalArgumentException(errorMessage);
    }

    public af a_3() {
        return inner.a_3();
    }

    public void a(OutputStream arg0) throws IOException {
        inner.a(arg0);
    }

    public void a(af arg0, OutputStream arg1) throws IOException {
        inner.a(arg0, arg1);
    }

    private static final String errorMessage = "";

    public static ItemChoiceDecoder getDecoder() {
        return DECODER;
    }
}
