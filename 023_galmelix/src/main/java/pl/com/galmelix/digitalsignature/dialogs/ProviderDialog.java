/*
 * Builds a Swing dialog where the user enters a display name and a library file path for a
 * hardware provider, then registers that provider when confirmed. The constructor lays out four
 * left-aligned rows (name, label with link, path with browse button, OK and help buttons) and
 * attaches a listener object to each control. Those listeners reach back into the dialog's private
 * members through the static pass-through methods at the end of the class. On confirm, both
 * provider objects are built from the one chosen file, and certificates are handed to the parent
 * only when registration succeeds. Visible texts come from the static labels table, mostly by way
 * of MessageManager lookups.
 */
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
import javax.swing.WindowConstants;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.provider.HardwareProvider;
import pl.com.galmelix.crypto.provider.ProviderLibrary;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.crypto.settings.ProviderSettings;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.crypto.settings.SettingsHelper;

public class ProviderDialog extends BaseDialog {

    /**
     * Set once in the static block from the message for labels[13], and read only through
     * getTitleText.
     */
    private static final String title;

    private JTextField nameField;
    private JButton okButton;
    private JButton helpButton;
    private JButton browseButton;
    private JTextField filePathField;
    /**
     * Written and read only through setSelectedPath and getSelectedPath, which the listener
     * classes call.
     */
    private String selectedPath;
    private JLabel linkLabel;
    private ProviderSettings settings;

    /**
     * Fixed 15-entry table filled by the static block; entries are used either as MessageManager
     * keys or directly, as the default name, the fallback name, the provider id, a system property
     * name and a split pattern.
     */
    private static final String[] labels;

    // Decodes the packed string table: two packed strings, each split into length-prefixed chunks
    static
    {
        // count grows by one per decoded chunk, so the packed input must yield exactly as many
        // chunks as there are slots.
        final String[] decoded = new String[15];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = 2;
        int pos = -1;
        int key = 68;
        boolean secondPart = false;
        while (true) {
            // The pre-increment skips the length character that precedes every chunk after the
            // first; starting at -1 makes the first chunk begin at 0, with its length taken from
            // chunkLength instead.
            pos++;
            final char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles with period 7 over the position inside the chunk, and each
                // character is XORed with key ^ mask; for position 0 in the first part that is 68
                // ^ 71 = 3.
                switch (index % 7) {
                    case 0:
                        mask = 71;
                        break;
                    case 1:
                        mask = 3;
                        break;
                    case 2:
                        mask = 122;
                        break;
                    case 3:
                        mask = 63;
                        break;
                    case 4:
                        mask = 119;
                        break;
                    case 5:
                        mask = 116;
                        break;
                    default:
                        mask = 38;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // After moving past the chunk, any remaining input begins with the next chunk's
            // length, stored as a char and used as its numeric value.
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            // The end of the second part stops the loop; the end of the first part switches to the
            // second packed string, whose first chunk length is '\'' (39), and to key 59.
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\'';
            pos = -1;
            key = 59;
            secondPart = true;
        }
        labels = decoded;
        // Resolved here, after the table is filled, because it depends on labels[13].
        title = MessageManager.getMessage(labels[13]);
    }

    /**
     * settings must be non-null, since updateTitle reads its type before any control is built.
     */
    public  ProviderDialog(JDialog parent, boolean modal, ProviderSettings settings)
    {
        super(parent, modal);

        setResizable(false);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        this.settings = settings;

        updateTitle(settings);

        JPanel panel1 = new JPanel();
        ((FlowLayout) panel1.getLayout()).setAlignment(FlowLayout.LEFT);
        JPanel panel2 = new JPanel();
        ((FlowLayout) panel2.getLayout()).setAlignment(FlowLayout.LEFT);
        JPanel panel3 = new JPanel();
        ((FlowLayout) panel3.getLayout()).setAlignment(FlowLayout.LEFT);
        JPanel panel4 = new JPanel();

        GroupLayout layout = new GroupLayout(getContentPane());

        layout.setHorizontalGroup( layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                .addComponent(panel4, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(panel3, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(panel2, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(panel1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addContainerGap(5, Short.MAX_VALUE))
        );
        // Every row is pinned to 44 pixels high; unrelated gaps separate the name row and the
        // button row from their neighbours, and a smaller related gap joins the link row to the
        // path row.
        layout.setVerticalGroup( layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(panel1, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(panel2, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(panel3, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(panel4, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(5, Short.MAX_VALUE))
        );

        okButton = new JButton(MessageManager.getMessage(labels[5]));
        okButton.addActionListener(new OkButtonListener(this));
        panel4.add(okButton);

        helpButton = new JButton(MessageManager.getMessage(labels[10]));
        helpButton.addActionListener(new HelpButtonListener(this));
        panel4.add(helpButton);

        panel2.add(new JLabel(MessageManager.getMessage(labels[11])));

        linkLabel = new JLabel(MessageManager.getMessage(labels[7]));
        linkLabel.setForeground(Color.BLUE.darker());
        linkLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        linkLabel.addMouseListener(new LinkLabelMouseListener(this));
        panel2.add(linkLabel);

        panel1.add(new JLabel(MessageManager.getMessage(labels[4])));

        nameField = new JTextField();
        panel1.add(nameField);
        nameField.setColumns(60);

        filePathField = new JTextField();
        filePathField.setHorizontalAlignment(JTextField.LEFT);
        panel3.add(filePathField);
        filePathField.setColumns(70);

        browseButton = new JButton(MessageManager.getMessage(labels[2]));
        browseButton.addActionListener(new BrowseButtonListener(this));
        panel3.add(browseButton);

        getContentPane().setLayout(layout);
        // Pressing Enter anywhere in the dialog fires the OK button's listener.
        getRootPane().setDefaultButton(okButton);

        pack();

        completeSetup();
        placeRelativeTo(parent);

        // The default name is set last, so onConfirm sees it unless the user edits the field.
        nameField.setText(labels[8]);
    }

    private void close(ActionEvent event)
    {
        dispose();
    }

    private void onConfirm(ActionEvent event) {
        // A blank or whitespace-only name is replaced with the fallback, so the name check below
        // tests that fallback rather than the user's spaces.
        if (nameField.getText().trim().length() < 1)
            nameField.setText(labels[1]);

        // With an empty path nothing is registered, but the dialog still closes below.
        if (filePathField.getText() != null
                && !filePathField.getText().isEmpty()
                && nameField.getText() != null
                && !nameField.getText().isEmpty())
        {
            Settings instance = Settings.getInstance();
            // Stays null when there is no Settings instance, when toURL fails, or when addProvider
            // rejects the library; the parent is then left unchanged.
            List certs = null;
            if (instance != null)
            {
                try
                {
                    File file = new File(filePathField.getText());
                    // The same file feeds both objects, as a URI and as a URL; the
                    // HardwareProvider is created here but reaches ProviderManager only if the
                    // library is accepted.
                    HardwareProvider provider = new HardwareProvider(labels[12], file.toURI());
                    ProviderLibrary hwProvider = new ProviderLibrary(nameField.getText(), file.toURL());

                    if (SettingsHelper.addProvider(hwProvider))
                    {
                        ProviderManager.addExtraProvider(provider);
                        certs = SettingsHelper.getCertificates(hwProvider);
                    }
                }
                catch (MalformedURLException ex)
                {
                    // The error is only printed; control continues to the parent check with certs
                    // still null.
                    ex.printStackTrace();
                }

                // This is an exact class comparison, so an instance of a subclass does not receive
                // the certificates.
                if (getParent().getClass().equals(CertificateSelectionPanel.class) && certs != null)
                {
                    ((CertificateSelectionPanel) getParent()).addCertificates(certs);
                }
            }
        }

        // Runs on every path, whether or not anything was registered.
        dispose();
    }

    private void onHelp(ActionEvent event)
    {
        // The help task is queued to run later on the event dispatch thread instead of inside this
        // listener call.
        SwingUtilities.invokeLater(new HelpTask(this, this));
    }

    private void updateTitle(ProviderSettings settings)
    {
        // Type 1 and type 2 each have their own title key; every other value gets the default
        // title.
        if (settings.getType() == 1)
        {
            setTitle(MessageManager.getMessage(labels[14]));
        } else if (settings.getType() == 2)
        {
            setTitle(MessageManager.getMessage(labels[3]));
        }else
        {
            setTitle(MessageManager.getMessage(labels[9]));
        }
    }

    private String extractName(String path)
    {
        // The separator is taken from the system property named by labels[6] and quoted, so its
        // characters match literally rather than as regex syntax.
        String[] parsedPathField = path.split(Pattern.quote(System.getProperty(labels[6])));

        // Keeps the last path segment and then the part of it before the first match of labels[0];
        // for example, segments a, b and c.d give c.d, which is then cut at that match.
        return parsedPathField[parsedPathField.length - 1].split(labels[0])[0];
    }

    // Accessors used by the listener and task classes of this dialog
    static void callOnConfirm(ProviderDialog dialog, ActionEvent event)
    {
        // Static pass-throughs give the listener and task classes access to this dialog's private
        // methods and fields.
        dialog.onConfirm(event);
    }

    static void callClose(ProviderDialog dialog, ActionEvent event)
    {
        dialog.close(event);
    }

    static String getTitleText()
    {
        return title;
    }

    static void callOnHelp(ProviderDialog dialog, ActionEvent event)
    {
        dialog.onHelp(event);
    }

    static String getSelectedPath(ProviderDialog dialog)
    {
        return dialog.selectedPath;
    }

    /**
     * Returns the stored value so the caller can use it in the same expression.
     */
    static String setSelectedPath(ProviderDialog dialog, String selectedPath)
    {
        dialog.selectedPath = selectedPath;
        return selectedPath;
    }

    static JTextField getFilePathField(ProviderDialog dialog)
    {
        return dialog.filePathField;
    }

    static String callExtractName(ProviderDialog dialog, String path)
    {
        return dialog.extractName(path);
    }

    static JTextField getNameField(ProviderDialog dialog)
    {
        return dialog.nameField;
    }

}
