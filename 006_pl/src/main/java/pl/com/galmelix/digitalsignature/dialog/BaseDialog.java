package pl.com.galmelix.digitalsignature.dialog;

import java.awt.event.KeyEvent;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

import pl.com.galmelix.ui.EscapeAction;

/**
 * Abstract base class for the application's dialogs.
 *
 */
public abstract class BaseDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private static BaseDialog[] instances = (BaseDialog[]) null;

    private static final String[] tran;
    static {
        // decodes the string table
        String[] results = new String[2];
        int resultIndex = 0;
        String s = "";
        int frame_size = s.length();
        int x = 6;
        int idx = -1;
        while (true) {
            idx++;
            char[] ca = s.substring(idx, idx + x).toCharArray();
            int i = 0;
            do {
                int l;
                switch (i % 7) {
                case 0:
                    l = 73;
                    break;
                case 1:
                    l = 51;
                    break;
                case 2:
                    l = 11;
                    break;
                case 3:
                    l = 91;
                    break;
                case 4:
                    l = 88;
                    break;
                case 5:
                    l = 75;
                    break;
                default:
                    l = 110;
                    break;
                }
                ca[i] = (char) (ca[i] ^ (80 ^ l));
                i = i + 1;
            } while (i < ca.length);
            String param = new String(ca).intern();
            results[resultIndex++] = param;
            if ((idx = idx + x) < frame_size) {
                x = s.charAt(idx);
                continue;
            }
            break;
        }
        tran = results;
    }

    /**
     * Creates new modeless or modal dialog with given parent dialog.
     */
    public BaseDialog(JDialog parent, boolean modal) {
        super(parent, modal);
    }

    /**
     * Creates new modeless or modal dialog with given parent frame.
     */
    public BaseDialog(JFrame parent, boolean modal) {
        super(parent, modal);
    }

    /**
     * Creates new modeless or modal dialog with given parent dialog and title.
     */
    public BaseDialog(JDialog parent, boolean modal, String title) {
        this(parent, modal);
        setTitle(title);
    }

    /**
     * Creates new modeless or modal dialog with given parent frame and title.
     */
    public BaseDialog(JFrame parent, boolean modal, String title) {
        this(parent, modal);
        setTitle(title);
    }

    /**
     * Create a key binding that binds the "ESC" key to an {@link EscapeKeyAction}.
     */
    protected void bindEscapeKey() {
        final JRootPane rootPane = getRootPane();
        final InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), (tran[1]));
        rootPane.getActionMap().put((tran[0]), 
            new EscapeAction(this, this));
    }

    /**
     * Centers this dialog on the given frame.
     * 
     * @param parentFrame the frame to center this dialog on.
     */
    public void centerOnFrame(JFrame parentFrame) {
        this.setLocation((int) parentFrame.getLocation().getX() + (parentFrame.getWidth() - this.getWidth()) / 2,
            (int) parentFrame.getLocation().getY() + (parentFrame.getHeight() - this.getHeight())
                / 2);
    }

    /**
     * Centers this dialog on the given dialog.
     * 
     * @param parentDialog the dialog to center this dialog on.
     */
    public void centerOnDialog(JDialog parentDialog) {
        this.setLocation((int) parentDialog.getLocation().getX()
            + (parentDialog.getWidth() - this.getWidth()) / 2,
            (int) parentDialog.getLocation().getY() + (parentDialog.getHeight() - this.getHeight())
                / 2);
    }

    public static void setInstances(BaseDialog[] instances) {
        BaseDialog.instances = instances;
    }

    public static BaseDialog[] getInstances() {
        return instances;
    }
}
