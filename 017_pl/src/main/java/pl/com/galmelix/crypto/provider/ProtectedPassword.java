/*
 * Holds one password for a key in XOR-scrambled form, next to a counter and a timestamp. The
 * scrambling key is fetched from PasswordContainer.getKey(container) on every setPassword and
 * getPassword. getPassword returns the original characters only if both calls see the same key.
 * Passing null to setPassword overwrites the stored values before the array is dropped.
 */
package pl.com.galmelix.crypto.provider;

import java.util.Date;

/**
 * Kontener dla przechowywania haseł pobieranych z menadżera haseł.
 */
public class ProtectedPassword {

	private KeyCertInfo keyInfo;
	/**
	 * One int per password character; null until a non-null password is set, and again after it is
	 * cleared.
	 */
	private int[] scrambledPassword;
	private int counter;
	private Date timestamp;
	/**
	 * Fixed at construction; this is the source of the scrambling key.
	 */
	final PasswordContainer container;

	public ProtectedPassword(PasswordContainer container) {
		this.container = container;
		this.keyInfo = null;
		this.scrambledPassword = null;
		this.counter = 0;
		this.timestamp = null;
	}

	public int getCounter() {
		return this.counter;
	}

	public void setCounter(int counter) {
		this.counter = counter;
	}

	/**
	 * There is no lower bound, so the counter can go below zero.
	 */
	public void decrementCounter() {
		--this.counter;
	}

	public KeyCertInfo getKeyInfo() {
		return this.keyInfo;
	}

	public void setKeyInfo(KeyCertInfo keyInfo) {
		this.keyInfo = keyInfo;
	}

	/**
	 * Zwraca hasło która nie jest przechowywane w postaci jawnej
	 * @return hasło w postaci nieprzeszyfrowanej
	 */
	public char[] getPassword() {
		// Throws NullPointerException while no password is stored, because unscramble reads
		// scrambled.length.
		return this.unscramble(this.scrambledPassword, PasswordContainer.getKey(this.container));
	}

	public void setPassword(char[] password) {
		int flag = KeyCertInfo.getStateCode();
		// When mode is 0, each element is set to 0xFFFF and the reference is then dropped.
		if(password == null) {
			if(this.scrambledPassword != null) {
				int i = 0;

				while(i < this.scrambledPassword.length) {
					this.scrambledPassword[i] = '\uffff';
					++i;
					if(flag != 0) {
						return;
					}

					if(flag != 0) {
						break;
					}
				}

				this.scrambledPassword = null;
			}

		} else {
			this.scrambledPassword = this.scramble(password, PasswordContainer.getKey(this.container));
		}
	}

	public Date getTimestamp() {
		return this.timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Szyfruje podane hasło
	 * @param password hasło
	 * @param key klucz
	 */
	public int[] scramble(char[] password, char[] key) {
		// The key cycles over the password: with 5 characters and a 2-character key, key indices
		// 0, 1, 0, 1, 0 are used. An empty key throws ArrayIndexOutOfBoundsException for any
		// non-empty password.
		int flag = KeyCertInfo.getStateCode();
		int[] scrambled = new int[password.length];
		int keyIndex = 0;
		int index = 0;

		while(index < password.length) {
			// When mode is not 0, the array is returned without being filled.
			if(flag != 0) {
				return scrambled;
			}

			scrambled[index] = password[index] ^ key[keyIndex];
			keyIndex++;

			if(keyIndex >= key.length) {
				keyIndex = 0;
			}

			++index;
		}

		return scrambled;
	}

	/**
	 * Deszyfruje hasło
	 * @param scrambled zaszyfrowane hasło
	 * @param key klucz
	 */
	public char[] unscramble(int[] scrambled, char[] key) {
		int flag = KeyCertInfo.getStateCode();
		char[] password = new char[scrambled.length];
		int keyIndex = 0;
		int index = 0;

		while(index < scrambled.length) {
			if(flag != 0) {
				return password;
			}

			// XOR with the same key character reverses scramble, and the cast to char is exact
			// because each value was a char XOR a char.
			password[index] = (char) (scrambled[index] ^ key[keyIndex]);
			keyIndex++;

			if(keyIndex >= key.length) {
				keyIndex = 0;
			}

			++index;
		}
		return password;
	}

}
