package pl.com.galmelix.util.holder;

import java.io.Serializable;

/**
 * Mutable serializable box for one double, which a method can change while its caller keeps it.
 */
public class DoubleHolder implements Serializable {

    private static final long serialVersionUID = 7952318644667175964L;

    public double value = 0.0;

    public DoubleHolder(double value) {
    	super();

		this.value = value;

    }

}
