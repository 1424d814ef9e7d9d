package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.jdesktop.layout.GroupLayout;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;

public class MessageDialog2 extends BaseDialog {
    private static final long serialVersionUID = -8817593298873915269L;
    private JScrollPane scrollPane;
    private JButton closeButton;
    private JPanel buttonPanel;
    private JTextArea textArea;

    public MessageDialog2(JDialog parent, boolean modal, String message) {
        super(parent, modal);
        this.initComponents();
        this.initDialog();
        this.positionOnParent(parent);
        this.textArea.setText(message);
    }

    private void initComponents() {
        this.scrollPane = new JScrollPane();
        this.textArea = new JTextArea();
        this.buttonPanel = new JPanel();
        this.closeButton = new JButton();
        this.setDefaultCloseOperation(2);
        this.setTitle(MessageManager.getMessage(strings[0])); // NOI18N
        this.setResizable(false);
        this.textArea.setEditable(false);
        this.scrollPane.setViewportView(this.textArea);
        this.closeButton.setText(MessageManager.getMessage(strings[1])); // NOI18N
        this.closeButton.setPreferredSize(new Dimension(80, 23));
        this.closeButton.addActionListener(new CloseButtonListener2(this));
        this.buttonPanel.add(this.closeButton);
        GroupLayout groupLayout = new GroupLayout(this.getContentPane());
        this.getContentPane().setLayout(groupLayout);
        groupLayout.setHorizontalGroup(groupLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, groupLayout.createSequentialGroup().addContainerGap().add(groupLayout.createParallelGroup(GroupLayout.TRAILING).add(GroupLayout.LEADING, this.scrollPane, -1, 580, Short.MAX_VALUE).add(GroupLayout.LEADING, this.buttonPanel, -1, 580, Short.MAX_VALUE)).addContainerGap()));
        groupLayout.setVerticalGroup(groupLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, groupLayout.createSequentialGroup().addContainerGap().add(this.scrollPane, -1, 339, Short.MAX_VALUE).addPreferredGap(0).add(this.buttonPanel, -2, -1, -2).addContainerGap()));
        this.pack();
    }

    private void onClose(ActionEvent actionEvent) {
        this.dispose();
    }

    static void dispatchClose(MessageDialog2 dialog, ActionEvent actionEvent) {
        dialog.onClose(actionEvent);
    }

    private static final String[] strings;
    static {
        String[] decoded = new String[2];
        int count = 0;
        // Packed length-prefixed chunks; the first chunk length is given separately.
        String packed = "";
        int chunkLength = '\u0006';
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 11;
                        break;
                    case 1:
                        mask = 34;
                        break;
                    case 2:
                        mask = 9;
                        break;
                    case 3:
                        mask = 15;
                        break;
                    case 4:
                        mask = 46;
                        break;
                    case 5:
                        mask = 3;
                        break;
                    default:
                        mask = 79;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (45 ^ mask));
                k++;
            } while (k < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= packed.length()) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }
        strings = decoded;
    }
}
