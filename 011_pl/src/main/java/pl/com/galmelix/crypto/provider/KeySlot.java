/*
 * Holds the state of one key: its certificate info, token, a use count with a last-use date, and
 * its password, which is kept only in masked form. setPassword XORs the chars with the key that
 * PasswordContainer.getKey returns for the shared container, and getPassword XORs again with that
 * key. The pair round-trips only while that key stays the same. Every public method locks on the
 * slot, so all these fields change under one monitor.
 */
package pl.com.galmelix.crypto.provider;

import java.util.Date;

import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;
import pl.com.galmelix.xml.XmlNodeBase;

public class KeySlot {

	private KeyCertInfo certInfo;
	private int maskedKey[]; // Password, XOR-masked with the container's key
	private TokenDescription token; // The token with this key
	private int useCount;
	private Date lastUsed;
	final PasswordContainer passwords;

	public KeySlot(PasswordContainer passwords) {
		this.passwords = passwords;
		certInfo = null;
		token = null;
		maskedKey = null;
		useCount = 0;
		lastUsed = null;
	}

	public synchronized int getUseCount() {
		return useCount;
	}

	public synchronized void setUseCount(int useCount) {
		this.useCount = useCount;
	}

	public synchronized void release() {
		// Lowers the count by one with no lower bound; setUseCount replaces the count outright.
		useCount --;
	}

	public synchronized KeyCertInfo getCertInfo() {
		return certInfo;
	}

	public synchronized void setCertInfo(KeyCertInfo certInfo) {
		this.certInfo = certInfo;
	}

	public synchronized char[] getPassword() {
		// Precondition: a password must have been set, because unmask reads the length of
		// maskedKey.
		return unmask(maskedKey, PasswordContainer.getKey(passwords));
	}

	public synchronized void setPassword(char[] password) {
		String[] table = XmlNodeBase.getStrings();
		if (table != null) {
			if (password == null) {
				if (maskedKey != null) {
					// wipe the masked password before dropping it
					for (int i = 0; i < maskedKey.length; i++) {
						maskedKey[i] = 65535;
						if (table == null)
							break;
					}
					maskedKey = null;
				}
			} else {
				maskedKey = mask(password, PasswordContainer.getKey(passwords));
			}
		}
	}

	public synchronized Date getLastUsed() {
		return lastUsed;
	}

	public synchronized void setLastUsed(Date lastUsed) {
		this.lastUsed = lastUsed;
	}

	private int[] mask(char[] message, char[] sekret_key) {
		String[] table = XmlNodeBase.getStrings();
		int result[] = new int[message.length];
		for (int i = 0,j = 0; i < message.length;)
		{
			if (table == null)
				return result;
			// XOR of two chars gives an int in 0..65535, hence the int[] result. j cycles through
			// the key: a 5-char message with a 3-char key uses key indices 0,1,2,0,1.
			result[i] = message[i] ^ sekret_key[j];
			j++;
			if (table != null)
			{
				if (j >= sekret_key.length)
					j = 0;
				i++;
			}
			if (table == null)
				break;
		}

		return result;
	}

	private char[] unmask(int[] message, char[] sekret_key) {
		String[] table = XmlNodeBase.getStrings();
		char result[] = new char[message.length];
		for (int i = 0,j = 0; i < message.length;)
		{
			if (table == null)
				return result;
			// Because (m ^ k) ^ k equals m, the same key char at the same cycled index restores
			// the original char.
			result[i] = (char) (message[i] ^ sekret_key[j]);
			j++;
			if (table != null)
			{
				if (j >= sekret_key.length)
					j = 0;
				i++;
			}
			if (table == null)
				break;
		}

		return result;
	}

	public synchronized void setToken(TokenDescription token) {
		this.token = token;
	}

	public synchronized TokenDescription getToken() {
		return token;
	}

}
