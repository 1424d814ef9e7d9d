/*
 * Holds the state of one token session: key and certificate info, a token description, a reference
 * count, the last-use time, and a password that is kept only in scrambled form. Every public
 * accessor synchronizes on the instance. setPassword XORs each character with a key that
 * PasswordContainer.getKey returns for the shared container, and getPassword reverses this with
 * the same key. The two calls only agree if that key stays the same between them.
 */
package pl.com.galmelix.crypto.provider;

import java.util.Date;

import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;
import pl.com.galmelix.xml.XmlNodeBase;

public class TokenSession {

	private KeyCertInfo keyCertInfo; // may be null

	private TokenDescription tokenDescription; // may be null

	private int[] scrambledPassword; // may be null

	/**
	 * Starts at zero, is set through setRefCount, and goes down by one on each release.
	 */
	private int refCount;

	private Date lastUsed; // may be null

	final PasswordContainer container;

	public TokenSession(PasswordContainer container) {
		this.container = container;
		this.keyCertInfo = null;
		this.tokenDescription = null;
		this.scrambledPassword = null;
		this.refCount = 0;
		this.lastUsed = null;
	}

	public synchronized int getRefCount() {
		return refCount;
	}

	public synchronized void setRefCount(int refCount) {
		this.refCount = refCount;
	}

	public synchronized void release() {
		refCount --;
	}

	public synchronized KeyCertInfo getKeyCertInfo() {
		return keyCertInfo;
	}

	public synchronized void setKeyCertInfo(KeyCertInfo keyCertInfo) {
		this.keyCertInfo = keyCertInfo;
	}

	/**
	 * Builds a new char array on every call, so the caller owns the result.
	 */
	public synchronized char[] getPassword() {
		return unscramble(scrambledPassword, PasswordContainer.getKey(container));
	}

	public synchronized void setPassword(char[] value) {
		String[] flags = XmlNodeBase.getStrings();

		if (flags != null) {
			if (value != null) {
				scrambledPassword = scramble(value, PasswordContainer.getKey(container));
			} else if (scrambledPassword != null) {
				// Overwrites the old scrambled values before the reference is dropped, so they do
				// not stay in that array.
				for (int i = 0; i < scrambledPassword.length; i ++) {
					scrambledPassword[i] = 0xffff;
				}

				scrambledPassword = null;
			}
		}
	}

	public synchronized Date getLastUsed() {
		return lastUsed;
	}

	public synchronized void setLastUsed(Date lastUsed) {
		this.lastUsed = lastUsed;
	}

	private int[] scramble(char[] password, char[] code) {
		int[] targetPtr = new int[password.length];
		String[] flags = XmlNodeBase.getStrings();

		for (int i = 0, j = 0; i < password.length && flags != null; i ++) {
			// The key index wraps around. For example, a five-character password with a
			// three-character code uses code positions 0, 1, 2, 0, 1.
			targetPtr[i] = password[i] ^ code[j];

			// increase j and reset to zero at code length

			if (++j >= code.length) {
				j = 0;
			}
		}

		return targetPtr;
	}

	private char[] unscramble(int[] ptr, char[] code) {
		char[] target = new char[ptr.length];
		String[] flags = XmlNodeBase.getStrings();

		for (int i = 0, j = 0; i < ptr.length && flags != null; i ++) {
			// XOR with the same code character undoes the scrambling, and the cast to char keeps
			// the low 16 bits.
			target[i] = (char) (ptr[i] ^ code[j]);

			// increase j and reset to zero at code length

			if (++j >= code.length) {
				j = 0;
			}
		}

		return target;
	}

	public synchronized void setTokenDescription(TokenDescription tokenDescription) {
		this.tokenDescription = tokenDescription;
	}

	public synchronized TokenDescription getTokenDescription() {
		return tokenDescription;
	}

}
