/*
 * Holds the fixed set of event types that may be logged: a static list filled once during class
 * initialization with start and end markers for task lists, smart card, certificate, CRL,
 * timestamp, signature, verification and document saving, plus certificate choice or cancel,
 * document display and PIN window outcomes.
 */
package pl.com.galmelix.c.filter;

import java.util.ArrayList;

import pl.com.galmelix.logging.LogEvent;

public class LoggedEvents {
	
	/**
	 * Public and mutable, so any code can change which events pass; membership tests with contains
	 * scan it linearly using equals, and entry order has no effect on them.
	 */
	public static ArrayList<LogEvent> events;
	static {
		events = new ArrayList<LogEvent>();
		events.add(LogEvent.TASKLIST_PROCESSING_START);
		events.add(LogEvent.TASKLIST_PROCESSING_END);
		events.add(LogEvent.READ_SMARTCARD_START);
		events.add(LogEvent.READ_SMARTCARD_END);
		events.add(LogEvent.READ_CERTIFICATES_START);
		events.add(LogEvent.READ_CERTIFICATES_END);
		events.add(LogEvent.CERTIFICATE_SET);
		events.add(LogEvent.CERTIFICATE_SET_CANCEL);
		events.add(LogEvent.DISPLAY_DOCUMENT);
		events.add(LogEvent.SIGNATURE_PROCESS_START);
		events.add(LogEvent.SIGNATURE_PROCESS_END);
		events.add(LogEvent.VERIFICATION_PROCESS_START);
		events.add(LogEvent.VERIFICATION_PROCESS_END);
		events.add(LogEvent.DISPLAY_PIN_WINDOW);
		events.add(LogEvent.PIN_BAD);
		events.add(LogEvent.PIN_OK);
		events.add(LogEvent.PIN_CANCEL);
		events.add(LogEvent.READ_CRL_START);
		events.add(LogEvent.READ_CRL_END);
		events.add(LogEvent.READ_TIMESTAMP_START);
		events.add(LogEvent.READ_TIMESTAMP_END);
		events.add(LogEvent.SAVE_DOCUMENT_START);
		events.add(LogEvent.SAVE_DOCUMENT_END);
	}

}
