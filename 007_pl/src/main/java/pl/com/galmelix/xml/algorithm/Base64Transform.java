package pl.com.galmelix.xml.algorithm;

/**
 * The transform {@link Segment#create} makes for the algorithm it has no own writer for (in no part; written from
 * its caller, as 001's {@code xml.signature.NullSigner}, the same slot of {@code Signer.createSigner}): it writes nothing.
 */
public class Base64Transform extends Segment {

	public Base64Transform() {
	}

	@Override
	public byte[] apply(String bufferId, String encoding) {
		// Returns null rather than an empty array, so callers must check before using the bytes.
		return null;
	}

	@Override
	public byte[] apply(String prefix, String bufferId, String encoding) {
		return null;
	}
}
