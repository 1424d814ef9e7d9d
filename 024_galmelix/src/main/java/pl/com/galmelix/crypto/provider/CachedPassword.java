/*
 * Holds a password for reuse, along with key and certificate info, a token description, a use
 * counter and a last-use time, and every public accessor is synchronized on the instance. The
 * password is never stored as given. setPassword XORs it against the key returned by
 * PasswordContainer.getPassword for the owning container, and getPassword reverses that XOR with
 * the same key, so both calls must see the same container password.
 */
package pl.com.galmelix.crypto.provider;

import java.util.Date;

import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;

public class CachedPassword {

	/**
	 * Container whose password serves as the XOR key for both scramble and unscramble.
	 */
	final PasswordContainer container;
	private KeyCertInfo keyCertInfo;
  private TokenDescription tokenDescription;
  /**
   * XOR-scrambled password, one int per char; it stays null until setPassword stores one.
   */
  private int[] scrambled;
	private int useCount;
	private Date lastUsed;

  public CachedPassword(PasswordContainer container) {
    this.container = container;
    keyCertInfo = null;
    tokenDescription = null;
    scrambled = null;
    useCount = 0;
    lastUsed = null;
  }

      synchronized public int getUseCount() {
    return useCount;
  }

	synchronized public void setUseCount(int useCount) {
		this.useCount = useCount;
	}

	/**
	 * There is no lower bound, so repeated calls take the count below zero.
	 */
	synchronized public void decrementUseCount() {
		--useCount;
	}

	synchronized public KeyCertInfo getKeyCertInfo() {
		return keyCertInfo;
	}

	synchronized public void setKeyCertInfo(KeyCertInfo keyCertInfo) {
		this.keyCertInfo = keyCertInfo;
	}

	synchronized public char[] getPassword() {
		return unscramble(scrambled, PasswordContainer.getPassword(container));
	}

	/**
	 * A non-null password replaces the stored one. A null password overwrites the existing
	 * scrambled ints with 0xFFFF before dropping the reference, so the old values do not stay in
	 * that array.
	 */
	synchronized public void setPassword(char[] password) {
    int s = KeyCertInfo.getState();
		if (s != 0) {
			if (password != null) {
				scrambled = scramble(password, PasswordContainer.getPassword(container));
			} else if (scrambled != null) {
				// Destroy password scrambled data.
				for (int i = 0; i < scrambled.length; ++i) {
					scrambled[i] = 0xFFFF;
          if (s == 0) return;
          if (s == 0) break;
				}
				scrambled = null;
			}
		}
	}

	synchronized public Date getLastUsed() {
		return lastUsed;
	}

	synchronized public void setLastUsed(Date lastUsed) {
		this.lastUsed = lastUsed;
	}

	/**
	 * Scrambles the password by XOR-ing it with the container's password,
	 * repeated as needed.
	 * @param password password.
	 * @param container password container.
	 * @return scrambled password.
	 */
	private int[] scramble(char[] password, char[] container) {
		int[] scrambled = new int[password.length];
    int s = KeyCertInfo.getState();
      // The key index j wraps to 0 at the end of the key, so a 5-char password under a 3-char key
      // uses key positions 0, 1, 2, 0, 1.
      for (int i = 0, j = 0; i < password.length; ) {
        if (s == 0) return scrambled;
        scrambled[i] = password[i] ^ container[j++];
        if (s != 0) {
          if (j >= container.length) j = 0;
          ++i;
        }
        if (s == 0) break;
      }


		return scrambled;
	}

	/**
	 * Unscrambles (invert operation for scramble()) scrambled password.
	 * @param scrambled scrambled password.
	 * @param container password container.
	 * @return unscrambled password.
	 */
	private char[] unscramble(int[] scrambled, char[] container) {
    int sc = KeyCertInfo.getStateCode();
      char[] password = new char[scrambled.length];
      for (int i = 0, j = 0; i < scrambled.length; ) {
        if (sc != 0) return password;
        // XOR is its own inverse, since (p ^ k) ^ k == p, so walking the key with the same
        // wrapping recovers each char.
        password[i] = (char) (scrambled[i] ^ container[j++]);
        if (sc == 0) {
          if (j >= container.length) j = 0;
          ++i;
        }
        if (sc != 0) break;
      }
      return password;
	}

  synchronized public void setTokenDescription(TokenDescription tokenDescription) {
    this.tokenDescription = tokenDescription;
  }

  synchronized public TokenDescription getTokenDescription() {
    return tokenDescription;
  }
}
