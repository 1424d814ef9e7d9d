/*
 * Builds a static table that turns each AppletCommand constant's ordinal into a fixed case number
 * from 1 to 27. Code that branches on a command can then look up table[command.ordinal()] instead
 * of relying on the enum's declaration order. The array is sized from AppletCommand.values() when
 * the class initializes, so every ordinal is a valid index. Any constant not assigned below keeps
 * Java's default of 0. Each assignment sits in its own try block, so a constant missing from the
 * loaded enum leaves only its own slot unset.
 */
package pl.com.galmelix.crypto.applet;

/**
 * Mapa pozycji dla instrukcji <code>switch</code> po wartościach <code>AppletCommand</code>.
 */
class CommandSwitchMap {
	// indeks: ordinal() komendy, wartość: numer przypadku w instrukcji switch
	static final int[] $SwitchMap$pl$com$kir$crypto$applet$AppletCommand = new int[AppletCommand.values().length];

	static {
		try {
			// Numbers follow this listing, not the ordinals: if START_COMPONENT had ordinal 4,
			// slot 4 would hold 1.
			$SwitchMap$pl$com$kir$crypto$applet$AppletCommand[AppletCommand.START_COMPONENT.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}
		// If the AppletCommand loaded at run time has no START_COMPONENT_URI, the NoSuchFieldError
		// is swallowed and initialization moves on to the next entry instead of failing the whole
		// class.
		try {
			$SwitchMap$pl$com$kir$crypto$applet$AppletCommand[AppletCommand.START_COMPONENT_URI.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$pl$com$kir$crypto$applet$AppletCommand[AppletCommand.DO_TASK_LIST.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$pl$com$kir$crypto$applet$AppletCommand[AppletCommand.DO_TASK_LIST_URI.ordinal()] = 4;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			// The four plain NO_WINDOW variants take 5 to 8 and their URI counterparts take 9 to
			// 12, so each variant gets its own case number.
			$SwitchMap$pl$com$kir$crypto$applet$AppletCommand[AppletCommand.DO_TASK_LIST_NO_WINDOW.ordinal()] = 5;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$pl$com$kir$crypto$applet$AppletCommand[AppletCommand.DO_TASK_LIST_NO_WINDOW_CERTS.ordinal()] = 6;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$pl$com$kir$crypto$applet$AppletCommand[AppletCommand.DO_TASK_LIST_NO_WINDOW_ONEPASS.ordinal()] = 7;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$pl$com$kir$crypto$applet$AppletCommand[AppletCommand.DO_TASK_LIST_NO_WINDOW_TWOPASS.ordinal()] = 8;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$pl$com$kir$crypto$applet$AppletCommand[AppletCommand.DO_TASK_LIST_NO_WINDOW_URI.ordinal()] = 9;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$pl$com$kir$crypto$applet$AppletCommand[AppletCommand.DO_TASK_LIST_NO_WINDOW_URI_CERTS.ordinal()] = 10;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$pl$com$kir$crypto$applet$AppletCommand[AppletCommand.DO_TASK_LIST_NO_WINDOW_URI_ONEPASS.ordinal()] = 11;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$pl$com$kir$crypto$applet$AppletCommand[AppletCommand.DO_TASK_LIST_NO_WINDOW_URI_TWOPASS.ordinal()] = 12;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			// The numbers stay one apart with no gaps or repeats, so each number identifies
			// exactly one command.
			$SwitchMap$pl$com$kir$crypto$applet$AppletCommand[AppletCommand.GET_TASK_LIST.ordinal()] = 13;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$pl$com$kir$crypto$applet$AppletCommand[AppletCommand.GET_TASK_LIST_URI.ordinal()] = 14;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$pl$com$kir$crypto$applet$AppletCommand[AppletCommand.GET_SIGNATURE_INFO.ordinal()] = 15;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$pl$com$kir$crypto$applet$AppletCommand[AppletCommand.ADD_CRYPTO_PROVIDER.ordinal()] = 16;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$pl$com$kir$crypto$applet$AppletCommand[AppletCommand.ENCODE_TO_BASE64.ordinal()] = 17;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$pl$com$kir$crypto$applet$AppletCommand[AppletCommand.ISCARDINREADER.ordinal()] = 18;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$pl$com$kir$crypto$applet$AppletCommand[AppletCommand.LISTCERTIFICATES.ordinal()] = 19;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$pl$com$kir$crypto$applet$AppletCommand[AppletCommand.SET_LANGUAGE.ordinal()] = 20;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$pl$com$kir$crypto$applet$AppletCommand[AppletCommand.SET_DOCUMENT_DEPS.ordinal()] = 21;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$pl$com$kir$crypto$applet$AppletCommand[AppletCommand.SET_SIGNING_CERTIFICATE.ordinal()] = 22;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$pl$com$kir$crypto$applet$AppletCommand[AppletCommand.SET_TIMESTAMPING_CERTIFICATE.ordinal()] = 23;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$pl$com$kir$crypto$applet$AppletCommand[AppletCommand.CACHETSL.ordinal()] = 24;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$pl$com$kir$crypto$applet$AppletCommand[AppletCommand.SET_SERIES_AUTH.ordinal()] = 25;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$pl$com$kir$crypto$applet$AppletCommand[AppletCommand.SET_PROPERTY.ordinal()] = 26;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			// 27 is the highest case number, and every assigned value is unique and nonzero, so a
			// lookup that returns 0 means the command has no entry in this table.
			$SwitchMap$pl$com$kir$crypto$applet$AppletCommand[AppletCommand.PROCESS_COMMAND.ordinal()] = 27;
		} catch (NoSuchFieldError ignored) {
		}
	}
}
