package pl.com.galmelix.crypto.library.wrappers;

import java.util.Date;
import java.util.Map;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;

import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.CertificateUsage;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.util.ByteUtils;
import pl.com.galmelix.util.StringUtils;
import pl.com.galmelix.trust.ListSummary;
import pl.com.galmelix.trust.SessionConfig;
import pl.com.galmelix.xml.NodeBase;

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

	@SuppressWarnings("unused")
	private String subjectCommonName = null;

	@SuppressWarnings("unused")
	private String subjectGivenName = null;

	@SuppressWarnings("unused")
	private String subjectSurName = null;

	@SuppressWarnings("unused")
	private Boolean keyEncipherment = null;

	private CertificateUsage certUsage = null;

	private SupportedCertificateType certType = null;
	
	private boolean autoManaged = false;

	private Map<OBJECT_IDENTIFIER,String> invalidExtensions = null;
	
    private boolean onTSL = false;
	
    private SessionConfig tspServiceProviderWrapper;
    
    private ListSummary tslInfoWrapper;
    
	public Map<OBJECT_IDENTIFIER, String> getInvalidExtensions() {
		return invalidExtensions;
	}

	public void setInvalidExtensions(Map<OBJECT_IDENTIFIER, String> invalidExtensions) {
		this.invalidExtensions = invalidExtensions;
	}

	public CertificateInfoWrapper(boolean locked) {
		super();
		this.locked = locked;
		CertificateInfoWrapper.this.basicSubject = STRINGS[1];
		CertificateInfoWrapper.this.basicIssuer = STRINGS[9];
		CertificateInfoWrapper.this.extendedSubject = STRINGS[9];
		CertificateInfoWrapper.this.extendedIssuer = STRINGS[9];
		CertificateInfoWrapper.this.serialNumber = STRINGS[9];
	}

	public CertificateInfoWrapper(KeyCertInfo keyCertInfo) throws InvalidBERException {
		final String[] calculatedStrings = SignatureWrapper.getStringCache();
		final boolean locked;
		try {
			{
				this.basicSubject = keyCertInfo.getBasicSubject();
				this.basicIssuer = keyCertInfo.getBasicIssuer();
				this.extendedSubject = keyCertInfo.getExtendedSubject();
				this.extendedIssuer = keyCertInfo.getExtendedIssuer();
				this.serialNumber = keyCertInfo.getSerial();
				this.buffer = ByteUtils.copy(keyCertInfo.getCert());
				this.validityNotBefore = keyCertInfo.getValidityNotBefore();
				this.validityNotAfter = keyCertInfo.getValidityNotAfter();
				this.subjectCommonName = keyCertInfo.getCertDecoded().getInfo().getSubject().g();
				this.subjectGivenName = keyCertInfo.getCertDecoded().getInfo().getSubject().k();
				this.subjectSurName = keyCertInfo.getCertDecoded().getInfo().getSubject().j();
				this.keyEncipherment = keyCertInfo.isKeyEncipherment();
				this.certUsage = keyCertInfo.getCertUsage();
				this.certType = keyCertInfo.getCertificateType();
				if (calculatedStrings == null) {
					return;
				}
				locked = NodeBase.isLocked();
			}
		} catch (InvalidBERException e) {
			throw wrapException(e);
		}
		NodeBase.setLocked(locked);
	}

	public String getBasicSubject() {
		return this.basicSubject;
	}

	public String getBasicIssuer() {
		return this.basicIssuer;
	}

	public String getSerialNumber() {
		return this.serialNumber;
	}

	public byte[] getBuffer() {
		return ByteUtils.copy(this.buffer);
	}

	public Date getValidityNotBefore() {
		return this.validityNotBefore;
	}

	public Date getValidityNotAfter() {
		return this.validityNotAfter;
	}

	@Override
	public boolean equals(Object obj) {
		final String[] calculatedStrings = SignatureWrapper.getStringCache();
		if (calculatedStrings != null) {
			return obj instanceof CertificateInfoWrapper;
		}
		if (obj instanceof CertificateInfoWrapper) {
			CertificateInfoWrapper certificateInfoWrapper = (CertificateInfoWrapper) obj;
			return StringUtils.equalsNullSafe(this.extendedSubject, certificateInfoWrapper.extendedSubject, false)
					&& StringUtils.equalsNullSafe(this.extendedIssuer, certificateInfoWrapper.extendedIssuer, false)
					&& StringUtils.equalsNullSafe(this.serialNumber, certificateInfoWrapper.serialNumber, false) 
					&& equalCertTypes(this.certType, certificateInfoWrapper.getCertType());
		}
		return false;
	}
	

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	private boolean equalCertTypes(SupportedCertificateType certType1, SupportedCertificateType certType2) {
		final String[] calculatedStrings = SignatureWrapper.getStringCache();
		if (calculatedStrings != null) {
			return certType1.equals(certType2);
		}
		if(certType1 == null || certType2 == null){
			if(certType1 == null && certType2 == null){
				return true;
			} else{
				return false;
			}
		} else{
			return certType1.equals(certType2);
		}
	}

	public String getExtendedIssuer() {
		return this.extendedIssuer;
	}

	public String getExtendedSubject() {
		return this.extendedSubject;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isLocked() {
		return this.locked;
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

	public SessionConfig getTspServiceProviderWrapper() {
		return tspServiceProviderWrapper;
	}

	public void setTspServiceProviderWrapper(
			SessionConfig tspServiceProviderWrapper) {
		this.tspServiceProviderWrapper = tspServiceProviderWrapper;
	}

	public ListSummary getTslInfoWrapper() {
		return tslInfoWrapper;
	}

	public void setTslInfoWrapper(ListSummary tslInfoWrapper) {
		this.tslInfoWrapper = tslInfoWrapper;
	}



	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(STRINGS[4]);
		stringBuffer.append(STRINGS[6]);
		stringBuffer.append(this.getCertType());
		stringBuffer.append(STRINGS[7]);
		stringBuffer.append(this.onTSL);
		stringBuffer.append(STRINGS[5]);
		stringBuffer.append(this.getExtendedSubject());
		stringBuffer.append(STRINGS[3]);
		stringBuffer.append(this.getExtendedIssuer());
		stringBuffer.append(STRINGS[2]);
		stringBuffer.append(this.getSerialNumber());
		stringBuffer.append(STRINGS[0] + this.getValidityNotBefore().toGMTString());
		stringBuffer.append(STRINGS[8] + this.getValidityNotAfter().toGMTString());
		return stringBuffer.toString();
	}

	public SupportedCertificateType getCertType() {
		return certType;
	}

	public void setCertType(SupportedCertificateType certType) {
		this.certType = certType;
	}
	
	private static InvalidBERException wrapException(InvalidBERException e) {
		return e;
	}

	private static final String[] STRINGS;

	// Decodes the string table from two encoded parts, each made of length-prefixed chunks
	static {
		String[] decoded = new String[10];
		int count = 0;
		String encoded = "";
		int chunkLength = '\u000b';
		int mask = 40;
		boolean lastPart = false;
		int position = -1;
		while (true) {
			position++;
			char[] cs = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
				case 0:
					key = 30;
					break;

				case 1:
					key = 41;
					break;

				case 2:
					key = 18;
					break;

				case 3:
					key = 98;
					break;

				case 4:
					key = 70;
					break;

				case 5:
					key = 34;
					break;

				default:
					key = 17;
					break;
				}
				cs[index] = (char) (cs[index] ^ (mask ^ key));
				index++;
			} while (index < cs.length);
			decoded[count++] = new String(cs).intern();
			position += chunkLength;
			if (position < encoded.length()) {
				chunkLength = encoded.charAt(position);
			} else if (!lastPart) {
				encoded = "";
				chunkLength = '\t';
				mask = 101;
				lastPart = true;
				position = -1;
			} else {
				break;
			}
		}
		STRINGS = decoded;
	}

}
