/*
 * Lets the user browse folders, pick one XML file, view its element tree and choose an element
 * that carries an Id attribute; the choice is returned as a file URI whose fragment is that Id.
 * The base class drives navigation through changeDirectory, which refills the look-in combo box
 * and the file list. Selecting a list entry runs accept, update and showPreview in turn:
 * showPreview parses the file into the tree and records its hash in fileHashMap. Clicking a tree
 * node sets xmlID, and update enables the accept button only once both a file and an Id are known.
 * Callers read getSelectedURI and getFileHashMap after the dialog is disposed.
 */
package pl.com.galmelix.szafir.ui.dialogs.file;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.util.CryptoHelper;
import pl.com.galmelix.szafir.util.FileManager;
import pl.com.galmelix.szafir.util.XMLDocumentFactory;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.swing.FileListCellRenderer;

public class OpenXMLFileDialog extends AbstractFileDialog {

    /**
     * Kept false while changeDirectory repopulates the look-in combo box, so that the item events
     * fired by the refill are ignored instead of calling setDirectory again; it also starts false,
     * so combo events before the first directory load are ignored.
     */
    private boolean lookInFlag = false;
    /**
     * Holds at most one file, because it is cleared before each add; it is also cleared on a
     * failed preview and on cancel, so after dispose an empty list means getSelectedURI returns
     * null.
     */
    private List selectedFiles = new ArrayList();
    /**
     * Id attribute value of the element clicked in the tree; reset to null whenever the file
     * selection changes, so an Id never carries over to another file.
     */
    private String xmlID = null;
    /**
     * When non-null, only elements whose name without namespace prefix equals this value yield an
     * Id; for example, "Signature" matches the tree label "ds:Signature [Id=S1]".
     */
    private String xmlElementName = null;
    /**
     * Null means accept accepts any existing regular file.
     */
    private FileFilter fileFilter = null;
    /**
     * Maps absolute path to hash bytes for each file that previewed successfully; entries
     * accumulate across previews and are not removed when the selection moves, and the TreeMap
     * keeps paths sorted.
     */
    private Map fileHashMap = new TreeMap();

    /**
     * initComponents must run before everything else here, because it creates every widget field
     * that the later steps configure.
     */
    OpenXMLFileDialog(Frame parent, boolean modal, String id, File directory) {
        super(parent, modal, id, directory);

        //Resorces
        initComponents();
        setRes2Component();
        this.bindEscapeKey();
        fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fileList.setBackground(Color.WHITE);
        previewButton.setVisible(false);
        // Clears the sample tree that JTree shows by default until a file is previewed.
        xmlTree.setModel(null);

        DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) xmlTree.getCellRenderer();
        renderer.setOpenIcon(ICON_OPEN);
        renderer.setClosedIcon(ICON_CLOSED);
        renderer.setLeafIcon(ICON_LEAF);

        lookInComboBox.setRenderer(new LookInCellRenderer());
        // Replaces the placeholder string model set in initComponents; the list must hold File
        // objects, since the listeners cast its elements to File.
        fileList.setModel(new DefaultListModel());
        fileList.setCellRenderer(new FileListCellRenderer(true));

        // Enter on the dialog triggers accept, but the button starts disabled and update enables
        // it only when the file name field is non-empty.
        this.getRootPane().setDefaultButton(acceptButton);
        acceptButton.setEnabled(false);
        progressBar.setVisible(false);

        //Foldery specjalne
        JList specialFolderList = getSpecialFolderList();
        specialFolderList.setOpaque(false);
        specialFolderList.setBackground(folderPanel.getBackground());
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setViewportView(specialFolderList);
        // Replaces the GroupLayout that initComponents gave folderPanel, so the single scroll pane
        // fills the whole panel.
        folderPanel.setLayout(new GridLayout(1,1));
        folderPanel.add(scrollPane);

        packAndCenterByFrame();
    }

    private void setRes2Component() {
        this.setTitle(ResourceManager.getString(OpenXMLFileDialog.class, "title"));
        lookInLabel.setText(ResourceManager.getString(AbstractFileDialog.class, "lookIn.label"));
        // Overrides the designer label text, because the field shows a URI-like "file#Id" value
        // rather than a plain file name.
        fileNameLabel.setText("URI: ");
        acceptButton.setText(ResourceManager.getString("button.select"));
        cancelButton.setText(ResourceManager.getString("button.cancel"));
        upButton.setText(ResourceManager.getString("button.folderUp"));
        previewButton.setText(ResourceManager.getString("button.preview"));
    }

    /**
     * A null or empty title keeps the title set from resources; the filter takes effect on the
     * next file selection through accept.
     */
    public void setFileFilter(FileFilter fileFilter, String windowTitle) {
        this.fileFilter = fileFilter;
        if (!StringUtil.isEmpty(windowTitle))
            setTitle(windowTitle);
    }

    public void setXMLElementFilter(String xmlElementName){
        this.xmlElementName = xmlElementName;
    }

    /**
     * Builds a file URI with xmlID as its fragment; for example /tmp/a.xml with xmlID "S1" gives
     * file:/tmp/a.xml#S1, and a null xmlID gives no fragment. If building that URI throws, the
     * plain file URI without fragment is returned. Null unless exactly one file is selected.
     */
    public URI getSelectedURI() {
        URI result = null;

        if (selectedFiles.size() == 1) {
            try {
                URI fileURI = ((File) selectedFiles.get(0)).toURI();
                result = new URI(fileURI.getScheme(), fileURI.getHost(), fileURI.getPath(), xmlID);
            } catch (Exception ex) {
                result = ((File) selectedFiles.get(0)).toURI();
            }
        }
        return result;
    }

    /**
     * Returns the live map rather than a copy, so callers see entries added by later previews.
     */
    public Map getFileHashMap() {
        return fileHashMap;
    }

    /**
     * The field is filled only for one file plus a non-empty Id, e.g. "a.xml#S1"; otherwise it is
     * cleared, and the accept button follows whether the field has text.
     */
    private void update() {
        if (selectedFiles.isEmpty())
            fileNameTextField.setText(null);
        else if (selectedFiles.size() == 1) {
            File f = (File) selectedFiles.get(0);
            if (!StringUtil.isEmpty(xmlID))
                fileNameTextField.setText(f.getName() + "#" + xmlID);
            else
                fileNameTextField.setText(null);
        }
        acceptButton.setEnabled(!StringUtil.isEmpty(fileNameTextField.getText()));
    }

    /**
     * Does the work only when the preview panel is visible and a list entry is selected; otherwise
     * the tree is cleared.
     */
    private void showPreview() {
        int idx = fileList.getSelectedIndex();
        if (viewPanel.isVisible() && idx >= 0) {
            File f = (File) fileList.getSelectedValue();

            if (f.isFile()) {
                try {
                    // The file is read as text and turned back into bytes with the platform
                    // default charset before parsing.
                    String xml = FileUtil.loadTextFile(f.getAbsolutePath());
                    DocumentBuilder builder = XMLDocumentFactory.getNewDocumentBuilder();
                    Document doc = builder.parse(new ByteArrayInputStream(xml.getBytes()));

                    // A throwaway "XML" root collects the document's top-level elements;
                    // addNodeList adds only elements, so its first child is the document element,
                    // which becomes the visible tree root. A document with no element makes
                    // getFirstChild throw, which the outer catch handles.
                    DefaultMutableTreeNode root = new DefaultMutableTreeNode("XML");
                    addNodeList(doc.getChildNodes(), root);
                    DefaultTreeModel xmlModel = new DefaultTreeModel(root.getFirstChild());
                    xmlTree.setModel(xmlModel);

                    // Puts the tree scroll pane back, in case an earlier failed preview replaced
                    // it with the message label.
                    viewPanel.removeAll();
                    viewPanel.add(jScrollPane1);

                    //HASH
                    try{
                        byte[] hash = CryptoHelper.getHash(f);
                        fileHashMap.put(f.getAbsolutePath(), hash);
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }

                } catch (Exception ex) {
                    // On any load or parse failure the selection is dropped, so the file cannot be
                    // accepted, and the tree is replaced by a resource message label.
                    selectedFiles.clear();
                    xmlTree.setModel(null);
                    viewPanel.removeAll();
                    viewPanel.add(new JLabel("<html><font color='navy'>"+ResourceManager.getString(OpenXMLFileDialog.class, "msg")+"</font></html>", JLabel.CENTER));
                }
                // Refreshes the panel after its children were swapped.
                viewPanel.updateUI();
            }
        } else
            xmlTree.setModel(null);
    }

    /**
     * Recursive depth-first walk that mirrors only element nodes; text, comment and other node
     * types are skipped together with their subtrees. Each label is the qualified name plus "
     * [Id=value]" when an attribute named exactly "Id" exists, e.g. <ds:Signature Id="S1"> becomes
     * "ds:Signature [Id=S1]". xmlTreeMouseClicked parses this label back, so both formats must
     * stay in step.
     */
    private void addNodeList(NodeList nodeList, DefaultMutableTreeNode treeNode) {
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);

            if (node.getNodeType() == Node.ELEMENT_NODE) {
                String name = node.getNodeName();
                Node attr = node.getAttributes().getNamedItem("Id");

                if (attr != null)
                    name += " [Id=" + attr.getNodeValue() + "]";

                DefaultMutableTreeNode newTreeNode = new DefaultMutableTreeNode(name);
                treeNode.add(newTreeNode);
                addNodeList(node.getChildNodes(), newTreeNode);
            }
        }
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents() { //GEN-BEGIN:initComponents
        topPanel = new JPanel();
        lookInLabel = new JLabel();
        lookInComboBox = new JComboBox();
        jToolBar1 = new JToolBar();
        upButton = new JButton();
        previewButton = new JToggleButton();
        folderPanel = new JPanel();
        jSplitPane1 = new JSplitPane();
        jScrollPane2 = new JScrollPane();
        fileList = new JList();
        viewPanel = new JPanel();
        jScrollPane1 = new JScrollPane();
        xmlTree = new JTree();
        bottomPanel = new JPanel();
        fileNameLabel = new JLabel();
        fileNameTextField = new JTextField();
        cancelButton = new JButton();
        acceptButton = new JButton();
        filterLabel = new JLabel();
        filterComboBox = new JComboBox();
        jPanel1 = new JPanel();
        progressBar = new JProgressBar();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();

        // Closing the window disposes it without clearing selectedFiles, unlike the cancel button.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        lookInLabel.setText("Szukaj w: ");

        lookInComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                lookInComboBoxItemStateChanged(evt);
            }
        });

        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);
        upButton.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/dialogs/icon-up-nav16.gif")));
        upButton.setText("Do g\u00f3ry");
        upButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                upButtonActionPerformed(evt);
            }
        });

        jToolBar1.add(upButton);

        previewButton.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/viewer/icon-viewer16.gif")));
        // Starts selected, so viewPanel is visible and showPreview does its work from the first
        // selection.
        previewButton.setSelected(true);
        previewButton.setText("Podgl\u0105d");
        previewButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                previewButtonItemStateChanged(evt);
            }
        });

        jToolBar1.add(previewButton);

        GroupLayout topPanelLayout = new GroupLayout(topPanel);
        topPanel.setLayout(topPanelLayout);
        topPanelLayout.setHorizontalGroup(
            topPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(topPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lookInLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lookInComboBox, GroupLayout.PREFERRED_SIZE, 329, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jToolBar1, GroupLayout.PREFERRED_SIZE, 152, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(258, Short.MAX_VALUE))
        );
        topPanelLayout.setVerticalGroup(
            topPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(topPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(topPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(topPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(lookInLabel)
                        .addComponent(lookInComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jToolBar1, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        folderPanel.setMinimumSize(new Dimension(110, 200));
        folderPanel.setPreferredSize(new Dimension(110, 400));
        GroupLayout folderPanelLayout = new GroupLayout(folderPanel);
        folderPanel.setLayout(folderPanelLayout);
        folderPanelLayout.setHorizontalGroup(
            folderPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 110, Short.MAX_VALUE)
        );
        folderPanelLayout.setVerticalGroup(
            folderPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 399, Short.MAX_VALUE)
        );
        jSplitPane1.setDividerLocation(300);
        jSplitPane1.setDividerSize(4);
        jSplitPane1.setLastDividerLocation(300);
        jScrollPane2.setMinimumSize(new Dimension(200, 300));
        jScrollPane2.setPreferredSize(new Dimension(300, 300));
        // Placeholder model for the form designer; the constructor replaces it with a
        // DefaultListModel.
        fileList.setModel(new AbstractListModel() {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        fileList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                fileListMouseClicked(evt);
            }
        });
        fileList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                fileListValueChanged(evt);
            }
        });
        fileList.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                fileListKeyPressed(evt);
            }
        });

        jScrollPane2.setViewportView(fileList);

        jSplitPane1.setLeftComponent(jScrollPane2);
        viewPanel.setBorder(BorderFactory.createEtchedBorder());
        viewPanel.setMinimumSize(new Dimension(300, 300));
        viewPanel.setPreferredSize(new Dimension(300, 300));
        viewPanel.setLayout(new GridLayout(1,1));
        xmlTree.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        xmlTree.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                xmlTreeMouseClicked(evt);
            }
        });

        jScrollPane1.setViewportView(xmlTree);

        viewPanel.add(jScrollPane1);

        jSplitPane1.setRightComponent(viewPanel);
        fileNameLabel.setText("Nazwa pliku:");
        // Read-only; its text is set only by update and decides whether accept is enabled.
        fileNameTextField.setEditable(false);
        cancelButton.setText("Anuluj");
        cancelButton.setMaximumSize(new Dimension(80, 23));
        cancelButton.setMinimumSize(new Dimension(80, 23));
        cancelButton.setPreferredSize(new Dimension(80, 23));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        acceptButton.setText("Wybierz");
        acceptButton.setMaximumSize(new Dimension(80, 23));
        acceptButton.setMinimumSize(new Dimension(80, 23));
        acceptButton.setPreferredSize(new Dimension(80, 23));
        acceptButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                acceptButtonActionPerformed(evt);
            }
        });

        filterLabel.setText("Pliki typu: ");
        filterComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                filterComboBoxItemStateChanged(evt);
            }
        });

        progressBar.setBackground(new Color(255, 255, 0));
        progressBar.setDoubleBuffered(true);
        progressBar.setMaximumSize(new Dimension(32767, 12));
        progressBar.setMinimumSize(new Dimension(10, 12));
        progressBar.setOpaque(true);
        progressBar.setPreferredSize(new Dimension(680, 12));
        // The progress bar is handed to the base-class list loader, and the constructor hides it
        // initially.
        jPanel1.add(progressBar);
        jLabel1.setText("        ");
        jLabel2.setText("    ");
        GroupLayout bottomPanelLayout = new GroupLayout(bottomPanel);
        bottomPanel.setLayout(bottomPanelLayout);
        bottomPanelLayout.setHorizontalGroup(
            bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(bottomPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(fileNameLabel)
                    .addComponent(filterLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(filterComboBox, 0, 594, Short.MAX_VALUE)
                    .addComponent(fileNameTextField, GroupLayout.DEFAULT_SIZE, 594, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(acceptButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
            .addComponent(jPanel1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 800, Short.MAX_VALUE)
        );
        bottomPanelLayout.setVerticalGroup(
            bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(bottomPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(fileNameLabel)
                    .addComponent(acceptButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1)
                    .addComponent(jLabel2)
                    .addComponent(fileNameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(filterLabel)
                    .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(filterComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
        );
        acceptButton.getAccessibleContext().setAccessibleParent(this);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(topPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(folderPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSplitPane1, GroupLayout.DEFAULT_SIZE, 672, Short.MAX_VALUE)
                .addContainerGap())
            .addComponent(bottomPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(topPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(folderPanel, GroupLayout.DEFAULT_SIZE, 399, Short.MAX_VALUE)
                    .addComponent(jSplitPane1, GroupLayout.DEFAULT_SIZE, 399, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(bottomPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        pack();
    }//GEN-END:initComponents

    /**
     * Enter on a directory entry opens it, resolving it through FileManager.getRealPathForShortcut
     * first; Enter on a file does nothing here.
     */
    private void fileListKeyPressed(KeyEvent evt) {//GEN-FIRST:event_fileListKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            int idx = fileList.getSelectedIndex();

            if (idx != -1) {
                File f = (File) fileList.getModel().getElementAt(fileList.getSelectedIndex());
                if (f.isDirectory()) {
                    f = FileManager.getRealPathForShortcut(f);
                    setDirectory(f);
                }
            }
        }
    }//GEN-LAST:event_fileListKeyPressed

    /**
     * Reloads the file list with the newly chosen filter index, but only once fileFilterManager is
     * set, so events arriving before that are ignored.
     */
    private void filterComboBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_filterComboBoxItemStateChanged
        if (fileFilterManager != null)
            setFileListForCurrentFolder(fileList, progressBar, filterComboBox.getSelectedIndex());
    }//GEN-LAST:event_filterComboBoxItemStateChanged

    /**
     * Each selection change starts from a clean state: a directory or a file rejected by accept
     * leaves selectedFiles empty. Because xmlID was just reset, update always clears the name
     * field here, so accept stays disabled until a tree element with an Id is clicked. update runs
     * before showPreview, which may then clear selectedFiles if parsing fails.
     */
    private void fileListValueChanged(ListSelectionEvent evt) {//GEN-FIRST:event_fileListValueChanged
        selectedFiles.clear();
        xmlID = null;

        int idx = fileList.getSelectedIndex();
        if (idx != -1) {
            File f = (File) fileList.getModel().getElementAt(idx);
            if (accept(f))
                selectedFiles.add(f);
        }
        update();
        showPreview();
    }//GEN-LAST:event_fileListValueChanged

    /**
     * Reads the Id back from the tree label built by addNodeList. A node without "[Id=" leaves
     * xmlID null, so update disables accept.
     */
    private void xmlTreeMouseClicked(MouseEvent evt) {//GEN-FIRST:event_xmlTreeMouseClicked
        if (xmlTree.getSelectionCount() > 0) {
            xmlID = null;
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) xmlTree.getSelectionPath().getLastPathComponent();
            String element = (String) node.getUserObject();

            int idx = element.indexOf("[Id=");

            // The else below belongs to the xmlElementName check, so both branches apply only to
            // labels that contain an Id.
            if (idx != -1)
                if(xmlElementName != null){
                    // Trace for "ds:Signature [Id=S1]": text after the first colon gives
                    // "Signature [Id=S1]", cutting at " [Id" gives "Signature", and a match
                    // against xmlElementName then takes the Id.
                    String elementName = element;
                    if(elementName.indexOf(":") != -1){
                        elementName = elementName.substring(elementName.indexOf(":")+1);
                    }
                    if(elementName.indexOf(" [Id") != -1){
                        elementName = elementName.substring(0, elementName.indexOf(" [Id"));
                    }
                    if(xmlElementName.equals(elementName)){
                        // Four characters past "[Id=" up to the first "]" is the value; "[Id=S1]"
                        // yields "S1".
                        xmlID = element.substring(idx + 4, element.indexOf("]"));
                    }
                }else{
                    xmlID = element.substring(idx + 4, element.indexOf("]"));
                }
            // Runs even when no Id was found, so the field and the accept button always reflect
            // the latest click.
            update();
        }
    }//GEN-LAST:event_xmlTreeMouseClicked

    /**
     * Showing the panel resets the split divider and rebuilds the preview for the current
     * selection; hiding it calls the dialogClosed hook.
     */
    private void previewButtonItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_previewButtonItemStateChanged
        switch (evt.getStateChange()) {
            case ItemEvent.SELECTED:
                viewPanel.setVisible(true);
                jSplitPane1.resetToPreferredSizes();
                update();
                showPreview();
                break;
            case ItemEvent.DESELECTED:
                viewPanel.setVisible(false);
                dialogClosed();
                break;
            default:
                break;
        }
    }//GEN-LAST:event_previewButtonItemStateChanged

    /**
     * Moves to the parent folder through the base class, which in turn calls changeDirectory.
     */
    private void upButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_upButtonActionPerformed
        upDirectory();
    }//GEN-LAST:event_upButtonActionPerformed

    /**
     * Leaves selectedFiles and xmlID in place so getSelectedURI can read them after the dialog
     * closes.
     */
    private void acceptButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_acceptButtonActionPerformed
        dispose();
    }//GEN-LAST:event_acceptButtonActionPerformed

    /**
     * Clearing first makes getSelectedURI return null after cancel.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        selectedFiles.clear();
        dispose();
    }//GEN-LAST:event_cancelButtonActionPerformed

    /**
     * Double-click opens a directory entry the same way as Enter; a single click only changes the
     * selection.
     */
    private void fileListMouseClicked(MouseEvent evt) {//GEN-FIRST:event_fileListMouseClicked
        if (evt.getClickCount() == 2) {
            int idx = fileList.getSelectedIndex();

            if (idx != -1) {
                File f = (File) fileList.getModel().getElementAt(fileList.getSelectedIndex());
                if (f.isDirectory()) {
                    f = FileManager.getRealPathForShortcut(f);
                    setDirectory(f);
                }
            }
        }
    }//GEN-LAST:event_fileListMouseClicked

    /**
     * Reacts only to SELECTED, so the DESELECTED event for the previous item does not trigger a
     * second directory change.
     */
    private void lookInComboBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_lookInComboBoxItemStateChanged
        if (lookInFlag && evt.getStateChange() == ItemEvent.SELECTED) {
            File item = (File) evt.getItem();
            this.setDirectory(item);
        }
    }//GEN-LAST:event_lookInComboBoxItemStateChanged

    /**
     * Empty hook called from dispose and when the preview is hidden.
     */
    private void dialogClosed() {
    }

    @Override
    public void dispose() {
        dialogClosed();
        super.dispose();
    }

    @Override
    protected void changeDirectory(File directory) {
        lookInFlag = false;
        setLookInComboBoxForCurrentFolder(lookInComboBox);
        setFileListForCurrentFolder(fileList, progressBar, filterComboBox.getSelectedIndex());
        lookInFlag = true;
    }

    /**
     * True only for an existing regular file; then fileFilter decides, or any such file passes
     * when no filter is set. Null input returns false.
     */
    private boolean accept(File file) {
        boolean result = false;

        if (file != null &&
                file.exists() &&
                file.isFile() &&
                !file.isDirectory()) {
            if (fileFilter != null)
                result = fileFilter.accept(file);
            else
                result = true;
        }

        return result;
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            setFileFilterComboBox(filterComboBox);
        }
        super.setVisible(visible);
    }
    /**
     * Widget fields created by initComponents and used by the handlers and the constructor.
     */
    private JButton acceptButton;
    private JPanel bottomPanel;
    private JButton cancelButton;
    private JList fileList;
    private JLabel fileNameLabel;
    private JTextField fileNameTextField;
    private JComboBox filterComboBox;
    private JLabel filterLabel;
    private JPanel folderPanel;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JSplitPane jSplitPane1;
    private JToolBar jToolBar1;
    private JComboBox lookInComboBox;
    private JLabel lookInLabel;
    private JToggleButton previewButton;
    private JProgressBar progressBar;
    private JPanel topPanel;
    private JButton upButton;
    private JPanel viewPanel;
    private JTree xmlTree;
    // End of variables declaration//GEN-END:variables
}
