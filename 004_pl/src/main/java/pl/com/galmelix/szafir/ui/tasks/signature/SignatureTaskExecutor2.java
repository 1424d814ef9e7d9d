package pl.com.galmelix.szafir.ui.tasks.signature;

import java.awt.EventQueue;
import java.io.File;

import pl.com.galmelix.crypto.library.adapters.SigningAdapter;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.RetryPasswordHandler;
import pl.com.galmelix.szafir.MainFrameFactory;
import pl.com.galmelix.szafir.tasks.AbstractTask;
import pl.com.galmelix.szafir.tasks.ITaskEventListener;
import pl.com.galmelix.szafir.tasks.SignatureTask;
import pl.com.galmelix.szafir.tasks.SignatureTaskObject;
import pl.com.galmelix.szafir.tasks.TaskStatus;
import pl.com.galmelix.szafir.ui.tasks.AbstractTaskExecutor;

/**
 * Runs a signature task through the signing wizard: its settings step (certificates, PDF stamps)
 * opens, and its signing step signs each file with the chosen certificate, beside it or in the
 * target folder, and ends the task.
 */
public class SignatureTaskExecutor2 extends AbstractTaskExecutor {

    public SignatureTaskExecutor2(ITaskEventListener taskEventListener) {
        super(taskEventListener);
    }

    /** Opens the wizard on a ready task; the wizard ends the task, so this gives false. */
    @Override
    public boolean execute(final AbstractTask task) {
        // A task that is not ready takes the base path: started, left as it is, ended.
        if (!TaskStatus.READY.equals(task.getStatus())) {
            return super.execute(task);
        }
        // Only started here; endTask comes from the wizard's last step.
        getTaskEventListener().startTask(task);
        // The wizard dialog is built on the event dispatch thread, as Swing requires.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new SignatureTaskStep2Dialog(MainFrameFactory.getMainFrame()).execute((SignatureTask) task, getTaskEventListener());
            }
        });
        // False tells the caller the task has not ended yet.
        return false;
    }

    /** The wizard's signing step: signs each file of the task. */
    public void sign(SignatureTask task) {
        // Runs on the calling thread; SignatureTaskStep3Dialog calls it from its own worker
        // thread.
        executeFiles(task);
    }

    @Override
    protected String executeFile(AbstractTask task, File sourceFile) {
        SignatureTask signatureTask = (SignatureTask) task;
        // Properties are built anew for each file from the certificates stored on the task, then
        // given that file's stamp settings.
        SigningProperties properties = SignatureTaskHelper.getSigningProperties(signatureTask,
                signatureTask.getCertForSig(), signatureTask.getCertForTS());
        // The object is found by comparing the path with the task's source list exactly as
        // strings.
        SignatureTaskObject taskObject = signatureTask.getObject(task.getSourceFiles().indexOf(sourceFile.getPath()));
        SignatureTaskHelper.updateSigningProperties(properties, signatureTask, taskObject, taskObject.getPdfGfxInfo());
        SigningAdapter adapter = new SigningAdapter(PasswordContainer.getInstance(new RetryPasswordHandler()));
        // Written to the object's own target, not to a name derived here.
        SigningResultWrapper result = adapter.createSignature(sourceFile.toURI(), taskObject.getTarget().toURI(), properties);
        return result.getResult() == SigningResultWrapper.RESULT_FAILURE ? result.getFailMessage() : null;
    }
}
