/*
 * Holds nine ASN.1 values in a fixed order and DER-encodes them as a universal SEQUENCE. Values
 * arrive through the nine-argument constructor, which SequenceModule.decode and fromElement both
 * use, or through the no-argument constructor followed by setters. The nine-argument constructor
 * also caches a SEQUENCE, and encode writes that cached sequence when it exists. Otherwise encode
 * builds a fresh sequence from the current fields. fromElement converts the text values of a
 * Message into the nine fields.
 */
package pl.com.galmelix.asn1;


import pl.com.galmelix.crypto.common.utils.DateUtils;
import java.io.CharConversionException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.PrintableString;
import org.mozilla.jss.asn1.UTF8String;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.xml.account.Message;

public class SequenceRecord implements ASN1Value {

    /**
     * Set only by the nine-argument constructor and left null by the no-argument one. Which of
     * these two happened decides whether setter changes reach the encoding.
     */
    SEQUENCE sequence;

    private INTEGER version;
    private PrintableString serial;
    private UTF8String algorithm;
    private SEQUENCE firstList;
    private SEQUENCE secondList;
    private PrintableString notBefore;
    private PrintableString notAfter;
    private PrintableString issuerId;
    private GeneralizedTime publicKey;

    /**
     * The universal SEQUENCE tag, also handed to SequenceModule through getSequenceTag so that
     * decoding and encoding agree.
     */
    private static final Tag tag = SEQUENCE.TAG;

    /**
     * One shared decoder. SequenceModule's constructor builds its template when this class is
     * initialised.
     */
    private static final SequenceModule module = new SequenceModule();

    /**
     * Starts at version 1 with every other field null and no cached sequence, so encode always
     * builds from the fields as they stand at call time.
     */
    public SequenceRecord() {
        this.version = new INTEGER(1L);
        this.serial = null;
        this.algorithm = null;
        this.firstList = null;
        this.secondList = null;
        this.notBefore = null;
        this.notAfter = null;
        this.issuerId = null;
        this.publicKey = null;
    }

    public SequenceRecord(INTEGER version, PrintableString serial, UTF8String algorithm, SEQUENCE firstList, SEQUENCE secondList, PrintableString notBefore, PrintableString notAfter, PrintableString issuerId, GeneralizedTime publicKey) {
        this.version = version;
        this.serial = serial;
        this.algorithm = algorithm;
        this.firstList = firstList;
        this.secondList = secondList;
        this.notBefore = notBefore;
        this.notAfter = notAfter;
        this.issuerId = issuerId;
        this.publicKey = publicKey;

        // The cached sequence refers to the same element objects that were passed in, and later
        // setter calls do not rebuild it.
        this.sequence = new SEQUENCE();
        this.sequence.addElement(version);
        this.sequence.addElement(serial);
        this.sequence.addElement(algorithm);
        this.sequence.addElement(firstList);
        this.sequence.addElement(secondList);
        this.sequence.addElement(notBefore);
        this.sequence.addElement(notAfter);
        this.sequence.addElement(issuerId);
        this.sequence.addElement(publicKey);
    }

    /**
     * The element order must match SequenceModule's template so that an encoded record decodes
     * back into the same positions.
     */
    private SEQUENCE buildSequence() {
        SEQUENCE ret;
        ret = new SEQUENCE();
        ret.addElement(version);
        ret.addElement(serial);
        ret.addElement(algorithm);
        ret.addElement(firstList);
        ret.addElement(secondList);
        ret.addElement(notBefore);
        ret.addElement(notAfter);
        ret.addElement(issuerId);
        ret.addElement(publicKey);
        return ret;
    }

    @Override
    public Tag getTag() {
        return tag;
    }

    @Override
    public void encode(OutputStream sink) throws IOException {
        // without a prebuilt sequence, encode a fresh one from the current fields
        SEQUENCE seq = sequence;
        // For example, after new SequenceRecord() and setSerial(s), sequence is still null, so the
        // encoded output includes s.
        if (seq == null) {
            seq = buildSequence();
        }

        seq.encode(sink);
    }

    @Override
    public void encode(Tag tag, OutputStream derOut) throws IOException {
        SEQUENCE seq = sequence;
        if (seq == null) {
            seq = buildSequence();
        }
        // Encodes the same contents under the caller's tag in place of the universal SEQUENCE tag,
        // which is implicit tagging.
        seq.encode(tag, derOut);
    }

    /**
     * Package-private, so SequenceModule can match and decode against the same tag.
     */
    static Tag getSequenceTag() {
        return tag;
    }

    public static SequenceModule getModule() {
        return module;
    }

    /**
     * @return the publicKey
     */
    public GeneralizedTime getPublicKey() {
        return publicKey;
    }

    /**
     * @param publicKey the publicKey to set
     */
    public void setPublicKey(GeneralizedTime publicKey) {
        // Updates only the field. A record made by the nine-argument constructor keeps encoding
        // its cached sequence.
        this.publicKey = publicKey;
    }

    /**
     * @return the firstList
     */
    public SEQUENCE getFirstList() {
        return firstList;
    }

    /**
     * @param firstList the firstList to set
     */
    public void setFirstList(SEQUENCE firstList) {
        this.firstList = firstList;
    }

    /**
     * @return the algorithm
     */
    public UTF8String getAlgorithm() {
        return algorithm;
    }

    /**
     * @param algorithm the algorithm to set
     */
    public void setAlgorithm(UTF8String algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * @return the secondList
     */
    public SEQUENCE getSecondList() {
        return secondList;
    }

    /**
     * @param secondList the secondList to set
     */
    public void setSecondList(SEQUENCE secondList) {
        this.secondList = secondList;
    }

    /**
     * @return the notBefore
     */
    public PrintableString getNotBefore() {
        return notBefore;
    }

    /**
     * @param notBefore the notBefore to set
     */
    public void setNotBefore(PrintableString notBefore) {
        this.notBefore = notBefore;
    }

    /**
     * @return the notAfter
     */
    public PrintableString getNotAfter() {
        return notAfter;
    }

    /**
     * @param notAfter the notAfter to set
     */
    public void setNotAfter(PrintableString notAfter) {
        this.notAfter = notAfter;
    }

    /**
     * @return the issuerId
     */
    public PrintableString getIssuerId() {
        return issuerId;
    }

    /**
     * @param issuerId the issuerId to set
     */
    public void setIssuerId(PrintableString issuerId) {
        this.issuerId = issuerId;
    }

    /**
     * @return the serial
     */
    public PrintableString getSerial() {
        return serial;
    }

    /**
     * @param serial the serial to set
     */
    public void setSerial(PrintableString serial) {
        this.serial = serial;
    }

    /**
     * @return the version
     */
    public INTEGER getVersion() {
        return version;
    }

    /**
     * Copies the items into a new array in their order. Throws NullPointerException if firstList
     * is null, as after the no-argument constructor with no setter call.
     */
    public UTF8String[] getFirstListArray() {
        UTF8String[] ret = new UTF8String[firstList.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = (UTF8String) firstList.elementAt(i);
        }
        return ret;
    }

    /**
     * Works like getFirstListArray, but for secondList.
     */
    public UTF8String[] getSecondListArray() {
        UTF8String[] ret = new UTF8String[secondList.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = (UTF8String) secondList.elementAt(i);
        }
        return ret;
    }

    public static void main(String[] args) throws Exception {
    }

    /**
     * Maps a Message to the nine fields in turn: url to the INTEGER, method to serial, host to
     * algorithm, headers and cookies to the two lists, query, path and body to three
     * PrintableStrings, and digest to the GeneralizedTime.
     */
    public static SequenceRecord fromElement(Message elem) throws CharConversionException, ParseException {

        INTEGER version;
        // The url text is read as a decimal number, so "2" becomes version 2.
        version = new INTEGER(elem.getUrl().getValue());

        PrintableString serial;
        serial = new PrintableString(elem.getMethod().getValue());

        UTF8String algorithm;
        algorithm = new UTF8String(elem.getHost().getValue());

        SEQUENCE firstList;
        firstList = new SEQUENCE();
        // Headers are kept in array order. An empty header array yields an empty SEQUENCE rather
        // than null.
        for (int i = 0; i < elem.headerArray().length; i++) {
            firstList.addElement(new UTF8String(elem.headerArray()[i].getValue()));
        }

        SEQUENCE secondList;
        secondList = new SEQUENCE();
        for (int i = 0; i < elem.cookieArray().length; i++) {
            secondList.addElement(new UTF8String(elem.cookieArray()[i].getValue()));
        }

        PrintableString notBefore;
        // PrintableString allows only letters, digits, space and ' ( ) + , - . / : = ?, so a query
        // such as "a=1&b=2" fails on '&' with CharConversionException.
        notBefore = new PrintableString(elem.getQuery().getValue());

        PrintableString notAfter;
        notAfter = new PrintableString(elem.getPath().getValue());

        PrintableString issuerId;
        issuerId = new PrintableString(elem.getBody().getValue());

        GeneralizedTime publicKey;
        // The GeneralizedTime is built from the Date that DateUtils.parseDate returns for the
        // digest text.
        publicKey = new GeneralizedTime(DateUtils.parseDate(elem.getDigest().getValue()));

        SequenceRecord result;
        result = new SequenceRecord(version, serial, algorithm, firstList, secondList, notBefore, notAfter, issuerId, publicKey);

        return result;
    }
}
