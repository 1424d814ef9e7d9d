package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;

public class SequenceTemplate implements h {

    private aa templates = new aa();

    {
        templates.a(T.e());
        Z entries = new Z(Attribute2.getTemplate());
        templates.b(entries);
    }

    @Override
    public boolean a(ai atag) {
        return SequenceValue.getSequenceTag().equals(atag);
    }

    @Override
    public j a(InputStream is) throws InvalidBERException, IOException {
        return a(SequenceValue.getSequenceTag(), is);
    }

    @Override
    public j a(ai atag, InputStream is) throws InvalidBERException,
            IOException {
        ChoiceTemplate2.getKeys();

        final ad seq = (ad) templates.a(atag, is);
        if ((seq.a(1) != null)) {
            return new SequenceValue((T) seq.a(0), (ad) seq.a(1));
        } else {
            return new SequenceValue((T) seq.a(0));
        }
    }
}
