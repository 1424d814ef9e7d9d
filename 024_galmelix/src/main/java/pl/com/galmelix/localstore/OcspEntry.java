/*
 * Wraps a decoded OCSP response as a store entry of type OCSP. Both response-taking constructors
 * pass it to setRequest. That method marks the entry valid only when the response status equals
 * Enumerated.ZERO. When the response bytes are of the basic type, it decodes a BasicResponse,
 * takes its certificate identifier and keeps the earliest update time of its single responses in
 * latestUpdate. The url, nonce, verified flag, thisUpdate and signature fields change only through
 * the url constructor or their setters.
 */
package pl.com.galmelix.localstore;

import java.io.ByteArrayInputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.asn1.AttributeTypeAndValue;
import pl.com.galmelix.cert.ocsp.BasicResponse;
import pl.com.galmelix.asn1.Enumerated;
import pl.com.galmelix.cert.ocsp.OcspResponse;

/**
 * Wpis magazynu lokalnego przechowujący komunikat OCSP.
 */
public class OcspEntry implements CertChain {

	/**
	 * Set only by the url constructor; stays null when the entry is built from a response.
	 */
	private String url;
	
	/** Komunikat OCSP */
	private OcspResponse request;
	
	/** Identyfikator certyfikatu odczytany z komunikatu OCSP */
	private Name certId;
	
	private OCTET_STRING nonce;
	
	/**
	 * Flaga ustawiana, gdy status komunikatu OCSP jest równy {@link Enumerated#ZERO}
	 */
	private boolean valid;
	
	private boolean verified;

	private GeneralizedTime thisUpdate;
	
	/** Najwcześniejszy czas spośród pojedynczych odpowiedzi komunikatu OCSP */
	private GeneralizedTime latestUpdate;
	
	private byte[] signature;

	public OcspEntry(String url) {
		certId = null;
		nonce = null;
		valid = false;
		verified = false;
		signature = null;
		this.url = url;
	}

	/**
	 * Malformed bytes make ASN1Util.decode throw InvalidBERException before setRequest runs.
	 */
	public OcspEntry(byte[] encRequest) throws InvalidBERException {
		certId = null;
		nonce = null;
		valid = false;
		verified = false;
		signature = null;
		setRequest((OcspResponse) ASN1Util.decode(OcspResponse.getTemplate(), encRequest));
	}

	public OcspEntry(OcspResponse derRequest) {
		certId = null;
		nonce = null;
		valid = false;
		verified = false;
		signature = null;
		setRequest(derRequest);
	}

	public Name getCertId() {
		return certId;
	}

	public void setCertId(Name certId) {
		this.certId = certId;
	}

	public OCTET_STRING getNonce() {
		return nonce;
	}

	public void setNonce(OCTET_STRING nonce) {
		this.nonce = nonce;
	}

	public boolean isVerified() {
		return verified;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public boolean isValid() {
		return valid;
	}

	private void setValid(boolean valid) {
		this.valid = valid;
	}

	public String getUrl() {
		return url;
	}

	public OcspResponse getRequest() {
		return request;
	}

	/**
	 * Needs a non-null response, since its status is read at once. Repeated calls never reset
	 * valid, certId or latestUpdate, so values from an earlier response can remain.
	 */
	public void setRequest(OcspResponse request) {
		this.request = request;
		if (this.request.getStatus().getValue() != Enumerated.ZERO.getValue())
			return;
		setValid(true);
		AttributeTypeAndValue rt;
		try {
			rt = this.request.getResponseBytes();
			// Absent or non-basic response bytes leave certId and latestUpdate unchanged while
			// valid is already true.
			if(rt != null && AttributeTypeAndValue.BASIC_RESPONSE_TYPE.equals(rt.getType())) {
				ByteArrayInputStream basicBais = new ByteArrayInputStream(rt.getValue().getBytes());
				BasicResponse bresp = (BasicResponse) ASN1Util.readFully(BasicResponse.getTemplate(), basicBais);
				certId = bresp.getResponseData().getCertId();
				for(int i=0; i<bresp.getResponseData().getResponseCount(); i++) {
					GeneralizedTime update = bresp.getResponseData().getResponse(i).getUpdateTime();
					// Keeps the earliest time: updates at 10:00, 09:00 and 11:00 leave 09:00.
					if (latestUpdate == null || update.toDate().before(latestUpdate.toDate()))
						latestUpdate = update;
				}
			}

		} catch (Exception e) {
			// A decoding failure is only printed, so the entry stays valid with certId and
			// latestUpdate possibly unset.
			e.printStackTrace();
		}
	}

	public byte[] getSignature() {
		return signature;
	}

	public void setSignature(byte[] signature) {
		this.signature = signature;
	}

	public GeneralizedTime getThisUpdate() {
		return thisUpdate;
	}

	public void setThisUpdate(GeneralizedTime thisUpdate) {
		this.thisUpdate = thisUpdate;
	}

	public GeneralizedTime getLatestUpdate() {
		return latestUpdate;
	}

	public void setLatestUpdate(GeneralizedTime latestUpdate) {
		this.latestUpdate = latestUpdate;
	}

	@Override
	public EntryType getType() {
		return EntryType.OCSP;
	}

}
