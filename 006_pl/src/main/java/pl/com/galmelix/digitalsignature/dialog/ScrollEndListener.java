package pl.com.galmelix.digitalsignature.dialog;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

/**
 * Enables the Close button once the certificate text is scrolled to its end (in no part; written from {@link CertificateInfoDialog}'s call).
 */
class ScrollEndListener implements AdjustmentListener {
	final CertificateInfoDialog owner;

	ScrollEndListener(CertificateInfoDialog owner) {
		this.owner = owner;
	}

	@Override
	public void adjustmentValueChanged(AdjustmentEvent evt) {
		// Runs on every scroll movement and ignores the event. The dialog decides whether the end
		// is reached.
		owner.enableCloseOnScrollEnd();
	}
}
