package pl.com.galmelix.logging;

/**
 * The events the SDK logs: each is logged with its text (SDKEventMessages, keyed by the name)
 * and its code as the record's parameter, by which the log filters select the events to keep.
 */
public enum LogEvent {
	TASKLIST_PROCESSING_START,
	TASKLIST_PROCESSING_END,
	READ_SMARTCARD_START,
	READ_SMARTCARD_END,
	READ_CERTIFICATES_START,
	READ_CERTIFICATES_END,
	CERTIFICATE_SET,
	CERTIFICATE_SET_CANCEL,
	DISPLAY_DOCUMENT,
	SIGNATURE_PROCESS_START,
	SIGNATURE_PROCESS_END,
	VERIFICATION_PROCESS_START,
	VERIFICATION_PROCESS_END,
	DISPLAY_PIN_WINDOW,
	PIN_BAD,
	PIN_OK,
	PIN_CANCEL,
	READ_CRL_START,
	READ_CRL_END,
	READ_TIMESTAMP_START,
	READ_TIMESTAMP_END,
	SAVE_DOCUMENT_START,
	SAVE_DOCUMENT_END;

	/** The obfuscator's switch that 017's log manager tests; false, it takes the ordinary path. */
	public static boolean guard;

	/** The obfuscator's switches 007's AppLogger tests: mode set and state unset take the ordinary path. */
	private static int mode = 1;
	private static int state;

	public static int getMode() {
		return mode;
	}

	public static int getState() {
		return state;
	}

	public static void setState(int value) {
		state = value;
	}

	public String getCode() {
		return name();
	}

	/** The event of a code, or null. */
	public static LogEvent fromCode(String code) {
		for (LogEvent event : values()) {
			if (event.getCode().equals(code)) {
				return event;
			}
		}
		return null;
	}
}
