package pl.com.galmelix.szafir.ui.dialogs.basic;

import java.awt.Frame;

import javax.swing.JOptionPane;

import pl.com.galmelix.szafir.MainFrameFactory;
import pl.com.galmelix.szafir.resources.ResourceManager;

/** The plain dialogs: a wait window while certificates are read, a message. */
public final class BasicDialogFactory {

    private BasicDialogFactory() {
    }

    /**
     * Modeless and not closable by the user, so the caller must dispose it.
     */
    public static PleaseWaitDialog getWaitingForCertificateDialog(Frame parent) {
        return new PleaseWaitDialog(parent, ResourceManager.getString("label.communique"),
                ResourceManager.getString(BasicDialogFactory.class, "msg.waitingForCertificate"));
    }

    public static MessageDialog getMessageDialog(String title, String message) {
        // Modal: showing it blocks until OK or close.
        return new MessageDialog(MainFrameFactory.getMainFrame(), title, message);
    }

    public static void showMessageDialog(String message) {
        // Same title as the wait dialog, from "label.communique".
        JOptionPane.showMessageDialog(MainFrameFactory.getMainFrame(), message,
                ResourceManager.getString("label.communique"), JOptionPane.INFORMATION_MESSAGE);
    }
}
