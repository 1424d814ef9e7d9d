package pl.com.galmelix.util.holder;

import java.io.Serializable;

/**
 * Mutable serializable box for one float, which a method can change while its caller keeps it.
 */
public class FloatHolder implements Serializable {

    private static final long serialVersionUID = -5310876176789747495L;

    public float value = 0.0f;

    public FloatHolder(float value) {
    	super();

		this.value = value;

    }

}
