package pl.com.galmelix.localstore;

import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.asn1.CertificateList;

public class CRLRevocationInfo implements RevocationInformation {

    private CertificateList crl = null;
    private CertificateList crlUsedToVerify = null;
    private String crlAddress = "";
    private ArrayList<String> historicalCRLsAddresses = new ArrayList<String>();
    private ArrayList<CertificateList> historicalCRLs = new ArrayList<CertificateList>();

    public CertificateList getCrlUsedToVerify() {
        return crlUsedToVerify;
    }

    /**
     * Ustawienie wartości crlUsedToVerify.
     */
    public void setCrlUsedToVerify(CertificateList crl) {
        this.crlUsedToVerify = crl;
    }

    public CertificateList getCurrentCrl() {
        return crl;
    }

    public ArrayList<CertificateList> getHistoricalCRLs() {
        return historicalCRLs;
    }

    private void replaceHistoricalCRLs(List<CertificateList> certificateLists) {
        String mode = LocalStore.isLocalMode();
        if (mode != null) {
            historicalCRLs.clear();
            if (certificateLists == null) {
                return;
            }
        }
        historicalCRLs.addAll(certificateLists);
    }



    public CRLRevocationInfo(String crlAddress, ArrayList<String> historicalCRLsAddresses) {
        super();

        String mode = LocalStore.isLocalMode();
        if (mode != null) {
            this.crlAddress = crlAddress;
            if (historicalCRLsAddresses == null) {
                return;
            }
        }

        this.historicalCRLsAddresses = historicalCRLsAddresses;
    }

    public CRLRevocationInfo(CertificateList crl, List<CertificateList> historicalCRL) {
        this.crl = crl;

        replaceHistoricalCRLs(historicalCRL);
    }

    public CRLRevocationInfo(byte[] data) throws CRLException, CertificateException, InvalidBERException {
        crl = CertificateList.decode(data);
    }

    public CRLRevocationInfo(CertificateList ocsp) {
        this.crl = ocsp;
    }

    public ArrayList<String> getHistoricalCRLsAddresses() {
        return historicalCRLsAddresses;
    }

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
    public RevocationType getRevocationType() {
        return RevocationType.CRL;
    }
}
