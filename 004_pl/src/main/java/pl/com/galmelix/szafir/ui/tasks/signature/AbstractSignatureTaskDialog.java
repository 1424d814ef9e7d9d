package pl.com.galmelix.szafir.ui.tasks.signature;

import java.awt.Frame;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.szafir.tasks.SignatureTask;
import pl.com.galmelix.szafir.ui.tasks.AbstractTaskDialog;

/** A step of the signing wizard: the signing task and the certificates chosen for it. */
public abstract class AbstractSignatureTaskDialog extends AbstractTaskDialog {

    protected SignatureTask task;
    /**
     * Set together with task by a step dialog before use; null until then.
     */
    protected KeyCertInfo certForSig;
    protected KeyCertInfo certForTS;

    protected AbstractSignatureTaskDialog(Frame parent, boolean modal) {
        super(parent, modal);
    }
}
