package pl.com.galmelix.localstore;

import java.io.ByteArrayInputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.an;
import org.mozilla.jss.asn1.i;
import org.mozilla.jss.d.c.l;

import pl.com.galmelix.asn1.AttributeTypeAndValue;
import pl.com.galmelix.cert.ocsp.BasicResponse;
import pl.com.galmelix.asn1.Enumerated;
import pl.com.galmelix.cert.ocsp.OcspResponse;

/**
 * Wpis magazynu lokalnego przechowujący komunikat OCSP.
 */
public class OcspEntry implements CertChain {

	private String url;
	
	/** Komunikat OCSP */
	private OcspResponse request;
	
	/** Identyfikator certyfikatu odczytany z komunikatu OCSP */
	private l certId;
	
	private V nonce;
	
	/**
	 * Flaga ustawiana, gdy status komunikatu OCSP jest równy {@link Enumerated#ZERO}
	 */
	private boolean valid;
	
	private boolean verified;

	private an thisUpdate;
	
	/** Najwcześniejszy czas spośród pojedynczych odpowiedzi komunikatu OCSP */
	private an latestUpdate;
	
	private byte[] signature;

	public OcspEntry(String url) {
		certId = null;
		nonce = null;
		valid = false;
		verified = false;
		signature = null;
		this.url = url;
	}

	public OcspEntry(byte[] encRequest) throws InvalidBERException {
		certId = null;
		nonce = null;
		valid = false;
		verified = false;
		signature = null;
		setRequest((OcspResponse) i.a(OcspResponse.getTemplate(), encRequest));
	}

	public OcspEntry(OcspResponse derRequest) {
		certId = null;
		nonce = null;
		valid = false;
		verified = false;
		signature = null;
		setRequest(derRequest);
	}

	public l getCertId() {
		return certId;
	}

	public void setCertId(l certId) {
		this.certId = certId;
	}

	public V getNonce() {
		return nonce;
	}

	public void setNonce(V nonce) {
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

	public void setRequest(OcspResponse request) {
		this.request = request;
		if (this.request.getStatus().getValue() != Enumerated.ZERO.getValue())
			return;
		setValid(true);
		AttributeTypeAndValue rt;
		try {
			rt = this.request.getResponseBytes();
			if(rt != null && AttributeTypeAndValue.BASIC_RESPONSE_TYPE.equals(rt.getType())) {
				ByteArrayInputStream basicBais = new ByteArrayInputStream(rt.getValue().getBytes());
				BasicResponse bresp = (BasicResponse) i.a(BasicResponse.getTemplate(), basicBais);
				certId = bresp.getResponseData().getCertId();
				for(int i=0; i<bresp.getResponseData().getResponseCount(); i++) {
					an update = bresp.getResponseData().getResponse(i).getUpdateTime();
					if (latestUpdate == null || update.a_4().before(latestUpdate.a_4()))
						latestUpdate = update;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public byte[] getSignature() {
		return signature;
	}

	public void setSignature(byte[] signature) {
		this.signature = signature;
	}

	public an getThisUpdate() {
		return thisUpdate;
	}

	public void setThisUpdate(an thisUpdate) {
		this.thisUpdate = thisUpdate;
	}

	public an getLatestUpdate() {
		return latestUpdate;
	}

	public void setLatestUpdate(an latestUpdate) {
		this.latestUpdate = latestUpdate;
	}

	@Override
	public EntryType getType() {
		return EntryType.OCSP;
	}

}
