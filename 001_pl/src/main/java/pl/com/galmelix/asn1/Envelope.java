/*
 * Models a nine-element ASN.1 SEQUENCE (a version, a key id, a type, two SEQUENCEs of UTF8String
 * items, three printable strings and a GeneralizedTime) and writes it through the ASN1Value
 * interface. Values arrive in two ways: parse builds them from a DocumentModel, and
 * EnvelopeTemplate decodes them from a stream. Both hand them to the full constructor, which also
 * fixes them in the stored encoded sequence. The no-argument constructor leaves that sequence
 * unset, so encode assembles one from whatever the fields hold when it is called.
 */
package pl.com.galmelix.asn1;


import pl.com.galmelix.crypto.common.utils.DateUtils;
import java.io.CharConversionException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.PrintableString;
import org.mozilla.jss.asn1.UTF8String;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.xml.model.DocumentModel;

public class Envelope implements ASN1Value {

    /**
     * Stays 1 for envelopes made with the no-argument constructor; there is no setter, so only the
     * full constructor can give another value.
     */
    private INTEGER version = new INTEGER(1L);

    public Envelope() {

    }


    private PrintableString keyId = null;

    private UTF8String type = null;



    private SEQUENCE first = null;
    private SEQUENCE second = null;
    private PrintableString label = null;
    private PrintableString digest = null;
    private PrintableString extra = null;
    private GeneralizedTime payload = null;


    /**
     * Parameter order is the wire order, the same order buildSequence uses and EnvelopeTemplate
     * reads elements back in. Because the encoded sequence is filled here, later setter calls
     * change what the getters return but not what encode writes for this object.
     */
    public Envelope(INTEGER version, PrintableString keyId, UTF8String type, SEQUENCE first,
                    SEQUENCE second, PrintableString label, PrintableString digest, PrintableString extra, GeneralizedTime payload) {
        this.version = version;
        this.keyId = keyId;
        this.type = type;
        this.first = first;
        this.second = second;
        this.label = label;
        this.digest = digest;
        this.extra = extra;
        this.payload = payload;

        this.encoded = new SEQUENCE();
        this.encoded.addElement(version);
        this.encoded.addElement(keyId);
        this.encoded.addElement(type);
        this.encoded.addElement(first);
        this.encoded.addElement(second);
        this.encoded.addElement(label);
        this.encoded.addElement(digest);
        this.encoded.addElement(extra);
        this.encoded.addElement(payload);

    }

    /**
     * Reached only when no encoded sequence is stored; it reads the fields at call time, so
     * setters called before encoding do take effect on this path.
     */
    private SEQUENCE buildSequence() {
        SEQUENCE seq = new SEQUENCE();
        seq.addElement(version);
        seq.addElement(keyId);
        seq.addElement(type);
        seq.addElement(first);
        seq.addElement(second);
        seq.addElement(label);
        seq.addElement(digest);
        seq.addElement(extra);
        seq.addElement(payload);
        return seq;
    }

    /**
     * Envelope is written under the universal SEQUENCE tag, and EnvelopeTemplate.tagMatch compares
     * against this same tag through defaultTag.
     */
    private static final Tag TAG = SEQUENCE.TAG;

    @Override
    public Tag getTag() { return TAG; }

    /**
     * Package-private and left null by the no-argument constructor; when non-null it takes
     * priority over the fields in both encode methods.
     */
    SEQUENCE encoded;

    /**
     * Writes the stored sequence, or one built from the current fields if none is stored.
     */
    @Override
    public void encode(OutputStream ostream) throws IOException {
        if (encoded != null) {
            encoded.encode(ostream);
        } else {
            SEQUENCE seq = buildSequence();
            seq.encode(ostream);
        }
    }

    /**
     * Write the object to a stream, tagging it with the given tag.
     * @param implicitTag the tag to use, overriding the normal one.
     */
    @Override
    public void encode(Tag implicitTag, OutputStream ostream)
            throws IOException
    {

        // Makes the same choice as the untagged encode, with the caller's tag replacing the
        // SEQUENCE tag.
        if(encoded != null) {
            encoded.encode(implicitTag, ostream);
        } else {
            SEQUENCE seq = buildSequence();
            seq.encode(implicitTag, ostream);
        }
    }

    /**
     * One shared instance for all callers; its element templates are set up once in its
     * constructor and only read afterwards.
     */
    private static final EnvelopeTemplate TEMPLATE = new EnvelopeTemplate();

    public static EnvelopeTemplate getTemplate() {
        return TEMPLATE;
    }

    public GeneralizedTime getPayload() {
        return payload;
    }

    public void setPayload(GeneralizedTime payload) {
        this.payload = payload;
    }

    public SEQUENCE getSecond() {
        return second;
    }

    public void setSecond(SEQUENCE second) {
        this.second = second;
    }

    public UTF8String getType() {
        return type;
    }

    public void setType(UTF8String type) {
        this.type = type;
    }

    public SEQUENCE getFirst() {
        return first;
    }

    public void setFirst(SEQUENCE first) {
        this.first = first;
    }

    public PrintableString getLabel() {
        return label;
    }

    public void setLabel(PrintableString label) {
        this.label = label;
    }

    public PrintableString getDigest() {
        return digest;
    }

    public void setDigest(PrintableString digest) {
        this.digest = digest;
    }

    public PrintableString getExtra() {
        return extra;
    }

    public void setExtra(PrintableString extra) {
        this.extra = extra;
    }

    public PrintableString getKeyId() {
        return keyId;
    }

    public void setKeyId(PrintableString keyId) {
        this.keyId = keyId;
    }

    public INTEGER getVersion() {
        return version;
    }


    /**
     * Casts each element of first to UTF8String, which holds for envelopes from parse or the
     * template; it throws NullPointerException when first was never set, as after the no-argument
     * constructor.
     */
    public UTF8String[] getFirstItems() {
        UTF8String[] result = new UTF8String[first.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (UTF8String)first.elementAt(i);
        }
        return result;
    }


    /**
     * Works like getFirstItems on the second sequence; an empty sequence gives an empty array.
     */
    public UTF8String[] getSecondItems() {
        UTF8String[] result = new UTF8String[second.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (UTF8String)second.elementAt(i);
        }
        return result;
    }

    public static void main(String [] vargs)
            throws Exception
    {

    }

    /**
     * Builds the ASN.1 form from the XML document model.
     */
    public static Envelope parse(DocumentModel aModel) throws CharConversionException, ParseException {
        // Each model part maps to one element in the order the constructor expects. The element
        // array fills first and the child array fills second, each in array order, so a model with
        // three elements and no children gives a first of size 3 and an empty second.
        final INTEGER myVersion = new INTEGER(aModel.getHeader().getValue());
        final PrintableString myKeyId = new PrintableString(aModel.getFooter().getValue());
        final UTF8String myType = new UTF8String(aModel.getInfo().getValue());
        final SEQUENCE myFirst = new SEQUENCE();
        for (int i = 0; i < aModel.getElementArray().length; i++) {
            myFirst.addElement(new UTF8String(aModel.getElementArray()[i].getValue()));
        }
        final SEQUENCE mySecond = new SEQUENCE();
        for (int i = 0; i < aModel.getChildArray().length; i++) {
            mySecond.addElement(new UTF8String(aModel.getChildArray()[i].getValue()));
        }
        final PrintableString myLabel = new PrintableString(aModel.getExtra().getValue());
        final PrintableString myDigest = new PrintableString(aModel.getMeta().getValue());
        final PrintableString myExtra = new PrintableString(aModel.getOptions().getValue());
        // The summary is decoded with ByteUtils before it is wrapped as the payload.
        final GeneralizedTime myPayload = new GeneralizedTime(DateUtils.parseDate(aModel.getSummary().getValue()));
        // The full constructor stores the encoded sequence, so the returned envelope writes
        // exactly these values.
        return new Envelope(myVersion, myKeyId, myType, myFirst, mySecond, myLabel, myDigest, myExtra, myPayload);
    }

    /**
     * Package-private so EnvelopeTemplate can test and apply the same tag.
     */
    static Tag defaultTag() {
        return TAG;
    }

}
