/*
 * Holds one key entry as raw byte arrays (public key, private key, certificate) plus an alias and
 * an exportable flag, and restores such an entry from a Java-serialized stream. read wraps the
 * stream in an ObjectInputStream whose class check admits only KeyBundle and byte[] descriptors. A
 * static label string is built once at class load by XOR-ing each character, and getLabel returns
 * it to any caller.
 */
package pl.com.galmelix.crypto.provider.bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

import pl.com.galmelix.crypto.provider.pkcs12.Pkcs12FileProvider;

public class KeyBundle implements Serializable {
	private static final long serialVersionUID = -4483300691664751594L;
	/**
	 * The getters and setters hand these arrays out and take them in as they are, so a caller that
	 * changes an array changes the bundle too.
	 */
	private byte[] publicKey = null;
	private byte[] privateKey = null;
	private byte[] certificate = null;
	private boolean exportable = false;
	private String alias = null;
	private static final String label;

	public byte[] getCertificate() {
		return this.certificate;
	}

	public void setCertificate(byte[] certificate) {
		this.certificate = certificate;
	}

	public boolean isExportable() {
		return this.exportable;
	}

	public void setExportable(boolean exportable) {
		this.exportable = exportable;
	}

	public byte[] getPublicKey() {
		return this.publicKey;
	}

	public void setPublicKey(byte[] publicKey) {
		this.publicKey = publicKey;
	}

	public byte[] getPrivateKey() {
		return this.privateKey;
	}

	public void setPrivateKey(byte[] privateKey) {
		this.privateKey = privateKey;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getAlias() {
		return this.alias;
	}

	public static String getLabel() {
		return label;
	}

	public static KeyBundle read(InputStream privateKeyStream) throws IOException, ClassNotFoundException {
		String[] flags = Pkcs12FileProvider.getStringTable();
		ObjectInputStream in = null;

		try {
			in = new ObjectInputStream(privateKeyStream) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					String name = desc.getName();
					// Any other class descriptor, including a subclass of KeyBundle, fails here
					// before the class is loaded, so readObject throws InvalidClassException.
					if (!name.equals(KeyBundle.class.getName()) && !name.equals(byte[].class.getName())) {
						throw new InvalidClassException(name, "Unexpected class in key bundle");
					}
					return super.resolveClass(desc);
				}
			};
			return (KeyBundle) in.readObject();
		} finally {
			if (flags == null || in != null) {
				// Closing the ObjectInputStream also closes the caller's stream.
				in.close();
			}
		}
	}

	static {
		// XOR-decodes the packed string, always touching at least the first character
		String value = "";
		char[] chars = value.toCharArray();
		int k = 0;

		do {
			char t = chars[k];
			// The key repeats every seven characters: for k = 8, 8 % 7 = 1 selects 105, so that
			// character is XOR-ed with 105 and then with 50.
			int i1 = k % 7;
			char value1;
			switch (i1) {
				case 0:
					value1 = 51;
					break;
				case 1:
					value1 = 105;
					break;
				case 2:
					value1 = 82;
					break;
				case 3:
					value1 = 83;
					break;
				case 4:
					value1 = 98;
					break;
				case 5:
					value1 = 38;
					break;
				default:
					value1 = 48;
			}

			t ^= value1;
			t ^= 50;
			chars[k] = t;
			++k;
		} while (k < chars.length);

		// Interning makes the label the JVM's single pooled instance of this text.
		label = new String(chars).intern();
	}
}
