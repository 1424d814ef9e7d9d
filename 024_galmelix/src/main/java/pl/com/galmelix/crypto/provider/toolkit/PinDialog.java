/*
 * Shows a modal Swing dialog that asks for a PIN and shows which token, slot or key it is for.
 * Each constructor first calls initComponents, which creates every label, field and button and
 * gives them default texts from stringTable. The constructor then overwrites the labels with
 * details from a TokenDescription or a KeyCertInfo, and shows the red error label when error is
 * true. The OK and Cancel handlers store the result in password and dispose the dialog. After
 * that, getPassword gives the entered characters, or null if the dialog was cancelled or closed.
 * stringTable is filled once, when the class loads.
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

public class PinDialog extends BaseDialog {


    /**
     * initComponents must run before any label is touched, because the labels are only created
     * there.
     */
    public PinDialog( Frame owner, final TokenDescription tokenDescription, final boolean error ) {
        super( owner, true );
        initComponents();
        setLocationByScreen();
        errorLabel.setVisible( error );
        tokenNameLabel.setText( tokenDescription.getTokenName() );
        // The slot info is added after the slot name only when it is non-null and non-empty.
        // Otherwise the slot name is shown alone. The serial is written the same way on both
        // paths.
        if ( tokenDescription.getSlotInfo() != null && tokenDescription.getSlotInfo().length() > 0 ) {
          slotNameLabel.setText( tokenDescription.getSlotName() + stringTable[4] + tokenDescription.getSlotInfo() + "" );
          serialLabel.setText( tokenDescription.getSerial() );
        }
        else {
            slotNameLabel.setText(  tokenDescription.getSlotName() );
            serialLabel.setText( tokenDescription.getSerial() );
        }
    }

    /**
     * This variant describes a key rather than a token. It leaves serialLabel with the default
     * text that initComponents gave it, and it is positioned relative to the owner frame instead
     * of the screen.
     */
    public PinDialog( Frame owner, final KeyCertInfo keyCertInfo, final boolean error ) {
        super( owner, true );
        initComponents();
        setLocationByFrame( owner );
        errorLabel.setVisible( error );
        tokenNameLabel.setText( keyCertInfo.getSlotName() );
        // A key whose private part is locked shows a fixed table text instead of its subject.
        if ( ! keyCertInfo.hasLockedPrivateprovider() ) {
            slotNameLabel.setText( keyCertInfo.getBasicSubject() );
        }
        else {
            slotNameLabel.setText( stringTable[14] );
        }
    }

    /**
     * Returns the stored array itself, not a copy. It is null until OK is pressed, and it goes
     * back to null on Cancel. Closing the window with its close button leaves it unchanged.
     */
    public char[] getPassword() {
        return password;
    }

    /**
     * Holds the 17 UI strings used for titles, captions, font names, UIManager colour keys and the
     * icon resource path. It is assigned only at the end of the static initializer.
     */
    private static final String[] stringTable;

    // decodes the string table, stored as length-prefixed chunks in two parts with different seeds
    static {
        String[] strings = new String[17];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // This is the length of the first chunk. Every later chunk's length is read from the
        // character just before that chunk.
        char chunkLength = '\u001e';
        int pos = -1;
        // Each character is XORed with seed ^ mask. The seed stays fixed for a part, and the mask
        // cycles through seven values by position.
        int seed = 101;
        boolean lastPart = false;
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                case 0:
                    mask = 24;
                    break;
                case 1:
                    mask = 2;
                    break;
                case 2:
                    mask = 82;
                    break;
                case 3:
                    mask = 39;
                    break;
                case 4:
                    mask = 35;
                    break;
                case 5:
                    mask = 42;
                    break;
                default:
                    mask = 33;
                    break;
                }
                chars[i] = (char) (chars[i] ^ (seed ^ mask));
                i++;
            } while (i < chars.length);
            // Chunks are stored in order, so the index in stringTable is the position of the chunk
            // across both parts.
            strings[count++] = new String(chars).intern();
            // pos is moved past the chunk just decoded. If input remains, the character there is
            // the next length, and the loop's pos++ steps over it.
            if ((pos += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            // The second part reuses the loop with its own seed and first length. Finishing it
            // ends decoding.
            if (lastPart) {
                break;
            }
            lastPart = true;
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '\b';
            pos = -1;
            seed = 86;
        }
        stringTable = strings;
    }

    /**
     * Stays null unless onOkPressed runs.
     */
    private char[] password = null;

    private void initComponents() {
        buttonPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        iconLabel = new JLabel();
        formPanel = new JPanel();
        loginLabel = new JLabel();
        tokenNameLabel = new JLabel();
        captionLabel = new JLabel();
        slotNameLabel = new JLabel();
        pinLabel = new JLabel();
        pinField = new JPasswordField();
        errorLabel = new JLabel();
        serialLabel = new JLabel();

        // DISPOSE_ON_CLOSE closes the dialog without calling either handler, so password keeps its
        // current value.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(stringTable[6]);
        setModal(true);
        setResizable(false);

        okButton.setText(stringTable[7]);
        okButton.addActionListener(new OkButtonListener(this));

        cancelButton.setText(stringTable[11]);
        cancelButton.addActionListener(new CancelButtonListener(this));

        GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        // In GroupLayout, -2 is PREFERRED_SIZE and -1 is DEFAULT_SIZE. For example, (cancelButton,
        // -2, 81, -2) fixes each button at 81 pixels wide. The stretchable leading container gap
        // pushes Cancel, an 18-pixel gap and OK to the right edge.
        buttonPanelLayout.setHorizontalGroup(
            buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(buttonPanelLayout.createSequentialGroup()
                .addContainerGap(-1, Short.MAX_VALUE)
                .addComponent(cancelButton, -2, 81, -2)
                .addGap(18, 18, 18)
                .addComponent(okButton, -2, 81, -2)
                .addContainerGap())
        );
        buttonPanelLayout.setVerticalGroup(
            buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                .addContainerGap(-1, Short.MAX_VALUE)
                .addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(okButton)
                    .addComponent(cancelButton))
                .addContainerGap())
        );

        iconLabel.setBackground(new Color(255, 255, 255));
        iconLabel.setHorizontalAlignment(SwingConstants.LEFT);
        // The icon is loaded from a resource path in stringTable, resolved relative to this class.
        iconLabel.setIcon(new ImageIcon(((Object)this).getClass().getResource(stringTable[13])));
        iconLabel.setOpaque(true);

        loginLabel.setText(stringTable[15]);

        tokenNameLabel.setFont(new Font(stringTable[3], Font.PLAIN, 12)); // NOI18N
        tokenNameLabel.setText(stringTable[1]);
        // The border colour is looked up in the UIManager defaults under a key from the table. The
        // slot and serial labels use a different key.
        tokenNameLabel.setBorder(BorderFactory.createLineBorder(UIManager.getDefaults().getColor(stringTable[16])));
        // Setting the minimum, preferred and maximum size to the same value keeps the token name
        // box at 134 by 20 pixels.
        tokenNameLabel.setMaximumSize(new Dimension(134, 20));
        tokenNameLabel.setMinimumSize(new Dimension(134, 20));
        tokenNameLabel.setPreferredSize(new Dimension(134, 20));

        captionLabel.setText(stringTable[5]);

        slotNameLabel.setFont(new Font(stringTable[10], Font.PLAIN, 12)); // NOI18N
        slotNameLabel.setText(stringTable[2]);
        slotNameLabel.setBorder(BorderFactory.createLineBorder(UIManager.getDefaults().getColor(stringTable[8])));
        slotNameLabel.setPreferredSize(new Dimension(134, 20));

        pinLabel.setText(stringTable[9]);

        pinField.setFont(new Font(stringTable[10], Font.PLAIN, 14));
        pinField.setHorizontalAlignment(SwingConstants.LEFT);
        pinField.setMaximumSize(new Dimension(110, 20));
        pinField.setMinimumSize(new Dimension(110, 20));
        pinField.setPreferredSize(new Dimension(110, 20));

        errorLabel.setForeground(Color.red);
        errorLabel.setText(stringTable[0]);

        serialLabel.setFont(new Font(stringTable[10], Font.PLAIN, 12)); // NOI18N
        serialLabel.setText(stringTable[12]);
        serialLabel.setBorder(BorderFactory.createLineBorder(UIManager.getDefaults().getColor(stringTable[8])));
        serialLabel.setPreferredSize(new Dimension(134, 20));

        GroupLayout formPanelLayout = new GroupLayout(formPanel);
        formPanel.setLayout(formPanelLayout);
        // Horizontally, the login and PIN captions share a column before the token name and the
        // PIN field. The error label is pushed right by a gap of at least 61 pixels. On a separate
        // row group, the caption is followed by a fixed 53-pixel gap, and then by the slot and
        // serial labels, which stretch to fill the width.
        formPanelLayout.setHorizontalGroup(
            formPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(formPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(formPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(formPanelLayout.createSequentialGroup()
                        .addGroup(formPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(pinLabel)
                            .addComponent(loginLabel))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(formPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(formPanelLayout.createSequentialGroup()
                                .addComponent(pinField, -2, -1, -2)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 61, Short.MAX_VALUE)
                                .addComponent(errorLabel))
                            .addComponent(tokenNameLabel, -1, -1, Short.MAX_VALUE)))
                    .addGroup(formPanelLayout.createSequentialGroup()
                        .addComponent(captionLabel)
                        .addGap(53, 53, 53)
                        .addGroup(formPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(serialLabel, GroupLayout.Alignment.TRAILING, -1, -1, Short.MAX_VALUE)
                            .addComponent(slotNameLabel, -1, -1, Short.MAX_VALUE))))
                .addContainerGap())
        );
        // Vertically, the rows are: token name, an 18-pixel gap, caption and slot, serial, a
        // stretchable gap of at least 18 pixels, and then the PIN row with the error label on its
        // baseline.
        formPanelLayout.setVerticalGroup(
            formPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(formPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(formPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(tokenNameLabel, -2, -1, -2)
                    .addComponent(loginLabel))
                .addGap(18, 18, 18)
                .addGroup(formPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(captionLabel)
                    .addComponent(slotNameLabel, -2, -1, -2))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(serialLabel, -2, -1, -2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 18, Short.MAX_VALUE)
                .addGroup(formPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(pinLabel)
                    .addComponent(pinField, -2, -1, -2)
                    .addComponent(errorLabel))
            )
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The icon banner (preferred width 462) and the button panel span the full width. The form
        // is inset by container gaps on both sides.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(buttonPanel, -1, -1, Short.MAX_VALUE)
            .addComponent(iconLabel, GroupLayout.Alignment.TRAILING, -1, 462, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(formPanel, -1, -1, Short.MAX_VALUE)
                .addContainerGap())
        );
        // From top to bottom: the banner, fixed at 79 pixels tall, then the form, then the button
        // panel. Any spare height goes into the gap above the buttons.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(iconLabel, -2, 79, -2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(formPanel, -2, -1, -2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                .addComponent(buttonPanel, -2, -1, -2))
        );

        // Packing here gives the dialog its final size before the constructors position it.
        pack();
    }

    /**
     * JPasswordField hands out the typed characters as a char array. dispose then closes the modal
     * dialog.
     */
    private void onOkPressed(ActionEvent evt) {
        password = pinField.getPassword();
        dispose();
    }

    /**
     * Clearing password lets callers tell a cancel from a confirmed PIN, even after an earlier OK.
     */
    private void onCancelPressed(ActionEvent evt) {
        password = null;
        dispose();
    }

    // entry points for the button listeners
    static void handleCancel(PinDialog dialog, ActionEvent evt) {
        // Static and package-private, so other classes in this package can fire the private Cancel
        // handler on a given dialog.
        dialog.onCancelPressed(evt);
    }

    /**
     * Matches handleCancel, but for the OK handler, so the entered PIN gets stored.
     */
    static void handleOk(PinDialog dialog, ActionEvent evt) {
        dialog.onOkPressed(evt);
    }

    /**
     * These components are created in initComponents. The constructors depend on them being
     * non-null once it returns.
     */
    private JPanel buttonPanel;
    private JButton cancelButton;
    private JLabel captionLabel;
    private JLabel errorLabel;
    private JPanel formPanel;
    private JLabel iconLabel;
    private JLabel loginLabel;
    private JButton okButton;
    private JPasswordField pinField;
    private JLabel pinLabel;
    private JLabel serialLabel;
    private JLabel slotNameLabel;
    private JLabel tokenNameLabel;
    
}
