/*
 * Holds a snapshot of one certificate's identifying data, copied from a KeyCertInfo when the
 * object is built: subject, issuer, serial, validity, chosen subject attributes, usage and type.
 * It also holds status that callers set later, such as the locked and auto-managed flags, TSL
 * membership and detected invalid extensions. A second constructor builds a locked instance that
 * carries only text from a static string table. The static initializer fills that table once
 * through decode, and toString uses the same table for its labels. Equality rests on extended
 * subject, extended issuer, serial number and certificate type.
 */
package pl.com.galmelix.crypto.library.wrappers;

import java.util.Date;
import java.util.Map;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;

import pl.com.galmelix.certificate.SessionState;
import pl.com.galmelix.certificate.TslInfoWrapper;
import pl.com.galmelix.crypto.library.CertificateUsage;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.StringUtil;

public class CertificateInfoWrapper {
	private String basicSubject = null;
	private String basicIssuer;
	private String extendedSubject;
	private String extendedIssuer;
	private String serialNumber;
    /**
     * Raw certificate bytes from KeyCertInfo.getCert, passed through ByteArrayUtil.clone on the
     * way in and again in getBuffer; stays null for instances built by the boolean constructor.
     */
    private byte[] buffer;
    
	private Date validityNotBefore;
	private Date validityNotAfter;
    
    private boolean locked;
    
	private String subjectCommonName;
	private String subjectGivenName;
	private String subjectSurName;
	private String organizationIdentifier;
	private String organizationName;
	private String countryName;
	/**
	 * Boxed so it can stay null, which it does for locked instances; otherwise taken straight from
	 * KeyCertInfo.isKeyEncipherment.
	 */
	private Boolean keyEncipherment;
	private CertificateUsage certUsage; 
	private SupportedCertificateType certType;
    
	/**
	 * Changed only through setAutoManaged; no constructor touches it, so it starts false.
	 */
	private boolean autoManaged;

	/**
	 * Mapa niepoprawnych rozszerzeń certyfikatu
	 * klucz - OID rozszerzenia
	 * wartosc - wykryty błąd
	 */
	private Map<OBJECT_IDENTIFIER, String> invalidExtensions;
	    
	/**
	 * Neither constructor sets this or the next two fields, so they stay false or null until a
	 * caller fills them in through the setters.
	 */
	private boolean onTSL;
	private SessionState tspServiceProviderWrapper;
	private TslInfoWrapper tslInfoWrapper;

	/**
	 * Seven-entry mask cycled by character position inside each chunk in decode, combined with the
	 * per-call key.
	 */
	private static final int[] MASK = {39, 108, 9, 54, 37, 25, 34};
	/**
	 * Ten-slot table filled by two decode calls; the second call starts at the index the first one
	 * returned, so entries keep call order.
	 */
	private static final String[] decodedStrings;

	static {
		String[] strings = new String[10];
		int count = decode("", 18, 76, strings, 0);
		decode("", 14, 69, strings, count);
		decodedStrings = strings;
	}

	/*
	 * Splits the data into XOR-masked chunks; the char following each chunk holds the length of the next one.
	 */
	private static int decode(String data, int firstLength, int key, String[] target, int index) {
		int length = firstLength;
		int position = 0;
		while (true) {
			char[] chars = data.substring(position, position + length).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				chars[i] = (char) (chars[i] ^ (key ^ MASK[i % 7]));
			}
			target[index++] = new String(chars).intern();
			position += length;
			if (position >= data.length()) {
				return index;
			}
			// The length is the raw numeric code of this character, read without masking; the loop
			// ends once position reaches the end of data.
			length = data.charAt(position);
			position++;
		}
	}
	
	/**
	 * Builds an instance with no certificate data: the five identifying strings come from the
	 * decoded table, and the buffer, dates, name attributes, usage and type stay null.
	 */
	public CertificateInfoWrapper(boolean locked){
		this.locked = locked;
		basicSubject = decodedStrings[5];
		basicIssuer = decodedStrings[1];
		extendedSubject = decodedStrings[1];
		extendedIssuer = decodedStrings[1];
		serialNumber = decodedStrings[1];
	}
	
	/**
	 * Leaves locked false. Common, given and surname are read without a guard, so a failure there
	 * aborts construction, while InvalidBERException is passed on to the caller.
	 */
	public CertificateInfoWrapper(KeyCertInfo kci) throws InvalidBERException{
		basicSubject = kci.getBasicSubject();
		basicIssuer = kci.getBasicIssuer();
		extendedSubject = kci.getExtendedSubject();
	    extendedIssuer = kci.getExtendedIssuer();
		serialNumber = kci.getSerial();  
		
		buffer = ByteArrayUtil.clone(kci.getCert());
		validityNotBefore = kci.getValidityNotBefore();
	    validityNotAfter = kci.getValidityNotAfter();
	    
		subjectCommonName = kci.getCertDecoded().getInfo().getSubject().getCommonName();
		subjectGivenName = kci.getCertDecoded().getInfo().getSubject().getGivenName();
		subjectSurName = kci.getCertDecoded().getInfo().getSubject().getSurName();
		
		// Organization name, organization identifier and country are optional: any exception here
		// leaves the field null and construction goes on.
		try{
			organizationName = kci.getCertDecoded().getInfo().getSubject().getOrganizationName();
		}
		catch(Exception e){
		}

	    try{
	    	organizationIdentifier = kci.getCertDecoded().getInfo().getSubject().getOrganizationIdentifier();
	    }
	    catch(Exception e){
	    }
		
	    try{
	    	countryName = kci.getCertDecoded().getInfo().getSubject().getCountryName();
	    }
	    catch(Exception e){
	    }
	    
	    keyEncipherment = kci.isKeyEncipherment();
	    certUsage = kci.getCertUsage();
	    
	    certType = kci.getCertificateType();
	}
	
	public String getBasicSubject(){
		return basicSubject;
	}
	
	public String getBasicIssuer(){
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

	/**
	 * Strings are compared through StringUtil.equals with a false flag. Basic subject and issuer,
	 * dates, buffer and all status fields play no part. Cert types are checked last through
	 * certTypesMatch.
	 */
	public boolean equals(Object obj){
		
		if (!(obj instanceof CertificateInfoWrapper))
				return false;
		
		CertificateInfoWrapper aux = (CertificateInfoWrapper)obj;  
		
		if ( !StringUtil.equals(extendedSubject, aux.extendedSubject, false) )
			return false;
		if ( !StringUtil.equals(extendedIssuer, aux.extendedIssuer, false) )
			return false;

		if ( !StringUtil.equals(serialNumber, aux.serialNumber, false) )
			return false;
		
		
		if(!certTypesMatch(this.certType, aux.getCertType()))
			return false;

		return (true);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	/**
	 * Both null gives true, exactly one null gives false, otherwise the result of
	 * SupportedCertificateType.equals.
	 */
	private boolean certTypesMatch(SupportedCertificateType certType1, SupportedCertificateType certType){
		
		if(certType1 == null){
			
			if(certType == null){
				return true;
			}
			else{
				return false;
			}
		}
		else{
			if(certType == null){
				return false;
			}
		}
					
		if(!certType1.equals(certType)){
			return false;
		}		
		
		return true;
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
	
	public CertificateUsage getCertUsage(){
		return certUsage;
	}
	
	public void setCertUsage(CertificateUsage certUsage){
		this.certUsage = certUsage;
	}
	
	public boolean isOnTSL() {
		return onTSL;
	}

	public void setOnTSL(boolean onTSL) {
		this.onTSL = onTSL;
	}

	public SessionState getTspServiceProviderWrapper() {
		return tspServiceProviderWrapper;
	}

	public void setTspServiceProviderWrapper(SessionState tspServiceProviderWrapper) {
		this.tspServiceProviderWrapper = tspServiceProviderWrapper;
	}
	
	public TslInfoWrapper getTslInfoWrapper() {
		return tslInfoWrapper;
	}

	public void setTslInfoWrapper(TslInfoWrapper tslInfoWrapper) {
		this.tslInfoWrapper = tslInfoWrapper;
	}

	public Map<OBJECT_IDENTIFIER, String> getInvalidExtensions() {
		return invalidExtensions;
	}

	public void setInvalidExtensions(Map<OBJECT_IDENTIFIER, String> invalidExtensions) {
		this.invalidExtensions = invalidExtensions;
	}

	@Override
	public String toString() {
		// Labels from decodedStrings are interleaved with cert type, TSL flag, extended subject,
		// extended issuer, serial and both validity dates in GMT format.
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(decodedStrings[3]);
		strBuf.append(decodedStrings[0]);
		strBuf.append(getCertType());
		strBuf.append(decodedStrings[9]);
		strBuf.append(onTSL);
		strBuf.append(decodedStrings[2]);
		strBuf.append(getExtendedSubject());
		strBuf.append(decodedStrings[4]);
		strBuf.append(getExtendedIssuer());
		strBuf.append(decodedStrings[8]);
		strBuf.append(getSerialNumber());
		strBuf.append(decodedStrings[6] + getValidityNotBefore().toGMTString());
		strBuf.append(decodedStrings[7] + getValidityNotAfter().toGMTString());
		return strBuf.toString();
	}

	public SupportedCertificateType getCertType() {
		return certType;
	}

	public void setCertType(SupportedCertificateType certType) {
		this.certType = certType;
	}

}
