package pl.com.galmelix.asn1.cert;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;

public class EnvelopeDecoder implements org.mozilla.jss.asn1.h {
    private Z template;
    private static String strings[];

    static {
        if(getStrings() == null) {
            setStrings(new String[4]);
        }
    }

    public EnvelopeDecoder() {
        template = new Z();
        template.a(CodeEnum.getCodec());
        template.b(new K(new ah(0L), new Serial2()));
    }

    @Override
    public boolean tagMatch(ah tag) {
        return Envelope.getDefaultTag().equals(tag);
    }

    @Override
    public org.mozilla.jss.asn1.i decode(InputStream in) throws InvalidBERException, IOException {
        return decode(Envelope.getDefaultTag(), in);
    }

    @Override
    public org.mozilla.jss.asn1.i decode(ah tag, InputStream in) throws InvalidBERException, IOException {
        ac seq = (ac) template.decode(tag, in);
        CodeEnum encCode = (CodeEnum) seq.a(0);
        org.mozilla.jss.asn1.i field = seq.a(1);
        ValuePair pair;
        // the pair may arrive wrapped in an explicit tag
        if (field instanceof J) {
            pair = (ValuePair) ((J) field).a();
        } else {
            pair = (ValuePair) field;
        }
        return new Envelope(encCode, pair);
    }

    public static void setStrings(String s[]) {
        strings = s;
    }

    public static String[] getStrings() {
        return strings;
    }
}
