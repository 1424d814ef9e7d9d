/*
 * Keeps per-key prompt state: key info, the KeyEntry it came from, an attempt counter, a last-use
 * time and the password. The password is never held as plain chars: setPassword XORs it with the
 * key that PasswordContainer.getKey returns for the owning container and stores ints, and
 * getPassword XORs them back into a new char array. A get only returns the original text if the
 * container returns the same key it gave at the set.
 */
package pl.com.galmelix.crypto.provider;

import java.util.Date;

import pl.com.galmelix.crypto.provider.dialog.KeyEntry;

public class PasswordHolder {
    private KeyCertInfo keyInfo;
    private KeyEntry source;
    /**
     * Password chars XORed with the container key; null when no password is set.
     */
    private int[] password;
    private int attempts;
    private Date lastUsed;
    final PasswordContainer container;

    public PasswordHolder (PasswordContainer container) {
        this.container = container;
        keyInfo = null;
        source = null;
        password = null;
        attempts = 0;
        lastUsed = null;
    }

    public int getAttempts() {
        return attempts;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public void decrementAttempts() {
        attempts--;
    }

    public KeyCertInfo getKeyInfo() {
        return keyInfo;
    }

    public void setKeyInfo(KeyCertInfo info) {
        keyInfo = info;
    }

    public char[] getPassword() {
        return xorToChars(password, PasswordContainer.getKey(container));
    }

    public void setPassword(char[] source) {
        if (source == null) {
            if (password != null) {
                // Overwrites every element before dropping the reference, so the masked values do
                // not linger in the array.
                for (int i = 0; i < password.length; i++) password[i] = 0xFFFF;
                password = null;
            }
            return;
        }
        password = xorToInts(source, PasswordContainer.getKey(container));
    }

    public Date getLastUsed() {
        return lastUsed;
    }

    public void setLastUsed(Date lastUsed) {
        this.lastUsed = lastUsed;
    }

    public int[] xorToInts(char[] source, char[] mask){
        int[] result = new int[source.length];
        // The mask repeats: with a 3-char mask, source index 4 uses mask index 1. An empty mask
        // throws ArrayIndexOutOfBoundsException unless the source is also empty.
        for (int i = 0, j = 0; i < source.length; i++) {
            result[i] = source[i] ^ mask[j];
            if (++j >= mask.length) j = 0;
        }
        return result;
    }

    public char[] xorToChars(int[] source, char[] mask){
        char[] result = new char[source.length];
        for (int i = 0, j = 0; i < source.length; i++) {
            result[i] = (char) (source[i] ^ mask[j]);
            if (++j >= mask.length) j = 0;
        }
        return result;
    }

    public void setSource(KeyEntry source) {
        this.source = source;
    }

    public KeyEntry getSource() {
        return source;
    }
}
