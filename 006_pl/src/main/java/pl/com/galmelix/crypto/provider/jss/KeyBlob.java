/*
 * Carries a wrapped key with its IV, salt, validity flag and label in Java serialized form, plus a
 * static tag string built once at class load. deserialize reads a single blob back from a stream
 * and refuses any class in it other than KeyBlob and byte arrays.
 */
package pl.com.galmelix.crypto.provider.jss;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

public class KeyBlob implements Serializable {
	
	/**
	 * Must stay fixed: changing it makes blobs serialized earlier fail to read with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -4483300691664751594L;
	private byte[] wrappedKey = null;
	private byte[] iv = null;
	private byte[] salt = null;
	private boolean valid = false;
	private String label = null;
	private static final String tag;

	// Unmasks the stored constant: each char is xored with the key and a 7-entry table.
	static {
		char[] chars = "".toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 6;
				break;
			case 1:
				mask = 43;
				break;
			case 2:
				mask = 54;
				break;
			case 3:
				mask = 47;
				break;
			case 4:
				mask = 65;
				break;
			case 5:
				mask = 49;
				break;
			default:
				mask = 118;
				break;
			}
			chars[i] = (char) (chars[i] ^ (114 ^ mask));
			i++;
		} while (i < chars.length);
		tag = new String(chars).intern();
	}

	public byte[] getSalt() {
		return salt;
	}

	public void setSalt(byte[] salt) {
		this.salt = salt;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public byte[] getWrappedKey() {
		return wrappedKey;
	}

	public void setWrappedKey(byte[] wrappedKey) {
		this.wrappedKey = wrappedKey;
	}

	public byte[] getIv() {
		return iv;
	}

	public void setIv(byte[] iv) {
		this.iv = iv;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public static String getTag() {
		return tag;
	}

	public static KeyBlob deserialize(InputStream is)
			throws IOException, ClassNotFoundException {
		boolean notTestMode = FeatureFlags.isEnabled();
		ObjectInputStream ois = null;
		KeyBlob blob;
		try {
			// Strings need no entry here because the stream reads them without resolving a class;
			// label is the only String field and valid is a primitive.
			ois = new ObjectInputStream(is) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					String name = desc.getName();
					if (!KeyBlob.class.getName().equals(name) && !"[B".equals(name)) {
						throw new InvalidClassException(name, "Unexpected class in key blob stream");
					}
					return super.resolveClass(desc);
				}
			};
			// A stream whose top object is a bare byte array passes the class check but fails this
			// cast with ClassCastException.
			blob = (KeyBlob) ois.readObject();
		} finally {
			// Closing ois also closes the caller's stream.
			if (!notTestMode || ois != null)
				ois.close();
		}
		return blob;
	}
}
