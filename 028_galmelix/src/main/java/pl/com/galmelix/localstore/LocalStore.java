package pl.com.galmelix.localstore;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.Vector;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkix.cert.Extension;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.certificate.Certificate;
import pl.com.galmelix.certificate.ExtensionRecord;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.common.utils.CryptoFileUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.exceptions.ProcessingException;
import pl.com.galmelix.xml.Archive;
import pl.com.galmelix.xml.signature.EncodedCertificate;
import pl.com.galmelix.xml.signature.XmlSignature;
import pl.com.galmelix.xml.xades.CRLRef;
import pl.com.galmelix.xml.xades.CRLRefs;
import pl.com.galmelix.xml.xades.CertificateDigest;
import pl.com.galmelix.xml.xades.CertificateRefs;
import pl.com.galmelix.xml.xades.CertificateValues;
import pl.com.galmelix.xml.xades.DigestValue;
import pl.com.galmelix.xml.xades.RevocationInfo;
import pl.com.galmelix.xml.xades.Timestamp;
import pl.com.galmelix.xml.xades.UnsignedProperties;
import pl.com.galmelix.xml.xades.UnsignedSignatureProperties;
import pl.com.galmelix.xml.xades.VerificationData;
import pl.com.galmelix.xml.xades.counter.CounterSignature;

/**
 * LocalStore reprezentuje składnicę lokalną certyfikatów wystawców.
 * Zawiera elementy CACertEntry.
 *
 * @see CACertEntry
 */
public class LocalStore {

    /**
     * Rzeczywiste elementy localstore
     *
     * @see CACertEntry
     */
    private Vector elements = null;
    /**
     * Pierwszy zaufany skrót certyfikatu
     */
    private byte[] trustedHashA = null;
    /**
     * Drugi zaufany skrót certyfikatu
     */
    private byte[] trustedHashB = null;
    /**
     * Bundle do uzyskiwania zaufanych skrótów certyfikatów
     *
     * @see ResourceBundle
     */
    private static ResourceBundle bundle;
    /**
     * Nazwa elementu głównego w reprezentacji XML localstore
     */
    public static final String rootTag;
    private boolean discStore = true;
    /**
     * Algorytm funkcji skrótu używany podczas liczenia skrótów certyfikatów
     */
    private static SupportedDigestAlgorithm digestAlgorithm;
    public static boolean enabled;
    private static final String[] strings;

    static {
        String[] values = new String[9];
        rootTag = fromXorChars(toXorChars(""));
        values[0] = fromXorChars(toXorChars(""));
        values[1] = fromXorChars(toXorChars(""));
        values[2] = fromXorChars(toXorChars(""));
        values[3] = fromXorChars(toXorChars(""));
        values[4] = fromXorChars(toXorChars(""));
        values[5] = fromXorChars(toXorChars(""));
        values[6] = fromXorChars(toXorChars(""));
        values[7] = fromXorChars(toXorChars(""));
        values[8] = fromXorChars(toXorChars(""));
        strings = values;
        bundle = ResourceBundle.getBundle(fromXorChars(toXorChars("")));
        digestAlgorithm = SupportedDigestAlgorithm.SHA1;
    }

    /**
     * Sprawdza, czy localstore jest składnicą z dysku, a nie składnicą
     * utworzoną z danych podpisu
     *
     * @return <b>true</b> - jeżeli localstore jest składnicą z dysku
     */
    public boolean isDiscStore() {
        return discStore;
    }

    public void setDiscStore(boolean b) {
        discStore = b;
    }

    /**
     * Konstruktor domyslny
     */
    public LocalStore() {
        super();

        elements = new Vector();

        trustedHashA = CryptoFileUtils.hexToBytes(bundle.getString(strings[7]));
        trustedHashB = CryptoFileUtils.hexToBytes(bundle.getString(strings[8]));

        setDiscStore(true);
    }

    /**
     * Pobiera rzeczywiste elementy localstore
     *
     * @return rzeczywiste elementy localstore
     */
    public Vector getElements() {
        return this.elements;
    }

    /**
     * Ustawia nowe elementy localstore
     *
     * @param elements Vector z elementami CACertEntries
     */
    public void setElements(Vector elements) {
        this.elements = elements;
    }

    /**
     * Dodaje element do localstore, jezeli ten jeszcze nie wystepuje.
     * Porownywane sa nazwy podmiotow i skroty certyfikatow. Oznacza element
     * jako zaufany, gdy skrot certyfikatu jest zgodny z trustedHashA lub trustedHashB
     *
     * @param entry Obiekt dla dodania
     *
     * @see #trustedHashA
     * @see #trustedHashB
     */
    public void addCACert(CACertEntry entry) {
        for (int i = 0; i < this.elements.size(); i++) {
            CACertEntry localCACertEntry = (CACertEntry) this.elements.get(i);
            if (localCACertEntry.getSubject().equalsIgnoreCase(entry.getSubject())
                    && CryptoFileUtils.arraysEqual(localCACertEntry.getCertDigest(), entry.getCertDigest())) {
                return;
            }
        }

        if (CryptoFileUtils.arraysEqual(entry.getCertDigest(), this.trustedHashA)) {
            entry.setTrusted(true);
            this.elements.add(entry);
            return;
        }

        if (CryptoFileUtils.arraysEqual(entry.getCertDigest(), this.trustedHashB)) {
            entry.setTrusted(true);
        }

        this.elements.add(entry);
    }

    /**
     * Tworzy element CACertEntry z podanych danych i dodaje go do localstore.
     *
     * @param cert byte[] zawierajace certyfikat X509
     */
    public void addCACert(byte[] cert, String name, ArrayList<String> list) throws Exception {
        CACertEntry tempCACert = CACertEntry.create(cert, name, list);
        addCACert(tempCACert);
    }

    /**
     * Tworzy element CACertEntry z podanych danych i dodaje go do localstore.
     *
     * @param cert byte[] zawierajace certyfikat X509
     */
    public void addCACert(byte[] cert, String name) throws Exception {
        CACertEntry tempCACert = CACertEntry.create(cert, name, null);
        addCACert(tempCACert);
    }

    /**
     * Tworzy element CACertEntry z certyfikatu i listy CRL i dodaje go do localstore.
     *
     * @param cert byte[] zawierajace certyfikat X509
     * @param crl  byte[] zawierajace liste CRL dla certyfikatu
     */
    public void addCACert(byte[] cert, byte[] crl)
            throws CRLException, CertificateException, InvalidBERException,
            ProviderException {
        CACertEntry entry = CACertEntry.createWithCrl(cert, crl);
        addCACert(entry);
    }

    /**
     * Tworzy element CACertEntry z certyfikatu i listy CRL i dodaje go do localstore.
     *
     * @param cert obiekt certyfikatu
     * @param crl  byte[] zawierajace liste CRL dla certyfikatu cert
     */
    public void addCACert(org.mozilla.jss.pkix.cert.Certificate cert, byte[] crl)
            throws CertificateException, CRLException, InvalidBERException,
            ProviderException {
        CACertEntry entry = CACertEntry.fromCertificate(cert, crl);
        addCACert(entry);
    }

    /**
     * Zwraca CACertEntry o danej nazwie podmiotu i skrocie certyfikatu.
     * <p/>
     * UWAGA!!! nie sprawdza, czy podmiot jest zaufanym wystawca.
     *
     * @param subject      nazwa podmiotu
     * @param digestSha1Cert - skrot SHA1 certyfikatu
     * @return CACertEntry o zadanej nazwie podmiotu
     * @throws NoSuchFieldException gdy nie znaleziono elementu
     */
    public CACertEntry getCACert(String subject, byte[] digestSha1Cert) throws NoSuchFieldException {
        for (int i = 0; i < this.elements.size(); i++) {
            CACertEntry entry = (CACertEntry) this.elements.get(i);
            if (entry.getSubject().equalsIgnoreCase(subject)
                    && CryptoFileUtils.arraysEqual(entry.getCertDigest(), digestSha1Cert)) {
                return entry;
            }
        }

        if (isDiscStore())
            throw new NoSuchFieldException(MessageFormat.format(MessageManager.getMessage(strings[1]), new Object[]{subject}));
        else
            throw new NoSuchFieldException(MessageFormat.format(MessageManager.getMessage(strings[2]), new Object[]{subject}));
    }

    /**
     * Zwraca CACertEntry odpowiadajacy certyfikatowi. Jesli certyfikat zawiera
     * rozszerzenie z identyfikatorem klucza, jest on porownywany ze skrotem
     * certyfikatu elementu; w przeciwnym razie porownywana jest nazwa podmiotu.
     * Metoda nie sprawdza, czy podmiot jest zaufanym wystawca.
     *
     * @param cert certyfikat do porownania
     * @return znaleziony CACertEntry
     * @throws InvalidBERException
     * @throws CryptoException gdy nie znaleziono elementu
     */
    public CACertEntry getCACert(org.mozilla.jss.pkix.cert.Certificate cert)
            throws InvalidBERException, CryptoException {
        String subjectName = cert.getInfo().getIssuer().getRFC1485();
        byte[] digestSha1Cert = null;

        Extension certificateExtension = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(strings[6]));
        if (certificateExtension != null) {
            ExtensionRecord extensionRecord = (ExtensionRecord) ASN1Util.decode(ExtensionRecord.getTemplate(),
                    certificateExtension.getExtnValue().toByteArray());
            OCTET_STRING keyIdentifier = extensionRecord.getKeyIdentifier();
            if (keyIdentifier != null) {
                digestSha1Cert = extensionRecord.getKeyIdentifier().a_3();
            }
        }

        for (int index = 0; index < this.elements.size(); index++) {
            CACertEntry entry = (CACertEntry) this.elements.get(index);
            if (digestSha1Cert == null) {
                if (entry.getSubject().equalsIgnoreCase(subjectName)) {
                    return entry;
                }
            } else if (CryptoFileUtils.arraysEqual(entry.getCertDigest(), digestSha1Cert)) {
                return entry;
            }
        }

        if (isDiscStore())
            throw new CryptoException(MessageFormat.format(MessageManager.getMessage(strings[1]), new Object[]{subjectName}),
                    1036);
        else
            throw new CryptoException(MessageFormat.format(MessageManager.getMessage(strings[2]), new Object[]{subjectName}),
                    1037);
    }

    /**
     * Zwraca liste CRL z danych weryfikacyjnych, ktorej skrot jest zgodny
     * ze skrotem z odwolan do list CRL.
     *
     * @param revocVals odwolania do list CRL
     * @param verifData dane weryfikacyjne z listami CRL
     * @param crypto    dostawca funkcji kryptograficznych
     * @return DER zawierajace CRL
     * @throws NoSuchFieldException gdy odwolanie nie zawiera skrotu lub nie znaleziono listy CRL
     */
    public static byte[] getCRLFromRevocationValues(RevocationInfo revocVals, VerificationData verifData, CryptoProvider crypto) throws ProviderException, NoSuchFieldException {
        for (int i = 0; i < revocVals.getCRLReferences().getList().size(); i++) {
            CRLRef crlRef = (CRLRef) revocVals.getCRLReferences().getList().get(i);
            if (crlRef.getDigestAlgAndValue() == null)
                throw new NoSuchFieldException(MessageManager.getMessage(strings[4]));

            CRLRefs crlRefs = verifData.getCRLRefs();
            for (int j = 0; j < crlRefs.getList().size(); j++) {
                DigestValue digestValue = (DigestValue) crlRefs.getList().get(j);
                byte[] crlDigestBytes = crypto.b64ToBin(crlRef.getDigestAlgAndValue().getDigestValue().getText());
                SupportedDigestAlgorithm digestAlg = SupportedDigestAlgorithm.fromUri(crlRef.getDigestAlgAndValue()
                        .getDigestMethod().getText());
                byte[] crlDataBytes = crypto.b64ToBin(digestValue.getText());
                byte[] computedDigest = crypto.hashMessage(crlDataBytes, digestAlg);
                if (CryptoFileUtils.arraysEqual(computedDigest, crlDigestBytes)) {
                    return crlDataBytes;
                }
            }
        }
        throw new NoSuchFieldException(MessageManager.getMessage(strings[3]));
    }

    /**
     * Zwraca z danych weryfikacyjnych liste CRL wystawiona przez wystawce
     * zadanego certyfikatu.
     * <p/>
     * Jesli takiej listy nie ma lub wystapi blad, zwraca null
     *
     * @param verifData dane weryfikacyjne z listami CRL
     * @param cert      certyfikat jako obiekt org.mozilla.jss.pkix.cert.Certificate
     * @param provider  dostawca funkcji kryptograficznych
     * @return DER zawierajace CRL
     */
    public static byte[] getCRLFromRevocationValues(VerificationData verifData, org.mozilla.jss.pkix.cert.Certificate cert, CryptoProvider provider) {
        if (verifData == null) {
            return null;
        }
        CRLRefs crlRefs = verifData.getCRLRefs();
        try {
            String issuer = cert.getInfo().getSubject().getRFC1485();

            for (int i = 0; i < crlRefs.getList().size(); i++) {
                byte[] crlBytes = provider.b64ToBin(((DigestValue) crlRefs.getList().get(i)).getText());
                if (Certificate.parse(crlBytes).getIssuer().equals(issuer)) {
                    return crlBytes;
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Tworzy LocalStore z certyfikatow i list CRL zawartych we wlasciwosciach
     * niepodpisanych, w kontrasygnatach oraz w certyfikatach podpisu XML.
     *
     * @param timeStamp        element z wlasciwosciami niepodpisanymi
     * @param xmlSig           podpis XML z certyfikatami
     * @param provider         dostawca funkcji kryptograficznych
     * @param signatureOnParse bajty, ktorych skrot wyklucza zgodny certyfikat podpisu XML
     * @return utworzony localstore
     */
    public static LocalStore prepareLocalStore(Timestamp timeStamp, XmlSignature xmlSig, CryptoProvider provider, byte[] signatureOnParse)
            throws ProviderException, InvalidBERException, CertificateException,
            CRLException, NoSuchFieldException, ProcessingException, IOException {

        LocalStore localStore = new LocalStore();
        localStore.setDiscStore(false);

        UnsignedProperties unsignedProperties = timeStamp.getUnsignedProperties();
        if (unsignedProperties == null) {
            throw new NoSuchFieldException(MessageManager.getMessage(strings[5]));
        }

        UnsignedSignatureProperties unsignedSignatureProperties = unsignedProperties.getUnsignedSignatureProperties();
        if (unsignedSignatureProperties == null) {
            return localStore;
        }

        // certyfikaty i listy CRL z kontrasygnat
        if (unsignedSignatureProperties.getCounterSignatures() != null) {
            ArrayList counterSignatures = unsignedSignatureProperties.getCounterSignatures();
            for (int j = 0; j < counterSignatures.size(); j++) {
                try {
                    CounterSignature counterSignature = (CounterSignature) counterSignatures.get(j);
                    VerificationData verificationData = null;
                    if (counterSignature.getVerificationData() != null) {
                        verificationData = counterSignature.getVerificationData();
                    }

                    CertificateValues certRefsCSig = counterSignature.getCertificateValues();
                    if (certRefsCSig == null || certRefsCSig.getCertificates() == null) {
                        continue;
                    }

                    for (int k = 0; k < certRefsCSig.getCertificates().size(); k++) {
                        byte[] certBytes = provider.b64ToBin(((CertificateDigest) certRefsCSig.getCertificates().get(k)).getText());
                        provider.hashMessage(certBytes, digestAlgorithm);
                        byte[] crlBytes = getCRLFromRevocationValues(verificationData,
                                (org.mozilla.jss.pkix.cert.Certificate) org.mozilla.jss.pkix.cert.Certificate.getTemplate()
                                        .decode(new ByteArrayInputStream(certBytes)), provider);
                        if (crlBytes != null) {
                            localStore.addCACert(certBytes, crlBytes);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        CertificateRefs certificateRefs = unsignedSignatureProperties.getCertificateRefs();
        if (certificateRefs == null) {
            CertificateValues certificateValues = unsignedSignatureProperties.getCertificateValues();
            VerificationData verificationData = unsignedSignatureProperties.getVerificationData();
            if (certificateValues != null && verificationData != null) {
                for (int m = 0; m < certificateValues.getCertificates().size(); m++) {
                    byte[] certBytes = provider.b64ToBin(((CertificateDigest) certificateValues.getCertificates().get(m)).getText());
                    provider.hashMessage(certBytes, digestAlgorithm);
                    byte[] crlBytes = getCRLFromRevocationValues(verificationData,
                            (org.mozilla.jss.pkix.cert.Certificate) org.mozilla.jss.pkix.cert.Certificate.getTemplate().decode(new ByteArrayInputStream(certBytes)),
                            provider);
                    if (crlBytes != null) {
                        localStore.addCACert(certBytes, crlBytes);
                    }
                }
            }
            return localStore;
        }

        if (certificateRefs.getRefs() != null) {
            ArrayList certificates = new ArrayList<>();
            ArrayList digests = new ArrayList<>();

            CertificateValues certificateValues = unsignedSignatureProperties.getCertificateValues();
            if (certificateValues != null) {
                for (int n = 0; n < certificateValues.getCertificates().size(); n++) {
                    byte[] certBytes = provider.b64ToBin(((CertificateDigest) certificateValues.getCertificates().get(n)).getText());
                    byte[] digestValueOfCert = provider.hashMessage(certBytes, digestAlgorithm);
                    certificates.add(certBytes);
                    digests.add(digestValueOfCert);
                }
            }

            if (xmlSig != null && xmlSig.getCertificates() != null) {
                byte[] digestValueOfSigBytes = null;
                if (signatureOnParse != null) {
                    digestValueOfSigBytes = provider.hashMessage(signatureOnParse, digestAlgorithm);
                }
                for (int n = 0; n < xmlSig.getCertificates().size(); n++) {
                    byte[] certBytes = provider.b64ToBin(((EncodedCertificate) xmlSig.getCertificates().get(n)).getText());
                    byte[] digestValueOfCert = provider.hashMessage(certBytes, digestAlgorithm);
                    if (!CryptoFileUtils.arraysEqual(digestValueOfSigBytes, digestValueOfCert)
                            && !digests.contains(digestValueOfCert)) {
                        certificates.add(certBytes);
                        digests.add(digestValueOfCert);
                    }
                }
            }

            RevocationInfo revocationInfo = unsignedSignatureProperties.getRevocationInfo();
            for (int n = 0; n < digests.size(); n++) {
                byte[] certBytes = (byte[]) certificates.get(n);
                org.mozilla.jss.pkix.cert.Certificate cert = (org.mozilla.jss.pkix.cert.Certificate) ASN1Util.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), certBytes);
                if (revocationInfo != null) {
                    VerificationData verificationData = unsignedSignatureProperties.getVerificationData();
                    if (verificationData != null) {
                        byte[] crlBytes = getCRLFromRevocationValues(verificationData, cert, provider);
                        if (crlBytes != null) {
                            localStore.addCACert(cert, crlBytes);
                        }
                    }
                }
            }
            return localStore;
        }
        return localStore;
    }

    /**
     * Zwraca reprezentacje XML localstore.
     *
     * @param digestMethod parametr przekazywany do zapisu XML i do elementow
     * @return tablica bajtow zawierajaca XML localstore
     */
    public byte[] toXML(String digestMethod) throws Exception {
        Archive archive = new Archive("", digestMethod);

        archive.openTag(rootTag, true);

        for (int i = 0; i < this.elements.size(); i++) {
            CACertEntry localCACertEntry = (CACertEntry) this.elements.get(i);
            archive.append(localCACertEntry.toXML(digestMethod));
        }

        archive.closeTag(rootTag);
        byte[] arrayOfByte = archive.toByteArray();

        return arrayOfByte;
    }

    /**
     * Dekoduje element localstore. Elementy potomne o oczekiwanej nazwie
     * sa dekodowane do CACertEntries.
     *
     * @param node wezel localstore
     */
    public static LocalStore decode(Node node) throws Exception {
        LocalStore localStore = new LocalStore();

        NodeList nodeList = node.getChildNodes();

        for (int i = 0; i < nodeList.getLength(); i++) {
            String nodeName = nodeList.item(i).getLocalName();
            if (nodeName != null && nodeName.equals(strings[0])) {
                CACertEntry entry = CACertEntry.fromNode(nodeList.item(i));
                localStore.addCACert(entry);
            }
        }

        return localStore;
    }

    /***
     *** First step of decoding a string constant.
     ***/

    private static char[] toXorChars(String input) {
        char[] th1 = input.toCharArray();

        if (th1.length < 2) {

            if (th1.length != 0) {
                th1[0] = ((char) (th1[0] ^ 0x4C));
            }

        }

        return th1;
    }

    /***
     *** Second step of decoding a string constant.
     ***/

    private static String fromXorChars(char[] th1) {
        for (int t = 0; t < th1.length; t++) {
            int key;
            switch (t % 5) {
                case 0:
                    key = 0x63;
                    break;
                case 1:
                    key = 0x71;
                    break;
                case 2:
                    key = 0x56;
                    break;
                case 3:
                    key = 0x08;
                    break;
                default:
                    key = 0x4C;
                    break;
            }
            th1[t] = ((char) (th1[t] ^ key));
        }

        return new String(th1).intern();
    }

}
