package pl.com.galmelix.cert.policy;

import java.nio.charset.StandardCharsets;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BMPString;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.UTF8String;

import pl.com.galmelix.cert.ConvertingTemplate;
import pl.com.galmelix.cert.EncodedValue;

/**
 * The user notice of a certificate policy: a reference to a notice and an explicit text, each
 * optional.
 */
public class UserNotice extends EncodedValue {

    private NoticeReference noticeRef;

    private String explicitText;

    UserNotice(SEQUENCE sequence) throws InvalidBERException {
        super(sequence);
        // Absent optional elements come back null and are skipped. A NoticeReference is told apart
        // by its class, and any other element is the text.
        for (int i = 0; i < sequence.size(); i++) {
            if (sequence.elementAt(i) instanceof NoticeReference) {
                noticeRef = (NoticeReference) sequence.elementAt(i);
            } else if (sequence.elementAt(i) != null) {
                explicitText = text(sequence.elementAt(i));
            }
        }
    }

    public NoticeReference getNoticeRef() {
        return noticeRef;
    }

    public String getExplicitText() {
        return explicitText;
    }

    /** The text of a DisplayText (IA5, UTF-8, BMP or visible string). */
    static String text(ASN1Value displayText) throws InvalidBERException {
        // Accepts either a CHOICE or a bare DisplayText value, unwrapping the choice first.
        ASN1Value value = displayText instanceof CHOICE ? ((CHOICE) displayText).getValue() : displayText;
        if (value instanceof ANY) {
            // A form without its own template, such as a VisibleString, arrives as ANY. Its bytes
            // are read as ASCII, and any byte above 127 becomes U+FFFD.
            return new String(((ANY) value).getContents(), StandardCharsets.US_ASCII);
        }
        // The string types give their text through toString.
        return value.toString();
    }

    static ASN1Template displayTextTemplate() {
        CHOICE.Template choice = new CHOICE.Template();
        choice.addElement(IA5String.getTemplate());
        choice.addElement(UTF8String.getTemplate());
        choice.addElement(BMPString.getTemplate());
        // ANY matches every tag, so it stays last.
        choice.addElement(ANY.getTemplate());
        return choice;
    }

    public static ASN1Template getTemplate() {
        SEQUENCE.Template sequence = new SEQUENCE.Template();
        // The notice reference comes first, so a SEQUENCE reaches its template before the display
        // text's ANY can take it.
        sequence.addOptionalElement(NoticeReference.getTemplate());
        sequence.addOptionalElement(displayTextTemplate());
        return new ConvertingTemplate(sequence, value -> new UserNotice((SEQUENCE) value));
    }
}
