/*
 * Models a SEQUENCE value holding an optional version under explicit tag [0], an optional
 * identifier under [1], a required sequence of SignedResponse entries and an optional sequence of
 * extensions under [2]. Instances come from the constructor or from BundleTemplate.decode, which
 * passes the shared default version when no version was decoded. The getters read the stored
 * fields, and encode assembles a fresh SEQUENCE on each call. Several branches depend on
 * Credentials.mode, and the behaviour described in these comments is the path taken when it is 0.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkix.cert.Extension;

public class Bundle2 implements ASN1Value {
    public static final Tag tag = SEQUENCE.TAG;
    private static final BundleTemplate template = new BundleTemplate();
    /**
     * Shared instance that stands for an absent version; encode recognises it by reference, so it
     * must be this exact object and not just any INTEGER with value 0.
     */
    private static final INTEGER defaultVersion = new INTEGER(0L);
    private ANY identifier;
    private SEQUENCE entries;
    private SEQUENCE extensions;
    private INTEGER version;

    public INTEGER getVersion() {
        return this.version;
    }

    public ANY getIdentifier() {
        return this.identifier;
    }

    public int getEntryCount() {
        // With mode 0, a null entries sequence reports zero entries instead of being dereferenced.
        return (Credentials.mode != 0 || this.entries != null) ? this.entries.size() : 0;
    }

    public SignedResponse getEntry(int index) {
        return (SignedResponse) this.entries.elementAt(index);
    }

    public int getExtensionCount() {
        return (Credentials.mode != 0 || this.extensions != null) ? this.extensions.size() : 0;
    }

    public Extension getExtension(int index) {
        return (Extension) this.extensions.elementAt(index);
    }

    public Bundle2(INTEGER version, ANY identifier, SEQUENCE entries, SEQUENCE extensions) {
        INTEGER ycVar = version;
        // Under mode 0 a null version becomes the shared default, so encode later leaves the [0]
        // element out, whereas a caller passing its own new INTEGER(0) gets that element written
        // explicitly.
        if (Credentials.mode == 0) {
            if (version == null) {
                ycVar = defaultVersion;
            } else {
                ycVar = version;
            }
        }
        this.version = ycVar;
        this.identifier = identifier;
        this.entries = entries;
        this.extensions = extensions;
    }

    @Override
    public Tag getTag() {
        return tag;
    }

    @Override
    public void encode(OutputStream out) throws IOException {
        encode(tag, out);
    }

    @Override
    public void encode(Tag tag, OutputStream out) throws IOException {
        int mode = Credentials.mode;
        SEQUENCE sequence = new SEQUENCE();
        if (mode == 0) {
            // the shared default version instance is left out of the encoding
            if (this.version != defaultVersion) {
                sequence.addElement(new EXPLICIT(Tag.get(0L), this.version));
            }
            if (this.identifier != null) {
                sequence.addElement(new EXPLICIT(Tag.get(1L), this.identifier));
            }
            sequence.addElement(this.entries);
        }
        // With mode 0, extensions are appended as [2] only when non-null, so a null extensions
        // field yields a SEQUENCE of at most three elements.
        SEQUENCE target = this.extensions;
        if (mode != 0 || target != null) {
            if (mode == 0) {
                target = sequence;
            }
            target.addElement(new EXPLICIT(Tag.get(2L), this.extensions));
        }
        // A null tag encodes with SEQUENCE's own tag; otherwise the supplied tag replaces it, as
        // when Bundle2 is nested under an implicit tag.
        if (tag == null) {
            sequence.encode(out);
            if (mode == 0) {
                return;
            }
        }
        sequence.encode(tag, out);
    }

    public static BundleTemplate getTemplate() {
        return template;
    }

    static INTEGER getDefaultVersion() {
        return defaultVersion;
    }
}
