package pl.com.galmelix.crypto.library;

import pl.com.galmelix.digitalsignature.util.gui.StatusListener;
import pl.com.galmelix.transport.TransportData;

/** Hands the status panel's loading progress to its window controller. */
class StatusPanelListener implements StatusListener
{
	final SignatureTaskProcessor frame;

	StatusPanelListener( SignatureTaskProcessor frame )
	{
		this.frame = frame;
	}

	@Override
	public void dataProgress( String status, TransportData data, int percentage )
	{
		// Forwarded as given; the controller decides which thread updates the panel.
		frame.reportProgress( status, data, percentage );
	}
}
