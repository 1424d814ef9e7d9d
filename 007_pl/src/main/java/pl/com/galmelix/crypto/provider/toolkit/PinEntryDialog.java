/*
 * Builds a modal Swing dialog that shows details of a token or key and collects a PIN from the
 * user. Both constructors follow the same order: clear the stored password, build and lay out the
 * components, position the window, show or hide the error label, then fill the labels from their
 * source object. The OK handler copies the typed characters into the password field and the Cancel
 * handler sets it to null, and both then dispose the window. Because the dialog is modal, a caller
 * that shows it waits until it closes and then reads the result from getPassword. Every caption,
 * font name, resource path and UI colour key comes from the static string table, which is filled
 * when the class loads.
 */
package pl.com.galmelix.crypto.provider.toolkit;

import java.awt.event.ActionEvent;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.swing.dialog.BaseDialog;

public class PinEntryDialog extends BaseDialog {

    /**
     * Modal dialog for PIN entry
     */
    public PinEntryDialog(java.awt.Frame parent, TokenDescription td, boolean error) {
        // The true flag makes the dialog modal, so showing it blocks the caller until dispose
        // runs.
        super(parent, true);

        // Starting from null means the dialog reports no PIN unless OK is pressed.
        password = null;
        // This must run before the label calls below, because those fields are only assigned
        // inside initComponents.
        initComponents();
        centerOnScreen();
        // The error label's red text is always created; this flag only decides whether it is
        // shown.
        this.errorLabel.setVisible(error);
        slotNameLabel.setText(td.getModel());

        String idString;
        // A null or empty alias shows just the name; otherwise the name, a separator from the
        // table and the alias are joined.
        if (td.getAlias() == null || td.getAlias().length() <= 0) {
            idString = td.getName();
        } else {
            idString = td.getName() + strings[15] + td.getAlias() + "";
        }

        basicSubjectLabel.setText(idString);

        // Only this constructor fills the serial label; otherwise it keeps the placeholder text
        // set in initComponents.
        this.serialValue.setText(td.getSerial());
    }

    
    /**
     * Same flow as the token constructor, but it is positioned by centerOnFrame(parent) and leaves
     * the serial label untouched.
     */
    public PinEntryDialog(java.awt.Frame parent, KeyCertInfo keyCertInfo, boolean error) {
        super(parent, true);

        password = null;
        initComponents();
        centerOnFrame(parent);
        this.errorLabel.setVisible(error);
        this.slotNameLabel.setText(keyCertInfo.getSlotName());

        String idString;
        // When the key reports a locked private provider, a fixed table string is shown in place
        // of the subject.
        if (keyCertInfo.hasLockedPrivateprovider()) {
            idString = strings[1];
        } else {
            idString = keyCertInfo.getBasicSubject();
        }

        this.basicSubjectLabel.setText(idString);
    }
    
    /**
     * Returns null after Cancel or a window close, and the characters typed before OK otherwise.
     * The stored array itself is returned, so changes the caller makes to it also change this
     * field.
     */
    public char[] getPassword() {
        return password;
    }

    
    // <editor-fold defaultstate="collapsed">
    private void initComponents() {

        // Creates every component, then builds three GroupLayouts: the button row, the input grid
        // and the content pane that stacks them.
        buttonPanel = new javax.swing.JPanel();
        cancelButton = new javax.swing.JButton();
        okButton = new javax.swing.JButton();
        iconLabel = new javax.swing.JLabel();
        inputPanel = new javax.swing.JPanel();
        promptLabel = new javax.swing.JLabel();
        slotNameLabel = new javax.swing.JLabel();
        nameLabel = new javax.swing.JLabel();
        basicSubjectLabel = new javax.swing.JLabel();
        pinLabel = new javax.swing.JLabel();
        passwordField = new javax.swing.JPasswordField();
        errorLabel = new javax.swing.JLabel();
        serialValue = new javax.swing.JLabel();

        // Closing the window disposes it without touching password, so the result stays null.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(strings[6]);
        setModal(true);
        setResizable(false);

        cancelButton.setText(strings[11]);
        // The anonymous listeners only forward the event to the private handlers below.
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onCancelPressed(e);
            }
        });

        okButton.setText(strings[14]);
        okButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onOkPressed(e);
            }
        });

        // Buttons sit at the right edge, pushed there by a stretchable leading gap. Each is 81 px
        // wide with 18 px between them, and both share a baseline at the bottom.
        GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanelLayout.setHorizontalGroup(
            buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(buttonPanelLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(okButton, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        buttonPanelLayout.setVerticalGroup(
            buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton)
                    .addComponent(okButton))
                .addContainerGap())
        );

        // An opaque white label, so the icon appears on a white banner.
        iconLabel.setBackground(new java.awt.Color(255, 255, 255));
        iconLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        iconLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource(strings[12])));
        iconLabel.setOpaque(true);

        promptLabel.setText(strings[10]);

        // The slot label is fixed at 134x20 through its minimum, preferred and maximum sizes, so
        // long slot names do not widen it.
        slotNameLabel.setFont(new java.awt.Font(strings[13], 0, 12));
        slotNameLabel.setText(strings[16]);
        // The border colour is read from the UIManager defaults under a key taken from the table.
        slotNameLabel.setBorder(javax.swing.BorderFactory.createLineBorder(javax.swing.UIManager.getDefaults().getColor(strings[2])));
        slotNameLabel.setMaximumSize(new java.awt.Dimension(134, 20));
        slotNameLabel.setMinimumSize(new java.awt.Dimension(134, 20));
        slotNameLabel.setPreferredSize(new java.awt.Dimension(134, 20));

        nameLabel.setText(strings[3]);

        // Unlike the slot label, only a preferred size is set here, so the layout may stretch this
        // label horizontally.
        basicSubjectLabel.setFont(new java.awt.Font(strings[7], 0, 12));
        basicSubjectLabel.setText(strings[8]);
        basicSubjectLabel.setBorder(javax.swing.BorderFactory.createLineBorder(javax.swing.UIManager.getDefaults().getColor(strings[5])));
        basicSubjectLabel.setPreferredSize(new java.awt.Dimension(134, 20));

        pinLabel.setText(strings[9]);

        // The field is fixed at 110x20, which leaves the stretchable gap before errorLabel to take
        // any extra width.
        passwordField.setFont(new java.awt.Font(strings[7], 0, 14));
        passwordField.setHorizontalAlignment(javax.swing.JPasswordField.LEFT);
        passwordField.setMaximumSize(new java.awt.Dimension(110, 20));
        passwordField.setMinimumSize(new java.awt.Dimension(110, 20));
        passwordField.setPreferredSize(new java.awt.Dimension(110, 20));

        errorLabel.setForeground(java.awt.Color.red);
        errorLabel.setText(strings[0]);

        serialValue.setFont(new java.awt.Font(strings[7], 0, 12));
        serialValue.setText(strings[4]);
        serialValue.setBorder(javax.swing.BorderFactory.createLineBorder(javax.swing.UIManager.getDefaults().getColor(strings[5])));
        serialValue.setPreferredSize(new java.awt.Dimension(134, 20));

        // In the horizontal layout, the PIN and prompt labels share a column ahead of the password
        // field and the slot name. The name label is followed by a 53 px gap and then the stacked
        // subject and serial labels.
        GroupLayout inputPanelLayout = new GroupLayout(inputPanel);
        inputPanel.setLayout(inputPanelLayout);
        inputPanelLayout.setHorizontalGroup(
            inputPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(inputPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(inputPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(inputPanelLayout.createSequentialGroup()
                        .addGroup(inputPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(pinLabel)
                            .addComponent(promptLabel))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(inputPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(inputPanelLayout.createSequentialGroup()
                                .addComponent(passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 61, Short.MAX_VALUE)
                                .addComponent(errorLabel))
                            .addComponent(slotNameLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addGroup(inputPanelLayout.createSequentialGroup()
                        .addComponent(nameLabel)
                        .addGap(53, 53, 53)
                        .addGroup(inputPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(serialValue, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(basicSubjectLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addContainerGap())
        );
        // Rows from top to bottom are prompt/slot, name/subject, serial, then PIN/field/error. An
        // 18 px gap separates the first two rows, and a gap of at least 18 px precedes the PIN
        // row.
        inputPanelLayout.setVerticalGroup(
            inputPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(inputPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(inputPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(slotNameLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(promptLabel))
                .addGap(18, 18, 18)
                .addGroup(inputPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(nameLabel)
                    .addComponent(basicSubjectLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(serialValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 18, Short.MAX_VALUE)
                .addGroup(inputPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(pinLabel)
                    .addComponent(passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(errorLabel))
                )
        );

        // The content pane puts the icon banner across the top (at least 462 px wide, 79 px high),
        // then the input panel with container gaps, then the button panel after a stretchable gap.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(iconLabel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 462, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(inputPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(iconLabel, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(inputPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        // pack sizes the window from the preferred sizes above, so it has to follow all setLayout
        // calls.
        pack();
    }// </editor-fold>

    /**
     * JPasswordField.getPassword returns a new char array, which the dialog keeps. Disposing it
     * ends the modal wait.
     */
    private void onOkPressed(ActionEvent e) {
        password = passwordField.getPassword();
        dispose();
    }

    /**
     * Sets null explicitly, so the result is empty after Cancel.
     */
    private void onCancelPressed(ActionEvent e) {
        password = null;
        dispose();
    }

    /**
     * Holds the PIN result. It is null until OK is pressed.
     */
    private char[] password;

    private javax.swing.JLabel basicSubjectLabel;

    private javax.swing.JPanel buttonPanel;

    private javax.swing.JButton cancelButton;

    private javax.swing.JLabel errorLabel;

    private javax.swing.JLabel iconLabel;

    private javax.swing.JPanel inputPanel;

    private javax.swing.JLabel nameLabel;

    private javax.swing.JButton okButton;

    private javax.swing.JPasswordField passwordField;

    private javax.swing.JLabel pinLabel;

    private javax.swing.JLabel promptLabel;

    /**
     * Filled only by the TokenDescription constructor.
     */
    private javax.swing.JLabel serialValue;

    private javax.swing.JLabel slotNameLabel;

    /**
     * Shared by all instances and filled once by the static block below. Indexes 0 to 16 are used.
     */
    private static final String[] strings;
    
    // The string table is stored XOR-masked; the first entry has a fixed length,
    // every further entry is preceded by its length.
    static {
        // Decodes into 17 slots. Each pass reads partLength characters starting at pos and XORs
        // every character with key ^ mask, where mask cycles through seven values by i % 7.
        String[] decoded = new String[17];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int partLength = 30;
        // Starting at -1 lets the pos++ at the top of the loop begin the first segment at index 0.
        int pos = -1;
        int key = 103;
        boolean secondData = false;
        while (true) {
            // After the first segment, this skips the length character that announced the current
            // segment.
            pos++;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 62;
                        break;
                    case 1:
                        mask = 30;
                        break;
                    case 2:
                        mask = 51;
                        break;
                    case 3:
                        mask = 28;
                        break;
                    case 4:
                        mask = 38;
                        break;
                    case 5:
                        mask = 121;
                        break;
                    default:
                        mask = 95;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            // Each decoded segment fills the next slot and is interned. A 17-segment limit holds,
            // since one more would overflow the array.
            decoded[count++] = new String(chars).intern();
            // pos now points just past the segment. If characters remain, that position holds the
            // next segment's length: for example a 30-character first segment ends at 30,
            // charAt(30) gives the next length, and the next pass starts at 31.
            pos += partLength;
            if (pos < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }
            // The loop ends once the second data string is also used up.
            if (secondData) {
                break;
            }
            // The first source is used up, so decoding moves on to a second string with its own
            // first length and key, restarting at -1.
            data = "";
            dataLength = data.length();
            partLength = 5;
            pos = -1;
            key = 93;
            secondData = true;
        }
        strings = decoded;
    }
}
