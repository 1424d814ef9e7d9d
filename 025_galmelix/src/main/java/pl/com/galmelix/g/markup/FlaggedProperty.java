/*
 * Extends a name and value property with two independent boolean flags, enabled and selected,
 * which stay false unless a constructor or setter sets them. Each constructor hands the key and
 * value, or nothing, to the matching Property constructor. An int value is therefore stored as
 * decimal text, and the constructors that take only flags leave the name and value null.
 */
package pl.com.galmelix.g.markup;

import pl.com.galmelix.cache.model.Named;

public class FlaggedProperty extends Property implements java.io.Serializable,
        Named {

    private static final long serialVersionUID = -4451000485957563847L;

    private boolean enabled = false;

    private boolean selected = false;

    public FlaggedProperty(String key) {
        super(key);
    }

    public FlaggedProperty(String key, String value) {
        super(key, value);
    }

    /**
     * Property turns the int into its decimal text, so a value of 42 is stored as "42".
     */
    public FlaggedProperty(String key, int value) {
        super(key, value);
    }

    /**
     * Only the enabled flag is set here, and the name and value stay null.
     */
    public FlaggedProperty(boolean enabled) {
        super();
        this.enabled = enabled;
    }

    public FlaggedProperty(boolean enabled, boolean selected) {
        super();
        this.enabled = enabled;
        this.selected = selected;
    }

    public FlaggedProperty(String key, boolean enabled, boolean selected) {
        super(key);
        this.enabled = enabled;
        this.selected = selected;
    }

    public FlaggedProperty(String key, String value, boolean enabled,
            boolean selected) {
        super(key, value);
        this.enabled = enabled;
        this.selected = selected;
    }

    public FlaggedProperty(String key, int value, boolean enabled,
            boolean selected) {
        super(key, value);
        this.enabled = enabled;
        this.selected = selected;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
