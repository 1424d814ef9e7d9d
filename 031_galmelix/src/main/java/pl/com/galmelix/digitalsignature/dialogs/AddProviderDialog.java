package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.provider.HardwareProvider;
import pl.com.galmelix.crypto.provider.ProviderInfo;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.crypto.settings.ProviderStore;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.crypto.settings.SettingsContext;

public class AddProviderDialog extends BaseDialog {

    private JButton browseButton;
    private JButton cancelButton;
    private JLabel linkLabel;
    private JButton okButton;
    private String selectedPath;
    private SettingsContext settings;

    //<editor-fold defaultstate="collapsed" desc="Components declarations">
    private JTextField nameField, pathField;
    //</editor-fold>

    public AddProviderDialog(JDialog parent, boolean isModal, SettingsContext settingsTo) {
        super(parent, isModal);

        this.setResizable(false);
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        settings = settingsTo;
        updateTitle(settings);

        //<editor-fold defaultstate="collapsed" desc="Panels">
        JPanel fieldPanel0 = new JPanel();
        ((FlowLayout) fieldPanel0.getLayout()).setAlignment(FlowLayout.LEFT);
        JPanel fieldPanel1 = new JPanel();
        ((FlowLayout) fieldPanel1.getLayout()).setAlignment(FlowLayout.LEFT);
        JPanel fieldPanel2 = new JPanel();
        ((FlowLayout) fieldPanel2.getLayout()).setAlignment(FlowLayout.LEFT);

        JPanel buttonPanel = new JPanel();
        //</editor-fold>

        //<editor-fold defaultstate="collapsed" desc="Layout">
        GroupLayout layout = new GroupLayout(this.getContentPane());
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                .addComponent(buttonPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(fieldPanel2, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(fieldPanel1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(fieldPanel0, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(5, Short.MAX_VALUE)));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(fieldPanel0, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(fieldPanel1, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(fieldPanel2, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(5, Short.MAX_VALUE)));
        //</editor-fold>

        //<editor-fold defaultstate="collapsed" desc="Button panel">
        okButton = new JButton(MessageManager.getMessage(texts[10]));
        okButton.addActionListener(new OkAction(this));
        buttonPanel.add(okButton);
        cancelButton = new JButton(MessageManager.getMessage(texts[12]));
        cancelButton.addActionListener(new CancelAction(this));
        buttonPanel.add(cancelButton);
        //</editor-fold>

        //<editor-fold defaultstate="collapsed" desc="Field panel1">
        fieldPanel1.add(new JLabel(MessageManager.getMessage(texts[9])));
        linkLabel = new JLabel(MessageManager.getMessage(texts[13]));
        linkLabel.setForeground(Color.BLUE.darker());
        linkLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        linkLabel.addMouseListener(new LinkOpener(this));
        fieldPanel1.add(linkLabel);
        //</editor-fold>

        //<editor-fold defaultstate="collapsed" desc="Field panel0">
        fieldPanel0.add(new JLabel(MessageManager.getMessage(texts[1])));
        nameField = new JTextField();
        fieldPanel0.add(nameField);
        nameField.setColumns(60);
        //</editor-fold>

        //<editor-fold defaultstate="collapsed" desc="Field panel2">
        pathField = new JTextField();
        pathField.setHorizontalAlignment(JTextField.LEFT);
        fieldPanel2.add(pathField);
        pathField.setColumns(70);

        //<editor-fold defaultstate="collapsed" desc="Browse button">
        browseButton = new JButton(MessageManager.getMessage(texts[3]));
        browseButton.addActionListener(new BrowseAction(this));
        fieldPanel2.add(browseButton);
        //</editor-fold>
        //</editor-fold>

        this.getContentPane().setLayout(layout);

        this.getRootPane().setDefaultButton(okButton);
        this.pack();
        bindEscapeKey();

        centerOn(parent);
        nameField.setText(texts[6]);

        if (BaseDialog.getSharedStrings() == null) {
            DialogRegistry.setHolder(new BaseDialog[2]);
        }
    }

    //<editor-fold defaultstate="collapsed" desc="Actions">
    private String fileNameOf(String namePath) {
        String[] parts = namePath.split(Pattern.quote(System.getProperty(texts[7])));
        parts = parts[parts.length - 1].split(texts[8]);
        return parts[0];
    }

    private void closeDialog(ActionEvent evt) {
        this.dispose();
    }

    private void confirm(ActionEvent evt) {

        BaseDialog[] holder = DialogRegistry.getHolder();

        String name = nameField.getText().trim();
        if (holder != null) {
            if (name.length() < 1) {
                nameField.setText(texts[11]);
            }

            String path = pathField.getText();
            if (path != null) {
                if (!pathField.getText().isEmpty()) {
                    if (nameField.getText() != null) {
                        if (!nameField.getText().isEmpty()) {

                            Settings mSettings = Settings.getInstance();
                            List list = null;
                            if (mSettings != null) {

                                try
                                {
                                    File providerFile = new File(pathField.getText());
                                    HardwareProvider provider = new HardwareProvider(texts[0], providerFile.toURI());

                                    ProviderInfo providerInfo = new ProviderInfo(nameField.getText(), providerFile.toURL());

                                    if (ProviderStore.addProvider(providerInfo)) {
                                        ProviderManager.addExtraProvider(providerInfo == null ? provider : provider);
                                        list = ProviderStore.getKeys(providerInfo);
                                    }
                                }
                                catch (MalformedURLException ex) {
                                    ex.printStackTrace();
                                }

                                if (getParent().getClass().equals(KeyListDialog.class) && list != null) {
                                    ((KeyListDialog) getParent()).refreshList(list);
                                }
                            }

                            this.dispose();
                            return;
                        }
                    }
                }
            }
        }

        // The dialog is closed also when a field is left empty.
        this.dispose();
    }

    private void showHelp(ActionEvent evt) {
        SwingUtilities.invokeLater(new SaveFileTask(this, this));
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Utilities">
    private void updateTitle(SettingsContext settingsTo) {
        BaseDialog[] holder = DialogRegistry.getHolder();

        int type = settingsTo.getType();
        int expected = 1;
        if (holder != null) {
            if (type == expected) {
                this.setTitle(MessageManager.getMessage(texts[5]));
                return;
            }

            type = settingsTo.getType();
            expected = 2;
        }

        if (type == expected) {
            this.setTitle(MessageManager.getMessage(texts[4]));
            if (holder != null) {
                return;
            }
        }

        this.setTitle(MessageManager.getMessage(texts[2]));
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Access for listener classes">
    static void confirm(AddProviderDialog dialog, ActionEvent evt) {
        dialog.confirm(evt);
    }

    static void closeDialog(AddProviderDialog dialog, ActionEvent evt) {
        dialog.closeDialog(evt);
    }

    static void showHelp(AddProviderDialog dialog, ActionEvent evt) {
        dialog.showHelp(evt);
    }

    static String getSelectedPath(AddProviderDialog dialog) {
        return dialog.selectedPath;
    }

    static String setSelectedPath(AddProviderDialog dialog, String selectedPath) {
        dialog.selectedPath = selectedPath;
        return selectedPath;
    }

    static JTextField getPathField(AddProviderDialog dialog) {
        return dialog.pathField;
    }

    static String fileNameOf(AddProviderDialog dialog, String namePath) {
        return dialog.fileNameOf(namePath);
    }

    static JTextField getNameField(AddProviderDialog dialog) {
        return dialog.nameField;
    }
    //</editor-fold>

    private static final String[] texts;

    static {
        String[] decoded = new String[14];
        int count = 0;
        count = decode("", '\u000e', 13, decoded, count);
        decode("", '\u0006', 99, decoded, count);
        texts = decoded;
    }

    // Reads length-prefixed chunks from the blob and unmasks each one into target.
    private static int decode(String blob, int firstLength, int key, String[] target, int count) {
        int[] masks = {88, 68, 22, 1, 116, 98, 72};
        int length = firstLength;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = blob.substring(pos, pos + length).toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (key ^ masks[index % 7]));
                index++;
            } while (index < chars.length);
            target[count++] = new String(chars).intern();
            pos += length;
            if (pos >= blob.length()) {
                return count;
            }
            length = blob.charAt(pos);
        }
    }
}
