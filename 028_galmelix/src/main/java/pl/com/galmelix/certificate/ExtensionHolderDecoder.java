package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.dc;
import org.mozilla.jss.asn1.pb;
import org.mozilla.jss.asn1.ub;
import org.mozilla.jss.asn1.vb;
import org.mozilla.jss.asn1.yb;

public class ExtensionHolderDecoder implements org.mozilla.jss.asn1.h {
    private vb decoders = new vb();

    /**
     * The identifier comes first, then the values, matching the order ExtensionHolder encodes.
     */
    public ExtensionHolderDecoder() {
        decoders.a(pb.e());
        ub dec = new ub(ExtensionItem.getDecoder());
        decoders.b(dec);
    }

    public boolean a(dc tag) {
        return ExtensionHolder.defaultTag().equals(tag);
    }

    public org.mozilla.jss.asn1.j a(InputStream is)
            throws InvalidBERException, IOException {
        return a(ExtensionHolder.defaultTag(), is);
    }

    public org.mozilla.jss.asn1.j a(dc implicitTag, InputStream is)
            throws InvalidBERException, IOException {

        yb sq = (yb) decoders.a(implicitTag, is);
        // With controlFlag 0 a present element 1 becomes the values. When it is absent or
        // controlFlag is not 0, only the identifier is kept and getValues() returns null.
        if (sq.a(1) != null && CertificateChainUtil.controlFlag == 0) {
            return
                    new ExtensionHolder((pb) sq.a(0),
                            (yb) sq.a(1));
        } else {
            return new ExtensionHolder((pb) sq.a(0));
        }
    }

}
