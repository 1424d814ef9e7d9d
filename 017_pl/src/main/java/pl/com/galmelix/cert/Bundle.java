package pl.com.galmelix.cert;

import org.mozilla.jss.asn1.BOOLEAN;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;

/**
 * A time-stamp request (RFC 3161): the message imprint and, where set, the policy asked for, the
 * nonce and whether the TSA's certificate is wanted in the response.
 */
public class Bundle extends EncodedValue {

    private final NamedValue messageImprint;

    private OBJECT_IDENTIFIER policy;

    private INTEGER nonce;

    private BOOLEAN certificateRequested;

    public Bundle(NamedValue messageImprint) {
        super(new SEQUENCE());
        this.messageImprint = messageImprint;
        // Every setter calls rebuild, so the sequence always matches the current fields.
        rebuild();
    }

    public void setPolicy(OBJECT_IDENTIFIER policy) {
        this.policy = policy;
        rebuild();
    }

    public void setAlgorithm(INTEGER nonce) {
        this.nonce = nonce;
        rebuild();
    }

    public void setExtra(BOOLEAN certificateRequested) {
        this.certificateRequested = certificateRequested;
        rebuild();
    }

    /**
     * The order is fixed: version 1, the imprint, then the policy and the nonce where set. The
     * certificate flag goes in only when true, because false is its default and DER leaves
     * defaults out.
     */
    private void rebuild() {
        SEQUENCE sequence = (SEQUENCE) form;
        sequence.removeAllElements();
        sequence.addElement(new INTEGER(1));
        sequence.addElement(messageImprint);
        if (policy != null) {
            sequence.addElement(policy);
        }
        if (nonce != null) {
            sequence.addElement(nonce);
        }
        if (certificateRequested != null && certificateRequested.toBoolean()) {
            sequence.addElement(certificateRequested);
        }
    }
}
