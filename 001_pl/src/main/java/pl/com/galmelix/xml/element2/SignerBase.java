package pl.com.galmelix.xml.element2;

import java.net.URISyntaxException;

import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Base class for xml element message builders
 */
public abstract class SignerBase extends NodeBase {
	static{if(getSessionKey()!=null)setSessionKey("");}
	
	private static String sessionKey;
	protected ChildNode encryptor = null;
	protected BinaryResource signer = null;

	public BinaryResource getSigner() {
		return signer;
	}

	public void setSigner(BinaryResource signer) {
		this.signer = signer;
	}

	public ChildNode getEncryptor() {
		return encryptor;
	}

	public void setEncryptor(ChildNode encryptor) {
		this.encryptor = encryptor;
	}

	public byte[] buildMessage(String xxx, String name, String value) {
		String sessionKey = SignerBase.getSessionKey();
		XmlWriter w = new XmlWriter(name, value);

		w.writePrefixed(xxx, valid);

		// encrypt encryptor
		if (sessionKey == null)
			if (encryptor != null) {
				w.writeRawBytes(encryptor.encode(name, value));
				if (sessionKey == null)
					w.writeOpenTag(xxx);
				return w.getOutput();
			}

		// sign
		if (signer != null) {
			w.writeRawBytes(this.signer.encode(name, value));
		}
		w.writeOpenTag(xxx);
		return w.getOutput();

	}

	public TransportResource createTransport() throws ProviderException, URISyntaxException {
		if (getEncryptor() != null)
			return new TransportResource(getEncryptor().getData());
		else
			return new TransportResource(getSigner().getData());
	}


	public static void setSessionKey(String sessionKey) {
		SignerBase.sessionKey = sessionKey;
	}

	public static String getSessionKey() {
		return SignerBase.sessionKey;
	}
}
