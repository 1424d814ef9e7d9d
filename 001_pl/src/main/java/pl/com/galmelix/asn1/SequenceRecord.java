package pl.com.galmelix.asn1;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.aj;
import org.mozilla.jss.asn1.ar;
import org.mozilla.jss.asn1.w;
import org.mozilla.jss.asn1.z;

import pl.com.galmelix.crypto.common.utils.CertUtils;
import pl.com.galmelix.xml.account.Message;

public class SequenceRecord implements ASN1Value {

    aa sequence;

    private ar version;
    private w serial;
    private z algorithm;
    private aa firstList;
    private aa secondList;
    private w notBefore;
    private w notAfter;
    private w issuerId;
    private aj publicKey;

    private static final Tag tag = aa.d;

    private static final SequenceModule module = new SequenceModule();

    public SequenceRecord() {
        // Defaults to version 1; every other field stays null until set, and encoding before they
        // are set passes nulls into the sequence.
        this.version = new ar(1L);
        this.serial = null;
        this.algorithm = null;
        this.firstList = null;
        this.secondList = null;
        this.notBefore = null;
        this.notAfter = null;
        this.issuerId = null;
        this.publicKey = null;
    }

    public SequenceRecord(ar version, w serial, z algorithm, aa firstList, aa secondList, w notBefore, w notAfter, w issuerId, aj publicKey) {
        this.version = version;
        this.serial = serial;
        this.algorithm = algorithm;
        this.firstList = firstList;
        this.secondList = secondList;
        this.notBefore = notBefore;
        this.notAfter = notAfter;
        this.issuerId = issuerId;
        this.publicKey = publicKey;

        // A record built here keeps this snapshot, so later setter calls do not change what encode
        // writes; only the no-argument constructor leaves it null and encodes the live fields.
        this.sequence = new aa();
        this.sequence.a(version);
        this.sequence.a(serial);
        this.sequence.a(algorithm);
        this.sequence.a(firstList);
        this.sequence.a(secondList);
        this.sequence.a(notBefore);
        this.sequence.a(notAfter);
        this.sequence.a(issuerId);
        this.sequence.a(publicKey);
    }

    /**
     * Element order must match the template order in SequenceModule, or a decoded record would
     * cast the wrong element to each field.
     */
    private aa buildSequence() {
        aa ret;
        ret = new aa();
        ret.a(version);
        ret.a(serial);
        ret.a(algorithm);
        ret.a(firstList);
        ret.a(secondList);
        ret.a(notBefore);
        ret.a(notAfter);
        ret.a(issuerId);
        ret.a(publicKey);
        return ret;
    }

    @Override
    public Tag getTag() {
        return tag;
    }

    @Override
    public void encode(OutputStream sink) throws IOException {
        // without a prebuilt sequence, encode a fresh one from the current fields
        aa seq = sequence;
        // The cached sequence wins whenever it exists, even if fields were changed afterwards.
        if (seq == null) {
            seq = buildSequence();
        }

        seq.encode(sink);
    }

    @Override
    public void encode(Tag tag, OutputStream derOut) throws IOException {
        // The given tag replaces the sequence tag for implicit tagging; the contents are the same
        // as in the untagged form.
        aa seq = sequence;
        if (seq == null) {
            seq = buildSequence();
        }
        seq.encode(tag, derOut);
    }

    static Tag getSequenceTag() {
        return tag;
    }

    public static SequenceModule getModule() {
        return module;
    }

    /**
     * @return the publicKey
     */
    public aj getPublicKey() {
        return publicKey;
    }

    /**
     * @param publicKey the publicKey to set
     */
    public void setPublicKey(aj publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * @return the firstList
     */
    public aa getFirstList() {
        return firstList;
    }

    /**
     * @param firstList the firstList to set
     */
    public void setFirstList(aa firstList) {
        this.firstList = firstList;
    }

    /**
     * @return the algorithm
     */
    public z getAlgorithm() {
        return algorithm;
    }

    /**
     * @param algorithm the algorithm to set
     */
    public void setAlgorithm(z algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * @return the secondList
     */
    public aa getSecondList() {
        return secondList;
    }

    /**
     * @param secondList the secondList to set
     */
    public void setSecondList(aa secondList) {
        this.secondList = secondList;
    }

    /**
     * @return the notBefore
     */
    public w getNotBefore() {
        return notBefore;
    }

    /**
     * @param notBefore the notBefore to set
     */
    public void setNotBefore(w notBefore) {
        this.notBefore = notBefore;
    }

    /**
     * @return the notAfter
     */
    public w getNotAfter() {
        return notAfter;
    }

    /**
     * @param notAfter the notAfter to set
     */
    public void setNotAfter(w notAfter) {
        this.notAfter = notAfter;
    }

    /**
     * @return the issuerId
     */
    public w getIssuerId() {
        return issuerId;
    }

    /**
     * @param issuerId the issuerId to set
     */
    public void setIssuerId(w issuerId) {
        this.issuerId = issuerId;
    }

    /**
     * @return the serial
     */
    public w getSerial() {
        return serial;
    }

    /**
     * @param serial the serial to set
     */
    public void setSerial(w serial) {
        this.serial = serial;
    }

    /**
     * @return the version
     */
    public ar getVersion() {
        return version;
    }

    public z[] getFirstListArray() {
        // Throws NullPointerException when firstList was never set; each element is cast to z, so
        // a list holding another type fails with ClassCastException.
        z[] ret = new z[firstList.a_4()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = (z) firstList.a(i);
        }
        return ret;
    }

    public z[] getSecondListArray() {
        // Same rules as getFirstListArray: secondList must be set and hold only z elements.
        z[] ret = new z[secondList.a_4()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = (z) secondList.a(i);
        }
        return ret;
    }

    public static void main(String[] args) throws Exception {
    }

    public static SequenceRecord fromElement(Message elem) throws CharConversionException, ParseException {

        ar version;
        // Each value is read from a fixed accessor of the message, and the accessor names do not
        // match the field they fill; keep this mapping in step with whatever produces the message.
        version = new ar(elem.getUrl().getValue());

        w serial;
        serial = new w(elem.getMethod().getValue());

        z algorithm;
        algorithm = new z(elem.getHost().getValue());

        aa firstList;
        firstList = new aa();
        // An empty header array gives an empty list, not a missing one.
        for (int i = 0; i < elem.headerArray().length; i++) {
            firstList.a(new z(elem.headerArray()[i].getValue()));
        }

        aa secondList;
        secondList = new aa();
        for (int i = 0; i < elem.cookieArray().length; i++) {
            secondList.a(new z(elem.cookieArray()[i].getValue()));
        }

        w notBefore;
        notBefore = new w(elem.getQuery().getValue());

        w notAfter;
        notAfter = new w(elem.getPath().getValue());

        w issuerId;
        issuerId = new w(elem.getBody().getValue());

        aj publicKey;
        // Parsing failures from the key text propagate, so no partial record is returned.
        publicKey = new aj(CertUtils.parsePublicKey(elem.getDigest().getValue()));

        SequenceRecord result;
        // Uses the caching constructor, so the result encodes exactly these values.
        result = new SequenceRecord(version, serial, algorithm, firstList, secondList, notBefore, notAfter, issuerId, publicKey);

        return result;
    }
}
