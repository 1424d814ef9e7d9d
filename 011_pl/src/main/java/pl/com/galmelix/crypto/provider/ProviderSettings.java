/*
 * Mutable holder for one provider entry's key type, name, label, raw data, size and status; fields
 * are package-visible, so code in this package can also set them directly.
 */
package pl.com.galmelix.crypto.provider;

public class ProviderSettings {
    String keyType = "";
    String name = "";
    String label = "";
    byte[] data;
    int size;
    /**
     * Has a setter but no getter, so it is read only through the field from within this package.
     */
    int status;

    public String getName() {
        return name;
    }

    public void setName(String n) {
        name = n;
    }

    public byte[] getData() {
        return data;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String m) {
        label = m;
    }

    public void setData(byte[] d) {
        data = d;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int s) {
        size = s;
    }

    public void setStatus(int s) {
        status = s;
    }

    public String getKeyType() {
        return keyType;
    }

    public void setKeyType(String t) {
        keyType = t;
    }
}
