/*
 * Shows a modal dialog where the user picks a metrics form type, fills in its fields, and gets the
 * form back only after its XML passes schema validation. The constructor sets up the working form
 * and the type combo box, and the field grid is built once the window opens. Accept serializes the
 * form, can save a debug copy, and parses it with a SAX parser that has a schema and a counting
 * error handler. With no messages the form becomes the result and the dialog closes; otherwise the
 * console opens and the grid is rebuilt. `getMetricsForm` returns that result, or null after
 * cancel or close.
 */
package pl.com.galmelix.szafir.ui.earchiwum;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.SpringLayout;
import javax.xml.parsers.SAXParser;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import pl.com.galmelix.crypto.library.archive.Archive;
import pl.com.galmelix.szafir.config.ApplicationFolderManager;
import pl.com.galmelix.szafir.config.TechConfigManager;
import pl.com.galmelix.szafir.earchiwum.FormDefinitionFactory;
import pl.com.galmelix.szafir.earchiwum.MetricsField;
import pl.com.galmelix.szafir.earchiwum.MetricsFieldFactory;
import pl.com.galmelix.szafir.earchiwum.MetricsForm;
import pl.com.galmelix.szafir.earchiwum.MetricsFormDefinition;
import pl.com.galmelix.szafir.earchiwum.MetricsHelper;
import pl.com.galmelix.szafir.help.HelpUtil;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.util.SpringUtilities;
import pl.com.galmelix.szafir.util.XMLSAXParserFactory;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.swing.dialog.BaseDialog;

public class MetricsFormDialog extends BaseDialog {

    /**
     * Definitions offered in the combo box, in the same order, so combo index i always refers to
     * formList[i].
     */
    private MetricsFormDefinition[] formList = null;
    /**
     * Source whose data file is passed to `MetricsHelper.setValue` whenever a new form is created
     * from a definition.
     */
    private Archive file = null;
    /**
     * Working form shown in the grid; replaced by a new instance whenever another form type is
     * selected.
     */
    private MetricsForm form = null;
    /**
     * Set only when validation finds zero messages, so it stays null after cancel, window close or
     * failed validation.
     */
    private MetricsForm result = null;
    private Logger logger = null;
    private JButton acceptButton;
    private JPanel buttonPanel;
    private JButton cancellButton;
    private JPanel centerPanel;
    private JPanel consolePanel;
    private JScrollPane consoleScrollPane;
    private JTextArea consoleTextArea;
    private JPanel formPanel;
    private JScrollPane formScrollPane;
    private JComboBox formTypeComboBox;
    private JPanel formTypePanel;
    private JLabel typeLabel;

    /**
     * Constructor; when form is null, formList must hold at least one definition because index 0
     * is read. Edits go to the object returned by clone(), not to the passed form.
     */
    @SuppressWarnings("LeakingThisInConstructor")
    public MetricsFormDialog(Frame parent, MetricsFormDefinition[] formList, MetricsForm form, Archive file,
            Logger logger) {
        super(parent, true);
        initComponents();
        // Must follow `initComponents`, which creates the components whose texts are set here.
        setRes2Component();
        HelpUtil.addHelpAction(this);

        this.formList = formList;
        this.file = file;
        this.logger = logger;

        if (form == null) {
            // With no form given, the first definition is used and filled from the archive's data
            // file.
            this.form = new MetricsForm(formList[0]);
            MetricsHelper.setValue(this.form, file.getDataFile());
        } else {
            this.form = (MetricsForm) form.clone();
        }

        // Replaces the GroupLayout set in `initComponents`, because `rebuildForm` arranges this
        // panel with `SpringUtilities.makeCompactGrid` into three columns.
        this.formPanel.setLayout(new SpringLayout());
        // Runs after `this.form` is set, because selection events fired here reach the item
        // listener. The listener compares names, finds them equal, and leaves the form alone.
        setComboBoxForm(formList, this.form.getName());
        // The console stays hidden until a validation reports messages.
        this.consolePanel.setVisible(false);

        // No fields are added yet; the grid is built on windowOpened, when the viewport has a real
        // height for the padding calculation.
        this.packAndCenterByFrame();

    }

    /**
     * Replaces the hardcoded texts from `initComponents` with localized strings.
     */
    private void setRes2Component() {
        this.setTitle(ResourceManager.getString(MetricsFormDialog.class, "title"));
        this.typeLabel.setText(ResourceManager.getString(MetricsFormDialog.class, "label") + ":  ");
        this.acceptButton.setText(ResourceManager.getString("button.ok"));
        this.cancellButton.setText(ResourceManager.getString("button.cancel"));

    }

    /**
     * Creates the widgets and nests them with GroupLayouts. Combo items and fixed texts set here
     * are placeholders that the constructor overwrites.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        formTypePanel = new JPanel();
        formTypeComboBox = new JComboBox();
        typeLabel = new JLabel();
        centerPanel = new JPanel();
        formScrollPane = new JScrollPane();
        formPanel = new JPanel();
        consolePanel = new JPanel();
        consoleScrollPane = new JScrollPane();
        consoleTextArea = new JTextArea();
        buttonPanel = new JPanel();
        acceptButton = new JButton();
        cancellButton = new JButton();

        this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        this.setTitle("Metryka");
        this.setResizable(false);
        // Field layout is deferred to this event because the padding in `rebuildForm` depends on
        // the visible viewport height.
        this.addWindowListener(new WindowAdapter() {

            @Override
            public void windowOpened(WindowEvent evt) {
                formWindowOpened(evt);
            }
        });

        formTypeComboBox.setModel(new DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        formTypeComboBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent evt) {
                formTypeComboBoxItemStateChanged(evt);
            }
        });

        typeLabel.setText("Typ dokumentu:  ");

        GroupLayout formTypePanelLayout = new GroupLayout(formTypePanel);
        formTypePanel.setLayout(formTypePanelLayout);
        formTypePanelLayout.setHorizontalGroup(formTypePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(formTypePanelLayout.createSequentialGroup().addContainerGap()
                        .addComponent(this.typeLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(this.formTypeComboBox, 0, 492, Short.MAX_VALUE).addContainerGap()));
        formTypePanelLayout.setVerticalGroup(formTypePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(formTypePanelLayout.createSequentialGroup().addContainerGap()
                        .addGroup(formTypePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(this.typeLabel).addComponent(this.formTypeComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        GroupLayout formPanelLayout = new GroupLayout(formPanel);
        formPanel.setLayout(formPanelLayout);
        // Temporary layout only; the constructor swaps in a SpringLayout before any fields are
        // added.
        formPanelLayout.setHorizontalGroup(formPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 578, Short.MAX_VALUE));
        formPanelLayout.setVerticalGroup(formPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 376, Short.MAX_VALUE));

        formScrollPane.setViewportView(formPanel);

        GroupLayout centerPanelLayout = new GroupLayout(centerPanel);
        centerPanel.setLayout(centerPanelLayout);
        centerPanelLayout.setHorizontalGroup(centerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(this.formScrollPane, GroupLayout.DEFAULT_SIZE, 591, Short.MAX_VALUE));
        centerPanelLayout.setVerticalGroup(centerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(centerPanelLayout.createSequentialGroup()
                        .addComponent(this.formScrollPane, GroupLayout.DEFAULT_SIZE, 185, Short.MAX_VALUE).addContainerGap()));

        this.consoleTextArea.setColumns(20);
        this.consoleTextArea.setEditable(false);
        this.consoleTextArea.setRows(5);
        this.consoleScrollPane.setViewportView(this.consoleTextArea);

        GroupLayout consolePanelLayout = new GroupLayout(this.consolePanel);
        this.consolePanel.setLayout(consolePanelLayout);
        consolePanelLayout.setHorizontalGroup(
                consolePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(consolePanelLayout.createSequentialGroup().addContainerGap()
                        .addComponent(this.consoleScrollPane, GroupLayout.DEFAULT_SIZE, 591, Short.MAX_VALUE).addContainerGap()));
        consolePanelLayout.setVerticalGroup(consolePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                GroupLayout.Alignment.TRAILING,
                consolePanelLayout.createSequentialGroup().addComponent(this.consoleScrollPane, GroupLayout.DEFAULT_SIZE, 73, Short.MAX_VALUE).addContainerGap()));

        this.acceptButton.setText("OK");
        this.acceptButton.setMaximumSize(new Dimension(90, 23));
        this.acceptButton.setMinimumSize(new Dimension(90, 23));
        this.acceptButton.setPreferredSize(new Dimension(90, 23));
        this.acceptButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                acceptButtonActionPerformed(evt);
            }
        });

        this.buttonPanel.add(this.acceptButton);

        this.cancellButton.setText("Anuluj");
        this.cancellButton.setMaximumSize(new Dimension(90, 23));
        this.cancellButton.setMinimumSize(new Dimension(90, 23));
        this.cancellButton.setPreferredSize(new Dimension(90, 23));
        this.cancellButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                cancellButtonActionPerformed(evt);
            }
        });

        this.buttonPanel.add(this.cancellButton);

        GroupLayout layout = new GroupLayout(this.getContentPane());
        this.getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(this.formTypePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(this.buttonPanel, GroupLayout.DEFAULT_SIZE, 603, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup().addContainerGap()
                        .addComponent(this.centerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap())
                .addComponent(this.consolePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup().addContainerGap()
                        .addComponent(this.formTypePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(this.centerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.consolePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap()));

        this.pack();
    }

    private void formWindowOpened(WindowEvent evt)
    {
        rebuildForm();
    }

    /**
     * Clearing result makes `getMetricsForm` return null even if an earlier press of OK had set
     * it.
     */
    private void cancellButtonActionPerformed(ActionEvent evt)
    {
        result = null;
        this.dispose();
    }

    private void acceptButtonActionPerformed(ActionEvent evt)
    {
        /*
         * Walidacja
         */
        consoleTextArea.setText(null);
        // Runs before `toXML`, so the text that is validated and returned comes from the values
        // set at this point.
        form.updateValues();

        String xml = form.toXML();

        // In debug mode each press writes a separate file named with the current time in
        // milliseconds. Save failures are only printed, and validation continues.
        if (TechConfigManager.getInstance().isDebugMode()) {
            try {
                String tempPath = ApplicationFolderManager.getInstance().getDebugPath();
                FileUtil.saveTextFile(tempPath + "metryka-" + System.currentTimeMillis() + ".xml", xml, "UTF-8");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // A new handler per press, so the count and the messages start from zero each time; the
        // console was cleared just above.
        MetricsXMLErrorHandler errorHandler = new MetricsXMLErrorHandler();

        try {

            SAXParser parser = XMLSAXParserFactory.getSaxParserWithSchemaInstance(FormDefinitionFactory.getXSDFile());

            // The XML string is encoded as UTF-8 bytes for the parser, which checks it against the
            // schema file from `FormDefinitionFactory`.
            parser.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), errorHandler);

            // The handler counts warnings too, so a warning alone also blocks acceptance.
            if (errorHandler.getErrorCount() == 0) {
                result = form;
                this.dispose();
            } else {
                // Shows the messages collected in the console. The grid is then laid out again,
                // with padding based on the viewport height at this moment.
                consolePanel.setVisible(true);
                rebuildForm();
            }

        } catch (Exception ex) {
            // Failures while creating the parser or parsing are only logged, when a logger was
            // given. The dialog stays open, result is unchanged and the console is not shown.
            if (logger != null) {
                logger.log(Level.SEVERE, "Problem z walidacja utworzonej metryki", ex);
            }
        }

    }

    /**
     * Handles type changes in the combo box; DESELECTED events are ignored.
     */
    private void formTypeComboBoxItemStateChanged(ItemEvent evt)
    {

        if (evt.getStateChange() == ItemEvent.SELECTED) {
            // Choosing the type already shown keeps the entered values. Any other type gets a new,
            // prefilled form, so going from A to B and back to A loses the edits made in A.
            if (!form.getName().equals(formList[formTypeComboBox.getSelectedIndex()].getName())) {
                this.form = new MetricsForm(formList[formTypeComboBox.getSelectedIndex()]);
                MetricsHelper.setValue(form, file.getDataFile());
                rebuildForm();
            }
        }

    }

    /**
     * Loads display names in array order and selects the first definition whose name equals
     * `selectFormName`.
     */
    private void setComboBoxForm(MetricsFormDefinition[] formList, String selectFormName) {

        DefaultComboBoxModel model = new DefaultComboBoxModel();

        int selectedIndex = -1;

        for (int i = 0; i < formList.length; i++) {

            MetricsFormDefinition f = formList[i];

            model.addElement(f.getDisplayName());

            if (f.getName().equals(selectFormName)) {
                // Later matches overwrite earlier ones, so with duplicate names the last one is
                // selected. With no match the index stays -1 and nothing is selected.
                selectedIndex = i;
            }

        }

        formTypeComboBox.setModel(model);
        formTypeComboBox.setSelectedIndex(selectedIndex);

    }

    /**
     * Builds one grid row per visible field: its label, its editor component, and a help label.
     * Hidden fields take no row.
     */
    private void rebuildForm() {
        formPanel.removeAll();

        int rowCount = 0;
        for (int i = 0; i < form.getFieldCount(); i++) {
            MetricsField field = form.getField(i);
            if (!field.isHidden()) {
                formPanel.add(field.getLabel());
                formPanel.add(field.getComponent());

                // Added even without help text, so every row has exactly three cells as the grid
                // requires.
                JLabel toolTipLabel = new JLabel("");

                if (!StringUtil.isEmpty(field.getHelpText())) {
                    toolTipLabel.setIcon(ResourceManager.getImageByRelativePath("icon-questionMark16.gif"));
                    toolTipLabel.setToolTipText(field.getHelpText());
                }

                formPanel.add(toolTipLabel);

                rowCount++;
            }
        }

        // Allows about 27 pixels per row. For example, a viewport 376 high gives 13 rows, so a
        // form with 5 visible fields gets 8 filler rows. A zero height adds no padding.
        int size = this.formScrollPane.getViewport().getHeight() / 27;

        // Filler rows also add exactly three components each, keeping the component count equal to
        // `rowCount` × 3.
        while (rowCount < size) {
            formPanel.add(MetricsFieldFactory.getEmptyLabel());
            formPanel.add(MetricsFieldFactory.getHideComponent());
            formPanel.add(MetricsFieldFactory.getEmptyLabel());
            rowCount++;
        }

        // Arranges `rowCount` rows in 3 columns, with 6 pixels of initial offset and 6 pixels of
        // spacing.
        SpringUtilities.makeCompactGrid(formPanel, rowCount, 3, 6, 6, 6, 6);

        // Refreshes the panel after its children were replaced.
        formPanel.updateUI();
    }

    /**
     * Returns the validated form, or null unless OK was pressed and validation reported no
     * messages.
     */
    public MetricsForm getMetricsForm() {
        return result;
    }

    /**
     * Treats warnings, errors and fatal errors alike: each one adds to the count and appends its
     * message and a CRLF to the console. None of them throws.
     */
    private class MetricsXMLErrorHandler extends DefaultHandler implements ErrorHandler {

        private int errorCount = 0;

        public MetricsXMLErrorHandler() {
        }

        @Override
        public void warning(SAXParseException ex) throws SAXException {
            errorCount++;
            consoleTextArea.append(ex.getMessage());
            consoleTextArea.append("\r\n");
        }

        @Override
        public void error(SAXParseException ex) throws SAXException {
            errorCount++;
            consoleTextArea.append(ex.getMessage());
            consoleTextArea.append("\r\n");
        }

        @Override
        public void fatalError(SAXParseException ex) throws SAXException {
            errorCount++;
            consoleTextArea.append(ex.getMessage());
            consoleTextArea.append("\r\n");
        }

        public int getErrorCount() {
            return errorCount;
        }

    }
}
