/*
 * Modal Swing dialog that asks for the password of one key and hands back the typed characters. It
 * shows a slot or issuer line, a subject line and a detail line, read from a KeyCertInfo or a
 * KeyEntry, plus an error line that can be shown or hidden. Every label text, font name, colour
 * key and icon path comes from the strings table, which the static initializer fills once by
 * XOR-decoding packed chunks through decode. A constructor builds the widgets with initComponents,
 * positions the dialog, then replaces the placeholder texts. The caller shows the dialog, which
 * blocks because it is modal, and then reads getPassword.
 */
package pl.com.galmelix.crypto.provider.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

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

public class PasswordDialog extends BaseDialog {

    /**
     * Decoded texts indexed by position. The constructors and initComponents read indices 0 to 16,
     * so the order in which chunks are decoded fixes which text sits at each index.
     */
    private static final String[] strings;

    // Unpacks the two length-prefixed string blocks, each XOR-masked with its own key
    static {
        String[] values = new String[17];
        int count = 0;
        String packed = "";
        // Only the first chunk has a fixed length; each later chunk is preceded by one char whose
        // code is its length. Trace: the first pass reads chars 0 to 21, pos becomes 22, the char
        // at 22 gives the next size, and the next pass starts at 23 after pos++.
        int size = 22;
        // Starts at -1 so the increment at the top of the loop lands on 0 for the first chunk, and
        // on later passes steps past the length char.
        int pos = -1;
        while (true) {
            pos++;
            values[count++] = decode(packed.substring(pos, pos + size), 123);
            pos += size;
            // Stops when no length char follows the chunk just read.
            if (pos >= packed.length()) {
                break;
            }
            size = packed.charAt(pos);
        }
        // The second block repeats the same walk with a first chunk of 12 and key 8. count keeps
        // running, so its texts follow the first block's texts in values.
        packed = "";
        size = 12;
        pos = -1;
        while (true) {
            pos++;
            values[count++] = decode(packed.substring(pos, pos + size), 8);
            pos += size;
            if (pos >= packed.length()) {
                break;
            }
            size = packed.charAt(pos);
        }
        strings = values;
    }

    /**
     * XORs each char with key ^ mask, where mask cycles through seven values by index % 7, so
     * index 7 reuses the mask of index 0. Example: with key 123 at index 0, the char is XORed with
     * 123 ^ 89 = 34. Applying it twice restores the input. The result is interned, so equal
     * decoded texts share one instance.
     */
    private static String decode(String value, int key) {
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 89;
                    break;
                case 1:
                    mask = 8;
                    break;
                case 2:
                    mask = 20;
                    break;
                case 3:
                    mask = 73;
                    break;
                case 4:
                    mask = 82;
                    break;
                case 5:
                    mask = 90;
                    break;
                default:
                    mask = 20;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    private JPanel buttonPanel;

    private JButton okButton;

    private JButton cancelButton;

    private JLabel iconLabel;

    private JPanel inputPanel;

    private JLabel slotLabel;

    private JLabel slotValueLabel;

    private JLabel subjectLabel;

    private JLabel subjectValueLabel;

    private JLabel passwordLabel;

    private JPasswordField passwordField;

    private JLabel errorLabel;

    private JLabel detailLabel;

    /**
     * Builds the dialog for a KeyCertInfo, centred on parent. invalid only sets whether errorLabel
     * is visible. When hasLockedPrivateprovider is true, the subject line shows a fixed text
     * instead of the subject. detailLabel keeps the text that initComponents gave it.
     */
    public PasswordDialog(Frame parent, KeyCertInfo certInfo, boolean invalid) {
        super(parent, true);
        // Must run before any setText below, because it creates the labels; the texts it sets are
        // placeholders that these lines replace.
        initComponents();
        centerOnFrame(parent);
        errorLabel.setVisible(invalid);
        slotValueLabel.setText(certInfo.getSlotName());
        if (!certInfo.hasLockedPrivateprovider()) {
            subjectValueLabel.setText(certInfo.getBasicSubject());
        } else {
            subjectValueLabel.setText(strings[10]);
        }
    }

    /**
     * Variant for a KeyEntry, centred on the screen rather than on parent. The top value line
     * shows the issuer DN, the subject line shows the subject DN, and the detail line shows the
     * display name.
     */
    public PasswordDialog(Frame parent, KeyEntry entry, boolean invalid) {
        super(parent, true);
        initComponents();
        centerOnScreen();
        errorLabel.setVisible(invalid);
        slotValueLabel.setText(entry.getIssuerDn());
        // A non-empty label is appended to the subject DN after strings[9]. A null or empty label
        // leaves the subject DN alone, with no separator.
        if (entry.getLabel() != null && entry.getLabel().length() > 0) {
            subjectValueLabel.setText(new StringBuilder(String.valueOf(entry.getSubjectDn())).append(strings[9]).append(entry.getLabel()).toString());
        } else {
            subjectValueLabel.setText(entry.getSubjectDn());
        }
        detailLabel.setText(entry.getDisplayName());
    }

    /**
     * Result slot: stays null until OK is pressed, and handleCancel resets it to null.
     */
    private char[] password = null;

    /**
     * Read after the modal dialog closes. null means Cancel was pressed or the window was closed;
     * an empty array means OK was pressed with an empty field. The array is returned as is, not
     * copied.
     */
    public char[] getPassword() {
        return password;
    }

    /**
     * Creates every widget, then stacks three areas in the content pane: the icon label at a fixed
     * height of 79, inputPanel with the value rows and the password row, and buttonPanel at the
     * bottom. pack sizes the dialog from these layouts, so it must stay last.
     */
    private void initComponents() {
        this.buttonPanel = new JPanel();
        this.okButton = new JButton();
        this.cancelButton = new JButton();
        this.iconLabel = new JLabel();
        this.inputPanel = new JPanel();
        this.slotLabel = new JLabel();
        this.slotValueLabel = new JLabel();
        this.subjectLabel = new JLabel();
        this.subjectValueLabel = new JLabel();
        this.passwordLabel = new JLabel();
        this.passwordField = new JPasswordField();
        this.errorLabel = new JLabel();
        this.detailLabel = new JLabel();
        // Closing through the window decoration disposes the dialog without calling handleOk or
        // handleCancel, so password keeps its prior value.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(strings[15]);
        setModal(true);
        setResizable(false);
        this.okButton.setText(strings[7]);
        this.okButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                handleOk(evt);
            }
        });
        this.cancelButton.setText(strings[11]);
        this.cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                handleCancel(evt);
            }
        });
        GroupLayout buttonPanelLayout = new GroupLayout(this.buttonPanel);
        this.buttonPanel.setLayout(buttonPanelLayout);
        // The leading gap stretches to Short.MAX_VALUE, which pushes Cancel and OK, each 81 wide
        // and 18 apart, to the right edge.
        buttonPanelLayout.setHorizontalGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(buttonPanelLayout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(this.cancelButton, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18).addComponent(this.okButton, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE).addContainerGap()));
        buttonPanelLayout.setVerticalGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.okButton).addComponent(this.cancelButton)).addContainerGap()));
        this.iconLabel.setBackground(new Color(255, 255, 255));
        this.iconLabel.setHorizontalAlignment(SwingConstants.LEFT);
        // The icon is loaded as a classpath resource relative to this class.
        this.iconLabel.setIcon(new ImageIcon(getClass().getResource(strings[1])));
        this.iconLabel.setOpaque(true);
        this.slotLabel.setText(strings[16]);
        this.slotValueLabel.setFont(new Font(strings[2], Font.PLAIN, 12));
        this.slotValueLabel.setText(strings[0]);
        this.slotValueLabel.setBorder(BorderFactory.createLineBorder(UIManager.getDefaults().getColor(strings[3])));
        this.slotValueLabel.setMaximumSize(new Dimension(134, 20));
        this.slotValueLabel.setMinimumSize(new Dimension(134, 20));
        this.slotValueLabel.setPreferredSize(new Dimension(134, 20));
        this.subjectLabel.setText(strings[13]);
        this.subjectValueLabel.setFont(new Font(strings[6], Font.PLAIN, 12));
        this.subjectValueLabel.setText(strings[12]);
        this.subjectValueLabel.setBorder(BorderFactory.createLineBorder(UIManager.getDefaults().getColor(strings[8])));
        this.subjectValueLabel.setPreferredSize(new Dimension(134, 20));
        this.passwordLabel.setText(strings[4]);
        this.passwordField.setFont(new Font(strings[6], Font.PLAIN, 14));
        this.passwordField.setHorizontalAlignment(SwingConstants.LEFT);
        this.passwordField.setMaximumSize(new Dimension(110, 20));
        this.passwordField.setMinimumSize(new Dimension(110, 20));
        this.passwordField.setPreferredSize(new Dimension(110, 20));
        this.errorLabel.setForeground(Color.red);
        // errorLabel sits on the password row; the constructors set its visibility from invalid.
        this.errorLabel.setText(strings[14]);
        this.detailLabel.setFont(new Font(strings[6], Font.PLAIN, 12));
        this.detailLabel.setText(strings[5]);
        this.detailLabel.setBorder(BorderFactory.createLineBorder(UIManager.getDefaults().getColor(strings[8])));
        this.detailLabel.setPreferredSize(new Dimension(134, 20));
        GroupLayout inputPanelLayout = new GroupLayout(this.inputPanel);
        this.inputPanel.setLayout(inputPanelLayout);
        // Horizontally, the slot and password rows share one label column. The password field is
        // followed by a gap that prefers 61 and can grow, then the error label. The subject row
        // uses its own fixed 53 gap, with the subject value and detail lines stacked to its right.
        inputPanelLayout.setHorizontalGroup(inputPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(inputPanelLayout.createSequentialGroup().addContainerGap().addGroup(inputPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(inputPanelLayout.createSequentialGroup().addGroup(inputPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.passwordLabel).addComponent(this.slotLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(inputPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(inputPanelLayout.createSequentialGroup().addComponent(this.passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 61, Short.MAX_VALUE).addComponent(this.errorLabel)).addComponent(this.slotValueLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))).addGroup(inputPanelLayout.createSequentialGroup().addComponent(this.subjectLabel).addGap(53, 53, 53).addGroup(inputPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.detailLabel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(this.subjectValueLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))).addContainerGap()));
        // Vertically: the slot row, an 18 gap, the subject row, the detail line, then a gap that
        // prefers 18 and can grow before the password row.
        inputPanelLayout.setVerticalGroup(inputPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(inputPanelLayout.createSequentialGroup().addContainerGap().addGroup(inputPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.slotValueLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(this.slotLabel)).addGap(18, 18, 18).addGroup(inputPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.subjectLabel).addComponent(this.subjectValueLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.detailLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 18, Short.MAX_VALUE).addGroup(inputPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.passwordLabel).addComponent(this.passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(this.errorLabel))));
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.buttonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(this.iconLabel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 462, Short.MAX_VALUE).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(this.inputPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(this.iconLabel, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.inputPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(this.buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
        pack();
    }

    private void handleOk(ActionEvent evt) {
        // JPasswordField.getPassword returns a fresh char array, so later edits to the field do
        // not change the stored value.
        this.password = this.passwordField.getPassword();
        // dispose ends the modal wait and returns control to the code that showed the dialog.
        dispose();
    }

    private void handleCancel(ActionEvent evt) {
        // Clearing the slot here makes a cancel read as null even if the field held text.
        this.password = null;
        dispose();
    }
}
