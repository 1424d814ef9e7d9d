package pl.com.galmelix.asn1;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;

import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.aj;
import org.mozilla.jss.asn1.ar;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.w;
import org.mozilla.jss.asn1.z;

import pl.com.galmelix.crypto.common.utils.CertUtils;
import pl.com.galmelix.xml.model.DocumentModel;

/**
 * Nine-field ASN.1 sequence, written and read in the field order version, keyId, type, first,
 * second, label, digest, extra, payload.
 */
public class Envelope implements j {

    private ar version = new ar(1L);

    public Envelope() {

    }


    private w keyId = null;

    private z type = null;



    private aa first = null;
    private aa second = null;
    private w label = null;
    private w digest = null;
    private w extra = null;
    private aj payload = null;


    public Envelope(ar version, w keyId, z type, aa first,
                    aa second, w label, w digest, w extra, aj payload) {
        this.version = version;
        this.keyId = keyId;
        this.type = type;
        this.first = first;
        this.second = second;
        this.label = label;
        this.digest = digest;
        this.extra = extra;
        this.payload = payload;

        // The sequence is fixed here, so later setter calls do not change what this instance
        // writes.
        this.encoded = new aa();
        this.encoded.a(version);
        this.encoded.a(keyId);
        this.encoded.a(type);
        this.encoded.a(first);
        this.encoded.a(second);
        this.encoded.a(label);
        this.encoded.a(digest);
        this.encoded.a(extra);
        this.encoded.a(payload);

    }

    /**
     * Same field order as the constructor and EnvelopeTemplate; only used when no sequence is
     * stored, as after the no-argument constructor.
     */
    private aa buildSequence() {
        aa seq = new aa();
        seq.a(version);
        seq.a(keyId);
        seq.a(type);
        seq.a(first);
        seq.a(second);
        seq.a(label);
        seq.a(digest);
        seq.a(extra);
        seq.a(payload);
        return seq;
    }

    private static final af TAG = aa.d;

    @Override
    public af a_3() { return TAG; }

    aa encoded;

    /**
     * Writes the stored sequence, or one built from the current fields if none is stored.
     */
    @Override
    public void a(OutputStream ostream) throws IOException {
        // A stored sequence wins over the current fields, so setters only take effect on an
        // instance made with the no-argument constructor.
        if (encoded != null) {
            encoded.a(ostream);
        } else {
            aa seq = buildSequence();
            seq.a(ostream);
        }
    }

    /**
     * Write the object to a stream, tagging it with the given tag.
     * @param implicitTag the tag to use, overriding the normal one.
     */
    @Override
    public void a(af implicitTag, OutputStream ostream)
            throws IOException
    {

        if(encoded != null) {
            encoded.a(implicitTag, ostream);
        } else {
            aa seq = buildSequence();
            seq.a(implicitTag, ostream);
        }
    }

    private static final EnvelopeTemplate TEMPLATE = new EnvelopeTemplate();

    public static EnvelopeTemplate getTemplate() {
        return TEMPLATE;
    }

    public aj getPayload() {
        return payload;
    }

    public void setPayload(aj payload) {
        this.payload = payload;
    }

    public aa getSecond() {
        return second;
    }

    public void setSecond(aa second) {
        this.second = second;
    }

    public z getType() {
        return type;
    }

    public void setType(z type) {
        this.type = type;
    }

    public aa getFirst() {
        return first;
    }

    public void setFirst(aa first) {
        this.first = first;
    }

    public w getLabel() {
        return label;
    }

    public void setLabel(w label) {
        this.label = label;
    }

    public w getDigest() {
        return digest;
    }

    public void setDigest(w digest) {
        this.digest = digest;
    }

    public w getExtra() {
        return extra;
    }

    public void setExtra(w extra) {
        this.extra = extra;
    }

    public w getKeyId() {
        return keyId;
    }

    public void setKeyId(w keyId) {
        this.keyId = keyId;
    }

    public ar getVersion() {
        return version;
    }


    /**
     * Every element of first must be a z; throws on a null first, and returns an empty array when
     * first is empty.
     */
    public z[] getFirstItems() {
        z[] result = new z[first.a_4()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (z)first.a(i);
        }
        return result;
    }


    /**
     * Same rules as getFirstItems, applied to second.
     */
    public z[] getSecondItems() {
        z[] result = new z[second.a_4()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (z)second.a(i);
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
        // Reads one value per model part; any missing part throws before an Envelope is built.
        final ar myVersion = new ar(aModel.getHeader().getValue());
        final w myKeyId = new w(aModel.getFooter().getValue());
        final z myType = new z(aModel.getInfo().getValue());
        final aa myFirst = new aa();
        // Element order in the model is kept in the first sequence, and an empty array gives an
        // empty sequence.
        for (int i = 0; i < aModel.getElementArray().length; i++) {
            myFirst.a(new z(aModel.getElementArray()[i].getValue()));
        }
        final aa mySecond = new aa();
        for (int i = 0; i < aModel.getChildArray().length; i++) {
            mySecond.a(new z(aModel.getChildArray()[i].getValue()));
        }
        final w myLabel = new w(aModel.getExtra().getValue());
        final w myDigest = new w(aModel.getMeta().getValue());
        final w myExtra = new w(aModel.getOptions().getValue());
        // The summary is decoded with CertUtils before it is wrapped as the payload.
        final aj myPayload = new aj(CertUtils.decode(aModel.getSummary().getValue()));
        return new Envelope(myVersion, myKeyId, myType, myFirst, mySecond, myLabel, myDigest, myExtra, myPayload);
    }

    static af defaultTag() {
        return TAG;
    }

}
