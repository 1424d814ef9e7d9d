package pl.com.galmelix.crypto.provider.toolkit;

/**
 * <p>
 * Base class for objects stored on a token.
 * </p>
 **/
public abstract class TokenObject {
    /**
     * Link to the underlying smartcard CK_OBJECT_HANDLE
     */
    private Long handle;

    /**
     * Value of this object.
     */
    private String value = "";

    /**
     * Label of this object.
     */
    private String label;

    /**
     * <code>True</code> if this object is visible.
     */
    private boolean visible = false;

    /**
     * <code>True</code> if this object could be changed.
     */
    private boolean modifiable = false;

    /**
     * Type of this object helpful to treat all its instances as same particular type.
     */
    ObjectType type;

    /**
     * Global flag shared by all token objects.
     */
    private static boolean disabled;

    static {
        if (!isDisabled()) {
            setDisabled(true);
        }
    }

    /**
     * @return Value of object label as its <tt>CK_ATTRIBUTE</tt>
     */
    public String getLabel() {
        return label;
    }

    /**
     * @param label same as label of this object <tt>CK_ATTRIBUTE</tt>
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * @return Value of object handle
     */
    public Long getHandle() {
        return handle;
    }

    /**
     * @param handle same as handle of this object
     */
    public void setHandle(Long handle) {
        this.handle = handle;
    }

    /**
     * @return true if this object is visible
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * @param visible whether this object is visible
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * @return the type
     */
    public ObjectType getType() {
        return type;
    }

    /**
     * @return Value of object attribute
     */
    public String getValue() {
        if (isEnabled()) {
            return value;
        }
        return value == null ? "" : value.trim();
    }

    /**
     * @param value contents of this object
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * @return true if this object could be changed
     */
    public boolean isModifiable() {
        return modifiable;
    }

    /**
     * @param modifiable whether this object could be changed
     */
    public void setModifiable(boolean modifiable) {
        this.modifiable = modifiable;
    }

    public static void setDisabled(boolean disabled) {
        TokenObject.disabled = disabled;
    }

    public static boolean isDisabled() {
        return disabled;
    }

    public static boolean isEnabled() {
        return !isDisabled();
    }
}
