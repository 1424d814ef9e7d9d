package pl.com.galmelix.cert.policy;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;

/**
 * A policy qualifier's value: a CPS URI (type 0) or a user notice (type 1).
 */
public class Qualifier {

    private final int type;

    private IA5String cpsUri;

    /**
     * Exactly one of cpsUri and userNotice is set, and the other stays null.
     */
    private UserNotice userNotice;

    Qualifier(ANY value) throws InvalidBERException {
        // Only the tag decides: a SEQUENCE is a user notice, and anything else is read as an
        // IA5String URI.
        if (value.getTag().equals(SEQUENCE.TAG)) {
            type = 1;
            userNotice = (UserNotice) value.decodeWith(UserNotice.getTemplate());
        } else {
            type = 0;
            cpsUri = (IA5String) value.decodeWith(IA5String.getTemplate());
        }
    }

    public int getType() {
        return type;
    }

    public IA5String getCpsUri() {
        return cpsUri;
    }

    public UserNotice getUserNotice() {
        return userNotice;
    }
}
