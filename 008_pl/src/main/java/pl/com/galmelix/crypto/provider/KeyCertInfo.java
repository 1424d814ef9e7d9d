/*
 * Holds what the library knows about one certificate and the key behind it: parsed names, serial,
 * validity, key size, key usage bits, authority key identifier and qualification state, plus
 * token, CAPI and provider handles. A certificate enters through setCert, through the byte-array
 * or Certificate constructors, or through setCertDecoded. loadFromCertificate fills the name, date
 * and usage fields and then calls setCertDecoded, which derives the key data and the key usage and
 * authority key identifier fields. Every branch reads the static flow mode through getFlowMode or
 * getFlowGuard, and all fixed text comes from the static strings table.
 */
package pl.com.galmelix.crypto.provider;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.cert.Extension;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.GeneralNames;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.library.CertificateUsage;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.hardware.CloudProvider;
import pl.com.galmelix.crypto.provider.interfaces.ILockedPrivateProvider;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.interfaces.IQualifyingCertificate;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.base64.Base64Helper;
import pl.com.galmelix.xml.XmlBase;

public class KeyCertInfo {

    /**
     * Shared by every instance and by the static helpers. The static initializer sets it to 9, and
     * each default construction raises it by one once XmlBase reports it is initialized.
     */
    private static int flowMode;

    // Decodes the string table: every chunk is prefixed by its length and
    // XOR-encoded with a per-source salt and a seven-step key.
    static {
        String[] decoded = new String[48];
        int count = 0;
        String source = "";
        int sourceLength = source.length();
        int chunkLength = 7;
        int position = -1;
        // Setting a nonzero mode here, before any instance exists, makes getFlowGuard return 0, so
        // the guarded branches across the class run while the mode stays nonzero.
        setFlowMode(9);
        int salt = 95;
        boolean lastSource = false;
        while (true) {
            position++;
            // Position starts at -1 and is raised first, so the first chunk is read from index 0
            // with the starting length of 7.
            char[] chars = source.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int keyPart;
                // The key part depends only on index % 7, so the mask repeats every seven
                // characters and is combined with the current source's salt.
                switch (index % 7) {
                    case 0:
                        keyPart = 91;
                        break;
                    case 1:
                        keyPart = 80;
                        break;
                    case 2:
                        keyPart = 125;
                        break;
                    case 3:
                        keyPart = 30;
                        break;
                    case 4:
                        keyPart = 117;
                        break;
                    case 5:
                        keyPart = 62;
                        break;
                    default:
                        keyPart = 81;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (salt ^ keyPart));
                index++;
            } while (index < chars.length);
            // Interning lets later code compare these table entries by reference as well as by
            // value.
            decoded[count++] = new String(chars).intern();
            // Each chunk is followed by one character that gives the next chunk's length. After
            // the first chunk, position becomes 7, the length is read from charAt(7), and the
            // increment at the loop top moves past it to 8.
            position += chunkLength;
            if (position < sourceLength) {
                chunkLength = source.charAt(position);
                continue;
            }
            // Two sources are read in turn. lastSource makes the second pass the final one, and
            // that pass starts with a length of 14 and a salt of 2.
            if (lastSource) {
                break;
            }
            lastSource = true;
            source = "";
            sourceLength = source.length();
            chunkLength = 14;
            position = -1;
            salt = 2;
        }
        strings = decoded;
    }

    /**
     * Checks run from most to least specific: locked, then no decoded certificate, then qualified,
     * then personal certificate, then qualified but not confirmed, otherwise NONQUALIFIED. Each
     * step returns at the first match, so a locked entry is reported as LOCKED even when a
     * certificate is present.
     */
    public SupportedCertificateType getCertificateType() {
        if (getFlowGuard() == 0) {
            if (this.isLocked()) {
                return SupportedCertificateType.LOCKED;
            }
        }
        if (getFlowGuard() == 0) {
            if (this.getCertDecoded() == null) {
                return SupportedCertificateType.NON_DETERMINED;
            }
        }
        // isQualified maps a null qualified flag to false, so an unchecked certificate falls
        // through to the personal-certificate test.
        boolean boolean1 = this.isQualified();
        if (getFlowGuard() == 0) {
            if (boolean1) {
                return SupportedCertificateType.QUALIFIED;
            }
            boolean1 = ASN1Utils.isPersonalCertificate(this.getCertDecoded());
        }
        if (getFlowGuard() == 0) {
            if (boolean1) {
                return SupportedCertificateType.NONQUALIFIED_OSOBISTY;
            }
            boolean1 = this.isQualifiedNonDetermined();
        }
        if (boolean1) {
            return SupportedCertificateType.QUALIFIED_NON_CONFIRMED;
        }
        return SupportedCertificateType.NONQUALIFIED;
    }

    public String getCertOrigin() {
        return certOrigin;
    }

    public void setCertOrigin(String certOrigin) {
        this.certOrigin = certOrigin;
    }

    public int getCapiImpType() {
        return capiImpType;
    }

    public void setCapiImpType(int capiImpType) {
        this.capiImpType = capiImpType;
    }

    public String getCapiProviderName() {
        return capiProviderName;
    }

    public void setCapiProviderName(String capiProviderName) {
        this.capiProviderName = capiProviderName;
    }

    public String getCapiContainerName() {
        return capiContainerName;
    }

    public void setCapiContainerName(String capiContainerName) {
        this.capiContainerName = capiContainerName;
    }

    public int getCapiProviderType() {
        return capiProviderType;
    }

    public void setCapiProviderType(int capiProviderType) {
        this.capiProviderType = capiProviderType;
    }

    public int getCapiKeySpec() {
        return capiKeySpec;
    }

    public void setCapiKeySpec(int capiKeySpec) {
        this.capiKeySpec = capiKeySpec;
    }

    public Name getSubjectName() {
        return subjectName;
    }

    public Name getIssuerName() {
        return issuerName;
    }

    /**
     * Rebuilds the textual labels and numeric bit indices from the certificate extension named by
     * strings[9]. Bits 0, 1, 5 and 6 mark the key for signature; bits 2, 3, 4, 7 and 8 mark it for
     * encipherment. The flags are only ever set to true here, so an earlier call's flags survive a
     * later one.
     */
    private void loadKeyUsage(Certificate decoded) throws InvalidBERException {
        // keyUsages gets a fresh list but keyUsageIds is cleared in place. Both are emptied before
        // an absent extension causes the early return, so getKeyUsage then yields an empty string
        // rather than seeing null.
        keyUsages = new ArrayList<>();
        keyUsageIds.clear();
        Extension aini = decoded.getInfo().getExtension(new OBJECT_IDENTIFIER(strings[9]));
        ASN1Value value = aini;
        if (getFlowGuard() == 0) {
            if (aini == null) {
                return;
            }
            // The extension value is an encoded BIT_STRING that is unwrapped from its octets. A
            // malformed value throws InvalidBERException, which setCertDecoded catches.
            value = ASN1Util.decode(BIT_STRING.getTemplate(), aini.getExtnValue().toByteArray());
        }
        BIT_STRING dku = (BIT_STRING) value;
        // Each length check keeps a short bit string from indexing past its end. For example, a
        // two-bit string only reaches the bit 0 and bit 1 cases.
        boolean[] bools = dku.toBooleanArray();
        if (getFlowGuard() == 0) {
            if (bools.length > 0)
                if (bools[0]) {
                    keyUsages.add(strings[16]);
                    keyUsageIds.add(0);
                    setForSignature(true);
                }
        }
        if (getFlowGuard() == 0) {
            if (bools.length > 1)
                if (bools[1]) {
                    keyUsages.add(strings[18]);
                    keyUsageIds.add(1);
                    setForSignature(true);
                }
        }
        if (getFlowGuard() == 0) {
            if (bools.length > 2)
                if (bools[2]) {
                    keyUsages.add(strings[17]);
                    keyUsageIds.add(2);
                    setForEnciperent(true);
                }
        }
        if (getFlowGuard() == 0) {
            if (bools.length > 3)
                if (bools[3]) {
                    keyUsages.add(strings[31]);
                    keyUsageIds.add(3);
                    setForEnciperent(true);
                }
        }
        if (getFlowGuard() == 0) {
            if (bools.length > 4)
                if (bools[4]) {
                    keyUsages.add(strings[3]);
                    keyUsageIds.add(4);
                    setForEnciperent(true);
                }
        }
        if (getFlowGuard() == 0) {
            if (bools.length > 5)
                if (bools[5]) {
                    keyUsages.add(strings[8]);
                    keyUsageIds.add(5);
                    setForSignature(true);
                }
        }
        if (getFlowGuard() == 0) {
            if (bools.length > 6)
                if (bools[6]) {
                    keyUsages.add(strings[41]);
                    keyUsageIds.add(6);
                    setForSignature(true);
                }
        }
        if (getFlowGuard() == 0) {
            if (bools.length > 7)
                if (bools[7]) {
                    keyUsages.add(strings[13]);
                    keyUsageIds.add(7);
                    setForEnciperent(true);
                }
        }
        if (getFlowGuard() == 0) {
            if (bools.length > 8)
                if (bools[8]) {
                    keyUsages.add(strings[23]);
                    keyUsageIds.add(8);
                    setForEnciperent(true);
                }
        }
    }

    /**
     * Looks for the extension named by strings[26], decodes it with the GeneralNames template and
     * stores its key identifier as hex. If the extension or the identifier is absent, the
     * constructor default of an empty string stays in place.
     */
    private void loadAuthorityKeyId(Certificate decoded) throws InvalidBERException {
        Extension aini = decoded.getInfo().getExtension(new OBJECT_IDENTIFIER(strings[26]));
        ASN1Value value = aini;
        if (getFlowMode() != 0) {
            if (aini == null)
                return;
            value = ASN1Util.decode(GeneralNames.getTemplate(), aini.getExtnValue().toByteArray());
        }
        GeneralNames gns = (GeneralNames) value;
        if (getFlowMode() != 0) {
            if (gns.getKeyIdentifier() == null)
                return;
        }
        OCTET_STRING aki = gns.getKeyIdentifier();

        // The hex form feeds getUniqueId, so the identifier's exact bytes decide whether two
        // entries share an id.
        this.authorityKeyIdentifier = ByteArrayUtil.toHexString(aki.toByteArray());
    }

    public String getBasicIssuer() {
        return basicIssuer;
    }

    public void setBasicIssuer(String basicIssuer) {
        this.basicIssuer = basicIssuer;
    }

    public String getSerial() {
        return serial;
    }

    /**
     * serial holds the decimal text produced by BigInteger.toString in loadFromCertificate.
     * Reparsing it gives base 16 in lowercase without leading zeros, for example "255" becomes
     * "ff". equals compares certificates in this form.
     */
    public String getSerialHex() {
        BigInteger bi = new BigInteger(serial);
        String hex = bi.toString(16);
        return hex;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getBasicSubject() {
        return basicSubject;
    }

    public void setBasicSubject(String basicSubject) {
        this.basicSubject = basicSubject;
    }

    public Date getValidityNotAfter() {
        return validityNotAfter;
    }

    public void setValidityNotAfter(Date validityNotAfter) {
        this.validityNotAfter = validityNotAfter;
    }

    public Date getValidityNotBefore() {
        return validityNotBefore;
    }

    public void setValidityNotBefore(Date validityNotBefore) {
        this.validityNotBefore = validityNotBefore;
    }

    public CryptoProvider getPrivateProvider() {
        return privateProvider;
    }

    public void setPrivateProvider(CryptoProvider privateProvider) {
        this.privateProvider = privateProvider;
    }

    public void setLockedPrivateProvider(
            ILockedPrivateProvider lockedPrivateProvider) {
        this.lockedPrivateProvider = lockedPrivateProvider;
    }

    /**
     * True only once a locked provider has been set; unLock relies on the same test before
     * delegating.
     */
    public boolean hasLockedPrivateprovider() {
        if (lockedPrivateProvider != null) {
            return true;
        } else {
            return false;
        }
    }

    public String getSlotName() {
        return slotName;
    }

    public void setSlotName(String slotName) {
        this.slotName = slotName;
    }

    public long getSignatureKey() {
        return signatureKey;
    }

    public void setSignatureKey(long signatureKey) {
        this.signatureKey = signatureKey;
    }

    public long getSession() {
        return session;
    }

    public void setSession(long session) {
        this.session = session;
    }

    public byte[] getCert() {
        return certData;
    }

    /**
     * Accepts PEM or DER input, keeps the DER bytes in certData and then refills every derived
     * field from the parsed certificate. A decoding failure throws before loadFromCertificate
     * runs, leaving the other fields as they were.
     */
    public void setCert(byte[] certData) throws InvalidBERException {
        this.certData = decodePemBytes(certData);
        Certificate dc = (Certificate) ASN1Utils.decode(Certificate.getTemplate(), this.certData);
        loadFromCertificate(dc);
    }

    public byte[] getCertID() {
        return certId;
    }

    public void setCertID(byte[] certId) {
        this.certId = certId;
    }

    public long getSlotID() {
        return slotId;
    }

    public void setSlotID(long slotId) {
        this.slotId = slotId;
    }

    public Certificate getCertDecoded() {
        return certDecoded;
    }

    /**
     * Stores the certificate, then derives the key size, key algorithm, key usage and authority
     * key identifier from it. Any exception is printed and swallowed, so a failure part way leaves
     * the later fields at their previous values.
     */
    public void setCertDecoded(Certificate decoded) {
        this.certDecoded = decoded;
        try {
            PublicProvider publicProvider = new PublicProvider();
            // The public key is rebuilt from the subject public key info so that KeyFactory can
            // return its spec.
            PublicKey pk = publicProvider.toPublicKey(decoded.getInfo()
                    .getSubjectPublicKeyInfo());
            String keyAlgo = pk.getAlgorithm();
            boolean readModulus = true;
            if (getFlowMode() != 0) {
                // Only an algorithm equal to strings[6] gets its modulus read, using strings[42]
                // as the KeyFactory name. Any other key keeps keySize at its previous value, which
                // is 0 from the constructors.
                if (keyAlgo.equals(strings[6])) {
                    keyAlgo = strings[42];
                } else {
                    readModulus = false;
                }
            }
            if (readModulus) {
                KeyFactory kf = KeyFactory.getInstance(keyAlgo);
                RSAPublicKeySpec spec = kf.getKeySpec(pk, RSAPublicKeySpec.class);
                BigInteger modulus = spec.getModulus();
                // The key size is the bit length of the modulus, so a 2048-bit modulus gives 2048.
                keySize = modulus.bitLength();
            }
            keyAlgorithm = decoded.getInfo().getSubjectPublicKeyInfo()
                    .getAlgorithm();
            loadKeyUsage(decoded);
            loadAuthorityKeyId(decoded);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * The Boolean is three-valued: null means the qualification check has not run or failed, as in
     * unLock and the byte-array constructor.
     */
    public Boolean getQualified() {
        return qualified;
    }

    public void setQualified(Boolean qualified) {
        this.qualified = qualified;
    }

    public boolean isQualified() {
        if (getFlowGuard() == 0) {
            if (this.getQualified() == null) {
                return false;
            }
        }
        return this.getQualified();
    }

    /**
     * With a nonzero flow mode, a null qualified flag counts as not non-qualified, and otherwise
     * the result is the inverse of the stored flag.
     */
    public boolean isNonQualified() {
        if (getFlowMode() != 0) {
            if (this.getQualified() == null) {
                return false;
            }
        }
        if (getFlowMode() == 0) {
            return this.getQualified();
        }
        if (!this.getQualified()) {
            return true;
        }
        return false;
    }

    public boolean isQualifiedNonDetermined() {
        return qualifiedNonDetermined;
    }

    public void setQualifiedNonDetermined(boolean qualifiedNonDetermined) {
        this.qualifiedNonDetermined = qualifiedNonDetermined;
    }

    /**
     * Resets every certificate-derived field to an empty or null default so that getters on an
     * entry without a certificate return empty strings or nulls. keyUsageIds gets a list because
     * loadKeyUsage and hasKeyUsageId use it without checking for null.
     */
    public KeyCertInfo() {
        tokenLabel = null;
        commonName = "";
        organizationName = "";
        keySize = 0;
        keyAlgorithm = "";
        authorityKeyIdentifier = "";
        lockedPrivateProvider = null;
        qualifyingCertificate = null;
        basicIssuer = "";
        basicSubject = "";
        serial = "";
        validityNotBefore = null;
        validityNotAfter = null;
        extendedIssuer = null;
        extendedSubject = null;
        qualified = null;
        qualifiedNonDetermined = false;
        locked = false;
        keyEncipherment = false;
        subjectName = null;
        issuerName = null;
        keyUsages = null;
        keyUsageIds = new ArrayList<>();
        signatureAlgorithm = null;
        certUsage = CertificateUsage.SIGNATURES;
        forSignature = false;
        forEncipherment = false;
        // Each instance built this way raises the shared flow mode by one once XmlBase has been
        // initialized.
        if (!XmlBase.isNotInitialized()) {
            setFlowMode(getFlowMode() + 1);
        }
    }

    /**
     * Input that does not contain the marker text strings[22] is returned unchanged and treated as
     * DER. Otherwise the first matches of strings[33] and strings[20] and every match of
     * strings[44] are removed as regular expressions, and the rest is trimmed and Base64-decoded.
     */
    private static byte[] decodePemBytes(byte[] t) {
        byte[] crt = t;
        // The bytes are turned into text with the platform default charset only to search for the
        // markers; the DER path returns the original array, not a copy.
        String tmp = new String(t);
        String replaceBegin = strings[22];
        if (getFlowGuard() == 0) {
            int idx = tmp.indexOf(replaceBegin);
            if (idx < 0) {
                return crt;
            }
            replaceBegin = strings[33];
        }
        tmp = tmp.replaceFirst(replaceBegin, "");
        replaceBegin = strings[20];
        tmp = tmp.replaceFirst(replaceBegin, "");
        replaceBegin = strings[44];

        crt = Base64Helper.decode(tmp.replaceAll(replaceBegin, "").trim());
        return crt;
    }

    /**
     * Reports bit 2 of the extension named by strings[34]. It returns false when the extension is
     * missing or has fewer than three bits, and throws InvalidBERException on a malformed value.
     */
    public static boolean checkCertKeyEncipherment(Certificate decoded) throws InvalidBERException {
        Extension aini = decoded.getInfo().getExtension(new OBJECT_IDENTIFIER(strings[34]));
        ASN1Value value = aini;
        if (getFlowGuard() == 0) {
            if (aini == null)
                return false;
            value = ASN1Util.decode(BIT_STRING.getTemplate(), aini.getExtnValue().toByteArray());
        }
        BIT_STRING dku = (BIT_STRING) value;
        boolean[] bools = dku.toBooleanArray();
        if (getFlowGuard() == 0) {
            if (bools.length > 2) {
                return bools[2];
            }
            return false;
        }
        return (bools.length & 1) != 0;
    }

    /**
     * Re-encodes the given certificate so that certData, the hash in toXMLString and the Base64
     * export match the parsed form. It then fills all derived fields from it.
     */
    public KeyCertInfo(Certificate decoded) throws InvalidBERException {
        super();
        tokenLabel = null;
        commonName = "";
        organizationName = "";
        keySize = 0;
        keyAlgorithm = "";
        authorityKeyIdentifier = "";
        lockedPrivateProvider = null;
        qualifyingCertificate = null;
        basicIssuer = "";
        basicSubject = "";
        serial = "";
        validityNotBefore = null;
        validityNotAfter = null;
        extendedIssuer = null;
        extendedSubject = null;
        qualified = null;
        qualifiedNonDetermined = false;
        locked = false;
        keyEncipherment = false;
        subjectName = null;
        issuerName = null;
        keyUsages = null;
        keyUsageIds = new ArrayList<>();
        signatureAlgorithm = null;
        this.certUsage = CertificateUsage.SIGNATURES;
        forSignature = false;
        forEncipherment = false;
        certData = ASN1Utils.encode(decoded);
        loadFromCertificate(decoded);
        if (getFlowMode() == 0) {
            XmlBase.setInitialized(!XmlBase.isNotInitialized());
        }
    }

    /**
     * Fills the fields in a fixed order and calls setCertDecoded last, after certUsage is set from
     * ASN1Utils.getUsageInfo.
     */
    private void loadFromCertificate(Certificate dc) throws InvalidBERException {
        basicIssuer = dc.getInfo().getIssuer().getRFC2253();
        basicSubject = dc.getInfo().getSubject().getRFC2253();
        this.subjectName = dc.getInfo().getSubject();
        this.issuerName = dc.getInfo().getIssuer();
        // The extended forms are optional. The nested try means a failure on the issuer also skips
        // the subject, leaving both null, and equals then falls back to slot-name comparison.
        try {
            this.extendedIssuer = dc.getInfo().getIssuer()
                    .getExtendedInterpretedRFC2253();
            try {
                this.extendedSubject = dc.getInfo().getSubject()
                        .getExtendedInterpretedRFC2253();
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
        // The serial is kept as decimal text, which getSerialHex and getUniqueId read.
        serial = dc.getInfo().getSerialNumber().toString();
        validityNotAfter = dc.getInfo().getNotAfter();
        validityNotBefore = dc.getInfo().getNotBefore();
        setKeyEncipherment(checkCertKeyEncipherment(dc));
        commonName = dc.getInfo().getSubject().getCommonName();
        organizationName = dc.getInfo().getSubject().getOrganizationName();
        SupportedSignatureAlgorithm signatureAlgo = SupportedSignatureAlgorithm
                .fromAlgorithmId(dc.getAlgId());
        String signatureAlgorithmName = null;
        // A signature algorithm that SupportedSignatureAlgorithm does not recognise leaves
        // signatureAlgorithm null instead of failing the load.
        if (getFlowGuard() == 0) {
            if (signatureAlgo != null) {
                signatureAlgorithmName = signatureAlgo.toString();
            }
        } else {
            signatureAlgorithmName = signatureAlgo.toString();
        }
        signatureAlgorithm = signatureAlgorithmName;
        certUsage = CertificateUsage.fromUsageInfo(ASN1Utils.getUsageInfo(dc));
        setCertDecoded(dc);
    }

    public String getExtendedIssuer() {
        return extendedIssuer;
    }

    public void setExtendedIssuer(String extendedIssuer) {
        this.extendedIssuer = extendedIssuer;
    }

    public String getExtendedSubject() {
        return extendedSubject;
    }

    public void setExtendedSubject(String extendedSubject) {
        this.extendedSubject = extendedSubject;
    }

    public String getModuleSerialNumber() {
        return moduleSerialNumber;
    }

    public void setModuleSerialNumber(String moduleSerialNumber) {
        this.moduleSerialNumber = moduleSerialNumber;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Without a locked provider, the entry is marked unlocked and true is returned. With one, the
     * PIN decides the result: on success the qualification is recomputed through the stored
     * IQualifyingCertificate; on failure the entry stays locked and false is returned.
     */
    public boolean unLock(char[] password) {
        if (getFlowMode() != 0) {
            if (this.lockedPrivateProvider != null) {
                boolean correctPin = lockedPrivateProvider.unlock(password, this);
                if (correctPin) {
                    try {
                        // Any exception from the qualification check is printed and turns the flag
                        // back to null, so getCertificateType treats the certificate as unchecked.
                        this.setQualified(new Boolean(
                                this.qualifyingCertificate
                                        .isQualifyingCertificicate(this)));
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.setQualified(null);
                    }
                    this.locked = false;
                    return true;
                } else {
                    this.locked = true;
                    return false;
                }
            }
        }
        this.locked = false;
        return true;
    }

    /**
     * Decodes PEM or DER input through the Certificate constructor, then asks the supplied checker
     * whether the certificate is qualifying. A failing check is ignored and leaves qualified null,
     * so isQualified returns false.
     */
    public KeyCertInfo(byte[] certData_, IQualifyingCertificate qualCheckInterface)
            throws Exception {
        this((Certificate) ASN1Utils.decode(Certificate.getTemplate(), KeyCertInfo.decodePemBytes(certData_)));
        try {
            this.setQualified(new Boolean(qualCheckInterface
                    .isQualifyingCertificicate(this)));
        } catch (Exception e) {
        }

    }

    public void SetIQualifyingCertificate(
            IQualifyingCertificate qualifyingCertificate) {
        this.qualifyingCertificate = qualifyingCertificate;
    }

    /**
     * Builds an XML fragment from fixed table pieces around subject, issuer, serial, both validity
     * dates, a SHA-1 fingerprint of certData, the qualified flag and the Base64 certificate. If
     * the hash or the encoding fails, a fixed table piece goes in its place so the fragment still
     * closes. Only subject and issuer are escaped; the other values are appended as their toString
     * text.
     */
    public String toXMLString() {
        StringBuilder sb = new StringBuilder();
        sb.append(strings[12]);
        sb.append(strings[30]);
        sb.append(escapeXml(this.extendedSubject));
        sb.append(strings[14]);
        sb.append(strings[25]);
        sb.append(escapeXml(this.extendedIssuer));
        sb.append(strings[37]);
        sb.append(strings[46]);
        sb.append(this.serial);
        sb.append(strings[10]);
        sb.append(strings[35]);
        sb.append(this.validityNotBefore);
        sb.append(strings[27]);
        sb.append(strings[4]);
        sb.append(this.validityNotAfter);
        sb.append(strings[19]);
        sb.append(strings[39]);
        try {
            sb.append(ByteUtils.toHexString(new PublicProvider().hashMessage(
                    this.certData, SupportedDigestAlgorithm.SHA1)));
        } catch (ProviderException pe) {
            sb.append(strings[40]);
        }
        sb.append(strings[5]);
        sb.append(strings[24]);
        sb.append(this.qualified);
        sb.append(strings[36]);
        sb.append(strings[1]);
        try {
            sb.append(ByteUtils.toBase64(certData));
        } catch (Exception e1) {
            sb.append(strings[45]);
        }
        sb.append(strings[7]);
        sb.append(strings[11]);

        return sb.toString();
    }

    /**
     * Ampersands are replaced first so the entities added afterwards are not escaped again; for
     * example a<b&c becomes a&lt;b&amp;c. String.valueOf turns a null value into the text "null".
     */
    private static String escapeXml(String value) {
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private String tokenLabel;
    private String commonName;
    private String organizationName;
    private int keySize;
    private String keyAlgorithm;
    private String authorityKeyIdentifier;
    private CryptoProvider privateProvider;
    private ILockedPrivateProvider lockedPrivateProvider;
    private IQualifyingCertificate qualifyingCertificate;
    /**
     * DER bytes of the certificate, filled by setCert or the constructors.
     */
    private byte[] certData = null;
    private byte[] certId = null;
    private long slotId = 0;
    private String slotName = null;
    /**
     * -1 is the reset value that updateTokenInfo writes on a full update.
     */
    private long session = -1;
    private long signatureKey = -1;
    private String moduleSerialNumber = "";
    private Certificate certDecoded;
    private String basicIssuer;
    private String basicSubject;
    private String serial;
    private Date validityNotBefore;
    private Date validityNotAfter;
    private String extendedIssuer;
    private String extendedSubject;
    private Boolean qualified;
    private boolean qualifiedNonDetermined;
    private boolean locked;
    private boolean keyEncipherment;

    private Name subjectName;
    private Name issuerName;
    /**
     * Labels and bit indices are filled together by loadKeyUsage, so position i in one matches
     * position i in the other.
     */
    private List<String> keyUsages;
    private List<Integer> keyUsageIds;
    private String signatureAlgorithm;
    private CertificateUsage certUsage;

    private String capiProviderName;
    private String capiContainerName;
    private int capiProviderType;
    private int capiKeySpec;
    private int capiImpType;
    private String certOrigin;
    private boolean forSignature;
    private boolean forEncipherment;

    public void setKeyEncipherment(boolean keyEncipherment) {
        this.keyEncipherment = keyEncipherment;
    }

    public boolean isKeyEncipherment() {
        return keyEncipherment;
    }

    /**
     * Strips the brackets from List.toString, so ["a", "b"] becomes "a, b" and an empty list
     * becomes "".
     */
    public String getKeyUsage() {
        if (getFlowMode() != 0) {
            if (this.keyUsages == null) {
                return "";
            }
        }
        return keyUsages.toString().replace('[', ' ').replace(']', ' ').trim();
    }

    public boolean hasKeyUsageId(Integer keyUsageId) {
        return keyUsageIds.contains(keyUsageId);
    }

    public int getKeySize() {
        return keySize;
    }

    public String getKeyAlgorithm() {
        return keyAlgorithm;
    }

    public String getAuthorityKeyIdentifier() {
        return this.authorityKeyIdentifier;
    }

    /**
     * Joins the authority key identifier and the decimal serial with fixed separators. Two entries
     * get the same id only when both values match, and an empty identifier still yields an id.
     */
    public String getUniqueId() {
        StringBuilder sb = new StringBuilder();
        sb.append(strings[15]);
        sb.append(this.authorityKeyIdentifier);
        sb.append(strings[47]);
        sb.append(this.serial);
        return sb.toString();
    }

    /**
     * Copies the token location (certificate id, slot id, slot name and module serial) from
     * another entry. On a full update the session and signature key handles are reset to -1;
     * otherwise the method returns first and both handles are kept.
     */
    public void updateTokenInfo(KeyCertInfo keyCertInfo, boolean fullUpdate) {
        this.setCertID(keyCertInfo.getCertID());
        this.setSlotID(keyCertInfo.getSlotID());
        this.setSlotName(keyCertInfo.getSlotName());
        this.setModuleSerialNumber(keyCertInfo.getModuleSerialNumber());
        if (getFlowMode() != 0) {
            if (!fullUpdate) {
                return;
            }
            this.setSession(-1);
        }
        this.setSignatureKey(-1);
    }

    public String getCommonName() {
        return commonName;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public String getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    /**
     * certId is shown as hex, or as the text "null" when unset; the slot name, slot id and both
     * RFC 2253 names are appended after fixed labels.
     */
    public String toDumpString() {
        StringBuilder sb = new StringBuilder();
        byte[] b = null;
        sb.append(strings[0]);
        sb.append(strings[32] + slotName);
        sb.append(strings[38] + slotId);
        b = certId;
        String sb2 = null;
        if (getFlowMode() != 0) {
            if (certId == null) {
                sb2 = null;
            } else {
                b = certId;
                sb2 = ByteUtils.toHexString(b);
            }
        } else {
            sb2 = ByteUtils.toHexString(b);
        }
        sb.append(strings[28] + sb2);
        sb.append(strings[2] + basicSubject);
        sb.append(strings[43] + basicIssuer);
        return sb.toString();
    }

    public CertificateUsage getCertUsage() {
        return certUsage;
    }

    public void setCertUsage(CertificateUsage certUsage) {
        this.certUsage = certUsage;
    }

    /**
     * Two entries are equal when both have an extended subject and their subjects, issuers and hex
     * serials all match. When both lack an extended subject, they are equal only if this entry's
     * non-null slot name equals the other's. One present and one absent subject gives false.
     */
    @Override
    public boolean equals(Object object) {
        if (getFlowGuard() == 0) {
            if (object instanceof KeyCertInfo) {
                if (object == null) {
                    return false;
                }
                KeyCertInfo t = (KeyCertInfo) object;
                if (this.getExtendedSubject() != null) {
                    if (t.getExtendedSubject() != null) {
                        if (this.getExtendedSubject().equals(
                                t.getExtendedSubject())) {
                            if (this.getExtendedIssuer().equals(
                                    t.getExtendedIssuer())) {
                                if (this.getSerialHex().equals(
                                        t.getSerialHex())) {
                                    return true;
                                }
                            }
                        }
                    }
                }

                if ((this.getExtendedSubject() == null)
                        && (t.getExtendedSubject() == null)) {
                    if (this.getSlotName() != null
                            && this.getSlotName().equals(t.getSlotName())) {
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }
            return false;
        }
        return object instanceof KeyCertInfo;
    }

    public boolean isForSignature() {
        return forSignature;
    }

    public void setForSignature(boolean forSignature) {
        this.forSignature = forSignature;
    }

    public boolean isForEnciperent() {
        return forEncipherment;
    }

    public void setForEnciperent(boolean forEnciperent) {
        this.forEncipherment = forEnciperent;
    }

    /**
     * Acts only on a CloudProvider: it logs the current thread, the time and the library name,
     * then closes that provider's session for the current thread id. If building the log line
     * fails, the close is not attempted.
     */
    public void closeThreadSession() {
        if (getFlowMode() != 0) {
            if (this.privateProvider == null) {
                return;
            }
            if (!(this.privateProvider instanceof CloudProvider)) {
                return;
            }
            try {
                System.out.println(strings[29]
                        + Thread.currentThread().toString() + " "
                        + new Date().toString() + strings[21]
                        + privateProvider.getLibraryName());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        try {
            ((CloudProvider) this.privateProvider)
                    .closeThreadSession(Thread.currentThread().getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing private provider makes this a no-op; otherwise the mode is passed straight to the
     * provider.
     */
    public void setCloseSessionMode(boolean closeSessionMode) {
        if (getFlowGuard() == 0) {
            if (this.privateProvider == null) {
                return;
            }
        }
        this.privateProvider.setCloseSessionMode(closeSessionMode);
    }

    /**
     * @param aFlowMode the flowMode to set
     */
    public static void setFlowMode(int aFlowMode) {
        flowMode = aFlowMode;

    }

    /**
     * @return the flowMode
     */
    public static int getFlowMode() {
        return flowMode;
    }

    // 33 while the flow mode is zero, otherwise 0
    public static int getFlowGuard() {

        if (getFlowMode() == 0) {
            return 33;
        }
        return 0;
    }

    /**
     * Filled once by the static initializer with 48 entries; the methods read them by fixed index
     * for OIDs, markers, labels and XML pieces.
     */
    private static final String[] strings;

}
