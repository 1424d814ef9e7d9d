/*
 * A Swing dialog that collects a display name and a library file path, then registers that file as
 * a hardware provider when confirmed. The constructor builds four stacked panels, sets the title
 * from the given config's type, and pre-fills the name field. Confirming goes through onOk, which
 * checks the KeySelectionDialog marker and the two fields, builds a HardwareProvider and
 * LibraryEntry from the file, and pushes the resulting entry list back to a FileListDialog parent.
 * Static bridge methods give the listener objects access to private handlers and fields. Every
 * visible label is looked up through MessageManager using keys from the string table built in the
 * static initializer.
 */
package pl.com.galmelix.digitalsignature.dialog;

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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import pl.com.galmelix.crypto.library.gui.dialogs.FileListDialog;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.provider.HardwareProvider;
import pl.com.galmelix.crypto.provider.LibraryEntry;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.crypto.settings.ProviderSettings;
import pl.com.galmelix.crypto.settings.LibraryConfig;
import pl.com.galmelix.crypto.settings.Settings;

public class AddProviderDialog extends BaseDialog {
    /**
     * Kept from the constructor; in this class it is read only by updateTitle.
     */
    private LibraryConfig settings;
    private JButton okButton;
    private JButton cancelButton;
    private JLabel helpLabel;
    private JTextField nameField;
    private JTextField fileField;
    private JButton browseButton;
    /**
     * Read and written only through the static getProviderName and setProviderName bridges.
     */
    private String providerName;

    public AddProviderDialog(JDialog parent, boolean modal, LibraryConfig settings) {
        super(parent, modal);
        setResizable(false);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.settings = settings;
        updateTitle(settings);

        JPanel p1 = new JPanel();
        (((FlowLayout) p1.getLayout())).setAlignment(FlowLayout.LEFT);
        JPanel helpLabelPanel = new JPanel();
        (((FlowLayout) helpLabelPanel.getLayout())).setAlignment(FlowLayout.LEFT);
        JPanel p3 = new JPanel();
        (((FlowLayout) p3.getLayout())).setAlignment(FlowLayout.LEFT);
        // Read before the dialog is built and written back incremented at the end of the
        // constructor, only when getInstances() is non-null.
        int initState = KeySelectionDialog.getInitState();
        JPanel p4 = new JPanel();

        GroupLayout layout = new GroupLayout(getContentPane());

        // All four panels share one column; the false flag stops the parallel group from resizing,
        // and the trailing gap absorbs any extra width.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                        .addComponent(p4, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(p3, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(helpLabelPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(p1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap(5, Short.MAX_VALUE))
        );

        // Each panel is fixed at a preferred height of 44, with unrelated gaps after the name row
        // and the help row and a related gap between them.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(p1, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(helpLabelPanel, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(p3, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(p4, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(5, Short.MAX_VALUE))
        );

        okButton = new JButton(MessageManager.getMessage(strings[13]));
        okButton.addActionListener(new OkListener(this));
        p4.add(okButton);

        cancelButton = new JButton(MessageManager.getMessage(strings[6]));
        cancelButton.addActionListener(new CancelListener(this));
        p4.add(cancelButton);

        helpLabelPanel.add(new JLabel(MessageManager.getMessage(strings[11])));

        helpLabel = new JLabel(MessageManager.getMessage(strings[10]));
        helpLabel.setForeground(Color.BLUE.darker());
        helpLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        helpLabel.addMouseListener(new LinkClickListener(this));
        helpLabelPanel.add(helpLabel);

        p1.add(new JLabel(MessageManager.getMessage(strings[7])));
        nameField = new JTextField();
        p1.add(nameField);
        nameField.setColumns(60);

        fileField = new JTextField();
        fileField.setHorizontalAlignment(SwingConstants.LEFT);
        p3.add(fileField);
        fileField.setColumns(70);
        browseButton = new JButton(MessageManager.getMessage(strings[0]));
        browseButton.addActionListener(new BrowseListener(this));
        p3.add(browseButton);

        getContentPane().setLayout(layout);
        // Making OK the default button lets Enter confirm; pack must follow the layout and all
        // component additions so the size reflects the 60- and 70-column fields before centering
        // on the parent.
        getRootPane().setDefaultButton(okButton);
        pack();
        bindEscapeKey();
        centerOnDialog(parent);

        // Set after pack, so the default name does not affect the computed dialog size.
        nameField.setText(strings[8]);

        if (getInstances() != null) {
            ++initState;
            KeySelectionDialog.setInitState(initState);
        }
    }


    private void onCancel(ActionEvent event) {
        dispose();
    }

    /**
     * Closes without registering in four cases: the marker is 0, either field is empty,
     * Settings.getInstance() is null, or canOpenProvider rejects the library. In every path the
     * dialog is disposed at the end.
     */
    private void onOk(ActionEvent event) {
        int initFlag = KeySelectionDialog.getInitMarker();
        String name = nameField.getText().trim();
        if (initFlag == 0) {
            dispose();
            return;
        }
        // The emptiness test uses the trimmed text, so a name of only spaces is replaced by a
        // default; the later checks read the untrimmed field.
        if (name.length() < 1) {
            nameField.setText(strings[12]);
        }
        String path = fileField.getText();
        if (path == null || fileField.getText().isEmpty()
                || nameField.getText() == null || nameField.getText().isEmpty()) {
            dispose();
            return;
        }
        Settings settings = Settings.getInstance();
        List response = null;
        if (settings != null) {
            try {
                File file = new File(fileField.getText());
                // The provider is built from the file URI while the library entry is built from
                // the file URL and the typed name.
                HardwareProvider provider = new HardwareProvider(strings[5], file.toURI());
                LibraryEntry library = new LibraryEntry(nameField.getText(), file.toURL());
                if (ProviderSettings.canOpenProvider(library)) {
                    ProviderManager.addExtraProvider(provider);
                    // Only this call yields a response; if it never runs, response stays null and
                    // the parent is not updated.
                    response = ProviderSettings.addProvider(library);
                }
            } catch (MalformedURLException malformedURLException) {
                // A malformed URL is only printed, leaving response null so the dialog closes
                // without changing the parent.
                malformedURLException.printStackTrace();
            }
            // The class comparison is exact, so a subclass of FileListDialog as parent is not
            // updated.
            if (getParent().getClass().equals(FileListDialog.class) && response != null) {
                ((FileListDialog) (this.getParent())).setEntries(response);
            }
        }
        dispose();
    }

    /**
     * Reached through handleBrowse; the SaveFileAction runs later on the event dispatch thread
     * rather than inside the button event.
     */
    private void scheduleRefresh(ActionEvent event) {
        SwingUtilities.invokeLater(new SaveFileAction(this, this));
    }

    /**
     * With a nonzero marker, type 1 gives strings[4], type 2 gives strings[1], and any other type
     * gives strings[2]. With marker 0, type 1 first sets strings[1] but does not return, so
     * strings[2] always ends up as the title.
     */
    private void updateTitle(LibraryConfig settings) {
        int initFlag = KeySelectionDialog.getInitMarker();
        int state = settings.getType();
        int expected = 1;
        if (initFlag != 0) {
            if (state == expected) {
                setTitle(MessageManager.getMessage(strings[4]));
                return;
            }
            state = settings.getType();
            expected = 2;
        }
        if (state == expected) {
            setTitle(MessageManager.getMessage(strings[1]));
            if (initFlag != 0) {
                return;
            }
        }
        setTitle(MessageManager.getMessage(strings[2]));
    }

    /**
     * Splits on the system property named by strings[3] taken literally, keeps the last segment,
     * then cuts it at the first match of strings[9], which is used as a regular expression and not
     * quoted.
     */
    private String extractName(String name) {
        String[] parts = name.split(Pattern.quote(System.getProperty(strings[3])));
        return parts[parts.length - 1].split(strings[9])[0];
    }

    /**
     * These static bridges take the dialog as an explicit argument, so the listener objects built
     * with this can reach private handlers and fields.
     */
    static void handleOk(AddProviderDialog dialog, ActionEvent event) {
        dialog.onOk(event);
    }

    static void handleCancel(AddProviderDialog dialog, ActionEvent event) {
        dialog.onCancel(event);
    }

    static void handleBrowse(AddProviderDialog dialog, ActionEvent event) {
        dialog.scheduleRefresh(event);
    }

    static String getProviderName(AddProviderDialog dialog) {
        return dialog.providerName;
    }

    /**
     * Returns the value it stored, so callers can assign and use it in one expression.
     */
    static String setProviderName(AddProviderDialog dialog, String providerName) {
        dialog.providerName = providerName;
        return providerName;
    }

    static JTextField getFileField(AddProviderDialog dialog) {
        return dialog.fileField;
    }

    static String extractFileName(AddProviderDialog dialog, String name) {
        return dialog.extractName(name);
    }

    static JTextField getNameField(AddProviderDialog dialog) {
        return dialog.nameField;
    }

    /**
     * Filled once by the static block below, before any constructor can index into it.
     */
    private static final String[] strings;

    // Decodes the dialog's string table from two length-prefixed encoded blocks.
    static {
        // Both blocks together must produce at most 14 entries, because position indexes this
        // fixed array.
        String[] container = new String[14];
        int position = 0;
        String name = "";
        int length = "".length();
        char c = '\u0012';
        int i = -1;
        int key = 111;
        boolean secondBlock = false;

        while (true) {
            i++;
            // Each segment is c characters long, starting just after the character that gave its
            // length.
            String s = name.substring(i, i + c);
            char[] arr = s.toCharArray();
            int counter = 0;
            do {
                int mask;
                // The XOR value cycles through seven masks by index modulo 7 and is combined with
                // the block key; for example, index 8 uses mask 74, giving 111 ^ 74 in the first
                // block.
                switch (counter % 7) {
                    case 0:
                        mask = 16;
                        break;
                    case 1:
                        mask = 74;
                        break;
                    case 2:
                        mask = 113;
                        break;
                    case 3:
                        mask = 45;
                        break;
                    case 4:
                        mask = 25;
                        break;
                    case 5:
                        mask = 111;
                        break;
                    default:
                        mask = 123;
                        break;
                }
                arr[counter] = (char) (arr[counter] ^ (key ^ mask));
                counter++;
            } while (counter < arr.length);
            // Interning makes equal decoded strings share one instance.
            container[position++] = new String(arr).intern();

            // After a segment, the next character, if any, gives the next segment's length; once
            // the first block runs out, the second block starts with key 51 and an initial length
            // of 26, and the loop ends when the second block is exhausted.
            if ((i += c) < length) {
                c = name.charAt(i);
            } else if (!secondBlock) {
                name = "";
                length = "".length();
                c = '\u001a';
                i = -1;
                key = 51;
                secondBlock = true;
            } else {
                break;
            }
        }
        strings = container;
    }

}
