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

import pl.com.galmelix.asn1.AttributeBuilder;
import pl.com.galmelix.asn1.AuthorityKeyIdentifier;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.library.CertificateUsage;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.hardware.HardwarePrivateProvider;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.interfaces.IQualifyingCertificate;
import pl.com.galmelix.crypto.provider.interfaces.PrivateKeyProvider;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.base64.Base64Helper;
import pl.com.galmelix.xml.XmlNodeBase;

public class KeyCertInfo
{

    public KeyCertInfo()
    {
        certData = null;
        certId = null;
        slotId = 0L;
        slotName = null;
        session = -1L;
        signatureKey = -1L;
        moduleSerialNumber = "";
        spareLabel = null;
        commonName = "";
        organizationName = "";
        keySize = 0;
        keyAlgorithm = "";
        authorityKeyIdentifier = "";
        lockedPrivateProvider = null;
        qualifyingChecker = null;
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
        keyUsageNames = null;
        keyUsageIds = new ArrayList<Integer>();
        signatureAlgorithm = null;
        certUsage = CertificateUsage.SIGNATURES;
        qualifiedSecureDevice = false;
        forSignature = false;
        forEnciperent = false;
        if(XmlNodeBase.getStateTable() == null)
            setState(getState() + 1);
    }

    private static byte[] decodePemBytes(byte data[])
    {
        String str = new String(data);
        if(str.indexOf(strings[20]) >= 0)
        {
            str = str.replaceFirst(strings[35], "");
            str = str.replaceFirst(strings[18], "");
            str = str.replaceAll(strings[46], "");
            str = str.trim();
            byte decodedData[] = Base64Helper.decode(str);
            data = decodedData;
        }
        return data;
    }

    public static boolean checkCertKeyEncipherment(org.mozilla.jss.pkix.cert.Certificate certDecoded)
        throws InvalidBERException
    {
        org.mozilla.jss.pkix.cert.Extension keyUsageExtension = null;
        keyUsageExtension = certDecoded.getInfo().getExtension(new OBJECT_IDENTIFIER(strings[41]));
        if(keyUsageExtension != null)
        {
            org.mozilla.jss.asn1.ASN1Value value = org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.asn1.BIT_STRING.getTemplate(), keyUsageExtension.getExtnValue().toByteArray());
            boolean keyUsageBitString[] = ((org.mozilla.jss.asn1.BIT_STRING)value).toBooleanArray();
            return keyUsageBitString.length > 2 && keyUsageBitString[2];
        } else
        {
            return false;
        }
    }

    public SupportedCertificateType getCertificateType()
    {
        if(isLocked())
            return SupportedCertificateType.LOCKED;
        if(getCertDecoded() == null)
            return SupportedCertificateType.NON_DETERMINED;
        if(isQualified())
            return SupportedCertificateType.QUALIFIED;
        if(AttributeBuilder.isPersonalCertificate(getCertDecoded()))
            return SupportedCertificateType.NONQUALIFIED_OSOBISTY;
        if(isQualifiedNonDetermined())
            return SupportedCertificateType.QUALIFIED_NON_CONFIRMED;
        else
            return SupportedCertificateType.NONQUALIFIED;
    }

    public String getCertOrigin()
    {
        return certOrigin;
    }

    public void setCertOrigin(String certOrigin)
    {
        this.certOrigin = certOrigin;
    }

    public int getCapiImpType()
    {
        return capiImpType;
    }

    public void setCapiImpType(int capiImpType)
    {
        this.capiImpType = capiImpType;
    }

    public String getCapiProviderName()
    {
        return capiProviderName;
    }

    public void setCapiProviderName(String capiProviderName)
    {
        this.capiProviderName = capiProviderName;
    }

    public String getCapiContainerName()
    {
        return capiContainerName;
    }

    public void setCapiContainerName(String capiContainerName)
    {
        this.capiContainerName = capiContainerName;
    }

    public int getCapiProviderType()
    {
        return capiProviderType;
    }

    public void setCapiProviderType(int capiProviderType)
    {
        this.capiProviderType = capiProviderType;
    }

    public int getCapiKeySpec()
    {
        return capiKeySpec;
    }

    public void setCapiKeySpec(int capiKeySpec)
    {
        this.capiKeySpec = capiKeySpec;
    }

    public org.mozilla.jss.pkix.primitive.Name getSubjectName()
    {
        return subjectName;
    }

    public org.mozilla.jss.pkix.primitive.Name getIssuerName()
    {
        return issuerName;
    }

    public KeyCertInfo(byte certData[], IQualifyingCertificate qualifyingChecker)
        throws Exception
    {
        this((org.mozilla.jss.pkix.cert.Certificate)AttributeBuilder.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), decodePemBytes(certData)));
        try
        {
            Boolean qualifiedValue = new Boolean(qualifyingChecker.isQualifyingCertificicate(this));
            setQualified(qualifiedValue);
        }
        catch(Exception ex)
        {
        }
    }

    public KeyCertInfo(org.mozilla.jss.pkix.cert.Certificate certDecoded)
        throws InvalidBERException
    {
        certData = null;
        certId = null;
        slotId = 0L;
        slotName = null;
        session = -1L;
        signatureKey = -1L;
        moduleSerialNumber = "";
        spareLabel = null;
        commonName = "";
        organizationName = "";
        keySize = 0;
        keyAlgorithm = "";
        authorityKeyIdentifier = "";
        lockedPrivateProvider = null;
        qualifyingChecker = null;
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
        keyUsageNames = null;
        keyUsageIds = new ArrayList<Integer>();
        signatureAlgorithm = null;
        certUsage = CertificateUsage.SIGNATURES;
        qualifiedSecureDevice = false;
        forSignature = false;
        forEnciperent = false;
        certData = AttributeBuilder.encode(certDecoded);
        loadFromCertificate(certDecoded);
        if(getStateCode() != 0)
            XmlNodeBase.setStateTable(new int[3]);
    }

    private void loadFromCertificate(org.mozilla.jss.pkix.cert.Certificate cert)
        throws InvalidBERException
    {
        basicIssuer = cert.getInfo().getIssuer().d();
        basicSubject = cert.getInfo().getSubject().d();
        subjectName = cert.getInfo().getSubject();
        issuerName = cert.getInfo().getIssuer();
        try
        {
            extendedIssuer = cert.getInfo().getIssuer().g();
            try
            {
                extendedSubject = cert.getInfo().getSubject().g();
            }
            catch(Exception ex) { }
        }
        catch(Exception ex) { }
        serial = cert.getInfo().getSerialNumber().toString();
        validityNotAfter = cert.getInfo().getNotAfter();
        validityNotBefore = cert.getInfo().getNotBefore();
        setKeyEncipherment(checkCertKeyEncipherment(cert));
        commonName = cert.getInfo().getSubject().h();
        organizationName = cert.getInfo().getSubject().m();
        SupportedSignatureAlgorithm sa = SupportedSignatureAlgorithm.fromAlgorithm(cert.b());
        if(sa != null)
            signatureAlgorithm = sa.toString();
        else
            signatureAlgorithm = null;
        certUsage = AttributeBuilder.getCertificateUsage(cert);
        qualifiedSecureDevice = AttributeBuilder.isQualifiedSecureDevice(cert);
        setCertDecoded(cert);
    }

    public String getExtendedIssuer()
    {
        return extendedIssuer;
    }

    public void setExtendedIssuer(String extendedIssuer)
    {
        this.extendedIssuer = extendedIssuer;
    }

    public String getExtendedSubject()
    {
        return extendedSubject;
    }

    public void setExtendedSubject(String extendedSubject)
    {
        this.extendedSubject = extendedSubject;
    }

    public String getModuleSerialNumber()
    {
        return moduleSerialNumber;
    }

    public void setModuleSerialNumber(String moduleSerialNumber)
    {
        this.moduleSerialNumber = moduleSerialNumber;
    }

    public boolean isQualifiedNonDetermined()
    {
        return qualifiedNonDetermined;
    }

    public void setQualifiedNonDetermined(boolean qualifiedNonDetermined)
    {
        this.qualifiedNonDetermined = qualifiedNonDetermined;
    }

    public boolean isLocked()
    {
        return locked;
    }

    public void setLocked(boolean locked)
    {
        this.locked = locked;
    }

    public boolean unLock(char password[])
    {
        if(lockedPrivateProvider == null)
        {
            locked = false;
            return true;
        }
        if(lockedPrivateProvider.unlock(password, this))
        {
            try
            {
                Boolean qualifiedValue = new Boolean(qualifyingChecker.isQualifyingCertificicate(this));
                setQualified(qualifiedValue);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                setQualified(null);
            }
            locked = false;
            return true;
        }
        locked = true;
        return false;
    }

    public void setLockedPrivateProvider(PrivateKeyProvider pPrivateProvider)
    {
        lockedPrivateProvider = pPrivateProvider;
    }

    public boolean hasLockedPrivateprovider()
    {
        return lockedPrivateProvider != null;
    }

    public void SetIQualifyingCertificate(IQualifyingCertificate pQualifyingChecker)
    {
        qualifyingChecker = pQualifyingChecker;
    }

    public String toXMLString()
    {
        StringBuilder buffer = new StringBuilder();
        buffer.append(strings[40]);
        buffer.append(strings[43]);
        buffer.append(escapeXml(extendedSubject));
        buffer.append(strings[7]);
        buffer.append(strings[4]);
        buffer.append(escapeXml(extendedIssuer));
        buffer.append(strings[30]);
        buffer.append(strings[28]);
        buffer.append(serial);
        buffer.append(strings[37]);
        buffer.append(strings[47]);
        buffer.append(validityNotBefore);
        buffer.append(strings[33]);
        buffer.append(strings[44]);
        buffer.append(validityNotAfter);
        buffer.append(strings[27]);
        buffer.append(strings[31]);
        try
        {
            buffer.append(ByteUtils.toHexString(new PublicProvider().hashMessage(certData, SupportedDigestAlgorithm.SHA1)));
        }
        catch(ProviderException ex)
        {
            buffer.append(strings[15]);
        }
        buffer.append(strings[11]);
        buffer.append(strings[26]);
        buffer.append(qualified);
        buffer.append(strings[24]);
        buffer.append(strings[2]);
        try
        {
            buffer.append(ByteUtils.toBase64(certData));
        }
        catch(Exception ex)
        {
            buffer.append(strings[0]);
        }
        buffer.append(strings[12]);
        buffer.append(strings[8]);
        return buffer.toString();
    }

    private static String escapeXml(String value)
    {
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void loadAuthorityKeyId(org.mozilla.jss.pkix.cert.Certificate certificateDecoded)
        throws InvalidBERException
    {
        org.mozilla.jss.pkix.cert.Extension akiExtension = null;
        akiExtension = certificateDecoded.getInfo().getExtension(new OBJECT_IDENTIFIER(strings[10]));
        if(akiExtension != null)
        {
            AuthorityKeyIdentifier aki = (AuthorityKeyIdentifier)org.mozilla.jss.asn1.ASN1Util.decode(AuthorityKeyIdentifier.getTemplate(), akiExtension.getExtnValue().toByteArray());
            OCTET_STRING keyID = null;
            keyID = aki.getKeyIdentifier();
            if(keyID != null)
            {
                authorityKeyIdentifier = ByteArrayUtil.toHexString(keyID.toByteArray());
                return;
            }
        }
    }

    private void loadKeyUsage(org.mozilla.jss.pkix.cert.Certificate certificateDecoded)
        throws InvalidBERException
    {
        org.mozilla.jss.pkix.cert.Extension kuExtension = null;
        keyUsageNames = new ArrayList<String>();
        keyUsageIds.clear();
        kuExtension = certificateDecoded.getInfo().getExtension(new OBJECT_IDENTIFIER(strings[23]));
        if(kuExtension != null)
        {
            byte kuAsString[] = kuExtension.getExtnValue().toByteArray();
            org.mozilla.jss.asn1.ASN1Value kuValue = org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.asn1.BIT_STRING.getTemplate(), kuAsString);
            boolean keyUsageBitString[] = ((org.mozilla.jss.asn1.BIT_STRING)kuValue).toBooleanArray();
            if(keyUsageBitString.length > 0 && keyUsageBitString[0])
            {
                keyUsageNames.add(strings[29]);
                keyUsageIds.add(Integer.valueOf(0));
                setForSignature(true);
            }
            if(keyUsageBitString.length > 1 && keyUsageBitString[1])
            {
                keyUsageNames.add(strings[1]);
                keyUsageIds.add(Integer.valueOf(1));
                setForSignature(true);
            }
            if(keyUsageBitString.length > 2 && keyUsageBitString[2])
            {
                keyUsageNames.add(strings[34]);
                keyUsageIds.add(Integer.valueOf(2));
                setForEnciperent(true);
            }
            if(keyUsageBitString.length > 3 && keyUsageBitString[3])
            {
                keyUsageNames.add(strings[9]);
                keyUsageIds.add(Integer.valueOf(3));
                setForEnciperent(true);
            }
            if(keyUsageBitString.length > 4 && keyUsageBitString[4])
            {
                keyUsageNames.add(strings[21]);
                keyUsageIds.add(Integer.valueOf(4));
                setForEnciperent(true);
            }
            if(keyUsageBitString.length > 5 && keyUsageBitString[5])
            {
                keyUsageNames.add(strings[16]);
                keyUsageIds.add(Integer.valueOf(5));
                setForSignature(true);
            }
            if(keyUsageBitString.length > 6 && keyUsageBitString[6])
            {
                keyUsageNames.add(strings[42]);
                keyUsageIds.add(Integer.valueOf(6));
                setForSignature(true);
            }
            if(keyUsageBitString.length > 7 && keyUsageBitString[7])
            {
                keyUsageNames.add(strings[17]);
                keyUsageIds.add(Integer.valueOf(7));
                setForEnciperent(true);
            }
            if(keyUsageBitString.length > 8 && keyUsageBitString[8])
            {
                keyUsageNames.add(strings[32]);
                keyUsageIds.add(Integer.valueOf(8));
                setForEnciperent(true);
            }
        }
    }

    public String getKeyUsage()
    {
        String keyUsage = "";
        if(keyUsageNames != null)
            keyUsage = keyUsageNames.toString().replace('[', ' ').replace(']', ' ');
        keyUsage = keyUsage.trim();
        return keyUsage;
    }

    public void setKeyEncipherment(boolean keyEncipherment)
    {
        this.keyEncipherment = keyEncipherment;
    }

    public boolean isKeyEncipherment()
    {
        return keyEncipherment;
    }

    public boolean hasKeyUsageId(Integer id)
    {
        return keyUsageIds.contains(id);
    }

    public org.mozilla.jss.pkix.cert.Certificate getCertDecoded()
    {
        return certDecoded;
    }

    public int getKeySize()
    {
        return keySize;
    }

    public String getKeyAlgorithm()
    {
        return keyAlgorithm;
    }

    public String getAuthorityKeyIdentifier()
    {
        return authorityKeyIdentifier;
    }

    public String getUniqueId()
    {
        StringBuilder buffer = new StringBuilder();
        buffer.append(strings[3]);
        buffer.append(authorityKeyIdentifier);
        buffer.append(strings[25]);
        buffer.append(serial);
        return buffer.toString();
    }

    public void updateTokenInfo(KeyCertInfo other, boolean updateAll)
    {
        setCertID(other.getCertID());
        setSlotID(other.getSlotID());
        setSlotName(other.getSlotName());
        setModuleSerialNumber(other.getModuleSerialNumber());
        if(updateAll)
        {
            setSession(-1L);
            setSignatureKey(-1L);
        }
    }

    public String getCommonName()
    {
        return commonName;
    }

    public String getOrganizationName()
    {
        return organizationName;
    }

    public String getSignatureAlgorithm()
    {
        return signatureAlgorithm;
    }

    public String getBasicIssuer()
    {
        return basicIssuer;
    }

    public void setBasicIssuer(String basicIssuer)
    {
        this.basicIssuer = basicIssuer;
    }

    public String getSerial()
    {
        return serial;
    }

    public String getSerialHex()
    {
        return (new BigInteger(serial)).toString(16);
    }

    public void setSerial(String serial)
    {
        this.serial = serial;
    }

    public String getBasicSubject()
    {
        return basicSubject;
    }

    public void setBasicSubject(String basicSubject)
    {
        this.basicSubject = basicSubject;
    }

    public Date getValidityNotAfter()
    {
        return validityNotAfter;
    }

    public void setValidityNotAfter(Date validityNotAfter)
    {
        this.validityNotAfter = validityNotAfter;
    }

    public Date getValidityNotBefore()
    {
        return validityNotBefore;
    }

    public void setValidityNotBefore(Date validityNotBefore)
    {
        this.validityNotBefore = validityNotBefore;
    }

    public CryptoProvider getPrivateProvider()
    {
        return privateProvider;
    }

    public void setPrivateProvider(CryptoProvider privateProvider)
    {
        this.privateProvider = privateProvider;
    }

    public String getSlotName()
    {
        return slotName;
    }

    public void setSlotName(String slotName)
    {
        this.slotName = slotName;
    }

    public long getSignatureKey()
    {
        return signatureKey;
    }

    public void setSignatureKey(long privateKey)
    {
        signatureKey = privateKey;
    }

    public long getSession()
    {
        return session;
    }

    public void setSession(long session)
    {
        this.session = session;
    }

    public byte[] getCert()
    {
        return certData;
    }

    public void setCert(byte data[])
        throws InvalidBERException
    {
        certData = decodePemBytes(data);
        org.mozilla.jss.pkix.cert.Certificate certtmp = (org.mozilla.jss.pkix.cert.Certificate)AttributeBuilder.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), certData);
        loadFromCertificate(certtmp);
    }

    public byte[] getCertID()
    {
        return certId;
    }

    public void setCertID(byte certId[])
    {
        this.certId = certId;
    }

    public long getSlotID()
    {
        return slotId;
    }

    public void setSlotID(long slotId)
    {
        this.slotId = slotId;
    }

    public boolean isForSignature()
    {
        return forSignature;
    }

    public void setForSignature(boolean forSignature)
    {
        this.forSignature = forSignature;
    }

    public boolean isForEnciperent()
    {
        return forEnciperent;
    }

    public void setForEnciperent(boolean forEnciperent)
    {
        this.forEnciperent = forEnciperent;
    }

    public void setCertDecoded(org.mozilla.jss.pkix.cert.Certificate certificateDecoded)
    {
        certDecoded = certificateDecoded;
        try
        {
            PublicKey publicKey = (new PublicProvider()).toPublicKey(certDecoded.getInfo().getSubjectPublicKeyInfo());
            String algorithm = null;
            algorithm = publicKey.getAlgorithm();
            // the key size is only determined for this one key algorithm
            if(algorithm.equals(strings[5]))
            {
                algorithm = strings[22];
                BigInteger modulus = KeyFactory.getInstance(algorithm).getKeySpec(publicKey, RSAPublicKeySpec.class).getModulus();
                keySize = modulus.bitLength();
            }
            keyAlgorithm = certificateDecoded.getInfo().getSubjectPublicKeyInfo().getAlgorithm();
            loadKeyUsage(certificateDecoded);
            loadAuthorityKeyId(certificateDecoded);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public Boolean getQualified()
    {
        return qualified;
    }

    public void setQualified(Boolean qualified)
    {
        this.qualified = qualified;
    }

    public boolean isQualified()
    {
        if(getQualified() == null)
            return false;
        return getQualified().booleanValue();
    }

    public boolean isNonQualified()
    {
        if(getQualified() == null)
            return false;
        return !getQualified().booleanValue();
    }

    public void closeThreadSession()
    {
        if(privateProvider != null && privateProvider instanceof HardwarePrivateProvider)
        {
            try
            {
                System.out.println(strings[36] + Thread.currentThread().toString() + " " + (new Date()).toString() + strings[45] + privateProvider.getLibraryName());
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                return;
            }
            try
            {
                HardwarePrivateProvider capiPrivateProvider = (HardwarePrivateProvider)privateProvider;
                capiPrivateProvider.closeThreadSession(Thread.currentThread().getId());
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    public void setCloseSessionMode(boolean closeSessionMode)
    {
        if(privateProvider == null)
            return;
        privateProvider.setCloseSessionMode(closeSessionMode);
    }

    public String toDumpString()
    {
        StringBuilder buffer = new StringBuilder();
        buffer.append(strings[19]);
        buffer.append(strings[6] + slotName);
        buffer.append(strings[13] + slotId);
        buffer.append(strings[39] + (certId == null ? null : ByteUtils.toHexString(certId)));
        buffer.append(strings[38] + basicSubject);
        buffer.append(strings[14] + basicIssuer);
        return buffer.toString();
    }

    public CertificateUsage getCertUsage()
    {
        return certUsage;
    }

    public void setCertUsage(CertificateUsage certUsage)
    {
        this.certUsage = certUsage;
    }

    public boolean isQulifiedSecureDevice()
    {
        return qualifiedSecureDevice;
    }

    public void setQulifiedSecureDevice(boolean qulifiedSecureDevice)
    {
        qualifiedSecureDevice = qulifiedSecureDevice;
    }

    @Override
    public boolean equals(Object obj)
    {
        if(obj instanceof KeyCertInfo)
        {
            KeyCertInfo other = (KeyCertInfo)obj;
            if(getExtendedSubject() != null && other.getExtendedSubject() != null
                && getExtendedSubject().equals(other.getExtendedSubject())
                && getExtendedIssuer().equals(other.getExtendedIssuer())
                && getSerialHex().equals(other.getSerialHex()))
                return true;
            // without subjects, certificates are matched by their slot
            if(getExtendedSubject() == null && other.getExtendedSubject() == null
                && getSlotName() != null && getSlotName().equals(other.getSlotName()))
                return true;
        }
        return false;
    }

    public static int getState ()
    {
        return state;
    }

    public static void setState (int a)
    {
        state = a;
    }

    public static int getStateCode ()
    {
        return (getState() == 0) ? 117 : 0;
    }

    private byte certData[];
    private byte certId[];
    private long slotId;
    private String slotName;
    private long session;
    private long signatureKey;
    private String moduleSerialNumber;
    private String spareLabel;
    private String commonName;
    private String organizationName;
    private org.mozilla.jss.pkix.cert.Certificate certDecoded;
    private int keySize;
    private String keyAlgorithm;
    private String authorityKeyIdentifier;
    private CryptoProvider privateProvider;
    private IQualifyingCertificate qualifyingChecker;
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
    private PrivateKeyProvider lockedPrivateProvider;
    private boolean keyEncipherment;
    private org.mozilla.jss.pkix.primitive.Name subjectName;
    private org.mozilla.jss.pkix.primitive.Name issuerName;
    private List<String> keyUsageNames;
    private List<Integer> keyUsageIds;
    private String signatureAlgorithm;
    private CertificateUsage certUsage;
    private boolean qualifiedSecureDevice;
    private String capiProviderName;
    private String capiContainerName;
    private int capiProviderType;
    private int capiKeySpec;
    private int capiImpType;
    private String certOrigin;
    private boolean forSignature;
    private boolean forEnciperent;

    private static int state;
    private static final String[] strings;

    // decodes the string table used by this class
    static
    {
        String decoded[] = new String[48];
        int count = 0;
        setState (72);
        String data = "";
        int dataLength = "".length();
        int chunkLength = '\u0011';
        int position = -1;
        int key = 50;
        boolean secondPart = false;
        while (true)
        {
            position++;
            char chars[] = data.substring (position, position + chunkLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                switch (index % 7)
                {
                case 0:
                    mask = 16;
                    break;

                case 1:
                    mask = 69;
                    break;

                case 2:
                    mask = 29;
                    break;

                case 3:
                    mask = 46;
                    break;

                case 4:
                    mask = 122;
                    break;

                case 5:
                    mask = 14;
                    break;

                default:
                    mask = 97;
                    break;
                }
                chars[index] = (char)(chars[index] ^ (key ^ mask));
                index++;
            }
            while (index < chars.length);
            decoded[count++] = (new String (chars)).intern ();
            position += chunkLength;
            if (position < dataLength)
            {
                chunkLength = data.charAt (position);
                continue;
            }
            if (secondPart)
                break;
            // the second block uses its own key
            data = "";
            dataLength = "".length();
            chunkLength = '\u0004';
            position = -1;
            key = 82;
            secondPart = true;
        }
        strings = decoded;
    }
}
