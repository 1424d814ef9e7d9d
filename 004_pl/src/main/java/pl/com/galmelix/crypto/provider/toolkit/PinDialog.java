package pl.com.galmelix.crypto.provider.toolkit;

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

public class PinDialog extends BaseDialog {

    private char[] password = null;
    private JButton cancelButton;
    private JLabel tokenLabel;
    private JPanel buttonPanel;
    private JButton okButton;
    private JLabel errorLabel;
    private JLabel iconLabel;
    private JLabel passwordLabel;
    private JLabel pinLabel;
    private JLabel serialLabel;
    private JPanel passwordPanel;
    private JPasswordField passwordField;
    private JLabel manufacturerLabel;
    private JLabel descriptionLabel;
    private static final String[] strings;

    // Decodes the string table.
    static {
        String[] decoded = new String[17];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '#';
        int offset = -1;
        int key = 26;
        boolean lastPart = false;
        while (true) {
            offset++;
            char[] chars = data.substring(offset, offset + partLength).toCharArray();
            int position = 0;
            do {
                int mask;
                switch (position % 7) {
                    case 0:
                        mask = 53;
                        break;
                    case 1:
                        mask = 100;
                        break;
                    case 2:
                        mask = 13;
                        break;
                    case 3:
                        mask = 59;
                        break;
                    case 4:
                        mask = 27;
                        break;
                    case 5:
                        mask = 53;
                        break;
                    default:
                        mask = 41;
                        break;
                }
                chars[position] = (char) (chars[position] ^ (key ^ mask));
                position++;
            } while (position < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += partLength) < dataLength) {
                partLength = data.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            partLength = '\u0006';
            offset = -1;
            key = 93;
            lastPart = true;
        }
        strings = decoded;
    }

    public PinDialog(Frame parent, KeyCertInfo certificate, boolean error) {
        super(parent, true);
        initComponents();
        setLocationByFrame(parent);
        errorLabel.setVisible(error);
        manufacturerLabel.setText(certificate.getSlotName());
        if (!certificate.hasLockedPrivateprovider())
            descriptionLabel.setText(certificate.getBasicSubject());
        else
            descriptionLabel.setText(strings[10]);
    }
    
    public PinDialog(Frame parent, TokenDescription tokenDescription, boolean error) {
        super(parent, true);
        initComponents();
        setLocationByScreen();
        errorLabel.setVisible(error);
        manufacturerLabel.setText(tokenDescription.getSlotManufacturer());
        if (tokenDescription.getModuleSerialNumber() != null && tokenDescription.getModuleSerialNumber().length() > 0)
            descriptionLabel.setText(tokenDescription.getSlotDescription() + strings[16] + tokenDescription.getModuleSerialNumber()+"");
        else
            descriptionLabel.setText(tokenDescription.getSlotDescription());
        tokenLabel.setText(tokenDescription.getTokenLabel());
    }

    public char[] getPassword() {
        return password;
    }

    private void initComponents() {
        buttonPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        iconLabel = new JLabel();
        passwordPanel = new JPanel();
        pinLabel = new JLabel();
        manufacturerLabel = new JLabel();
        serialLabel = new JLabel();
        descriptionLabel = new JLabel();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        errorLabel = new JLabel();
        tokenLabel = new JLabel();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(strings[12]);
        setModal(true);
        setResizable(false);

        okButton.setText(strings[5]);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onOk(evt);
            }
        });

        cancelButton.setText(strings[2]);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onCancel(evt);
            }
        });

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
        iconLabel.setIcon(new ImageIcon(getClass().getResource(strings[13])));
        iconLabel.setOpaque(true);

        pinLabel.setText(strings[11]);

        manufacturerLabel.setFont(new Font(strings[9], 0, 12));
        manufacturerLabel.setText(strings[6]);
        manufacturerLabel.setBorder(BorderFactory.createLineBorder(UIManager.getDefaults().getColor(strings[0])));
        manufacturerLabel.setMaximumSize(new Dimension(134, 20));
        manufacturerLabel.setMinimumSize(new Dimension(134, 20));
        manufacturerLabel.setPreferredSize(new Dimension(134, 20));

        serialLabel.setText(strings[7]);

        descriptionLabel.setFont(new Font(strings[15], 0, 12));
        descriptionLabel.setText(strings[3]);
        descriptionLabel.setBorder(BorderFactory.createLineBorder(UIManager.getDefaults().getColor(strings[1])));
        descriptionLabel.setPreferredSize(new Dimension(134, 20));

        passwordLabel.setText(strings[4]);

        passwordField.setFont(new Font(strings[15], 0, 14));
        passwordField.setHorizontalAlignment(SwingConstants.LEFT);
        passwordField.setMaximumSize(new Dimension(110, 20));
        passwordField.setMinimumSize(new Dimension(110, 20));
        passwordField.setPreferredSize(new Dimension(110, 20));

        errorLabel.setForeground(Color.red);
        errorLabel.setText(strings[8]);

        tokenLabel.setFont(new Font(strings[15], 0, 12));
        tokenLabel.setText(strings[14]);
        tokenLabel.setBorder(BorderFactory.createLineBorder(UIManager.getDefaults().getColor(strings[1])));
        tokenLabel.setPreferredSize(new Dimension(134, 20));

        GroupLayout passwordPanelLayout = new GroupLayout(passwordPanel);
        passwordPanel.setLayout(passwordPanelLayout);
        passwordPanelLayout.setHorizontalGroup(
                passwordPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(passwordPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(passwordPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(passwordPanelLayout.createSequentialGroup()
                                                .addGroup(passwordPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(passwordLabel)
                                                        .addComponent(pinLabel))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(passwordPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addGroup(passwordPanelLayout.createSequentialGroup()
                                                                .addComponent(passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 61, Short.MAX_VALUE)
                                                                .addComponent(errorLabel))
                                                        .addComponent(manufacturerLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                                        .addGroup(passwordPanelLayout.createSequentialGroup()
                                                .addComponent(serialLabel)
                                                .addGap(53, 53, 53)
                                                .addGroup(passwordPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(tokenLabel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(descriptionLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                                .addContainerGap())
        );
        passwordPanelLayout.setVerticalGroup(
                passwordPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(passwordPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(passwordPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(manufacturerLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(pinLabel))
                                .addGap(18, 18, 18)
                                .addGroup(passwordPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(serialLabel)
                                        .addComponent(descriptionLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(tokenLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 18, Short.MAX_VALUE)
                                .addGroup(passwordPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(passwordLabel)
                                        .addComponent(passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(errorLabel)))
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(iconLabel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 462, Short.MAX_VALUE)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(passwordPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(iconLabel, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(passwordPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        pack();
    }

    private void onOk(ActionEvent evt) {
        password = passwordField.getPassword();
        dispose();
    }

    private void onCancel(ActionEvent evt) {
        password = null;
        dispose();
    }

}
