/*
 * Swing action that, whenever it is triggered, runs the help browser obtained from
 * HelpBrowser.getInstance(); the constructor only stores the given dialog in d.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import pl.com.galmelix.viewer.HelpBrowser;

public class ActionWrapper extends AbstractAction {

    final BaseDialog d;

    protected ActionWrapper(BaseDialog dialog) {
        super();
        d = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        HelpBrowser.getInstance().run();
    }

    private static final long serialVersionUID = 4898934564382439692L;

}
