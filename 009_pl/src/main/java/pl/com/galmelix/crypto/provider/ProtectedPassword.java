/*
 * Keeps one password for a PasswordContainer in memory XOR-scrambled with that container's mask
 * key, alongside a reference count, certificate info, token description and date. setPassword
 * scrambles with PasswordContainer.getMaskKey(container) and getPassword unscrambles with the same
 * call, so the mask key must stay the same between them. Every public accessor is synchronized on
 * the instance, so one object can be shared between threads.
 */
package pl.com.galmelix.crypto.provider;

import java.util.Date;

import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;

public class ProtectedPassword {
    final PasswordContainer container;
    /**
     * Only set, read and decremented here; nothing in this class checks it against zero.
     */
    private int refCount;
    private KeyCertInfo certInfo;
    private int[] scrambledPassword;
    private Date date;

    public ProtectedPassword(PasswordContainer container) {
        this.container = container;
        this.certInfo = null;
        this.tokenDescription = null;
        this.scrambledPassword = null;
        this.refCount = 0;
        this.date = null;
    }

    public synchronized int getRefCount() {
        return refCount;
    }

    public synchronized void setRefCount(int count) {
        this.refCount = count;
    }

    public synchronized void decrementRefCount() {
        refCount--;
    }

    public synchronized KeyCertInfo getCertInfo() {
        return certInfo;
    }

    public synchronized void setCertInfo(KeyCertInfo info) {
        this.certInfo = info;
    }

    /**
     * Each call builds a new char array; the stored form stays scrambled.
     */
    public synchronized char[] getPassword() {
        return xorDecode(scrambledPassword, PasswordContainer.getMaskKey(container));
    }

    public synchronized void setPassword(char[] password) {
        // When KeyCertInfo.isInverted() is true the stored password is left as it was, for both
        // clearing and setting.
        if (KeyCertInfo.isInverted())
            return;

        // A null password overwrites the scrambled ints with 65535 before dropping the array, so
        // the old values do not stay in that array.
        if (password == null) {
            if (scrambledPassword != null) {
                for (int i = 0; i < scrambledPassword.length; i++) {
                    scrambledPassword[i] = 65535;
                    if (KeyCertInfo.isInverted())
                        return;
                }
                scrambledPassword = null;
            }
            return;
        }
        scrambledPassword = xorEncode(password, PasswordContainer.getMaskKey(container));
    }

    public synchronized Date getDate() {
        return date;
    }

    public synchronized void setDate(Date date) {
        this.date = date;
    }


    /**
     * The key repeats over the password: with a key of length 2 and password "abc", characters 0,
     * 1, 2 use key positions 0, 1, 0.
     */
    private int[] xorEncode(char[] password, char[] key) {
        int[] scrambled = new int[password.length];
        int index = 0;
        boolean notInverted = KeyCertInfo.isNotInverted();
        for (int i = 0; i < scrambled.length; i++) {
            if (!notInverted)
                return scrambled;

            scrambled[i] = password[i] ^ key[index++];
            if (index >= key.length) index = 0;
        }
        return scrambled;
    }

    /**
     * XOR is its own inverse, so the same key and the same cycling restore each char; the cast
     * keeps the low 16 bits.
     */
    private char[] xorDecode(int[] scrambled, char[] key) {
        char[] password = new char[scrambled.length];
        boolean notInverted = KeyCertInfo.isNotInverted();
        int index = 0;
        for (int i = 0; i < scrambled.length; i++) {
            if (!notInverted) return password;

            password[i] = (char) (scrambled[i] ^ key[index++]);
            if (index >= key.length) index = 0;
        }
        return password;
    }

    private TokenDescription tokenDescription;

    public synchronized void setTokenDescription(TokenDescription description) {
        this.tokenDescription = description;
    }

    public synchronized TokenDescription getTokenDescription() {
        return this.tokenDescription;
    }
}
