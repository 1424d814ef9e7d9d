/*
 * Builds a dialog that lists library entries, one row per entry, with buttons to save the list,
 * cancel, remove the selected rows or open the library settings dialog. Each row shows a name and
 * a location path. RowClickListener maps a clicked row's path label back to an entry index through
 * findIndex and adds that index to selectedIndexes or removes it. onRemove then drops those
 * entries, and setEntries rebuilds the rows. The static state array is null after class
 * initialisation and is read at the start of most methods; when it is non-null, each of them takes
 * a shortened branch. Titles and captions are looked up in MessageManager using keys held in
 * texts.
 */
package pl.com.galmelix.crypto.library.gui.dialogs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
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
import pl.com.galmelix.crypto.settings.LibraryConfig;
import pl.com.galmelix.crypto.settings.ProviderSettings;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.crypto.settings.SigningLibraryConfig;
import pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.settings.SigningType;
import pl.com.galmelix.digitalsignature.dialogs.BaseDialog;

/**
 * <p>Dialog listing the registered library entries. Rows can be selected and removed,
 * and the settings dialog can be opened from it.
 */
public class FileListDialog extends BaseDialog {

    /**
     * Background of an unselected row. RowClickListener compares a row's background with this
     * colour to decide whether a click selects or deselects the row.
     */
    private static final Color textColor = SystemColor.text;
    /**
     * Background given to a row once its index has been recorded as selected.
     */
    private static final Color lightGrayColor = SystemColor.lightGray;
    private JButton confirmButton;
    private JButton cancelButton;
    private JButton removeButton;
    private JButton settingsButton;
    /**
     * The list that is shown and later saved by onConfirm. onRemove removes from this same object,
     * so the list handed to the constructor or to setEntries is changed in place.
     */
    private List<LibraryEntry> entries;
    /**
     * Indexes into entries of the highlighted rows. They are only valid for the current list, so
     * setEntries starts a new empty list whenever it rebuilds the rows.
     */
    private List<Integer> selectedIndexes;
    /**
     * Changed only by onCancel, which sets CANCELED again, and by onSettings, which copies the
     * settings dialog's result. onConfirm leaves it as it is.
     */
    private DialogResult result = DialogResult.CANCELED;
    JPanel rowsPanel;
    JPanel scrollPanel;
    JScrollPane scrollPane;
    GroupLayout layout;
    JPanel buttonPanel;
    /**
     * Shared by every instance, by the listeners and by DialogLauncher. A null value selects the
     * full behaviour in each method; any non-null array makes them take the short branches.
     */
    private static int[] state;
    /**
     * Seven message keys filled by the static initialiser. Indexes 0 to 6 are all read in
     * initComponents, for the title, the two column headings and the four button captions.
     */
    private static final String[] texts;

    static {
        // Because state starts out null, dialogs created before any call to setState take the full
        // paths.
        setState((int[]) null);
        String[] decoded = new String[7];
        int count = 0;
        // The count returned by the first call tells the second call where to continue writing in
        // the same array.
        count = unpack("", 19, 63, decoded, count);
        unpack("", 14, 15, decoded, count);
        texts = decoded;
    }

    /**
     * <p>Constructs dialog from the target <code>JDialog</code>.
     *
     * @param parent the dialog that this <code>FileListDialog</code> depends on
     * @param modal whether the dialog is modal
     * @param entries library entries to list
     */
    public FileListDialog(JDialog parent, boolean modal, List<LibraryEntry> entries) {
        super(parent, modal);

        // Each method reads the shared state once into a local, so the branches below do not
        // change if the field is reassigned during the call.
        int[] state = FileListDialog.getState();

        // With a null state the components are built, and a null parent returns before centring.
        // With a non-null state the components are skipped and the dialog is only passed to
        // centerOn.
        if (state == null) {
            initComponents(entries);

            if (parent == null) {
                return;
            }
        }

        this.centerOn(parent);
    }

    /**
     * <p>Constructs dialog from the target <code>JFrame</code>.
     *
     * @param parent the frame that this <code>FileListDialog</code> depends on
     * @param modal whether the dialog is modal
     * @param entries library entries to list
     */
    public FileListDialog(JFrame parent, boolean modal, List<LibraryEntry> entries) {
        super(parent, modal);

        // Unlike the JDialog constructor, this one always builds the components and does no
        // centring. DialogLauncher positions these dialogs itself with
        // setLocationRelativeTo(null).
        initComponents(entries);
    }

    // Splits a packed string into length-prefixed segments and decodes each of them
    private static int unpack(String packed, int firstLength, int seed, String[] target, int count) {
        // The first segment has the given length, and every later segment is preceded by one char
        // whose code is its length. For example, first length 3 followed by a prefix char of code
        // 2 reads chars 0 to 2, skips the prefix at 3, then reads chars 4 and 5.
        int segmentLength = firstLength;
        int position = 0;
        while (true) {
            target[count++] = decode(packed.substring(position, position + segmentLength), seed);
            position += segmentLength;
            // Stops once position reaches or passes the end and returns the next free index in
            // target, which is the count for the following call.
            if (position >= packed.length()) {
                return count;
            }
            segmentLength = packed.charAt(position);
            position++;
        }
    }

    private static String decode(String segment, int seed) {
        // Each char is XORed with seed combined with a key that cycles with period seven by
        // position, so char 7 uses the same key as char 0.
        char[] chars = segment.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 127;
                    break;
                case 4:
                    key = 43;
                    break;
                case 5:
                    key = 58;
                    break;
                default:
                    key = 22;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (seed ^ key));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    private void initComponents(List<LibraryEntry> entries) {
        int[] state = FileListDialog.getState();

        // The listener clears always-on-top once the window opens, so DialogLauncher's
        // setAlwaysOnTop(true) only affects how the dialog first appears.
        addWindowListener(new ListWindowListener(this));
        this.entries = entries;
        selectedIndexes = new ArrayList();
        setTitle(MessageManager.getMessage(FileListDialog.texts[0]));
        buttonPanel = new JPanel();
        FlowLayout flowLayout = (FlowLayout) buttonPanel.getLayout();
        flowLayout.setAlignment(FlowLayout.RIGHT);

        JPanel labelPanel = new JPanel();
        labelPanel.setBackground(textColor);
        scrollPanel = new JPanel();
        rowsPanel = new JPanel();
        rowsPanel.setAutoscrolls(true);

        rowsPanel.setLayout(new BoxLayout(rowsPanel, BoxLayout.Y_AXIS));
        rowsPanel.setBackground(textColor);
        scrollPane = new JScrollPane(rowsPanel);
        scrollPane.setPreferredSize(new Dimension(835, 200));

        int i = 0;

        JPanel panel;

        // Adds one row per entry, then falls through once to build the GroupLayout. An empty list
        // adds no rows but still builds the layout. With a non-null state the loop stops after the
        // first row, and the layout field is not assigned here.
        while (true) {
            if (i < entries.size()) {
                panel = createRow(entries.get(i++));
                rowsPanel.add(panel);

                if (state != null) {
                    break;
                }
                continue;
            }

            scrollPanel.add(scrollPane);
            layout = new GroupLayout(getContentPane());
            // All three panels share an 835 preferred width and may grow, matching the preferred
            // width given to the scroll pane above.
            layout.setHorizontalGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(layout.createSequentialGroup()
                                    .addContainerGap()
                                    .addGroup(layout.createParallelGroup(
                                                    GroupLayout.Alignment.TRAILING)
                                            .addComponent(scrollPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 835, Short.MAX_VALUE)
                                            .addComponent(labelPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 835, Short.MAX_VALUE)
                                            .addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, 835, Short.MAX_VALUE))
                                    .addContainerGap()));
            // Stacks the heading panel at a fixed 37 high, then the scroll panel, which grows from
            // 228, then the button panel, from top to bottom.
            layout.setVerticalGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                    .addContainerGap()
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addComponent(labelPanel, GroupLayout.PREFERRED_SIZE, 37, GroupLayout.PREFERRED_SIZE)
                                    .addGap(18)
                                    .addComponent(scrollPanel, GroupLayout.DEFAULT_SIZE, 228, Short.MAX_VALUE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addContainerGap()));
            break;
        }
        // Heading widths of 180 and 645 match the label widths in createRow, so the headings line
        // up with the row columns.
        JLabel typeLabel = new JLabel(MessageManager.getMessage(FileListDialog.texts[1]));
        typeLabel.setPreferredSize(new Dimension(180, 30));
        typeLabel.setMaximumSize(new Dimension(180, 30));
        typeLabel.setAlignmentX(0.0F);
        labelPanel.add(typeLabel);

        JLabel pathLabel = new JLabel(MessageManager.getMessage(FileListDialog.texts[4]));
        pathLabel.setPreferredSize(new Dimension(645, 30));
        pathLabel.setMaximumSize(new Dimension(645, 30));
        pathLabel.setAlignmentX(0.0F);
        labelPanel.add(pathLabel);
        confirmButton = new JButton(MessageManager.getMessage(FileListDialog.texts[6]));
        confirmButton.addActionListener((e) -> {
            onConfirm(e);
        });
        buttonPanel.add(confirmButton);

        cancelButton = new JButton(MessageManager.getMessage(FileListDialog.texts[3]));
        cancelButton.addActionListener((e) -> {
            onCancel(e);
        });
        buttonPanel.add(cancelButton);

        removeButton = new JButton(MessageManager.getMessage(FileListDialog.texts[5]));
        removeButton.addActionListener((e) -> {
            onRemove(e);
        });
        buttonPanel.add(removeButton);

        settingsButton = new JButton(MessageManager.getMessage(FileListDialog.texts[2]));
        settingsButton.addActionListener((e) -> {
            onSettings(e);
        });
        buttonPanel.add(settingsButton);
        getContentPane().setLayout(layout);

        // pack runs after setSize and resizes the dialog to the layout's preferred size, so the
        // 700 by 300 figures do not fix the final size.
        setSize(700, 300);
        setResizable(false);
        pack();
        this.bindEscapeKey();
    }

    private void onCancel(ActionEvent e) {
        this.result = DialogResult.CANCELED;
        dispose();
    }

    private void onConfirm(ActionEvent e) {
        // Saves the current list, including any removals made since the dialog opened, then
        // closes.
        ProviderSettings.saveProviders(this.entries);
        dispose();
    }

    /**
     * Collects the selected entries first and removes them afterwards, because removing by index
     * while walking selectedIndexes would shift later indexes. For example, entries A, B, C with
     * selection [0, 2] collect A and C and leave B. With a non-null state nothing is removed
     * before the redraw.
     */
    private void onRemove(ActionEvent e) {
        int[] state = FileListDialog.getState();
        List<LibraryEntry> itemsToRemove = new ArrayList();

        int i = 0;

        while (true) {
            if (i < this.selectedIndexes.size()) {
                if (state != null) {
                    break;
                }

                int index = this.selectedIndexes.get(i);
                itemsToRemove.add(this.entries.get(index));
                ++i;

                if (state == null) {
                    continue;
                }
            }

            Iterator iterator = itemsToRemove.iterator();

            while (iterator.hasNext()) {
                LibraryEntry entry = (LibraryEntry) iterator.next();
                this.entries.remove(entry);

                if (state != null) {
                    return;
                }

                if (state != null) {
                    break;
                }
            }
            break;
        }

        // Redraws the rows from the shortened list and clears the selection, because the old
        // indexes no longer match.
        this.setEntries(this.entries);
    }

    private void onSettings(ActionEvent e) {
        int[] state = FileListDialog.getState();

        // When signing settings exist and state is null, the stored signing library configuration
        // is edited. Otherwise a new SigningLibraryConfig with type 0 is edited. A non-null state
        // also leads to the new configuration, because hasSigning stays false.
        Settings settings = Settings.getInstance();
        LibraryConfig config = null;
        boolean hasSigning = false;

        if (state != null || settings != null) {
            SigningType signing = settings.getSigning();
            if (state != null || signing != null) {
                if (state == null) {
                    signing = settings.getSigning();
                }
                config = signing.getLibraryConfig();
                hasSigning = state == null;
            }
        }

        // without signing settings a fresh configuration is edited
        if (!hasSigning) {
            config = new SigningLibraryConfig();

            config.setType(0);
        }

        AddLibraryDialog dialog = new AddLibraryDialog(this, true, config);
        // Blocks here because the dialog is modal, so getResult reads the user's final choice.
        dialog.setVisible(true);
        this.result = dialog.getResult();
        dialog.dispose();
    }

    /**
     * Replaces the list, clears the selection and rebuilds one row per entry; a null list leaves
     * the panel empty. With a non-null state the rows are removed but not rebuilt or repainted.
     */
    public void setEntries(List<LibraryEntry> entries) {
        this.entries = entries;
        int[] state = FileListDialog.getState();
        this.selectedIndexes = new ArrayList();

        this.rowsPanel.removeAll();

        if (state == null) {
            if (entries != null) {
                Iterator iterator = entries.iterator();

                JPanel panel;

                while (iterator.hasNext()) {
                    LibraryEntry entry = (LibraryEntry) iterator.next();
                    panel = this.createRow(entry);
                    this.rowsPanel.add(panel);
                }
            }

            this.rowsPanel.revalidate();
            this.rowsPanel.repaint();
        }
    }

    /**
     * The path label must be the row's second component, because RowClickListener reads
     * getComponents()[1] to find the entry again. Returns null for a null entry.
     */
    private JPanel createRow(LibraryEntry entry) {
        if (entry != null) {
            JPanel panel = new JPanel();
            panel.setBackground(textColor);
            panel.setPreferredSize(new Dimension(810, 25));
            panel.setMaximumSize(new Dimension(835, 25));
            JLabel providerLabel = new JLabel(entry.getName());
            providerLabel.setPreferredSize(new Dimension(180, 25));
            providerLabel.setMaximumSize(new Dimension(180, 25));
            providerLabel.setAlignmentX(0.0F);
            panel.add(providerLabel);
            JLabel entryLabel = new JLabel(entry.getLocation().getPath());
            entryLabel.setPreferredSize(new Dimension(620, 25));
            entryLabel.setMaximumSize(new Dimension(645, 25));
            entryLabel.setAlignmentX(0.0F);
            panel.add(entryLabel);
            panel.addMouseListener(new RowClickListener(this));
            return panel;
        } else {
            return null;
        }
    }

    /**
     * Returns the index of the first entry whose location path equals the path of location, or
     * null if none matches or entries is null. Only the URI paths are compared. With a non-null
     * state it returns 0 without comparing, as long as entries is not null.
     */
    private Integer findIndex(URI location) {
        Integer index = null;
        int[] state = FileListDialog.getState();

        if (this.entries != null) {
            int i = 0;

            do {
                if (index != null) {
                    return index;
                }

                if (state == null) {
                    if (i >= this.entries.size()) {
                        return index;
                    }

                    if (location.getPath().equals(this.entries.get(i).getLocation().getPath())) {
                        index = i;
                    }
                } else {
                    index = i;
                }

                ++i;
            } while (state == null);
        }

        return index;
    }

    public DialogResult getResult() {
        return result;
    }

    static Color getTextColor() {
        return textColor;
    }

    /**
     * These static accessors let RowClickListener, a separate class in this package, reach the
     * private lookup and selection list.
     */
    static Integer indexOfUri(FileListDialog owner, URI uri) {
        return owner.findIndex(uri);
    }

    static List getSelectedIndexes(FileListDialog owner) {
        return owner.selectedIndexes;
    }

    static Color getLightGrayColor() {
        return lightGrayColor;
    }

    /**
     * Affects dialogs and listeners that read the state afterwards. DialogLauncher also stores a
     * new int[1] here after showSettings when the state was already non-null.
     */
    public static void setState(int[] newState) {
        state = newState;
    }

    public static int[] getState() {
        return state;
    }
}
