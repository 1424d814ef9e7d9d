package pl.com.galmelix.crypto.library.wrappers;

import java.util.Date;
import java.util.Map;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;

import pl.com.galmelix.crypto.library.CertificateUsage;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.StringUtil;

/**
 * Informacja o certyfikacie
 * 
 */
public class CertificateInfoWrapper {

    public Map<OBJECT_IDENTIFIER, String> getInvalidExtensions() {
        return invalidExtensions;
    }

    public void setInvalidExtensions(Map<OBJECT_IDENTIFIER, String> invalidExtensions) {
        this.invalidExtensions = invalidExtensions;
    }

    /**
     * Konstruktor
     * 
     * @param autoManaged
     */
    public CertificateInfoWrapper(boolean autoManaged) {
        this.locked = autoManaged;
        basicSubject = TEXTS[9];
        basicIssuer = TEXTS[0];
        extendedSubject = TEXTS[0];
        extendedIssuer = TEXTS[0];
        serialNumber = TEXTS[0];
    }

    /**
     * Konstruktor
     * 
     * @param info
     *            informacja o certyfikacie
     */
    public CertificateInfoWrapper(KeyCertInfo info) throws InvalidBERException {
        basicSubject = info.getBasicSubject();
        basicIssuer = info.getBasicIssuer();
        extendedSubject = info.getExtendedSubject();
        extendedIssuer = info.getExtendedIssuer();
        serialNumber = info.getSerial();
        buffer = ByteArrayUtil.clone(info.getCert());
        validityNotBefore = info.getValidityNotBefore();
        validityNotAfter = info.getValidityNotAfter();
        subjectCommonName = info.getCertDecoded().getInfo().getSubject().getCommonName();
        subjectGivenName = info.getCertDecoded().getInfo().getSubject().getGivenName();
        subjectSurName = info.getCertDecoded().getInfo().getSubject().getSurName();
        try {
            organizationName = info.getCertDecoded().getInfo().getSubject().getOrganizationName();
        } catch (Exception e) {
            // ignore
        }
        try {
            organizationIdentifier = info.getCertDecoded().getInfo().getSubject().getOrganizationIdentifier();
        } catch (Exception e) {
            // ignore
        }
        try {
            countryName = info.getCertDecoded().getInfo().getSubject().getCountryName();
        } catch (Exception e) {
            // ignore
        }
        keyEncipherment = info.isKeyEncipherment();
        this.certUsage = info.getCertUsage();
        this.certType = info.getCertificateType();
        this.qscd = info.isQulifiedSecureDevice();
    }

    public boolean isQSCD() {
        return qscd;
    }

    public void setQSCD(boolean qscd) {
        this.qscd = qscd;
    }

    /**
     * Pobiera identyfikator podmiotu
     * 
     * @return identyfikator podmiotu
     */
    public String getBasicSubject() {
        return basicSubject;
    }

    /**
     * Pobiera identyfikator wystawcy
     * 
     * @return identyfikator wystawcy
     */
    public String getBasicIssuer() {
        return basicIssuer;
    }

    /**
     * Pobiera numer seryjny
     * 
     * @return numer seryjny
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Pobiera bufor
     * 
     * @return bufor
     */
    public byte[] getBuffer() {
        return ByteArrayUtil.clone(buffer);
    }

    /**
     * Pobiera datę "ważny od"
     * 
     * @return data "ważny od"
     */
    public Date getValidityNotBefore() {
        return validityNotBefore;
    }

    /**
     * Pobiera datę "ważny do"
     * 
     * @return data "ważny do"
     */
    public Date getValidityNotAfter() {
        return validityNotAfter;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CertificateInfoWrapper))
            return false;

        CertificateInfoWrapper cert = (CertificateInfoWrapper) obj;

        boolean result = true;

        result = StringUtil.equals(extendedSubject, cert.extendedSubject, false);
        result = result && StringUtil.equals(extendedIssuer, cert.extendedIssuer, false);
        result = result && StringUtil.equals(serialNumber, cert.serialNumber, false);
        result = result && certTypeMatches(certType, cert.getCertType());

        return result;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    private boolean certTypeMatches(SupportedCertificateType sct1, SupportedCertificateType sct2) {

        if (sct1 == null)
            return sct2 == null;
        if (sct2 == null)
            return false;

        return sct1.equals(sct2);
    }

    /**
     * Pobiera rozszerzony identyfikator wystawcy
     * 
     * @return rozszerzony identyfikator wystawcy
     */
    public String getExtendedIssuer() {
        return extendedIssuer;
    }

    /**
     * Pobiera rozszerzony identyfikator podmiotu
     * 
     * @return rozszerzony identyfikator podmiotu
     */
    public String getExtendedSubject() {
        return extendedSubject;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isAutoManaged() {
        return autoManaged;
    }

    public void setAutoManaged(boolean autoManaged) {
        this.autoManaged = autoManaged;
    }

    public String getSubjectCommonName() {
        return subjectCommonName;
    }

    public String getSubjectGivenName() {
        return subjectGivenName;
    }

    public String getSubjectSurName() {
        return subjectSurName;
    }

    public String getOrganizationIdentifier() {
        return organizationIdentifier;
    }

    public void setOrganizationIdentifier(String organizationIdentifier) {
        this.organizationIdentifier = organizationIdentifier;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public Boolean getKeyEncipherment() {
        return this.keyEncipherment;
    }

    private String basicSubject = null;
    private String basicIssuer = null;
    private String extendedSubject = null;
    private String extendedIssuer = null;
    private String serialNumber = null;
    private byte[] buffer = null;
    private Date validityNotBefore = null;
    private Date validityNotAfter = null;
    private boolean locked = false;
    private boolean autoManaged;

    private String subjectCommonName = null;
    private String subjectGivenName = null;
    private String subjectSurName = null;

    private String organizationIdentifier = null;
    private String organizationName = null;
    private String countryName = null;

    private Boolean keyEncipherment = null;
    private CertificateUsage certUsage;
    private SupportedCertificateType certType;

    private boolean qscd;
    private Map<OBJECT_IDENTIFIER, String> invalidExtensions;

    public CertificateUsage getCertUsage() {
        return certUsage;
    }

    public void setCertUsage(CertificateUsage certUsage) {
        this.certUsage = certUsage;
    }

    private boolean onTSL;
    private pl.com.galmelix.tsl.Settings2 tspServiceProviderWrapper;
    private pl.com.galmelix.tsl.SeptRecord tslInfoWrapper;

    public boolean isOnTSL() {
        return onTSL;
    }

    public void setOnTSL(boolean onTSL) {
        this.onTSL = onTSL;
    }

    public pl.com.galmelix.tsl.Settings2 getTspServiceProviderWrapper() {
        return tspServiceProviderWrapper;
    }

    public void setTspServiceProviderWrapper(pl.com.galmelix.tsl.Settings2 tspServiceProviderWrapper) {
        this.tspServiceProviderWrapper = tspServiceProviderWrapper;
    }

    public pl.com.galmelix.tsl.SeptRecord getTslInfoWrapper() {
        return tslInfoWrapper;
    }

    public void setTslInfoWrapper(pl.com.galmelix.tsl.SeptRecord tslInfoWrapper1) {
        this.tslInfoWrapper = tslInfoWrapper1;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(TEXTS[2]);
        sb.append(TEXTS[3]);
        sb.append(getCertType());
        sb.append(TEXTS[5]);
        sb.append(this.onTSL);
        sb.append(TEXTS[8]);
        sb.append(getExtendedSubject());
        sb.append(TEXTS[6]);
        sb.append(getExtendedIssuer());
        sb.append(TEXTS[4]);
        sb.append(getSerialNumber());
        sb.append(TEXTS[1] + getValidityNotBefore().toGMTString());
        sb.append(TEXTS[7] + getValidityNotAfter().toGMTString());
        return sb.toString();
    }

    public SupportedCertificateType getCertType() {
        return certType;
    }

    public void setCertType(SupportedCertificateType certType) {
        this.certType = certType;
    }

    private static final String[] TEXTS;

    static {
        String[] texts = new String[10];
        int count = unpackTexts("", '\u000b', 24, texts, 0);
        unpackTexts("", '\t', 47, texts, count);
        TEXTS = texts;
    }

    /**
     * Rozpakowuje teksty zapisane jako kolejne fragmenty poprzedzone długością i
     * maskowane operacją XOR.
     * 
     * @return indeks za ostatnim zapisanym tekstem
     */
    private static int unpackTexts(String packed, int firstLength, int key, String[] target, int index) {
        int position = 0;
        int length = firstLength;
        while (true) {
            char[] chars = packed.substring(position, position + length).toCharArray();
            int i = 0;
            do {
                chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
            } while (++i < chars.length);
            target[index++] = new String(chars).intern();
            position += length;
            if (position >= packed.length())
                return index;
            length = packed.charAt(position++);
        }
    }

    private static int mask(int index) {
        switch (index % 7) {
        case 0:
            return 66;
        case 1:
            return 72;
        case 2:
            return 21;
        case 3:
            return 110;
        case 4:
            return 40;
        case 5:
            return 114;
        default:
            return 10;
        }
    }
}
