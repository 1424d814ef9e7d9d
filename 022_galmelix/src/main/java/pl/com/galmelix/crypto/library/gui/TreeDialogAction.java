/*
 * An AbstractAction whose every invocation runs the shared HelpBrowser instance, whatever the
 * event. The owning TreeDialogBase is kept in a package-visible field.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import pl.com.galmelix.viewer.HelpBrowser;

public class TreeDialogAction extends AbstractAction {
	
	private static final long serialVersionUID = 4898934564382439692L;
	
	final TreeDialogBase owner;
	
	protected TreeDialogAction(TreeDialogBase owner) {
		this.owner = owner;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		HelpBrowser.getInstance().run();
	}
}
