/*
 * Swing action that runs the shared HelpBrowser instance whenever it fires; it also keeps the
 * dialog it was created for.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;

import pl.com.galmelix.viewer.HelpBrowser;

public class RunAction extends AbstractAction {
	private static final long serialVersionUID = 4898934564382439692L;
	
	final JDialog dialog;

	protected RunAction(JDialog d) {
		super();
		dialog = d;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Each firing calls run on the one instance that getInstance returns.
		HelpBrowser.getInstance().run();
	}
}
