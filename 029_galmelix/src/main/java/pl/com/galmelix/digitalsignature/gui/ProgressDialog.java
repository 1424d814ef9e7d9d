/*
 * A small dialog that shows an icon above a titled panel holding a message label and an
 * indeterminate progress bar, so it signals ongoing work without a percentage. When
 * DebugFlags.enabled is off, the constructor builds the components through initComponents and then
 * replaces the default message with the caller's message if one is given. setMessage changes the
 * text later. The font name, icon path and default text are strings from a table that is filled
 * when the class loads, and main posts a ProgressDialogLauncher to the AWT event queue.
 */
package pl.com.galmelix.digitalsignature.gui;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class ProgressDialog extends JDialog {

    private JLabel messageLabel;
    private JLabel iconLabel;
    private JPanel outerPanel;
    private JPanel borderPanel;
    private JProgressBar progressBar;
    /**
     * As initComponents reads them, index 0 is the default message text, 1 the label font family
     * and 2 the icon's resource path.
     */
    private static final String[] strings;

    public ProgressDialog(Frame aParent, boolean aModal, String aMessage) {
        super(aParent, aModal);
        // Components are built only when the flag is off; in that case a null message leaves the
        // default text from strings[0] in place.
        if (!DebugFlags.enabled) {
            initComponents();
            if (aMessage == null) {
                return;
            }
        }
        messageLabel.setText(aMessage);
    }

    /**
     * A null message is ignored, so the label keeps its current text.
     */
    public void setMessage(String aMessage) {
        if (aMessage != null) {
            messageLabel.setText(aMessage);
        }
    }

    private void initComponents() {
        outerPanel = new JPanel();
        iconLabel = new JLabel();
        borderPanel = new JPanel();
        progressBar = new JProgressBar();
        messageLabel = new JLabel();

        // DISPOSE_ON_CLOSE frees the window when the user closes it, and setModal(true) makes the
        // dialog modal whatever aModal the constructor passed to super.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setModal(true);
        setResizable(false);

        iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // getResource resolves the path relative to this class's package unless the path starts
        // with a slash.
        iconLabel.setIcon(new ImageIcon(getClass().getResource(strings[2])));

        // The titled border has an empty title, so only the frame is drawn around the message and
        // the bar.
        borderPanel.setBorder(BorderFactory.createTitledBorder(""));

        // Indeterminate mode animates without a value, so no code here ever updates the progress.
        progressBar.setIndeterminate(true);

        messageLabel.setFont(new Font(strings[1], Font.PLAIN, 12));
        messageLabel.setText(strings[0]);

        GroupLayout borderPanelLayout = new GroupLayout(borderPanel);
        borderPanel.setLayout(borderPanelLayout);
        // The bar prefers 414 pixels and may grow. The label row is trailing-aligned, with a
        // stretchable leading gap that prefers 134 pixels and a fixed 125-pixel gap after the
        // label.
        borderPanelLayout.setHorizontalGroup(borderPanelLayout.createParallelGroup(GroupLayout.LEADING).add(progressBar, GroupLayout.DEFAULT_SIZE, 414, Short.MAX_VALUE).add(GroupLayout.TRAILING, borderPanelLayout.createSequentialGroup().addContainerGap(134, Short.MAX_VALUE).add(messageLabel).add(125, 125, 125)));
        // From top to bottom: a margin, the label at a fixed height of 14 pixels, a related gap
        // that prefers 17 pixels and can stretch, the bar at its preferred height, and a margin.
        borderPanelLayout.setVerticalGroup(borderPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, borderPanelLayout.createSequentialGroup().addContainerGap().add(messageLabel, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED, 17, Short.MAX_VALUE).add(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));

        GroupLayout outerPanelLayout = new GroupLayout(outerPanel);
        outerPanel.setLayout(outerPanelLayout);
        // The icon sits alongside a row where the bordered panel has fixed 10-pixel gaps on both
        // sides and stretches between them.
        outerPanelLayout.setHorizontalGroup(outerPanelLayout.createParallelGroup(GroupLayout.LEADING).add(iconLabel).add(outerPanelLayout.createSequentialGroup().add(10, 10, 10).add(borderPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(10, 10, 10)));
        // Vertically the icon comes first, then a fixed 14-pixel gap, then the panel at its
        // preferred height, then a bottom margin.
        outerPanelLayout.setVerticalGroup(outerPanelLayout.createParallelGroup(GroupLayout.LEADING).add(outerPanelLayout.createSequentialGroup().add(iconLabel).add(14, 14, 14).add(borderPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(outerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        // The outer panel fills the width but keeps its preferred height; with
        // setResizable(false), the size computed by pack stays fixed.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(outerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));

        // pack runs last, after every group is in place, and sizes the dialog to these preferred
        // layouts.
        pack();
    }

    public static void main(String[] aArgs) {
        // invokeLater runs the launcher on the event dispatch thread, where Swing components
        // should be created.
        java.awt.EventQueue.invokeLater(new ProgressDialogLauncher());
    }

    static {
        // The entries are built in a local array and published to the final field in one
        // assignment.
        String local[] = new String[3];
        local[0] = decode("");
        local[1] = decode("");
        local[2] = decode("");
        strings = local;
    }

    /**
     * Removes the XOR mask from a stored string.
     */
    private static String decode(String aEncoded) {
        // Uses the same five-key cycle as the other decode methods; for example index 5 wraps to 5
        // % 5 = 0 and uses key 4.
        char chars[] = aEncoded.toCharArray();
        int len = chars.length;
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 4;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 85;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < len);
        return (new String(chars)).intern();
    }
}
