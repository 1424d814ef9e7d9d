package pl.com.galmelix.crypto.provider.pkcs12;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * The key-request file a PKCS#12 provider saves beside a certificate request (written from
 * Pkcs12FileProvider, its only caller): the signed request bytes, their signature, the key store
 * file's name and content, and whether that key store is locked with the password.
 */
public class Attribute2 implements Serializable {
    /**
     * Fixed at 1: changing it, or the fields' types, makes request files saved before unreadable.
     */
    private static final long serialVersionUID = 1L;

    private byte[] bytesToSign;
    private byte[] signature;
    private String fileName;
    private byte[] keyStoreData;
    private boolean locked;

    public byte[] getBytesToSign() {
        return bytesToSign;
    }

    public void setBytesToSign(byte[] bytesToSign) {
        this.bytesToSign = bytesToSign;
    }

    public byte[] getSignature() {
        return signature;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public byte[] getKeyStoreData() {
        return keyStoreData;
    }

    public void setKeyStoreData(byte[] keyStoreData) {
        this.keyStoreData = keyStoreData;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** The request files' extension: only a hidden string table holds it, so it stays unset. */
    public static String getFileExtension() {
        return "";
    }

    public static Attribute2 read(InputStream in) throws IOException, ClassNotFoundException {
        // Closing the ObjectInputStream also closes in, so the caller's stream is finished after
        // this call.
        try (ObjectInputStream objects = new ObjectInputStream(in)) {
            // Throws ClassCastException if the stream holds an object of any other class.
            return (Attribute2) objects.readObject();
        }
    }
}
