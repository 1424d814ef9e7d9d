package pl.com.galmelix.crypto.applet;

/**
 * The obfuscator's switches that the SDK loader's classes test; unset, they take their ordinary
 * path.
 */
public class CryptoApplet {

	public static boolean flag;

	public static boolean stateFlag;

	public static boolean controlFlag;
}
