package pl.com.galmelix.crypto.provider;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;

import pl.com.galmelix.asn1.AuthorityKeyIdExtension;
import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.CertificateUsage;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.interfaces.LockedProvider;
import pl.com.galmelix.crypto.provider.interfaces.QualifyingCertificateChecker;
import pl.com.galmelix.util.ByteFormatter;
import pl.com.galmelix.util.base64.Base64Helper;
import pl.com.galmelix.xml.NodeBase;

public class KeyCertInfo {

    private byte[] certBytes = null;
    private byte[] certId = null;
    private long slotId = 0;
    private String slotName = null;
    private long session = -1;
    private long signatureKey = -1;
    private String moduleSerialNumber = null;
    private String placeholder;;
    private String commonName;
    private String organizationName;
    private int keySize;
    private String keyAlgorithm;
    private String authorityKeyIdentifier;
    private CryptoProvider privateProvider;
    private LockedProvider lockedPrivateProvider;
    private QualifyingCertificateChecker qualifyingChecker;;
    private org.mozilla.jss.pkix.cert.Certificate certDecoded;
    private String basicIssuer;
    private String basicSubject;
    private String serial;
    private Date validityNotBefore;
    private Date validityNotAfter;
    private String extendedIssuer;
    private String extendedSubject;
    private Boolean qualified;
    private boolean locked;
    private boolean keyEncipherment;
    private org.mozilla.jss.pkix.primitive.Name subjectName;
    private org.mozilla.jss.pkix.primitive.Name issuerName;
    private List<String> keyUsageNames;
    private List<Integer> keyUsageIds;
    private String signatureAlgorithm;
    private CertificateUsage certUsage;

    private static int[] flags;
    private static final String[] strings;


    static {
        String[] decoded = new String[45];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int partLength = 13;
        int position = -1;
        int seed = 87;
        boolean lastBlock = false;

        setFlags(null);

        while (true) {
            position++;
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            int index = 0;
            // every part is unmasked from its first character on, also when empty
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 22;
                        break;
                    case 1:
                        key = 79;
                        break;
                    case 2:
                        key = 82;
                        break;
                    case 3:
                        key = 5;
                        break;
                    case 4:
                        key = 4;
                        break;
                    case 5:
                        key = 110;
                        break;
                    default:
                        key = 66;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
                index++;
            } while (index < chars.length);

            decoded[count++] = new String(chars).intern();
            position += partLength;
            if (position < packedLength) {
                // the length of the next part is stored just before it
                partLength = packed.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            partLength = '\u000e';
            position = -1;
            seed = 6;
            lastBlock = true;
        }
        strings = decoded;
    }

    public SupportedCertificateType getCertificateType() {
        int[] flags=getFlags();

        if (flags == null) {
            if (isLocked()) {
                return SupportedCertificateType.LOCKED;
            }
        }

        if (flags == null) {
            if (getCertDecoded() == null) {
                return SupportedCertificateType.NON_DETERMINED;
            }
        }

        boolean qualified = isQualified();
        if (flags == null) {
            if (qualified) {
                return SupportedCertificateType.QUALIFIED;
            }
            qualified = ASN1Utils.isPersonalCertificate(getCertDecoded());
        }

        if (qualified) {
            return SupportedCertificateType.NONQUALIFIED_OSOBISTY;
        }

        return SupportedCertificateType.NONQUALIFIED;
    }

    public org.mozilla.jss.pkix.primitive.Name getSubjectName() {
        return subjectName;
    }

    public org.mozilla.jss.pkix.primitive.Name getIssuerName() {
        return issuerName;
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

    public String getSerialHex() {
        BigInteger big = new BigInteger(serial);
        return big.toString(16);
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

    public void setLockedPrivateProvider(LockedProvider lockedPrivateProvider) {
        this.lockedPrivateProvider = lockedPrivateProvider;
    }

    public boolean hasLockedPrivateprovider() {
        if (this.lockedPrivateProvider != null) {
            return true;
        }
        return false;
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
        return certBytes;
    }

    public void setCert(byte[] cert) throws InvalidBERException {
        this.certBytes = decodeCertificate(cert);
        loadFields((org.mozilla.jss.pkix.cert.Certificate)ASN1Utils.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), this.certBytes));
    }

    public byte[] getCertID() {
        return certId;
    }

    public void setCertID(byte[] certID) {
        this.certId = certID;
    }

    public long getSlotID() {
        return slotId;
    }

    public void setSlotID(long slotID) {
        this.slotId = slotID;
    }

    public org.mozilla.jss.pkix.cert.Certificate getCertDecoded() {
        return certDecoded;
    }

    public void setCertDecoded(org.mozilla.jss.pkix.cert.Certificate certDecoded) {
        int[] flags=getFlags();

        this.certDecoded = certDecoded;
        try {
            PublicKey key = new PublicProvider().toPublicKey(certDecoded.getInfo().getSubjectPublicKeyInfo());
            String[] strings = this.strings;

            String algorithm = key.getAlgorithm();
            if (flags != null || algorithm.equals(strings[20])) {
                if (flags == null) {
                    algorithm = strings[32];
                }
                KeyFactory kf = KeyFactory.getInstance(algorithm);
                RSAPublicKeySpec rsaKeySpec = kf.getKeySpec(key, RSAPublicKeySpec.class);
                BigInteger modul = rsaKeySpec.getModulus();
                this.keySize = modul.bitLength();
            }

            this.keyAlgorithm = certDecoded.getInfo().getSubjectPublicKeyInfo().getAlgorithm();
            loadKeyUsages(certDecoded);
            loadAuthorityKeyId(certDecoded);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public Boolean getQualified() {
        return qualified;
    }

    public void setQualified(Boolean qualified) {
        this.qualified = qualified;
    }

    public boolean isQualified() {
        int[] flags=getFlags();

        if (flags == null) {
            if ((getQualified() == null)) {
                return false;
            }
        }
        boolean result = (getQualified() == true);

        if(flags!=null){
            return result;
        }else{
            if (result) {
                return true;
            }
        }

        return false;
    }

    public boolean isNonQualified() {
        int[] flags=getFlags();

        if (flags == null) {
            if ((getQualified() == null)) {
                return false;
            }
        }
        boolean result = (getQualified() == false);

        if(flags!=null){
            return result;
        }else{
            if (result) {
                return true;
            }
        }

        return false;
    }

    public KeyCertInfo() {

        if (!NodeBase.isLocked()) {
			int[] result=new int[4];
			setFlags(result);
        }

        this.certBytes = null;
        this.certId = null;
        this.slotId = 0;
        this.slotName = null;
        this.session = -1;
        this.signatureKey = -1;
        this.commonName = "";
        this.organizationName = "";
        this.keySize = 0;
        this.keyAlgorithm = "";
        this.authorityKeyIdentifier = "";
        this.moduleSerialNumber = null;
        this.lockedPrivateProvider = null;
        this.qualifyingChecker = null;
        this.basicIssuer = "";
        this.basicSubject = "";
        this.serial = "";
        this.validityNotBefore = null;
        this.validityNotAfter = null;
        this.extendedIssuer = null;
        this.extendedSubject = null;
        this.qualified = null;
        this.locked = false;
        this.keyEncipherment = false;
        this.subjectName = null;
        this.issuerName = null;
        this.keyUsageNames = null;
        this.keyUsageIds = new ArrayList<Integer>();
        this.signatureAlgorithm = null;
        this.certUsage = CertificateUsage.SIGNATURES;
        this.placeholder = null;

    }

    /**
     * Text input is stripped of its markers and line breaks and Base64-decoded;
     * any other input is returned unchanged.
     */
    private static byte[] decodeCertificate(byte[] data) {
        int[] flags=getFlags();
        final String text = new String(data);
        String marker = strings[11];

        if (flags == null) {
            if (text.indexOf(marker) < 0) {
                return data;
            }
            marker = strings[1];
        }

        String withoutFirstMarker = text.replaceFirst(marker, "");
        String withoutSecondMarker = withoutFirstMarker.replaceFirst(strings[30], "");
        String compacted = withoutSecondMarker.replaceAll(strings[2], "");
        return  Base64Helper.decode(compacted.trim());
    }


    public static boolean checkCertKeyEncipherment(org.mozilla.jss.pkix.cert.Certificate cert) throws InvalidBERException {
        org.mozilla.jss.pkix.cert.Extension keyUsageExtensionObj = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(strings[39]));
        int[] flags=getFlags();

        org.mozilla.jss.asn1.ASN1Value octets = keyUsageExtensionObj;

        if(flags==null){
            if (keyUsageExtensionObj == null) {
                return false;
            }
            octets = org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.asn1.BIT_STRING.getTemplate(), keyUsageExtensionObj.getExtnValue().toByteArray());
        }

        boolean[] bits = ((org.mozilla.jss.asn1.BIT_STRING) octets).toBooleanArray();

        int bitsLength = bits.length;

        if (flags != null) {
            return (bitsLength & 1) != 0;
        }

        //We scan keyUsage flag value in order to check if
        //keyEncipherment is allowed
        return bitsLength > 2 && bits[2];
    }

    public KeyCertInfo(byte[] cert, QualifyingCertificateChecker qualifyingChecker) throws Exception {
        this((org.mozilla.jss.pkix.cert.Certificate) ASN1Utils.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), decodeCertificate(cert)));
        try {
            Boolean qualified = new Boolean(qualifyingChecker.isQualifyingCertificicate(this));
            setQualified(qualified);
        } catch (Exception e) {
        }
    }


    public KeyCertInfo(org.mozilla.jss.pkix.cert.Certificate cert) throws InvalidBERException {
        int[] flags=getFlags();

        this.certBytes = null;
        this.certId = null;
        this.slotId = 0;
        this.slotName = null;
        this.session = -1;
        this.signatureKey = -1;
        this.commonName = "";
        this.organizationName = "";
        this.keySize = 0;
        this.keyAlgorithm = "";
        this.authorityKeyIdentifier = "";
        this.moduleSerialNumber = null;
        this.lockedPrivateProvider = null;
        this.qualifyingChecker = null;
        this.basicIssuer = "";
        this.basicSubject = "";
        this.serial = "";
        this.validityNotBefore = null;
        this.validityNotAfter = null;
        this.extendedIssuer = null;
        this.extendedSubject = null;
        this.qualified = null;
        this.locked = false;
        this.keyEncipherment = false;
        this.subjectName = null;
        this.issuerName = null;
        this.keyUsageNames = null;
        this.keyUsageIds = new ArrayList<Integer>();
        this.signatureAlgorithm = null;
        this.certUsage = CertificateUsage.SIGNATURES;

        this.certBytes = ASN1Utils.encode((org.mozilla.jss.asn1.ASN1Value) cert);
        loadFields(cert);
        if (flags == null) {
            return;
        }
        NodeBase.setLocked(NodeBase.isUnlocked());
    }

    private void loadFields(org.mozilla.jss.pkix.cert.Certificate cert) throws InvalidBERException {

        this.basicIssuer = cert.getInfo().getIssuer().c();
        int[] flags=getFlags();
        this.basicSubject = cert.getInfo().getSubject().c();
        this.subjectName = cert.getInfo().getSubject();
        this.issuerName = cert.getInfo().getIssuer();

        try {
            this.extendedIssuer = cert.getInfo().getIssuer().f();
            try {
                this.extendedSubject = cert.getInfo().getSubject().f();
            } catch (Exception e) {

            }
        } catch (Exception e) {
        }
        this.serial = cert.getInfo().getSerialNumber().toString();
        this.validityNotAfter = cert.getInfo().getNotAfter();
        this.validityNotBefore = cert.getInfo().getNotBefore();
        setKeyEncipherment(checkCertKeyEncipherment(cert));
        this.commonName = cert.getInfo().getSubject().g();
        this.organizationName = cert.getInfo().getSubject().l();


        SupportedSignatureAlgorithm signatureAlgorithmEnum = SupportedSignatureAlgorithm.fromAlgorithm(cert.getInfo().getSignatureAlgId());

        if (flags == null && signatureAlgorithmEnum == null) {
            this.signatureAlgorithm = null;
        } else {
            this.signatureAlgorithm = signatureAlgorithmEnum.toString();
        }

        CertificateUsage usage = CertificateUsage.fromValue(ASN1Utils.getCertUsageValue(cert));
        this.certUsage = usage;


        setCertDecoded(cert);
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

    public boolean unLock(char[] password) {
        int[] flags=getFlags();

        if (flags == null) {
            if (this.lockedPrivateProvider != null) {
                boolean unlock = this.lockedPrivateProvider.unlock(password, this);

                if(flags!=null){
                    return unlock;
                }else{
                    if (unlock) {
                        try {
                            Boolean qualified = new Boolean(this.qualifyingChecker.isQualifyingCertificicate(this));
                            setQualified(qualified);
                        } catch (Exception e) {
                            e.printStackTrace();
                            setQualified(null);
                        }

                        this.locked = false;
                        return true;
                    } else {
                        this.locked = true;
                    }
                }
                return false;
            }
        }

        this.locked = false;

        return true;
    }

    public void SetIQualifyingCertificate(QualifyingCertificateChecker qualifyingChecker) {
        this.qualifyingChecker = qualifyingChecker;

    }




    public String toXMLString() {

        StringBuilder sb = new StringBuilder();
        String[] strings = this.strings;

        sb.append(strings[0]);
        sb.append(strings[18]);
        sb.append(escapeXml(this.extendedSubject));
        sb.append(strings[44]);
        sb.append(strings[42]);
        sb.append(escapeXml(this.extendedIssuer));
        sb.append(strings[16]);
        sb.append(strings[25]);
        sb.append(this.serial);
        sb.append(strings[28]);
        sb.append(strings[23]);
        sb.append(this.validityNotBefore);
        sb.append(strings[38]);
        sb.append(strings[9]);
        sb.append(this.validityNotAfter);
        sb.append(strings[26]);
        sb.append(strings[41]);

        try {
            PublicProvider provider = new PublicProvider();

            sb.append(ByteUtils.toHexString(provider.hashMessage(this.certBytes, SupportedDigestAlgorithm.SHA1)));

        } catch (ProviderException e) {
            sb.append(strings[24]);
        }

        String[] strings1 = this.strings;

        sb.append(strings1[40]);
        sb.append(strings1[27]);
        sb.append(this.qualified);
        sb.append(strings1[19]);
        sb.append(strings1[3]);

        try {

            sb.append(ByteUtils.toBase64(this.certBytes));

        } catch (Exception e) {
            sb.append(strings[37]);

        }

        String[] strings2 = this.strings;

        sb.append(strings2[5]);
        sb.append(strings2[43]);

        return sb.toString();
    }

    /**
     * Escapes XML markup characters; null stays null.
     */
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder escaped = new StringBuilder(value.length());
        for (char ch : value.toCharArray()) {
            switch (ch) {
                case '&':
                    escaped.append("&amp;");
                    break;
                case '<':
                    escaped.append("&lt;");
                    break;
                case '>':
                    escaped.append("&gt;");
                    break;
                case '"':
                    escaped.append("&quot;");
                    break;
                case '\'':
                    escaped.append("&apos;");
                    break;
                default:
                    escaped.append(ch);
                    break;
            }
        }
        return escaped.toString();
    }

    private void loadAuthorityKeyId(org.mozilla.jss.pkix.cert.Certificate cert) throws InvalidBERException {

        int[] flags=getFlags();
        org.mozilla.jss.pkix.cert.Extension authorityKeyIdCert = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(strings[12]));

        org.mozilla.jss.asn1.ASN1Value octets = authorityKeyIdCert;
        if (flags == null) {
            if (authorityKeyIdCert == null) {
                return;
            }
            octets = org.mozilla.jss.asn1.ASN1Util.decode(AuthorityKeyIdExtension.getTemplate(), authorityKeyIdCert.getExtnValue().toByteArray());
        }

        AuthorityKeyIdExtension authorityKeyId = (AuthorityKeyIdExtension)octets;

        OCTET_STRING keyIdentifierObj = authorityKeyId.getKeyIdentifier();

        if (flags == null) {
            if (keyIdentifierObj == null) {
                return;
            }
            keyIdentifierObj = authorityKeyId.getKeyIdentifier();
        }

        this.authorityKeyIdentifier = ByteFormatter.format(keyIdentifierObj.toByteArray());

    }

    public void setKeyEncipherment(boolean keyEncipherment) {
        this.keyEncipherment = keyEncipherment;
    }

    public boolean isKeyEncipherment() {
        return keyEncipherment;
    }

    public String getKeyUsage() {
        List<String> result = keyUsageNames;
        int[] flags=getFlags();


        if (flags == null) {
            if (result == null) {
                return "";
            }
        }

        String resultString = result.toString().replace('[', ' ').replace(']', ' ');

        resultString = resultString.trim();

        return resultString;
    }

    private void loadKeyUsages(org.mozilla.jss.pkix.cert.Certificate cert) throws InvalidBERException {

        this.keyUsageNames = new ArrayList<String>();

        keyUsageIds.clear();

        int[] flags=getFlags();
        org.mozilla.jss.pkix.cert.Extension keyUsageExtension = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(strings[35]));

        org.mozilla.jss.asn1.ASN1Value octets = keyUsageExtension;

        if (flags == null) {
            if (keyUsageExtension == null) {
                return;
            }
            octets = org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.asn1.BIT_STRING.getTemplate(), keyUsageExtension.getExtnValue().toByteArray());
        }

        boolean[] bits = ((org.mozilla.jss.asn1.BIT_STRING) octets).toBooleanArray();

        int bitsLength = bits.length;

        if (flags != null) {
            // in this mode the bits are only probed, nothing is collected
            if (bitsLength > 1) {
                boolean ninthBit = bits[8];
            }
            return;
        }

        //We scan keyUsage flag value in order to create a list of keyUsage names/values
        if (bitsLength > 0 && bits[0]) {
            keyUsageNames.add(strings[31]);
            keyUsageIds.add(0);
        }

        if (bitsLength > 1 && bits[1]) {
            keyUsageNames.add(strings[36]);
            keyUsageIds.add(1);

        }

        if (bitsLength > 2 && bits[2]) {
            keyUsageNames.add(strings[4]);
            keyUsageIds.add(2);

        }

        if (bitsLength > 3 && bits[3]) {
            keyUsageNames.add(strings[17]);
            keyUsageIds.add(3);

        }

        if (bitsLength > 4 && bits[4]) {
            keyUsageNames.add(strings[14]);
            keyUsageIds.add(4);


        }

        if (bitsLength > 5 && bits[5]) {
            keyUsageNames.add(strings[34]);
            keyUsageIds.add(5);

        }

        if (bitsLength > 6 && bits[6]) {
            keyUsageNames.add(strings[33]);
            keyUsageIds.add(6);

        }

        if (bitsLength > 7 && bits[7]) {
            keyUsageNames.add(strings[29]);
            keyUsageIds.add(7);

        }

        if (bitsLength > 8 && bits[8]) {
            keyUsageNames.add(strings[13]);
            keyUsageIds.add(8);

        }
    }

    public boolean hasKeyUsageId(Integer keyUsageID) {
        return this.keyUsageIds.contains(keyUsageID);
    }

    public int getKeySize() {
        return keySize;
    }

    public String getKeyAlgorithm() {
        return keyAlgorithm;
    }

    public String getAuthorityKeyIdentifier() {
        return authorityKeyIdentifier;
    }

    /**
     * Combines the authority key identifier with the certificate serial.
     */
    public String getUniqueId() {
        String[] strings = this.strings;
        return new StringBuilder(strings[10]).append(this.authorityKeyIdentifier).append(strings[22]).append(this.serial).toString();
    }

    public void updateTokenInfo(KeyCertInfo newCert, boolean clearSession) {

        int[] flags=getFlags();
        setCertID(newCert.getCertID());
        setSlotID(newCert.getSlotID());
        setSlotName(newCert.getSlotName());
        setModuleSerialNumber(newCert.getModuleSerialNumber());
        if (flags == null) {
            if(!clearSession)return;
            setSession(-1);
        }
        setSignatureKey(-1);
    }

    public String getCommonName() {
        return commonName;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public String getSignatureAlgorithm() {
        return this.signatureAlgorithm;
    }

    public String toDumpString() {
        StringBuilder sb = new StringBuilder();
        int[] flags=getFlags();
        sb.append(strings[6]);
        if(flags==null){
            sb.append(new StringBuilder(strings[8]).append(this.slotName).toString());
            sb.append(new StringBuilder(strings[7]).append(this.slotId).toString());
            sb.append(new StringBuilder(strings[21]).append(this.certId == null ? null : ByteUtils.toHexString(this.certId)).toString());
            sb.append(new StringBuilder(strings[15]).append(this.basicSubject).toString());
        }else{
            sb.append(new StringBuilder(strings[8]).append(this.slotName).toString())
                    .append(new StringBuilder(strings[7]).append(this.slotId).toString())
                    .append(new StringBuilder(strings[21]).append(ByteUtils.toHexString(this.certId)).toString())
                    .append(new StringBuilder(strings[15]).append(this.basicSubject).toString());
        }

        return sb.toString();
    }

    public CertificateUsage getCertUsage() {
        return certUsage;
    }

    public void setCertUsage(CertificateUsage certUsage) {
        this.certUsage = certUsage;
    }


    public static void setFlags(int[] flags) {
        KeyCertInfo.flags = flags;
    }


    public static int[] getFlags() {
        return flags;
    }

}
