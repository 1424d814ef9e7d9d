package pl.com.galmelix.asn1.values;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.an;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.d.a.f;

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

public class CertificateInfo implements j {

    private static final ay EMPTY_SERIAL = new ay(0L);

    private ay serial = null;
    private Name name = null;
    private an algorithm = null;
    private Envelope[] entries = null;
    private f[] extensions = null;

    public byte[] encoded = null;

    private static final ai TAG = ad.d;
    private static final CertificateDecoder HELPER = new CertificateDecoder();

    public byte[] getEncoded() {
        return encoded;
    }

    public CertificateInfo(ay serial, Name name, an algorithm, Envelope[] entries, f[] extensions) {
        if (!FlagDecoder.isInitialized()) {
            if (serial == null) serial = EMPTY_SERIAL;
        }
        this.serial = serial;
        this.name = name;
        this.algorithm = algorithm;
        this.entries = entries;
        this.extensions = extensions;
    }

    public CertificateInfo(Name name, an algorithm, Envelope[] entries) {
        this(EMPTY_SERIAL, name, algorithm, entries, null);
    }

    public CertificateInfo(Name name, an algorithm, Envelope[] entries, f[] extensions) {
        this(EMPTY_SERIAL, name, algorithm, entries, extensions);
    }

    @Override
    public ai a_3() {
        return TAG;
    }

    @Override
    public void a(OutputStream ostream) throws IOException {
        a(null, ostream);
    }

    @Override
    public void a(ai tag, OutputStream ostream) throws IOException {
        boolean flag = FlagDecoder.isNotInitialized();
        ad elem = new ad();
        if (flag) {
            if (serial != EMPTY_SERIAL) {
                elem.a(new K(ai.a(0L), new ay(serial)));
            }
            elem.a(new K(name.a_3(), name));
            elem.a(algorithm);
        }

        int i = 0;
        ad seq = new ad();
        while (i < entries.length) {
            seq.a(entries [i]);
            i++;
            if (!flag)
                break;
        }

        if (flag) {
            elem.a(seq);
        }

        // without the flag and with no entries, extensions are added to the outer sequence itself
        ad seq1 = null;
        if (!flag && entries.length == 0) {
            seq1 = elem;
        } else if (extensions != null) {
            seq1 = new ad();
        }

        if (seq1 != null) {
            int j = 0;
            boolean complete = true;
            while (j < extensions.length) {
                seq1.a(extensions [j]);
                j++;
                if (!flag) {
                    complete = false;
                    break;
                }
            }

            if (complete) {
                elem.a(new K(ai.a(1L), seq1));
            }
        }

        if (tag == null) {
            elem.a(ostream);
            if (flag)
                return;
        }
        elem.a(tag, ostream);

    }

    public Name getName() {
        return name;
    }

    public an getAlgorithm() {
        return algorithm;
    }

    public int getEntryCount() {
        boolean flag = FlagDecoder.isInitialized();
        if (!flag && entries == null)
            return 0;
        return entries.length;
    }

    public Envelope getEntry(int i) {
        boolean flag = FlagDecoder.isNotInitialized();
        if (flag && entries == null)
            return null;
        return entries [i];
    }

    public int getExtensionCount() {
        boolean flag = FlagDecoder.isNotInitialized();
        if (flag && extensions == null)
            return 0;
        return extensions.length;
    }

    public f getExtension(int i) {
        boolean flag = FlagDecoder.isInitialized();
        if (!flag && extensions == null)
            return null;
        return extensions [i];
    }

    public static CertificateDecoder getHelper() {
        return HELPER;
    }

    static ai getTag() {
        return TAG;
    }

    static ay getEmptySerial() {
        return EMPTY_SERIAL;
    }

}
