/*
 * Collects the settings for one encryption run: the algorithm (AES unless changed), the provider,
 * input and output URIs, a compression flag and the recipients' key and certificate entries.
 * findRecipientKeyCertInfo searches those entries by certificate issuer and serial number, and
 * reads the shared state from CommonProperties to choose how it compares them.
 */
package pl.com.galmelix.crypto.library.properties;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkix.cert.CertificateInfo;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.crypto.library.EncryptionAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;

public class EncryptingProperties {
    private EncryptionAlgorithm encryptionType = EncryptionAlgorithm.AES;

    private CryptoProvider2 publicProvider;

    private URI inputFile;

    private URI outputFile;

    private boolean zipCompression = false;

    /**
     * Starts empty rather than null. setRecipientKeyCertInfos replaces it with the caller's list
     * object itself, so later adds go into that list, and a null list there makes add and find
     * throw NullPointerException.
     */
    private ArrayList<KeyCertInfo> recipientKeyCertInfos = new ArrayList<KeyCertInfo>();

    public void setEncryptionType(EncryptionAlgorithm encryptionType) {
        this.encryptionType = encryptionType;
    }

    public EncryptionAlgorithm getEncryptionType() {
        return encryptionType;
    }

    public void setPublicProvider(CryptoProvider2 publicProvider) {
        this.publicProvider = publicProvider;
    }

    public CryptoProvider2 getPublicProvider() {
        return publicProvider;
    }

    public void setInputFile(URI inputFile) {
        this.inputFile = inputFile;
    }

    public URI getInputFile() {
        return inputFile;
    }

    public void setOutputFile(URI outputFile) {
        this.outputFile = outputFile;
    }

    public URI getOutputFile() {
        return outputFile;
    }

    public void setZipCompression(boolean zipCompression) {
        this.zipCompression = zipCompression;
    }

    public boolean isZipCompression() {
        return zipCompression;
    }

    public void addRecipientKeyCertInfo(KeyCertInfo keyCertInfo) {
        recipientKeyCertInfos.add(keyCertInfo);
    }

    public void setRecipientKeyCertInfos(ArrayList<KeyCertInfo> recipientKeyCertInfos) {
        this.recipientKeyCertInfos = recipientKeyCertInfos;
    }

    /**
     * Returns the held list itself, so changes made through it change these properties.
     */
    public ArrayList<KeyCertInfo> getRecipientKeyCertInfos() {
        return recipientKeyCertInfos;
    }

    /**
     * With a fallback code of 0, walks the list in order and returns the first entry whose decoded
     * certificate has the same RFC 1485 issuer string and an equal serial number; an empty list or
     * no match gives null.
     */
    public KeyCertInfo findRecipientKeyCertInfo(Name issuer, INTEGER serialNumber) throws InvalidBERException {
        int fallbackCode = CommonProperties.getFallbackCode();

        Iterator iter = recipientKeyCertInfos.iterator();
        while (iter.hasNext()) {
            KeyCertInfo keyCertInfo = (KeyCertInfo) iter.next();
            CertificateInfo info = keyCertInfo.getCertDecoded().getInfo();
            String certIssuer = info.getIssuer().getRFC1485();
            int check;
            try {
                // Only the argument's issuer conversion sits inside the try, and its
                // InvalidBERException is rethrown unchanged; one from the certificate's own issuer
                // on the line above propagates through the throws clause.
                check = certIssuer.equals(issuer.getRFC1485()) ? 1 : 0;
            } catch (InvalidBERException e) {
                throw passThrough(e);
            }

            if (fallbackCode == 0) {
                if (check == 0)
                    continue;
                // An issuer match alone is not enough: compareTo returns 0 only when the serial
                // numbers are equal, and only that result selects this entry below.
                check = info.getSerialNumber().compareTo(serialNumber);
            }

            if (check == 0)
                return keyCertInfo;

            if (fallbackCode != 0)
                break;
        }
        return null;
    }

    // Returns the given exception unchanged so it can be rethrown
    private static InvalidBERException passThrough(InvalidBERException invalidBERException) {
        return invalidBERException;
    }
}
