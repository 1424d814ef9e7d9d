/*
 * Shows a dialog where the user names a key file, picks its path and, on save, registers it as an
 * extra provider. initComponents builds the panels, buttons and fields. onBrowse runs a file
 * chooser on the event thread, fills the name and path fields, and shows a warning when the file
 * cannot be opened as a provider. onSave checks the entry against the stored providers, sets the
 * result to EXIST or ADDED, and passes the new list to a KeyListDialog parent. All visible texts
 * come from a static array filled once when the class loads.
 */
package pl.com.galmelix.crypto.library.gui.signing;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.FileSystems;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.provider.HardwareProvider;
import pl.com.galmelix.crypto.provider.LibraryEntry;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.crypto.settings.SigningLibraryConfig;
import pl.com.galmelix.crypto.settings.ProviderSettings;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.crypto.settings.LibraryConfig;
import pl.com.galmelix.crypto.library.gui.dialogs.DialogResult;
import pl.com.galmelix.digitalsignature.dialog.LinkClickListener;
import pl.com.galmelix.digitalsignature.dialogs.EscapableDialog;
import pl.com.galmelix.util.OSHelper;

/**
 * Dialog umożliwiający wybór pliku klucza.
 * 
 */
public class KeyFileDialog extends EscapableDialog {
    
    /**
     * Starts as CANCELED; onSave is the only method here that sets EXIST or ADDED, so callers read
     * it with getResult after the dialog has been disposed.
     */
    private DialogResult result = DialogResult.CANCELED;
    
    /**
     * Never null after initComponents, which puts a new SigningLibraryConfig of type 0 in place of
     * a null argument.
     */
    private LibraryConfig settings;
    
    /**
     * Read-only, so its text is either empty or an absolute path written by onBrowse; onSave
     * treats that text as the key file.
     */
    private JTextField pathField;
    private JTextField nameField;
    
    private JButton saveButton;
    private JButton cancelButton;
    private JButton browseButton;
    private JLabel linkLabel;
    /**
     * Hidden until onBrowse finds that the chosen file cannot be opened as a provider.
     */
    private JLabel warningLabel;
    
    // ostatnio wybrany plik, zaznaczany przy ponownym otwarciu okna wyboru
    private String selectedPath;
    
    /**
     * Holds 24 entries, reached by fixed index, either directly or as MessageManager keys.
     */
    private static final String[] texts;
    private static final String titleText;
    private static final String defaultName;
    
    // teksty okna przechowywane są w postaci zakodowanej i dekodowane przy ładowaniu klasy
    static {
        // count advances once per segment, so the two passes together must yield at most 24
        // segments.
        String[] decoded = new String[24];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int segmentLength = 6;
        int position = -1;
        int key = 24;
        boolean lastPart = false;
        
        while(true) {
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            
            do {
                int mask;
                switch(index % 7) {
                    case 0:
                        mask = 35;
                        break;
                    case 1:
                        mask = 41;
                        break;
                    case 2:
                        mask = 82;
                        break;
                    case 3:
                        mask = 89;
                        break;
                    case 4:
                        mask = 67;
                        break;
                    case 5:
                        mask = 78;
                        break;
                    default:
                        mask = 29;
                        break;
                }
                // The mask cycles through seven values by index modulo 7, so the eighth character
                // reuses the first mask; XOR with key ^ mask reverses the same XOR applied when
                // the text was stored.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while(index < chars.length);
            
            // Interning makes equal texts share one String instance.
            decoded[count++] = new String(chars).intern();
            
            position += segmentLength;
            if(position < dataLength) {
                // długość kolejnego fragmentu zapisana jest w danych
                segmentLength = data.charAt(position);
                continue;
            }
            
            // The second block runs with its own key and a starting length of 2; lastPart ends the
            // loop once that block is used up.
            if(lastPart) break;
            
            data = "";
            dataLength = "".length();
            segmentLength = 2;
            position = -1;
            key = 115;
            lastPart = true;
        }
        
        texts = decoded;
        // Both are resolved through MessageManager only once, at class load; every dialog instance
        // reuses them.
        titleText = MessageManager.getMessage(texts[5]);
        defaultName = MessageManager.getMessage(texts[9]);
    }
    
    
    /**
     * With a frame owner the dialog is not centered, unlike the JDialog constructor below.
     */
    public KeyFileDialog(JFrame parent, boolean modal, LibraryConfig settings) {
        super(parent, modal);
        
        initComponents(settings);
    }
    
    
    public KeyFileDialog(JDialog parent, boolean modal, LibraryConfig settings) {
        super(parent, modal);
        
        initComponents(settings);
        // Centering comes after initComponents because the size is known only after pack().
        if(parent != null) centerOn(parent);
    }
    
    
    public KeyFileDialog(boolean modal, LibraryConfig settings) {
        // The cast picks the JDialog overload of the superclass constructor, which gives the
        // dialog no owner.
        super((JDialog) null, modal);
        
        initComponents(settings);
    }
    
    
    /**
     * Inicjalizuje komponenty i interfejs użytkownika.
     * 
     * @param settings źródło ustawień
     */
    
    public void initComponents(LibraryConfig settings) {
        
        // Registered before any components exist, so closing is handled even if the later setup
        // fails.
        this.addWindowListener(new WindowCloseListener(this));
        
        setResizable(false);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        
        // A type of 0 matches neither 1 nor 2 in updateTitle, so a null argument gives the default
        // title.
        if(settings == null) {
            this.settings = settings = new SigningLibraryConfig();
            settings.setType(0);
        }
        else this.settings = settings;
        
        updateTitle(settings);
        
        JPanel namePanel = new JPanel();
        ((FlowLayout) namePanel.getLayout()).setAlignment(FlowLayout.LEFT);
        
        JPanel linkPanel = new JPanel();
        ((FlowLayout) linkPanel.getLayout()).setAlignment(FlowLayout.LEFT);
        
        JPanel pathPanel = new JPanel();
        ((FlowLayout) pathPanel.getLayout()).setAlignment(FlowLayout.LEFT);
        
        JPanel warningPanel = new JPanel();
        ((FlowLayout) warningPanel.getLayout()).setAlignment(FlowLayout.LEFT);
        
        JPanel buttonPanel = new JPanel();
        
        // Five panels are stacked top to bottom, each at a fixed height of 44, and all share the
        // width of the widest one.
        GroupLayout layout = new GroupLayout(getContentPane());
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                    .addComponent(buttonPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(pathPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(warningPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(linkPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(namePanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(5, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(namePanel, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(linkPanel, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(warningPanel, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
                .addComponent(pathPanel, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(5, Short.MAX_VALUE))
        );
        
        // Also made the root pane's default button below, so pressing Enter runs onSave.
        saveButton = new JButton(MessageManager.getMessage(texts[10]));
        saveButton.addActionListener(event -> onSave(event));
        buttonPanel.add(saveButton);
        
        cancelButton = new JButton(MessageManager.getMessage(texts[0]));
        cancelButton.addActionListener(event -> onCancel(event));
        buttonPanel.add(cancelButton);
        
        linkPanel.add(new JLabel(MessageManager.getMessage(texts[16])));
        
        linkLabel = new JLabel(MessageManager.getMessage(texts[20]));
        linkLabel.setForeground(Color.BLUE.darker());
        linkLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        // The listener gets this dialog as its argument.
        linkLabel.addMouseListener(new LinkClickListener(this));
        linkPanel.add(linkLabel);
        
        namePanel.add(new JLabel(MessageManager.getMessage(texts[6])));
        
        nameField = new JTextField();
        namePanel.add(nameField);
        nameField.setColumns(60);
        
        warningLabel = new JLabel(MessageManager.getMessage(texts[12]));
        warningLabel.setForeground(Color.RED);
        warningPanel.add(warningLabel);
        warningLabel.setVisible(false);
        
        pathField = new JTextField();
        pathField.setHorizontalAlignment(SwingConstants.LEFT);
        // Not editable, so a path can only come from the chooser, never from typing.
        pathField.setEditable(false);
        pathField.setBackground(SystemColor.text);
        pathPanel.add(pathField);
        pathField.setColumns(70);
        
        browseButton = new JButton(MessageManager.getMessage(texts[4]));
        browseButton.addActionListener(event -> onBrowse(event));
        pathPanel.add(browseButton);
        
        getContentPane().setLayout(layout);
        getRootPane().setDefaultButton(saveButton);
        // pack() follows setLayout so the size is computed from the group layout.
        pack();
        
        // Escape handling comes from EscapableDialog and is bound once the components exist.
        bindEscapeKey();
        
        // Set last so the field starts with the default name, which onBrowse may later replace
        // with the file name.
        nameField.setText(defaultName);
    }
    
    
    // zdarzenia klawiatury i myszy
    
    private void onCancel(ActionEvent event) {
        result = DialogResult.CANCELED;
        dispose();
    }
    
    
    private void onSave(ActionEvent event) {
        String selectedPath;
        
        // Putting the default back into a blank name means that the name check below fails only if
        // a path is missing.
        if(nameField.getText().trim().isEmpty())
            nameField.setText(defaultName);
        
        // Without a chosen path, nothing is registered and the dialog closes with the result
        // unchanged.
        if((selectedPath = pathField.getText()) != null && !pathField.getText().isEmpty()
                && nameField.getText() != null && !nameField.getText().isEmpty()) {
            Settings settings = Settings.getInstance();
            List<LibraryEntry> entries = null;
            
            if(settings != null) {
                File file = new File(pathField.getText());
                try {
                    // toURL can throw MalformedURLException; it and any later failure land in the
                    // empty catch, and the dialog still closes.
                    LibraryEntry entry = new LibraryEntry(nameField.getText(), file.toURI().toURL());
                    if(ProviderSettings.canOpenProvider(entry)) {
                        
                        List<LibraryEntry> signerKeys = ProviderSettings.loadProviders();
                        
                        // A non-null match means the key is already stored, so it is reported as
                        // EXIST and not registered again.
                        if(entry.indexOf(signerKeys) != null) result = DialogResult.EXIST;
                        else {
                            // The provider is registered at runtime first, and then persisted;
                            // ADDED is set only if addProvider returns a non-empty list.
                            ProviderManager.addExtraProvider(new HardwareProvider(texts[23], file.toURI()));
                            entries = ProviderSettings.addProvider(entry);
                            
                            if(entries != null && !entries.isEmpty()) result = DialogResult.ADDED;
                        }
                        
                    }
                    
                    Container dialog = this.getParent();
                    // An exact class match is required, so a subclass of KeyListDialog is not
                    // refreshed; entries is non-null only after a new add.
                    if(dialog != null && dialog.getClass().equals(KeyListDialog.class)
                            && entries != null && !entries.isEmpty()) {
                        ((KeyListDialog) getParent()).setEntries(entries);
                    }
                } catch(Exception exception) {
                    // błąd dodawania klucza nie przerywa zamykania okna
                }
            }
        }
        
        // Runs on every path, including failed validation and exceptions.
        this.dispose();
    }
    
    
    private void onBrowse(ActionEvent event) {
        // Deferred to the event thread's queue, so the button handler returns before the chooser
        // opens.
        SwingUtilities.invokeLater(() -> {
            try {
                JFileChooser fileChooser = new JFileChooser();
                
                fileChooser.setApproveButtonText(MessageManager.getMessage(texts[21]));
                fileChooser.setDialogTitle(MessageManager.getMessage(texts[18]));
                
                FileNameExtensionFilter filter = createFileFilter();
                fileChooser.setMultiSelectionEnabled(false);
                fileChooser.setFileFilter(filter);
                
                // Reopens the chooser on the last chosen file, if there is one.
                if(selectedPath != null) fileChooser.setSelectedFile(new File(selectedPath));
                
                if(fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                    // This local shadows the field; the field still holds the previous choice
                    // until it is set below.
                    String selectedPath = fileChooser.getSelectedFile().getAbsolutePath();
                    String name = nameField.getText();
                    
                    // nazwa pusta, domyślna lub wzięta z poprzedniego pliku zostaje zastąpiona nazwą nowego pliku
                    if(name.trim().isEmpty() ||
                            (this.selectedPath != null && name.equals(extractFileName(this.selectedPath)))
                            || name.equals(defaultName)) {
                        // A name the user typed that differs from the default and from the name
                        // derived from the previous file is kept; otherwise the new file's name
                        // replaces it.
                        name = extractFileName(selectedPath);
                    }
                    nameField.setText(name);
                    
                    this.selectedPath = selectedPath;
                    pathField.setText(this.selectedPath);
                    
                    LibraryEntry entry = new LibraryEntry(name, new File(selectedPath).toURI().toURL());
                    // The warning is only advisory: onSave checks canOpenProvider again and simply
                    // skips the add when it fails.
                    warningLabel.setVisible(!ProviderSettings.canOpenProvider(entry));
                    repaint();
                }
            
            } catch(Exception exception) {
                // Failures are only printed, and the fields keep the values set before the
                // exception.
                exception.printStackTrace();
            }
            
        });
    }
    
    
    /**
     * On a recognised OS one extension is offered; if OSHelper.getOS() returns null, a filter with
     * three extensions is used.
     */
    private static FileNameExtensionFilter createFileFilter() {
        FileNameExtensionFilter filter;
        
        if(OSHelper.getOS() != null) {
            String typeDescription;
            String extension = null;
            
            // do/while(false) lets break skip the remaining checks, so the first matching OS wins;
            // Unix and Solaris share the same extension text.
            do {
                if(OSHelper.isWindows()
                        && (extension = texts[19]) != null) break;
                if(OSHelper.isUnix()
                        && (extension = texts[15]) != null) break;
                if(OSHelper.isSolaris()
                        && (extension = texts[15]) != null) break;
                if(OSHelper.isMac()
                        && (extension = texts[13]) != null) break;
            } while(false);
            
            // The extension is appended to the description text, so the filter label shows it.
            typeDescription = texts[8] + extension + "";
            filter = new FileNameExtensionFilter(typeDescription, extension);
        } else {
            String typeDescription;
            
            typeDescription = texts[7];
            filter = new FileNameExtensionFilter(typeDescription, texts[11],
                                                 texts[22], texts[2]);
        }
        
        return filter;
    }
    
    
    private void updateTitle(LibraryConfig settings) {
        // Type 1 and type 2 each have their own title; any other value, including the 0 set for
        // null settings, gets the default.
        if(settings.getType() == 1)
            this.setTitle(MessageManager.getMessage(texts[14]));
        else if(settings.getType() == 2)
            this.setTitle(MessageManager.getMessage(texts[17]));
        else this.setTitle(MessageManager.getMessage(texts[1]));
    }
    
    
    private String extractFileName(String path) {
        String name;
        
        // Pattern.quote stops the Windows separator "\" from being read as a regex escape; for
        // "/opt/k/lib.so" with "/" the last element is "lib.so".
        name = path.split(Pattern.quote(FileSystems.getDefault().getSeparator()))[(path.split(Pattern.quote(FileSystems.getDefault().getSeparator()))).length - 1];
        // texts[3] is used as a regex, and only the part before its first match is kept as the
        // name.
        name = name.split(texts[3])[0];
        
        return name;
    }
    
    
    public DialogResult getResult() {
        return result;
    }
    
    
    /**
     * Package-private access to the title resolved when the class loaded.
     */
    static String getTitleText() {
        return titleText;
    }
    
}
