package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.dc;
import org.mozilla.jss.asn1.hc;
import org.mozilla.jss.asn1.ic;

/**
 * Decoder for a choice of two alternatives, read as {@link TimeValue}.
 */
public class ChoiceDecoder implements org.mozilla.jss.asn1.h {
    /**
     * Alternatives are tried as registered, so a() accepts a tag only if one of these two decoders
     * accepts it.
     */
    private org.mozilla.jss.asn1.fb decoders = new org.mozilla.jss.asn1.fb();

    public ChoiceDecoder() {
        decoders.a(ic.a_4());
        decoders.a(hc.a_4());
    }

    public boolean a(dc tag1) {
        return decoders.a(tag1);
    }

    public org.mozilla.jss.asn1.j a(InputStream is) throws IOException, InvalidBERException {
        org.mozilla.jss.asn1.eb element = (org.mozilla.jss.asn1.eb) decoders.a(is);

        // find out which one was chosen
        dc tag = element.a();
        // With controlFlag 0, tag ic.c gives TimeValue index 0 and hc.c gives index 1; with any
        // other controlFlag only ic.c matches, as index 1. Any other tag returns null.
        if (tag.equals(ic.c) &&
                CertificateChainUtil.controlFlag == 0) {
            return new TimeValue(0, element.a_3());
        } else
        if (CertificateChainUtil.controlFlag == 0 ? tag.equals(hc.c) : tag.equals(ic.c)) {
            return new TimeValue(1, element.a_3());
        } else
            return null;
    }

    /**
     * The given tag is ignored; decoding always goes through the untagged path.
     */
    public org.mozilla.jss.asn1.j a(dc tag, InputStream is) throws IOException, InvalidBERException {
        return a(is);
    }

}
