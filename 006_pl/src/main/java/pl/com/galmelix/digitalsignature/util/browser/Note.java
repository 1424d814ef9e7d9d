/*
 * Abstract Swing panel that browses a container file as a tree. Subclasses supply listEntries, a
 * flat list of DocumentInfo, and describe, an HTML summary. setValue feeds the entries to a
 * FileTreeBuilder and then mirrors its DirectoryNode hierarchy into DefaultMutableTreeNodes:
 * JLabels hold the root and directories, and Box objects hold files. The tree's mouse listener is
 * created with this panel, and handleMouse leads into showDetails, which shows the name, size and
 * time of the selected file. When isEditingEnabled is false, a split pane adds a description pane
 * beside the tree.
 */
package pl.com.galmelix.digitalsignature.util.browser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.util.view.ValueEditorPanel;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.html.HTMLBuilder;
import pl.com.galmelix.util.html.HTMLTextAttributes;
import pl.com.galmelix.util.swing.ComponentTreeCellRenderer;

public abstract class Note extends ValueEditorPanel {
    private static final long serialVersionUID = 1L;

    // Uzyskuje liste plikow i katalogow.
    protected abstract DocumentInfo[] listEntries(String file) throws Exception;

    // Zwraca opis w postaci tekstu w formacie HTML dla podanego pliku.
    // Wykorzystywane przez klase Note, w metodzie load().
    protected abstract String describe(String file) throws Exception;

    /**
     * Loaded once from class resources in the last static block; fileIcon is exposed to the
     * package through getFileIcon.
     */
    private static final Icon fileIcon;
    private static final Icon directoryIcon;
    private static final Icon rootIcon;
    private static final HTMLTextAttributes labelAttributes;

    static Icon getFileIcon() {
        return fileIcon;
    }

    /**
     * buildLayout must run first, because it creates the tree that receives the renderer.
     */
    public Note(boolean f0) {
        super(f0);
        buildLayout();
        tree.setCellRenderer(new ComponentTreeCellRenderer(true));
    }

    /**
     * infoScroll, infoLabel and splitPane exist only when editing is disabled, and setValue
     * touches them only on that branch.
     */
    private JScrollPane infoScroll;
    private JLabel infoLabel;
    private JTree tree;
    private JScrollPane detailScroll;
    private JLabel detailLabel;
    private JScrollPane treeScroll;
    private JSplitPane splitPane;

    private void buildLayout() {
        setLayout(new BorderLayout());
        treeScroll = new JScrollPane();
        tree = new JTree();
        tree.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        tree.addMouseListener(new TreeMouseListener(this));
        treeScroll.setViewportView(tree);
        // In editing mode the tree is shown alone; otherwise it sits on the left of a split pane,
        // with the description label on the right.
        if (isEditingEnabled()) {
            add(treeScroll, texts[8]);
        } else {
            treeScroll.setPreferredSize(new Dimension(500, 100));
            splitPane = new JSplitPane();
            splitPane.setLeftComponent(treeScroll);

            infoScroll = new JScrollPane();
            infoScroll.setPreferredSize(new Dimension(200, 200));

            infoLabel = new JLabel();
            infoLabel.setHorizontalAlignment(SwingConstants.LEFT);
            infoLabel.setText(texts[0]);
            infoLabel.setVerticalAlignment(SwingConstants.TOP);
            infoLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

            infoScroll.setViewportView(infoLabel);

            splitPane.setRightComponent(infoScroll);

            add(splitPane, texts[3]);
        }

        // The detail area is added in both modes, with texts[10] as its layout constraint.
        detailScroll = new JScrollPane();
        detailLabel = new JLabel();
        detailLabel.setPreferredSize(new Dimension(100, 50));
        detailLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        detailLabel.setHorizontalAlignment(SwingConstants.LEFT);
        detailLabel.setVerticalAlignment(SwingConstants.TOP);
        detailScroll.setViewportView(detailLabel);

        add(detailScroll, texts[10]);
    }

    /**
     * Works from the tree's current selection and returns when nothing is selected. Root and
     * directory nodes hold JLabels rather than Box objects, so selecting them clears the detail
     * label.
     */
    private void showDetails(MouseEvent e) {
        TreePath path = tree.getSelectionPath();
        if (path == null) {
            return;
        }
        Object node = path.getLastPathComponent();
        Object entry = ((DefaultMutableTreeNode)node).getUserObject();
        if (entry instanceof Box) {
            Box box = (Box)entry;
            HTMLBuilder buffer = new HTMLBuilder();
            // Each line is a styled label from MessageManager, three non-breaking spaces and then
            // the value.
            buffer.addText(MessageManager.getMessage(texts[9]) + "",
                labelAttributes);
            buffer.addNBSP(3);
            buffer.addText(box.getText());
            buffer.addBR();
            buffer.addText(MessageManager.getMessage(texts[4]) + "",
                labelAttributes);
            buffer.addNBSP(3);
            // The size is shown exactly as DocumentInfo holds it, so a JarNote entry of unknown
            // size shows -1.
            buffer.addText(box.getInfo().getSize() + "");
            buffer.addBR();
            buffer.addText(MessageManager.getMessage(texts[2]) + "",
                labelAttributes);
            buffer.addNBSP(3);
            // The timestamp is formatted with the pattern in texts[6].
            buffer.addText(DateTimeHelper.toString(
                box.getInfo().getTimestamp(), texts[6]));
            detailLabel.setText(buffer.toHTMLString());
        } else {
            detailLabel.setText(null);
        }
    }

    // Laduje drzewo plikow i katalogow.
    @Override
    public void setValue(String file) throws Exception {
        FileTreeBuilder treeBuilder = new FileTreeBuilder(this, file);
        if (!isEditingEnabled()) {
            String info = null;
            // Any exception from describe leaves info null, so the pane is handled the same way as
            // an empty description.
            try {
                info = describe(file);
            } catch (Exception e) {
                // opis jest opcjonalny
            }
            if (StringUtil.isEmpty(info)) {
                infoScroll.setVisible(false);
            } else {
                infoLabel.setText(info);
            }
        }
        // Unlike describe, exceptions from listEntries propagate, and the old tree model stays in
        // place.
        treeBuilder.addEntries(listEntries(file));

        DirectoryNode input = treeBuilder.getRoot();
        DefaultMutableTreeNode root =
            new DefaultMutableTreeNode(new JLabel(input.getName(), rootIcon,
                SwingConstants.LEFT));
        DefaultTreeModel userTreeModel = new DefaultTreeModel(root);
        // The whole node hierarchy is built before the model is installed on the tree.
        addChildren(root, input);
        tree.setModel(userTreeModel);
        tree.updateUI();
    }

    @Override
    public void setBytes(byte[] bytes, String name) throws Exception {
        // Byte input is not supported; this method always throws.
        throw new RuntimeException(texts[11]);
    }

    @Override
    public void reset() {
    }

    @Override
    public void commit() {
    }

    /**
     * Uses two passes, so at every level directories come first, built recursively, and files
     * follow. Within each group the order follows the iteration order of getChildren().keySet().
     * Names come from getChildren, while values are looked up through DirectoryNode.entriesOf on
     * the same directory.
     */
    private void addChildren(DefaultMutableTreeNode parentNode,
        DirectoryNode parentDirely) {
        Set<String> names;
        Object object;
        names = parentDirely.getChildren().keySet();
        for (String name: names) {
            object = DirectoryNode.entriesOf(parentDirely).get(name);
            if (object instanceof DirectoryNode) {
                JLabel labelDir =
                    new JLabel(((DirectoryNode)object).getName(),
                        directoryIcon, SwingConstants.LEFT);
                DefaultMutableTreeNode dirNode =
                    new DefaultMutableTreeNode(labelDir);
                addChildren(dirNode, (DirectoryNode)object);
                parentNode.add(dirNode);
            }
        }
        names = parentDirely.getChildren().keySet();
        for (String name: names) {
            object = DirectoryNode.entriesOf(parentDirely).get(name);
            if (object instanceof DirectoryNode) {
                continue;
            }
            // Any child that is not a DirectoryNode is cast to DocumentInfo and wrapped with its
            // key name in a Box.
            Box box =
                new Box(this, name, (DocumentInfo)object);
            DefaultMutableTreeNode entryNode =
                new DefaultMutableTreeNode(box);
            parentNode.add(entryNode);
        }
    }

    /**
     * Package-level static entry point that forwards to the private showDetails.
     */
    static void handleMouse(Note o, MouseEvent e) {
        o.showDetails(e);
    }

    /**
     * Twelve entries filled by the static initializer below. They serve as layout constraints,
     * message keys, icon resource paths, a date pattern, an exception message and the initial info
     * text.
     */
    private static final String[] texts;

    // Dekodowanie zaszyfrowanych tekstow.
    static {
        // Decodes two data sets into the same array. The first set uses a first chunk length of 14
        // and key 103, and the second uses 5 and key 2, with count continuing across both. In each
        // chunk a character is XORed with key ^ mask, where mask cycles by index modulo 7; at
        // index 0 that is 103 ^ 80 = 55 in the first set and 2 ^ 80 = 82 in the second.
        String[] decoded = new String[12];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int partLength = 14;
        int position = -1;
        int key = 103;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 80;
                        break;
                    case 1:
                        mask = 117;
                        break;
                    case 2:
                        mask = 99;
                        break;
                    case 3:
                        mask = 96;
                        break;
                    case 4:
                        mask = 126;
                        break;
                    case 5:
                        mask = 24;
                        break;
                    default:
                        mask = 117;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += partLength;
            if (position < dataLength) {
                partLength = data.charAt(position);
                continue;
            }
            // secondPart allows exactly one switch to the second data set; the loop ends after
            // that set is used up.
            if (secondPart) {
                break;
            }
            secondPart = true;
            data = "";
            dataLength = data.length();
            partLength = 5;
            position = -1;
            key = 2;
        }
        texts = decoded;
    }

    static {
        {

            // Static initializers run in textual order, so texts is already filled when the icon
            // paths below are read.
            labelAttributes = new HTMLTextAttributes(true);
        }
        {

            rootIcon =
                new ImageIcon(Note.class.getResource(texts[1]));
            directoryIcon =
                new ImageIcon(Note.class.getResource(texts[7]));
            fileIcon =
                new ImageIcon(Note.class.getResource(texts[5]));

        }
    }

}
