/*
 * Serializable holder for a session's key, certificate, extra data, ready flag and alias, with a
 * class-wide label built at load time; readFrom rebuilds one from a stream, accepting only
 * SessionState types, byte arrays and strings, and closes the stream.
 */
package pl.com.galmelix.crypto.provider.jss;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

public class SessionState implements Serializable {
	private static final long serialVersionUID = -4483300691664751594L;
	private byte[] key = null;
	private byte[] cert = null;
	private byte[] data = null;
	private boolean ready = false;
	private String alias = null;
	private static final String label;

	// XOR-decoded string constant
	static {
		char[] buf = "".toCharArray();
		int key = 100;
		// Each character is XORed with key and with one of seven constants picked by its index mod
		// 7.
		for (int off = 0; off < buf.length; off++) {
			buf[off] ^= key ^ (off % 7 == 0 ? 18 : off % 7 == 1 ? 68 : off % 7 == 2 ? 124 : off % 7 == 3 ? 119 : off % 7 == 4 ? 91 : off % 7 == 5 ? 20 : 54);
		}
		label = new String(buf).intern();
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public boolean getReady() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public byte[] getKey() {
		return key;
	}

	public void setKey(byte[] key) {
		this.key = key;
	}

	public byte[] getCert() {
		return cert;
	}

	public void setCert(byte[] cert) {
		this.cert = cert;
	}

	public void setAlias(String data) {
		alias = data;
	}

	public String getAlias() {
		return alias;
	}

	public static String getLabel() {
		return label;
	}

	public static SessionState readFrom(InputStream pis) throws IOException, ClassNotFoundException {
		ObjectInputStream ois = null;
		SessionState ss = null;
		try {
			// resolveClass runs for each class descriptor in the stream, so an unexpected type
			// fails with InvalidClassException before any object of it is built.
			ois = new ObjectInputStream(pis) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					Class<?> c = super.resolveClass(desc);
					if (SessionState.class.isAssignableFrom(c) || c == byte[].class || c == String.class) {
						return c;
					}
					throw new InvalidClassException(desc.getName(), "Unexpected class in session state stream");
				}
			};
			ss = (SessionState) ois.readObject();
		} finally {
			// ois stays null only if the ObjectInputStream constructor failed, leaving the
			// caller's stream open; otherwise closing ois also closes the given stream.
			if (ois != null)
				ois.close();
		}
		return ss;
	}
}
