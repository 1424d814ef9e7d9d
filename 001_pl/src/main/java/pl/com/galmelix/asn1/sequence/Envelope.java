/*
 * Encodes and decodes a three-part ASN.1 SEQUENCE made of a Packet header, an AlgorithmIdentifier
 * and a BIT STRING content. The constructor builds the SEQUENCE once, and both encode methods
 * write that prebuilt value. Decoding runs through EnvelopeDecoder2, which reads the same three
 * elements in the same order and calls this constructor. A static block fills the string table,
 * the tag and the shared decoder. The test entry point decodes a file, walks the header
 * attributes, and saves and decodes two kinds of attribute value.
 */
package pl.com.galmelix.asn1.sequence;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.ObjectIds;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;

/**
 * Klasa de/kodująca sekwencję: nagłówek, informacja i zawartość.
 */
public class Envelope implements org.mozilla.jss.asn1.ASN1Value {

    private Packet header;
    private byte[] raw;
    private org.mozilla.jss.pkix.primitive.AlgorithmIdentifier info;
    private byte[] content;
    /**
     * Both encode methods write only this SEQUENCE, so the encoded form always comes from the
     * constructor arguments.
     */
    SEQUENCE encoder;
    /**
     * Set to the universal SEQUENCE tag in the static block; getTag, the default encode and
     * EnvelopeDecoder2.tagMatch all use it.
     */
    private static final Tag type;
    /**
     * A single decoder shared through getDecoder; it is created last in the static block, after
     * the tag.
     */
    private static final EnvelopeDecoder2 decoderInstance;
    /**
     * Five entries built by the static block; only main reads them, as file paths, printed labels
     * and an object identifier.
     */
    private static final String[] strings;

    public org.mozilla.jss.pkix.primitive.AlgorithmIdentifier getInfo() {
        return info;
    }

    public byte[] getRaw() {
        return raw;
    }

    public byte[] getContent() {
        return content;
    }

    /**
     * Elements are added as header, info, content, and this order must match EnvelopeDecoder2's
     * template order or decoding a re-encoded Envelope would fail.
     */
    public Envelope(Packet header, org.mozilla.jss.pkix.primitive.AlgorithmIdentifier info, byte[] content) throws IOException {
        this.header = header;
        this.raw = raw;
        this.info = info;
        this.content = content;
        encoder = new SEQUENCE();
        encoder.addElement(header);
        encoder.addElement(info);
        // The pad count of 0 marks every bit of the last byte as used; the decoder rejects any
        // other pad count, so decoded content always re-encodes with the same bits.
        encoder.addElement(new org.mozilla.jss.asn1.BIT_STRING(content, 0));
    }

    /**
     * Pobranie nagłówka
     */
    public Packet getHeader() {
        return header;
    }

    @Override
    public Tag getTag() {
        return type;
    }


    @Override
    public void encode(OutputStream outputStream) throws IOException {
        this.encode(type, outputStream);
    }

    @Override
    public void encode(Tag tag, OutputStream out) throws IOException {
        // Passing the caller's tag through allows implicit tagging when an Envelope is nested
        // inside another structure.
        encoder.encode(tag, out);
    }

    public static EnvelopeDecoder2 getDecoder() {
        return decoderInstance;
    }

    /**
     * static getter type
     */
    static Tag getEncodedType() {
        return type;
    }



    /**
     * TESTPoint
     */
    public static void main(String[] args) throws Exception {
        byte [] fileBytes = DataReader.readFromFile(strings[4]);

        /**
         * dekodowanie
         */
        EnvelopeDecoder2 decoder = new EnvelopeDecoder2();
        // The result is cast to Envelope, which holds when the decoder returns its own Envelope.
        Envelope envelope =  (Envelope) pl.com.galmelix.asn1.CertificateUtils.decode(decoder , fileBytes);
        System.out.println(strings[2] + envelope.getInfo().getOID().toDottedString());
        System.out.println(envelope.getHeader().toString());
        // Each attribute is expected to be an IdentifiedValue; its first part is an OID and its
        // second a collection whose element 0 is used.
        for(int i = 0; i < envelope.getHeader().getAttributes().size(); i++){
            IdentifiedValue identifiedValue = (IdentifiedValue) envelope.getHeader().getAttributes().elementAt(i);
            org.mozilla.jss.asn1.ASN1Value test3 = new OBJECT_IDENTIFIER(ObjectIds.VALUE_RECORD);
            // Two OIDs are recognised here, ObjectIds.VALUE_RECORD and the OID built from
            // strings[0]. In each case the first value is re-encoded, saved to a file and decoded
            // with the matching template. Any other OID only has its dotted form printed.
            if(identifiedValue.getFirst().equals(test3)){
                org.mozilla.jss.asn1.ASN1Value test2 = identifiedValue.getSecond().elementAt(0);
                java.io.ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Re-encoding gives standalone bytes that can be saved and then parsed by a
                // separate template.
                test2.encode(baos);
                // Zapis do pliku
                DataWriter.writeData(strings[3],baos.toByteArray());
                pl.com.galmelix.asn1.d.signed.ValueRecord inner = (pl.com.galmelix.asn1.d.signed.ValueRecord) org.mozilla.jss.asn1.ASN1Util.decode(
                        new pl.com.galmelix.asn1.d.signed.ValueRecordTemplate(), baos.toByteArray());
                System.out.println(inner.toString());
            } else if (identifiedValue.getFirst().equals(new OBJECT_IDENTIFIER(strings[0]))) {
                org.mozilla.jss.asn1.ASN1Value signature = identifiedValue.getSecond().elementAt(0);
                java.io.ByteArrayOutputStream baos = new ByteArrayOutputStream();
                signature.encode(baos);
                // Zapis do pliku
                DataWriter.writeData(strings[1],baos.toByteArray());
                pl.com.galmelix.a.d.asn1.SignedMessage sign = (pl.com.galmelix.a.d.asn1.SignedMessage) org.mozilla.jss.asn1.ASN1Util.decode(
                        new pl.com.galmelix.a.d.asn1.SignedMessageDecoder(), baos.toByteArray());
                System.out.println(sign.toString());
            }

            // Runs for every attribute, whichever branch was taken.
            System.out.println(identifiedValue.getFirst().toDottedString());

        }


    }


    static {
        // Odszyfrowanie tablicy napisów z dwóch bloków; każdy kolejny odcinek poprzedza znak z jego długością
        String[] array = new String[5];
        // Each piece of the current blob is XORed char by char with key ^ mask, where mask cycles
        // through seven values by position j % 7. For example, j = 0 with key 6 gives 6 ^ 70 = 64.
        // The first piece's length is the initial sch, and each later length is the char stored
        // just after the previous piece.
        int count = 0;
        String blob = "";
        int n = blob.length();
        int sch = 22;
        int key = 6;
        boolean secondBlob = false;
        // i starts at -1 and is incremented first, so the first piece starts at 0 and each later
        // piece starts just past its length char.
        for (int i = -1; ; ) {
            i++;
            char[] keyword = blob.substring(i, i + sch).toCharArray();
            int j = 0;
            do {
                char value = keyword[j];
                int mask;
                switch (j % 7) {
                    case 0: mask = 70; break;
                    case 1: mask = 8; break;
                    case 2: mask = 27; break;
                    case 3: mask = 111; break;
                    case 4: mask = 74; break;
                    case 5: mask = 84; break;
                    default: mask = 120; break;
                }
                keyword[j] = (char) (value ^ (key ^ mask));
                j++;
            } while (j < keyword.length);
            array[count++] = new String(keyword).intern();
            // After this addition i points at the char after the piece; while that is inside the
            // blob, it gives the next piece's length.
            if ((i += sch) < n) {
                sch = blob.charAt(i);
                continue;
            }
            if (secondBlob) {
                break;
            }
            // The second blob has its own first length and key (24 and 64); the loop stops once
            // that blob is used up.
            secondBlob = true;
            blob = "";
            n = blob.length();
            sch = 24;
            key = 64;
            i = -1;
        }
        strings = array;
        // The tag is assigned before the decoder is created.
        type = (SEQUENCE.TAG);
        decoderInstance = new EnvelopeDecoder2();
    }
}
