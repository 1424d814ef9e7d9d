package pl.com.galmelix.digitalsignature.dialogs;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * The dialogs' base of this version: a {@link BaseDialog} (Escape closes it, it centres on its
 * owner) that keeps the exit code the dialogs share and counts the dialogs opened.
 */
public abstract class EscapableDialog extends BaseDialog {

    private static final long serialVersionUID = 1L;

    /** The exit code a dialog closed with Escape leaves. */
    private static final int DEFAULT_RESULT = 0;

    /**
     * Static, so every dialog shares one exit code. Building a dialog does not reset it.
     */
    private static int exitCode = DEFAULT_RESULT;

    private static int count;

    public EscapableDialog(JDialog owner, boolean modal) {
        super(owner, modal);
        // Counted when the dialog is built, whether or not it is shown. The count only ever goes
        // up.
        count++;
    }

    public EscapableDialog(JFrame owner, boolean modal) {
        super(owner, modal);
        count++;
    }

    public static int getExitCode() {
        return exitCode;
    }

    public static void setExitCode(int code) {
        exitCode = code;
    }

    /**
     * Gives callers the Escape code to compare against getExitCode.
     */
    public static int defaultResult() {
        return DEFAULT_RESULT;
    }

    /** How many dialogs of this kind were opened. */
    public static int getCount() {
        return count;
    }
}
