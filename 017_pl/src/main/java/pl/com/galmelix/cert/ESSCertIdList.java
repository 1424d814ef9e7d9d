package pl.com.galmelix.cert;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.SEQUENCE;

/**
 * The signing-certificate attribute (RFC 2634): the identifiers of the signer's certificates.
 */
public class ESSCertIdList extends EncodedValue {

    private final SEQUENCE certIds;

    public ESSCertIdList(SEQUENCE certIds) {
        super(sequence(certIds));
        this.certIds = certIds;
    }

    private static SEQUENCE sequence(SEQUENCE certIds) {
        SEQUENCE sequence = new SEQUENCE();
        // The list is the outer sequence's only element.
        sequence.addElement(certIds);
        return sequence;
    }

    public ESSCertId[] getCertIds() {
        ESSCertId[] ids = new ESSCertId[certIds.size()];
        for (int i = 0; i < ids.length; i++) {
            // Each element is an ESSCertId already, since the list's element template converts
            // them.
            ids[i] = (ESSCertId) certIds.elementAt(i);
        }
        return ids;
    }

    public static ASN1Template getTemplate() {
        SEQUENCE.Template sequence = new SEQUENCE.Template();
        sequence.addElement(new SEQUENCE.OF_Template(ESSCertId.getTemplate()));
        // The optional trailing element is matched so such input decodes, but only the certificate
        // list is kept and encoded.
        sequence.addOptionalElement(ANY.getTemplate());
        return new ConvertingTemplate(sequence, value -> new ESSCertIdList((SEQUENCE) ((SEQUENCE) value).elementAt(0)));
    }
}
