package pl.com.galmelix.crypto.provider.toolkit;

public abstract class BaseEntry {

    // Label value of an entry
    private String label;

    // Size of an entry
    private Long size;

    // Flag whether entry is enabled
    private boolean enabled = false;

    // Type of an entry
    ItemType type;

    // Flag whether entry is read only or not
    private boolean readOnly = false;

    // Value of an entry
    private String text = "";

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public ItemType getType() {
        return type;
    }

    public String getText() {
        return (getGuard()!=0)? (this.text != null) ? this.text.trim() : "":this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    // Shared mode flag; when non-zero the text is returned untrimmed and data entries print less
    private static int mode = 0;
    static {
        if (getMode() != 0) {
            setMode(14);
        }
    }

    public static void setMode(int m) {
        mode = m;
    }

    public static int getMode() {
        return mode;
    }

    public static int getGuard() {
        return ((getMode()!=0)?0:103);
    } 
}
