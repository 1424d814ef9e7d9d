package pl.com.galmelix.crypto.applet;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.PrivilegedExceptionAction;
import java.util.Arrays;
import java.util.HashMap;

/**
 * One call of the page on the SDK library the loader brought in: run with the applet's privileges,
 * it hands the call's arguments to the bridge's method of the same shape.
 */
public class CryptoAction implements PrivilegedExceptionAction<Object> {

	private final CryptoApplet2 applet;
	private final CryptoAppletBridge loader;
	private final ActionType type;
	/**
	 * Arguments are positional and untyped. Each case casts by index, so a wrong type or count
	 * only fails when run().
	 */
	private final Object[] args;

	public CryptoAction(CryptoApplet2 applet, CryptoAppletBridge loader, ActionType type, Object... args) {
		this.applet = applet;
		this.loader = loader;
		this.type = type;
		this.args = args;
	}

	public static StringBuilder describe(CryptoAction action) {
		// deepToString prints the entries of nested URI[] and String[] arguments, not their
		// identities.
		return new StringBuilder(action.type.name()).append(Arrays.deepToString(action.args));
	}

	private String text(int i) {
		return (String) args[i];
	}

	private URI[] uris(int i) {
		return (URI[]) args[i];
	}

	private boolean flag(int i) {
		return (Boolean) args[i];
	}

	@Override
	public Object run() throws Exception {
		// This check comes before the switch, so no case runs without a loaded library.
		if (loader == null) {
			throw new IllegalStateException(describe(this) + ": the SDK library is not loaded");
		}
		// Case numbers are the CommandOrdinalMap entries at the constant's ordinal, not the
		// ordinal itself. Any entry outside 1 to 25 falls to default.
		switch (CommandOrdinalMap.ordinalIndex[type.ordinal()]) {
		case 1:
			loader.setInput(text(0));
			return null;
		case 2:
			loader.process(new URI(text(0)));
			return null;
		case 3:
			return loader.encryptText(text(0), text(1));
		case 4:
			// Only the first URI of each array is used, and an empty array throws
			// ArrayIndexOutOfBoundsException.
			return loader.deriveKey(uris(0)[0], uris(1)[0], text(2));
		case 5:
			return loader.deriveKeys(uris(0), uris(1), text(2));
		case 6:
			return loader.transformText(text(0), text(1), text(2));
		case 7:
			return loader.transformUri(text(0), uris(1)[0], text(2));
		case 8:
			return loader.signUri(uris(0)[0], uris(1)[0], text(2), text(3));
		case 9:
			return loader.signUris(uris(0), uris(1), text(2), text(3));
		case 10:
			// The flag is read from args[3], so the call must pass at least four arguments. A null
			// there fails on unboxing.
			return loader.encryptUri(uris(0)[0], flag(3));
		case 11:
			return loader.encryptUris(uris(0), flag(3));
		case 12:
			return loader.decryptText(text(0), flag(1));
		case 13:
			// The result is copied into a HashMap, so the caller gets that type whatever map the
			// bridge returns.
			return new HashMap<String, String>(loader.parseMap(text(0)));
		case 14:
			return loader.readText(text(0));
		case 15:
			return loader.normalizeText(text(0));
		case 16:
			return loader.decryptUri(uris(0)[0], flag(3));
		case 17:
			// The text is hashed as its UTF-8 bytes, so the same text always gives the same input.
			return loader.hashBytes(text(0).getBytes(StandardCharsets.UTF_8), flag(1));
		case 18:
			return loader.listAlgorithms();
		case 19:
			return loader.decodeBytes(text(0).getBytes(StandardCharsets.UTF_8));
		case 20:
			return loader.deriveMultiKey(uris(0)[0], uris(1)[0], (String[]) args[2]);
		case 21:
			return loader.verifyText(text(0), (String[]) args[1]);
		case 22:
			return loader.verifyUri(uris(0)[0], uris(1)[0], text(3));
		case 23:
			return loader.hashText(text(0), text(1));
		case 24:
			return loader.hashUri(text(0), uris(1)[0], text(2));
		case 25:
			loader.setOption(text(0), text(1));
			return null;
		default:
			throw new IllegalArgumentException(describe(this).toString());
		}
	}
}
