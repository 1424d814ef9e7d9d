package pl.com.galmelix.localstore;

import java.io.ByteArrayInputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.an;
import org.mozilla.jss.asn1.i;
import org.mozilla.jss.d.c.l;

import pl.com.galmelix.asn1.values.OcspResponse;
import pl.com.galmelix.asn1.values.EnumeratedValue;
import pl.com.galmelix.asn1.values.AttributeTypeValue;
import pl.com.galmelix.asn1.values.PkcsBundle;

public class OcspEntry implements OcspSource {

	private boolean valid = false;

	private String url;
	private OcspResponse ocspResponse;

	private l certificate = null;
	private byte[] encoded = null;

	private V responderId = null;

	public byte[] getEncoded() {
		return encoded;
	}
	
	/**
	 * @param sa The encoded data as a string.
	 */
	public void setEncodedString(String sa) {
		int mode = LocalStore.getMode();
		if(mode != 0) {
			if(sa == null) {
				encoded = null;
				return;
			}
			encoded = sa.getBytes();
			return;
		}
		encoded = null;
	}

	private an asn1Value;

	public an getAsn1Value() {
		return asn1Value;
	}

	public l getCertificate() {
		return certificate;
	}

	public V getResponderId() {
		return responderId;
	}
	public void setCertificate(l c) {
		certificate = c;
	}
	public void setResponderId(V id) {
		responderId = id;
	}

	public void setAsn1Value(an value) {
		asn1Value = value;
	}

	private boolean verified = false;

	public boolean isVerified() {
		return verified;
	}

	private void setVerified(boolean verified) {
		this.verified = verified;
	}

	public OcspResponse getOcspResponse() {
		return ocspResponse;
	}

	/**
	 * Stores the response; if its status matches, marks the entry as verified
	 * and reads the certificate from the response bytes.
	 * @param response The OCSP response.
	 */
	public void parseResponse(OcspResponse response) {
		int checkValue = LocalStore.getCheckValue();
		ocspResponse = response;

		if(checkValue == 0) {
			if(ocspResponse.getResponseStatus().getValue() == EnumeratedValue.ZERO.getValue())
				setVerified(true);
			else return;
		}

		AttributeTypeValue value = response.getResponseBytes();
		try {
			if(checkValue == 0 && value == null) return;
			T key = value.getKey();
			if(checkValue == 0) {
				if(key == null) return;
				key = value.getKey();
			}
			if(key.equals(AttributeTypeValue.VALUE_TYPE)) {
				ByteArrayInputStream in =
					new ByteArrayInputStream(value.getValue().a_4());
				PkcsBundle b =
					(PkcsBundle) i.a(PkcsBundle.getDecoder(), in);

				setCertificate(b.getHeader().c());
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public OcspEntry(String url) {
		this.url = url;
	}

	public OcspEntry(byte[] data)
			throws InvalidBERException {
		parseResponse((OcspResponse) i.a(OcspResponse.getTemplate(), data));
	}

	public OcspEntry(OcspResponse ocspResponse)
			throws InvalidBERException {
		parseResponse(ocspResponse);
	}

	@Override
	public OcspType getType() {
		return OcspType.OCSP;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}
}
