/*
 * Shows a signature as a tree in the first tab, with a description of the selected node below it,
 * a second tab that showText fills, and a third tab filled with a caller-supplied StatusPanel.
 * showSignature builds the tree from a root node and the chain of parent signatures, then expands
 * it and selects the deepest node. That selection drives onTreeSelectionChanged to fill the
 * details label, and resizing the details panel reruns that handler. Captions and font names come
 * from a string table built in a static initializer. InfoTablePanel's static settings array
 * switches the panel between two behaviours.
 */
package pl.com.galmelix.digitalsignature.ui;

import java.awt.GridLayout;
import java.awt.event.ComponentEvent;
import java.net.URI;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdesktop.layout.GroupLayout;

import pl.com.galmelix.crypto.library.gui.AbstractCertificateDialog;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.digitalsignature.dialogs.BaseDialog;
import pl.com.galmelix.digitalsignature.util.CertificateDisplay;
import pl.com.galmelix.digitalsignature.util.FilePath;
import pl.com.galmelix.digitalsignature.util.SignatureTreeCellRenderer;
import pl.com.galmelix.digitalsignature.util.archive.ListViewPanel;
import pl.com.galmelix.digitalsignature.util.archive.StatusPanel;
import pl.com.galmelix.transport.SignatureFile;

public class SignaturePanel extends javax.swing.JPanel {

    private JTree signatureTree;
    private JScrollPane treeScrollPane;
    private JScrollPane detailsScrollPane;
    private JPanel detailsPanel;
    private JLabel detailsLabel;
    private JPanel treePanel;
    private JTabbedPane tabbedPane;
    private JPanel previewPanel;
    private JPanel contentPanel;
    /**
     * StatusPanel shown in the content tab; it is null until setCurrentPanel runs, and both
     * show...Item methods call into it.
     */
    StatusPanel currentPanel;
    private static final long serialVersionUID = -2100109365322731968L;

    public SignaturePanel(AbstractCertificateDialog parent) {
        super();
        InfoTablePanel.getSettings();
        currentPanel = null;
        initComponents();
        // GridLayout(1, 1) replaces the GroupLayout set in initComponents, so each panel's single
        // child fills it. The show methods rely on this by removing all children before adding
        // one.
        previewPanel.setLayout(new GridLayout(1, 1));
        contentPanel.setLayout(new GridLayout(1, 1));

        DefaultTreeSelectionModel treeSelectionModel = new DefaultTreeSelectionModel();
        treeSelectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        signatureTree.setSelectionModel(treeSelectionModel);
        signatureTree.setModel(null);
        signatureTree.setCellRenderer(new SignatureTreeCellRenderer());
        // Index 2 is the third tab added in initComponents, the content panel.
        tabbedPane.setSelectedIndex(2);
        // If BaseDialog's shared strings are null, settings becomes non-null. Because the field is
        // static, this switches this panel, InfoCellRenderer and InfoTablePanel into their other
        // branches until setSettings is called again.
        if (BaseDialog.getSharedStrings() == null) {
            InfoTablePanel.setSettings(new String[5]);
        }
    }

    private void initComponents() {
        tabbedPane = new JTabbedPane();
        treePanel = new JPanel();
        treeScrollPane = new JScrollPane();
        signatureTree = new JTree();
        detailsPanel = new JPanel();
        detailsScrollPane = new JScrollPane();
        detailsLabel = new JLabel();
        previewPanel = new JPanel();
        contentPanel = new JPanel();
        {
            tabbedPane.setFont(new java.awt.Font(labels[1], 0, 11));
            {
                // Two equal rows: the tree on top and the details panel below it.
                treePanel.setLayout(new GridLayout(2, 1));
                {
                    signatureTree.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
                    signatureTree.setFont(new java.awt.Font(labels[2], 0, 11));
                    // The listener is given this panel; handleTreeSelection below is the
                    // package-level way into the private handler.
                    signatureTree.addTreeSelectionListener(new SignatureTreeListener(this));
                    treeScrollPane.setViewportView(signatureTree);
                    treePanel.add(treeScrollPane);
                }
                {
                    TitledBorder detailsBorder = BorderFactory.createTitledBorder(null, MessageManager.getMessage(labels[0]), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font(labels[2], 0, 11));
                    detailsPanel.setBorder(detailsBorder);
                    // Resize events matter here because the description is laid out for the
                    // details panel's current width.
                    detailsPanel.addComponentListener(new DetailsPanelListener(this));
                    {
                        detailsScrollPane.setBorder(null);
                        {
                            detailsLabel.setFont(new java.awt.Font(labels[2], 0, 11));
                            detailsLabel.setHorizontalAlignment(SwingConstants.LEFT);
                            detailsLabel.setVerticalAlignment(SwingConstants.TOP);
                            detailsLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 4, 4));
                            detailsScrollPane.setViewportView(detailsLabel);
                        }
                    }
                    GroupLayout layout = new GroupLayout(
                        detailsPanel);
                    detailsPanel.setLayout(layout);
                    // DEFAULT_SIZE together with Short.MAX_VALUE lets the scroll pane start at 401
                    // by 59 pixels and stretch with the panel.
                    layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(detailsScrollPane, GroupLayout.DEFAULT_SIZE, 401, Short.MAX_VALUE));
                    layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(GroupLayout.TRAILING, detailsScrollPane, GroupLayout.DEFAULT_SIZE, 59, Short.MAX_VALUE));
                    treePanel.add(detailsPanel);
                }
                tabbedPane.addTab(MessageManager.getMessage(labels[3]), treePanel);
            }
            {
                GroupLayout layout = new GroupLayout(previewPanel);
                previewPanel.setLayout(layout);
                layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(0, 417, Short.MAX_VALUE));
                layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(0, 179, Short.MAX_VALUE));
                tabbedPane.addTab(labels[6], previewPanel);
            }
            {
                GroupLayout layout = new GroupLayout(contentPanel);
                contentPanel.setLayout(layout);
                layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(0, 417, Short.MAX_VALUE));
                layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(0, 179, Short.MAX_VALUE));
                tabbedPane.addTab(MessageManager.getMessage(labels[5]), contentPanel);
            }
        }
        GroupLayout thisLayout = new GroupLayout(this);
        this.setLayout(thisLayout);
        thisLayout.setHorizontalGroup(thisLayout.createParallelGroup(GroupLayout.LEADING)
        .add(
            thisLayout.createSequentialGroup()
            .addContainerGap()
            .add(tabbedPane, GroupLayout.DEFAULT_SIZE, 422, Short.MAX_VALUE)
            .addContainerGap()));
        thisLayout.setVerticalGroup(thisLayout.createParallelGroup(GroupLayout.LEADING)
        .add(
            thisLayout.createSequentialGroup()
            .addContainerGap()
            .add(tabbedPane, GroupLayout.DEFAULT_SIZE, 207, Short.MAX_VALUE)
            .addContainerGap()));
    }

    private void onComponentResized(ComponentEvent e) {
        // Passing null is enough, because the handler reads the selection from the tree and not
        // from the event.
        TreeSelectionEvent event = null;
        onTreeSelectionChanged(event);
    }

    /**
     * With settings null, the label is cleared when nothing is selected or when the selected
     * node's user object is not a SignatureWrapper, such as the root. Otherwise the label gets the
     * wrapper's description for the details panel width minus 44, so a 445-pixel panel gives 401.
     * With settings non-null, any text set is cleared again before returning.
     */
    private void onTreeSelectionChanged(TreeSelectionEvent e) {
        TreePath treePath = signatureTree.getSelectionPath();
        String[] settings = InfoTablePanel.getSettings();
        Object selected = treePath;
        if (settings == null) {
            if (selected == null) {
                detailsLabel.setText(null);
                return;
            }
            selected = treePath.getLastPathComponent();
        }
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) selected;
        Object node = treeNode.getUserObject();
        if (settings == null && !(node instanceof SignatureWrapper))
            detailsLabel.setText(null);
        else {
            SignatureWrapper wrapper = (SignatureWrapper) treeNode.getUserObject();
            detailsLabel.setText(CertificateDisplay.describeSignature(wrapper, detailsPanel.getWidth() - 44));
            if (settings != null)
                detailsLabel.setText(null);
        }
        if (settings != null)
            detailsLabel.setText(null);
    }

    /**
     * getBytes() uses the platform default charset. If building or loading the panel throws, the
     * error is printed and the preview tab keeps its old content, because removeAll has not run
     * yet.
     */
    public void showText(String text) {
        try {
            ListViewPanel panel = new ListViewPanel(true);
            panel.loadData(text.getBytes());
            previewPanel.removeAll();
            previewPanel.add(panel);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With settings null, the root shows labels[4] when there is no file URI and the file from
     * FilePath when there is one. With settings non-null, the root is replaced after the file
     * lookup by one showing labels[4].
     */
    public void showSignature(SignatureWrapper signature) {
        String[] settings = InfoTablePanel.getSettings();
        URI fileName = signature.getSignatureFile();
        DefaultMutableTreeNode rootNode;
        if (settings == null && fileName == null) {
            rootNode = new DefaultMutableTreeNode(labels[4]);
        } else {
            if (settings == null)
                fileName = signature.getSignatureFile();
            FilePath filePath = FilePath.fromUri(fileName);
            rootNode = new DefaultMutableTreeNode(filePath.toFile());
            if (settings != null)
                rootNode = new DefaultMutableTreeNode(labels[4]);
        }
        addSignatureNode(rootNode, signature);
        DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
        signatureTree.setModel(treeModel);
        // getRowCount is read again on each pass, since expanding a row adds its children as new
        // rows. For example, C2 countersigning C1 countersigning S gives root, S, C1 and C2 as
        // rows 0 to 3, and all of them get expanded. With settings non-null only row 0 is
        // expanded, and the method returns before selecting anything.
        int i = 0;
        do {
            if (i >= signatureTree.getRowCount())
                break;
            signatureTree.expandRow(i);
            i++;
            if (settings != null)
                return;
        } while (settings == null);
        // The last row is the deepest node, the signature passed in. Selecting it fires the
        // selection listener registered in initComponents.
        signatureTree.setSelectionRow(signatureTree.getRowCount() - 1);
    }

    public void setCurrentPanel(StatusPanel panel) {
        currentPanel = panel;
    }

    /**
     * Needs setCurrentPanel first, because currentPanel starts null. The panel is loaded and then
     * moved into the content tab, replacing what the tab held.
     */
    public void showTransportItem(SignatureFile item, int signatureStatus, AbstractCertificateDialog owner) {
        currentPanel.loadStream(item, signatureStatus);
        contentPanel.removeAll();
        contentPanel.add(currentPanel);
    }

    public void showTextItem(String content, AbstractCertificateDialog owner) {
        currentPanel.showText(content);
        contentPanel.removeAll();
        contentPanel.add(currentPanel);
    }

    /**
     * Recurses up the parent chain first, so ancestors are added before the signature and each is
     * nested under the previous one. For a countersignature C of S, S goes under parentNode and C
     * under S's node. Returns the node for the given signature.
     */
    private DefaultMutableTreeNode addSignatureNode(DefaultMutableTreeNode parentNode, SignatureWrapper signature) {
        DefaultMutableTreeNode result;
        if (signature.isCounterSignature())
            parentNode = addSignatureNode(parentNode, signature.getParent());
        result = new DefaultMutableTreeNode(signature);
        parentNode.add(result);
        return result;
    }

    /**
     * Package-level static entry points that forward to the private handlers.
     */
    static void handleTreeSelection(SignaturePanel panel, TreeSelectionEvent event) {
        panel.onTreeSelectionChanged(event);
    }

    static void handleComponentResized(SignaturePanel panel, ComponentEvent event) {
        panel.onComponentResized(event);
    }

    /**
     * Filled by the static block, which runs before any constructor, so initComponents can read
     * it.
     */
    private static final String[] labels;

    static {
        String[] strings = new String[7];
        // The first call returns the next free slot and the second appends from there, filling
        // indices 0 to 6 as this class reads them.
        int count = unpack("", 21, 26, strings, 0);
        unpack("", 11, 65, strings, count);
        labels = strings;
    }

    // Splits a packed table (first entry length given, later entries prefixed by their length) and decodes each entry.
    private static int unpack(String packed, int firstLength, int seed, String[] target, int count) {
        // position starts at -1 so the first increment lands on index 0. Each later increment
        // steps over the length char read at the end of the previous pass.
        int entryLength = firstLength;
        int position = -1;
        while (true) {
            position++;
            target[count++] = decode(packed.substring(position, position + entryLength), seed);
            position += entryLength;
            if (position >= packed.length()) {
                return count;
            }
            entryLength = packed.charAt(position);
        }
    }

    private static String decode(String value, int seed) {
        // Same scheme as InfoTablePanel.decode with a different mask cycle: each char is XORed
        // with seed XOR the mask for its index modulo 7, and the result is interned.
        char[] chars = value.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 99;
                    break;
                case 1:
                    mask = 32;
                    break;
                case 2:
                    mask = 118;
                    break;
                case 3:
                    mask = 79;
                    break;
                case 4:
                    mask = 2;
                    break;
                case 5:
                    mask = 72;
                    break;
                default:
                    mask = 76;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (seed ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
