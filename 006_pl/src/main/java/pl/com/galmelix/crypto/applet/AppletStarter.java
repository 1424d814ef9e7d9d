package pl.com.galmelix.crypto.applet;

/**
 * Pomocnicza klasa wykonująca zadanie apletu jako <code>Runnable</code>.
 */
class AppletStarter implements Runnable {

	final CryptoAction task;
	final CryptoApplet2 applet;
	private static final String[] strings;

	static {
		String[] decoded = new String[4];
		int count = 0;
		// Dwa zakodowane źródła; po każdym fragmencie następuje znak z długością kolejnego,
		// a każdy znak fragmentu jest XOR-owany z cyklicznym kluczem o długości 7.
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u0002';
		int pos = -1;
		boolean lastPart = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 65;
					break;
				case 1:
					mask = 69;
					break;
				case 2:
					mask = 58;
					break;
				case 3:
					mask = 117;
					break;
				case 4:
					mask = 72;
					break;
				case 5:
					mask = 125;
					break;
				default:
					mask = 109;
					break;
				}
				chars[k] = (char) (chars[k] ^ mask);
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = '*';
			pos = -1;
			lastPart = true;
		}
		strings = decoded;
	}

	/**
	 * Tworzy obiekt wykonujący podane zadanie w podanym aplecie.
	 */
	AppletStarter(CryptoApplet2 applet, CryptoAction task) {
		this.applet = applet;
		this.task = task;
	}

	/**
	 * Wykonuje zadanie apletu.
	 * <p/>
	 * Wykonuje zadanie, a w razie błędu zgłasza go apletowi.
	 *
	 * @see CryptoApplet2#executeActionFor(CryptoApplet2, CryptoAction)
	 */
	@Override
	public void run() {
		boolean succeeded = false;
		try {
			try {
				CryptoApplet2.executeActionFor(applet, task);
				CryptoApplet2.callJsFor(applet, AppletStarter.strings[0]);
				succeeded = true;
			} catch (Exception e) {
				CryptoApplet2.logJsErrorFor(applet, AppletStarter.strings[1], e);
			}
		} finally {
			System.out.println(succeeded ? AppletStarter.strings[2] : AppletStarter.strings[3]);
		}
	}
}
