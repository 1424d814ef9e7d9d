package pl.com.galmelix.crypto.library.wrappers;

import java.util.Date;
import java.util.Map;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;

import pl.com.galmelix.crypto.library.CertificateUsage;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.trust.TspServiceProviderWrapper;
import pl.com.galmelix.trust.TslInfoWrapper;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlNodeBase;

public class CertificateInfoWrapper {

	private String basicSubject = null;
	private String basicIssuer = null;
	private String extendedSubject = null;
	private String extendedIssuer = null;
	private String serialNumber = null;
	
	private byte[] buffer = null;
	
	private Date validityNotBefore = null;
	private Date validityNotAfter = null;
	
	private boolean locked = false;
	
	private String subjectCommonName = null;
	private String subjectGivenName = null;
	private String subjectSurName = null;
	private String organizationIdentifier = null;
	private String organizationName = null;
	private String countryName = null;
	
	private Boolean keyEncipherment = null;
	private CertificateUsage certUsage = null;
	
	private SupportedCertificateType certType = null;
	
	private boolean autoManaged = false;
	
	private Map<OBJECT_IDENTIFIER, String> invalidExtensions = null;
	
	public Map<OBJECT_IDENTIFIER, String> getInvalidExtensions() {
		return invalidExtensions;
	}

	public void setInvalidExtensions(Map<OBJECT_IDENTIFIER, String> invalidExtensions) {
		this.invalidExtensions = invalidExtensions;
	}

	private final static String[] labelStrings;

	static {
		String[] decoded = new String[10];
		int count = decodeStrings("", '\u000b', 21, decoded, 0);
		decodeStrings("", '\t', 28, decoded, count);
		labelStrings = decoded;
	}

	/**
	 * Decodes a chain of length-prefixed segments into target, starting at count.
	 * The first segment's length is given, each following one is read from the char before it.
	 * Returns the new count.
	 */
	private static int decodeStrings(String encoded, int firstLength, int seed, String[] target, int count) {
		int length = firstLength;
		int pos = 0;
		while (true) {
			char[] chars = encoded.substring(pos, pos + length).toCharArray();
			int index = 0;
			do {
				chars[index] = (char) (chars[index] ^ (seed ^ keyAt(index)));
				index++;
			} while (index < chars.length);
			target[count++] = new String(chars).intern();
			pos += length;
			if (pos >= encoded.length()) {
				return count;
			}
			length = encoded.charAt(pos);
			pos++;
		}
	}

	private static int keyAt(int index) {
		switch (index % 7) {
		case 0:
			return 22;
		case 1:
			return 109;
		case 2:
			return 23;
		case 3:
			return 113;
		case 4:
			return 97;
		case 5:
			return 47;
		default:
			return 19;
		}
	}
	
	private boolean onTSL = false;
	
	private TspServiceProviderWrapper tspServiceProviderWrapper = null;
	private TslInfoWrapper tslInfoWrapper = null;

	/**
	 * Creates a wrapper that holds no certificate data.
	 * @param locked whether the wrapper is locked
	 */
	public CertificateInfoWrapper(boolean locked) {
		XmlNodeBase[] nodeBase = SignatureWrapper.getXmlContexts();
		this.locked = locked;
		basicSubject = labelStrings[3];
		basicIssuer = labelStrings[0];
		extendedSubject = labelStrings[0];
		extendedIssuer = labelStrings[0];
		serialNumber = labelStrings[0];
		if(nodeBase == null) XmlNodeBase.setTag("");
	}

	/**
	 * Creates a wrapper from the given certificate info.
	 * @param certInfo source of the certificate data
	 */
	public CertificateInfoWrapper(KeyCertInfo certInfo) throws InvalidBERException {
		basicSubject = certInfo.getBasicSubject();
		basicIssuer = certInfo.getBasicIssuer();
		extendedSubject = certInfo.getExtendedSubject();
		extendedIssuer = certInfo.getExtendedIssuer();
		serialNumber = certInfo.getSerial();
		
		buffer = ByteArrayUtil.clone(certInfo.getCert());
		
		validityNotBefore = certInfo.getValidityNotBefore();
		validityNotAfter = certInfo.getValidityNotAfter();
		
		subjectCommonName = certInfo.getCertDecoded().getInfo().getSubject().h();
		subjectGivenName = certInfo.getCertDecoded().getInfo().getSubject().l();
		subjectSurName = certInfo.getCertDecoded().getInfo().getSubject().k();
		try {
			organizationName = certInfo.getCertDecoded().getInfo().getSubject().m();
		} catch (Exception e) {
		}
		try {
			organizationIdentifier = certInfo.getCertDecoded().getInfo().getSubject().i();
		} catch (Exception e) {
		}
		try {
			countryName = certInfo.getCertDecoded().getInfo().getSubject().n();
		} catch (Exception e) {
		}
		
		keyEncipherment = certInfo.isKeyEncipherment();
		certUsage = certInfo.getCertUsage();
		
		certType = certInfo.getCertificateType();
	}

	public String getBasicSubject() {
		return basicSubject;
	}

	public String getBasicIssuer() {
		return basicIssuer;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public byte[] getBuffer() {
		return ByteArrayUtil.clone(buffer);
	}

	public Date getValidityNotBefore() {
		return validityNotBefore;
	}

	public Date getValidityNotAfter() {
		return validityNotAfter;
	}

	@Override
	public boolean equals(Object obj) {
		XmlNodeBase[] nodeBase = SignatureWrapper.getXmlContexts();
		if(obj instanceof CertificateInfoWrapper) {
			if (nodeBase == null)
				return true;
			CertificateInfoWrapper certificateInfoWrapper = (CertificateInfoWrapper) obj;
			boolean equals = StringUtil.equals(extendedSubject, certificateInfoWrapper.extendedSubject, false);
			if (nodeBase != null && !equals)
				return false;
			equals = StringUtil.equals(extendedIssuer, certificateInfoWrapper.extendedIssuer, false);
			if (nodeBase != null && !equals)
				return false;
			equals = StringUtil.equals(serialNumber, certificateInfoWrapper.serialNumber, false);
			if (nodeBase != null && !equals)
				return false;
			equals = certTypeMatches(certType, certificateInfoWrapper.getCertType());
			if (nodeBase != null && !equals)
				return false;				
			return true;
		}else{
			return false;
		}
	}
	
	@Override
	public int hashCode()
	{
		return super.hashCode();
	}
	
	private boolean certTypeMatches(SupportedCertificateType cType1, SupportedCertificateType cType2)
	{
		XmlNodeBase[] nodeBase = SignatureWrapper.getXmlContexts();
		if(nodeBase != null && (cType1 == null && cType2 == null)) return true;
		
		if(nodeBase != null && (cType1 == null || cType2 == null)) return false;

		return cType1.equals(cType2);
	}

	public String getExtendedIssuer() {
		return extendedIssuer;
	}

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
		return keyEncipherment;
	}

	public CertificateUsage getCertUsage() {
		return certUsage;
	}

	public void setCertUsage(CertificateUsage certUsage) {
		this.certUsage = certUsage;
	}

	public boolean isOnTSL() {
		return onTSL;
	}

	public void setOnTSL(boolean onTSL) {
		this.onTSL = onTSL;
	}

	public TspServiceProviderWrapper getTspServiceProviderWrapper() {
		return tspServiceProviderWrapper;
	}

	public void setTspServiceProviderWrapper(
			TspServiceProviderWrapper tspServiceProviderWrapper) {
		this.tspServiceProviderWrapper = tspServiceProviderWrapper;
	}

	public TslInfoWrapper getTslInfoWrapper() {
		return tslInfoWrapper;
	}

	public void setTslInfoWrapper(TslInfoWrapper tslInfoWrapper) {
		this.tslInfoWrapper = tslInfoWrapper;
	}
	
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(labelStrings[6]);
		buffer.append(labelStrings[5]);
		buffer.append(getCertType());
		buffer.append(labelStrings[7]);
		buffer.append(onTSL);
		buffer.append(labelStrings[8]);
		buffer.append(getExtendedSubject());
		buffer.append(labelStrings[4]);
		buffer.append(getExtendedIssuer());
		buffer.append(labelStrings[9]);
		buffer.append(getSerialNumber());
		buffer.append(labelStrings[2]+getValidityNotBefore().toGMTString());
		buffer.append(labelStrings[1]+getValidityNotAfter().toGMTString());
		return buffer.toString();
	}

	public SupportedCertificateType getCertType() {
		return certType;
	}

	public void setCertType(SupportedCertificateType certType) {
		this.certType = certType;
	}

}
