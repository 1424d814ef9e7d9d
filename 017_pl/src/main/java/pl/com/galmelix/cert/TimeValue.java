package pl.com.galmelix.cert;

import java.util.Date;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.TimeBase;
import org.mozilla.jss.asn1.UTCTime;

/**
 * A time given as UTCTime or GeneralizedTime (the signing-time attribute's value).
 */
public class TimeValue extends EncodedValue {

    TimeValue(CHOICE choice) {
        super(choice);
    }

    public Date getDate() {
        // UTCTime and GeneralizedTime both extend TimeBase, so this cast holds for either
        // alternative.
        return ((TimeBase) ((CHOICE) form).getValue()).toDate();
    }

    public static ASN1Template getTemplate() {
        CHOICE.Template choice = new CHOICE.Template();
        // The two alternatives have distinct universal tags, so their order does not matter.
        choice.addElement(UTCTime.getTemplate());
        choice.addElement(GeneralizedTime.getTemplate());
        return new ConvertingTemplate(choice, value -> new TimeValue((CHOICE) value));
    }
}
