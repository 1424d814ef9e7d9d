/*
 * Wraps one mutable public long. Each construction while AppFlags.flag is set adds one to
 * Flag.count.
 */
package pl.com.galmelix.cache.values;

import java.io.Serializable;

import pl.com.galmelix.cache.AppFlags;

public class LongHolder implements Serializable {
    private static final long serialVersionUID = -5123136157961671736L;
    public long value;

    public LongHolder(final long value) {
        this.value = 0L;
        this.value = value;
        if (AppFlags.flag) {
            ++Flag.count;
        }
    }

}
