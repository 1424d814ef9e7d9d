/*
 * Holds CRL-based revocation data for a certificate: the current CRL, the CRL used for
 * verification, the distribution address, and historical CRLs with their addresses. Instances are
 * built from addresses, raw CRL bytes or already parsed lists, and getKind reports CRL. The
 * constructor taking addresses and replaceHistoricalCRLs behave differently depending on whether
 * LocalStore.mode is 0.
 */
package pl.com.galmelix.localstore;

import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.cert.RevocationList;

public class CRLRevocationInfo implements RevocationEntry {

    private RevocationList crl = null;
    private RevocationList crlUsedToVerify = null;
    private String crlAddress = "";
    private ArrayList<String> historicalCRLsAddresses = new ArrayList<String>();
    private ArrayList<RevocationList> historicalCRLs = new ArrayList<RevocationList>();

    public RevocationList getCrlUsedToVerify() {
        return crlUsedToVerify;
    }

    /**
     * Ustawienie wartości crlUsedToVerify.
     */
    public void setCrlUsedToVerify(RevocationList crl) {
        this.crlUsedToVerify = crl;
    }

    public RevocationList getCurrentCrl() {
        return crl;
    }

    /**
     * Returns the live list, so changes made by the caller change this object's state.
     */
    public ArrayList<RevocationList> getHistoricalCRLs() {
        return historicalCRLs;
    }

    /**
     * When LocalStore.mode is 0 the list is cleared first, and a null argument leaves it empty.
     * With any other mode the given CRLs are appended to the ones already held.
     */
    private void replaceHistoricalCRLs(List<RevocationList> certificateLists) {
        String mode = LocalStore.mode == 0 ? "" : null;
        if (mode != null) {
            historicalCRLs.clear();
            if (certificateLists == null) {
                return;
            }
        }
        historicalCRLs.addAll(certificateLists);
    }



    /**
     * With LocalStore.mode 0 the address is stored, and a null address list keeps the default
     * empty list. With any other mode crlAddress stays "" and the given list reference is stored
     * as is.
     */
    public CRLRevocationInfo(String crlAddress, ArrayList<String> historicalCRLsAddresses) {
        super();

        String mode = LocalStore.mode == 0 ? "" : null;
        if (mode != null) {
            this.crlAddress = crlAddress;
            if (historicalCRLsAddresses == null) {
                return;
            }
        }

        // Stored by reference, so a later setHistoricalCRLsAddresses clears and refills the
        // caller's own list.
        this.historicalCRLsAddresses = historicalCRLsAddresses;
    }

    public CRLRevocationInfo(RevocationList crl, List<RevocationList> historicalCRL) {
        this.crl = crl;

        replaceHistoricalCRLs(historicalCRL);
    }

    public CRLRevocationInfo(byte[] data) throws CRLException, CertificateException, InvalidBERException {
        // Parsing failures propagate as the declared exceptions, and the historical lists stay
        // empty.
        crl = RevocationList.parse(data);
    }

    public CRLRevocationInfo(RevocationList ocsp) {
        this.crl = ocsp;
    }

    public ArrayList<String> getHistoricalCRLsAddresses() {
        return historicalCRLsAddresses;
    }

    /**
     * Copies into the existing list instead of replacing it, so references obtained earlier from
     * the getter see the new contents.
     */
    public void setHistoricalCRLsAddresses(ArrayList<String> array) {
        historicalCRLsAddresses.clear();
        historicalCRLsAddresses.addAll(array);
    }

    public String getCRLAddress() {
        return crlAddress;
    }

    public void setCRLAddress(String address) {
        this.crlAddress = address;
    }

    @Override
    public RevocationKind getKind() {
        return RevocationKind.CRL;
    }
}
