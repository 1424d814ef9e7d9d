package pl.com.galmelix.szafir.ui.tasks.signature;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.AbstractTask;
import pl.com.galmelix.szafir.tasks.ITaskEventListener;
import pl.com.galmelix.szafir.tasks.SignatureTask;

/**
 * The signing wizard's last step: signs the task's files with the certificates chosen in the
 * settings step, showing that it works, and ends the task.
 */
public class SignatureTaskStep3Dialog extends AbstractSignatureTaskDialog {

    private static final int MIN_WIDTH = 400;
    private static final int MIN_HEIGHT = 120;

    private final JLabel stepLabel = new JLabel();

    public SignatureTaskStep3Dialog(Frame parent) {
        // Not modal, so setVisible returns at once and the signing thread starts after it.
        super(parent, false);
        setTitle(ResourceManager.getString(SignatureTaskDialog.class, "title"));
        JPanel panel = new JPanel(new BorderLayout(4, 8));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        JProgressBar progressBar = new JProgressBar();
        // Indeterminate: it shows only that work goes on, not how far.
        progressBar.setIndeterminate(true);
        panel.add(stepLabel, BorderLayout.NORTH);
        panel.add(progressBar, BorderLayout.CENTER);
        getContentPane().add(panel);
        packAndCenterByFrame();
    }

    @Override
    protected AbstractTask getTaskWrapper() {
        return task;
    }

    @Override
    protected int getMinWidth() {
        return MIN_WIDTH;
    }

    @Override
    protected int getMinHeight() {
        return MIN_HEIGHT;
    }

    public void execute(final SignatureTask task, KeyCertInfo certForSig, KeyCertInfo certForTS,
            final ITaskEventListener taskEventListener) {
        this.task = task;
        this.certForSig = certForSig;
        this.certForTS = certForTS;
        setTaskEventListener(taskEventListener);
        // Stored on the task itself, as the executor reads the certificates from there.
        task.setCertificates(certForSig, certForTS);
        stepLabel.setText(SignatureTaskHelper.getStepInfo(1, task.getName()));
        setVisible(true);
        // Signing runs off the event dispatch thread, so the window keeps painting its progress
        // bar while files are signed.
        new Thread(new Runnable() {
            public void run() {
                try {
                    new SignatureTaskExecutor2(taskEventListener).sign(task);
                } finally {
                    // Back on the event dispatch thread for dispose and endTask, which pairs with
                    // startTask in SignatureTaskExecutor2.execute.
                    EventQueue.invokeLater(new Runnable() {
                        public void run() {
                            dispose();
                            taskEventListener.endTask(task);
                        }
                    });
                }
            }
        }).start();
    }
}
