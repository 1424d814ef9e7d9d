/*
 * Modal dialog that shows the configured library entries as clickable rows with name and path
 * columns. Through it the user selects rows, removes the selected entries, opens a KeyFileDialog
 * to add one, and saves the list through ProviderSettings. The entry list and the selected-index
 * list are shared with EntryClickListener through package-level static accessors. Selected indices
 * are positions in entries and are reset whenever setEntries rebuilds the rows. Several methods
 * check the static flags array and skip their work when it is null.
 */
package pl.com.galmelix.crypto.library.gui.signing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.provider.LibraryEntry;
import pl.com.galmelix.crypto.settings.SigningLibraryConfig;
import pl.com.galmelix.crypto.settings.ProviderSettings;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.crypto.settings.LibraryConfig;
import pl.com.galmelix.crypto.library.gui.dialogs.DialogResult;
import pl.com.galmelix.digitalsignature.dialogs.EscapableDialog;

public class KeyListDialog extends EscapableDialog {
    /**
     * Shared by all instances. The static initializer sets it to a one-element array, and
     * SigningDialogs.showSigning may replace it; only whether it is null is checked here.
     */
    private static int[] flags;
    private static final Color defaultBackground;
    private static final Color selectedBackground;
    /**
     * Seven keys indexed by position, which initComponents passes to MessageManager for the title,
     * the two column headers and the four button texts.
     */
    private static final String[] messageKeys;
    static {
        // decodes the message keys
        String[] keys = new String[7];
        int index = 0;
        setFlags(new int[1]);
        String encoded = "";
        int encodedLength = "".length();
        // Each pass starts with a first segment of 19 characters and its own seed, 78 here and 17
        // in the second pass.
        int segmentLength = 19;
        int pointer = -1;
        int seed = 78;
        boolean lastPart = false;
        while (true) {
            pointer++;
            char[] charsArray = encoded.substring(pointer, pointer + segmentLength).toCharArray();
            int charCounter = 0;
            do {
                int mask;
                // The mask cycles through a fixed table of seven values, chosen by the character's
                // position within the segment modulo 7.
                switch (charCounter % 7) {
                    case 0:
                        mask = 116;
                        break;
                    case 1:
                        mask = 116;
                        break;
                    case 2:
                        mask = 50;
                        break;
                    case 3:
                        mask = 92;
                        break;
                    case 4:
                        mask = 76;
                        break;
                    case 5:
                        mask = 105;
                        break;
                    default:
                        mask = 32;
                        break;
                }
                charsArray[charCounter] = (char) (charsArray[charCounter] ^ (seed ^ mask));
                charCounter++;
            } while (charCounter < charsArray.length);
            // Each decoded segment fills the next slot of keys, so the order of segments fixes
            // which index holds which key.
            keys[index++] = new String(charsArray).intern();
            // After a segment, the pointer lands on the character that holds the next segment's
            // length, and reading continues while that position is inside the encoded data.
            pointer += segmentLength;
            if (pointer < encodedLength) {
                segmentLength = encoded.charAt(pointer);
                continue;
            }
            // The second pass runs once with a new seed, and the loop ends after it is exhausted.
            if (lastPart) {
                break;
            }
            lastPart = true;
            encoded = "";
            encodedLength = "".length();
            segmentLength = 19;
            pointer = -1;
            seed = 17;
        }
        messageKeys = keys;
        // Taken from SystemColor so rows follow the platform theme; EntryClickListener compares a
        // row's background with defaultBackground by equality to decide whether it is selected.
        defaultBackground = SystemColor.text;
        selectedBackground = SystemColor.lightGray;
    }
    JPanel listPanel;
    JPanel buttonPanel;
    JPanel entryPanel;
    JScrollPane scrollPane;
    private JButton addButton;
    private JButton removeButton;
    private JButton cancelButton;
    private JButton saveButton;
    GroupLayout layout;
    /**
     * Holds the caller's list itself, which onRemove modifies in place.
     */
    private List<LibraryEntry> entries;
    private List<Integer> selectedIndices;
    /**
     * Stays CANCELED unless onCancel or onAdd overwrites it; onSave does not change it.
     */
    private DialogResult result = DialogResult.CANCELED;
    public KeyListDialog(JFrame parent, boolean modal, List<LibraryEntry> entries) {
        super(parent, modal);
        initComponents(entries);
    }
    /**
     * Builds the components and centers on the parent only when flags is non-null and the parent
     * is non-null; when flags is null, components are not built but centering still runs.
     */
    public KeyListDialog(JDialog parent, boolean modal, List<LibraryEntry> entries) {
        super(parent, modal);
        if(flags != null) {
            initComponents(entries);
            if(parent == null) {
                return;
            }
        }
        centerOn(parent);
    }
    private void initComponents(List<LibraryEntry> entries) {
        addWindowListener(new KeyListWindowListener(this));
        this.entries = entries;
        // Selection starts empty, so indices stored later always refer to the entries list
        // assigned just above.
        selectedIndices = new ArrayList<Integer>();
        setTitle(MessageManager.getMessage(messageKeys[5]));
        listPanel = new JPanel();
        buttonPanel = new JPanel();
        ((FlowLayout) buttonPanel.getLayout()).setAlignment(FlowLayout.RIGHT);
        final JPanel headline = new JPanel();
        headline.setBackground(SystemColor.text);
        entryPanel = new JPanel();
        entryPanel.setAutoscrolls(true);
        entryPanel.setLayout(new BoxLayout(entryPanel, BoxLayout.Y_AXIS));
        entryPanel.setBackground(SystemColor.text);
        scrollPane = new JScrollPane(entryPanel);
        scrollPane.setPreferredSize(new Dimension(835, 200));
        // One row per entry in list order, so row order matches the entry indices returned by
        // indexOf.
        for(int i = 0; i < entries.size(); i++) {
            JPanel clientPanel = createEntryPanel(entries.get(i));
            entryPanel.add(clientPanel);
        }
        listPanel.add(this.scrollPane);

        // Stacks the headline, the scrolling list and the button bar vertically, each with a
        // preferred width of 835, matching the 180 plus 645 header columns.
        layout = new GroupLayout(getContentPane());
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addComponent(listPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 835, Short.MAX_VALUE)
                                                .addComponent(headline, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 835, Short.MAX_VALUE)
                                        .addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, 835, Short.MAX_VALUE)
                                )
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(headline, GroupLayout.PREFERRED_SIZE, 37, GroupLayout.PREFERRED_SIZE)
                                .addGap(18)
                                .addComponent(listPanel, GroupLayout.DEFAULT_SIZE, 228, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
        );

        JLabel nameTitleLabel = new JLabel(MessageManager.getMessage(messageKeys[3]));
        nameTitleLabel.setPreferredSize(new Dimension(180, 30));
        nameTitleLabel.setMaximumSize(new Dimension(180, 30));
        nameTitleLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        headline.add(nameTitleLabel);
        JLabel pathTitleLabel = new JLabel(MessageManager.getMessage(messageKeys[0]));
        pathTitleLabel.setPreferredSize(new Dimension(645, 30));
        pathTitleLabel.setMaximumSize(new Dimension(645, 30));
        pathTitleLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        headline.add(pathTitleLabel);

        // Buttons are added in the order Save, Cancel, Remove, Add, and the panel's right-aligned
        // FlowLayout packs them to its right edge.
        saveButton = new JButton(MessageManager.getMessage(messageKeys[2]));
        saveButton.addActionListener(this::onSave);
        buttonPanel.add(saveButton);
        cancelButton = new JButton(MessageManager.getMessage(messageKeys[4]));
        cancelButton.addActionListener(this::onCancel);
        buttonPanel.add(cancelButton);
        removeButton = new JButton(MessageManager.getMessage(messageKeys[6]));
        removeButton.addActionListener(this::onRemove);
        buttonPanel.add(removeButton);
        addButton = new JButton(MessageManager.getMessage(messageKeys[1]));
        addButton.addActionListener(this::onAdd);
        buttonPanel.add(addButton);
        getContentPane().setLayout(layout);
        setSize(700, 300);
        setResizable(false);
        // pack replaces the 700x300 size set above with the layout's preferred size.
        pack();
        bindEscapeKey();
    }
    private void onCancel(ActionEvent e) {
        result = DialogResult.CANCELED;
        dispose();
    }
    /**
     * Saves the current entries, including any removals made in this dialog.
     */
    private void onSave(ActionEvent e) {
        ProviderSettings.saveProviders(entries);
        dispose();
    }
    /**
     * Collects the entry objects first and removes them afterwards, because removing by index
     * inside the loop would shift later positions. With entries [A, B, C] and selection [0, 2],
     * removing index 0 first would move C to index 1. Rebuilding through setEntries then clears
     * the selection.
     */
    private void onRemove(ActionEvent e) {
        int[] flagsCopy = flags;
        List<LibraryEntry> deletingList = new ArrayList<>();
        for(int i = 0; i < selectedIndices.size(); i++) {
            if(flagsCopy == null) {
                break;
            }
            deletingList.add(entries.get(selectedIndices.get(i)));
        }
        for(LibraryEntry entry : deletingList) {
            entries.remove(entry);
            if(flagsCopy == null) {
                return;
            }
        }
        setEntries(entries);
    }
    /**
     * Uses the signing library config from Settings when it exists, otherwise a fresh
     * SigningLibraryConfig with type 0, and takes the dialog result from the KeyFileDialog.
     */
    private void onAdd(ActionEvent e) {
        Settings settings = Settings.getInstance();
        LibraryConfig params;
        if(settings != null && settings.getSigning() != null) {
            params = settings.getSigning().getLibraryConfig();
        } else {
            params = new SigningLibraryConfig();
            params.setType(0);
        }
        KeyFileDialog keyFileDialog = new KeyFileDialog(this, true, params);
        keyFileDialog.setVisible(true);
        result = keyFileDialog.getResult();
        keyFileDialog.dispose();
    }
    /**
     * Replaces the list, clears the selection and rebuilds every row. A null list leaves the panel
     * empty. revalidate and repaint are needed because rows change after the dialog may already be
     * shown.
     */
    public void setEntries(List<LibraryEntry> entries) {
        int[] flagsCopy = flags;
        this.entries = entries;
        selectedIndices = new ArrayList<>();
        entryPanel.removeAll();
        if(flagsCopy != null) {
            if(entries != null) {
                for(LibraryEntry entry : entries) {
                    entryPanel.add(createEntryPanel(entry));
                    if(flagsCopy == null) {
                        return;
                    }
                }
            }
            entryPanel.revalidate();
            entryPanel.repaint();
        }
    }
    /**
     * Builds a row holding a 180-wide name label and the path label as the component at index 1,
     * the position EntryClickListener reads. Each row gets its own click listener bound to this
     * dialog. A null entry yields null.
     */
    private JPanel createEntryPanel(LibraryEntry entry) {
        if(entry == null) {
            return null;
        }
        JPanel entryPanel = new JPanel();
        entryPanel.setBackground(defaultBackground);
        entryPanel.setPreferredSize(new Dimension(810,25));
        entryPanel.setMaximumSize(new Dimension(835, 25));
        final JLabel nameLabel = new JLabel(entry.getName());
        nameLabel.setPreferredSize(new Dimension(180, 25));
        nameLabel.setMaximumSize(new Dimension(180, 25));
        nameLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        entryPanel.add(nameLabel);
        JLabel pathLabel = new JLabel(entry.getLocation().getPath());
        pathLabel.setPreferredSize(new Dimension(620, 25));
        pathLabel.setMaximumSize(new Dimension(645, 25));
        pathLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        entryPanel.add(pathLabel);
        entryPanel.addMouseListener(new EntryClickListener(this));
        return entryPanel;
    }
    /**
     * Linear scan that returns the first entry whose location path equals the URI path, or null if
     * entries is null or nothing matches. For example, with paths [/a, /b] and a URI path of /b,
     * the result is 1.
     */
    private Integer indexOf(URI uri) {
        Integer returning = null;
        if(entries != null) {
            for(int i = 0; returning == null && i < entries.size(); i++) {
                if(uri.getPath().equals(entries.get(i).getLocation().getPath())) {
                    returning = i;
                }
            }
        }
        return returning;
    }
    public DialogResult getResult() {
        return result;
    }

    static Color getDefaultBackground() {
        return defaultBackground;
    }

    /**
     * Returns the live list, so EntryClickListener's add and remove calls change this dialog's
     * selection directly.
     */
    static List getSelectedIndices(KeyListDialog dialog) {
        return dialog.selectedIndices;
    }

    static Color getSelectedBackground() {
        return selectedBackground;
    }

    static Integer indexOfUri(KeyListDialog dialog, URI uri) {
        return dialog.indexOf(uri);
    }

    public static void setFlags(int[] a) {
        flags = a;
    }

    public static int[] getFlags() {
        return flags;
    }
}
