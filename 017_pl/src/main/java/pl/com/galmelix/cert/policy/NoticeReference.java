package pl.com.galmelix.cert.policy;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;

import pl.com.galmelix.cert.ConvertingTemplate;
import pl.com.galmelix.cert.EncodedValue;

/**
 * A reference to a notice: the organization that issued it and the numbers of its notices.
 */
public class NoticeReference extends EncodedValue {

    private final String organization;

    private final INTEGER[] noticeNumbers;

    NoticeReference(SEQUENCE sequence) throws InvalidBERException {
        super(sequence);
        // The organization may be any DisplayText form, and UserNotice.text reads each one to a
        // String.
        this.organization = UserNotice.text(sequence.elementAt(0));
        SEQUENCE numbers = (SEQUENCE) sequence.elementAt(1);
        // Both elements are required. An empty number list gives an empty array.
        this.noticeNumbers = new INTEGER[numbers.size()];
        for (int i = 0; i < noticeNumbers.length; i++) {
            noticeNumbers[i] = (INTEGER) numbers.elementAt(i);
        }
    }

    public String getOrganization() {
        return organization;
    }

    public INTEGER[] getNoticeNumbers() {
        // The array itself is returned. Changing its entries changes what later calls see, but not
        // the encoding.
        return noticeNumbers;
    }

    public static ASN1Template getTemplate() {
        SEQUENCE.Template sequence = new SEQUENCE.Template();
        sequence.addElement(UserNotice.displayTextTemplate());
        sequence.addElement(new SEQUENCE.OF_Template(INTEGER.getTemplate()));
        return new ConvertingTemplate(sequence, value -> new NoticeReference((SEQUENCE) value));
    }
}
