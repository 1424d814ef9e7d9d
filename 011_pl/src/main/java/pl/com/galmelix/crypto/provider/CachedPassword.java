/*
 * Holds one cached password for a PasswordContainer, kept XOR-scrambled in memory with that
 * container's key, along with its KeyCertInfo, token description, a reference count and a
 * last-used time. setPassword scrambles on the way in and getPassword unscrambles on every call,
 * so the container key must be the same for both. Setters are synchronized on the instance.
 */
package pl.com.galmelix.crypto.provider;

import java.util.Date;

import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;

public class CachedPassword {

    final PasswordContainer container;
    private KeyCertInfo certInfo;
    private TokenDescription tokenDescription;
    /**
     * Each password char XORed with the repeating container key; null while no password is set.
     */
    private int[] scrambledPassword;
    private int refCount;
    private Date lastUsed;

    public CachedPassword(PasswordContainer container) {
        this.container = container;
        this.certInfo = null;
        this.tokenDescription = null;
        this.scrambledPassword = null;
        this.refCount = 0;
        this.lastUsed = null;
    }

    public int getRefCount() {
        return this.refCount;
    }

    public synchronized void setRefCount(int count) {
        this.refCount = count;
    }

    public synchronized void release() {
        this.refCount--;
    }

    public synchronized KeyCertInfo getCertInfo() {
        return this.certInfo;
    }

    public synchronized void setCertInfo(KeyCertInfo certInfo) {
        this.certInfo = certInfo;
    }

    public char[] getPassword() {
        // A password must be set first: with none, scrambled.length is read on null and throws
        // NullPointerException. Each call returns a new array.
        return unscramble(this.scrambledPassword, PasswordContainer.getKey(CachedPassword.this.container));
    }

    public synchronized void setPassword(char[] password) {
        if (password != null) {
            this.scrambledPassword = scramble(password, PasswordContainer.getKey(CachedPassword.this.container));
        } else if (this.scrambledPassword != null) {
            // Overwrites the old scrambled values before dropping the array, so the cleared
            // password does not linger in it.
            for (int i = 0; i < this.scrambledPassword.length; ++i) {
                this.scrambledPassword[i] = 0xFFFF;
            }
            this.scrambledPassword = null;
        }
    }

    public Date getLastUsed() {
        return this.lastUsed;
    }

    public synchronized void setLastUsed(Date lastUsed) {
        this.lastUsed = lastUsed;
    }

    // XORs every character with the key, repeating the key as needed
    public int[] scramble(char[] password, char[] key) {
        final int[] array = new int[password.length];
        // The key index wraps: with a 3-char key and a 5-char password, positions use key[0],
        // key[1], key[2], key[0], key[1]. An empty key throws on key[0].
        int n = 0;
        for (int i = 0; i < password.length; i++) {
            array[i] = (password[i] ^ key[n]);
            n++;
            if (n >= key.length) {
                n = 0;
            }
        }
        return array;
    }

    public char[] unscramble(int[] scrambled, char[] key) {
        final char[] array = new char[scrambled.length];
        int n = 0;
        for (int i = 0; i < scrambled.length; i++) {
            // XOR with the same key char again restores the original char; the cast loses nothing
            // because scramble's values come from char ^ char and fit in 16 bits.
            array[i] = (char) (scrambled[i] ^ key[n]);
            n++;
            if (n >= key.length) {
                n = 0;
            }
        }
        return array;
    }

    public synchronized void setTokenDescription(TokenDescription tokenDescription) {
        this.tokenDescription = tokenDescription;
    }

    public TokenDescription getTokenDescription() {
        return this.tokenDescription;
    }

}
