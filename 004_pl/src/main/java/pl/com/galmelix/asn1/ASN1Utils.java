package pl.com.galmelix.asn1;

/**
 * ASN.1 and signing-input helpers: the size above which an input file is signed as a stream
 * instead of being read whole.
 */
public class ASN1Utils {

	private static final int BIG_FILE_THRESHOLD = 10 * 1024 * 1024;

	public static int getBigFileThreshold() {
		return BIG_FILE_THRESHOLD;
	}
}
