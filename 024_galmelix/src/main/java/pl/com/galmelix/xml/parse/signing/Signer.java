/*
 * Serializes a signing element. buildBody writes an opening tag, then the token attribute,
 * credentials and parameters unless the shared static disabled flag is set, then the inherited
 * encoder and the proof. The flag is cleared when the class loads and applies to every instance at
 * once.
 */
package pl.com.galmelix.xml.parse.signing;

import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element.signing.FormField;
import pl.com.galmelix.xml.element2.Picture;
import pl.com.galmelix.xml.element3.CanonicalizationMethod;
import pl.com.galmelix.xml.node.NodeTools;

public abstract class Signer extends NodeTools {

	private String token = null;
	private FormField credentials = null;
	private Picture proof = null;
	private CanonicalizationMethod parameters = null;
	static {
		// Clears the flag at class load, so every instance writes token, credentials and
		// parameters until setDisabled(true) is called.
		setDisabled(false);
	}

	public CanonicalizationMethod getParameters() {
		return parameters;
	}

	public void setParameters(CanonicalizationMethod parameters) {
		this.parameters = parameters;
	}

	public FormField getCredentials() {
		return credentials;
	}

	public void setCredentials(FormField credentials) {
		this.credentials = credentials;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Picture getProof() {
		return proof;
	}

	public void setProof(Picture proof) {
		this.proof = proof;
	}

	public byte[] buildBody(String prefix, String tag, String namespace, String cnf) {
		final XmlWriter stream = new XmlWriter(namespace, cnf);
		stream.writeIndented(prefix + tag);
		// Read once per call, and that one value decides every optional part below.
		final boolean off = getDisabled();
		if (!off) {
			if (token != null) {
				stream.writeAttribute(strings[1], token);
			}
			stream.writeBlankLine(true);
		}
		if (!off) {
			if (credentials != null) {
				stream.writeRawBytes(credentials.encode(prefix, namespace + "", cnf));
			}
		}
		if (!off) {
			if (parameters != null) {
				stream.writeRawBytes(parameters.encode(prefix, namespace + "", cnf));
			}
		}
		// encoder is not declared here and comes from NodeTools, and it is written whether or not
		// the flag is set.
		if (encoder != null) {
			stream.writeRawBytes(encoder.encode(prefix, namespace + "", cnf));
		}
		// the proof is also written when disabled, even if the encoder was written
		if (encoder == null || off) {
			// Example: when disabled with an encoder set, both the encoder and the proof are
			// written. When enabled with an encoder set, no proof is written. With no encoder the
			// proof is always written, so proof must be set then.
			stream.writeRawBytes(proof.encode(prefix, namespace + "", cnf));
		}
		stream.writeOpenTag(prefix + tag);
		return stream.getOutput();
	}

	/**
	 * when set, the token, credentials and parameters are not written
	 */
	private static boolean disabled;

	public static void setDisabled(boolean x) {
		disabled = x;
	}

	public static boolean getDisabled() {
		return disabled;
	}

	/**
	 * Returns the negation of getDisabled().
	 */
	public static boolean isEnabled() {
		if (!getDisabled()) {
			return true;
		}
		return false;
	}

	private final static String[] strings;

	// decodes the string table
	static {
		String[] decoded = new String[2];
		int n = 0;
		String str = "";
		int length = str.length();
		char seed = 5;
		int i = -1;
		while (true) {
			i++;
			char[] v0 = str.substring(i, i + seed).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 62;
						break;
					case 1:
						mask = 82;
						break;
					case 2:
						mask = 93;
						break;
					case 3:
						mask = 111;
						break;
					case 4:
						mask = 23;
						break;
					case 5:
						mask = 126;
						break;
					default:
						mask = 117;
						break;
				}
				// Each char is XORed with 44 combined with a mask picked by its index modulo 7,
				// and the char after each chunk gives the next chunk's length.
				v0[j] = (char) (v0[j] ^ (44 ^ mask));
				j++;
			} while (j < v0.length);
			decoded[n++] = new String(v0).intern();
			if ((i += seed) < length) {
				seed = str.charAt(i);
				continue;
			}
			break;
		}
		strings = decoded;
	}
}
