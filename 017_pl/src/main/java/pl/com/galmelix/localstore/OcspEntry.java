/*
 * Represents OCSP-kind revocation data: a decoded request Packet, a responder given by name or by
 * key, response bytes, a GeneralizedTime value and a name. checked turns true when a request is
 * stored; in mode 0 this happens only if the request's version equals VERSION_0. The name-only
 * constructor leaves the request null and checked false.
 */
package pl.com.galmelix.localstore;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.asn1.Packet;
import pl.com.galmelix.asn1.ProtocolVersion;

public class OcspEntry implements RevocationEntry {

	private Packet request;

	private Name responder = null;

	private OCTET_STRING responderKey = null;

	private OCTET_STRING response = null;

	private GeneralizedTime nonce;

	/**
	 * Can change only through the private setter, which is called from the request-taking paths.
	 */
	private boolean checked = false;
	private String name;

	public GeneralizedTime getNonce() {
		return nonce;
	}

	public Name getResponder() {
		return responder;
	}

	public OCTET_STRING getResponse() {
		return response;
	}

	public void setResponder(Name responder) {
		this.responder = responder;
	}

	public OCTET_STRING getResponderKey() {
		return responderKey;
	}

	public void setResponderByKey(OCTET_STRING responderKey) {
		this.responderKey = responderKey;
	}

	public void setResponse(OCTET_STRING response) {
		this.response = response;
	}

	public void setNonce(GeneralizedTime nonce) {
		this.nonce = nonce;
	}

	public boolean isChecked() {
		return checked;
	}

	private void setChecked(boolean checked) {
		this.checked = checked;
	}

	public Packet getRequest() {
		return request;
	}

	/**
	 * checked is never reset to false, so a later request with a different version leaves it true.
	 */
	public void setRequest(Packet request) {

		this.request = request;

		if (LocalStore.mode == 0)
		{
			if (this.request.getVersion().getValue() != ProtocolVersion.VERSION_0.getValue()) 
			{
				return;
			}
		}

		this.setChecked(true);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public OcspEntry(String name) {
		this.name = name;
	}

	public OcspEntry(byte[] request) throws InvalidBERException {

		// Decoding errors surface as InvalidBERException before the version check runs.
		this.request = (Packet) ASN1Util.decode(Packet.getTemplate(), request);

		if (LocalStore.mode == 0)
		{
			if (this.request.getVersion().getValue() != ProtocolVersion.VERSION_0.getValue()) 
			{
				return;
			}
		}

		this.setChecked(true);
	}

	public OcspEntry(Packet request) throws InvalidBERException
	{
		this.request = request;

		if (LocalStore.mode == 0)
		{
			if (this.request.getVersion().getValue() != ProtocolVersion.VERSION_0.getValue())
			{
				return;
			}
		}

		this.setChecked(true);
	}

	@Override
	public RevocationKind getKind()
	{
		return RevocationKind.OCSP;
	}

}
