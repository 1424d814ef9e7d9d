package pl.com.galmelix.szafir.ui.dialogs;

import java.awt.Frame;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.toolkit.PinDialog;

/** The key dialogs' PIN prompt: the SDK's {@link PinDialog} under the name they use. */
public class PINDialog extends PinDialog {

    public PINDialog(Frame parent, KeyCertInfo info, boolean error) {
        super(parent, info, error);
    }

    /** The PIN typed, null after Cancel. */
    public char[] getPIN() {
        // The result of getPin is passed on unchanged.
        return getPin();
    }
}
