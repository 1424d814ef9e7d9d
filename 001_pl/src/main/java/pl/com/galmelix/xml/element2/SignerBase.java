/*
 * Base for element builders that carry either an encryption resource or a signing resource.
 * buildMessage writes a prefixed opening named by its first argument. Then, when no session key is
 * set and an encryptor is present, it writes only the encryptor's bytes. Otherwise it writes the
 * signer's bytes when a signer is present. Either way the same-named tag follows. createTransport
 * prefers the encryptor's URI over the signer's data. The static session key is read by the
 * builders in this package to choose their path.
 */
package pl.com.galmelix.xml.element2;

import java.net.URISyntaxException;

import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements2.ResourceElement;

/**
 * Base class for xml element message builders
 */
public abstract class SignerBase extends NodeBase {
	static{if(getSessionKey()!=null)setSessionKey("");}
	
	/**
	 * Static, so one value is shared by every instance; null selects the ordinary path.
	 */
	private static String sessionKey;

	/** The obfuscator's switch 017's xml.parse elements test before they write their children: unset, their ordinary path. */
	public static boolean dirty;
	protected ResourceElement encryptor = null;
	protected BinaryResource signer = null;

	public BinaryResource getSigner() {
		return signer;
	}

	public void setSigner(BinaryResource signer) {
		this.signer = signer;
	}

	public ResourceElement getEncryptor() {
		return encryptor;
	}

	public void setEncryptor(ResourceElement encryptor) {
		this.encryptor = encryptor;
	}

	public byte[] buildMessage(String xxx, String name, String value) {
		String sessionKey = SignerBase.getSessionKey();
		XmlWriter w = new XmlWriter(name, value);

		w.writePrefixed(xxx, valid);

		// encrypt encryptor
		if (sessionKey == null)
			if (encryptor != null) {
				// Returning here means the signer is never written when an encryptor is used.
				w.writeRawBytes(encryptor.loadBytes(name, value));
				if (sessionKey == null)
					w.writeOpenTag(xxx);
				return w.getOutput();
			}

		// sign
		if (signer != null) {
			w.writeRawBytes(this.signer.serialize(name, value));
		}
		w.writeOpenTag(xxx);
		return w.getOutput();

	}

	public TransportResource createTransport() throws ProviderException, URISyntaxException {
		// At least one resource must be set; with both null the signer call throws
		// NullPointerException.
		if (getEncryptor() != null)
			return new TransportResource(getEncryptor().toUri());
		else
			return new TransportResource(getSigner().getData());
	}


	/**
	 * Affects every later build and parse in this package that reads the key.
	 */
	public static void setSessionKey(String sessionKey) {
		SignerBase.sessionKey = sessionKey;
	}

	public static String getSessionKey() {
		return SignerBase.sessionKey;
	}
}
