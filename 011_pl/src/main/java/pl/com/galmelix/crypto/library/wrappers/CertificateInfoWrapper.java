package pl.com.galmelix.crypto.library.wrappers;

import java.util.Date;
import java.util.Map;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;

import pl.com.galmelix.crypto.library.CertificateUsage;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.trust.Config;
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
	private boolean qscd = false;
	private boolean autoManaged = false;
	private Map<OBJECT_IDENTIFIER, String> invalidExtensions = null;
	private boolean onTSL = false;
	private Config tspServiceProviderWrapper;
	private TslInfoWrapper tslInfoWrapper;
	private static final String[] STRINGS;

	// Unpacks the encoded string table: two blocks, each a chain of length-prefixed segments
	static {
		String[] strings = new String[10];
		int count = decodeBlock("", 11, 48, strings, 0);
		decodeBlock("", 8, 74, strings, count);
		STRINGS = strings;
	}

	private static int decodeBlock(String block, int firstLength, int key, String[] target, int index) {
		int segmentLength = firstLength;
		int position = 0;
		while (true) {
			char[] chars = block.substring(position, position + segmentLength).toCharArray();
			int n = 0;
			do {
				chars[n] = decodeChar(chars[n], key, n);
				n++;
			} while (n < chars.length);
			target[index++] = new String(chars).intern();
			position += segmentLength;
			if (position >= block.length())
				return index;
			segmentLength = block.charAt(position);
			position++;
		}
	}

	private static char decodeChar(char value, int key, int position) {
		int mask;
		switch (position % 7) {
			case 0:
				mask = 62;
				break;
			case 1:
				mask = 101;
				break;
			case 2:
				mask = 92;
				break;
			case 3:
				mask = 43;
				break;
			case 4:
				mask = 43;
				break;
			case 5:
				mask = 108;
				break;
			default:
				mask = 16;
				break;
		}
		return (char) (value ^ (key ^ mask));
	}

	public Map<OBJECT_IDENTIFIER, String> getInvalidExtensions() {
		return invalidExtensions;
	}

	public void setInvalidExtensions(Map<OBJECT_IDENTIFIER, String> invalidExtensions) {
		this.invalidExtensions = invalidExtensions;
	}

	public CertificateInfoWrapper(boolean locked){
		this.locked = locked;
		basicSubject = STRINGS[3];
		basicIssuer = STRINGS[6];
		extendedSubject = STRINGS[6];
		extendedIssuer = STRINGS[6];
		serialNumber = STRINGS[6];
		if(SignatureWrapper.isNotBatchMode())
			XmlNodeBase.setRegistry(new XmlNodeBase[2]);
	}
	
	@SuppressWarnings("restriction")
	public CertificateInfoWrapper(KeyCertInfo certInfo) throws InvalidBERException{
		this.basicSubject = certInfo.getBasicSubject();
		this.basicIssuer = certInfo.getBasicIssuer();
		this.extendedSubject = certInfo.getExtendedSubject();
		this.extendedIssuer = certInfo.getExtendedIssuer();
		this.serialNumber = certInfo.getSerial();
		this.buffer = ByteArrayUtil.clone(certInfo.getCert());
		this.validityNotBefore = certInfo.getValidityNotBefore();
		this.validityNotAfter = certInfo.getValidityNotAfter();
		this.subjectCommonName = certInfo.getCertDecoded().getInfo().getSubject().h();
		this.subjectGivenName = certInfo.getCertDecoded().getInfo().getSubject().l();
		this.subjectSurName = certInfo.getCertDecoded().getInfo().getSubject().k();
		try{
			this.organizationName = certInfo.getCertDecoded().getInfo().getSubject().m();
		}catch(Exception e){}
		try{
			this.organizationIdentifier = certInfo.getCertDecoded().getInfo().getSubject().i();
		}catch(Exception e){}
		try{
			this.countryName = certInfo.getCertDecoded().getInfo().getSubject().n();
		}catch(Exception e){}
		this.keyEncipherment = certInfo.isKeyEncipherment();
		this.certUsage = certInfo.getCertUsage();
		this.certType = certInfo.getCertificateType();
		this.qscd = certInfo.isQulifiedSecureDevice();		
	}
	
	public boolean isQSCD() {
		return qscd;
	}

	public void setQSCD(boolean qscd) {
		this.qscd = qscd;
	}

	/**
	 * Return subject name
	 * @return subject name
	 */
	public String getBasicSubject() {
		return basicSubject;
	}

	/**
	 * Return issuer name
	 * @return issuer name
	 */
	public String getBasicIssuer() {
		return basicIssuer;
	}
	
	/**
	 * Provide serial number of certificate
	 * @return serial number of certificate
	 */
	public String getSerialNumber (){
		return serialNumber;
	}
	
	/**
	 * Read binary DER certificate content 
	 * @return binary DER certificate content
	 */
	public byte[] getBuffer(){
		return ByteArrayUtil.clone(buffer);
	}
	
	/**
	 * Return date from which Certificate is valid 
	 * @return date from which Certificate is valid
	 */
	public Date getValidityNotBefore() {
		return validityNotBefore;
	}

	/**
	 * Return date until which Certificate is valid  
	 * @return date until which Certificate is valid
	 */
	public Date getValidityNotAfter(){
		return validityNotAfter;
	}
		
	public boolean equals(Object o) {
		boolean batchMode = SignatureWrapper.isBatchMode();
		if(batchMode && o instanceof CertificateInfoWrapper) {
			boolean b = true;
			CertificateInfoWrapper certificateInfoWrapper = (CertificateInfoWrapper)o;
			b = StringUtil.equals(this.extendedSubject, certificateInfoWrapper.extendedSubject, false);
			if(batchMode){
				if(!b)
					return false;
				b = StringUtil.equals(this.extendedIssuer, certificateInfoWrapper.extendedIssuer, false);
			}
			if(batchMode){
				if(!b)
					return false;
				b = StringUtil.equals(this.serialNumber, certificateInfoWrapper.serialNumber, false);
			}
			if(batchMode){
				if(!b)
					return false;
				b = certTypesEqual(this.certType, certificateInfoWrapper.getCertType());
			}
			if(batchMode && b)
				return true;
		}
		return !batchMode && o instanceof CertificateInfoWrapper;
	}

	public int hashCode(){
		return super.hashCode();
	}
	private boolean certTypesEqual(final SupportedCertificateType type1, final SupportedCertificateType type2) {
		boolean notBatchMode = SignatureWrapper.isNotBatchMode();
		if(!notBatchMode){
			if(type1 == null && type2 == null)
				return true;
			if(type1 == null)
				return false;
			if(type2 == null)
				return false;
		}
		return type1.equals(type2);		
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
		return this.autoManaged;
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
	
	public Config getTspServiceProviderWrapper() {
		return tspServiceProviderWrapper;
	}
	public void setTspServiceProviderWrapper( Config p) {
		tspServiceProviderWrapper =  p;
	}

	public TslInfoWrapper getTslInfoWrapper() {
		return tslInfoWrapper;
	}

	public void setTslInfoWrapper(TslInfoWrapper tslInfoWrapper) {
		this.tslInfoWrapper = tslInfoWrapper;
	}
	
	public String toString(){
		StringBuffer output = new StringBuffer();
		output.append(STRINGS[9]);
		output.append(STRINGS[7]);
		output.append(getCertType());
		output.append(STRINGS[4]);
		output.append(onTSL);
		output.append(STRINGS[2]);
		output.append(getExtendedSubject());
		output.append(STRINGS[8]);
		output.append(getExtendedIssuer());
		output.append(STRINGS[1]);
		output.append(getSerialNumber());
		output.append(STRINGS[0]+getValidityNotBefore().toGMTString());
		output.append(STRINGS[5]+getValidityNotAfter().toGMTString());
		return output.toString();
	}

	public SupportedCertificateType getCertType() {
		return certType;
	}

	public void setCertType(SupportedCertificateType certType) {
		this.certType = certType;
	}
}
