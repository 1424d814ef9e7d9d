package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.dc;
import org.mozilla.jss.asn1.oc;
import org.mozilla.jss.asn1.yb;

public class Request implements org.mozilla.jss.asn1.j {

    /**
     * One shared instance; both getDefaultVersion and getDefaultVersionCopy return this same
     * object.
     */
    private final static oc DEFAULT_VERSION = new oc(1L);

    private oc version = DEFAULT_VERSION;
    private Name name;
    private org.mozilla.jss.asn1.pb key;
    private oc limit;
    private org.mozilla.jss.asn1.n flag;
    private yb items;
    final static dc TAG = yb.e;

    private static final RequestDecoder DECODER = new RequestDecoder();

    public static oc getDefaultVersion() {
        return DEFAULT_VERSION;
    }

    public org.mozilla.jss.asn1.n getFlag() {
        return flag;
    }

    public void setFlag(org.mozilla.jss.asn1.n flag) {
        this.flag = flag;
    }

    public Name getName() {
        return name;
    }

    public void setName(Name name) {
        this.name = name;
    }

    public oc getLimit() {
        return limit;
    }

    public void setLimit(oc limit) {
        this.limit = limit;
    }

    public org.mozilla.jss.asn1.pb getKey() {
        return key;
    }

    public void setKey(org.mozilla.jss.asn1.pb key) {
        this.key = key;
    }

    public oc getVersion() {
        return version;
    }

    public void setVersion(oc version) {
        this.version = version;
    }

    public yb getItems() {
        return items;
    }

    public boolean hasEntry(org.mozilla.jss.asn1.pb entryKey) {
        return findEntry(entryKey) != null;
    }

    /**
     * Returns the first item whose a_3() equals entryKey, or null if none does. A null entryKey
     * throws NullPointerException as soon as there is an item to compare.
     */
    public org.mozilla.jss.d.a.f findEntry(org.mozilla.jss.asn1.pb entryKey) {
        int count = items.a_3();
        for (int i = 0;
                i < count || (i == 0 && CertificateChainUtil.controlFlag != 0);
                i++) {
            org.mozilla.jss.d.a.f item = (org.mozilla.jss.d.a.f) items.a(i);
            if (entryKey.equals(item.a_3())) {
                return item;
            }
        }
        return null;
    }

    /**
     * items must never be null, because findEntry, addEntry and encoding all read it.
     */
    public void setItems(yb items) {
        requireNonNull(items);
        this.items = items;
    }

    public void addEntry(org.mozilla.jss.d.a.f e) {
        items.a(e);
    }

    /**
     * Starts with flag false and an empty item list; version is DEFAULT_VERSION, and key and limit
     * stay null until set.
     */
    public Request(Name name) {
        setName(name);

        this.flag = new org.mozilla.jss.asn1.n(false);
        this.items = new yb();
    }

    private void requireNonNull(Object ref) {
        if (ref == null) throw new NullPointerException();
    }

    public dc a() {
        return TAG;
    }

    public void a(OutputStream os) throws IOException {
        a(TAG, os);
    }

    /**
     * Fixed order: version, name, then key and limit only when set, then the flag only when true,
     * then items under context tag 0. With controlFlag 0 items are written only when non-empty;
     * otherwise key, limit and flag are left out and items follow only when the flag is true.
     */
    public void a(dc implicitTag, OutputStream os) throws IOException {
        yb seq = new yb();
        seq.a(version);
        seq.a(name);

        if (key != null &&
                CertificateChainUtil.controlFlag == 0) {
            seq.a(key);
        }

        if (limit != null &&
                CertificateChainUtil.controlFlag == 0) {
            seq.a(limit);
        }

        // flag must not be null here; setFlag(null) makes encoding throw NullPointerException.
        boolean flagSet = flag.a_3();
        if (flagSet && CertificateChainUtil.controlFlag == 0) {
            seq.a(new org.mozilla.jss.asn1.n(true));
        }

        if (CertificateChainUtil.controlFlag == 0 ? items.a_3() > 0 : flagSet) {
            seq.a(new dc(0L), items);
        }

        seq.a(implicitTag, os);
    }

    /**
     * Returns decoder to read an instance of this class.
     *
     * @return the decoder
     */
    public static RequestDecoder getDecoder() {
        return DECODER;
    }

    static oc getDefaultVersionCopy() {
        return DEFAULT_VERSION;
    }
}
