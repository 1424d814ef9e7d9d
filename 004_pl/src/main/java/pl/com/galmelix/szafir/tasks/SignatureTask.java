package pl.com.galmelix.szafir.tasks;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.dialogs.DialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.KeyCertDialog;
import pl.com.galmelix.szafir.util.CertificateManager;

/**
 * Signs each file of the task in the chosen format; the certificates (for the signature and,
 * for a format with a time-stamp whose authority takes no login, for the time-stamp request)
 * are chosen before it runs.
 */
public class SignatureTask extends AbstractTask {

    private SignatureType format = SignatureType.XAdES_BES;
    private boolean dataInside;
    private transient KeyCertInfo certForSig;
    private transient KeyCertInfo certForTS;

    public SignatureType getFormat() {
        return format;
    }

    public void setFormat(SignatureType format) {
        this.format = format;
    }

    public boolean isDataInside() {
        return dataInside;
    }

    public void setDataInside(boolean dataInside) {
        this.dataInside = dataInside;
    }

    public KeyCertInfo getCertForSig() {
        return certForSig;
    }

    public KeyCertInfo getCertForTS() {
        return certForTS;
    }

    @Override
    public boolean isCompleteData() {
        return super.isCompleteData() && format != null;
    }

    /** Asks for the certificates in the key dialog; cancelling it leaves the task interrupted. */
    @Override
    public boolean beforeRun(CertificateInfoWrapperFactory factory) {
        boolean basicAuth = ConfigManager.getInstance().getActiveProfileView().getTimeStampingProperties().isUseBasicAuth();
        int mode = format.hasTimestamp() && !basicAuth ? 0 : 1;
        KeyCertDialog dialog = DialogFactory.getKeyCertDialog(mode,
                ResourceManager.getString(SignatureTask.class, "KeyCertDialog.title"), new CertificateManager(false));
        dialog.setVisible(true);
        certForSig = dialog.getCertForSig();
        certForTS = dialog.getCertForTS();
        if (certForSig == null) {
            setStatus(TaskStatus.EXECUTE_INTERRUPTED);
        }
        return true;
    }
}
