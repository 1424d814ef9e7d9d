package pl.com.galmelix.localstore;

import java.io.ByteArrayInputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.cache.BagBundle;
import pl.com.galmelix.cache.Mode;
import pl.com.galmelix.cache.NameValue;
import pl.com.galmelix.cache.SettingsRecord;

public class OcspResponse  implements ResponseSource {

	private 	String keyName;
	private boolean checked;
	private SettingsRecord request;
	
	private Name certificate = null;
	private OCTET_STRING responseData = null;
	private GeneralizedTime signatureAlgorithm;
	private byte[] encoded = null;
	public byte[] getEncoded() { return encoded; }

	public void setEncodedText(String base64encoded) {
		if (LocalStore.getStringTable() == null) {
			if (base64encoded == null) {
				encoded = null;
			}
			else {
				encoded = base64encoded.getBytes();
			}
		
		}
		else {
			encoded = null;
		}
	}

	public GeneralizedTime getSignatureAlgorithm() {
		return signatureAlgorithm;
	}
	public Name getCertificate() {
		return certificate;
	}
	public OCTET_STRING getResponseData() {
		return responseData;
	}
	public void setCertificate(Name certificate) {
		this.certificate = certificate;
	}
	public void setResponseData(OCTET_STRING responseData) {
		this.responseData = responseData;
	}
	public void setSignatureAlgorithm(GeneralizedTime signatureAlgorithm) {
		this.signatureAlgorithm = signatureAlgorithm;
	}
	
		
	
	
	private boolean verified = false;
	public boolean getVerified() {
		return verified;
	}
	private void setVerified(boolean verified) {
		this.verified = verified;
	}
	
	public SettingsRecord getRequest() {
		return request;
	}
	public void setRequest(SettingsRecord request) {
		
		this.request = request;
		String[] stringTable = LocalStore.getStringTable();
		
		if (stringTable == null) {
			if ((request.getMode().getValue() == Mode.ZERO.getValue())){
				setVerified(true);
			}
			else {
				return;
			}
		}

		NameValue entry = request.getEntry();
		
		
		try {

			if (stringTable == null && entry == null) {
				return;
			}
			
			OBJECT_IDENTIFIER name = entry.getName();
			
			if (stringTable == null) {
				if (name == null) {
					return;
				}
				name = entry.getName();
			}
				
			if (name.equals(NameValue.VALUE)) {
				ByteArrayInputStream is = new ByteArrayInputStream(entry.getValue().getInfo());
				
				
				BagBundle bagB =((BagBundle)ASN1Util.a(BagBundle.getDecoder2(),is ));

				setEncodedText(bagB.getInfo().getText());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		
	}
	
	public String getKeyName() {
		return keyName;
	}
	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}
	public OcspResponse(String keyName) {
		this.keyName = keyName;

	}
	public OcspResponse(SettingsRecord request)throws InvalidBERException {
		setRequest(request);
	}
	public OcspResponse(byte[] data)throws InvalidBERException {
		SettingsRecord template  = SettingsRecord.getTemplate();
		SettingsRecord request = (SettingsRecord) ASN1Util.a(template,data);
		setRequest(request);
	}
	@Override
	public SourceType getType() {
		
		return SourceType.OCSP;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
}
