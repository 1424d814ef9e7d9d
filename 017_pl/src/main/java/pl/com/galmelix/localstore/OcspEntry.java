package pl.com.galmelix.localstore;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.i;
import org.mozilla.jss.asn1.nc;
import org.mozilla.jss.asn1.vb;
import org.mozilla.jss.d.c.l;

import pl.com.galmelix.asn1.Packet;
import pl.com.galmelix.asn1.ProtocolVersion;

public class OcspEntry implements RevocationEntry {

	private Packet request;

	private l responder = null;

	private vb response = null;

	private nc nonce;

	private boolean checked = false;
	private String name;

	public nc getNonce() {
		return nonce;
	}

	public l getResponder() {
		return responder;
	}

	public vb getResponse() {
		return response;
	}

	public void setResponder(l responder) {
		this.responder = responder;
	}

	public void setResponse(vb response) {
		this.response = response;
	}

	public void setNonce(nc nonce) {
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

		this.request = (Packet) i.a(Packet.getTemplate(), request);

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
