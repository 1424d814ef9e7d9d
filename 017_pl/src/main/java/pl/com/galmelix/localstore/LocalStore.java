/*
 * Keeps an in-memory, ordered list of CA certificate records, each with a description, a digest
 * and a CRL or OCSP revocation entry. The list can be built from a signature's qualifying
 * properties, from lists of certificates with OCSP responses and CRLs, from a trust list walked up
 * toward a root, or from an XML node written earlier by toXML. The builders and decode add records
 * through addCACert. addCACert skips a record whose description (ignoring case) and digest both
 * match one already held. It marks a record verified when its digest equals one of two hashes read
 * from a resource bundle. Lookups scan in insertion order, return the first match, and throw a
 * not-found error whose message the discStore flag selects.
 */
package pl.com.galmelix.localstore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.cert.Extension;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.cert.DigestAttribute;
import pl.com.galmelix.cert.RevocationList;
import pl.com.galmelix.asn1.certificate.BasicOCSPResponse;
import pl.com.galmelix.signature.TrustListManager;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.x509.CertificateInspector;
import pl.com.galmelix.xml.model.ConfigReader;
import pl.com.galmelix.xml.model.Document3;
import pl.com.galmelix.xml.model.Pair;
import pl.com.galmelix.xml.model.XmlBlock;
import pl.com.galmelix.asn1.cert.CertChainRecord;
import pl.com.galmelix.asn1.cert.ContentRecord;
import pl.com.galmelix.asn1.cert.Envelope;
import pl.com.galmelix.asn1.cert.ValuePair;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.common.utils.FileUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;
import pl.com.galmelix.timestamp.CodedException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.CertificateDigest;
import pl.com.galmelix.xml.elements.CertificateId;
import pl.com.galmelix.xml.xades.CrlValues;
import pl.com.galmelix.xml.elements.FooterDef;
import pl.com.galmelix.xml.xades.OcspValues;
import pl.com.galmelix.xml.elements.SignatureElement;
import pl.com.galmelix.xml.elements.entries.ArchiveRefsEntry;

/**
 * Instances are built with discStore true; the prepareLocalStore builders switch it to false,
 * while decode and the plain constructor leave it true.
 */
public class LocalStore {
    /**
     * Element name written both before and after the records in toXML; computed once by
     * deobscurString when the class is initialised.
     */
    public static final String rootTag = deobscurString("");

    /**
     * Kept in insertion order, so lookups return the earliest matching record; replaceCACert moves
     * a replaced record to the end.
     */
    private ArrayList<CertificateRecord> elements = null;
    /**
     * Filled from hex text in the resource bundle by the constructor; a record whose digest equals
     * this or secondaryHash is marked verified when added.
     */
    private byte[] primaryHash = null;
    private byte[] secondaryHash = null;
    /**
     * Only selects which message key, and in getCACert(Certificate) which error code, a failed
     * lookup reports.
     */
    private boolean discStore = true;

    /**
     * Loaded during class initialisation, so a missing bundle makes the class itself fail to
     * initialise.
     */
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle(deobscurString(""));
    /**
     * SHA-1 digests are used only to recognise the signer's certificate and to compare candidate
     * certificates in the builders below.
     */
    private static SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.SHA1;
    /** The X.509 CRL distribution points extension (RFC 5280). */
    private static final String CRL_DISTRIBUTION_POINTS = "2.5.29.31";
    public static int mode = 0;
    // the obfuscator's switch that 001's LocalStoreRegistry reads twice (002's twin reads it as getKeys()): unset
    private static boolean bypassed;

    public static boolean isBypassed() {
        return bypassed;
    }

    /**
     * Returns the negation of isBypassed.
     */
    public static boolean isChecking() {
        return !bypassed;
    }

    /**
     * Used by index: 0 is the message key for missing qualifying properties, 1 and 2 are the
     * not-found message keys, 3 is the extension OID read in getCACert(Certificate), 5 and 4 are
     * the bundle keys of primaryHash and secondaryHash, and 6 is the element name that decode
     * accepts.
     */
    private final static String[] strings = {
            deobscurString(""),
            deobscurString(""),
            deobscurString(""),
            deobscurString(""),
            deobscurString(""),
            deobscurString(""),
            deobscurString(""),
    };

    /**
     * Merges records one at a time through addCACert, so duplicates of held records are dropped
     * and verification is re-checked; a null source or a source with a null list adds nothing.
     */
    public void add(LocalStore source) {
        if(source != null && source.getElements() != null) {
            for(Object el : source.getElements()) {
                addCACert((CertificateRecord) el);
            }
        }
    }

    public boolean isDiscStore() {
        return discStore;
    }

    public void setDiscStore(boolean discStore) {
        this.discStore = discStore;
    }

    /**
     * getString throws MissingResourceException when either key is absent from the bundle, so
     * construction then fails.
     */
    public LocalStore() {
        elements = new ArrayList<CertificateRecord>();
        primaryHash = FileUtils.hexToBytes(resourceBundle.getString(strings[5]));
        secondaryHash = FileUtils.hexToBytes(resourceBundle.getString(strings[4]));
        setDiscStore(true);
    }

    public ArrayList<CertificateRecord> getElements() {
        return elements;
    }

    /**
     * Replaces the list by reference, without the duplicate check or the verified marking that
     * addCACert applies.
     */
    public void setElements(ArrayList<CertificateRecord> elements) {
        this.elements = elements;
    }

    /** The obfuscator's switch 002's local-store classes test: unset, their ordinary path. */
    public static StoreKeys[] getKeys() {
        return null;
    }

    /**
     * A duplicate needs both a case-insensitive description match and equal digests; for example,
     * two records described as "CN=A" and "cn=a" with different digests are both kept. A skipped
     * duplicate leaves the held record unchanged.
     */
    public void addCACert(CertificateRecord aCert) {
        for(int i = 0; i < elements.size(); i++) {
            CertificateRecord record = elements.get(i);
            if(record.getDescription().equalsIgnoreCase(aCert.getDescription())) {
                if(FileUtils.equalBytes(record.getDigest(), aCert.getDigest()))
                    return;
            }
        }
        // The verified flag is set only here, on the incoming record, so a record that is already
        // held is not re-marked.
        if(FileUtils.equalBytes(aCert.getDigest(), primaryHash) || FileUtils.equalBytes(aCert.getDigest(), secondaryHash)) {
            aCert.setVerified(true);
        }
        elements.add(aCert);
    }

    /**
     * Removes the first record matching on description and digest, then appends aCert at the end;
     * with no match this simply appends, and unlike addCACert it never drops aCert.
     */
    public void replaceCACert(CertificateRecord aCert) {
        for(int i = 0; i < elements.size(); i++) {
            CertificateRecord record = elements.get(i);
            if(record.getDescription().equalsIgnoreCase(aCert.getDescription())) {
                if(FileUtils.equalBytes(record.getDigest(), aCert.getDigest())) {
                    elements.remove(i);
                    break;
                }
            }
        }
        if(FileUtils.equalBytes(aCert.getDigest(), primaryHash) || FileUtils.equalBytes(aCert.getDigest(), secondaryHash)) {
            aCert.setVerified(true);
        }
        elements.add(aCert);
    }

    /**
     * Parses the certificate bytes into a record carrying the OCSP entry; a parse failure
     * propagates and nothing is added.
     */
    public void addCACert(byte[] data, OcspEntry entry) throws CRLException, CertificateException, InvalidBERException, ProviderException {
        addCACert(CertificateRecord.parse(data, entry));
    }

    public void addCACert(byte[] data, CrlEntry entry) throws CRLException, CertificateException, InvalidBERException, ProviderException {
        addCACert(CertificateRecord.parse(data, entry));
    }

    /**
     * Builds the record from a decoded certificate rather than from bytes, then applies the same
     * duplicate check.
     */
    public void addCACert(Certificate x509, CrlEntry crlEntry) throws CertificateException, CRLException, InvalidBERException, ProviderException {
        addCACert(CertificateRecord.fromRequest(x509, crlEntry));
    }

    /**
     * Both description (ignoring case) and digest must match. On failure, the description fills
     * the {0} slot of the message chosen by discStore.
     */
    public CertificateRecord getCACert(String description, byte[] digest) throws NoSuchFieldException {
        for(int i = 0; i < elements.size(); i++) {
            CertificateRecord record = elements.get(i);
            if(record.getDescription().equalsIgnoreCase(description)) {
                if(FileUtils.equalBytes(record.getDigest(), digest))
                    return record;
            }
        }
        if(isDiscStore()) {
            throw new NoSuchFieldException(MessageFormat.format(MessageManager.getMessage(strings[2]), description));
        }
        throw new NoSuchFieldException(MessageFormat.format(MessageManager.getMessage(strings[1]), description));
    }

    public CertificateRecord getCACert(Certificate x509) throws InvalidBERException, CryptoException {
        // The issuer DN of x509 is the description of the CA record being looked for.
        String description = x509.getInfo().getIssuer().getRFC1485();
        byte[] crlDigest = null;
        // When the extension is present and holds a digest, matching below uses that digest alone
        // and ignores the description.
        Extension extension = x509.getInfo().getExtension(new OBJECT_IDENTIFIER(strings[3]));
        if(extension != null) {
            DigestAttribute keyIdentifier = (DigestAttribute) ASN1Util.decode(DigestAttribute.getTemplate(), extension.getExtnValue().toByteArray());
            if(keyIdentifier.getDigest() != null)
                crlDigest = keyIdentifier.getDigest().toByteArray();
        }
        // with a key identifier match by digest, otherwise by description
        for(int i = 0; i < elements.size(); i++) {
            CertificateRecord record = elements.get(i);
            if(crlDigest == null) {
                if(record.getDescription().equalsIgnoreCase(description))
                    return record;
            } else if(FileUtils.equalBytes(record.getDigest(), crlDigest)) {
                return record;
            }
        }
        // Error code 1036 reports a miss for a store with discStore true, and 1037 a miss for one
        // built with it false.
        if(isDiscStore()) {
            throw new CryptoException(MessageFormat.format(MessageManager.getMessage(strings[2]), description),
                    1036);
        }
        throw new CryptoException(MessageFormat.format(MessageManager.getMessage(strings[1]), description),
                1037);
    }

    /**
     * Returns the first CRL whose issuer DN string exactly equals cert's subject DN
     * (case-sensitive, unlike the description checks), or null when digest is null or nothing
     * matches.
     */
    public static CrlEntry getCRLFromRevocationValues(CertificateDigest digest, Certificate cert, CryptoProvider2 provider) {
        if(digest != null) {
            CrlValues crlValues = digest.getCrlValues();
            try {
                String caIssuerDN = cert.getInfo().getSubject().getRFC1485();
                for(int i = 0; i < crlValues.getValues().size(); i++) {
                    byte[] data = provider.b64ToBin(crlValues.getValues().get(i).getBase64());
                    RevocationList revocationList = RevocationList.parse(data);
                    String issuerDN = revocationList.decodeIssuer();
                    if(issuerDN.equals(caIssuerDN)) {
                        return new CrlEntry(revocationList);
                    }
                }
            } catch(Exception e) {/* do nothing*/}
        }
        return null;
    }

    /**
     * Returns the first encoded OCSP response that ocspEntryFor accepts for cert; a failure on any
     * entry stops the loop and yields null.
     */
    public static OcspEntry getOCSPResponseFromRevocationValues(CertificateDigest digest, Certificate cert, CryptoProvider2 provider) {
        OcspValues ocspValues = digest.getOcspValues();
        try {
            for(int i = 0; i < ocspValues.getValues().size(); i++) {
                OcspEntry entry = ocspEntryFor(provider.b64ToBin(ocspValues.getValues().get(i).getBase64()), cert, provider);
                if(entry != null) {
                    return entry;
                }
            }
        } catch(Exception e) {/* do nothing*/}
        return null;
    }

    /** The OCSP response {@code data} as an entry when it answers for a certificate {@code cert} issued, else null. */
    private static OcspEntry ocspEntryFor(byte[] data, Certificate cert, CryptoProvider2 provider) throws Exception {
        Envelope packet = (Envelope) ASN1Util.decode(Envelope.getDecoder(), data);

        ValuePair ocspPayload = packet.getValuePair();
        // Only the alternative marked SECOND carries the response structure inspected below; any
        // other alternative gives null.
        if(ocspPayload.getFirstPart().equals(ValuePair.SECOND)) {
            CertChainRecord ocspEnvelope = new CertChainRecord(ocspPayload.getSecondPart());
            ByteArrayOutputStream full = new ByteArrayOutputStream();
            // Hashes the DER encoding of cert's subject name, once per entry, with that entry's
            // own algorithm; for example, an entry naming SHA-1 is compared against the SHA-1 of
            // the encoded name.
            cert.getInfo().getSubject().encode(full);
            byte[] fullHash = full.toByteArray();
            for(int j = 0; j < ocspEnvelope.getIssuer().getExtensionCount(); j++) {
                ContentRecord record = ocspEnvelope.getIssuer().getExtension(j).getHeader();
                byte[] fCert = provider.hashMessage(fullHash, SupportedDigestAlgorithm.fromOid(record.getSubject().getOID()));
                if(FileUtils.equalBytes(record.getIssuer().toByteArray(), fCert)) {
                    // The whole encoded response is kept, not only the matching entry.
                    return new OcspEntry(data);
                }
            }
        }
        return null;
    }

    /**
     * A store of the given CA certificates (a PDF's DSS data), each with the CRL it issued or else the OCSP responses
     * that answer for its certificates; {@code signContent}, when given, is the signer's own certificate, left out.
     */
    public static LocalStore prepareLocalStore(List<Certificate> certs, List<BasicOCSPResponse> ocspResponses, List<RevocationList> crls,
            CryptoProvider2 provider, byte[] signContent) throws CryptoException, IOException {
        LocalStore result = new LocalStore();
        // A store built from signature data reports misses with the non-disc message and code.
        result.setDiscStore(false);
        try {
            // The signer's certificate is recognised by comparing SHA-1 digests of DER encodings
            // and is skipped.
            byte[] signHash = signContent == null ? null : provider.hashMessage(signContent, digestAlgorithm);
            for(Certificate cert : certs) {
                byte[] data = ASN1Util.encode(cert);
                if(signHash != null && FileUtils.equalBytes(signHash, provider.hashMessage(data, digestAlgorithm))) {
                    continue;
                }
                String subject = cert.getInfo().getSubject().getRFC1485();
                CrlEntry crlEntry = null;
                // The first CRL whose issuer DN exactly equals this certificate's subject DN is
                // used.
                for(RevocationList crl : crls) {
                    if(crl.decodeIssuer().equals(subject)) {
                        crlEntry = new CrlEntry(crl);
                        break;
                    }
                }
                // A CRL takes precedence; OCSP responses are searched only when no CRL matched,
                // and a certificate with neither is left out of the store.
                if(crlEntry != null) {
                    result.addCACert(cert, crlEntry);
                    continue;
                }
                for(BasicOCSPResponse response : ocspResponses) {
                    OcspEntry entry = ocspEntryFor(response.getEncodedBytes(), cert, provider);
                    if(entry != null) {
                        result.addCACert(data, entry);
                        break;
                    }
                }
            }
        } catch(Exception e) {
            throw new CryptoException(e.getMessage());
        }
        return result;
    }

    /**
     * Adds to {@code store} the CA certificate that the trusted list of {@code cert}'s issuer country names as the
     * issuer of {@code cert} at {@code date}, with the CRL address {@code cert} gives, then the CA's own issuers.
     */
    public static void buildFromTSL(LocalStore store, Certificate cert, Date date) {
        try {
            // Without a loaded list, or when findService finds nothing for cert at date, nothing
            // is added.
            TrustListManager manager = TrustListManager.getInstance(store);
            Document3 list = manager.loadListForCertificate(cert);
            if(list == null || manager.findService(list, null, cert, date) == null) {
                return;
            }
            Extension extension = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(CRL_DISTRIBUTION_POINTS));
            // Only the first distribution-point URI is stored with the CA record, or null when
            // cert gives none.
            List<String> crlUris = extension == null ? new ArrayList<String>() : CertificateInspector.getCrlDistributionUris(extension);
            for(Pair provider : list.getSections().getItems()) {
                for(ConfigReader service : provider.getSecond().getItems()) {
                    // the service's current identity, then its history
                    List<XmlBlock> identities = new ArrayList<XmlBlock>();
                    identities.add(service.getBase());
                    if(service.getExtra() != null) {
                        identities.addAll(service.getExtra().getItems());
                    }
                    for(XmlBlock identity : identities) {
                        Certificate ca = identity.getDigitalIdentity() == null ? null
                                : pl.com.galmelix.signature.SignatureVerifier.parseCertificate(identity.getDigitalIdentity().getLayout());
                        // The first identity whose certificate signed cert is taken; later
                        // providers and services are not examined.
                        if(ca != null && RevocationChecker.isSignedBy(cert, ca)) {
                            // The CRL address comes from cert, the certificate this CA issued, and
                            // is stored on the CA's record.
                            store.addCACert(ASN1Util.encode(ca), crlUris.isEmpty() ? null : crlUris.get(0));
                            if(!CertificateUtils.isRootCertificate(ca)) {
                                // Recurses with the CA as the new subject, so each level adds its
                                // issuer until a root certificate is reached or no issuer is
                                // found.
                                buildFromTSL(store, ca, date);
                            }
                            return;
                        }
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static LocalStore prepareLocalStore(SignatureElement signature, pl.com.galmelix.xml.document.Envelope xArchiveCtx, CryptoProvider2 provider, byte[] signContent)
            throws ProviderException, InvalidBERException, CertificateException, CRLException, NoSuchFieldException, CodedException, IOException {
        LocalStore result = new LocalStore();
        result.setDiscStore(false);
        // From here on signContent holds the signer certificate's SHA-1 digest, compared against
        // candidate digests below.
        if(signContent != null) {
            signContent = provider.hashMessage(signContent, digestAlgorithm);
        }
        if(signature.getQualifyingProperties() == null)
            throw new NoSuchFieldException(MessageManager.getMessage(strings[0]));
        // With qualifying properties but no template, an empty store is returned.
        if(signature.getQualifyingProperties().getTemplate() == null)
            return result;
        // Each archive entry is checked against its own revocation values; a CRL is preferred and
        // OCSP is tried only without one.
        if(signature.getQualifyingProperties().getTemplate().getImages() != null) {
            ArrayList<ArchiveRefsEntry> xa = signature.getQualifyingProperties().getTemplate().getImages();
            for(int ai = 0; ai < xa.size(); ai++)
                try {
                    CertificateDigest elemDigest = xa.get(ai).getCertificateDigest();
                    if(xa.get(ai).getCertificateId() != null)
                        if(xa.get(ai).getCertificateId().getCertificates() != null)
                            for(int ci = 0, ml = xa.get(ai).getCertificateId().getCertificates().size(); ci < ml; ci++) {
                                byte[] cert = provider.b64ToBin(xa.get(ai).getCertificateId().getCertificates().get(ci).getBase64());
                                byte[] hash = provider.hashMessage(cert, digestAlgorithm);
                                Certificate ncert = (Certificate) Certificate.getTemplate().decode(new ByteArrayInputStream(cert));
                                CrlEntry crlEntry = getCRLFromRevocationValues(elemDigest, ncert, provider);
                                if(crlEntry != null) {
                                    result.addCACert(cert, crlEntry);
                                } else {
                                    OcspEntry oe = getOCSPResponseFromRevocationValues(elemDigest, ncert, provider);
                                    if(oe != null) {
                                        result.addCACert(cert, oe);
                                    }
                                }
                            }
                } catch(Exception e) {
                    e.printStackTrace();
                }
        }
        // When the header is present, certificates from the styles list and from xArchiveCtx are
        // pooled, the signer's certificate is skipped, and the method returns without reaching the
        // fallback further down.
        if(signature.getQualifyingProperties().getTemplate().getHeader() != null) {
            if(signature.getQualifyingProperties().getTemplate().getHeader().getContent() != null) {
                ArrayList<byte[]> certs = new ArrayList<byte[]>();
                ArrayList<byte[]> certsHash = new ArrayList<byte[]>();
                CertificateId ci = signature.getQualifyingProperties().getTemplate().getStyles();
                if(ci != null) {
                    for(int li = 0; li < ci.getCertificates().size(); li++) {
                        byte[] data = provider.b64ToBin(ci.getCertificates().get(li).getBase64());
                        byte[] certHash = provider.hashMessage(data, digestAlgorithm);
                        if(!FileUtils.equalBytes(signContent, certHash)) {
                            if(!certsHash.contains(certHash)) {
                                certs.add(data);
                                certsHash.add(certHash);
                            }
                        }
                    }
                }

                if(xArchiveCtx != null && xArchiveCtx.getItems() != null) {
                    for(int ae = 0; ae < xArchiveCtx.getItems().size(); ae++) {
                        byte[] data = provider.b64ToBin(xArchiveCtx.getItems().get(ae).getBase64());
                        byte[] elementHash = provider.hashMessage(data, digestAlgorithm);
                        if(!FileUtils.equalBytes(signContent, elementHash) && !certsHash.contains(elementHash)) {
                            certs.add(data);
                            certsHash.add(elementHash);
                        }
                    }
                }

                // Revocation lookups in this branch run only when both the footer and the layout
                // digests are present; otherwise the pooled certificates add nothing.
                FooterDef foot = signature.getQualifyingProperties().getTemplate().getFooter();

                for(int ah = 0; ah < certsHash.size(); ah++) {
                    byte[] cert = certs.get(ah);
                    Certificate certObject = (Certificate) ASN1Util.decode(Certificate.getTemplate(), cert);
                    if(foot != null) {
                        CertificateDigest dig = signature.getQualifyingProperties().getTemplate().getLayout();
                        if(dig != null) {
                            CrlEntry crlEntry = getCRLFromRevocationValues(dig, certObject, provider);
                            OcspEntry oe = null;
                            if(crlEntry != null) {
                                result.addCACert(certObject, crlEntry);
                            } else {
                                oe = getOCSPResponseFromRevocationValues(dig, certObject, provider);
                                if(oe != null) {
                                    result.addCACert(cert, oe);
                                }
                            }
                            // A root certificate with no CRL or OCSP data is still added, with an
                            // empty CRL entry, so chain building can end at it.
                            if(oe == null && crlEntry == null && CertificateUtils.isRootCertificate(certObject)) {
                                result.addCACert(cert, new CrlEntry(null, new ArrayList<String>())); // self-signed cert
                            }
                        }
                    }
                }
            }
            return result;
        }
        // Reached only without a header: certificates from the styles list are paired with the
        // layout's revocation values in the same way, skipping the signer.
        CertificateId ci = signature.getQualifyingProperties().getTemplate().getStyles();
        CertificateDigest dig = signature.getQualifyingProperties().getTemplate().getLayout();
        if(ci != null && dig != null) {
            for(int ah = 0; ah < ci.getCertificates().size(); ah++) {
                byte[] cert = provider.b64ToBin(ci.getCertificates().get(ah).getBase64());
                byte[] certHash = provider.hashMessage(cert, digestAlgorithm);
                Certificate certObject = (Certificate) Certificate.getTemplate().decode(new ByteArrayInputStream(cert));
                if(!FileUtils.equalBytes(signContent, certHash)) {
                    CrlEntry crlEntry = getCRLFromRevocationValues(dig, certObject, provider);
                    OcspEntry oe = null;
                    if(crlEntry != null) {
                        result.addCACert(cert, crlEntry);
                    } else {
                        oe = getOCSPResponseFromRevocationValues(dig, certObject, provider);
                        if(oe != null) {
                            result.addCACert(cert, oe);
                        }
                    }
                    if(oe == null && crlEntry == null && CertificateUtils.isRootCertificate(certObject)) {
                        result.addCACert(cert, new CrlEntry(null, new ArrayList<String>())); // self-signed cert
                    }
                }
            }
        }
        return result;
    }

    /**
     * Records are written as raw bytes in list order between the two rootTag writes; the same
     * encoding is passed to each record's own serialiser.
     */
    public byte[] toXML(String encoding) throws Exception {
        XmlWriter writer = new XmlWriter("", encoding);
        writer.writePrefixed(rootTag, true);
        for(int i = 0; i < elements.size(); i++) {
            CertificateRecord record = elements.get(i);
            writer.writeRawBytes(record.toXml(encoding));
        }
        writer.writeOpenTag(rootTag);
        return writer.getOutput();
    }

    /**
     * Only direct children whose local name equals strings[6] are read; nodes without a local
     * name, such as text nodes, are skipped. Records pass through addCACert, so duplicates are
     * dropped and verification is re-checked.
     */
    public static LocalStore decode(Node aStore) throws Exception {
        LocalStore result = new LocalStore();
        NodeList nodeList = aStore.getChildNodes();
        for(int n = 0; n < nodeList.getLength(); n++) {
            String name = nodeList.item(n).getLocalName();
            if(name != null)
                if(name.equals(strings[6])) {
                    Node cert = nodeList.item(n);
                    CertificateRecord record;
                    record = CertificateRecord.fromXml(cert);
                    result.addCACert(record);
                }
        }
        return result;
    }

    @Deprecated
    public void addCACert(byte[] data, byte[] crlUrl) throws Exception {
        // Wraps the CRL address bytes in a CRL entry before parsing the certificate bytes into a
        // record.
        addCACert(CertificateRecord.parse(data, new CrlEntry(crlUrl)));
    }

    @Deprecated
    public void addCACert(byte[] data, String crlUrl) throws Exception {
        // buildFromTSL adds through this overload, passing a null address when the certificate
        // gives no CRL URI.
        addCACert(CertificateRecord.parse(data, new CrlEntry(crlUrl, null)));
    }

    // decodes the obfuscated string constants
    private static String deobscurString(String string) {
        char[] data = string.toCharArray();
        if(data.length == 1) {
            data[0] ^= 0x23;
        }
        for(int index = 0, limit = data.length; index < limit; index++) {
            char acc = data[index];
            switch(index % 5) {
                case 0:
                    data[index] = (char)(acc ^ 'o');
                    break;
                case 1:
                    data[index] = (char)(acc ^ 19);
                    break;
                case 2:
                    data[index] = (char)(acc ^ 19);
                    break;
                case 3:
                    data[index] = (char)(acc ^ 'G');
                    break;
                default:
                    data[index] = (char)(acc ^ '#');
                    // no break
            }
        }
        // Interning makes equal results share one String instance.
        return (new String(data)).intern();
    }
}
