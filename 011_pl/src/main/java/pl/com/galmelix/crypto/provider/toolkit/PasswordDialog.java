/*
 * Shows a modal, fixed-size dialog that asks for a PIN or password and shows details of a token or
 * key entry in bordered labels above the input field. Either constructor first builds the
 * components through initComponents, then places the window, sets whether the error label is
 * visible and fills the detail labels from a TokenDescription or a KeyCertInfo. The OK and Cancel
 * listeners reach the private handlers through the static invokeOk and invokeCancel bridges. Each
 * handler stores its result in the password field and disposes the dialog, so a caller reads
 * getPassword once the modal dialog has closed.
 */
package pl.com.galmelix.crypto.provider.toolkit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.swing.dialog.BaseDialog;
import pl.com.galmelix.xml.XmlNodeBase;

public class PasswordDialog extends BaseDialog {
    /**
     * Result of the dialog: null from construction, set to the typed characters by OK and back to
     * null by Cancel. Closing the window calls neither handler, so the value stays null.
     */
    private char[] password;
    private JButton cancelButton;
    private JLabel infoLabel;
    private JPanel buttonPanel;
    private JButton okButton;
    private JLabel errorLabel;
    private JLabel iconLabel;
    private JLabel pinLabel;
    private JLabel serialLabel;
    private JLabel idLabel;
    private JPanel fieldsPanel;
    private JPasswordField passwordField;
    private JLabel slotLabel;
    private JLabel subjectLabel;
    /**
     * Shared text table that the static initializer fills once and the code reads by fixed index.
     * The indices follow the order of the encoded data, so any change to that data shifts every
     * label, title and resource lookup below.
     */
    private static final String[] strings;

    static {
        // Decodes the string table; every chunk after the first of a part is preceded by its length.
        final String[] decoded = new String[17];
        int stored = 0;
        // Both parts decode into the same array in order, so the entries of the first part take
        // the lower indices and the second part continues where the first stopped.
        final String[] encodedParts = { "", "" };
        final int[] initialLengths = { 14, 35 };
        final int[] keys = { 18, 115 };
        for (int part = 0; part < encodedParts.length; part++) {
            final String encoded = encodedParts[part];
            final int length = encoded.length();
            int chunkLength = initialLengths[part];
            // Starts at -1 because each pass increments position before reading. The first chunk
            // of 14 therefore spans 0–13, the next position is 14 where its length character sits,
            // and the next pass starts the chunk at 15.
            int position = -1;
            while (true) {
                position++;
                final char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
                int index = 0;
                do {
                    final int mask;
                    // The mask repeats every 7 characters within a chunk and is XORed with the key
                    // of the part, so equal encoded characters decode differently by position and
                    // by part.
                    switch (index % 7) {
                        case 0:
                            mask = 82;
                            break;
                        case 1:
                            mask = 101;
                            break;
                        case 2:
                            mask = 9;
                            break;
                        case 3:
                            mask = 71;
                            break;
                        case 4:
                            mask = 63;
                            break;
                        case 5:
                            mask = 7;
                            break;
                        default:
                            mask = 114;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (keys[part] ^ mask));
                    index++;
                } while (index < chars.length);
                // Interning makes each entry share its instance with any equal string literal.
                decoded[stored++] = new String(chars).intern();
                position += chunkLength;
                if (position >= length) {
                    break;
                }
                // The character after a chunk is read as the next chunk's length from its char
                // code and is not decoded itself.
                chunkLength = encoded.charAt(position);
            }
        }
        strings = decoded;
    }

    /**
     * Centres the dialog on the screen. With the registry present, subjectLabel shows the serial
     * alone, or the serial, table entry 5 and alias when the alias is non-empty. In every path
     * slotLabel gets the model and infoLabel gets the name.
     */
    public PasswordDialog(final Frame owner, final TokenDescription description, final boolean error) {
        super(owner, true);
        final XmlNodeBase[] nodes = XmlNodeBase.getRegistry();
        password = null;
        // Has to run before any setText or setVisible call in the constructor, because it creates
        // the labels those calls use.
        initComponents();
        centerOnScreen();
        errorLabel.setVisible(error);
        slotLabel.setText(description.getModel());
        if (nodes != null) {
            if (description.getAlias() != null && description.getAlias().length() > 0) {
                subjectLabel.setText(description.getSerial() + PasswordDialog.strings[5] + description.getAlias() + "");
                infoLabel.setText(description.getName());
                return;
            }
            subjectLabel.setText(description.getSerial());
        }
        infoLabel.setText(description.getName());
    }

    /**
     * Centres the dialog over owner. With the registry present, slotLabel shows the slot name, and
     * subjectLabel shows table entry 8 when hasLockedPrivateprovider is true, otherwise the basic
     * subject. With no registry, only slotLabel is filled.
     */
    public PasswordDialog(final Frame owner, final KeyCertInfo info, final boolean error) {
        super(owner, true);
        final XmlNodeBase[] nodes = XmlNodeBase.getRegistry();
        password = null;
        initComponents();
        centerOnFrame(owner);
        errorLabel.setVisible(error);
        JLabel label;
        String slotName;
        if (nodes == null) {
            label = slotLabel;
            slotName = info.getSlotName();
        }
        else {
            slotLabel.setText(info.getSlotName());
            if (info.hasLockedPrivateprovider()) {
                subjectLabel.setText(PasswordDialog.strings[8]);
                return;
            }
            subjectLabel.setText(info.getBasicSubject());
            return;
        }
        label.setText(slotName);
    }

    /**
     * Returns the stored array itself, not a copy. It is null unless OK was pressed last.
     */
    public char[] getPassword() {
        return password;
    }

    /**
     * Creates every component, then sets window behaviour, texts, fonts, fixed sizes and three
     * nested GroupLayouts, and packs at the end.
     */
    private void initComponents() {
        buttonPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        iconLabel = new JLabel();
        fieldsPanel = new JPanel();
        serialLabel = new JLabel();
        slotLabel = new JLabel();
        idLabel = new JLabel();
        subjectLabel = new JLabel();
        pinLabel = new JLabel();
        passwordField = new JPasswordField();
        errorLabel = new JLabel();
        infoLabel = new JLabel();
        // Closing the window disposes it without reaching onOk or onCancel.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(PasswordDialog.strings[13]);
        setModal(true);
        setResizable(false);
        okButton.setText(PasswordDialog.strings[10]);
        // Each listener is given this dialog so that it can call back through the static bridge
        // methods at the bottom of the class.
        okButton.addActionListener(new PasswordDialogOkListener(this));
        cancelButton.setText(PasswordDialog.strings[1]);
        cancelButton.addActionListener(new PasswordDialogCancelListener(this));
        final GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        // Cancel and then OK, each 81 pixels wide with 18 pixels between them. A stretchable
        // leading gap pushes both to the right edge.
        buttonPanelLayout.setHorizontalGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(buttonPanelLayout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18).addComponent(okButton, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE).addContainerGap()));
        buttonPanelLayout.setVerticalGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(okButton).addComponent(cancelButton)).addContainerGap()));
        iconLabel.setBackground(new Color(255, 255, 255));
        iconLabel.setHorizontalAlignment(SwingConstants.LEFT);
        iconLabel.setIcon(new ImageIcon(this.getClass().getResource(PasswordDialog.strings[12])));
        iconLabel.setOpaque(true);
        serialLabel.setText(PasswordDialog.strings[4]);
        slotLabel.setFont(new Font(PasswordDialog.strings[2], Font.PLAIN, 12));
        slotLabel.setText(PasswordDialog.strings[3]);
        // The border colour comes from the look-and-feel defaults under a key taken from the
        // table, so it follows the active UI theme.
        slotLabel.setBorder(BorderFactory.createLineBorder(UIManager.getDefaults().getColor(PasswordDialog.strings[15])));
        // Equal minimum, preferred and maximum sizes fix slotLabel at 134×20, so the layout cannot
        // stretch or shrink it.
        slotLabel.setMaximumSize(new Dimension(134, 20));
        slotLabel.setMinimumSize(new Dimension(134, 20));
        slotLabel.setPreferredSize(new Dimension(134, 20));
        idLabel.setText(PasswordDialog.strings[7]);
        subjectLabel.setFont(new Font(PasswordDialog.strings[16], Font.PLAIN, 12));
        subjectLabel.setText(PasswordDialog.strings[9]);
        subjectLabel.setBorder(BorderFactory.createLineBorder(UIManager.getDefaults().getColor(PasswordDialog.strings[14])));
        subjectLabel.setPreferredSize(new Dimension(134, 20));
        pinLabel.setText(PasswordDialog.strings[6]);
        passwordField.setFont(new Font(PasswordDialog.strings[16], Font.PLAIN, 14));
        passwordField.setHorizontalAlignment(SwingConstants.LEFT);
        // The password field is fixed at 110×20 in the same way. Only the gap before errorLabel,
        // at least 61 pixels, can grow.
        passwordField.setMaximumSize(new Dimension(110, 20));
        passwordField.setMinimumSize(new Dimension(110, 20));
        passwordField.setPreferredSize(new Dimension(110, 20));
        errorLabel.setForeground(Color.red);
        errorLabel.setText(PasswordDialog.strings[11]);
        infoLabel.setFont(new Font(PasswordDialog.strings[16], Font.PLAIN, 12));
        infoLabel.setText(PasswordDialog.strings[0]);
        infoLabel.setBorder(BorderFactory.createLineBorder(UIManager.getDefaults().getColor(PasswordDialog.strings[14])));
        infoLabel.setPreferredSize(new Dimension(134, 20));
        final GroupLayout fieldsPanelLayout = new GroupLayout(fieldsPanel);
        fieldsPanel.setLayout(fieldsPanelLayout);
        // Horizontal layout: the PIN and serial captions share a column beside the slot label or
        // the field-plus-error row. The id caption is followed by a 53-pixel gap, and infoLabel
        // and subjectLabel stretch to the right edge.
        fieldsPanelLayout.setHorizontalGroup(fieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(fieldsPanelLayout.createSequentialGroup().addContainerGap().addGroup(fieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(fieldsPanelLayout.createSequentialGroup().addGroup(fieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(pinLabel).addComponent(serialLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(fieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(fieldsPanelLayout.createSequentialGroup().addComponent(passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 61, Short.MAX_VALUE).addComponent(errorLabel)).addComponent(slotLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))).addGroup(fieldsPanelLayout.createSequentialGroup().addComponent(idLabel).addGap(53, 53, 53).addGroup(fieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(infoLabel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(subjectLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))).addContainerGap()));
        // Vertical layout, top to bottom: the slot row, an 18-pixel gap, the id/subject row,
        // infoLabel, a stretchable gap of at least 18 pixels, then the PIN row with the error
        // label on the same baseline.
        fieldsPanelLayout.setVerticalGroup(fieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(fieldsPanelLayout.createSequentialGroup().addContainerGap().addGroup(fieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(slotLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(serialLabel)).addGap(18, 18, 18).addGroup(fieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(idLabel).addComponent(subjectLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(infoLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 18, Short.MAX_VALUE).addGroup(fieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(pinLabel).addComponent(passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(errorLabel))));
        final GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(iconLabel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 462, Short.MAX_VALUE).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(fieldsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));
        // The icon is a band 79 pixels high across the top, the fields panel sits below it, and a
        // stretchable gap keeps the button panel at the bottom.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(iconLabel, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(fieldsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
        // Fixes the final window size before the constructors position the dialog.
        pack();
    }

    private void onOk(final ActionEvent evt) {
        // Stores the field's contents as a char array, which remains readable after dispose.
        password = passwordField.getPassword();
        dispose();
    }

    private void onCancel(final ActionEvent evt) {
        password = null;
        dispose();
    }

    /**
     * Package-level static bridges that let the listener classes in this package reach the private
     * handlers.
     */
    static void invokeCancel(final PasswordDialog dialog, final ActionEvent evt) {
        dialog.onCancel(evt);
    }

    static void invokeOk(final PasswordDialog dialog, final ActionEvent evt) {
        dialog.onOk(evt);
    }
}
