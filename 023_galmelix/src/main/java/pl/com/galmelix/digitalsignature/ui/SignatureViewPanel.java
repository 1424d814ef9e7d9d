/*
 * Builds a three-tab viewer for a signature: a tree tab with a details area under the tree, a text
 * tab, and a content tab. showSignature builds a tree from a SignatureWrapper, nesting each
 * countersignature under the chain of signatures it countersigns, expands every row and selects
 * the last one. A tree selection change or a resize of the details panel rebuilds the details HTML
 * at the panel's current width. showText, showItem and showNamedItem replace the child of the text
 * or content tab, and the last two need setView to be called first. Labels, titles and font names
 * come from a static string table built at class load.
 */
package pl.com.galmelix.digitalsignature.ui;

import java.awt.GridLayout;
import java.awt.event.ComponentEvent;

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

import pl.com.galmelix.crypto.library.gui.BaseDialog;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.digitalsignature.ui.dialogs.StateFlags;
import pl.com.galmelix.digitalsignature.util.CertificateDisplay;
import pl.com.galmelix.digitalsignature.util.LocationPath;
import pl.com.galmelix.digitalsignature.util.SignatureTreeRenderer;
import pl.com.galmelix.digitalsignature.util.viewer.ListViewPanel;
import pl.com.galmelix.digitalsignature.util.viewer.ResultPanel;
import pl.com.galmelix.transport.Channel;

public class SignatureViewPanel extends JPanel {
    private static final long serialVersionUID = -2100109365322731968L;
    private JTabbedPane tabbedPane;
    private JPanel treePanel;
    private JScrollPane treeScroll;
    private JTree tree;
    private JPanel detailsPanel;
    private JLabel detailsLabel;
    private JPanel textPanel;
    private JPanel contentPanel;
    private JScrollPane detailsScroll;

    /**
     * Null until setView is called; showItem and showNamedItem dereference it without a check.
     */
    ResultPanel view = null;

    public SignatureViewPanel(BaseDialog parent) {
        initComponents();

        // These one-cell grids replace the placeholder GroupLayouts from initComponents, so the
        // single child added later fills the whole tab.
        textPanel.setLayout(new GridLayout(1, 1));
        contentPanel.setLayout(new GridLayout(1, 1));

        DefaultTreeSelectionModel selection = new DefaultTreeSelectionModel();
        selection.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setSelectionModel(selection);
        // The tree has no model until showSignature, so updateDetails finds no selection and
        // leaves the details label empty.
        tree.setModel(null);
        tree.setCellRenderer(new SignatureTreeRenderer());

        // Index 2 is the third tab added in initComponents, the content tab.
        tabbedPane.setSelectedIndex(2);

        // A non-null StateFlags value sets EntryTablePanel's shared array to a non-null array of
        // three nulls, which switches EntryCellRenderer to its single-column layout.
        if (StateFlags.getFlags() != null) {
            EntryTablePanel.setSharedStrings(new String[3]);
        }
    }

    /**
     * The tree tab is a two-row grid of equal height, with the tree's scroll pane on top and the
     * titled details panel below. Fonts use style 0, which is Font.PLAIN, at size 11.
     */
    private void initComponents() {
        this.tabbedPane = new JTabbedPane();
        this.treePanel = new JPanel();
        this.treeScroll = new JScrollPane();
        this.tree = new JTree();
        this.detailsPanel = new JPanel();
        this.detailsScroll = new JScrollPane();
        this.detailsLabel = new JLabel();
        this.textPanel = new JPanel();
        this.contentPanel = new JPanel();

        this.tabbedPane.setFont(new java.awt.Font(strings[3], 0, 11));

        this.treePanel.setLayout(new java.awt.GridLayout(2, 1));
        tree.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        tree.setFont(new java.awt.Font(strings[0], 0, 11));
        // Selection changes reach updateDetails through the static handleTreeSelection entry point
        // below.
        tree.addTreeSelectionListener(new TreeSelectionHandler(this));
        this.treeScroll.setViewportView(this.tree);

        this.treePanel.add(this.treeScroll);

        // The title is looked up through MessageManager using a key from the string table, as are
        // the first and third tab titles; the text tab title at strings[4] is used directly.
        detailsPanel.setBorder(BorderFactory.createTitledBorder(
                null, MessageManager.getMessage(strings[6]),
                TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
                new java.awt.Font(strings[0], 0, 11)));
        // Needed because the details HTML is laid out for a fixed width, so it must be rebuilt
        // when the panel's size changes.
        this.detailsPanel.addComponentListener(new ComponentResizeListener(this));

        detailsScroll.setBorder(null);
        detailsLabel.setFont(new java.awt.Font(strings[0], 0, 11));
        detailsLabel.setHorizontalAlignment(SwingConstants.LEFT);
        detailsLabel.setVerticalAlignment(SwingConstants.TOP);
        detailsLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 4, 4));

        // Placing the label inside a scroll pane lets long HTML scroll instead of being cut off.
        detailsScroll.setViewportView(detailsLabel);

        // This is the org.jdesktop swing-layout GroupLayout, whose add methods play the role of
        // addComponent in javax.swing.GroupLayout.
        GroupLayout detailsPanelLayout = new GroupLayout(detailsPanel);
        this.detailsPanel.setLayout(detailsPanelLayout);
        detailsPanelLayout.setHorizontalGroup(detailsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(detailsScroll, GroupLayout.DEFAULT_SIZE, 401, Short.MAX_VALUE));
        detailsPanelLayout.setVerticalGroup(detailsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, detailsScroll, GroupLayout.DEFAULT_SIZE, 59, Short.MAX_VALUE));

        this.treePanel.add(this.detailsPanel);

        this.tabbedPane.addTab(MessageManager.getMessage(strings[5]), this.treePanel);

        // These are placeholder layouts with a preferred size of 417 by 179; the constructor later
        // replaces them with GridLayouts.
        GroupLayout textPanelLayout = new GroupLayout(textPanel);
        this.textPanel.setLayout(textPanelLayout);
        textPanelLayout.setHorizontalGroup(textPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(0, 417, Short.MAX_VALUE));
        textPanelLayout.setVerticalGroup(textPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(0, 179, Short.MAX_VALUE));

        this.tabbedPane.addTab(strings[4], this.textPanel);

        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        this.contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(contentPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(0, 417, Short.MAX_VALUE));
        contentPanelLayout.setVerticalGroup(contentPanelLayout.createParallelGroup(GroupLayout.LEADING)
                .add(0, 179, Short.MAX_VALUE));

        this.tabbedPane.addTab(MessageManager.getMessage(strings[1]), this.contentPanel);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(this.tabbedPane, GroupLayout.DEFAULT_SIZE, 422, Short.MAX_VALUE)
                        .addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(this.tabbedPane, GroupLayout.DEFAULT_SIZE, 207, Short.MAX_VALUE)
                        .addContainerGap()));
    }

    /**
     * The event is ignored; passing null makes updateDetails read the tree's current selection.
     */
    private void onComponentResized(ComponentEvent e) {
        updateDetails((TreeSelectionEvent) null);
    }

    /**
     * Reads the selection from the tree rather than from the event, so it serves both the
     * selection and the resize path. The label is cleared when nothing is selected or when the
     * selected node, such as the root, does not hold a SignatureWrapper.
     */
    private void updateDetails(TreeSelectionEvent event) {
        TreePath selection = tree.getSelectionPath();
        if (null == selection) {
            detailsLabel.setText(null);
            return;
        }

        DefaultMutableTreeNode node = (DefaultMutableTreeNode) selection.getLastPathComponent();
        if (!(node.getUserObject() instanceof SignatureWrapper)) {
            detailsLabel.setText(null);
            return;
        }
        SignatureWrapper signature = (SignatureWrapper) node.getUserObject();
        // 44 pixels are taken off the width for the HTML; for example, a panel 445 pixels wide
        // gives a width of 401.
        detailsLabel.setText(CertificateDisplay.buildSignatureHtml(signature, detailsPanel.getWidth() - 44));
    }

    /**
     * Replaces the text tab's content with a list built from the result's bytes in the platform's
     * default charset. A null result throws inside the try, so the trace is printed and the old
     * content stays.
     */
    public void showText(String result) {
        try {
            ListViewPanel list = new ListViewPanel(true);
            list.setItems(result.getBytes());
            textPanel.removeAll();
            textPanel.add(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void showSignature(SignatureWrapper signature) {
        DefaultMutableTreeNode root;
        // With a signature file, the root holds the file resolved from its URI; without one, it
        // holds a fixed string from the table.
        if (null != signature.getSignatureFile()) {
            root = new DefaultMutableTreeNode(LocationPath.ofUri(signature.getSignatureFile()).toFile());
        } else {
            root = new DefaultMutableTreeNode(strings[2]);
        }
        addNode(root, signature);
        DefaultTreeModel tree_model = new DefaultTreeModel(root);
        tree.setModel(tree_model);
        int row = 0;
        // getRowCount is checked again on each pass because each expansion adds visible rows, so
        // rows added by expanding a row are expanded in turn.
        while (row < tree.getRowCount()) {
            tree.expandRow(row++);
        }
        // The last row is the deepest node, which is the given signature, because addNode builds a
        // single path. Selecting it fires the selection listener, which fills in the details.
        tree.setSelectionRow(tree.getRowCount() - 1);
    }

    public void setView(ResultPanel view) {
        this.view = view;
    }

    /**
     * Loads the stream at the given index from the channel into the shared view, then moves that
     * view into the content tab.
     */
    public void showItem(Channel channel, int index, BaseDialog base) {
        view.loadStream(channel,index);
        contentPanel.removeAll();
        contentPanel.add(view);
    }

    /**
     * Shows the named item in the shared view and puts the view into the content tab, in place of
     * what was there before.
     */
    public void showNamedItem(String name, BaseDialog base) {

        view.showInfo(name);
        contentPanel.removeAll();
        contentPanel.add(view);
    }

    /**
     * Recurses up the countersignature chain before adding this node, so ancestors are attached
     * first. Example: if C countersigns B and B countersigns A, addNode(root, C) adds A under
     * root, B under A and C under B, then returns the node for C. Each call creates new nodes.
     */
    private DefaultMutableTreeNode addNode(DefaultMutableTreeNode parent, SignatureWrapper signature) {
        if (signature.isCounterSignature())
            parent = addNode(parent, signature.getParent());
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(signature);
        parent.add(node);
        return node;
    }

    // Entry points used by the tree selection and resize listeners.
    static void handleTreeSelection(SignatureViewPanel panel, TreeSelectionEvent event) {
        panel.updateDetails(event);
    }

    static void handleComponentResized(SignatureViewPanel panel, ComponentEvent event) {
        panel.onComponentResized(event);
    }

    /**
     * Static and built at class load, so the strings are ready before initComponents reads them in
     * any constructor.
     */
    private final static String[] strings = buildStrings();

    // Decodes the XOR-encoded string table, chunk by chunk.
    private static String[] buildStrings() {
        // Seven slots; the two segments together must yield no more than seven chunks. The first
        // chunk of the first segment is 5 chars long.
        String[] results = new String[7];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        int partLength = 5;
        int position = -1;
        int key = 87;
        boolean lastPart = false;
        while (true) {
            position++;
            // Starts a chunk at the current position; each later chunk's length is read from the
            // char that follows the previous chunk.
            char[] chars = encoded.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 119;
                        break;
                    case 1:
                        mask = 99;
                        break;
                    case 2:
                        mask = 90;
                        break;
                    case 3:
                        mask = 30;
                        break;
                    case 4:
                        mask = 115;
                        break;
                    case 5:
                        mask = 66;
                        break;
                    default:
                        mask = 6;
                        break;
                }
                // XOR with key XOR mask; the mask repeats every seven chars and starts over with
                // each chunk.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            results[count++] = new String(chars).intern();
            position += partLength;
            // Data remains, so the char at this position gives the next chunk's length, and the
            // increment at the top of the loop steps over it.
            if (position < length) {
                partLength = encoded.charAt(position);
                continue;
            }
            if (lastPart) {
                return results;
            }
            // Moves to the second segment, with a first chunk of 9 chars and a different key; the
            // method returns once that segment is used up.
            encoded = "";
            length = encoded.length();
            partLength = 9;
            position = -1;
            key = 72;
            lastPart = true;
        }
    }

}
