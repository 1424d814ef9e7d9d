package pl.com.galmelix.c.filter;

import java.util.ArrayList;

import pl.com.galmelix.logging.EventType;

public class LoggedEvents {
	
	public static ArrayList<EventType> events;
	static {
		events = new ArrayList<EventType>();
		events.add(EventType.TASKLIST_PROCESSING_START);
		events.add(EventType.TASKLIST_PROCESSING_END);
		events.add(EventType.READ_SMARTCARD_START);
		events.add(EventType.READ_SMARTCARD_END);
		events.add(EventType.READ_CERTIFICATES_START);
		events.add(EventType.READ_CERTIFICATES_END);
		events.add(EventType.CERTIFICATE_SET);
		events.add(EventType.CERTIFICATE_SET_CANCEL);
		events.add(EventType.DISPLAY_DOCUMENT);
		events.add(EventType.SIGNATURE_PROCESS_START);
		events.add(EventType.SIGNATURE_PROCESS_END);
		events.add(EventType.VERIFICATION_PROCESS_START);
		events.add(EventType.VERIFICATION_PROCESS_END);
		events.add(EventType.DISPLAY_PIN_WINDOW);
		events.add(EventType.PIN_BAD);
		events.add(EventType.PIN_OK);
		events.add(EventType.PIN_CANCEL);
		events.add(EventType.READ_CRL_START);
		events.add(EventType.READ_CRL_END);
		events.add(EventType.READ_TIMESTAMP_START);
		events.add(EventType.READ_TIMESTAMP_END);
		events.add(EventType.SAVE_DOCUMENT_START);
		events.add(EventType.SAVE_DOCUMENT_END);
	}

}
