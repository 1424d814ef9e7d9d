/*
 * Wraps one mutable public double. Building one flips AppFlags.flag when Flag.count, which
 * LongHolder raises, is nonzero.
 */
package pl.com.galmelix.cache.values;

import java.io.Serializable;

import pl.com.galmelix.cache.AppFlags;

public class DoubleHolder implements Serializable {
    private static final long serialVersionUID = 7952318644667175964L;
    public double value;

    public DoubleHolder(final double value) {
        this.value = 0.0;
        this.value = value;
        if (Flag.count != 0) {
            AppFlags.flag = !AppFlags.flag;
        }
    }

}
