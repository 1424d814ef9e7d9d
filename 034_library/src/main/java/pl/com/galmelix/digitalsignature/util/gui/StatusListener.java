package pl.com.galmelix.digitalsignature.util.gui;

import pl.com.galmelix.transport.TransportData;

/** Hears a {@link StatusPanel} load its data: 0 when it starts, 100 when it is shown. */
public interface StatusListener
{
	/**
	 * status is the panel's status-line text at the time of the call.
	 */
	void dataProgress( String status, TransportData data, int percentage );
}
