/*
 * Decodes a certificate-info SEQUENCE in two passes over the same stream. A read-ahead captures
 * the whole element as raw bytes, then the stream is reset and the SEQUENCE template from the
 * constructor decodes its five fields. The fields are turned into typed values (serial, name,
 * time, extensions, posting data) and passed to CertificateInfo, and the raw bytes are attached
 * afterwards.
 */
package pl.com.galmelix.asn1.values;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

/**
 * Decodes the certificate info sequence; the raw encoding read ahead from the stream is kept as well.
 *
 */
public class CertificateDecoder implements ASN1Template {

    /**
     * Built in the constructor; its element order defines the indices 0 to 4 that decode reads.
     */
    private SEQUENCE.Template templates;

    public boolean tagMatch(Tag tag) {
        return CertificateInfo.getDefaultTag().equals(tag);
    }

    public ASN1Value decode(Tag tag, InputStream in) throws InvalidBERException, IOException {
        byte[] encoded=null;
        try {
            // The read-ahead relies on mark and reset with a read limit of 30 bytes. Any exception
            // in this block is printed, leaves encoded null, and decoding goes on.
            in.mark(30);
            ASN1Template decoder = new ANY.Template();
            ANY enc =(ANY)  decoder.decode(in);
            encoded = enc.getEncoded();
            in.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
        SEQUENCE content = (SEQUENCE) templates.decode(tag, in);
        // When the optional [0] element is absent, the serial stays at CertificateInfo's empty
        // serial.
        INTEGER sn = CertificateInfo.getEmptySerial();
        EXPLICIT serialNumber = (EXPLICIT) content.elementAt(0);
        if (serialNumber != null &&  serialNumber.getTag().getNum()==0) {
            sn = (INTEGER) serialNumber.getContent();
        }
        pl.com.galmelix.asn1.Envelope2 name = null;
        // The name is kept as ANY and re-decoded from its full encoding, chosen by tag number: 1
        // gives a ChunkElement, 2 a HeaderElement, and any other number leaves name null.
        ANY nameTagged = (ANY) content.elementAt(1);
        if (nameTagged.getTag().getNum() == 1) {
            name = (pl.com.galmelix.asn1.ChunkElement) pl.com.galmelix.asn1.ChunkElement.getTemplate().decode(nameTagged.getTag(), new ByteArrayInputStream(nameTagged.getEncoded()));
        } else if (nameTagged.getTag().getNum() == 2) {
            name = (pl.com.galmelix.asn1.HeaderElement) pl.com.galmelix.asn1.HeaderElement.getTemplate().decode(nameTagged.getTag(), new ByteArrayInputStream(nameTagged.getEncoded()));
        }
        GeneralizedTime key = (GeneralizedTime) content.elementAt(2);
        SEQUENCE extensionNode = (SEQUENCE) content.elementAt(3);
        Envelope[] extensions = null;
        // An empty SEQUENCE OF leaves extensions null rather than a zero-length array; three
        // elements, for example, give an array of three Envelope values in the same order.
        if (extensionNode != null && extensionNode.size() > 0) {
            extensions = new Envelope[extensionNode.size()];
            for (int i = 0; i < extensionNode.size(); i++) {
                extensions[i] = (Envelope) extensionNode.elementAt(i);
            }
        }
        EXPLICIT postedDataNode = (EXPLICIT) content.elementAt(4);
        org.mozilla.jss.pkix.cert.Extension postingData[] = null;
        // Unlike the extensions, a present but empty [1] element yields a zero-length array, and
        // only absence gives null.
        if (postedDataNode != null) {
            SEQUENCE postingDataNode = (SEQUENCE) postedDataNode.getContent();
            postingData = new org.mozilla.jss.pkix.cert.Extension[postingDataNode.size()];
            for (int i = 0; i < postingData.length; i++) {
                postingData[i] = (org.mozilla.jss.pkix.cert.Extension) postingDataNode.elementAt(i);
            }
        }
        CertificateInfo info = new CertificateInfo(sn, name, key,  extensions, postingData);
        // The raw bytes are not a CertificateInfo constructor argument, so they are set on the
        // field afterwards.
        info.encoded=encoded;
        return info;
    }

    public ASN1Value decode(InputStream in) throws InvalidBERException, IOException {
        return decode(CertificateInfo.getDefaultTag(), in);
    }

    public CertificateDecoder() {
        templates = new SEQUENCE.Template();
        // Optional element 0 is an INTEGER explicitly tagged [0], which decode reads as the
        // serial.
        EXPLICIT.Template postingData = new EXPLICIT.Template(new Tag(0L), new INTEGER.Template());
        templates.addOptionalElement(postingData);
        templates.addElement(new ANY.Template());
        templates.addElement(new GeneralizedTime.Template());
        templates.addElement(new SEQUENCE.OF_Template(Envelope.getDecoder()));
        // Optional element 4 is a SEQUENCE OF Extension explicitly tagged [1], which decode reads
        // as posting data.
        EXPLICIT.Template posting = new EXPLICIT.Template(new Tag(1L), new SEQUENCE.OF_Template(org.mozilla.jss.pkix.cert.Extension.getTemplate()));
        templates.addOptionalElement(posting);


    }
}
