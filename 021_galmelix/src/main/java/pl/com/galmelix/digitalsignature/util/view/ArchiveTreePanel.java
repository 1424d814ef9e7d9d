/*
 * Shows the entries of an archive file as a Swing tree, with a detail area underneath for the
 * selected entry. setValue takes a file path, asks the subclass for the entries (listEntries),
 * groups them through a PathTree, and rebuilds the JTree model from that hierarchy via
 * addChildren. When editing is disabled, a split pane also shows the subclass's archive
 * description (describeArchive) next to the tree. Mouse clicks on the tree reach showDetails
 * through dispatchTreeClick, which fills the detail label with name, size and date of a document
 * entry.
 */
package pl.com.galmelix.digitalsignature.util.view;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseEvent;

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
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.html.HTMLBuilder;
import pl.com.galmelix.util.html.HTMLTextAttributes;
import pl.com.galmelix.util.swing.ComponentTreeCellRenderer;

public abstract class ArchiveTreePanel extends ValueEditorPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Formatting applied to the caption of each of the three detail rows built in showDetails.
	 */
	private static final HTMLTextAttributes detailAttributes = new HTMLTextAttributes(true);

	/**
	 * Filled once by the static block; entries serve as icon resource names, layout constraints,
	 * message keys, a date pattern and an exception message.
	 */
	private static final String[] texts;

	private static final Icon rootIcon;
	private static final Icon nodeIcon;
	private static final Icon entryIcon;

	static {

		// Twelve slots shared by two decode runs: the second run starts at the slot index the
		// first returns, and its char literal is widened to int as its first chunk length.
		String[] decoded = new String[12];
		int count = decodeTexts("", 6, decoded, 0);
		decodeTexts("", 'M', decoded, count);
		texts = decoded;

		Class<ArchiveTreePanel> c = ArchiveTreePanel.class;
		// Icons are resolved relative to this class's package through Class.getResource.
		rootIcon =  new ImageIcon(c.getResource(texts[4]));
		nodeIcon = new ImageIcon(c.getResource(texts[10]));
		entryIcon = new ImageIcon(c.getResource(texts[1]));
	}

	/**
	 * The message label and its scroll pane exist only when editing is disabled; setValue touches
	 * them only under the same condition.
	 */
	private JLabel messageLabel;
	private JScrollPane messageScroll;

	private JTree tree;

	private JLabel detailLabel;
	private JScrollPane detailScroll;
	private JSplitPane splitPane;
	private JScrollPane treeScroll;

	public ArchiveTreePanel(boolean readOnly) {
		super(readOnly);

		// Must come first, because the tree the renderer is installed on is created there.
		initComponents();

		tree.setCellRenderer(new ComponentTreeCellRenderer(true));
	}

	/**
	 * Decodes length-prefixed chunks of the packed text table, each character
	 * masked with a rotating key. Returns the next free slot of the target.
	 */
	private static int decodeTexts(String data, int length, String[] target, int count) {
		// Chunks are read back to back: after each chunk, the next char gives the length of the
		// following one, and the loop stops once position reaches the end of data.
		int position = 0;

		while (true) {
			char[] chars = data.substring(position, position + length).toCharArray();

			int index = 0;
			do {
				int key;
				switch (index % 7) {
				case 0:
					key = 69;
					break;
				case 1:
					key = 109;
					break;
				case 2:
					key = 33;
					break;
				case 3:
					key = 7;
					break;
				case 4:
					key = 56;
					break;
				case 5:
					key = 20;
					break;
				default:
					key = 57;
					break;
				}
				// Each char is XORed with 62 combined with a key chosen by its position modulo 7,
				// restarting at 0 for every chunk; applying the same mask twice gives the original
				// char back.
				chars[index] = (char) (chars[index] ^ (62 ^ key));
			} while (++index < chars.length);

			target[count++] = new String(chars).intern();

			position += length;
			if (position >= data.length()) {
				return count;
			}
			// A length is stored as a single char, so one chunk can be up to 65535 chars long.
			length = data.charAt(position);
			position++;
		}
	}

	private void initComponents() {
		setLayout(new BorderLayout());

		treeScroll = new JScrollPane();

		tree = new JTree();
		tree.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		tree.addMouseListener(new TreeMouseListener(this));

		treeScroll.setViewportView(tree);

		// With editing enabled the tree fills the area alone; otherwise a split pane puts the tree
		// beside the scrollable message label.
		if (isEditingEnabled()) {

			add(treeScroll, texts[9]);

		} else {

			// These preferred sizes set the split pane's starting proportions.
			treeScroll.setPreferredSize(new Dimension(500, 100));

			splitPane = new JSplitPane();
			splitPane.setLeftComponent(treeScroll);

			messageScroll = new JScrollPane();
			messageScroll.setPreferredSize(new Dimension(200, 200));

			messageLabel = new JLabel();
			messageLabel.setHorizontalAlignment(SwingConstants.LEFT);
			messageLabel.setText(texts[8]);
			messageLabel.setVerticalAlignment(SwingConstants.TOP);
			messageLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

			messageScroll.setViewportView(messageLabel);

			splitPane.setRightComponent(messageScroll);

			add(splitPane, texts[0]);
		}

		// The detail area is added in both layouts.
		detailScroll = new JScrollPane();

		detailLabel = new JLabel();
		detailLabel.setPreferredSize(new Dimension(100, 50));
		detailLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		detailLabel.setHorizontalAlignment(SwingConstants.LEFT);
		detailLabel.setVerticalAlignment(SwingConstants.TOP);

		detailScroll.setViewportView(detailLabel);

		add(detailScroll, texts[2]);
	}

	private void showDetails(MouseEvent e) {

		// The event argument is not used; the current selection decides, and a click that leaves
		// nothing selected changes nothing.
		TreePath path = tree.getSelectionPath();

		if (path == null) {
			return;
		}

		Object leaf = path.getLastPathComponent();
		// The cast holds for models built in setValue, where every node is a
		// DefaultMutableTreeNode.
		Object userObject = ((DefaultMutableTreeNode) leaf).getUserObject();

		// Only document nodes carry an IconLabel; the root and directory nodes hold plain JLabels,
		// so the details are cleared for them.
		if (userObject instanceof IconLabel) {

			IconLabel node = (IconLabel) userObject;

			HTMLBuilder html = new HTMLBuilder();

			// Each row is a formatted caption, three non-breaking spaces and a value; the last row
			// has no trailing break.
			html.addText(MessageManager.getMessage(texts[5]) + "", detailAttributes);
			html.addNBSP(3);
			html.addText(node.getText());
			html.addBR();

			html.addText(MessageManager.getMessage(texts[3]) + "", detailAttributes);
			html.addNBSP(3);
			html.addText(node.getEntry().getSize() + "");
			html.addBR();

			html.addText(MessageManager.getMessage(texts[11]) + "", detailAttributes);
			html.addNBSP(3);
			html.addText(DateTimeHelper.toString(node.getEntry().getDate(), texts[7]));

			detailLabel.setText(html.toHTMLString());

		} else {
			detailLabel.setText(null);
		}
	}

	@Override
	public void setValue(String value) throws Exception {

		// This local PathTree hides the JTree field, which is why the JTree is reached through
		// this.tree further down.
		PathTree tree = new PathTree(this, value);

		if (!isEditingEnabled()) {

			String message = null;

			// A failing description is treated like an empty one: the message pane is hidden
			// rather than the error being passed on.
			try {
				message = describeArchive(value);
			} catch (Exception e) {
				message = null;
			}

			if (StringUtil.isEmpty(message)) {
				messageScroll.setVisible(false);
			} else {
				messageLabel.setText(message);
			}
		}

		// Unlike describeArchive, a failure while listing entries propagates to the caller.
		DocumentInfo[] items = listEntries(value);

		tree.addItems(items);

		PathNode root = tree.getRoot();

		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(new JLabel(root.getLabel(), rootIcon, SwingConstants.LEFT));

		DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);

		addChildren(rootNode, root);

		// The previous model is replaced as a whole, so no nodes from an earlier value remain.
		this.tree.setModel(treeModel);
		this.tree.updateUI();
	}

	@Override
	public void setBytes(byte[] value, String filename) throws Exception {
		// Only file paths are supported; this overload always throws.
		throw new RuntimeException(texts[6]);
	}

	/**
	 * No-ops: the panel holds no editable state to reset or commit.
	 */
	@Override
	public void reset() {}
	@Override
	public void commit() {}

	/**
	 * Returns the entries of the archive at the given path; these become the tree's content.
	 */
	protected abstract DocumentInfo[] listEntries(String file) throws Exception;

	/**
	 * Returns HTML for the message pane; null or empty hides that pane.
	 */
	protected abstract String describeArchive(String file) throws Exception;


	/**
	 * Makes two passes over the same key set, so under each parent the directories come before the
	 * documents, each group in key-set order; recursion depth equals directory nesting.
	 */
	private void addChildren(DefaultMutableTreeNode rootNode, PathNode root) {

		for (String subnode : root.getChildren().keySet()) {

			Object node = PathNode.childrenOf(root).get(subnode);

			if (node instanceof PathNode) {

				PathNode pn = (PathNode) node;

				DefaultMutableTreeNode mutable = new DefaultMutableTreeNode(new JLabel(pn.getLabel(), nodeIcon, SwingConstants.LEFT));
				addChildren(mutable, pn);

				rootNode.add(mutable);
			}
		}

		for (String subnode : root.getChildren().keySet()) {

			Object node = PathNode.childrenOf(root).get(subnode);

			// directories were added in the first pass
			if (!(node instanceof PathNode)) {
				DocumentInfo e = (DocumentInfo) node;

				// The map key becomes the display text, and the DocumentInfo is kept so that
				// showDetails can read its size and date.
				DefaultMutableTreeNode mutable = new DefaultMutableTreeNode(new IconLabel(this, subnode, e));
				rootNode.add(mutable);
			}
		}
	}

	/** Entry point for the tree's mouse listener. */
	static void dispatchTreeClick(ArchiveTreePanel panel, MouseEvent e) {
		// Package-private bridge to the private showDetails.
		panel.showDetails(e);
	}

	/** Icon shown for document entries of the tree. */
	static Icon getEntryIcon() {
		return entryIcon;
	}
}
