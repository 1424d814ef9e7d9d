package pl.com.galmelix.szafir.ui.tasks.verification;

import java.io.File;
import java.util.Date;

import pl.com.galmelix.crypto.library.adapters.VerifyingAdapter;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.RetryPasswordHandler;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.AbstractTask;
import pl.com.galmelix.szafir.tasks.ITaskEventListener;
import pl.com.galmelix.szafir.ui.console.ConsoleWriterHelper;
import pl.com.galmelix.szafir.ui.tasks.AbstractTaskExecutor;

/** Verifies the signatures of each file of a verification task now, on the profile's settings. */
public class VerificationTaskExecutor extends AbstractTaskExecutor {

    public VerificationTaskExecutor(ITaskEventListener taskEventListener) {
        super(taskEventListener);
    }

    /**
     * Returns the failure message when verification fails outright and null otherwise; every other
     * result, good or bad, goes to the console.
     */
    @Override
    protected String executeFile(AbstractTask task, File sourceFile) {
        ConfigManager configManager = ConfigManager.getInstance();
        VerifyingProperties properties = new VerifyingProperties();
        properties.setLocalStore(configManager.getLocalStore());
        properties.setUseOCSPOverCRL(configManager.getActiveProfileView().getVerificationProperties().isUseOCSPoverCRL());
        // Each file is checked against the moment it is reached, so files in one task may be
        // verified at slightly different times.
        properties.setVerifyingDate(new Date());
        VerifyingResultWrapper result = new VerifyingAdapter(new RetryPasswordHandler()).verifyData(sourceFile.toURI(), properties);
        if (result.getResult() == VerifyingResultWrapper.RESULT_FAILURE) {
            return result.getFailureMessage();
        }
        ConsoleWriterHelper.getInstance().write(sourceFile + ": "
                + ResourceManager.getString(VerificationTaskExecutor.class, "result." + result.getResult()));
        return null;
    }
}
