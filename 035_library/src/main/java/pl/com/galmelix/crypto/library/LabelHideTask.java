/*
 * Runnable that, when run, sets the given label's foreground green through Utils; the stored frame
 * is not used.
 */
package pl.com.galmelix.crypto.library;

import javax.swing.JLabel;

import pl.com.galmelix.crypto.library.helper.Utils;

class LabelHideTask implements java.lang.Runnable {
	final SignatureTaskProcessor frame;
	private final JLabel label;
	LabelHideTask(SignatureTaskProcessor frame, JLabel label){
		this.frame=frame;
		this.label=label;
	}

	@Override
	public void run() {
		Utils.setGreenForeground(label);
	}
}
