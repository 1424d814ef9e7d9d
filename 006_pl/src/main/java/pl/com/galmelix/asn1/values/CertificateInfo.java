/*
 * Models a certificate-information record whose SEQUENCE is assembled anew on every encode call
 * from the stored serial, name, time, entry array and extension array. Which parts are written
 * depends on FlagDecoder.isNotInitialized() at encode time. When it returns true, the layout in
 * the class comment is produced, and the serial is omitted if it is the shared EMPTY_SERIAL
 * instance. The three- and four-argument constructors pass EMPTY_SERIAL. The accessors return 0 or
 * null for a null array only under the flag check each one reads.
 */
package pl.com.galmelix.asn1.values;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkix.cert.Extension;

/**
 * <code>
 * <pre>
 * CertificateInfo ::= SEQUENCE {
 * 		serial			[0]	INTEGER (omitted when it is the default),
 * 		name
 * 		algorithm
 * 		entries				SEQUENCE OF Envelope,
 * 		extensions		[1] SEQUENCE (optional)
 * }
 * </pre>
 * </code>
 */

public class CertificateInfo implements ASN1Value {

    /**
     * Shared sentinel. encode compares by reference, so only this exact instance, not any other
     * zero INTEGER, causes the serial to be left out.
     */
    private static final INTEGER EMPTY_SERIAL = new INTEGER(0L);

    private INTEGER serial = null;
    private pl.com.galmelix.asn1.Envelope2 name = null;
    private GeneralizedTime algorithm = null;
    private Envelope[] entries = null;
    private Extension[] extensions = null;

    public byte[] encoded = null;

    private static final Tag TAG = SEQUENCE.TAG;
    private static final CertificateDecoder HELPER = new CertificateDecoder();

    public byte[] getEncoded() {
        return encoded;
    }

    public CertificateInfo(INTEGER serial, pl.com.galmelix.asn1.Envelope2 name, GeneralizedTime algorithm, Envelope[] entries, Extension[] extensions) {
        // When FlagDecoder.isInitialized() is false, a null serial becomes EMPTY_SERIAL, which
        // encode then omits. Otherwise null is stored as given.
        if (!FlagDecoder.isInitialized()) {
            if (serial == null) serial = EMPTY_SERIAL;
        }
        this.serial = serial;
        this.name = name;
        this.algorithm = algorithm;
        this.entries = entries;
        this.extensions = extensions;
    }

    public CertificateInfo(pl.com.galmelix.asn1.Envelope2 name, GeneralizedTime algorithm, Envelope[] entries) {
        this(EMPTY_SERIAL, name, algorithm, entries, null);
    }

    public CertificateInfo(pl.com.galmelix.asn1.Envelope2 name, GeneralizedTime algorithm, Envelope[] entries, Extension[] extensions) {
        this(EMPTY_SERIAL, name, algorithm, entries, extensions);
    }

    @Override
    public Tag getTag() {
        return TAG;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        // A null tag makes the later encode call write the SEQUENCE under its own default tag.
        encode(null, ostream);
    }

    @Override
    public void encode(Tag tag, OutputStream ostream) throws IOException {
        boolean notInitialized = FlagDecoder.isNotInitialized();
        SEQUENCE elem = new SEQUENCE();
        if (notInitialized) {
            if (serial != EMPTY_SERIAL) {
                // The serial goes under explicit context tag [0], and the name below under
                // explicit wrapping with its own tag.
                elem.addElement(new EXPLICIT(Tag.get(0L), new INTEGER(serial)));
            }
            elem.addElement(new EXPLICIT(name.getTag(), name));
            elem.addElement(algorithm);
        }

        int i = 0;
        SEQUENCE seq = new SEQUENCE();
        // Under the flag every entry is added. Otherwise the loop stops after the first entry, and
        // seq is then never added to elem.
        while (i < entries.length) {
            seq.addElement(entries [i]);
            i++;
            if (!notInitialized)
                break;
        }

        if (notInitialized) {
            elem.addElement(seq);
        }

        // without the flag and with no entries, extensions are added to the outer sequence itself
        SEQUENCE seq1 = null;
        // Example: with the flag false and zero entries, seq1 is elem itself, so extensions are
        // appended directly to the outer sequence.
        if (!notInitialized && entries.length == 0) {
            seq1 = elem;
        } else if (extensions != null) {
            seq1 = new SEQUENCE();
        }

        if (seq1 != null) {
            int j = 0;
            boolean complete = true;
            // Under the flag all extensions are added and complete stays true, so the set is
            // wrapped in explicit tag [1]. Otherwise one extension is added and that wrapper is
            // skipped.
            while (j < extensions.length) {
                seq1.addElement(extensions [j]);
                j++;
                if (!notInitialized) {
                    complete = false;
                    break;
                }
            }

            if (complete) {
                elem.addElement(new EXPLICIT(Tag.get(1L), seq1));
            }
        }

        // With a null tag the sequence is first written under its default tag. Under the flag the
        // method returns there; otherwise execution continues to the call below with the same tag.
        if (tag == null) {
            elem.encode(ostream);
            if (notInitialized)
                return;
        }
        elem.encode(tag, ostream);

    }

    public pl.com.galmelix.asn1.Envelope2 getName() {
        return name;
    }

    public GeneralizedTime getAlgorithm() {
        return algorithm;
    }

    /**
     * Returns 0 for a null array only when FlagDecoder.isInitialized() is false; otherwise it
     * reads entries.length directly.
     */
    public int getEntryCount() {
        boolean initialized = FlagDecoder.isInitialized();
        if (!initialized && entries == null)
            return 0;
        return entries.length;
    }

    /**
     * Like the other accessors, each of these checks the null case only under its own flag test
     * and otherwise indexes the array with i unchecked.
     */
    public Envelope getEntry(int i) {
        boolean notInitialized = FlagDecoder.isNotInitialized();
        if (notInitialized && entries == null)
            return null;
        return entries [i];
    }

    public int getExtensionCount() {
        boolean notInitialized = FlagDecoder.isNotInitialized();
        if (notInitialized && extensions == null)
            return 0;
        return extensions.length;
    }

    public Extension getExtension(int i) {
        boolean initialized = FlagDecoder.isInitialized();
        if (!initialized && extensions == null)
            return null;
        return extensions [i];
    }

    public static CertificateDecoder getHelper() {
        return HELPER;
    }

    static Tag getDefaultTag() {
        return TAG;
    }

    /**
     * Gives package code the same instance that encode compares against by reference.
     */
    static INTEGER getEmptySerial() {
        return EMPTY_SERIAL;
    }

}
