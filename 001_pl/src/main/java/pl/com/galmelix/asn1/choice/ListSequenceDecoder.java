package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.R;
import org.mozilla.jss.asn1.W;
import org.mozilla.jss.asn1.X;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;

public class ListSequenceDecoder implements h {

    private X template = new X();

    public ListSequenceDecoder() {
        template.a(R.e());
        W items = new W(ItemSequence.getDecoder());
        template.b(items);
    }

    public boolean a(af arg0) {
        return ListSequence.getTag().equals(arg0);
    }

    public j a(InputStream arg0) throws InvalidBERException, IOException {
        return a(ListSequence.getTag(), arg0);
    }

    public j a(af arg0, InputStream arg1) throws InvalidBERException, IOException {
        aa seq = (aa) this.template.a(arg0, arg1);
        ListSequence result;
        result = new ListSequence((R) seq.a(0), (aa) seq.a(1));
        return result;
    }

    private static String flag;

    static {
        if (ListSequenceDecoder.getFlag() != null) {
            ListSequenceDecoder.setFlag("");
        }
    }

    public static void setFlag(String value) {
        flag = value;
    }

    public static String getFlag() {
        return flag;
    }
}
