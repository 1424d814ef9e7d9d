package pl.com.galmelix.szafir.tasks;

import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.dialogs.DialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.KeyCertDialog;
import pl.com.galmelix.szafir.util.CertificateManager;

/**
 * Gets a time-stamp token for each file of the task from the profile's time-stamp authority;
 * unless the profile logs in to it with a name and password, the key that authorises the
 * request is chosen before it runs.
 */
public class TimestampingTask extends AbstractTask {

    /**
     * Transient, so XStream does not save it; it is chosen again on each run.
     */
    private transient KeyCertInfo certForTS;

    public KeyCertInfo getCertForTS() {
        return certForTS;
    }

    @Override
    public boolean beforeRun(CertificateInfoWrapperFactory factory) {
        // A login with name and password needs no key, so the task is left unchanged.
        if (ConfigManager.getInstance().getActiveProfileView().getTimeStampingProperties().isUseBasicAuth()) {
            return false;
        }
        // Mode 2 asks only for the time-stamp certificate.
        KeyCertDialog dialog = DialogFactory.getKeyCertDialog(2,
                ResourceManager.getString(TimestampingTask.class, "KeyCertDialog.title"), new CertificateManager(true));
        dialog.setVisible(true);
        certForTS = dialog.getCertForTS();
        if (certForTS == null) {
            setStatus(TaskStatus.EXECUTE_INTERRUPTED);
        }
        // True even after Cancel, as the status may have changed.
        return true;
    }
}
