/*
 * Works with certificates carried in signature data: it decodes whitespace-stripped base64 into
 * JSS certificates, picks one that is valid at a given date, computes SHA-256 fingerprints
 * returned as base64, prints a serial number and runs a crypto-only XAdES-BES check of a
 * signature. Two messages are decoded into a static array when the class loads. verifySignature
 * uses the first as a message key for its log line, and printSerial prints the second as a prefix.
 * Errors in decoding or hashing are printed and turned into null rather than thrown, so callers
 * have to expect null.
 */
package pl.com.galmelix.model;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.VerifyingAdapter;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.xml.engine.CertificateData;
import pl.com.galmelix.xml.model.DigitalIdentity;
import pl.com.galmelix.xml.model.Layout2;

/**
 * Narzędzia do operowania na podpisie elektronicznym i jego atrybutach.
 */
public class CertificateUtils {
    /**
     * Holds the two decoded messages; indices 0 and 1 are the only ones read.
     */
    private static final String[] messages;
    static {
        String[] str = new String[2];
        int strCount = 0;
        String strTableString = "";
        int splitSize = strTableString.length();
        // The first chunk has this fixed length of 14; each later chunk is preceded by a character
        // giving its length, which the increment at the loop top skips.
        char splitLen = 14;
        int characterPointer = -1;

        // Każdy fragment poprzedzony jest znakiem określającym jego długość
        while (true) {
            characterPointer++;
            String s = strTableString.substring(characterPointer, characterPointer + splitLen);
            char[] chars2 = s.toCharArray();

            for (int i = 0; i < chars2.length; i++) {
                int key;
                switch (i % 7) {
                    case 0:
                        key = 97;
                        break;
                    case 1:
                        key = 75;
                        break;
                    case 2:
                        key = 72;
                        break;
                    case 3:
                        key = 98;
                        break;
                    case 4:
                        key = 88;
                        break;
                    case 5:
                        key = 111;
                        break;
                    default:
                        key = 18;
                        break;
                }
                // Each character is XORed with 84 combined with a key chosen by its index modulo
                // 7; for example, index 9 gives 9 % 7 = 2 and key 72.
                chars2[i] = (char) (chars2[i] ^ (84 ^ key));
            }

            String tmp = new String(chars2).intern();
            str[strCount++] = tmp;

            // The walk ends once the pointer reaches the end of the string; more than two chunks
            // would overflow the two-slot array.
            if ((characterPointer += splitLen) >= splitSize)
                break;

            splitLen = strTableString.charAt(characterPointer);
        }

        messages = str;
    }

    /**
     * Zwraca skróty SHA-256 certyfikatów zapisanych w szczegółach podpisu.
     * @param signatureDetails Szczegóły podpisu
     * @return Lista skrótów (pusta, gdy brak informacji o podpisie)
     */
    public static List<String> collectCertHashes(Layout2 signatureDetails) throws InvalidBERException, ProviderException {
        
            List<String> hashes = new ArrayList<String>();
            
            // Without children the result is an empty list rather than null.
            if (signatureDetails.getChildren() == null)
                return hashes;
            
            List<DigitalIdentity> signatureInfo = signatureDetails.getChildren();
            
            for (DigitalIdentity info : signatureInfo) {
                
                CertificateData certificateBase64 = info.getLayout();
                // Entries without certificate data are skipped, but a failed hash still adds a
                // null entry because hashEncodedCertificate returns null.
                if (certificateBase64 != null)
                    hashes.add(hashEncodedCertificate(certificateBase64));
                
            }
            
            return hashes;
            
    }
    
    /**
     * Metoda tłumaczy certyfikat zakodowany w postaci BASE64 do postaci rozumianej przez JSS.
     * @param certificateBase64 Zakodowany certyfikat
     * @return Wartość bibliotek JSS
     */
    public static Certificate decodeCertificate(CertificateData certificateBase64) {

            if (certificateBase64 == null || certificateBase64.getBase64() == null)
                return null;
            
            final byte[] keyCertificate;
            
            Certificate certificate = null;
            
            try {
                
                // Surrounding whitespace and inner spaces are removed before base64 decoding, and
                // the bytes are then parsed with the JSS Certificate template.
                keyCertificate = (new PublicProvider()).b64ToBin(certificateBase64.getBase64().trim().replace(" ", ""));    
                certificate = (Certificate)ASN1Utils.decode(Certificate.getTemplate(), keyCertificate);
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            return certificate;
            
    }
    
    /**
     * Zwraca certyfikat ważny we wskazanej dacie; spośród kilku takich wybiera ten o najwcześniejszej dacie
     * odczytanej z jego danych.
     * @param certificatesBase64 Zakodowane certyfikaty
     * @param verificationDate Data weryfikacji ważności
     * @return Certyfikat spełniający opisane wymagania
     */
    public static Certificate findNewestValidCertificate(List<CertificateData> certificatesBase64, Date verificationDate) {

            Certificate newestCertificate = null;
            
            for (CertificateData certificateBase64 : certificatesBase64) {
                
                Certificate certificate = decodeCertificate(certificateBase64);
    
                // Undecodable entries and those not valid at verificationDate are skipped, so an
                // empty or all-invalid list yields null.
                if (certificate == null)
                    continue;
                
                if (!RevocationChecker.isValidAt(certificate, verificationDate))
                    continue;
                
                // A candidate replaces the held certificate when the held one's notBefore is after
                // the candidate's, so the earliest notBefore wins. With T1 before T2, a
                // certificate starting at T2 is replaced by one starting at T1 whatever the list
                // order, and on equal notBefore the first one seen stays.
                if (newestCertificate == null || newestCertificate.getInfo().getNotBefore().after(certificate.getInfo().getNotBefore()))
                    newestCertificate = certificate;
                
            }
            
            return newestCertificate;
            
    }
    
    /**
     * Metoda wypisuje na standardowe wyjście numer seryjny certyfikatu.
     * @param certificateBase64 Zakodowany certyfikat
     */
    public static void printSerial(CertificateData certificateBase64) {
        
            try {
                
                final byte[] keyCertificate = (new PublicProvider()).b64ToBin(certificateBase64.getBase64().trim().replace(" ", ""));    
                // KeyCertInfo parses the raw bytes to supply the serial in hex, which is printed
                // after messages[1]; failures are only printed.
                KeyCertInfo info = new KeyCertInfo();
                
                info.setCert(keyCertificate);
                System.out.println(messages[1] + info.getSerialHex());
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            
    }

    /**
     * Decodes the base64 certificate, hashes the raw bytes with SHA-256 and returns the digest as
     * base64, or null on any failure; collectCertHashes builds its list from these values.
     */
    public static String hashEncodedCertificate(CertificateData certificateBase64) {

            try {
                
                PublicProvider provider = new PublicProvider();

                return provider.binToB64(provider.hashMessage(provider.b64ToBin(certificateBase64.getBase64().trim().replace(" ", "")), SupportedDigestAlgorithm.SHA256));
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            return null;
            
    }
    
    /**
     * Computes the SHA-256 fingerprint of an already decoded certificate by re-encoding it with
     * the JSS ASN.1 encoder, returning base64, or null on failure.
     */
    public static String hashCertificate(Certificate certificate) {
        
        try {
            
            PublicProvider provider = new PublicProvider();
            
            return provider.binToB64(provider.hashMessage(org.mozilla.jss.asn1.ASN1Util.encode(certificate), SupportedDigestAlgorithm.SHA256));
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return null;
        
    }
    
    public static Date parseDate(String date) throws Exception {

        return DateUtils.parseDate(date);
        
    }
    
    public static VerifyingResultWrapper verifySignature(byte[] signatureArray, LocalStore localStore) throws Exception {

        VerifyingProperties verifyingProperties;
        VerifyingAdapter verifyingAdapter;
        
        // The log text is messages[0] resolved through MessageManager and passed through
        // MessageFormat with no arguments.
        LogDispatcher.log(MessageFormat.format(MessageManager.getMessage(messages[0]), (Object[]) null));
        
        verifyingProperties = new VerifyingProperties();
        
        // Revocation data and CRLs are turned off and only the cryptographic check is requested,
        // at the current time, against the given local store, as XAdES-BES.
        verifyingProperties.setVerifyWithRevocationValues(false);
        verifyingProperties.setVerifyOnCRL(false);
        verifyingProperties.setVerifyingDate(new Date());
        verifyingProperties.setLocalStore(localStore);
        verifyingProperties.setNewSignatureType(SignatureType.XAdES_BES);
        verifyingProperties.setPerformOnlyCryptoVerification(true);

        verifyingAdapter = new VerifyingAdapter(null, null);
        verifyingAdapter.setPublicProvider(new PublicProvider());
        
        // Only the first signature decoded from the XML bytes is verified; any others are ignored.
        return verifyingAdapter.verifySignature(SignatureHelper.decodeXmlSignatures(signatureArray, false)[0], verifyingProperties);
        
    }
    
}
