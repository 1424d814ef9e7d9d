package pl.com.galmelix.localstore;

import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.asn1.DecodedObject;
import pl.com.galmelix.localstore.StoreKeys;

/**
 * Certificate Revocation List (CRL) container
 */
public class RevocationList implements StoreEntry {

    /**
     * Certificate Revocation List (CRL)
     */
    private DecodedObject crl = null;

    private DecodedObject caCert = null;

    private String name = "".intern();

    private List<String> tags = new ArrayList<String>();

    private List<DecodedObject> certificates = new ArrayList<>();

    public DecodedObject getCaCert() {
        return this.caCert;
    }

    public void setCaCert(DecodedObject crlCaCert) {
        this.caCert = crlCaCert;
    }

    public DecodedObject getCrl() {
        return this.crl;
    }

    public List<DecodedObject> getCertificates() {
        return this.certificates;
    }

    private void replaceCertificates(List<DecodedObject> updatedCertificates) {
        final StoreKeys[] keys = LocalStore.getKeys();
        certificates.clear();
        List<DecodedObject> target = updatedCertificates;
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

        if (keys == null) {
            target.name = name;
            if (tags == null) return;
            target = this;
        }

        target.tags = tags;
    }

    /**
     * Creates a CRL object from the DecodedObject instance
     */
    public RevocationList(DecodedObject crl, List<DecodedObject> checkedCertificates) {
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

        this.crl = DecodedObject.parse(value);
    }

    /**
     * Creates a CRL object with empty lists and given certificate revocation list (CRL)
     */
    public RevocationList(DecodedObject crl) {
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
        this.tags.clear();
        this.tags.addAll(tags);
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public StoreEntryType getType() {
        return StoreEntryType.CRL;
    }
}
