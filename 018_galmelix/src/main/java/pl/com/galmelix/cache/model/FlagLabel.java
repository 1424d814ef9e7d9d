/*
 * Extends Label with two mutable booleans, enabled and visible, that start false unless a
 * constructor is given them. Constructors mirror Label's name, name-value and name-int forms, each
 * with or without the two flags. The flag-only forms leave name and value null through Label's
 * no-argument constructor.
 */
package pl.com.galmelix.cache.model;

import java.io.Serializable;

public class FlagLabel extends Label implements Serializable, Named {
    private static final long serialVersionUID = -4451000485957563847L;
    private boolean enabled;
    private boolean visible;

    public FlagLabel(final String name) {
        super(name);
        this.enabled = false;
        this.visible = false;
    }

    public FlagLabel(final String name, final String value) {
        super(name, value);
        this.enabled = false;
        this.visible = false;
    }

    /**
     * Label turns the int into its decimal text, so 5 is stored as "5".
     */
    public FlagLabel(final String name, final int value) {
        super(name, value);
        this.enabled = false;
        this.visible = false;
    }

    /**
     * Only enabled is taken here; visible stays false until setVisible is called.
     */
    public FlagLabel(final boolean enabled) {
        // Both flags are reset to false before the arguments are assigned, so the argument values
        // are what remain.
        this.enabled = false;
        this.visible = false;
        this.enabled = enabled;
    }

    public FlagLabel(final boolean enabled, final boolean visible) {
        this.enabled = false;
        this.visible = false;
        this.enabled = enabled;
        this.visible = visible;
    }

    public FlagLabel(final String name, final boolean enabled, final boolean visible) {
        super(name);
        this.enabled = false;
        this.visible = false;
        this.enabled = enabled;
        this.visible = visible;
    }

    public FlagLabel(final String name, final String value, final boolean enabled, final boolean visible) {
        super(name, value);
        this.enabled = false;
        this.visible = false;
        this.enabled = enabled;
        this.visible = visible;
    }

    public FlagLabel(final String name, final int value, final boolean enabled, final boolean visible) {
        super(name, value);
        this.enabled = false;
        this.visible = false;
        this.enabled = enabled;
        this.visible = visible;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(final boolean visible) {
        this.visible = visible;
    }

}
