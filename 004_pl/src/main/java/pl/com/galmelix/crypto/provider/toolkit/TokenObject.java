/*
 * Abstract base for objects on a token: type, label, id, a description and sensitive and enabled
 * flags. A static int state is shared by all subclasses and read by TokenDescription; the static
 * initializer sets it to 0x58, and checkState maps 0 to 0x37 and anything else to 0, so callers
 * that test checkState against getState branch in opposite senses.
 */
package pl.com.galmelix.crypto.provider.toolkit;

public abstract class TokenObject {
    /**
     * Package-private with no setter here, so it is null unless code in this package assigns it;
     * getObjectType then returns null.
     */
    ObjectType objectType;

    private String objectLabel;

    private Long objectId;

    public String getObjectLabel() {
        return objectLabel;
    }

    public void setObjectLabel(String objectLabel) {
        this.objectLabel = objectLabel;
    }

    public Long getObjectId() {
        return objectId;
    }

    public void setObjectId(Long objectId) {
        this.objectId = objectId;
    }

    private String description;

    private boolean sensitive;

    private boolean enabled;

    static {
        // At class initialization state is still 0, so this always stores 0x58.
        if (checkState() != 0) setState(0x58);
    }

    public TokenObject() {
        description = "";
        sensitive = false;
        enabled = false;
    }

    public boolean isSensitive() {
        return sensitive;
    }

    public void setSensitive(boolean sensitive) {
        this.sensitive = sensitive;
    }

    public ObjectType getObjectType() {
        return objectType;
    }

    public String getDescription() {
        // Example: with state 0x58, " abc " gives "abc" and null gives ""; with state 0 the stored
        // value is returned untrimmed, null included.
        return (checkState() != 0) ? description:(description != null) ? description.trim():"";
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Declared without an initializer, so it keeps the 0x58 set in the static block above; adding
     * "= 0" here would reset it after that block runs.
     */
    private static int state;

    public static void setState(int state) {
        TokenObject.state = state;
    }

    public static int getState() {
        return state;
    }

    /**
     * Returns 0x37 only when state is 0, else 0, so it is non-zero exactly when getState is zero.
     */
    public static int checkState() {
        return (getState() == 0x0) ? 0x37:0;
    }
}
