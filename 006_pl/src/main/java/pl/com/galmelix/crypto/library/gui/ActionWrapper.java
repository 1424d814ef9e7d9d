package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import pl.com.galmelix.tasks.TaskProvider;

public class ActionWrapper extends AbstractAction {

    final KeyCertDialog d;

    protected ActionWrapper(KeyCertDialog dialog) {
        super();
        d = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        TaskProvider.getTask().run();
    }

    private static final long serialVersionUID = 4898934564382439692L;

}
