/*
 * Second step of a signing task: a dialog that lists the task's files, previews the selected one,
 * finds signing and timestamp certificates on a worker thread and, on confirmation, passes the
 * task and both certificates to SignatureTaskStep3Dialog. The constructor builds the form and
 * keeps two panels in panelArray (index 0 with the warning and sign/cancel buttons, index 1 with
 * certificate-reading progress). execute must then be called to bind the task, show panel 1, start
 * ReadCert and select the first row, whose selection listener calls showData. ReadCert swaps in
 * panel 0 once usable certificates exist. Closing by any route other than signing marks the task
 * interrupted.
 */
package pl.com.galmelix.szafir.ui.tasks.signature;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

import pl.com.galmelix.crypto.common.utils.PDFGfxHelper;
import pl.com.galmelix.crypto.library.CertificateUsage;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.wrappers.CounterSignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.szafir.MainFrameFactory;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.P12CertificatePasswordManager;
import pl.com.galmelix.szafir.config.TechConfigManager;
import pl.com.galmelix.szafir.help.HelpUtil;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.AbstractTask;
import pl.com.galmelix.szafir.tasks.ITaskEventListener;
import pl.com.galmelix.szafir.tasks.SignatureTOStatus;
import pl.com.galmelix.szafir.tasks.SignatureTask;
import pl.com.galmelix.szafir.tasks.SignatureTaskObject;
import pl.com.galmelix.szafir.tasks.TaskStatus;
import pl.com.galmelix.szafir.ui.dialogs.DialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.ICertificateManager;
import pl.com.galmelix.szafir.ui.dialogs.KeyCertDialog;
import pl.com.galmelix.szafir.ui.dialogs.PINDialog;
import pl.com.galmelix.szafir.ui.dialogs.file.FileDialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.file.SaveFileDialog;
import pl.com.galmelix.szafir.ui.tasks.AbstractTaskDialog;
import pl.com.galmelix.szafir.ui.tasks.CounterSignaturePanel;
import pl.com.galmelix.szafir.ui.tasks.TaskHelper;
import pl.com.galmelix.szafir.util.CertificateManager;
import pl.com.galmelix.szafir.util.CryptoHelper;
import pl.com.galmelix.szafir.util.FileManager;
import pl.com.galmelix.szafir.util.SignatureHelperAdapter;
import pl.com.galmelix.szafir.util.UIHelper;
import pl.com.galmelix.szafir.util.viewer.AbstractViewer;
import pl.com.galmelix.szafir.util.viewer.ViewerFactory;
import pl.com.galmelix.szafir.util.viewer.ViewerPanel;
import pl.com.galmelix.szafir.util.viewer.ViewerPanelListener;
import pl.com.galmelix.szafir.util.viewer.pdf.PDFEditorGfxPanel;
import pl.com.galmelix.szafir.util.viewer.pdf.PDFGfxEditorAndViewer;
import pl.com.galmelix.szafir.util.viewer.pdf.PDFGfxEditorAndViewerListener;
import pl.com.galmelix.szafir.util.viewer.pdf.PDFGfxInfo;
import pl.com.galmelix.szafir.util.viewer.pdf.PDFGfxViewer;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.Timer;
import pl.com.galmelix.util.swing.SwingHelper;

/**
 * Extends AbstractSignatureTaskDialog, from which it takes the task, certForSig, certForTS and
 * process fields used throughout, since none of them is declared here. The table rows, the preview
 * area and the state of the sign button are all derived from these inherited fields together with
 * the fields below.
 */
public class SignatureTaskStep2Dialog extends AbstractSignatureTaskDialog {

    // <editor-fold defaultstate="collapsed" desc="Stałe">
    private static final String BDL_INFO_CERT_QUALIFIED = "info.label.cert.Qualified";

    /**
     * Resource keys for the text shown in infoLabel. refreshCertUI picks one from the unlocked
     * signing certificate's usage and type, and the SEAL key wins over the type-based keys.
     */
    private static final String BDL_INFO_CERT_UNQUALIFIED = "info.label.cert.Nonqualified";

    private static final String BDL_INFO_CERT_UNQUALIFIED_ID = "info.label.cert.Nonqualified.IdentityCard";

    /**
     * Used instead of the type-based keys whenever the signing certificate's usage is
     * CertificateUsage.SEAL, whatever its certificate type.
     */
    private static final String BDL_INFO_CERT_SEAL = "info.label.cert.Seal";

    /**
     * Key of the placeholder text that showData writes into a PDF symbol when no signing
     * certificate is known yet. Once one is known, the symbol text comes from
     * PDFGfxHelper.getSubjectText instead.
     */
    private static final String BDL_TAG_FIRST_NAME_LAST_NAME = "tag.FirstNameAndLastName";

    /**
     * Minimum dialog size in pixels, given to the base class through getMinWidth and getMinHeight.
     */
    private static final int MIN_WIDTH = 1200;

    private static final int MIN_HEIGHT = 860;

    /**
     * Arrow shown on showHideCertPanelLabel while the certificates panel is hidden. DOWN_ICON is
     * shown while it is visible, which matches the icon initComponents sets for the initially
     * visible panel.
     */
    private static final Icon UP_ICON = ResourceManager.getImageByRelativePath("icon-up11.png");

    private static final Icon DOWN_ICON = ResourceManager.getImageByRelativePath("icon-down11.png");

    // </editor-fold>
    private ICertificateManager certificateManager = null;

    // <editor-fold defaultstate="collapsed" desc="Pola klasy">
    private boolean prevElementShow = true;

    /**
     * File last handed to a viewer by showData: either the task object's source or a temporary
     * copy of data extracted from a signature. showData resets it to null first. While it is null,
     * openButton locates the data itself, for example when preview is switched off.
     */
    private File showDataFile = null;

    /**
     * Holds the panels taken out of infoTabbedPane in tab order. Index 0 is jPanel1 (warning label
     * with sign and cancel buttons) and index 1 is jPanel4 (certificate-reading label, reload
     * button and progress bar). dynamicPanel is emptied before one of them is added, so it shows
     * one at a time.
     */
    private JPanel[] panelArray = null;

    /**
     * ViewerPanel that showData creates for non-PAdES formats. It stays null on the PAdES path,
     * where viewerPDF is used instead. It is set back to null when the source file is missing or
     * the preview fails.
     */
    private ViewerPanel viewer = null;

    /**
     * PDF editor and viewer, created lazily on first need and then reused: later selections close
     * it and open the next document in the same instance. showData sets it to null on failure, so
     * the next PDF display builds a fresh instance with fresh listeners.
     */
    private PDFGfxEditorAndViewer viewerPDF = null;

    /**
     * One listener instance, registered on viewerPDF and, for PDF content, on viewer. It shows or
     * hides the three symbol buttons as documents are displayed or removed.
     */
    private final PdfGfxViewerListener pdfGfxViewerListener = new PdfGfxViewerListener();

    /**
     * Model installed on taskFileTable in the constructor. Its row count follows the task, so rows
     * appear only once execute has assigned a task.
     */
    private TaskFileTableModel taskFileTableModel = null;

    /**
     * Set to true only by the sign button, just before the dialog is disposed. While it is false,
     * dispose reports the task as EXECUTE_INTERRUPTED to the task event listener.
     */
    private boolean controlledClosure = false;

    /**
     * Zmienna pobierana z pliku konfiguracyjnego, jeśli true to przyjmuje, że
     * uwierzytelnianie będzie zawsze przez basic auth.
     */
    private boolean timeStampWithBasicAuth = false;

    /**
     * Used for the debug-mode CONFIG traces and for logged failures; it is also passed to each
     * KeyCertDialog opened from here.
     */
    private static final Logger logger = Logger.getLogger(SignatureTaskStep2Dialog.class.getName());

    // </editor-fold>
    /** Creates new form */
    public SignatureTaskStep2Dialog(Frame parent) {
        super(parent, true);
        // In debug mode, each entry point of the dialog logs its name at CONFIG level.
        if (TechConfigManager.getInstance().isDebugMode()) {
            logger.log(Level.CONFIG, "SignatureTaskStep2Dialog()");
        }
        // Inicjacja pola dla weryfiakcji PA - pobranie danych z pliku konfiguracyjnego
        timeStampWithBasicAuth = ConfigManager.getInstance().getActiveProfileView().getTimeStampingProperties()
                .isUseBasicAuth();
        // initComponents must run before setRes2Component, which writes texts into the components
        // it creates. timeStampWithBasicAuth is read above, before both, because setRes2Component
        // uses it to choose the timestamp panel title.
        initComponents();
        setRes2Component();
        // Dodanie akcji obsługującej system pomocy
        HelpUtil.addHelpAction(this);
        // Replaces the generated GroupLayout of viewPanel with a 1x1 grid, so the single viewer
        // added later fills the whole area.
        viewPanel.setLayout(new GridLayout(1, 1));
        // Zapamietuje komponenty skladowe zakladek
        panelArray = new JPanel[infoTabbedPane.getTabCount()];
        // Copies the tabs into panelArray by index. Each tab component is cast to JPanel, which
        // holds for the two panels that initComponents adds (jPanel1, then jPanel4).
        for (int i = 0; i < infoTabbedPane.getTabCount(); i++) {
            Component comp = infoTabbedPane.getComponent(i);
            panelArray[i] = (JPanel) comp;
        }
        // Czyszczę zakladki z informacjami, bo dalej sa nie potrzebne
        infoTabbedPane.removeAll();
        // From here on infoTabbedPane is null. Its panels are reachable only through panelArray,
        // and no code after the constructor may touch the tabbed pane.
        infoTabbedPane = null;
        // Teraz do dynamicPanel wlaczam pierwszy panel
        dynamicPanel.removeAll();
        // Shows panel 0 for now. execute switches to panel 1 while certificates are read, and
        // ReadCert switches back once they are found.
        dynamicPanel.add(panelArray[0]);
        dynamicPanel.updateUI();
        // Zmieniam skok w scrollbarach
        certForSigScrollPane.getVerticalScrollBar().setUnitIncrement(10);
        certForTSScrollPane.getVerticalScrollBar().setUnitIncrement(10);
        // The unlock buttons stay hidden until refreshCertUI finds a locked certificate. The three
        // symbol buttons stay hidden until PdfGfxViewerListener reports a displayed PDF.
        openCertForSigButton.setVisible(false);
        openCertForTSButton.setVisible(false);
        addPdfGfxButton.setVisible(false);
        addPdfGfxButton.setEnabled(false);
        removePdfGfxButton.setVisible(false);
        copyPdfGfxButton.setVisible(false);
        // Replaces the placeholder four-column DefaultTableModel set in initComponents.
        taskFileTableModel = new TaskFileTableModel();
        taskFileTable.setModel(taskFileTableModel);
        // Columns 1 and 2 have empty header names. Both are given a width of 24 through
        // SwingHelper, which leaves column 0 the rest of the table.
        SwingHelper.setWidth(taskFileTable, 1, 24);
        SwingHelper.setWidth(taskFileTable, 2, 24);
        taskFileTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            // Rebuilds the preview whenever the selection changes. No selection clears the view
            // and disables save and open. One row gets a full preview through showData and a
            // recomputed sign button. Several rows get the PDF viewer with no document loaded. In
            // every case, the remove menu item is enabled whenever at least one row is selected.
            public void valueChanged(ListSelectionEvent evt) {
                int[] indexArray = taskFileTable.getSelectedRows();
                // Events with valueIsAdjusting set arrive while the user is still dragging. They
                // only clear the view, so the preview is built once, on the final event.
                if (indexArray.length == 0 || evt.getValueIsAdjusting()) {
                    viewPanel.removeAll();
                    viewPanel.updateUI();
                    addPdfGfxButton.setVisible(false);
                    removePdfGfxButton.setVisible(false);
                    copyPdfGfxButton.setVisible(false);
                    saveButton.setEnabled(false);
                    openButton.setEnabled(false);
                } else {
                    if (indexArray.length == 1) {
                        int index = indexArray[0];
                        // The row index doubles as the task object index, because the model
                        // returns task.getObject(row) for every cell and no sorter is installed.
                        SignatureTaskObject taskObject = task.getObject(index);
                        // Symbol info without a gfx area gets its editor parameters computed by a
                        // temporary PDFEditorGfxPanel opened on the source file. The result
                        // replaces the object's info, and the panel is closed straight away.
                        if (taskObject.getPdfGfxInfo() != null && taskObject.getPdfGfxInfo().getGfxArea() == null) {
                            PDFGfxInfo pdfGfxInfoWork = taskObject.getPdfGfxInfo();
                            PDFEditorGfxPanel pdfAddGfxPanel = new PDFEditorGfxPanel(taskObject.getSource().toFile(),
                                    pdfGfxInfoWork, new PdfPanelResultListener(taskObject));
                            // Pobieram z panelu edycyjnego 'parametry' obrazka/tekstu i
                            // zapisuję je w obiekcie zadania
                            taskObject.setPdfGfxInfo(pdfAddGfxPanel.setEditorParams(pdfGfxInfoWork));
                            pdfAddGfxPanel.close();
                        }
                        // showData returns false when the source file no longer exists or the
                        // preview throws. In that case the object is marked ERROR, and the sign
                        // button is left as it was.
                        if (showData(taskObject)) {
                            // Jeśli certyfikat do podpisu nie jest zablokowany && (bez
                            // podpisu czeasem nie jest potrzebny || certyfikat czasowy nie jest
                            // zablokowany), to wznów akcję dopiero teraz
                            if (certForSig == null || certForSig.isLocked() || (task.isTimestamp() && ((certForTS == null && !timeStampWithBasicAuth) || (certForTS != null && certForTS.isLocked())))) {
                                yesButton.setEnabled(false);
                            } else {
                                yesButton.setEnabled(true);
                            }
                        } else {
                            // The error description is built from the ERROR status and a localized
                            // data-file-not-found message. Save and open are still enabled below,
                            // because a row is selected.
                            String errorCause = ResourceManager.getString("ERROR.DATA_FILE_NOT_FOUND");
                            taskObject.setStatus(SignatureTOStatus.ERROR, SignatureTaskHelper.getStatusDescription(SignatureTOStatus.ERROR, errorCause));
                        }
                        saveButton.setEnabled(true);
                        openButton.setEnabled(true);
                    } else {
                        // With several rows selected, no single document is previewed. An existing
                        // viewerPDF is closed; otherwise one is built with its listeners. The
                        // empty viewer is then placed in viewPanel.
                        if (viewerPDF != null) {
                            viewerPDF.close();
                        } else {
                            viewerPDF = new PDFGfxEditorAndViewer(true);
                            // The same minHeightMode property is set on every viewer this dialog
                            // creates.
                            viewerPDF.getProperties().setProperty("SignatureViewer.minHeightMode", "true");
                            viewerPDF.addListener(pdfGfxViewerListener);
                            viewerPDF.addListener(new ViewerPanelListener() {

                                // With a row selected, marks its task object as watched and
                                // repaints that row so the renderer can reflect it. getSelectedRow
                                // gives the lowest selected index when several rows are selected.
                                public void documentIsDisplayed() {
                                    int index = taskFileTable.getSelectedRow();
                                    if (index >= 0) {
                                        SignatureTaskObject taskObject = task.getObject(index);
                                        // Wyświetlilem ten oto, ok, oczywiście zapisuję to natychmiast
                                        taskObject.setWatched(true);
                                        taskFileTableModel.fireTableRowsUpdated(index, index);
                                    }
                                }

                                public void documentIsNotDisplayed() {
                                }
                            });
                        }
                        viewPanel.add(viewerPDF);
                        viewPanel.updateUI();
                    }
                }
                // Teraz gałka Usuń
                removeFileMenuItem.setEnabled(indexArray != null && indexArray.length > 0);
            }
        });
        // One renderer serves every column, since the model reports SignatureTaskObject as the
        // class of all columns.
        taskFileTable.setDefaultRenderer(SignatureTaskObject.class, new TaskFileTableCellRenderer());
        // The header renderer wraps the table's default header renderer, which it receives here.
        TaskFileHeaderTableCellRenderer taskFileHeaderTableCellRenderer = new TaskFileHeaderTableCellRenderer(taskFileTable.getTableHeader().getDefaultRenderer());
        taskFileTable.getTableHeader().setDefaultRenderer(taskFileHeaderTableCellRenderer);
        // Sizing and centering come last, so they account for every component configured above.
        packAndCenterByFrame();
    }

    /**
     * Overwrites the design-time texts from initComponents with localized resources, using keys
     * from the SignatureTaskDialog, KeyCertDialog, AbstractTaskDialog and SignatureTaskDialog2
     * bundles. The borders are cast to TitledBorder, which holds because initComponents gives each
     * of these panels a titled border.
     */
    private void setRes2Component() {
        /*
         * Etykiety pól
         */
        setTitle(ResourceManager.getString(SignatureTaskDialog.class, "title"));
        ((TitledBorder) certForSigPanel.getBorder()).setTitle(ResourceManager.getString(KeyCertDialog.class, "certForSigPanel.title"));
        // With basic auth, the right-hand panel describes authentication to the timestamp service
        // rather than a timestamp certificate, so it gets a different title.
        if (timeStampWithBasicAuth) {
            ((TitledBorder) certForTSPanel.getBorder()).setTitle(ResourceManager.getString(KeyCertDialog.class, "basicAuthForTSPanel.title"));
        } else {
            ((TitledBorder) certForTSPanel.getBorder()).setTitle(ResourceManager.getString(KeyCertDialog.class, "certForTSPanel.title"));
        }
        showHideCertPanelLabel.setText(ResourceManager.getString("label.certificates"));
        reloadCertButton.setText(ResourceManager.getString(KeyCertDialog.class, "button.reload"));
        editCertForSigButton.setText(ResourceManager.getString("button.edit"));
        editCertForTSButton.setText(ResourceManager.getString("button.edit"));
        /*
         * Przyciski
         */
        yesButton.setText(ResourceManager.getString(SignatureTaskDialog.class, "button"));
        cancelButton.setText(ResourceManager.getString("button.cancel"));
        certForSigButton.setText(ResourceManager.getString("button.details"));
        certForTSButton.setText(ResourceManager.getString("button.details"));
        ((TitledBorder) contentPanel.getBorder()).setTitle(ResourceManager.getString(AbstractTaskDialog.class, "contentPanel"));
        formatPreviewRadioButton.setText(ResourceManager.getString(AbstractTaskDialog.class, "formatPreviewRadioButton"));
        binaryPreviewRadioButton.setText(ResourceManager.getString(AbstractTaskDialog.class, "binaryPreviewRadioButton"));
        noPreviewRadioButton.setText(ResourceManager.getString(AbstractTaskDialog.class, "noPreviewRadioButton"));
        openButton.setText(ResourceManager.getString(AbstractTaskDialog.class, "openButton"));
        saveButton.setText(ResourceManager.getString(AbstractTaskDialog.class, "saveButton"));
        UIHelper.setFontBold((TitledBorder) contentPanel.getBorder());
        UIHelper.setFontBold((TitledBorder) certForSigPanel.getBorder());
        UIHelper.setFontBold((TitledBorder) certForTSPanel.getBorder());
        addPdfGfxButton.setText(ResourceManager.getString(SignatureTaskDialog2.class, "button.addPdfGfx"));
        removePdfGfxButton.setText(ResourceManager.getString(SignatureTaskDialog2.class, "button.removePdfGfx"));
        copyPdfGfxButton.setText(ResourceManager.getString(SignatureTaskDialog2.class, "button.copyPdfGfx"));
        removeFileMenuItem.setText(ResourceManager.getString("button.remove"));
    }

    /**
     * Metoda zwraca zadanie związane z dialogiem.
     */
    @Override
    protected AbstractTask getTaskWrapper() {
        return task;
    }

    @Override
    protected int getMinWidth() {
        return MIN_WIDTH;
    }

    @Override
    protected int getMinHeight() {
        return MIN_HEIGHT;
    }

    /**
     * Every close path ends here: cancel, the window close button (DISPOSE_ON_CLOSE) and the sign
     * flow. The task is marked EXECUTE_INTERRUPTED and endTask is sent only while
     * controlledClosure is false. After signing, the listener has already been passed to
     * SignatureTaskStep3Dialog.
     */
    @Override
    public void dispose() {
        if (TechConfigManager.getInstance().isDebugMode()) {
            logger.log(Level.CONFIG, "SignatureTaskStep2Dialog.dispose() -> process = " + process);
        }
        // Re-enables the extra file type resolver in the ViewerFactory singleton on every close,
        // whatever format the task had.
        ViewerFactory.getInstance().setExtraFileTypeResolverEnabled(true);
        if (!controlledClosure) {
            task.setStatus(TaskStatus.EXECUTE_INTERRUPTED);
            getTaskEventListener().endTask(task);
        }
        super.dispose();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        // Form code that creates every component, wires each event to a handler method of this
        // class and nests the panels. setRes2Component later replaces its hard-coded texts.
        buttonGroup1 = new ButtonGroup();
        taskFileTablePopupMenu = new JPopupMenu();
        removeFileMenuItem = new JMenuItem();
        baseSplitPane = new JSplitPane();
        leftPanel = new JPanel();
        jScrollPane1 = new JScrollPane();
        taskFileTable = new JTable();
        basePanel = new JPanel();
        contentPanel = new JPanel();
        viewPanel = new JPanel();
        formatPreviewRadioButton = new JRadioButton();
        binaryPreviewRadioButton = new JRadioButton();
        noPreviewRadioButton = new JRadioButton();
        openButton = new JButton();
        saveButton = new JButton();
        addPdfGfxButton = new JButton();
        removePdfGfxButton = new JButton();
        copyPdfGfxButton = new JButton();
        dynamicPanel = new JPanel();
        infoTabbedPane = new JTabbedPane();
        jPanel1 = new JPanel();
        yesButton = new JButton();
        warrningPanel = new JPanel();
        infoLabel = new JLabel();
        cancelButton = new JButton();
        jPanel4 = new JPanel();
        reloadCertProgressBar = new JProgressBar();
        reloadCertLabel = new JLabel();
        reloadCertPanel = new JPanel();
        reloadCertButton = new JButton();
        certConcealablePanel = new JPanel();
        certConcealableFirstPanel = new JPanel();
        showHideCertPanelLabel = new JLabel();
        certsPanel = new JPanel();
        certForSigPanel = new JPanel();
        certForSigIcon = new JLabel();
        certForSigButton = new JButton();
        certForSigScrollPane = new JScrollPane();
        certForSigLabel = new JLabel();
        editCertForSigButton = new JButton();
        openCertForSigButton = new JButton();
        certForTSPanel = new JPanel();
        certForTSIcon = new JLabel();
        certForTSButton = new JButton();
        certForTSScrollPane = new JScrollPane();
        certForTSLabel = new JLabel();
        editCertForTSButton = new JButton();
        openCertForTSButton = new JButton();

        // Placeholder text, replaced in setRes2Component.
        removeFileMenuItem.setText("jMenuItem1");
        removeFileMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeFileMenuItemActionPerformed(evt);
            }
        });
        // The menu is attached to the table below as its component popup, so it opens over the
        // file list.
        taskFileTablePopupMenu.add(removeFileMenuItem);

        // DISPOSE_ON_CLOSE sends the window close button through the dispose override, so closing
        // the window counts as cancelling.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new GridLayout(1, 1));

        // The divider starts at 300 pixels, matching the preferred width of leftPanel.
        baseSplitPane.setDividerLocation(300);

        leftPanel.setMinimumSize(new Dimension(200, 200));
        leftPanel.setPreferredSize(new Dimension(300, 798));

        jScrollPane1.setBackground(new Color(255, 255, 255));

        // Four empty placeholder rows. The constructor installs TaskFileTableModel in place of
        // this model.
        taskFileTable.setModel(new DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        taskFileTable.setComponentPopupMenu(taskFileTablePopupMenu);
        taskFileTable.setRowHeight(20);
        taskFileTable.setShowHorizontalLines(false);
        taskFileTable.setShowVerticalLines(false);
        jScrollPane1.setViewportView(taskFileTable);

        GroupLayout leftPanelLayout = new GroupLayout(leftPanel);
        leftPanel.setLayout(leftPanelLayout);
        leftPanelLayout.setHorizontalGroup(
            leftPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(leftPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 279, Short.MAX_VALUE)
                .addContainerGap())
        );
        leftPanelLayout.setVerticalGroup(
            leftPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(leftPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 776, Short.MAX_VALUE)
                .addContainerGap())
        );

        baseSplitPane.setLeftComponent(leftPanel);

        contentPanel.setBorder(BorderFactory.createTitledBorder("Tre\u015b\u0107 dokumentu"));

        viewPanel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED, null, Color.white, null, null));
        viewPanel.setPreferredSize(new Dimension(620, 226));

        GroupLayout viewPanelLayout = new GroupLayout(viewPanel);
        viewPanel.setLayout(viewPanelLayout);
        viewPanelLayout.setHorizontalGroup(
            viewPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        viewPanelLayout.setVerticalGroup(
            viewPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );

        // The three preview radio buttons share buttonGroup1, so exactly one is selected, with
        // formatted preview as the default. Item events fire for deselection as well as selection,
        // and none of the three handlers checks the event state.
        buttonGroup1.add(formatPreviewRadioButton);
        formatPreviewRadioButton.setSelected(true);
        formatPreviewRadioButton.setText("Sformatowany");
        formatPreviewRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        formatPreviewRadioButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                formatPreviewRadioButtonItemStateChanged(evt);
            }
        });

        buttonGroup1.add(binaryPreviewRadioButton);
        binaryPreviewRadioButton.setText("Binarny");
        binaryPreviewRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        binaryPreviewRadioButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                binaryPreviewRadioButtonItemStateChanged(evt);
            }
        });

        buttonGroup1.add(noPreviewRadioButton);
        noPreviewRadioButton.setText("Wy\u0142\u0105czony");
        noPreviewRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        noPreviewRadioButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                noPreviewRadioButtonItemStateChanged(evt);
            }
        });

        openButton.setText("Otw\u00f3rz za pomoc\u0105");
        openButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openButtonActionPerformed(evt);
            }
        });

        saveButton.setText("Zapisz kopi\u0119");
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });

        addPdfGfxButton.setText("Wstaw symbol");
        addPdfGfxButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addPdfGfxButtonActionPerformed(evt);
            }
        });

        removePdfGfxButton.setText("Usu\u0144 symbol");
        removePdfGfxButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removePdfGfxButtonActionPerformed(evt);
            }
        });

        copyPdfGfxButton.setText("Kopiuj symbol");
        copyPdfGfxButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                copyPdfGfxButtonActionPerformed(evt);
            }
        });

        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
            contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, contentPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(contentPanelLayout.createSequentialGroup()
                        .addComponent(formatPreviewRadioButton)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(binaryPreviewRadioButton)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(noPreviewRadioButton)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(contentPanelLayout.createSequentialGroup()
                        .addComponent(viewPanel, GroupLayout.DEFAULT_SIZE, 711, Short.MAX_VALUE)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(addPdfGfxButton, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(saveButton, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(removePdfGfxButton, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(openButton, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(copyPdfGfxButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addContainerGap())
        );
        contentPanelLayout.setVerticalGroup(
            contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, contentPanelLayout.createSequentialGroup()
                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(formatPreviewRadioButton)
                    .addComponent(binaryPreviewRadioButton)
                    .addComponent(noPreviewRadioButton))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(contentPanelLayout.createSequentialGroup()
                        .addComponent(addPdfGfxButton)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(removePdfGfxButton)
                        .addGap(18, 18, 18)
                        .addComponent(copyPdfGfxButton)
                        .addPreferredGap(ComponentPlacement.RELATED, 275, Short.MAX_VALUE)
                        .addComponent(saveButton)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(openButton))
                    .addComponent(viewPanel, GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE))
                .addContainerGap())
        );

        // dynamicPanel has an untitled border and a 1x1 grid, so whichever panel from panelArray
        // is added fills it.
        dynamicPanel.setBorder(BorderFactory.createTitledBorder(""));
        dynamicPanel.setLayout(new GridLayout(1, 1));

        // The tabbed pane only holds jPanel1 and jPanel4 here. It is disabled and then taken apart
        // in the constructor.
        infoTabbedPane.setTabPlacement(JTabbedPane.LEFT);
        infoTabbedPane.setEnabled(false);

        // Sign button font: the current style plus bold, three points larger.
        yesButton.setFont(yesButton.getFont().deriveFont(yesButton.getFont().getStyle() | Font.BOLD, yesButton.getFont().getSize()+3));
        yesButton.setText("<html>Podpisz</html>");
        yesButton.setMaximumSize(new Dimension(90, 23));
        yesButton.setMinimumSize(new Dimension(90, 23));
        yesButton.setPreferredSize(new Dimension(110, 23));
        yesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                yesButtonActionPerformed(evt);
            }
        });

        warrningPanel.setBackground(new Color(255, 255, 255));
        warrningPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        warrningPanel.setLayout(new GridLayout(1, 0, 1, 0));

        infoLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // Design-time text. refreshCertUI replaces it according to the signing certificate.
        infoLabel.setText("<html><div align='center'><font color='blue'>Wybra\u0142e\u015b certyfikat niekwalifikowany, sk\u0142adasz bezpieczny podpis.</font><br><font color='red'><b>Kontynuowanie operacji oznacza zgod\u0119 na z\u0142o\u017cenie bezpiecznego podpisu elektronicznego r\u00f3wnowa\u017cnego pod wzgl\u0119dem prawnym podpisowi w\u0142asnor\u0119cznemu.</b></font></div></html>\n");
        warrningPanel.add(infoLabel);

        cancelButton.setText("Anuluj");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(warrningPanel, GroupLayout.DEFAULT_SIZE, 713, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(yesButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(cancelButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(warrningPanel, GroupLayout.DEFAULT_SIZE, 77, Short.MAX_VALUE)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(yesButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(cancelButton)))
                .addContainerGap())
        );

        // First tab, so jPanel1 becomes panelArray[0].
        infoTabbedPane.addTab("", jPanel1);

        reloadCertProgressBar.setDoubleBuffered(true);
        // The bar stays indeterminate while certificates are read. ReadCert turns this off when no
        // usable certificate is found.
        reloadCertProgressBar.setIndeterminate(true);
        reloadCertProgressBar.setMaximumSize(new Dimension(32767, 12));
        reloadCertProgressBar.setMinimumSize(new Dimension(10, 12));
        reloadCertProgressBar.setPreferredSize(new Dimension(100, 12));
        reloadCertProgressBar.setRequestFocusEnabled(false);

        reloadCertLabel.setHorizontalAlignment(SwingConstants.CENTER);
        reloadCertLabel.setText("Prosz\u0119 czeka\u0107...");

        reloadCertButton.setText("Odczytaj ponownie certyfikaty");
        reloadCertButton.setMaximumSize(new Dimension(200, 25));
        reloadCertButton.setMinimumSize(new Dimension(200, 25));
        reloadCertButton.setPreferredSize(new Dimension(200, 25));
        reloadCertButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                reloadCertButtonActionPerformed(evt);
            }
        });
        reloadCertPanel.add(reloadCertButton);

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(reloadCertLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(reloadCertProgressBar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(reloadCertPanel, GroupLayout.DEFAULT_SIZE, 829, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(reloadCertLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(reloadCertPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(reloadCertProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(13, 13, 13))
        );

        // Second tab, so jPanel4 becomes panelArray[1].
        infoTabbedPane.addTab("", jPanel4);

        dynamicPanel.add(infoTabbedPane);

        certConcealablePanel.setLayout(new BorderLayout());

        // Dark bar holding the clickable label that hides or shows certsPanel.
        certConcealableFirstPanel.setBackground(new Color(39, 50, 140));
        certConcealableFirstPanel.setForeground(new Color(255, 255, 255));
        certConcealableFirstPanel.setPreferredSize(new Dimension(874, 16));
        certConcealableFirstPanel.setLayout(new GridLayout(1, 1));

        showHideCertPanelLabel.setForeground(new Color(255, 255, 255));
        showHideCertPanelLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // The down arrow matches the initial state, in which certsPanel is visible.
        showHideCertPanelLabel.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/icon-down11.png")));
        showHideCertPanelLabel.setText("Certyfikaty");
        showHideCertPanelLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                showHideCertPanelLabelMouseClicked(evt);
            }
        });
        certConcealableFirstPanel.add(showHideCertPanelLabel);

        certConcealablePanel.add(certConcealableFirstPanel, BorderLayout.PAGE_START);

        certsPanel.setMinimumSize(new Dimension(200, 128));
        certsPanel.setPreferredSize(new Dimension(200, 164));
        // Two columns by default. refreshCertUI sets the column count to 1 or 2 each time it
        // repopulates this panel.
        certsPanel.setLayout(new GridLayout(1, 2));

        certForSigPanel.setBorder(BorderFactory.createTitledBorder(" Certyfikat do z\u0142o\u017cenia podpisu "));
        certForSigPanel.setMinimumSize(new Dimension(100, 86));
        certForSigPanel.setPreferredSize(new Dimension(100, 86));

        certForSigIcon.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/icon-certyficateQualified_32.png")));

        certForSigButton.setFont(certForSigButton.getFont().deriveFont(certForSigButton.getFont().getSize()-1f));
        certForSigButton.setText("Szczeg\u00f3\u0142y");
        certForSigButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                certForSigButtonActionPerformed(evt);
            }
        });

        // Re-renders the certificate description on each resize, because its HTML is produced for
        // a given width.
        certForSigScrollPane.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent evt) {
                certForSigScrollPaneComponentResized(evt);
            }
        });

        certForSigLabel.setHorizontalAlignment(SwingConstants.LEFT);
        certForSigLabel.setText("CertForSig");
        certForSigLabel.setVerticalAlignment(SwingConstants.TOP);
        certForSigScrollPane.setViewportView(certForSigLabel);

        editCertForSigButton.setFont(editCertForSigButton.getFont().deriveFont(editCertForSigButton.getFont().getSize()-1f));
        editCertForSigButton.setText("Zmie\u0144");
        editCertForSigButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                editCertForSigButtonActionPerformed(evt);
            }
        });

        openCertForSigButton.setFont(openCertForSigButton.getFont().deriveFont(openCertForSigButton.getFont().getSize()-1f));
        openCertForSigButton.setText("Otw\u00f3rz");
        openCertForSigButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openCertForSigButtonActionPerformed(evt);
            }
        });

        GroupLayout certForSigPanelLayout = new GroupLayout(certForSigPanel);
        certForSigPanel.setLayout(certForSigPanelLayout);
        certForSigPanelLayout.setHorizontalGroup(
            certForSigPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, certForSigPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(certForSigPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(certForSigScrollPane, GroupLayout.Alignment.LEADING)
                    .addGroup(certForSigPanelLayout.createSequentialGroup()
                        .addComponent(certForSigIcon)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(openCertForSigButton)
                        .addPreferredGap(ComponentPlacement.RELATED, 162, Short.MAX_VALUE)
                        .addComponent(editCertForSigButton)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(certForSigButton)))
                .addContainerGap())
        );
        certForSigPanelLayout.setVerticalGroup(
            certForSigPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, certForSigPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(certForSigScrollPane, GroupLayout.DEFAULT_SIZE, 92, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(certForSigPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(certForSigPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(certForSigButton)
                        .addComponent(editCertForSigButton)
                        .addComponent(openCertForSigButton))
                    .addComponent(certForSigIcon))
                )
        );

        certsPanel.add(certForSigPanel);

        certForTSPanel.setBorder(BorderFactory.createTitledBorder(" Certyfikat do znakowania czasem "));
        certForTSPanel.setMinimumSize(new Dimension(100, 86));
        certForTSPanel.setPreferredSize(new Dimension(100, 86));

        certForTSIcon.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/icon-certyficateNonqualified_32.png")));

        certForTSButton.setFont(certForTSButton.getFont().deriveFont(certForTSButton.getFont().getSize()-1f));
        certForTSButton.setText("Szczeg\u00f3\u0142y");
        certForTSButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                certForTSButtonActionPerformed(evt);
            }
        });

        // Same resize handling for the timestamp certificate description.
        certForTSScrollPane.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent evt) {
                certForTSScrollPaneComponentResized(evt);
            }
        });

        certForTSLabel.setHorizontalAlignment(SwingConstants.LEFT);
        certForTSLabel.setText("CertForTS");
        certForTSLabel.setVerticalAlignment(SwingConstants.TOP);
        certForTSScrollPane.setViewportView(certForTSLabel);

        editCertForTSButton.setFont(editCertForTSButton.getFont().deriveFont(editCertForTSButton.getFont().getSize()-1f));
        editCertForTSButton.setText("Zmie\u0144");
        editCertForTSButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                editCertForTSButtonActionPerformed(evt);
            }
        });

        openCertForTSButton.setFont(openCertForTSButton.getFont().deriveFont(openCertForTSButton.getFont().getSize()-1f));
        openCertForTSButton.setText("Otw\u00f3rz");
        openCertForTSButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openCertForTSButtonActionPerformed(evt);
            }
        });

        GroupLayout certForTSPanelLayout = new GroupLayout(certForTSPanel);
        certForTSPanel.setLayout(certForTSPanelLayout);
        certForTSPanelLayout.setHorizontalGroup(
            certForTSPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, certForTSPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(certForTSPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(certForTSScrollPane, GroupLayout.Alignment.LEADING)
                    .addGroup(certForTSPanelLayout.createSequentialGroup()
                        .addComponent(certForTSIcon)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(openCertForTSButton)
                        .addPreferredGap(ComponentPlacement.RELATED, 162, Short.MAX_VALUE)
                        .addComponent(editCertForTSButton)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(certForTSButton)))
                .addContainerGap())
        );
        certForTSPanelLayout.setVerticalGroup(
            certForTSPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, certForTSPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(certForTSScrollPane, GroupLayout.DEFAULT_SIZE, 92, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(certForTSPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(certForTSPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(certForTSButton)
                        .addComponent(editCertForTSButton)
                        .addComponent(openCertForTSButton))
                    .addComponent(certForTSIcon))
                )
        );

        certsPanel.add(certForTSPanel);

        certConcealablePanel.add(certsPanel, BorderLayout.CENTER);

        GroupLayout basePanelLayout = new GroupLayout(basePanel);
        basePanel.setLayout(basePanelLayout);
        basePanelLayout.setHorizontalGroup(
            basePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(basePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(basePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(contentPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(certConcealablePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(dynamicPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        basePanelLayout.setVerticalGroup(
            basePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, basePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(contentPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(dynamicPanel, GroupLayout.PREFERRED_SIZE, 109, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(certConcealablePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        baseSplitPane.setRightComponent(basePanel);

        getContentPane().add(baseSplitPane);

        pack();
    }

    /**
     * Copies the selected object's source file, not any extracted data, to a location chosen in a
     * save dialog. Nothing happens without a selected row or when the dialog returns no file. Any
     * exception is logged at SEVERE.
     */
    private void saveButtonActionPerformed(ActionEvent evt) {
        try {
            int index = taskFileTable.getSelectedRow();
            if (index >= 0) {
                SignatureTaskObject taskObject = task.getObject(index);
                File file = taskObject.getSource().toFile();
                SaveFileDialog dialog = FileDialogFactory.getSaveFileDialog("SignatureTaskDialog.saveData", null, file.getName());
                dialog.setVisible(true);
                File f = dialog.getSelectedFile();
                if (f != null) {
                    FileUtil.copy(file, f);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Opens the document in an external application. A file chosen by showData takes precedence.
     * Otherwise, for a multiple-signature object whose source equals its target, the data of the
     * first signature read from the source is saved to a temporary file and opened. The source
     * file itself is used when no signature is read or the object is a plain one.
     */
    private void openButtonActionPerformed(ActionEvent evt) {
        try {
            int index = taskFileTable.getSelectedRow();
            if (index >= 0) {
                SignatureTaskObject taskObject = task.getObject(index);
                if (showDataFile != null) {
                    FileManager.openOtherApp(showDataFile);
                } else {
                    File dataFile;
                    // Example: with preview switched off, showDataFile is null, so a
                    // multiple-signature object signed in place comes through this branch and has
                    // its data extracted before opening.
                    if (taskObject.isMultipleSignature() && taskObject.getSource().equals(taskObject.getTarget())) {
                        SignatureWrapper[] signatureList = SignatureHelperAdapter.getSignature(taskObject.getSource().toURI());
                        if (signatureList != null && signatureList.length > 0) {
                            dataFile = TaskHelper.saveDataFileToTempFile(signatureList[0]);
                        } else {
                            dataFile = taskObject.getSource().toFile();
                        }
                    } else {
                        dataFile = taskObject.getSource().toFile();
                    }
                    FileManager.openOtherApp(dataFile);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Empties the preview area. showData also checks this radio button and builds no viewer while
     * it is selected.
     */
    private void noPreviewRadioButtonItemStateChanged(ItemEvent evt) {
        viewPanel.removeAll();
        viewPanel.updateUI();
    }

/**
 * Re-runs showData for the selected row, which opens the ViewerPanel in mode 1 while the binary
 * button is selected.
 */
private void binaryPreviewRadioButtonItemStateChanged(ItemEvent evt) {
    int index = taskFileTable.getSelectedRow();
    if (index >= 0) {
        SignatureTaskObject taskObject = task.getObject(index);
        showData(taskObject);
    }
}

/**
 * Re-runs showData for the selected row, which opens the ViewerPanel in mode 0 while the formatted
 * button is selected.
 */
private void formatPreviewRadioButtonItemStateChanged(ItemEvent evt) {
    int index = taskFileTable.getSelectedRow();
    if (index >= 0) {
        SignatureTaskObject taskObject = task.getObject(index);
        showData(taskObject);
    }
}

/**
 * Opens the certificate information dialog for the current timestamp certificate.
 */
private void certForTSButtonActionPerformed(ActionEvent evt) {
    DialogFactory.showCertificateInfoDialog(certForTS);
}

private void certForSigButtonActionPerformed(ActionEvent evt) {
    DialogFactory.showCertificateInfoDialog(certForSig);
}

/**
 * Fills certForTSLabel with HTML sized to the viewport. When no vertical scrollbar is showing, 20
 * pixels are subtracted: a 300-pixel viewport yields HTML for 280. A locked certificate gets the
 * locked variant of the description. refreshCertUI calls this with a null event, which is never
 * read.
 */
private void certForTSScrollPaneComponentResized(ComponentEvent evt) {
    if (certForTS != null) {
        int width = certForTSScrollPane.getViewport().getWidth();
        if (!certForTSScrollPane.getVerticalScrollBar().isVisible()) {
            width -= 20;
        }
        if (!certForTS.isLocked()) {
            certForTSLabel.setText(CryptoHelper.getCertHTMLInfo(certForTS, width, false, true, false));
        } else {
            certForTSLabel.setText(CryptoHelper.getLockCertHTMLInfo(certForTS, width, false, true, false));
        }
    } else {
        certForTSLabel.setText(null);
    }
}

/**
 * Applies the same width rule to certForSig and its label. A null certForSig clears the label.
 */
private void certForSigScrollPaneComponentResized(ComponentEvent evt) {
    if (certForSig != null) {
        int width = certForSigScrollPane.getViewport().getWidth();
        if (!certForSigScrollPane.getVerticalScrollBar().isVisible()) {
            width -= 20;
        }
        if (!certForSig.isLocked()) {
            certForSigLabel.setText(CryptoHelper.getCertHTMLInfo(certForSig, width, false, true, false));
        } else {
            certForSigLabel.setText(CryptoHelper.getLockCertHTMLInfo(certForSig, width, false, true, false));
        }
    } else {
        certForSigLabel.setText(null);
    }
}

/**
 * Sets controlledClosure first, so the dispose at the end does not report the task as interrupted.
 * The rest is queued on the event thread: the dialog is hidden, a new SignatureTaskStep3Dialog
 * receives the task, both certificates and the task event listener, and this dialog is disposed
 * once that execute call returns.
 */
private void yesButtonActionPerformed( ActionEvent evt ) {
    if ( TechConfigManager.getInstance().isDebugMode() ) {
        logger.log( Level.CONFIG, "SignatureTaskStep2Dialog.yesButtonActionPerformed(...)" );
    }
    controlledClosure = true;
    EventQueue.invokeLater( new Runnable() {

        public void run() {
            setVisible( false );
            SignatureTaskStep3Dialog dialog = new SignatureTaskStep3Dialog( MainFrameFactory.getMainFrame() );
            dialog.execute( task, certForSig, certForTS, getTaskEventListener() );
            dispose();
        }
    });
}

/**
 * Each click starts a new ReadCert thread, which hides the reload button as soon as it runs.
 */
private void reloadCertButtonActionPerformed( ActionEvent evt ) {
    Thread runCert = new ReadCert();
    runCert.start();
}

/**
 * Lets the user pick a signing certificate in a KeyCertDialog that shares this dialog's
 * certificate manager. A null result, as on cancel, leaves everything unchanged. Otherwise the new
 * certificate is shown, every object with a PDF symbol gets the new subject text, and the
 * displayed PDF, in either viewer, is redrawn with the updated symbol.
 */
private void editCertForSigButtonActionPerformed(ActionEvent evt) {
    String title = ResourceManager.getString(KeyCertDialog.class, "SignatureTask.title");
    KeyCertDialog dialog =
            new KeyCertDialog(
            MainFrameFactory.getMainFrame(),
            true,
            1,
            title,
            certificateManager, logger);
    dialog.setVisible(true);
    if (dialog.getCertForSig() != null) {
        certForSig = dialog.getCertForSig();
        refreshCertUI();
        // Zmiana etykiety podpisu dla obiektów PDF.GFX
        for (int i = 0; i < task.getObjectCount(); i++) {
            // Every object with symbol info is relabelled, not only the selected one, so none
            // keeps the previous signer's subject text.
            SignatureTaskObject taskObject = task.getObject(i);
            PDFGfxInfo pdfGfxInfo = taskObject.getPdfGfxInfo();
            if (pdfGfxInfo != null) {
                pdfGfxInfo.setText(PDFGfxHelper.getSubjectText(certForSig));
            }
        }
        int index = taskFileTable.getSelectedRow();
        if (index >= 0) {
            // Jeśli coś widzę, to trzeba dodac modyfikację dla dokumentu PDF
            if (viewer != null) {
                AbstractViewer activeViewer = viewer.getActiveViewer();
                if (activeViewer instanceof PDFGfxViewer) {
                    PDFGfxViewer pdfViewer = (PDFGfxViewer) activeViewer;
                    SignatureTaskObject taskObject = task.getObject(index);
                    PDFGfxInfo pdfGfxInfo = taskObject.getPdfGfxInfo();
                    // Jeśli symbol istnieje, to zmiana jego etykiety spowoduje JEGO
                    // natychmiastowe wyświetlenie tu i teraz
                    if (pdfGfxInfo != null) {
                        pdfViewer.setGfxInfo(pdfGfxInfo);
                    }
                }
            }
            // For the PAdES viewer, an object without its own symbol info still has the viewer's
            // current info relabelled and pushed back, so a symbol being edited shows the new name
            // too. A null info from the viewer is passed back unchanged.
            if (viewerPDF != null) {
                SignatureTaskObject taskObject = task.getObject(index);
                PDFGfxInfo pdfGfxInfo = taskObject.getPdfGfxInfo();
                // Jeśli symbol istnieje, to zmiana jego etykiety spowoduje JEGO
                // natychmiastowe wyświetlenie tu i teraz
                if (pdfGfxInfo != null) {
                    viewerPDF.setGfxInfo(pdfGfxInfo);
                } else {
                    pdfGfxInfo = viewerPDF.getGfxInfo();
                    if (pdfGfxInfo != null) {
                        pdfGfxInfo.setText(PDFGfxHelper.getSubjectText(certForSig));
                    }
                    viewerPDF.setGfxInfo(pdfGfxInfo);
                }
            }
        }
    }
}

/**
 * Same flow for the timestamp certificate. Only certForTS and the certificate panels change,
 * because symbol text is taken from certForSig alone.
 */
private void editCertForTSButtonActionPerformed(ActionEvent evt) {
    String title = ResourceManager.getString(KeyCertDialog.class, "SignatureTask.title");
    KeyCertDialog dialog =
            new KeyCertDialog(
            MainFrameFactory.getMainFrame(),
            true,
            2,
            title,
            certificateManager, logger);
    dialog.setVisible(true);
    if (dialog.getCertForTS() != null) {
        certForTS = dialog.getCertForTS();
        refreshCertUI();
    }
}

/**
 * Unlocks the signing certificate by PIN. The PIN dialog reappears after each wrong PIN (unLock
 * returns false), and the loop ends on success or when the dialog returns no PIN. On success, the
 * PIN is added for the certificate in P12CertificatePasswordManager and committed. refreshCertUI
 * runs after each attempt so the panel shows the current lock state.
 */
private void openCertForSigButtonActionPerformed(ActionEvent evt) {
    if ((certForSig != null) && (certForSig.isLocked())) {
        boolean exit = false;
        do {
            PINDialog dialog = DialogFactory.getPINDialog(MainFrameFactory.getMainFrame(), certForSig, false);
            dialog.setVisible(true);
            char[] pin = dialog.getPIN();
            if (pin != null) {
                exit = certForSig.unLock(pin);
                if (exit) {
                    try {
                        P12CertificatePasswordManager passwordManager = P12CertificatePasswordManager.getInstance();
                        passwordManager.add(certForSig, pin);
                        passwordManager.commit();
                    } catch (Exception ex) {
                    }
                }
                refreshCertUI();
            } else {
                exit = true;
            }
        } while (!exit);
    }
}

/**
 * Same PIN loop for the timestamp certificate. It is entered whenever certForTS exists;
 * refreshCertUI makes the button that triggers it visible when the certificate is locked.
 */
private void openCertForTSButtonActionPerformed(ActionEvent evt) {
    if (certForTS != null) {
        boolean exit = false;
        do {
            PINDialog dialog = DialogFactory.getPINDialog(MainFrameFactory.getMainFrame(), certForTS, false);
            dialog.setVisible(true);
            char[] pin = dialog.getPIN();
            if (pin != null) {
                exit = certForTS.unLock(pin);
                if (exit) {
                    try {
                        P12CertificatePasswordManager passwordManager = P12CertificatePasswordManager.getInstance();
                        passwordManager.add(certForTS, pin);
                        passwordManager.commit();
                    } catch (Exception ex) {
                    }
                }
                refreshCertUI();
            } else {
                exit = true;
            }
        } while (!exit);
    }
}

private void addPdfGfxButtonActionPerformed( ActionEvent evt ) {
}

private void removePdfGfxButtonActionPerformed( ActionEvent evt ) {
}

/**
 * Toggles certsPanel and flips the arrow: UP_ICON while the panel is hidden, DOWN_ICON while it is
 * shown.
 */
private void showHideCertPanelLabelMouseClicked(MouseEvent evt) {
    if (certsPanel.isVisible()) {
        certsPanel.setVisible(false);
        showHideCertPanelLabel.setIcon(UP_ICON);
    } else {
        certsPanel.setVisible(true);
        showHideCertPanelLabel.setIcon(DOWN_ICON);
    }
}

/**
 * Copies the selected document's symbol to every other task object on a separate CopyPdfGFXThread.
 * Nothing happens without a selected row.
 */
private void copyPdfGfxButtonActionPerformed(ActionEvent evt) {
    // Aktualnie otwarty dokument
    int index = taskFileTable.getSelectedRow();
    if (index >= 0) {
        new CopyPdfGFXThread().start();
    }
}

/**
 * Removes the selected task objects from the highest index down, so earlier removals do not shift
 * indices still to be removed. For selected rows 1 and 3, object 3 goes first, then object 1.
 * Signing is disabled once no object is left.
 */
private void removeFileMenuItemActionPerformed(ActionEvent evt) {
    int[] indexArray = taskFileTable.getSelectedRows();
    if (indexArray.length > 0) {
        for (int i = indexArray.length - 1; i >= 0; i--) {
            int index = indexArray[i];
            task.removeObject(index);
        }
        taskFileTableModel.fireTableDataChanged();
        if (task.getObjectCount() == 0) {
            yesButton.setEnabled(false);
        }
    }
}

/**
 * Cancelling is a plain dispose with controlledClosure still false, so the task is reported as
 * EXECUTE_INTERRUPTED.
 */
private void cancelButtonActionPerformed(ActionEvent evt) {
    dispose();
}

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Metody logiki">
    public void execute(SignatureTask task, ITaskEventListener taskEventListener) {
        // Binds the dialog to a task and starts it. It must be called after construction, since
        // the table, the previews and the certificate logic all read task. Both arguments are
        // checked for null before anything is stored.
        if (TechConfigManager.getInstance().isDebugMode()) {
            logger.log(Level.CONFIG, "SignatureTaskStep2Dialog.execute(" + task.getUID() + ")");
        }
        ParameterValidator.assertNotNull("task", task);
        ParameterValidator.assertNotNull("taskEventListener", taskEventListener);
        this.task = task;
        setTaskEventListener(taskEventListener);
        // Dla PAdES wyswietlam widok edytora
        if (task.getFormat().isPADES()) {
            // For PAdES, the radio buttons and side buttons are dropped and contentPanel holds
            // only a new viewPanel. Every later use of viewPanel, including in the selection
            // listener, then targets this replacement.
            contentPanel.removeAll();
            viewPanel = new JPanel(new GridLayout(1, 1));
            contentPanel.setLayout(new GridLayout(1, 1));
            contentPanel.add(viewPanel);
        } else {
            // Other formats enable the ViewerFactory's extra file type resolver; dispose enables
            // it again on close.
            ViewerFactory.getInstance().setExtraFileTypeResolverEnabled(true);
        }
        // Clears the inherited process field, whose value dispose logs in debug mode.
        process = null;
        // Teraz wlaczam panel odczytu certyfikatów
        dynamicPanel.removeAll();
        // Panel 1 shows the certificate-reading progress until ReadCert finds usable certificates.
        dynamicPanel.add(panelArray[ 1]);
        dynamicPanel.updateUI();
        // Draws the certificate panels from whatever certificates the dialog already holds, before
        // ReadCert has run.
        refreshCertUI();
        // Zaznaczenie 1 elementu listy
        EventQueue.invokeLater(new Runnable() {

            // Queued on the event thread. Selecting row 0 fires the selection listener, which
            // previews the first file before the dialog is made visible. An empty task just shows
            // the dialog.
            public void run() {
                try {
                    if (task.getObjectCount() > 0) {
                        taskFileTable.setRowSelectionInterval(0, 0);
                    }
                    setVisible(true);
                } catch (Throwable th) {
                }
            }
        });
        // Certificates are read on a worker thread started here, after the selection and display
        // have been queued.
        Thread runCert = new ReadCert();
        runCert.start();
    }

    /**
     * Rebuilds the certificate area from task, certForSig, certForTS and timeStampWithBasicAuth.
     * This covers the panels, icons, tooltips, button visibility, description labels, the warning
     * in infoLabel, and the enabled state of the sign and add-symbol buttons. It is called after
     * certificate changes: from the edit and unlock handlers, from execute and from ReadCert.
     */
    private void refreshCertUI() {
        SignatureType signatureType = task.getFormat();
        certsPanel.removeAll();
        GridLayout gridLayout = (GridLayout) certsPanel.getLayout();
        // Formats that take a timestamp show two columns, with the timestamp panel on the right.
        // Other formats show the signing panel alone in one column.
        if (SignatureTaskHelper.isSignatureWithTS(signatureType)) {
            gridLayout.setColumns(2);
            certsPanel.add(certForSigPanel);
            certsPanel.add(certForTSPanel);
        } else {
            gridLayout.setColumns(1);
            certsPanel.add(certForSigPanel);
        }
        if (certForSig != null) {
            // A locked signing certificate gets the lock icon, hides the details button, offers
            // edit and unlock, and disables signing until the PIN is given.
            if (certForSig.isLocked()) {
                // Ikona kłódki
                certForSigIcon.setIcon(
                        CryptoHelper.getIconForCertificate(
                        SupportedCertificateType.LOCKED,
                        null,
                        CryptoHelper.CertIconSize.Normal));
                certForSigIcon.setToolTipText(
                        CryptoHelper.getHintForCertificate(
                        SupportedCertificateType.LOCKED));
                // Przyciski widoczne/niewidoczne
                certForSigButton.setVisible(false);
                editCertForSigButton.setVisible(true);
                openCertForSigButton.setVisible(true);
                // Blokuję gałkę podpisu
                yesButton.setEnabled(false);
            } else {
                certForSigIcon.setIcon(
                        CryptoHelper.getIconForCertificate(
                        certForSig.getCertificateType(),
                        certForSig.getCertUsage(),
                        CryptoHelper.CertIconSize.Normal));
                certForSigIcon.setToolTipText(
                        CryptoHelper.getHintForCertificate(
                        certForSig.getCertificateType()));
                String infoLabelText = null;
                // Warning text: SEAL usage is checked first and overrides the type. Otherwise
                // QUALIFIED gives red text, NONQUALIFIED and NONQUALIFIED_OSOBISTY give blue text,
                // and any other type leaves infoLabelText null, which empties the label.
                CertificateUsage certificateUsage = certForSig.getCertUsage();
                if (certificateUsage != null && certificateUsage == CertificateUsage.SEAL) {
                    infoLabelText = "<html><div align='center'><font color='red'><b>"
                            + ResourceManager.getString(SignatureTaskDialog.class, BDL_INFO_CERT_SEAL)
                            + "</b></font></div></html>";
                } else {
                    switch (certForSig.getCertificateType()) {
						case QUALIFIED:
							infoLabelText =
									"<html><div align='center'><font color='red'><b>" +
									ResourceManager.getString(SignatureTaskDialog.class, BDL_INFO_CERT_QUALIFIED) +
									"</b></font></div></html>";
							break;
						case NONQUALIFIED:
							infoLabelText =
									"<html><div align='center'><font color='blue'><b>" +
									ResourceManager.getString(SignatureTaskDialog.class, BDL_INFO_CERT_UNQUALIFIED) +
									"</b></font></div></html>";
							break;
						case NONQUALIFIED_OSOBISTY:
							infoLabelText =
									"<html><div align='center'><font color='blue'><b>" +
									ResourceManager.getString(SignatureTaskDialog.class, BDL_INFO_CERT_UNQUALIFIED_ID) +
									"</b></font></div></html>";
							break;
					}
                }
            	infoLabel.setText( infoLabelText );
            certForSigButton.setVisible( true );
                editCertForSigButton.setVisible(true);
                openCertForSigButton.setVisible(false);
                yesButton.setEnabled(true);
            }
            // Re-renders the description through the resize handler, so it uses the current
            // viewport width and lock state.
            certForSigScrollPaneComponentResized(null);
        } else {
            // With no signing certificate, clears the label, icon and tooltip and hides the
            // details and edit buttons.
            certForSigLabel.setText(null);
            certForSigIcon.setIcon(null);
            certForSigIcon.setToolTipText(null);
            certForSigButton.setVisible(false);
            editCertForSigButton.setVisible(false);
        }
        if (certForTS != null) {
            // The timestamp block runs after the signing block, so when certForTS exists, its
            // setEnabled call is the last in this method to act on yesButton.
            if (certForTS.isLocked()) {
                // Ikona
                certForTSIcon.setIcon(
                        CryptoHelper.getIconForCertificate(
                        SupportedCertificateType.LOCKED,
                        null,
                        CryptoHelper.CertIconSize.Normal));
                certForTSIcon.setToolTipText(
                        CryptoHelper.getHintForCertificate(
                        SupportedCertificateType.LOCKED));
                // Przyciski widoczne/niewidoczne
                certForTSButton.setVisible(false);
                editCertForTSButton.setVisible(true);
                openCertForTSButton.setVisible(true);
                // Blokuję gałkę podpisu
                yesButton.setEnabled(false);
            } else {
                certForTSIcon.setIcon(
                        CryptoHelper.getIconForCertificate(
                        certForTS.getCertificateType(),
                        certForTS.getCertUsage(),
                        CryptoHelper.CertIconSize.Normal));
                certForTSIcon.setToolTipText(
                        CryptoHelper.getHintForCertificate(
                        certForTS.getCertificateType()));
                certForTSButton.setVisible(true);
                editCertForTSButton.setVisible(true);
                openCertForTSButton.setVisible(false);
                // Odblokowujemy przycisk podpisu
                yesButton.setEnabled(true);
            }
            certForTSScrollPaneComponentResized(null);
        } else {
            certForTSIcon.setIcon(null);
            certForTSIcon.setToolTipText(null);
            certForTSButton.setVisible(false);
            editCertForTSButton.setVisible(false);
            // Under basic auth, a missing timestamp certificate is expected, and the label shows
            // the localized basic-auth description instead of being cleared.
            if (timeStampWithBasicAuth) {
                certForTSLabel.setText(" " + ResourceManager.getString(KeyCertDialog.class, "basicAuthDescription.label"));
            } else {
                certForTSLabel.setText(null);
            }
        }
        // The add-symbol button is enabled exactly when a signing certificate exists, locked or
        // not.
        addPdfGfxButton.setEnabled(certForSig != null);
    }

    /**
     * Shows taskObject in viewPanel and returns whether this succeeded. It first resets
     * showDataFile, hides the symbol buttons and drops viewer, then picks a path: a
     * counter-signature panel, a ViewerPanel for non-PAdES data, or the shared viewerPDF for
     * PAdES. A missing source or any Throwable returns false and drops both viewer references.
     */
    private boolean showData(SignatureTaskObject taskObject) {
        boolean result = true;
        showDataFile = null;
        addPdfGfxButton.setVisible(false);
        removePdfGfxButton.setVisible(false);
        copyPdfGfxButton.setVisible(false);
        try {
            viewer = null;
            viewPanel.removeAll();
            File tempFile = taskObject.getSource().toFile();
            // The existence check comes before the preview choice, so a missing source returns
            // false even while preview is switched off.
            if (tempFile.exists()) {
                // Jeśli nie wybrano wyłączenia podglądu
                if (!noPreviewRadioButton.isSelected()) {
                    prevElementShow = true;
                    // A counter signature shows its signature value and signature, then follows
                    // parent links up to the root signature to find the signed data. Data held
                    // inside the root is saved to a temporary file and shown; otherwise a
                    // localized message takes its place.
                    if (taskObject.isCounterSignature()) {
                        CounterSignatureWrapper counterSignatureWrapper = SignatureHelperAdapter.getCounterSignatureWrapper(taskObject.getSource().toURI(), null);
                        CounterSignaturePanel panel = new CounterSignaturePanel();
                        panel.setSignatureValue(counterSignatureWrapper.getSignatureValue());
                        panel.setSignature(counterSignatureWrapper.getSignatureWrapper());
                        SignatureWrapper signatureRoot = counterSignatureWrapper.getSignatureWrapper();
                        while (signatureRoot.getParent() != null) {
                            signatureRoot = signatureRoot.getParent();
                        }
                        if (TaskHelper.isDataInside(signatureRoot)) {
                            showDataFile = TaskHelper.saveDataFileToTempFile(signatureRoot);
                            panel.setData(showDataFile);
                        } else {
                            panel.setDataMessage(ResourceManager.getString(AbstractTaskDialog.class, "msg"));
                        }
                        viewPanel.add(panel);
                    } else {
                        // Plik wybrany, podpisem też jest ten sam plik
                        if (task.isMultipleSignature()) {
                            // For a multiple-signature task, PAdES shows the source directly.
                            // Other formats look in the target: when its first signature's first
                            // reference holds data inside, that data is extracted to a temporary
                            // file. With no signatures or external data, the source is shown.
                            if (task.getFormat().isPADES()) {
                                showDataFile = tempFile;
                            } else {
                                SignatureWrapper[] signatureList = SignatureHelperAdapter.getSignature(taskObject.getTarget().toURI());
                                if (signatureList != null && signatureList.length > 0) {
                                    SignatureWrapper signatureWrapper = signatureList[0];
                                    if (!signatureWrapper.getReferenceWrappers().isEmpty() && signatureWrapper.getReferenceWrappers().get(0).isDataInside()) {
                                        showDataFile = TaskHelper.saveDataFileToTempFile(signatureList[0]);
                                    } else {
                                        showDataFile = tempFile;
                                    }
                                } else {
                                    showDataFile = tempFile;
                                }
                            }
                        } else {
                            showDataFile = tempFile;
                        }
                        // Non-PAdES data goes to a new ViewerPanel on every call. PAdES documents
                        // go to the shared viewerPDF, which lets the user place the signature
                        // symbol.
                        if (!task.getFormat().isPADES()) {
                            // Tworze obiekt wyswietlajacy
                            viewer = new ViewerPanel(true, true, Logger.getLogger(ViewerPanel.class.getName()));
                            viewer.getProperties().setProperty("SignatureViewer.minHeightMode", "true");
                            // Formatted preview opens in mode 0, binary preview in mode 1.
                            if (formatPreviewRadioButton.isSelected()) {
                                viewer.open(showDataFile, 0);
                            } else {
                                viewer.open(showDataFile, 1);
                            }
                            viewPanel.add(viewer);
                        } else {
                            // viewerPDF is reused when present: close clears the previous document
                            // before the open call below. Otherwise it is created with the shared
                            // symbol listener and a listener that marks the selected object as
                            // watched once its document is displayed.
                            if (viewerPDF != null) {
                                viewerPDF.close();
                            } else {
                                viewerPDF = new PDFGfxEditorAndViewer(true);
                                viewerPDF.getProperties().setProperty("SignatureViewer.minHeightMode", "true");
                                viewerPDF.addListener(pdfGfxViewerListener);
                                viewerPDF.addListener(new ViewerPanelListener() {

                                    public void documentIsDisplayed() {
                                        int index = taskFileTable.getSelectedRow();
                                        if (index >= 0) {
                                            SignatureTaskObject taskObject = task.getObject(index);
                                            // Wyświetlilem ten oto, ok, oczywiście zapisuję to natychmiast
                                            taskObject.setWatched(true);
                                            taskFileTableModel.fireTableRowsUpdated(index, index);
                                        }
                                    }

                                    public void documentIsNotDisplayed() {
                                    }
                                });
                            }
                            // Pobieram parametry do edycji
                            PDFGfxInfo pdfGfxInfoWork = taskObject.getPdfGfxInfo();
                            // An object without symbol info gets a new PDFGfxInfo for the editor.
                            // It is not stored in the object here; that happens when
                            // PdfPanelResultListener.addGfxAction receives the result.
                            if (pdfGfxInfoWork == null) {
                                pdfGfxInfoWork = new PDFGfxInfo();
                            }
                            // The symbol text is refreshed on every display: the signing
                            // certificate's subject text when one is known, otherwise the
                            // localized first-and-last-name tag. An object that already has info
                            // gets it modified in place.
                            if (certForSig != null) {
                        		pdfGfxInfoWork.setText( PDFGfxHelper.getSubjectText( certForSig ) );
                        	} else {
                        		pdfGfxInfoWork.setText( ResourceManager.getString( BDL_TAG_FIRST_NAME_LAST_NAME ) );
                        	}
                            viewPanel.add(viewerPDF);
                            // Opens the source file, not showDataFile, at the page stored in the
                            // symbol info, with a result listener bound to this task object.
                            viewerPDF.open(tempFile, pdfGfxInfoWork, new PdfPanelResultListener(taskObject), pdfGfxInfoWork.getPageNumber());
                            viewPanel.updateUI();
                        }
                    }
                } else {
                    // prevElementShow records whether the previous call built a preview. The panel
                    // is therefore refreshed once when preview is first switched off, not on each
                    // later selection.
                    if (prevElementShow) {
                        viewPanel.updateUI();
                    }
                    prevElementShow = false;
                }
                result = true;
            } else {
                // Missing source: both viewer references are dropped, so the next display
                // recreates them.
                result = false;
                // Czyszcze pole viewer
                viewer = null;
                // Czyszcze pole viewerPDF
                viewerPDF = null;
                // Czyszcze widok
                viewPanel.removeAll();
            }
        } catch (Throwable th) {
            // The log message includes showDataFile's path when it was already set before the
            // failure.
            logger.log(Level.SEVERE, "Problem z prezentacja danych (" + (showDataFile != null ? showDataFile.getAbsolutePath() : null) + ")", th);
            result = false;
            // Czyszcze pole viewer
            viewer = null;
            // Czyszcze pole viewerPDF
            viewerPDF = null;
            // Czyszcze widok
            viewPanel.removeAll();
        }
        // Attaches listeners to the ViewerPanel built above only after it has opened data without
        // error. The file-type check decides whether the shared symbol-button listener is added as
        // well.
        if (result && showDataFile != null && viewer != null) {
            if (task.getFormat().isPADES()) {
                // Odczytam typ pliku, żeby wybrać sposób wyświetlania
                String type = ViewerFactory.getInstance().getFileType(showDataFile);
                if ("document.pdf".equals(type)) {
                    viewer.addListener(pdfGfxViewerListener);
                }
            }
            // Marks the selected object as watched once its document is displayed, as the
            // viewerPDF listener does.
            viewer.addListener(new ViewerPanelListener() {

                public void documentIsDisplayed() {
                    int index = taskFileTable.getSelectedRow();
                    if (index >= 0) {
                        SignatureTaskObject taskObject = task.getObject(index);
                        // Wyświetlilem ten oto, ok, oczywiście zapisuję to natychmiast
                        taskObject.setWatched(true);
                        taskFileTableModel.fireTableRowsUpdated(index, index);
                    }
                }

                public void documentIsNotDisplayed() {
                }
            });
        }
        return result;
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Klasy prywatne">
    private class ReadCert extends Thread {

        public ReadCert() {
        }

        /**
         * Runs off the event thread. It first queues the busy message and hides the reload button.
         * It then reloads certificates through certificateManager and takes the first signing
         * certificate and, when the format needs a timestamp and basic auth is off, the first
         * timestamp certificate. Finally it queues either the failure message with the reload
         * button, or the switch to panel 0.
         */
        @Override
        public void run() {
            EventQueue.invokeLater(
                    new Runnable() {

                        public void run() {
                            try {
                                reloadCertLabel.setText("<html><font color='blue'><b>" + ResourceManager.getString(SignatureTaskDialog2.class, "message.1") + "</b></font></html>");
                                reloadCertProgressBar.setIndeterminate(true);
                                // Ukrywam przycisk ponownego odczytu certyfikatów
                                reloadCertPanel.setVisible(false);
                            } catch (Throwable th) {
                                th.printStackTrace();
                            }
                        }
                    });
            try {
                // The manager is created on the first run and kept, so later reloads and the
                // KeyCertDialogs share it.
                if (certificateManager == null) {
                    certificateManager = new CertificateManager(true);
                }
                // When the reload fails or lists no signing certificate, certForSig and certForTS
                // keep their earlier values and refreshCertUI is not called.
                if (certificateManager.reloadCert()) {
                    KeyCertInfo[] certList = certificateManager.getCertificatesForSig(true);
                    if (certList != null && certList.length > 0) {
                        // The first certificate in the list is taken; the user can choose another
                        // through the edit buttons.
                        certForSig = certList[0];
                        if (SignatureTaskHelper.isSignatureWithTS(task.getFormat())) {
                            if (!timeStampWithBasicAuth) {
                                certList = certificateManager.getCertificatesForTS(true);
                                if (certList != null && certList.length > 0) {
                                    certForTS = certList[0];
                                }
                            }
                        }
                        refreshCertUI();
                    }
                }
                EventQueue.invokeLater(new Runnable() {

                    public void run() {
                        try {
                            // Failure means no signing certificate, or a missing timestamp
                            // certificate that the format needs. Example: a format with a
                            // timestamp, basic auth on and certForTS null passes this check,
                            // because basic auth stands in for the certificate.
                            if ((certForSig == null) || ((certForTS == null) && (!timeStampWithBasicAuth) && (SignatureTaskHelper.isSignatureWithTS(task.getFormat())))) {
                                reloadCertLabel.setText("<html><font color='red'><b>" + ResourceManager.getString(SignatureTaskDialog2.class, "message.2") + "</b></font></html>");
                                reloadCertProgressBar.setIndeterminate(false);
                                // Pokazuję przycisk ponownego odczytu certyfikatów
                                reloadCertPanel.setVisible(true);
                            } else {
                                // Success: panel 0 with the sign button replaces the progress
                                // panel. For a single selected row, the PDF symbol is relabelled
                                // with the signer's subject text, as in
                                // editCertForSigButtonActionPerformed.
                                dynamicPanel.removeAll();
                                dynamicPanel.add(panelArray[0]);
                                dynamicPanel.updateUI();
                                if (viewerPDF != null && taskFileTable.getSelectedRowCount() == 1) {
                                    SignatureTaskObject taskObject = task.getObject(taskFileTable.getSelectedRow());
                                    PDFGfxInfo pdfGfxInfo = taskObject.getPdfGfxInfo();
                                    // Jeśli symbol istnieje, to zmiana jego etykiety spowoduje JEGO
                                    // natychmiastowe wyświetlenie tu i teraz
                                    if (pdfGfxInfo != null) {
                                        viewerPDF.setGfxInfo(pdfGfxInfo);
                                    } else {
                                        pdfGfxInfo = viewerPDF.getGfxInfo();
                                        if (pdfGfxInfo != null) {
                                            pdfGfxInfo.setText(PDFGfxHelper.getSubjectText(certForSig));
                                        }
                                        viewerPDF.setGfxInfo(pdfGfxInfo);
                                    }
                                }
                            }
                        } catch (Throwable th) {
                            th.printStackTrace();
                        }
                    }
                });
            } catch (Throwable th) {
                logger.log(Level.SEVERE, "DD", th);
                th.printStackTrace();
            }
        }
    }

    /**
     * Worker that spreads the selected object's symbol settings to all other task objects.
     */
    private class CopyPdfGFXThread extends Thread {

        private boolean cancelFlag = false;

        public CopyPdfGFXThread() {
        }

        /**
         * If the selected object has no symbol, every other object's symbol is cleared. Otherwise
         * each other object gets its own new PDFGfxInfo, with the image, text, page and all editor
         * settings copied field by field, so each ends up with a separate instance. The copy
         * button is disabled while this runs, and rows are repainted as they change.
         */
        @Override
        public void run() {
            int index = taskFileTable.getSelectedRow();
            if (index >= 0) {
                copyPdfGfxButton.setEnabled(false); // blokada zbiorcza
                Timer threadTimer = new Timer();
                threadTimer.start();
                SignatureTaskObject taskObject = task.getObject(index);
                PDFGfxInfo pdfGfxInfo = taskObject.getPdfGfxInfo();
                if (pdfGfxInfo == null) {
                    for (int i = 0; i < task.getObjectCount(); i++) {
                        if (i != index) {
                            SignatureTaskObject taskObjectWork = task.getObject(i);
                            taskObjectWork.setPdfGfxInfo(null);
                        }
                    }
                    // Repaints all rows in one event; with 5 rows this covers indices 0 to 4.
                    taskFileTableModel.fireTableRowsUpdated(0, taskFileTableModel.getRowCount() - 1);
                } else {
                    for (int i = 0; !cancelFlag && i < task.getObjectCount(); i++) {
                        if (i != index) {
                            SignatureTaskObject taskObjectWork = task.getObject(i);
                            PDFGfxInfo pdfGfxInfoWork = new PDFGfxInfo();
                            // The image value is passed on as returned by getImage.
                            pdfGfxInfoWork.setImage(pdfGfxInfo.getImage());
                            pdfGfxInfoWork.setText(pdfGfxInfo.getText());
                            pdfGfxInfoWork.setPageNumber(pdfGfxInfo.getPageNumber());
                            pdfGfxInfoWork.setEditorPosition(pdfGfxInfo.getEditorPosition());
                            pdfGfxInfoWork.setEditorOrientation(pdfGfxInfo.getEditorOrientation());
                            pdfGfxInfoWork.setEditorAreaSize(pdfGfxInfo.getEditorAreaSize());
                            pdfGfxInfoWork.setEditorDistanceFromLeft(pdfGfxInfo.getEditorDistanceFromLeft());
                            pdfGfxInfoWork.setEditorDistanceFromTop(pdfGfxInfo.getEditorDistanceFromTop());
                            pdfGfxInfoWork.setEditorAreaWidth(pdfGfxInfo.getEditorAreaWidth());
                            pdfGfxInfoWork.setEditorAreaHeightRatio(pdfGfxInfo.getEditorAreaHeightRatio());
                            taskObjectWork.setPdfGfxInfo(pdfGfxInfoWork);
                            taskFileTableModel.fireTableRowsUpdated(i, i);
                        }
                    }
                    taskFileTableModel.fireTableRowsUpdated(0, taskFileTableModel.getRowCount() - 1);
                }
                threadTimer.stop();
                copyPdfGfxButton.setEnabled(true);
            }
        }
    }

    /**
     * Presents the task's objects as rows. Every cell in a row returns the same
     * SignatureTaskObject, and TaskFileTableCellRenderer decides what each of the three columns
     * shows.
     */
    private class TaskFileTableModel extends AbstractTableModel {

        /**
         * Column 0 has a localized name. Columns 1 and 2 have empty headers and are narrowed in
         * the constructor.
         */
        private final String[] columnNames = {
            ResourceManager.getString(SignatureTaskStep2Dialog.class, "TaskFileTableModel.1"),
            "",
            ""
        };

        public TaskFileTableModel() {
        }

        public int getRowCount() {
            // With no task yet there are zero rows, so the table can exist before execute is
            // called.
            return task != null ? task.getObjectCount()
                    : 0;
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public String getColumnName(int columnIndex) {
            String name = columnNames[ columnIndex];
            return name;
        }

        @Override
        public Class getColumnClass(int columnIndex) {
            return SignatureTaskObject.class;
        }

        /**
         * Read-only: no cell is editable.
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            return task.getObject(rowIndex);
        }
    }

    /**
     * Shows the add, remove and copy symbol buttons only while the ViewerPanel's active viewer is
     * a PDFGfxViewer. On display, it hands that viewer the selected object's symbol info, which
     * may be null. When viewer is null, as on the PAdES path, a displayed document hides the
     * buttons.
     */
    private class PdfGfxViewerListener implements ViewerPanelListener {

        public void documentIsDisplayed() {
            boolean pdfGfxButtonEnabled = false;
            if (viewer != null) {
                AbstractViewer activeViewer = viewer.getActiveViewer();
                if (activeViewer instanceof PDFGfxViewer) {
                    pdfGfxButtonEnabled = true;
                    int index = taskFileTable.getSelectedRow();
                    if (index >= 0) {
                        SignatureTaskObject taskObject = task.getObject(index);
                        PDFGfxViewer pdfViewer = (PDFGfxViewer) activeViewer;
                        pdfViewer.setGfxInfo(taskObject.getPdfGfxInfo());
                    }
                }
            }
            addPdfGfxButton.setVisible(pdfGfxButtonEnabled);
            removePdfGfxButton.setVisible(pdfGfxButtonEnabled);
            copyPdfGfxButton.setVisible(pdfGfxButtonEnabled);
        }

        /**
         * Any document going away hides all three symbol buttons.
         */
        public void documentIsNotDisplayed() {
            boolean pdfGfxButtonEnabled = false;
            addPdfGfxButton.setVisible(pdfGfxButtonEnabled);
            removePdfGfxButton.setVisible(pdfGfxButtonEnabled);
            copyPdfGfxButton.setVisible(pdfGfxButtonEnabled);
        }
    }

    /**
     * Receives the PDF symbol editor's results for the task object it was created with.
     */
    private class PdfPanelResultListener implements PDFGfxEditorAndViewerListener {

        /**
         * The object that addGfxAction stores into. removeGfxAction and copyGfxAction work on the
         * current table selection instead.
         */
        private SignatureTaskObject taskObject = null;

        public PdfPanelResultListener(SignatureTaskObject taskObject) {
            ParameterValidator.assertNotNull("taskObject", taskObject);
            this.taskObject = taskObject;
        }

        /**
         * Puts baseSplitPane back as the dialog's only content and stores the returned info in the
         * bound object. It passes the info to the active viewer when that is a PDFGfxViewer or
         * PDFGfxEditorAndViewer, repaints every selected row, and sets the close operation back to
         * DISPOSE_ON_CLOSE.
         */
        public void addGfxAction(Object resultObject) {
            // Przywrócenie głównego widoku dialogu
            getContentPane().removeAll();
            getContentPane().add(baseSplitPane);
            baseSplitPane.updateUI();
            // resultObject must be a PDFGfxInfo; any other type makes this cast throw
            // ClassCastException.
            PDFGfxInfo pdfGfxInfo = (PDFGfxInfo) resultObject;
            // Zapisuję w modelu atrybuty
            taskObject.setPdfGfxInfo(pdfGfxInfo);
            // Teraz jeśli widoczny jest tez obiekt viewer
            if (viewer != null) {
                AbstractViewer activeViewer = viewer.getActiveViewer();
                if (activeViewer instanceof PDFGfxViewer) {
                    PDFGfxViewer pdfViewer = (PDFGfxViewer) activeViewer;
                    pdfViewer.setGfxInfo(pdfGfxInfo);
                } else if (activeViewer instanceof PDFGfxEditorAndViewer) {
                    PDFGfxEditorAndViewer pdfViewer = (PDFGfxEditorAndViewer) activeViewer;
                    pdfViewer.setGfxInfo(pdfGfxInfo);
                }
            }
            int[] indexArray = taskFileTable.getSelectedRows();
            if (indexArray.length > 0) {
                for (int i = 0; i < indexArray.length; i++) {
                    int index = indexArray[i];
                    taskFileTableModel.fireTableRowsUpdated(index, index);
                }
            }
            setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        }

        /**
         * Clears the symbol info of each selected row's object and repaints those rows.
         */
        public void removeGfxAction() {
            int[] indexArray = taskFileTable.getSelectedRows();
            if (indexArray.length > 0) {
                for (int i = 0; i < indexArray.length; i++) {
                    int index = indexArray[i];
                    SignatureTaskObject taskObject = task.getObject(index);
                    taskObject.setPdfGfxInfo(null);
                    taskFileTableModel.fireTableRowsUpdated(index, index);
                }
            }
        }

        /**
         * Same as the copy button: copies the selected object's symbol to all other objects on a
         * CopyPdfGFXThread.
         */
        public void copyGfxAction(Object resultObject) {
            // Aktualnie otwarty dokument
            int index = taskFileTable.getSelectedRow();
            if (index >= 0) {
                new CopyPdfGFXThread().start();
            }
        }
    }
    // </editor-fold>
    // Variables declaration
    private JButton addPdfGfxButton;

    private JPanel basePanel;

    /**
     * Only child of the content pane: the file list on the left; the content, dynamic panel and
     * certificates on the right. addGfxAction puts it back.
     */
    private JSplitPane baseSplitPane;

    private JRadioButton binaryPreviewRadioButton;

    private ButtonGroup buttonGroup1;

    private JButton cancelButton;

    private JPanel certConcealableFirstPanel;

    private JPanel certConcealablePanel;

    private JButton certForSigButton;

    private JLabel certForSigIcon;

    private JLabel certForSigLabel;

    private JPanel certForSigPanel;

    private JScrollPane certForSigScrollPane;

    private JButton certForTSButton;

    private JLabel certForTSIcon;

    private JLabel certForTSLabel;

    private JPanel certForTSPanel;

    private JScrollPane certForTSScrollPane;

    /**
     * Repopulated by refreshCertUI with one or two certificate panels; its visibility is toggled
     * by the label above it.
     */
    private JPanel certsPanel;

    private JPanel contentPanel;

    private JButton copyPdfGfxButton;

    /**
     * After the constructor, it holds panelArray[0] or panelArray[1].
     */
    private JPanel dynamicPanel;

    private JButton editCertForSigButton;

    private JButton editCertForTSButton;

    private JRadioButton formatPreviewRadioButton;

    /**
     * Warning text set by refreshCertUI from the signing certificate's usage and type.
     */
    private JLabel infoLabel;

    /**
     * Null once the constructor has moved its panels into panelArray.
     */
    private JTabbedPane infoTabbedPane;

    private JPanel jPanel1;

    private JPanel jPanel4;

    private JScrollPane jScrollPane1;

    private JPanel leftPanel;

    private JRadioButton noPreviewRadioButton;

    private JButton openButton;

    private JButton openCertForSigButton;

    private JButton openCertForTSButton;

    private JButton reloadCertButton;

    private JLabel reloadCertLabel;

    private JPanel reloadCertPanel;

    private JProgressBar reloadCertProgressBar;

    private JMenuItem removeFileMenuItem;

    private JButton removePdfGfxButton;

    private JButton saveButton;

    private JLabel showHideCertPanelLabel;

    private JTable taskFileTable;

    private JPopupMenu taskFileTablePopupMenu;

    /**
     * Preview area. execute replaces this reference with a new panel for PAdES tasks.
     */
    private JPanel viewPanel;

    private JPanel warrningPanel;

    /**
     * Sign button. refreshCertUI and the selection listener enable it; it is disabled when
     * certificates are locked or missing, or when the task has no objects left.
     */
    private JButton yesButton;
    // End of variables declaration
}
