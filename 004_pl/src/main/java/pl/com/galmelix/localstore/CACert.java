/*
 * Wraps a CA certificate together with its DER bytes, its subject name in two string forms, a
 * subject key identifier, its revocation sources (a CRL record, an OCSP responder address and
 * cached OCSP responses) and a trust-list status that is checked lazily. The generateCACert
 * factories decode or encode the certificate, fill the name fields, compute the key identifier
 * through createSKI, and then attach CRL or OCSP data. toXML and decode use the same element names
 * from the static strings table, so a written entry can be rebuilt from its child nodes.
 * getRevocationInformation prefers CRL data and otherwise picks the newest matching OCSP response.
 */
package pl.com.galmelix.localstore;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.cert.CertificateInfo;
import org.mozilla.jss.pkix.cert.Extension;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.cert.CertChainRecord;
import pl.com.galmelix.asn1.cert.ContentRecord;
import pl.com.galmelix.asn1.cert.Envelope;
import pl.com.galmelix.asn1.cert.TbsRecord;
import pl.com.galmelix.asn1.cert.ValuePair;
import pl.com.galmelix.tsl.SeptRecord;
import pl.com.galmelix.tsl.Settings2;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.properties.internal.SdkSettings;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.x509.X509Utils;
import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;

/**
 * <p>
 * Przechowuje certyfikat CA wraz z informacjami o odwołaniach (CRL, OCSP) i statusie na liście TSL.
 * </p>
 */
public class CACert implements Comparable<CACert>{
    /**
     * Decoded certificate that most accessors read without a null check; toString and
     * describeWithIndex wrap each read in its own try block so that one failure only drops that
     * section.
     */
    private Certificate x509Certificate;
    /**
     * DER bytes of the certificate: getUID hashes them and toXML writes them as Base64, so they
     * must match x509Certificate.
     */
    private byte[] certBuffer;
    /**
     * Set by every factory through createSKI, so it is either the extension value or a hash of the
     * public key bits.
     */
    private byte[] subjectKeyIdentifier;
    /**
     * Starts empty rather than null, so compareTo and the XML writers get a string even when name
     * extraction failed in the factory that ignores such errors.
     */
    private String rfc2253 = "";
    private String rfc1485 = "";
    private boolean qualifyingRoot;
    private boolean polishPersonalRoot;

    private CRLRevocationInfo crlRevocationInfo;
    private String ocspResponderAddress;
    /**
     * Starts as an empty list; setOcspRevocationInfos assigns the caller's list reference, so
     * later changes the caller makes to that list are seen here.
     */
    private List<OCSPRevocationInfo> ocspRevocationInfos = new ArrayList<>();

    private String comment;

    /**
     * Stays NOT_CHECKED until isOnTSL finds a provider or setOnTSL stores another value.
     */
    private OnTslStatus onTSL = OnTslStatus.NOT_CHECKED;
    private Settings2 tspServiceProviderWrapper;
    private SeptRecord tslInfoWrapper;

    /**
     * Element names shared by toXML and decode; rootTag is public, so code outside this class can
     * locate the wrapper element.
     */
    public static final String rootTag;
    private static String certTag;
    private static String crlTag;
    private static String historicalCrlTag;
    private static String ocspTag;

    /**
     * Table filled once by the static initializer; other members index it for OIDs, digest
     * algorithm names, format patterns and text fragments, so entry order must not change.
     */
    private static final String[] strings;

    static {
        // Each decoded part takes the next slot, so a string's index is fixed by its position
        // across both blobs.
        String[] decoded = new String[26];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        // Length of the first part; each later length is read from the character just before that
        // part.
        char partLength = '\r';
        int position = -1;
        // Each character is XORed with key ^ mask, and the mask cycles through seven values by
        // position within the part; for example, index 8 gives 8 % 7 = 1, mask 120, and 57 ^ 120 =
        // 65.
        int key = 57;
        boolean lastPart = false;
        // The strings are kept XOR-encoded in two blobs, each split into length-prefixed parts
        while (true) {
            // Steps past the length character; starting from -1 makes the first part begin at
            // offset 0.
            position++;
            char[] chars = encoded.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 110;
                        break;
                    case 1:
                        mask = 120;
                        break;
                    case 2:
                        mask = 7;
                        break;
                    case 3:
                        mask = 8;
                        break;
                    case 4:
                        mask = 37;
                        break;
                    case 5:
                        mask = 82;
                        break;
                    default:
                        mask = 75;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (chars.length > index);
            decoded[count++] = new String(chars).intern();

            // Moves to the length character of the next part, if the current blob has one, and
            // loops without resetting the key.
            if ((position += partLength) < encodedLength) {
                partLength = encoded.charAt(position);
                continue;
            }
            // The second blob has been used up, so the table is complete.
            if (lastPart) {
                break;
            }
            // Switches to the second blob, which has its own first length and key; lastPart makes
            // this switch happen only once.
            encoded = "";
            encodedLength = "".length();
            partLength = '\f';
            position = -1;
            key = 106;
            lastPart = true;
        }
        strings = decoded;
        // Binds tag names to fixed table slots; decode and toXML compare local names against these
        // exact values.
        rootTag = strings[0];
        certTag = strings[3];
        crlTag = strings[22];
        historicalCrlTag = strings[5];
        ocspTag = strings[19];
    }

    /**
     * Reports whether onTSL is YES, first trying to resolve NOT_CHECKED through LocalStore when
     * TSL use is enabled. Polish certificates return false without a lookup when the settings ask
     * to omit TSL for Poland. A lookup that finds nothing leaves NOT_CHECKED, so the next call
     * searches again.
     */
    public boolean isOnTSL() {
        String[] lStrs = LocalStore.getStrings();
        Certificate cert = this.getX509Certificate();
        if (lStrs != null) {
            if (ASN1Utils.isPolishCertificate(cert)) {
                boolean omit = SdkSettings.isOmitTSLforPoland();
                if (omit) {
                    return false;
                }
            }

            cert = this.getX509Certificate();
        }

        // With no certificate, only the stored status counts and no lookup is made.
        if (cert == null) {
            return this.onTSL == OnTslStatus.YES;
        }

        if (lStrs == null) {
            return this.onTSL == OnTslStatus.NOT_CHECKED;
        }

        // Only NOT_CHECKED triggers a lookup; a status set through setOnTSL is never rechecked.
        if (this.onTSL == OnTslStatus.NOT_CHECKED && SdkSettings.isUseTSL()) {
            Settings2 tspServiceProvider = LocalStore.getCaCertTSLProvider(this);

            if (tspServiceProvider != null) {
                // Caches the provider so that callers of getTspServiceProviderWrapper receive the
                // one that matched.
                this.onTSL = OnTslStatus.YES;
                this.tspServiceProviderWrapper = tspServiceProvider;
            }
        }

        return this.onTSL == OnTslStatus.YES;
    }

    public void setOnTSL(OnTslStatus onTSL) {
        this.onTSL = onTSL;
    }

    public Settings2 getTspServiceProviderWrapper() {
        return tspServiceProviderWrapper;
    }

    public void setTspServiceProviderWrapper(Settings2 tspServiceProviderWrapper) {
        this.tspServiceProviderWrapper = tspServiceProviderWrapper;
    }

    public SeptRecord getTslInfoWrapper() {
        return tslInfoWrapper;
    }

    public void setTslInfoWrapper(SeptRecord tslInfoWrapper) {
        this.tslInfoWrapper = tslInfoWrapper;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Returns the cached responder address or reads it from the given certificate's extension
     * identified by strings[1], takes the first value and caches it through the synchronized
     * setter. It returns null when the extension is missing, has no values or its first value is
     * null; nothing is cached in those cases, so the extension is read again on the next call. The
     * certificate is the parameter, not the field.
     */
    public String getOcspResponderAddress(Certificate x509Certificate) {
        String[] lStrs = LocalStore.getStrings();
        String inet = getOcspResponderAddress();
        if (lStrs != null) {
            if (inet == null) {
                Extension extension = x509Certificate.getInfo().getExtension(new OBJECT_IDENTIFIER(CACert.strings[1]));
                if (lStrs != null) {
                    if (extension == null) {
                        return null;
                    }
                }

                List inets = X509Utils.readExtensionValues(extension);
                Object first = inets;
                if (lStrs != null) {
                    if (inets.isEmpty()) {
                        return null;
                    }
                    first = inets.get(0);
                }

                // The cast assumes that readExtensionValues returns strings.
                inet = (String)first;
                if (lStrs != null) {
                    if (inet == null) {
                        return null;
                    }

                    setOcspResponderAddress(inet);
                }
            }
        }

        return inet;
    }

    /**
     * <p>
     * Zwraca najnowszą pasującą odpowiedź OCSP. Najpierw przeszukuje odpowiedzi zapisane w tym obiekcie,
     * a jeśli nic nie znajdzie i podano listę, przeszukuje podaną listę. Spośród pasujących odpowiedzi
     * wybiera tę z najpóźniejszą datą wytworzenia.
     * </p>
     * @param x509Issuer Certyfikat używany do zbudowania identyfikatora szukanej odpowiedzi.
     * @param listCachedOCSPRevocationInfo Dodatkowa lista odpowiedzi OCSP.
     * @return OCSPRevocationInfo.
     */
    public OCSPRevocationInfo getOcspRevocationInfo(Certificate x509Issuer, List<OCSPRevocationInfo> listCachedOCSPRevocationInfo) {
        // Responses stored in this object take priority: the extra list is searched only when none
        // of them matched, so a newer response in that list is ignored once any stored response
        // matches.
        String[] lStrs = LocalStore.getStrings();
        OCSPRevocationInfo ocspRevocationInfo = selectOcspRevocationInfo(x509Issuer, x509Certificate, this.ocspRevocationInfos);
        if (lStrs != null) {
            if (ocspRevocationInfo == null) {
                if (listCachedOCSPRevocationInfo != null)
                    ocspRevocationInfo = selectOcspRevocationInfo(x509Issuer, x509Certificate, listCachedOCSPRevocationInfo);
            }
        }

        return ocspRevocationInfo;
    }

    /**
     * Picks, from the given responses, the newest one whose decoded record names this certificate.
     * The first match is always taken; a later match replaces it only when both produced-at times
     * exist and the new time is strictly later. A decode failure or a record without an issuer
     * part ends the whole search with null, discarding any earlier pick.
     */
    private static OCSPRevocationInfo selectOcspRevocationInfo(Certificate x509Issuer, Certificate x509Certificate, List<OCSPRevocationInfo> ocspRevocationInfos) {
        String[] lStrs = LocalStore.getStrings();
        OCSPRevocationInfo ocspRevocationInfo = null;
        for (Iterator<OCSPRevocationInfo> iterator = ocspRevocationInfos.iterator(); iterator.hasNext(); ) {
            OCSPRevocationInfo ri = iterator.next();
            if (lStrs == null) {
                return ri;
            }

            Envelope ocspResponse = ri.getOcspResponse();
            if (ocspResponse == null) {
                continue;
            }

            ocspResponse = ri.getOcspResponse();

            ValuePair responsePair = ocspResponse.getValuePair();
            ASN1Value decoded = responsePair.getFirstPart();
            // The cast assumes the first part is an OID; responses of any other type are skipped.
            if (!((OBJECT_IDENTIFIER) decoded).equals(ValuePair.SECOND)) {
                continue;
            }

            TbsRecord certIssuer;
            try {
                // The second part holds the encoded response body, which is decoded into a record
                // listing the certificates it covers.
                decoded = ASN1Util.decode(CertChainRecord.getDecoder(), new ByteArrayInputStream(responsePair.getSecondPart().toByteArray()));

                CertChainRecord ccr = (CertChainRecord)decoded;
                if (ccr == null) {
                    return null;
                }

                certIssuer = ccr.getIssuer();
                if (certIssuer == null) {
                    return null;
                }

                certIssuer = ccr.getIssuer();
            } catch (Exception e) {
                return null;
            }

            // Each entry's content record is compared with one built from the issuer, that entry's
            // subject and this certificate, so a single response can match through any of its
            // entries.
            for(int i = 0; i < certIssuer.getExtensionCount(); ++i) {
                ContentRecord issuer = certIssuer.getExtension(i).getContentRecord();
                ContentRecord subject = ASN1Utils.buildContentRecord(x509Issuer, issuer.getSubject(), x509Certificate);
                boolean equal = ASN1Utils.isSameContentRecord(issuer, subject);
                if (!equal) {
                    continue;
                }

                if (ocspRevocationInfo != null) {
                    // If either time is missing, the earlier pick stays: for example, with a pick
                    // produced at 10:00, a candidate from 10:05 replaces it, while one from 10:00
                    // or with no time does not.
                    if (ocspRevocationInfo.getProducedAt() == null || ri.getProducedAt() == null) {
                        continue;
                    }

                    if (!ocspRevocationInfo.getProducedAt().toDate().before(ri.getProducedAt().toDate())) {
                        continue;
                    }
                }

                ocspRevocationInfo = ri;
            }
        }

        return ocspRevocationInfo;
    }

    private void setOcspRevocationInfos(List<OCSPRevocationInfo> ocspRevocationInfos) {
        this.ocspRevocationInfos = ocspRevocationInfos;
    }

    public CRLRevocationInfo getCrlRevocationInfo() {
        return this.crlRevocationInfo;
    }

    public void setCrlRevocationInfo(CRLRevocationInfo crlRevocationInfo) {
        this.crlRevocationInfo = crlRevocationInfo;
    }

    public synchronized String getOcspResponderAddress() {
        return this.ocspResponderAddress;
    }

    public synchronized void setOcspResponderAddress(String ocspResponderAddress) {
        this.ocspResponderAddress = ocspResponderAddress;
    }

    /**
     * <p>
     * Zwraca informacje o odwołaniach certyfikatu.
     * Jeśli dostępna jest bieżąca lub historyczna lista CRL, zwraca informacje CRL, w przeciwnym razie szuka odpowiedzi OCSP.
     * </p>
     * @param x509Issuer Certyfikat używany do wyszukania odpowiedzi OCSP
     * @param cachedOCSPRevocationInfoList Dodatkowa lista odpowiedzi OCSP
     *
     * @return RevocationInformation
     */
    public RevocationInformation getRevocationInformation(Certificate x509Issuer, List<OCSPRevocationInfo> cachedOCSPRevocationInfoList) {
        // Returns the CRL record only when it holds a current CRL or at least one historical CRL;
        // a record that has an address but no loaded lists falls through to the OCSP search, which
        // can return null.
        String[] lStrs = LocalStore.getStrings();
        if (lStrs != null) {
            if (this.crlRevocationInfo != null) {
                RevocationInformation revocationInformation = this.crlRevocationInfo;
                if (lStrs == null) {
                    return revocationInformation;
                }

                if (this.crlRevocationInfo.getCurrentCrl() != null) {
                    revocationInformation = this.crlRevocationInfo;
                    return revocationInformation;
                }

                // Assumes getHistoricalCRLs never returns null, since its result is read here
                // without a check.
                if (!this.crlRevocationInfo.getHistoricalCRLs().isEmpty()) {
                    revocationInformation = this.crlRevocationInfo;
                    return revocationInformation;
                }
            }
        }

        RevocationInformation revocationInformation = getOcspRevocationInfo(x509Issuer, cachedOCSPRevocationInfoList);
        return revocationInformation;
    }

    public boolean isQualifyingRoot() {
        return this.qualifyingRoot;
    }

    public void setQualifyingRoot(boolean qualifyingRoot) {
        this.qualifyingRoot = qualifyingRoot;
    }

    public boolean isPolishPersonalRoot() {
        return this.polishPersonalRoot;
    }

    public void setPolishPersonalRoot(boolean polishPersonalRoot) {
        this.polishPersonalRoot = polishPersonalRoot;
    }

    public byte[] getCertBuffer() {
        return this.certBuffer;
    }

    public void setCertBuffer(byte[] certBuffer) {
        this.certBuffer = certBuffer;
    }

    public String getRFC1485() {
        return this.rfc1485;
    }

    public void setRFC1485(String rfc1485) {
        this.rfc1485 = rfc1485;
    }

    public Certificate getX509Certificate() {
        return this.x509Certificate;
    }

    public void setX509Certificate(Certificate x509Certificate) {
        this.x509Certificate = x509Certificate;
    }

    public byte[] getSubjectKeyIdentifier() {
        return this.subjectKeyIdentifier;
    }

    public void setSubjectKeyIdentifier(byte[] subjectKeyIdentifier) {
        this.subjectKeyIdentifier = subjectKeyIdentifier;
    }

    /**
     * <p>
     * Tworzy identyfikator klucza podmiotu.
     * Jeśli certyfikat zawiera odpowiednie rozszerzenie, zwraca jego wartość, w przeciwnym razie
     * wylicza skrót SHA-1 klucza publicznego.
     * </p>
     * @param certInfo Część certyfikatu zawierająca atrybuty TBSCertificate.
     * @return byte[].
     * @throws CryptoException W przypadku błędu wyliczania skrótu.
     */
    public static byte[] createSKI(CertificateInfo certInfo) throws CryptoException {

        // The strings[25] entry identifies the key identifier extension; when it is missing, the
        // identifier is the SHA-1 hash of the raw public key bits.
        String[] lStrs = LocalStore.getStrings();
        Extension skextensionObject = certInfo.getExtension(new OBJECT_IDENTIFIER(CACert.strings[25]));
        ASN1Value decoded = skextensionObject;
        if (lStrs != null) {
            if (decoded == null) {
                byte[] pubKeyInfo = certInfo.getSubjectPublicKeyInfo().getSubjectPublicKey().getBits();
                return (new PublicProvider()).hashMessage(pubKeyInfo, SupportedDigestAlgorithm.SHA1);
            }

            // The extension value is a DER OCTET STRING that wraps the identifier, so it is
            // decoded once more to get the inner bytes.
            decoded = ASN1Util.decode(OCTET_STRING.getTemplate(), skextensionObject.getValue().toByteArray());
        }

        OCTET_STRING octetString = (OCTET_STRING)decoded;
        return octetString.toByteArray();
    }

    /**
     * Decoding errors and createSKI errors propagate; the list is stored as it is given, without
     * filtering or checks.
     */
    public static CACert generateCACert(byte[] derCert, List<OCSPRevocationInfo> ocspRevocationInfos) throws CryptoException {
        CACert ret = new CACert();
        ret.setX509Certificate((Certificate)ASN1Util.decode(Certificate.getTemplate(), derCert));
        ret.setCertBuffer(derCert);
        ret.setRFC1485(ret.getX509Certificate().getInfo().getSubject().getRFC1485());
        ret.setRFC2253(ret.getX509Certificate().getInfo().getSubject().getRFC2253());
        ret.setOcspRevocationInfos(ocspRevocationInfos);
        ret.setSubjectKeyIdentifier(createSKI(ret.getX509Certificate().getInfo()));
        return ret;
    }

    /**
     * Errors while reading the names are ignored and both names stay empty, so the entry sorts
     * first under compareTo; the key identifier is still required.
     */
    public static CACert generateCACert(byte[] derCert, CRLRevocationInfo crlRevocationInfo) throws CryptoException {
        CACert ret = new CACert();
        ret.setX509Certificate((Certificate)ASN1Util.decode(Certificate.getTemplate(), derCert));
        ret.setCertBuffer(derCert);

        try {
            ret.setRFC1485(ret.getX509Certificate().getInfo().getSubject().getRFC1485());
            ret.setRFC2253(ret.getX509Certificate().getInfo().getSubject().getRFC2253());
        } catch (Exception e) {
        }

        ret.setCrlRevocationInfo(crlRevocationInfo);
        ret.setSubjectKeyIdentifier(createSKI(ret.getX509Certificate().getInfo()));
        return ret;
    }

    /**
     * <p>
     * Tworzy certyfikat CA.
     * </p>
     * @param derCert X509 - Certyfikat jako tablica bajtów
     * @param crlRevocationInfo CRLRevocationInfo zawierający informacje o listach CRL
     * @param ocspResponderAddress Adres OCSP
     * @return CACert
     * @throws CryptoException W przypadku błędu tworzenia certyfikatu CA.
     */
    public static CACert generateCACert(byte[] derCert, CRLRevocationInfo crlRevocationInfo, String ocspResponderAddress) throws CryptoException {
        // Any exception, runtime decode errors included, is printed and then rethrown as
        // CryptoException that keeps the cause.
        try {
            CACert ret = generateCACert(derCert, crlRevocationInfo);
            ret.setOcspResponderAddress(ocspResponderAddress);
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            throw new CryptoException(e.getMessage(), e);
        }
    }

    public static CACert generateCACert(Certificate certificate, CRLRevocationInfo crlRevocationInfo) throws CryptoException {
        return generateCACert(certificate, crlRevocationInfo, null);
    }

    public static CACert generateCACert(Certificate certificate, List<OCSPRevocationInfo> ocspRevocationInfos) throws CryptoException {
        return generateCACert(certificate, null, ocspRevocationInfos);
    }

    /**
     * A null CRL record leaves the field unset, and an empty OCSP list leaves the default empty
     * list in place, so the caller's list is shared only when it has at least one entry.
     */
    public static CACert generateCACert(Certificate certificate, CRLRevocationInfo crlRevocationInfo, List<OCSPRevocationInfo> ocspRevocationInfos) throws CryptoException {
        String[] lStrs = LocalStore.getStrings();
        CACert ret = fromCertificate(certificate);
        if (crlRevocationInfo != null) {
            ret.setCrlRevocationInfo(crlRevocationInfo);
        }

        if (lStrs == null || ocspRevocationInfos != null) {
            if (!ocspRevocationInfos.isEmpty()) {
                ret.setOcspRevocationInfos(ocspRevocationInfos);
            }
        }

        return ret;
    }

    /**
     * Re-encodes the given certificate so that certBuffer, and so getUID and toXML, work from DER
     * bytes just as the byte-array factories do.
     */
    private static CACert fromCertificate(Certificate certificate) throws CryptoException {
        CACert ret = new CACert();
        ret.setX509Certificate(certificate);
        ret.setCertBuffer(ASN1Util.encode(certificate));
        ret.setRFC1485(ret.getX509Certificate().getInfo().getSubject().getRFC1485());
        ret.setRFC2253(ret.getX509Certificate().getInfo().getSubject().getRFC2253());
        ret.setSubjectKeyIdentifier(createSKI(ret.getX509Certificate().getInfo()));
        return ret;
    }

    /**
     * Sets only the certificate, names and key identifier; the CRL record stays null and the OCSP
     * list stays empty.
     */
    public static CACert generateCACertAndRevocation(Certificate certificate) throws CryptoException {
        return fromCertificate(certificate);
    }

    /**
     * <p>
     * Zapisuje certyfikat wraz z adresami CRL i OCSP jako dokument XML.
     * </p>
     * @param shortMode Czy dodać komentarz z opisem certyfikatu
     * @param x509CertificateNo Numer certyfikatu umieszczany w komentarzu
     * @return byte[]
     */
    public byte[] toXML(String encoding, boolean shortMode, int x509CertificateNo) throws CryptoException {
        // Writes the wrapper element, then an optional description comment, the certificate as
        // Base64, the CRL address if a CRL record exists, and the OCSP address if one is set. Each
        // child is opened with writePrefixed, filled with escaped text and ended with
        // writeOpenTag. Historical CRL addresses are not written, so decoding this output gives an
        // empty historical list.
        String[] lStrs = LocalStore.getStrings();
        PublicProvider publicProvider = new PublicProvider();
        XmlWriter ret = new XmlWriter("", encoding);
        ret.writePrefixed(strings[18], true);
        if (lStrs != null) {
            if (shortMode) {
                // The comment text comes from describeWithIndex, and decode restores it as the
                // entry comment.
                ret.writeComment(this.describeWithIndex(x509CertificateNo));
            }

            ret.writePrefixed(certTag, false);
            ret.writeEscaped(publicProvider.binToB64(this.certBuffer));
            ret.writeOpenTag(certTag);

            if (this.crlRevocationInfo != null) {
                ret.writePrefixed(crlTag, false);
                ret.writeEscaped(this.crlRevocationInfo.getCRLAddress());
                ret.writeOpenTag(crlTag);
            }
        }

        if (lStrs != null) {
            if (this.ocspResponderAddress != null) {
                ret.writePrefixed(ocspTag, false);
                ret.writeEscaped(this.ocspResponderAddress);
                ret.writeOpenTag(ocspTag);
            }

            ret.writeOpenTag(strings[0]);
        }

        byte[] output = ret.getOutput();
        if (NodeHolder.getInstances() == null) {
            LocalStore.setStrings(new String[2]);
        }

        return output;

    }

    /**
     * Reads the certificate, the CRL, historical CRL and OCSP addresses, and any XML comment from
     * the direct children of the wrapper element, then builds the entry through the three-argument
     * factory. A missing CRL element still produces a CRL record, with an empty address.
     * Conversion errors from building the entry come back as CryptoException.
     */
    public static CACert decode(Node cACertWrapperStart) throws XmlException, CryptoException {
        String[] lStrs = LocalStore.getStrings();
        PublicProvider publicProvider = new PublicProvider();
        byte[] certBytes = null;
        String crlAddress = "";
        List<String> historicalCrlAddresses = new ArrayList<>();
        String ocspAddress = null;
        String comment = null;
        NodeList nodes = cACertWrapperStart.getChildNodes();

        for(int i = 0; i < nodes.getLength(); ++i) {
            String nodeValue = nodes.item(i).getLocalName();
            if (lStrs == null) {
                if (nodeValue.equals(certTag)) {
                    // Reads the text of each matched element from its first child node, so an
                    // element is expected to hold text directly.
                    ocspAddress = XmlSerializer.passThrough(nodes.item(i).getChildNodes().item(0).getNodeValue());
                }
                break;
            }

            if (nodeValue == null) {
                // Type 8 is the DOM comment node type; comment nodes have no local name, and when
                // there are several, the last one is kept.
                if (nodes.item(i).getNodeType() == 8) {
                    comment = nodes.item(i).getTextContent();
                }
                continue;
            }

            nodeValue = nodes.item(i).getLocalName();

            if (nodeValue.equals(certTag)) {
                certBytes = publicProvider.b64ToBin(XmlSerializer.passThrough(nodes.item(i).getChildNodes().item(0).getNodeValue()));
            }

            if (nodes.item(i).getLocalName().equals(crlTag)) {
                crlAddress = XmlSerializer.passThrough(nodes.item(i).getChildNodes().item(0).getNodeValue());
            }

            if (nodes.item(i).getLocalName().equals(historicalCrlTag)) {
                // Historical CRL elements may repeat, and each one adds an address in document
                // order.
                historicalCrlAddresses.add(XmlSerializer.passThrough(nodes.item(i).getChildNodes().item(0).getNodeValue()));
            }

            if (nodes.item(i).getLocalName().equals(ocspTag)) {
                ocspAddress = XmlSerializer.passThrough(nodes.item(i).getChildNodes().item(0).getNodeValue());
            }
        }

        CACert caCert = generateCACert(certBytes, new CRLRevocationInfo(crlAddress, historicalCrlAddresses), ocspAddress);
        if (comment != null) {
            caCert.setComment(comment);
        }

        return caCert;
    }

    /**
     * Hex of the digest of the full DER bytes, with the algorithm named by strings[6]; a missing
     * algorithm propagates as an exception.
     */
    public String getUID() throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance(CACert.strings[6]);
        return ByteArrayUtil.toHexString(digest.digest(this.certBuffer));
    }

    /**
     * Hashes only the certificate's info encoding, not the signature, so it can differ from
     * getUID; failures are printed and give null.
     */
    public String generateID() {
        try {
            MessageDigest e = MessageDigest.getInstance(CACert.strings[4]);
            byte[] hash = e.digest(this.x509Certificate.getInfoEncoding());
            return ByteArrayUtil.toHexString(hash);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public String getShortInfo() throws InvalidBERException {
        // Fills the pattern with the subject common name and the serial number in lowercase hex,
        // for example 255 becomes ff.
        return String.format(CACert.strings[2], this.x509Certificate.getInfo().getSubject().getCommonName().toString(), this.x509Certificate.getInfo().getSerialNumber().toString(16));
    }

    @Override
    public String toString() {
        // Builds the text in sections; a failing section is skipped while the labels around it
        // stay in place.
        StringBuilder builder = new StringBuilder();
        builder.append(CACert.strings[15]);

        try {
            builder.append(this.x509Certificate.getInfo().getSubject().getFullRFC2253(""));
        } catch (Exception e) {
        }

        builder.append(CACert.strings[23]);

        try {
            builder.append(this.x509Certificate.getInfo().getIssuer().getFullRFC2253(""));
        } catch (Exception e) {
        }

        builder.append(CACert.strings[16]);

        try {
            builder.append(this.x509Certificate.getInfo().getSerialNumber().toString(16));
        } catch (Exception e) {
        }

        builder.append(CACert.strings[24]);

        try {
            builder.append(String.format(CACert.strings[12], this.x509Certificate.getInfo().getNotBefore()));
            builder.append(CACert.strings[7] + String.format(CACert.strings[12], this.x509Certificate.getInfo().getNotAfter()));
        } catch (Exception e) {
        }

        builder.append(CACert.strings[10]);
        // Prints the stored status without calling isOnTSL, so an entry that has not been checked
        // shows NOT_CHECKED.
        builder.append(this.onTSL.toString());
        return builder.toString();
    }

    /**
     * Builds the text toXML places in the XML comment: an index marker, then subject, issuer,
     * serial in hex and the validity dates. The start date uses the strings[17] pattern and the
     * end date uses strings[12].
     */
    private String describeWithIndex(int x509CertificateNo) {
        StringBuilder builder = new StringBuilder();
        String commentIndexBegin = (new StringBuilder()).append(strings[20]).append(x509CertificateNo).append(strings[11]).toString();
        builder.append(commentIndexBegin);
        builder.append(strings[9]);

        try {
            builder.append(this.x509Certificate.getInfo().getSubject().getFullRFC2253(""));
        } catch (Exception e) {
        }

        builder.append(CACert.strings[21]);

        try {
            builder.append(this.x509Certificate.getInfo().getIssuer().getFullRFC2253(""));
        } catch (Exception e) {
        }

        builder.append(CACert.strings[14]);

        try {
            builder.append(this.x509Certificate.getInfo().getSerialNumber().toString(16));
        } catch (Exception e) {
        }

        builder.append(CACert.strings[13]);

        try {
            builder.append(String.format(CACert.strings[17], this.x509Certificate.getInfo().getNotBefore()));
            builder.append(CACert.strings[8] + String.format(CACert.strings[12], this.x509Certificate.getInfo().getNotAfter()));
        } catch (Exception e) {
        }
        return builder.toString();
    }

    @Override
    public int compareTo(CACert o) {
        // Orders entries by the RFC 1485 subject string with case-sensitive String.compareTo; two
        // entries with the same subject compare as 0 even when their certificates differ, so a
        // sorted set keeps only one of them.
        return this.rfc1485.compareTo(o.rfc1485);
    }

    public String getRFC2253() {
        return this.rfc2253;
    }

    public void setRFC2253(String rfc2253) {
        this.rfc2253 = rfc2253;
    }
}
