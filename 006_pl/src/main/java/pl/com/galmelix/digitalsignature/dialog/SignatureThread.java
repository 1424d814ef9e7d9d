/*
 * Runs the signing module's login on a background thread and reports progress and failures back to
 * a KeySelectionDialog controller through that class's static accessors. Swing work is posted as
 * ThreadStartTask, ShowProgressTask, ConfirmTask and HideProgressTask, while the running flag and
 * status text are set from this thread. The loop repeats a login until the controller reports
 * finished, the confirmation is declined or an error ends it. The marker read at the start chooses
 * between a single-attempt path and this confirming loop, and every normal exit from run ends by
 * re-enabling the OK button.
 */
package pl.com.galmelix.digitalsignature.dialog;

import java.awt.event.ItemEvent;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.dialogs.ConfirmDialog;
import pl.com.galmelix.util.StringUtil;

/**
 * A worker thread that runs the validation of the signing module outside of
 * the event dispatch thread.
 *
 */
class SignatureThread extends Thread {

    /**
     * Dialog whose state this thread reads and updates; every access goes through
     * KeySelectionDialog's static helpers with this instance as the argument.
     */
    final KeySelectionDialog controller;
    /**
     * Passed unchanged to the validator's login call on each attempt.
     */
    boolean silent = false;

    /**
     * Built in two passes over separate source strings, each pass with its own key and first block
     * length. Every character of a block is XORed with the pass key combined with one of seven
     * values chosen by its position modulo 7. After each block, the next character gives the
     * length of the following block.
     */
    private static final String[] tran;
    static {
        // decodes the string table
        String[] results = new String[11];
        int resultIndex = 0;
        String s = "";
        int frame_size = s.length();
        int x = 36;
        int key = 66;
        boolean lastBlock = false;
        int idx = -1;
        while (true) {
            idx++;
            char[] ca = s.substring(idx, idx + x).toCharArray();
            int i = 0;
            do {
                int l;
                switch (i % 7) {
                case 0:
                    l = 96;
                    break;
                case 1:
                    l = 30;
                    break;
                case 2:
                    l = 25;
                    break;
                case 3:
                    l = 16;
                    break;
                case 4:
                    l = 121;
                    break;
                case 5:
                    l = 13;
                    break;
                default:
                    l = 110;
                    break;
                }
                ca[i] = (char) (ca[i] ^ (key ^ l));
                i = i + 1;
            } while (i < ca.length);
            String param = new String(ca).intern();
            results[resultIndex++] = param;
            if ((idx = idx + x) < frame_size) {
                x = s.charAt(idx);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // Second pass: restarts at the beginning of a new source with a new key and block
            // length, and the flag makes the next exhausted source end the loop.
            s = "";
            frame_size = s.length();
            x = 21;
            key = 101;
            idx = -1;
            lastBlock = true;
        }
        tran = results;
    }

    /**
     * @param controller signature controller.
     * @param silent whether validation should be silent.
     */
    public SignatureThread(KeySelectionDialog controller, boolean silent) {
        this.controller = controller;
        this.silent = silent;
    }

    @Override
    public void run() {
        // the marker selects between the two behaviours below
        int marker = KeySelectionDialog.getInitMarker();
        // Cleared before any attempt so the flag reflects only a login made by this run.
        KeySelectionDialog.setRunning(controller, false);
        SwingUtilities.invokeLater(new ThreadStartTask(this));
        progress: {
            // The continue below also returns here, so a controller that reports finished ends the
            // loop without showing the confirmation.
            while (!KeySelectionDialog.isFinished(controller)) {
                SwingUtilities.invokeLater(new ShowProgressTask(this));
                try {
                    KeySelectionDialog.setRunning(controller,
                        KeySelectionDialog.getValidator(controller).login(silent));
                    // With marker 0 only one attempt is made and the labelled block is left
                    // entirely, skipping HideProgressTask and clearSigningInfo; control goes
                    // straight to re-enabling the OK button.
                    if ((0 == marker))
                        break progress;
                    if (KeySelectionDialog.isFinished(controller))
                        continue;
                    try {
                        // invokeAndWait blocks this thread until ConfirmTask has run on the event
                        // thread, so its work is complete before the message dialog's state is
                        // read in finally.
                        SwingUtilities.invokeAndWait(new ConfirmTask(this));
                    } catch (Exception e) {
                        if (null != KeySelectionDialog.getLogger(controller)) {
                            KeySelectionDialog.getLogger(controller).log(Level.SEVERE,
                                MessageManager.getMessage(tran[7]), e);
                        }
                        break;
                    } finally {
                        // leave the loop unless the message dialog was confirmed
                        if (!KeySelectionDialog.getMessageDialog(controller).isConfirmed()) {
                            break;
                        }
                        // Cleared after a confirmation so the next round starts without the old
                        // dialog; the loop then retries the login.
                        KeySelectionDialog.setMessageDialog(controller, (ConfirmDialog) null);
                    }
                } catch (IOException e) {
                    Logger lg;
                    if ((0 == marker) || !(null == (lg = KeySelectionDialog.getLogger(controller)))) {
                        lg = KeySelectionDialog.getLogger(controller);
                        lg.log(Level.SEVERE, MessageManager.getMessage(tran[10]), e);
                    }
                    // For a nonzero marker the status text depends on whether the exception
                    // message contains a table entry, compared in upper case on both sides.
                    String message = e.getMessage();
                    if (0 == marker) {
                        if (StringUtil.isEmpty(message))
                            KeySelectionDialog
                                .setStatusText(controller, (MessageManager.getMessage((tran[0])) + (tran[8])));
                        KeySelectionDialog.setStatusText(controller, MessageManager.getMessage((tran[2])));
                    } else if (!StringUtil.isEmpty(message) && message.toUpperCase().indexOf(
                        (tran[6]).toUpperCase()) > 0)
                        KeySelectionDialog
                            .setStatusText(controller, (MessageManager.getMessage((tran[0])) + (tran[8])));
                    else
                        KeySelectionDialog.setStatusText(controller, MessageManager.getMessage((tran[2])));
                    // Any IO failure ends the attempts, and the cleanup after the loop still runs.
                    break;
                } catch (UnsatisfiedLinkError e) {
                    Logger lg;
                    if ((0 == marker) || !(null == (lg = KeySelectionDialog.getLogger(controller)))) {
                        lg = KeySelectionDialog.getLogger(controller);
                        lg.log(Level.SEVERE, MessageManager.getMessage((tran[5])), e);
                    }
                    String message = e.getMessage();
                    if (0 == marker) {
                        KeySelectionDialog.setStatusText(controller,
                            (MessageManager.getMessage((tran[1])) + (tran[9])));
                        KeySelectionDialog.setStatusText(controller, MessageManager.getMessage((tran[4])));
                    } else if (!StringUtil.isEmpty(message) && message.toUpperCase().indexOf(
                        (tran[3]).toUpperCase()) >= 0) {
                        KeySelectionDialog.setStatusText(controller,
                            (MessageManager.getMessage((tran[1])) + (tran[9])));
                    } else {
                        KeySelectionDialog.setStatusText(controller, MessageManager.getMessage((tran[4])));
                    }
                    break;
                } catch (Throwable e) {
                    // Other failures are logged only when the marker is nonzero and a logger
                    // exists, and they always show the generic status text.
                    if ((0 != marker) && !(null == KeySelectionDialog.getLogger(controller))) {
                        KeySelectionDialog.getLogger(controller).log(Level.SEVERE,
                            MessageManager.getMessage((tran[5])), e);
                    }
                    KeySelectionDialog.setStatusText(controller, MessageManager.getMessage((tran[4])));
                    break;
                }
            }
            // Reached after any break from the while loop, but not after break progress, which
            // leaves the whole labelled block.
            SwingUtilities.invokeLater(new HideProgressTask(this));
            KeySelectionDialog.clearSigningInfo(controller, (ItemEvent) null);
        }
        KeySelectionDialog.getOkButton(controller).setEnabled(true);
    }
}
