package pl.com.galmelix.szafir;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import pl.com.galmelix.crypto.library.archive.Archive;
import pl.com.galmelix.szafir.appmenu.AbstractLanguageAction;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.LanguageCode;
import pl.com.galmelix.szafir.config.Profile;
import pl.com.galmelix.szafir.earchiwum.FormDefinitionFactory;
import pl.com.galmelix.szafir.earchiwum.MetricsForm;
import pl.com.galmelix.szafir.earchiwum.MetricsHelper;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.AbstractTask;
import pl.com.galmelix.szafir.tasks.ITaskListChangeListener;
import pl.com.galmelix.szafir.tasks.TaskManager;
import pl.com.galmelix.szafir.ui.console.ConsoleWriterHelper;
import pl.com.galmelix.szafir.ui.config.AbstractConfigPanel;
import pl.com.galmelix.szafir.ui.config.TimeStampingPanel;
import pl.com.galmelix.szafir.ui.config.VerificationPanel;
import pl.com.galmelix.szafir.ui.earchiwum.MetricsFormDialog;
import pl.com.galmelix.szafir.update.UpdateManager;
import pl.com.galmelix.util.FileUtil;

/**
 * The main window: the application's name and version, the task list with its console, a menu
 * to import, run and save task lists, to edit the active profile's settings (the config panels,
 * saved on OK), a file's e-archive metadata, to look for a new version and to choose the
 * language, and exit.
 */
public class MainFrame extends AbstractMainFrame implements ITaskListChangeListener {

    private static final Logger logger = Logger.getLogger(MainFrame.class.getName());
    private final JLabel titleLabel = new JLabel("", SwingConstants.CENTER);
    private final DefaultListModel<String> taskListModel = new DefaultListModel<String>();
    private final JTextArea console = new JTextArea(8, 60);
    /**
     * Read only when the menu is built, to enable or disable Run. buttonStateChange sets it and
     * then rebuilds the menu.
     */
    private boolean runningTasks;
    private TaskManager taskManager;

    public MainFrame() {
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        getContentPane().add(titleLabel, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(new JList<String>(taskListModel)), BorderLayout.CENTER);
        console.setEditable(false);
        getContentPane().add(new JScrollPane(console), BorderLayout.SOUTH);
        // Messages are posted to the Swing event thread, so the writer can be called from any
        // thread. Each message ends with a newline.
        ConsoleWriterHelper.setInstance(message -> SwingUtilities.invokeLater(() -> console.append(message + "\n")));
        setSize(640, 400);
        setLocationRelativeTo(null);
        // Runs last, once the components are in place, because it builds the menu and sets the
        // texts.
        updateLang();
    }

    @Override
    public void updateLang() {
        setTitle(ConfigManager.getApplicationNameAndVersion());
        titleLabel.setText(ConfigManager.getApplicationNameAndFullVersion());
        // The whole menu bar is rebuilt rather than relabelled, so item texts follow the current
        // language and Run follows runningTasks.
        setJMenuBar(createMenuBar());
        revalidate();
    }

    private JMenuBar createMenuBar() {
        JMenuBar menuBar = new JMenuBar();

        JMenu fileMenu = new JMenu(text("menu.file"));
        JMenuItem exitItem = new JMenuItem(text("menu.file.exit"));
        exitItem.addActionListener(e -> dispose());
        fileMenu.add(exitItem);
        menuBar.add(fileMenu);

        JMenu tasksMenu = new JMenu(text("menu.tasks"));
        JMenuItem importItem = new JMenuItem(text("menu.tasks.import"));
        importItem.addActionListener(e -> importTaskList());
        tasksMenu.add(importItem);
        JMenuItem runItem = new JMenuItem(text("menu.tasks.run"));
        // Fixed when the item is made. A change of running state therefore needs a rebuilt menu.
        runItem.setEnabled(!runningTasks);
        runItem.addActionListener(e -> getTaskManager().runTasks());
        tasksMenu.add(runItem);
        JMenuItem exportItem = new JMenuItem(text("menu.tasks.export"));
        exportItem.addActionListener(e -> exportTaskList());
        tasksMenu.add(exportItem);
        menuBar.add(tasksMenu);

        JMenu settingsMenu = new JMenu(text("menu.settings"));
        JMenuItem profileItem = new JMenuItem(text("menu.settings.profile"));
        profileItem.addActionListener(e -> showProfileDialog());
        settingsMenu.add(profileItem);
        menuBar.add(settingsMenu);

        JMenu eArchiveMenu = new JMenu(text("menu.eArchive"));
        JMenuItem metricsItem = new JMenuItem(text("menu.eArchive.metrics"));
        metricsItem.addActionListener(e -> editMetrics());
        eArchiveMenu.add(metricsItem);
        menuBar.add(eArchiveMenu);

        JMenu helpMenu = new JMenu(text("menu.help"));
        JMenuItem updateItem = new JMenuItem(text("menu.help.update"));
        // Runs on its own thread so the network check does not block the event thread. Its output
        // reaches the console through the writer, which posts back to the event thread.
        updateItem.addActionListener(e -> new Thread(this::checkNewVersion).start());
        helpMenu.add(updateItem);
        menuBar.add(helpMenu);

        JMenu languageMenu = new JMenu(text("menu.language"));
        // One item per language. The final loop variable is captured by each anonymous action.
        for (final LanguageCode code : LanguageCode.values()) {
            languageMenu.add(new AbstractLanguageAction() {
                @Override
                protected LanguageCode getLanguage() {
                    return code;
                }
            }.createMenuItem());
        }
        menuBar.add(languageMenu);
        return menuBar;
    }

    @Override
    public void taskListChange(AbstractTask[] tasks) {
        // The listener may be called off the event thread, so the model update is posted. The
        // whole list is replaced each time.
        SwingUtilities.invokeLater(() -> {
            taskListModel.clear();
            for (AbstractTask task : tasks) {
                // The text key is "task." followed by the status's string form.
                taskListModel.addElement(task.getName() + " - " + text("task." + task.getStatus()));
            }
        });
    }

    @Override
    public void buttonStateChange(boolean runningTasks) {
        this.runningTasks = runningTasks;
        // The flag is stored first, so the menu built on the event thread sees the new state.
        SwingUtilities.invokeLater(() -> setJMenuBar(createMenuBar()));
    }

    /** The task manager, which shows its list here from the first time it is used. */
    private TaskManager getTaskManager() {
        // Lazy and unsynchronized, and called here only from menu actions on the event thread.
        // Because the field is set before it is read again, the frame registers as a listener only
        // once.
        if (taskManager == null) {
            taskManager = TaskManager.getInstance();
            taskManager.addTaskListChangeListener(this);
        }
        return taskManager;
    }

    /** Replaces the task list with the one of the file the user chooses. */
    public void importTaskList() {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            try {
                // Any failure is logged with the file path and shown to the user; nothing is
                // rethrown.
                getTaskManager().importList(chooser.getSelectedFile().getPath());
            } catch (Exception ex) {
                logger.log(Level.SEVERE, chooser.getSelectedFile().getPath(), ex);
                JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /** Saves the task list to the file the user chooses. */
    public void exportTaskList() {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            try {
                getTaskManager().exportList(chooser.getSelectedFile().getPath());
            } catch (Exception ex) {
                logger.log(Level.SEVERE, chooser.getSelectedFile().getPath(), ex);
                JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /** Looks for a new version and, when the network has one, starts downloading it. */
    public void checkNewVersion() {
        // The listener is set before the check so that a download started below reports its end.
        // Each call replaces the previous listener.
        UpdateManager.getInstance().setUpdateManagerListener(
                () -> ConsoleWriterHelper.getInstance().write(text("update.downloaded")));
        int status = UpdateManager.getInstance().getNewVersionStatus();
        // The status number picks the message key, for example status 3 reads "update.status.3".
        ConsoleWriterHelper.getInstance().write(text("update.status." + status));
        if (status == UpdateManager.UM_NEW_VERSION_IN_NETWORK) {
            UpdateManager.getInstance().downloadStart();
        }
    }

    /**
     * The active profile's settings pages; OK writes them into the profile and saves the
     * configuration, Cancel drops the changes.
     */
    public void showProfileDialog() {
        final ConfigManager configManager = ConfigManager.getInstance();
        Profile profile = configManager.getActiveProfile();
        Profile defaultProfile = configManager.getDefaultProfile();
        // The array order must match the tab order, because Defaults picks a panel by the selected
        // tab index.
        final AbstractConfigPanel[] panels = {
            new VerificationPanel(profile, defaultProfile),
            new TimeStampingPanel(profile, defaultProfile)
        };
        // Modal, so setVisible below returns only once OK or Cancel disposes the dialog.
        final JDialog dialog = new JDialog(this, text("profileDialog.title") + " - " + profile.getName(), true);
        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab(text("profileDialog.verification"), panels[0]);
        tabs.addTab(text("profileDialog.timestamping"), panels[1]);

        JButton okButton = new JButton(text("button.ok"));
        okButton.addActionListener(e -> {
            // Every panel copies its fields into the profile before the profile is handed over and
            // committed. Committing first would save the old values.
            for (AbstractConfigPanel panel : panels) {
                panel.components2params();
            }
            configManager.editActiveProfile(panels[0].getProfile());
            configManager.commit();
            dialog.dispose();
        });
        JButton defaultsButton = new JButton(text("button.defaults"));
        // The selected tab index indexes panels, so tabs and array must stay in step.
        defaultsButton.addActionListener(e -> panels[tabs.getSelectedIndex()].restoreDefaults());
        JButton cancelButton = new JButton(text("button.cancel"));
        // Cancel skips components2params, so the field edits are never copied into the profile.
        cancelButton.addActionListener(e -> dialog.dispose());

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(defaultsButton);
        buttons.add(okButton);
        buttons.add(cancelButton);
        dialog.getContentPane().add(tabs, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.pack();
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    /**
     * The e-archive metadata of a file the user chooses: the form saved beside it (or a new one),
     * edited in the metadata dialog and, on OK, saved as the file's ".metadata".
     */
    public void editMetrics() {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File dataFile = chooser.getSelectedFile();
        try {
            Archive archive = new Archive();
            archive.setDataFile(dataFile);
            MetricsFormDialog dialog = new MetricsFormDialog(this, FormDefinitionFactory.getFormDefinitionList(),
                    MetricsHelper.loadMetricsForFile(dataFile), archive, logger);
            dialog.setVisible(true);
            MetricsForm form = dialog.getMetricsForm();
            // A null form means nothing is written.
            if (form != null) {
                String name = dataFile.getName();
                int dot = name.lastIndexOf('.');
                // Only the last extension is replaced, and the file goes in the same folder. For
                // example, "report.pdf" gives "report.metadata", "a.tar.gz" gives
                // "a.tar.metadata", and ".rc" and "notes" keep their whole names: ".rc.metadata"
                // and "notes.metadata".
                File metricsFile = new File(dataFile.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + ".metadata");
                // Written as UTF-8, overwriting any metadata file already there.
                FileUtil.saveTextFile(metricsFile, form.toXML(), "UTF-8");
            }
        } catch (Exception ex) {
            // Any failure is logged with the data file's path and shown to the user; nothing is
            // rethrown.
            logger.log(Level.SEVERE, dataFile.getPath(), ex);
            JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
        }
    }

    private static String text(String key) {
        // Keys are looked up in MainFrame's resources for the current language.
        return ResourceManager.getString(MainFrame.class, key);
    }
}
