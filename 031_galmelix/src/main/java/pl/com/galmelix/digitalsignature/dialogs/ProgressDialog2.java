/*
 * Dialog that cannot be closed by the user and shows an icon, a message and an indeterminate
 * progress bar while work runs. The constructor builds the components and nested layouts through
 * initComponents, then applies the caller's message over the default one. The icon path, font name
 * and default text come from a three-entry string table filled during class initialization, so it
 * is ready before any constructor runs. Closing goes through requestClose, which posts a
 * window-closing event. When KeyCertDialog.getHolder() is non-null, it first hides the dialog and
 * switches it to dispose on close.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class ProgressDialog2 extends JDialog {
    
    private static final long serialVersionUID = 1L;
    /**
     * All components are created in initComponents. setMessage relies on messageLabel, so it must
     * not be called before the constructor has run initComponents.
     */
    private JLabel messageLabel;
    private JLabel iconLabel;
    private JPanel outerPanel;
    private JPanel innerPanel;
    private JProgressBar progressBar;
    private static final String[] strings;

    // Decodes the packed string table: each chunk after the first is prefixed by its length.
    static {
        // Three entries, in the order initComponents uses them: the icon resource path, the
        // message font name and the default message text.
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 42;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int key;
                switch (j % 7) {
                    case 0:
                        key = 40;
                        break;
                    case 1:
                        key = 60;
                        break;
                    case 2:
                        key = 101;
                        break;
                    case 3:
                        key = 78;
                        break;
                    case 4:
                        key = 101;
                        break;
                    case 5:
                        key = 42;
                        break;
                    default:
                        key = 7;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (118 ^ key));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                // The char at the end of a chunk gives the length of the next chunk. The increment
                // at the top of the loop skips that char.
                chunkLength = packed.charAt(pos);
                continue;
            }
            break;
        }
        strings = decoded;
    }
    
    public ProgressDialog2(Frame parent, boolean modal, String message) {
        super(parent, modal);
        initComponents();
        // A null message keeps the default text from the string table.
        setMessage(message);
    }
    
    public void setMessage(String message) {
        if (message != null) {
            messageLabel.setText(message);
        }
    }
    
    private void initComponents() {
        this.outerPanel = new JPanel();
        this.iconLabel = new JLabel();
        this.innerPanel = new JPanel();
        this.progressBar = new JProgressBar();
        this.messageLabel = new JLabel();

        // Close-button clicks are ignored while work runs. requestClose changes this operation
        // before it posts its own closing event.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        setResizable(false);

        this.iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // getResource resolves the path relative to this class's package unless it starts with a
        // slash. A missing resource gives null, and the ImageIcon constructor then throws.
        this.iconLabel.setIcon(new ImageIcon(getClass().getResource(strings[0])));
        this.innerPanel.setBorder(BorderFactory.createTitledBorder(""));
        // An indeterminate bar animates without a percentage, which suits work of unknown length.
        this.progressBar.setIndeterminate(true);
        // Style 0 is plain; the size is 12 points.
        this.messageLabel.setFont(new Font(strings[1], 0, 12));
        this.messageLabel.setText(strings[2]);

        GroupLayout innerPanelLayout = new GroupLayout(this.innerPanel);
        this.innerPanel.setLayout(innerPanelLayout);
        // The bar spans the panel with a preferred width of 414 that can grow. The message sits
        // after a stretchable gap of at least 134 and before a fixed gap of 125, which keeps it
        // roughly centred.
        innerPanelLayout.setHorizontalGroup(
                innerPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(this.progressBar, GroupLayout.DEFAULT_SIZE, 414, Short.MAX_VALUE)
                .add(GroupLayout.TRAILING, innerPanelLayout.createSequentialGroup()
                .addContainerGap(134, Short.MAX_VALUE)
                .add(this.messageLabel).add(125, 125, 125)));
        // The message is fixed at 14 pixels high. A flexible gap with a preferred size of 17
        // separates it from the bar, which keeps its preferred height.
        innerPanelLayout.setVerticalGroup(
                innerPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, innerPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(this.messageLabel, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE).addPreferredGap(
                LayoutStyle.RELATED, 17, Short.MAX_VALUE)
                .add(this.progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap()));

        GroupLayout outerPanelLayout = new GroupLayout(this.outerPanel);
        this.outerPanel.setLayout(outerPanelLayout);
        // The icon sits at the leading edge. The inner panel stretches between fixed 10-pixel
        // margins on both sides.
        outerPanelLayout.setHorizontalGroup(
                outerPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(this.iconLabel).add(
                outerPanelLayout.createSequentialGroup()
                .add(10, 10, 10)
                .add(this.innerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(10, 10, 10)));
        // Vertically, the icon comes first, then a 14-pixel gap, then the inner panel at its
        // preferred height.
        outerPanelLayout.setVerticalGroup(
                outerPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(outerPanelLayout.createSequentialGroup()
                .add(this.iconLabel).add(14, 14, 14)
                .add(this.innerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap()));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                .add(this.outerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                .add(this.outerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));
        // pack sizes the window from the preferred sizes above. Because resizing is disabled, that
        // size is final.
        pack();
    }
    
    public static void main(String[] args) throws InvocationTargetException, InterruptedException {
        // Runs StartupTask on the event dispatch thread and waits for it to finish. Anything it
        // throws arrives wrapped in InvocationTargetException.
        EventQueue.invokeAndWait(new StartupTask());
    }
    
    
    public void requestClose() {
        if (KeyCertDialog.getHolder() != null) {
            if (isVisible()) {
                setVisible(false);
            }
            
            // With DISPOSE_ON_CLOSE, the closing event below releases the window. Under
            // DO_NOTHING_ON_CLOSE the event only notifies listeners.
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        }
        
        // The synthetic WINDOW_CLOSING event goes through normal window processing, so listeners
        // run and the current close operation is applied.
        dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
    }
}
