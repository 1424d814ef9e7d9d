package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.R;
import org.mozilla.jss.asn1.X;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;

public class ItemSequenceDecoder implements h {

    private X template = new X();

    public ItemSequenceDecoder() {
        template.a(R.e());
        template.a(ItemChoice.getDecoder());
    }

    public boolean a(af arg0) {
        return ItemSequence.getTag().equals(arg0);
    }

    public j a(InputStream arg0) throws InvalidBERException, IOException {
        return a(ItemSequence.getTag(), arg0);
    }

    public j a(af arg0, InputStream arg1) throws InvalidBERException, IOException {
        aa seq = (aa) this.template.a(arg0, arg1);
        ItemSequence result;
        result = new ItemSequence((R) seq.a(0), (ItemChoice) seq.a(1));
        return result;
    }
}
