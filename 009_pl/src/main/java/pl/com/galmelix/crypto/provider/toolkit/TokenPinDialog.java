/*
 * Shows a modal Swing dialog that asks for a token PIN and displays the slot or model name, the
 * key subject or token serial, and an optional red lock warning. Each constructor builds the
 * components through initComponents, positions the dialog, then fills the labels from its
 * argument. The OK and Cancel handlers store the outcome in the password field and dispose the
 * dialog, and callers read it through getPassword once the modal dialog closes. Every fixed text,
 * font name, colour key and the icon path come from the strings table that the static initializer
 * fills when the class loads.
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
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.swing.dialog.BaseDialog;

public class TokenPinDialog extends BaseDialog {
    /**
     * Stays null until OK is pressed, so null after closing means the user cancelled or closed the
     * window.
     */
    private char[] password = null;

    /**
     * Used for a key with a known certificate; the dialog is centred on the parent frame, and
     * detailLabel keeps the placeholder text set in initComponents.
     */
    public TokenPinDialog(Frame parent, KeyCertInfo keyCertInfo, boolean lockWarning) {
        super(parent, true);
        initComponents();
        centerOnFrame(parent);
        // This must follow initComponents, because warningLabel, slotLabel and subjectLabel are
        // only created there and would be null before it.
        warningLabel.setVisible(lockWarning);
        slotLabel.setText(keyCertInfo.getSlotName());
        // A locked private key shows a fixed table text instead of the certificate subject.
        if (keyCertInfo.hasLockedPrivateprovider()) {
            subjectLabel.setText(strings[0]);
        } else {
            subjectLabel.setText(keyCertInfo.getBasicSubject());
        }
    }

    /**
     * Used when only the token is known; this variant centres on the screen even though a parent
     * frame is given.
     */
    public TokenPinDialog(Frame parent, TokenDescription tokenDescription,
            boolean lockWarning) {
        super(parent, true);
        initComponents();
        centerOnScreen();
        warningLabel.setVisible(lockWarning);
        slotLabel.setText(tokenDescription.getModel());
        // A null or empty alias shows the serial alone; otherwise the label reads serial, then the
        // separator text strings[1], then the alias, for example "1234" plus strings[1] plus
        // "main".
        if (tokenDescription.getAlias() != null && tokenDescription.getAlias().length() > 0) {
            subjectLabel.setText(tokenDescription.getSerial() + strings[1]
                    + tokenDescription.getAlias() + "");
        } else {
            subjectLabel.setText(tokenDescription.getSerial());
        }
        detailLabel.setText(tokenDescription.getName());
    }

    /**
     * Returns the field's own array, not a copy, so a caller that clears it after use also clears
     * the dialog's copy; null means no PIN was confirmed.
     */
    public char[] getPassword() {
        return password;
    }


    /**
     * Creates every component, applies texts from the strings table and stacks three regions with
     * GroupLayout: the icon banner on top, the form in the middle and the buttons at the bottom;
     * pack then sizes the window to the preferred layout.
     */
    private void initComponents() {
        buttonPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        iconLabel = new JLabel();
        formPanel = new JPanel();
        slotCaption = new JLabel();
        slotLabel = new JLabel();
        subjectCaption = new JLabel();
        subjectLabel = new JLabel();
        pinCaption = new JLabel();
        pinField = new JPasswordField();
        warningLabel = new JLabel();
        detailLabel = new JLabel();

        // Closing through the window frame disposes the dialog without calling onCancel, so
        // password keeps its earlier value, which is null unless OK already ran.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(strings[12]); // NOI18N
        setModal(true);
        setResizable(false);

        okButton.setText(strings[6]); // NOI18N
        okButton.addActionListener(new OkListener(this));

        cancelButton.setText(strings[16]); // NOI18N
        cancelButton.addActionListener(new CancelListener(this));

        // Pushes the buttons to the right with a stretchable leading gap, then Cancel, an 18 pixel
        // gap and OK, each fixed at 81 pixels wide.
        GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanelLayout.setHorizontalGroup(
            buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(buttonPanelLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(okButton, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        // Aligns both buttons on their text baseline and pushes them to the bottom of the panel.
        buttonPanelLayout.setVerticalGroup(
            buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(okButton)
                    .addComponent(cancelButton))
                .addContainerGap())
        );

        iconLabel.setBackground(new Color(255, 255, 255));
        iconLabel.setHorizontalAlignment(SwingConstants.LEFT);
        // The resource path is resolved relative to this class's package by getResource.
        iconLabel.setIcon(new ImageIcon(getClass().getResource(strings[11]))); // NOI18N
        iconLabel.setOpaque(true);

        slotCaption.setText(strings[4]); // NOI18N

        slotLabel.setFont(new Font(strings[2], Font.PLAIN, 12)); // NOI18N
        slotLabel.setText(strings[7]); // NOI18N
        // The border colour is read from the look-and-feel defaults under a key taken from the
        // table, so it follows the installed UIManager theme.
        slotLabel.setBorder(BorderFactory.createLineBorder(UIManager.getDefaults().getColor(strings[15])));
        // Unlike the subject and detail labels, which set only a preferred size, the slot label
        // also fixes its minimum and maximum at 134 by 20.
        slotLabel.setMaximumSize(new Dimension(134, 20));
        slotLabel.setMinimumSize(new Dimension(134, 20));
        slotLabel.setPreferredSize(new Dimension(134, 20));

        subjectCaption.setText(strings[3]); // NOI18N

        subjectLabel.setFont(new Font(strings[8], Font.PLAIN, 12)); // NOI18N
        subjectLabel.setText(strings[13]); // NOI18N
        subjectLabel.setBorder(BorderFactory.createLineBorder(UIManager.getDefaults().getColor(strings[14])));
        subjectLabel.setPreferredSize(new Dimension(134, 20));

        pinCaption.setText(strings[9]); // NOI18N

        pinField.setFont(new Font(strings[8], Font.PLAIN, 14)); // NOI18N
        pinField.setHorizontalAlignment(JTextField.LEFT);
        pinField.setMaximumSize(new Dimension(110, 20));
        pinField.setMinimumSize(new Dimension(110, 20));
        pinField.setPreferredSize(new Dimension(110, 20));

        warningLabel.setForeground(Color.red);
        warningLabel.setText(strings[10]); // NOI18N

        detailLabel.setFont(new Font(strings[8], Font.PLAIN, 12)); // NOI18N
        detailLabel.setText(strings[5]); // NOI18N
        detailLabel.setBorder(BorderFactory.createLineBorder(UIManager.getDefaults().getColor(strings[14])));
        detailLabel.setPreferredSize(new Dimension(134, 20));

        // Horizontally, the slot and PIN captions share a column with their values beside them,
        // and the PIN row puts a gap of at least 61 pixels between the field and the warning; the
        // subject row uses a fixed 53 pixel gap before the stacked subject and detail labels.
        GroupLayout formPanelLayout = new GroupLayout(formPanel);
        formPanel.setLayout(formPanelLayout);
        formPanelLayout.setHorizontalGroup(
            formPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(formPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(formPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(formPanelLayout.createSequentialGroup()
                        .addGroup(formPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(pinCaption)
                            .addComponent(slotCaption))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(formPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(formPanelLayout.createSequentialGroup()
                                .addComponent(pinField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 61, Short.MAX_VALUE)
                                .addComponent(warningLabel))
                            .addComponent(slotLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addGroup(formPanelLayout.createSequentialGroup()
                        .addComponent(subjectCaption)
                        .addGap(53, 53, 53)
                        .addGroup(formPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(detailLabel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(subjectLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addContainerGap())
        );
        // Vertically, the rows run slot, an 18 pixel gap, subject, detail, a gap of at least 18
        // pixels, then the PIN row with the warning on its baseline.
        formPanelLayout.setVerticalGroup(
            formPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(formPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(formPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(slotLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(slotCaption))
                .addGap(18, 18, 18)
                .addGroup(formPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(subjectCaption)
                    .addComponent(subjectLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(detailLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 18, Short.MAX_VALUE)
                .addGroup(formPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(pinCaption)
                    .addComponent(pinField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(warningLabel)))
        );

        // The icon banner spans the full width with a preferred width of 462 pixels and a fixed
        // height of 79, which sets the dialog's default width.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(iconLabel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 462, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(formPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(iconLabel, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(formPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        pack();
    }


    /**
     * JPasswordField returns a new array for each call, and an empty field yields a zero-length
     * array rather than null, so callers can tell an empty PIN from a cancel.
     */
    private void onOk(ActionEvent evt) {
        password = pinField.getPassword();
        dispose();
    }

    /**
     * Clearing password here means a PIN confirmed earlier is not returned after a later cancel.
     */
    private void onCancel(ActionEvent evt) {
        password = null;
        dispose();
    }

    // Entry points for the button listeners in this package
    static void cancel(TokenPinDialog dialog, ActionEvent evt) {
        dialog.onCancel(evt);
    }

    static void ok(TokenPinDialog dialog, ActionEvent evt) {
        dialog.onOk(evt);
    }

    private JButton cancelButton;
    private JLabel detailLabel;
    private JPanel buttonPanel;
    private JButton okButton;
    private JLabel warningLabel;
    private JLabel iconLabel;
    private JLabel pinCaption;
    private JLabel slotCaption;
    private JLabel subjectCaption;
    private JPanel formPanel;
    private JPasswordField pinField;
    private JLabel slotLabel;
    private JLabel subjectLabel;

    /**
     * Holds 17 texts indexed directly by initComponents and the constructors; it is filled once in
     * the static initializer below.
     */
    private static final String[] strings;

    static {
        // Decodes two length-prefixed blocks of XOR-masked strings
        String[] decoded = new String[17];
        // Next free slot in decoded; it rises by one per chunk across both blocks, so together
        // they must produce at most 17 chunks or the store throws ArrayIndexOutOfBoundsException.
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        // The first chunk's length is given here, 12 for the first block, since no length
        // character precedes it; each later chunk's length is the character just before it.
        char chunkLength = '\f';
        // Starts at -1 because the loop increments first, which also steps past each length
        // character read at the end of the previous pass.
        int position = -1;
        // Per-block key, 47 for the first block and 108 for the second, combined with the position
        // mask below.
        int key = 47;
        boolean secondBlock = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask repeats with period 7 over the chunk index, so index 0 and index 7 use
                // the same value 3.
                switch (index % 7) {
                    case 0:
                        mask = 3;
                        break;
                    case 1:
                        mask = 92;
                        break;
                    case 2:
                        mask = 45;
                        break;
                    case 3:
                        mask = 44;
                        break;
                    case 4:
                        mask = 104;
                        break;
                    case 5:
                        mask = 119;
                        break;
                    default:
                        mask = 16;
                        break;
                }
                // The effective mask is key XOR mask, for example 47 ^ 3 = 44 at index 0 and 47 ^
                // 92 = 115 at index 1 in the first block.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interning makes repeated texts share one String instance.
            decoded[count++] = new String(chars).intern();
            // After skipping the chunk, position points at the next length character if any
            // remains; reading it sets the size of the next chunk.
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            // Once the second block is exhausted, decoding ends.
            if (secondBlock) {
                break;
            }
            // Resets the state for the second block: its own source text, a first chunk length of
            // 35 and key 108.
            encoded = "";
            encodedLength = ""
                    .length();
            chunkLength = '#';
            position = -1;
            key = 108;
            secondBlock = true;
        }
        // The static final field is assigned exactly once, after both blocks are decoded.
        strings = decoded;
    }
}
