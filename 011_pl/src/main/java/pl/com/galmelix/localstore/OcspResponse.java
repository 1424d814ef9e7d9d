package pl.com.galmelix.localstore;

import java.io.ByteArrayInputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.an;
import org.mozilla.jss.asn1.i;
import org.mozilla.jss.d.c.l;

import pl.com.galmelix.cache.BagBundle;
import pl.com.galmelix.cache.Mode;
import pl.com.galmelix.cache.NameValue;
import pl.com.galmelix.cache.SettingsRecord;

public class OcspResponse  implements ResponseSource {

	private 	String keyName;
	private boolean checked;
	private SettingsRecord request;
	
	private l certificate = null;
	private V responseData = null;
	private an signatureAlgorithm;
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

	public an getSignatureAlgorithm() {
		return signatureAlgorithm;
	}
	public l getCertificate() {
		return certificate;
	}
	public V getResponseData() {
		return responseData;
	}
	public void setCertificate(l certificate) {
		this.certificate = certificate;
	}
	public void setResponseData(V responseData) {
		this.responseData = responseData;
	}
	public void setSignatureAlgorithm(an signatureAlgorithm) {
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
			
			T name = entry.getName();
			
			if (stringTable == null) {
				if (name == null) {
					return;
				}
				name = entry.getName();
			}
				
			if (name.equals(NameValue.VALUE)) {
				ByteArrayInputStream is = new ByteArrayInputStream(entry.getValue().getInfo());
				
				
				BagBundle bagB =((BagBundle)i.a(BagBundle.getDecoder2(),is ));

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
		SettingsRecord request = (SettingsRecord) i.a(template,data);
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
