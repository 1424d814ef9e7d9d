/*
 * Holds one OCSP entry: a URL, a decoded OCSP response, and values taken from it such as a
 * certificate name, responder id, time and encoded bytes. Both decoding constructors go through
 * parseResponse, which stores the response, may gate on its status, and then reads the certificate
 * name from its response bytes. The URL constructor leaves the response null.
 */
package pl.com.galmelix.localstore;

import java.io.ByteArrayInputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.asn1.values.OcspResponse;
import pl.com.galmelix.asn1.values.EnumeratedValue;
import pl.com.galmelix.asn1.values.AttributeTypeValue;
import pl.com.galmelix.asn1.values.PkcsBundle;

public class OcspEntry implements OcspSource {

	private boolean valid = false;

	private String url;
	private OcspResponse ocspResponse;

	private Name certificate = null;
	private byte[] encoded = null;

	private OCTET_STRING responderId = null;

	public byte[] getEncoded() {
		return encoded;
	}
	
	/**
	 * @param sa The encoded data as a string.
	 */
	public void setEncodedString(String sa) {
		// When LocalStore's mode is zero, the encoded bytes are cleared whatever string is given;
		// otherwise null clears them and any other string is stored as its bytes in the default
		// charset.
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

	private GeneralizedTime asn1Value;

	public GeneralizedTime getAsn1Value() {
		return asn1Value;
	}

	public Name getCertificate() {
		return certificate;
	}

	public OCTET_STRING getResponderId() {
		return responderId;
	}
	public void setCertificate(Name c) {
		certificate = c;
	}
	public void setResponderId(OCTET_STRING id) {
		responderId = id;
	}

	public void setAsn1Value(GeneralizedTime value) {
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

		// With a check value of zero, only a status equal to EnumeratedValue.ZERO marks the entry
		// verified and goes on; any other status returns with the response stored but unverified.
		if(checkValue == 0) {
			if(ocspResponse.getResponseStatus().getValue() == EnumeratedValue.ZERO.getValue())
				setVerified(true);
			else return;
		}

		AttributeTypeValue value = response.getResponseBytes();
		try {
			if(checkValue == 0 && value == null) return;
			OBJECT_IDENTIFIER key = value.getKey();
			if(checkValue == 0) {
				if(key == null) return;
				key = value.getKey();
			}
			// Only bytes keyed by AttributeTypeValue.VALUE_TYPE are decoded into a PkcsBundle,
			// whose header gives the certificate name.
			if(key.equals(AttributeTypeValue.VALUE_TYPE)) {
				ByteArrayInputStream in =
					new ByteArrayInputStream(value.getValue().toByteArray());
				PkcsBundle b =
					(PkcsBundle) ASN1Util.a(PkcsBundle.getDecoder(), in);

				setCertificate(b.getHeader().c());
				
			}
		} catch (Exception e) {
			// Failures are printed and swallowed, leaving the stored response and verified flag
			// but no certificate.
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
		// A malformed encoding throws InvalidBERException before any field is set.
		parseResponse((OcspResponse) ASN1Util.decode(OcspResponse.getTemplate(), data));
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
