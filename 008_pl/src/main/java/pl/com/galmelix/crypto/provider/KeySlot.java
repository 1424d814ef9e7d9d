/*
 * Holds the state of one key: certificate info, a token description, a reference count, a
 * last-used date, and a password kept only in XOR-masked form. Every accessor is synchronized on
 * the instance, so threads that share a slot see consistent fields. The password is masked with
 * the seed that PasswordContainer.getSeed returns for the container given at construction, and
 * unmasked with that seed on read. Whether setPassword stores or clears anything depends on
 * KeyCertInfo.getFlowMode().
 */
package pl.com.galmelix.crypto.provider;

import java.util.Date;

import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;

public class KeySlot {
	private KeyCertInfo certInfo;
	private TokenDescription tokenDescription;
	private int[] maskedPassword;
	private int refCount;
	private Date lastUsed;
	/**
	 * Fixed at construction, but its seed is looked up again on each setPassword and getPassword,
	 * so both calls must get the same seed for a round trip to give back the original characters.
	 */
	final PasswordContainer container;

	public KeySlot(PasswordContainer container) {
		this.container = container;
		certInfo = null;
		tokenDescription = null;
		maskedPassword = null;
		refCount = 0;
		lastUsed = null;
	} // public KeySlot() 

	public synchronized int getRefCount() {
		return refCount;
	}

	public synchronized void setRefCount(int refCount) {
		this.refCount = refCount;
	}

	/**
	 * Runs under the instance lock, so concurrent decrements are not lost.
	 */
	public synchronized void decrementRefCount() {
		refCount--;
	}

	public synchronized KeyCertInfo getCertInfo() {
		return certInfo;
	}

	public synchronized void setCertInfo(KeyCertInfo certInfo) {
		this.certInfo = certInfo;
	}

	public synchronized char[] getPassword() {
		return unmask(maskedPassword, PasswordContainer.getSeed(container));
	}

	public synchronized void setPassword(char[] password) {
		
		// nothing is stored or cleared unless the flow mode is non-zero
		int flowVar = KeyCertInfo.getFlowMode();
		
		if(flowVar != 0) {
			// A null password overwrites each masked element with 0xffff before the array is
			// dropped, so the old values do not stay readable in that array.
			if (password == null) {
				if (maskedPassword != null) {
					for (int i = 0; i < maskedPassword.length; i++){
						maskedPassword[i] = (int)0xffff;
						if(flowVar == 0) return;
						if(flowVar == 0) break; 
					}
					maskedPassword = null;
				}
				return;
			} // password == null
			// Replaces any earlier masked array by reference, without first overwriting its
			// contents.
			maskedPassword = mask(password, PasswordContainer.getSeed(container));
		}
	}

	public synchronized Date getLastUsed() {
		return lastUsed;
	}

	public synchronized void setLastUsed(Date lastUsed) {
		this.lastUsed = lastUsed;
	}

	// XORs the password with the repeating seed; a zero flow mode leaves the result zeroed
	private int[] mask(char[] buf, char[] s) {
		
		int flowVar = KeyCertInfo.getFlowMode();
		
		int[] x = new int[buf.length];
		int sIndex = 0;
		
		for (int i = 0; i < buf.length; i++) {
			if(flowVar == 0) break;
			// The seed index wraps to zero after the seed's last character: with a 5-char password
			// and a 3-char seed, seed positions 0, 1, 2, 0, 1 are used.
			x[i] = (buf[i] ^ s[sIndex]);
			if(flowVar == 0) break;
			if(flowVar == 0) break;
			sIndex++;
			if (sIndex >= s.length)
				sIndex = 0;
		}
		return x;
	}

	// reverses mask() with the same repeating seed
	private char[] unmask(int[] x, char[] s) {
		
		int flowVar = KeyCertInfo.getFlowMode();
		
		char[] result = new char[x.length];
		int sIndex = 0;
		for (int i = 0; i < x.length; i++) {
			if(flowVar == 0) break;
			// XOR is its own inverse, so walking the same seed positions in the same order
			// restores each char; the cast keeps the low 16 bits.
			result[i] = (char)(x[i] ^ s[sIndex]);
			
			if(flowVar == 0) break;
			sIndex++;
			if (sIndex >= s.length)
				sIndex = 0;

			if(flowVar == 0) break;
		}
		return result;
	}

	public synchronized void setTokenDescription(TokenDescription td) {
		tokenDescription = td;
	}

	public synchronized TokenDescription getTokenDescription() {
		return tokenDescription;
	}
} // public class KeySlot
