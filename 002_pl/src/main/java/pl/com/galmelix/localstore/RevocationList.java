/*
 * Holds one pl.com.galmelix.cert revocation list together with a name, tags, a CA entry and a list
 * of checked entries, and reports its kind through RevocationEntry. Each constructor first resets
 * every field to the same defaults. It then fills in either the name and tags, a list parsed from
 * raw bytes, a ready-made list, or a list plus checked entries. The getters return the live field
 * lists, so changes a caller makes to them show up here. Several branches depend on whether
 * LocalStore.getKeys() returns null.
 */
package pl.com.galmelix.localstore;

import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.localstore.StoreKeys;

/**
 * Certificate Revocation List (CRL) container
 */
public class RevocationList implements RevocationEntry {

    /**
     * Certificate Revocation List (CRL)
     */
    private pl.com.galmelix.cert.RevocationList crl = null;

    /**
     * Set only through setCaCert; no constructor fills it.
     */
    private pl.com.galmelix.cert.RevocationList caCert = null;

    private String name = "".intern();

    private List<String> tags = new ArrayList<String>();

    /**
     * The checked entries; they are filled by replaceCertificates in the two-argument constructor
     * and returned live by getCertificates.
     */
    private List<pl.com.galmelix.cert.RevocationList> certificates = new ArrayList<>();

    public pl.com.galmelix.cert.RevocationList getCaCert() {
        return this.caCert;
    }

    public void setCaCert(pl.com.galmelix.cert.RevocationList crlCaCert) {
        this.caCert = crlCaCert;
    }

    public pl.com.galmelix.cert.RevocationList getCrl() {
        return this.crl;
    }

    public List<pl.com.galmelix.cert.RevocationList> getCertificates() {
        return this.certificates;
    }

    /**
     * When getKeys() returns null, empties the held list and copies the given entries into it; a
     * null argument leaves the list empty.
     */
    private void replaceCertificates(List<pl.com.galmelix.cert.RevocationList> updatedCertificates) {
        final StoreKeys[] keys = LocalStore.getKeys();
        certificates.clear();
        List<pl.com.galmelix.cert.RevocationList> target = updatedCertificates;
        if (keys == null) {
            if (target == null) return;
            target = certificates;
        }
        target.addAll(updatedCertificates);
    }

    /**
     * Creates empty object with specified name
     */
    public RevocationList(String name, List<String> tags) {
        super();

        final StoreKeys[] keys = LocalStore.getKeys();
        this.crl = null;
        this.caCert = null;

        this.name = "".intern();
        this.tags = new ArrayList<>();
        this.certificates = new ArrayList<>();
        RevocationList target = this;

        // With getKeys() null the name is stored, and a null tags argument keeps the fresh empty
        // list; a non-null tags list is stored by reference, so later setTags calls change the
        // caller's own list.
        if (keys == null) {
            target.name = name;
            if (tags == null) return;
            target = this;
        }

        target.tags = tags;
    }

    /**
     * Creates a CRL object from the decoded CRL instance
     */
    public RevocationList(pl.com.galmelix.cert.RevocationList crl, List<pl.com.galmelix.cert.RevocationList> checkedCertificates) {
        this.crl = null;
        this.caCert = null;

        this.name = "".intern();
        this.tags = new ArrayList<>();
        this.certificates = new ArrayList<>();

        this.crl = crl;
        replaceCertificates(checkedCertificates);
    }

    /**
     * Creates a CRL object from the data bytes
     */
    public RevocationList(byte[] value) throws CRLException, CertificateException,
            InvalidBERException {
        super();

        this.crl = null;
        this.caCert = null;

        this.name = "".intern();
        this.tags = new ArrayList<>();
        this.certificates = new ArrayList<>();

        // Parsing is delegated to the cert package; its CRL, certificate or BER errors propagate,
        // so no object is created.
        this.crl = pl.com.galmelix.cert.RevocationList.parse(value);
    }

    /**
     * Creates a CRL object with empty lists and given certificate revocation list (CRL)
     */
    public RevocationList(pl.com.galmelix.cert.RevocationList crl) {
        super();

        this.crl = null;
        this.caCert = null;

        this.name = "".intern();
        this.tags = new ArrayList<>();
        this.certificates = new ArrayList<>();

        this.crl = crl;
    }

    public List<String> getTags() {
        return this.tags;
    }

    public void setTags(List<String> tags) {
        // Clears and refills the current list in place rather than replacing it, so any reference
        // obtained from getTags or passed to the constructor sees the new contents.
        this.tags.clear();
        this.tags.addAll(tags);
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Always CRL, whichever constructor built the object.
     */
    @Override
    public RevocationKind getKind() {
        return RevocationKind.CRL;
    }
}
