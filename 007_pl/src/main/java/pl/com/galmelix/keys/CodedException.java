package pl.com.galmelix.keys;

import pl.com.galmelix.crypto.common.utils.EngineException;

/**
 * Wyjątek posiadający kod błędu.
 */
public class CodedException extends EngineException
{
	private static final long serialVersionUID = -3782678832044781375L;
		private int code;

		@Override
		public int getCode() {
			return code;
		}

		static {
			if (CodedException.getState() == 0)
				CodedException.setState(79);
		}

	// Stan ustawiany przy inicjalizacji klasy; sprawdzany przez getCheckCode().
	private static int state;

	public CodedException(String message, int code) {
		super(message);
		this.code = code;
	}

	public static void setState(int aState) {
		state = aState;
	}

	public static int getState() {
		return state;
	}

	// The obfuscator's switch 003's key and export helpers test (set: their ordinary path).
	private static String[] flags = new String[0];

	public static String[] getFlags() {
		return flags;
	}

	public static int getCheckCode() {
		if (CodedException.getState() == 0) {
			return 62;
		}
		return 0;
	}

}
