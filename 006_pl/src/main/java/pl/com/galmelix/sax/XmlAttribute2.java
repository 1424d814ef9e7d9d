package pl.com.galmelix.sax;

import pl.com.galmelix.gui.EscapeDialog;

/**
 * The help kit's window base under this part's name (the kit's {@link EscapeDialog}: Esc closes,
 * centred on screen), holding the obfuscator's switch that the kit's classes test (set, they take
 * their ordinary path).
 */
public abstract class XmlAttribute2 extends EscapeDialog {

	private static final long serialVersionUID = 1L;

	private static int[] flags = new int[3];

	public static int[] getFlags() {
		return flags;
	}

	public static void setFlags(int[] flags) {
		XmlAttribute2.flags = flags;
	}
}
