/*
 * Shows a read-only message in a scrollable text area with a single OK button that disposes the
 * dialog. The constructor builds and packs the widgets, binds Escape, centers the dialog on its
 * parent and only then inserts the message. The title and the button label are looked up through
 * MessageManager with keys from the static strings table, which getStrings fills once when the
 * class is initialized.
 */
package pl.com.galmelix.digitalsignature.dialog;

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

public class MessageDialog2 extends BaseDialog {

	private static final long serialVersionUID = -8817593298873915269L;
	
	private static final String[] strings = getStrings();

    /**
     * The message is set after pack, and the layout gives the scroll pane a preferred size of 580
     * by 339, so that size, not the message length, fixes the dialog size.
     */
    public MessageDialog2(JDialog parent, boolean modal, String message)
    {
        super(parent, modal);

        initComponents();

        bindEscapeKey();

        centerOnDialog(parent);

        textArea.setText(message);
    }

    private void initComponents()
    {
        scrollPane = new JScrollPane();
        textArea = new JTextArea();
        buttonPanel = new JPanel();
        okButton = new JButton();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle(MessageManager.getMessage(strings[1]));
        setResizable(false);
        
        // Read-only, so the user can select and copy the text but not change it.
        textArea.setEditable(false);

        scrollPane.setViewportView(textArea);

        okButton.setText(MessageManager.getMessage(strings[0]));
        // A fixed preferred size keeps the button at 80 by 23 px whatever the translated label.
        okButton.setPreferredSize(new Dimension(80, 23));
        okButton.addActionListener(new MessageDialogOkListener(this));

        buttonPanel.add(okButton);

        // The scroll pane and the button panel share the width; the text area grows vertically
        // while the buttons keep their preferred height.
        GroupLayout mainLayout = new GroupLayout(getContentPane());
        getContentPane().setLayout(mainLayout);
        mainLayout.setHorizontalGroup(
        	    mainLayout.createParallelGroup(GroupLayout.LEADING)
        	    .add(GroupLayout.TRAILING, mainLayout.createSequentialGroup()
        	        .addContainerGap()
        	        .add(mainLayout.createParallelGroup(GroupLayout.TRAILING)
        	            .add(GroupLayout.LEADING, scrollPane, GroupLayout.DEFAULT_SIZE, 580, Short.MAX_VALUE)
        	            .add(GroupLayout.LEADING, buttonPanel, GroupLayout.DEFAULT_SIZE, 580, Short.MAX_VALUE))
        	        .addContainerGap())
        	);
        mainLayout.setVerticalGroup(
        	    mainLayout.createParallelGroup(GroupLayout.LEADING)
        	    .add(GroupLayout.TRAILING, mainLayout.createSequentialGroup()
        	        .addContainerGap()
        	        .add(scrollPane, GroupLayout.DEFAULT_SIZE, 339, Short.MAX_VALUE)
        	        .addPreferredGap(LayoutStyle.RELATED)
        	        .add(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        	        .addContainerGap())
        	);

        pack();
    }

    private void onOk(ActionEvent actionEvent)
    {
        dispose();
    }

    // punkt wejscia dla klasy obslugujacej przycisk OK
    static void handleOk(MessageDialog2 dialog, ActionEvent event)
    {
        // onOk is private, so this static method is the only way into it from outside the dialog.
        dialog.onOk(event);
    }

    private JPanel buttonPanel;
    private JButton okButton;
    private JScrollPane scrollPane;
    private JTextArea textArea;
    
    /**
     * Same scheme as the table in CertificateSelectionDialog, but with one block and a fixed key
     * of 97. Each segment, whose length is given by the preceding char (5 for the first), has each
     * char XORed with 97 combined with the constant for its position mod 7; it is then interned
     * and stored, filling slots 0 and 1.
     */
    private static String[] getStrings() {
    	
        String[] strings = new String[2];
        int counter = 0;

        String s = "";
        int length = s.length();
        char keyLength = 5;
        for (int i = -1; ; ) {
            i++;
            String decodedString = s.substring(i, i + keyLength);
            char[] data = decodedString.toCharArray();
            // A segment of length 1 still runs the body once, through the j == 0 branch.
            for (int j = 0; data.length > 1 ? (j < data.length) : (j == 0); j++) {
                int charIndex = data[j];
                switch (j % 7) {
                    case 0:
                        charIndex ^= 97 ^ 1;
                        break;
                    case 1:
                        charIndex ^= 97 ^ 103;
                        break;
                    case 2:
                        charIndex ^= 97 ^ 28;
                        break;
                    case 3:
                        charIndex ^= 97 ^ 40;
                        break;
                    case 4:
                        charIndex ^= 97 ^ 113;
                        break;
                    case 5:
                        charIndex ^= 97 ^ 21;
                        break;
                    default:
                        charIndex ^= 97 ^ 2;
                }
                data[j] = (char) charIndex;
            }
            decodedString = new String(data);
            decodedString =  (decodedString.intern());

            strings[counter++] = decodedString;
            i += keyLength;
            // The char after each segment holds the next segment's length; the loop's i++ steps
            // past it before the next substring.
            if (i < length)
                keyLength = s.charAt(i);
            else
                return strings;
        }
    }
}
