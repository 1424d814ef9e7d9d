/*
 * Holds a name and a string value, both null unless given. The int constructor stores the value as
 * decimal text, so -12 becomes "-12".
 */
package pl.com.galmelix.cache.model;

import java.io.Serializable;

public class Label implements Serializable, Named {
    private static final long serialVersionUID = 1838656072428969357L;
    private String value;
    private String name;
    /**
     * Nothing in this class changes it. Options increments it while AppFlags.flag is set, and
     * flips that flag whenever it is nonzero.
     */
    public static int count;

    /**
     * Both fields start null, so getName and getValue return null until they are set.
     */
    public Label() {
        this.value = null;
        this.name = null;
    }

    public Label(final String name) {
        this.value = null;
        this.name = null;
        this.name = name;
    }

    public Label(final String name, final String value) {
        this.value = null;
        this.name = null;
        this.name = name;
        this.value = value;
    }

    public Label(final String name, final int value) {
        this.value = null;
        this.name = null;
        this.name = name;
        this.value = Integer.toString(value);
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void setName(final String name) {
        this.name = name;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(final String value) {
        this.value = value;
    }

}
