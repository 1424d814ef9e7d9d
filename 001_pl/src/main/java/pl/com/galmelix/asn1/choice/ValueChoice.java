package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.u;
import org.mozilla.jss.asn1.v;
import org.mozilla.jss.asn1.x;
import org.mozilla.jss.asn1.z;

public class ValueChoice implements j {

    public static final int KIND_V = 0;

    public static final int KIND_X = 1;

    public static final int KIND_U = 2;

    public static final int KIND_Z = 3;

    public u getUValue() {
        return uValue;
    }

    public v getVValue() {
        return vValue;
    }

    public z getZValue() {
        return zValue;
    }

    public x getXValue() {
        return xValue;
    }

    private int kind = -1;
    private v vValue;

    private x xValue;

    private u uValue;

    private z zValue;

    @Override
    public String toString() {
        return inner.toString();
    }

    j inner = null;

    public ValueChoice(j inner) {
        setValue(inner);
    }

    public ValueChoice(v value) {
        vValue = value;
        inner = vValue;
        kind = KIND_V;
    }

    public ValueChoice(x value) {
        xValue = value;
        inner = xValue;
        kind = KIND_X;
    }

    public ValueChoice(u value) {
        uValue = value;
        inner = uValue;
        kind = KIND_U;
    }

    public ValueChoice(z value) {
        zValue = value;
        inner = zValue;
        kind = KIND_Z;
    }

    public j getInner() {
        return inner;
    }

    private static final ChoiceDecoder DECODER = new ChoiceDecoder();

    public int getKind() {
        return kind;
    }

    public void setValue(j value) {
        inner = value;

        if (value instanceof v) {
            vValue = (v) value;
            kind = KIND_V;
            return;
        }
        if (value instanceof x) {
            xValue = (x) value;
            kind = KIND_X;
            return;
        }
        if (value instanceof z) {
            zValue = (z) value;
            kind = KIND_Z;
            return;
        }
        if (value instanceof u) {
            uValue = (u) value;
            kind = KIND_U;
            return;
        }
        throw new IllegalArgumentException(errorMessage);
    }

    private static final String errorMessage = "";

    @Override
    public af a_3() {
        return inner.a_3();
    }

    @Override
    public void a(OutputStream arg0) throws IOException {
        inner.a(arg0);
    }

    @Override
    public void a(af arg0, OutputStream arg1) throws IOException {
        inner.a(arg0, arg1);
    }

    public static ChoiceDecoder getDecoder() {
        return DECODER;
    }
}
