/*
 * Wraps one public int that callers may change directly after construction.
 */
package pl.com.galmelix.cache.values;

import java.io.Serializable;

public class IntHolder implements Serializable {
    private static final long serialVersionUID = 9100291634427657247L;
    public int value;

    public IntHolder(final int value) {
        this.value = 0;
        this.value = value;
    }

}
