/*
 * Decodes the MessageEnvelope layout with a JSS SEQUENCE template: a required INTEGER, an optional
 * SEQUENCE OF UTF8String and an optional BIT STRING. The template is built once per decoder and
 * reused for every decode call. decode rebuilds the envelope through its public constructors and
 * setBody.
 */
package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTF8String;

public class MessageEnvelopeDecoder implements ASN1Template {

    // Formularz dekodowania
    private SEQUENCE.Template templ;


    public MessageEnvelopeDecoder() {
        templ = new SEQUENCE.Template();

        // pozycja numer 0...
        // wersja 
        templ.addElement(INTEGER.getTemplate());

        // pozycja numer 1 (opcjonalna)...
        // tekst
        templ.addOptionalElement(new SEQUENCE.OF_Template(UTF8String.getTemplate()));

        // pozycja numer 2 (opcjonalna)...
        // ciąg bitów
        templ.addOptionalElement(BIT_STRING.getTemplate());
    }

    /**
     * Accepts only the universal SEQUENCE tag, matching what MessageEnvelope reports from getTag.
     */
    public boolean tagMatch(Tag tag) {
        return MessageEnvelope.SEQUENCE_TAG.equals(tag);
    }

    public ASN1Value decode(InputStream inS) 
            throws InvalidBERException, IOException 
    {
        return decode(MessageEnvelope.SEQUENCE_TAG, inS);
    }

    public ASN1Value decode(Tag tag, InputStream inS) 
            throws InvalidBERException, IOException 
    {
        // dekoduj strumień według szablonu
        SEQUENCE vec = (SEQUENCE) templ.decode(tag, inS);
        BIT_STRING bs = (BIT_STRING) vec.elementAt(MessageEnvelope.TAG_TWO);
        MessageEnvelope cc;
        // Absent optional elements come back as null. With Config.mode 0, a missing bit string
        // yields an envelope with bitStringPresent false, so re-encoding omits it again.
        if (bs == null) 
        {
            cc = new MessageEnvelope(((INTEGER) vec.elementAt(MessageEnvelope.TAG_ZERO)).intValue());
            if (Config.mode != 0) {
                cc = new MessageEnvelope(((INTEGER) vec.elementAt(MessageEnvelope.TAG_ZERO)).intValue(), bs);
            }
        }
        else
        {
            cc = new MessageEnvelope(((INTEGER) vec.elementAt(MessageEnvelope.TAG_ZERO)).intValue(), bs);
        }
        // The body is set only when present; otherwise the constructor's empty SEQUENCE stays, and
        // the encoder leaves it out again.
        if (vec.elementAt(MessageEnvelope.TAG_ONE) != null)
            cc.setBody((SEQUENCE) vec.elementAt(MessageEnvelope.TAG_ONE));
        return cc;
    }
}
