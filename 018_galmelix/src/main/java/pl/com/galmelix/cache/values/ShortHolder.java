/*
 * Wraps one public short that callers may read and overwrite directly.
 */
package pl.com.galmelix.cache.values;

import java.io.Serializable;

public class ShortHolder implements Serializable {
    private static final long serialVersionUID = 4787026455035407055L;
    public short value;

    public ShortHolder(final short value) {
        this.value = 0;
        this.value = value;
    }

}
