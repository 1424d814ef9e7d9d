/*
 * Wraps one mutable public boolean. The static count is raised by LongHolder and read by
 * DoubleHolder.
 */
package pl.com.galmelix.cache.values;

import java.io.Serializable;

public class Flag implements Serializable {
    private static final long serialVersionUID = -359458609603313585L;
    public boolean value;
    public static int count;

    public Flag(final boolean value) {
        this.value = false;
        this.value = value;
    }

}
