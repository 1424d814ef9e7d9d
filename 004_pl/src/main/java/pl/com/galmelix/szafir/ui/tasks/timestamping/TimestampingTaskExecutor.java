package pl.com.galmelix.szafir.ui.tasks.timestamping;

import java.io.File;

import pl.com.galmelix.crypto.library.adapters.TimeStampingAdapter;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.wrappers.StringLogger;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.RetryPasswordHandler;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.TimeStampingPropertiesView;
import pl.com.galmelix.szafir.tasks.AbstractTask;
import pl.com.galmelix.szafir.tasks.ITaskEventListener;
import pl.com.galmelix.szafir.tasks.TimestampingTask;
import pl.com.galmelix.szafir.ui.tasks.AbstractTaskExecutor;
import pl.com.galmelix.szafir.util.CryptoHelper;

/** Gets a time-stamp token (".tsr") for each file of a time-stamping task from the profile's authority. */
public class TimestampingTaskExecutor extends AbstractTaskExecutor {

    public TimestampingTaskExecutor(ITaskEventListener taskEventListener) {
        super(taskEventListener);
    }

    /**
     * The active profile's time-stamp authority: its address and policy, and either its basic
     * login or, without it, the key that authorises the request.
     */
    public static TimeStampingProperties getTimeStampingProperties(KeyCertInfo keyForTS) {
        TimeStampingPropertiesView view = ConfigManager.getInstance().getActiveProfileView().getTimeStampingProperties();
        TimeStampingProperties result = new TimeStampingProperties();
        result.setTimeStampHost(view.getServiceURL());
        result.setPolicy(view.getPolicy());
        result.setPublicProvider(CryptoHelper.getPublicProvider());
        // Basic login and key authorisation exclude each other: with basic auth no key is set and
        // authorisation is off.
        if (view.isUseBasicAuth()) {
            result.setAuthorisation(false);
            result.setBasicAuthUsername(view.getBasicAuthLogin());
            result.setBasicAuthPassword(view.getBasicAuthPassword());
        } else {
            // keyForTS is used only on this branch; with basic auth it is ignored.
            result.setKeyCertInfo(keyForTS);
            result.setAuthorisation(true);
        }
        // The digest is fixed by ConfigManager, never read from the profile view.
        result.setDigestAlgorithm(ConfigManager.DEFAULT_DIGEST_ALGORITHM_FOR_TS);
        return result;
    }

    @Override
    protected String executeFile(AbstractTask task, File sourceFile) {
        // A new adapter per file, reading the active profile again each time.
        TimeStampingAdapter adapter = new TimeStampingAdapter(
                getTimeStampingProperties(((TimestampingTask) task).getCertForTS()),
                ConfigManager.getInstance().getLocalStore(), new RetryPasswordHandler(), new StringLogger());
        TimeStampingResultWrapper result = adapter.signUri(sourceFile.toURI(),
                task.getTargetFile(sourceFile.getPath(), ".tsr").toURI());
        // Passed on as it is: the base class counts any non-null string as a failure.
        return result.getFailureString();
    }
}
