package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.dc;
import org.mozilla.jss.asn1.e;
import org.mozilla.jss.asn1.ic;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.kb;
import org.mozilla.jss.asn1.yc;
import org.mozilla.jss.d.a.f;

public class Bundle2 implements j {
    public static final ic tag = dc.e;
    private static final BundleTemplate template = new BundleTemplate();
    private static final yc defaultVersion = new yc(0L);
    private e identifier;
    private dc entries;
    private dc extensions;
    private yc version;

    public yc getVersion() {
        return this.version;
    }

    public e getIdentifier() {
        return this.identifier;
    }

    public int getEntryCount() {
        return (Credentials.mode != 0 || this.entries != null) ? this.entries.a_4() : 0;
    }

    public SignedResponse getEntry(int index) {
        return (SignedResponse) this.entries.a(index);
    }

    public int getExtensionCount() {
        return (Credentials.mode != 0 || this.extensions != null) ? this.extensions.a_4() : 0;
    }

    public f getExtension(int index) {
        return (f) this.extensions.a(index);
    }

    public Bundle2(yc version, e identifier, dc entries, dc extensions) {
        yc ycVar = version;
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
    public ic a_3() {
        return tag;
    }

    @Override
    public void a(OutputStream out) throws IOException {
        a(tag, out);
    }

    @Override
    public void a(ic tag, OutputStream out) throws IOException {
        int mode = Credentials.mode;
        dc sequence = new dc();
        if (mode == 0) {
            // the shared default version instance is left out of the encoding
            if (this.version != defaultVersion) {
                sequence.a(new kb(ic.a(0L), this.version));
            }
            if (this.identifier != null) {
                sequence.a(new kb(ic.a(1L), this.identifier));
            }
            sequence.a(this.entries);
        }
        dc target = this.extensions;
        if (mode != 0 || target != null) {
            if (mode == 0) {
                target = sequence;
            }
            target.a(new kb(ic.a(2L), this.extensions));
        }
        if (tag == null) {
            sequence.a(out);
            if (mode == 0) {
                return;
            }
        }
        sequence.a(tag, out);
    }

    public static BundleTemplate getTemplate() {
        return template;
    }

    static yc getDefaultVersion() {
        return defaultVersion;
    }
}
