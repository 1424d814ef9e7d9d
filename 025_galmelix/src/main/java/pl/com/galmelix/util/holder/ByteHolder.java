package pl.com.galmelix.util.holder;

import java.io.Serializable;

/**
 * Mutable serializable box for one byte, which a method can change while its caller keeps it.
 */
public class ByteHolder implements Serializable {

	private static final long serialVersionUID = 3476691099601100054L;

	public byte value =0;

	public ByteHolder(byte value) {
    	super();

		this.value = value;

    }

}
