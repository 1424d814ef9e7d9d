/*
 * Shows a read-only block of text in a scrolling area with a single close button, centered on the
 * owning dialog. The constructor builds and packs the layout, binds the escape key, centers the
 * window and only then inserts the text. The title and button labels are looked up through
 * MessageManager using keys from the static strings table. The close button reaches the private
 * onClose handler through the static handleClose bridge.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;

/**
 * Dialog showing a read-only text with a close button,
 * centered at its owner.
 */
public class MessageDialog2 extends BaseDialog {

	private static final long serialVersionUID = -8817593298873915269L;

	/**
     * Creates the dialog and fills it with the given text.
     */
    public MessageDialog2(final JDialog owner, final boolean modal, final String text) {
        super(owner, modal);
        this.initComponents();
        bindEscapeKey();
        centerOn(owner);
        // The text is set after pack(), so the window size comes from the layout's preferred sizes
        // of 580 by 339 for the scroll area and not from the length of the text; long text
        // scrolls.
        textArea.setText(text);
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

    	scrollPane = new JScrollPane();
        textArea = new JTextArea();
        buttonPanel = new JPanel();
        closeButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(MessageManager.getMessage(strings[1])); // NOI18N
        setResizable(false);

        // The text area is read-only, but its text can still be selected and copied.
        textArea.setEditable(false);
        scrollPane.setViewportView(textArea);

        closeButton.setText(MessageManager.getMessage(strings[0])); // NOI18N
        closeButton.setPreferredSize(new Dimension(80, 23));
        // The listener reaches onClose through handleClose because onClose is private.
        closeButton.addActionListener(new MessageDialog2ActionListener(this));
        buttonPanel.add(closeButton);

        final GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(GroupLayout.LEADING, scrollPane, GroupLayout.DEFAULT_SIZE, 580, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, buttonPanel, GroupLayout.DEFAULT_SIZE, 580, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(scrollPane, GroupLayout.DEFAULT_SIZE, 339, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        pack();
    }

    /**
     * Called when the close button has been pressed.
     * @param event event associated with the close button
     */
    private void onClose(final ActionEvent event) {
        // Closing through the window frame has the same effect, since the default close operation
        // is DISPOSE_ON_CLOSE.
        this.dispose();
    }

    static void handleClose(MessageDialog2 dialog, ActionEvent event) {
        dialog.onClose(event);
    }

    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton closeButton;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JTextArea textArea;
    
    /**
     * Holds two message keys, with index 0 for the close button label and index 1 for the title.
     */
    private final static String[] strings;
    // Decodes the dialog's texts from length-prefixed segments.
    static {
        String[] result = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int segmentLength = 5;
        int position = -1;
        int key = 35;
        int[] mask = {75, 19, 4, 99, 34, 52, 90};
        while (true) {
            // Steps past the length char in front of each segment; with the starting position of
            // -1, the first segment of 5 chars is read from index 0.
            position++;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
                index++;
            } while (index < chars.length);
            result[count++] = new String(chars).intern();
            position += segmentLength;
            // Unlike the two-batch decoder in CertificateChooserDialog, this one has a single
            // batch and stops as soon as no length char remains.
            if (position >= packedLength) {
                break;
            }
            segmentLength = packed.charAt(position);
        }
        strings = result;
    }
}
