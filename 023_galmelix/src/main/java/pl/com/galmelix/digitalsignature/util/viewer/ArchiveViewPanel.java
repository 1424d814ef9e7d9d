/*
 * Shows the entries of an archive file as a Swing tree, with a detail label for the clicked entry
 * and, in one layout, a description pane beside the tree. Subclasses supply the entry list and an
 * optional HTML description through listEntries and readDetails. loadText calls both, feeds the
 * entries to FileTreeBuilder and copies the resulting EntryNode tree into DefaultMutableTreeNode
 * objects through buildTree. TreeMouseListener sends clicks back through forwardMouseEvent to
 * showDetails. Layout and several branches depend on getOffset, getState and getActive from
 * BasePanel.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.util.Iterator;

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

public abstract class ArchiveViewPanel extends BasePanel {

	private static final long serialVersionUID = 1L;
	/**
	 * Filled by the first static block. Later code reads fixed indexes from it as resource paths,
	 * BorderLayout constraints, message keys, a date pattern and an exception message, so the
	 * order of entries matters.
	 */
	private static final String[] texts;
	private static final HTMLTextAttributes htmlAttributes;
	/**
	 * Loaded once from classpath resources named in texts. The root icon marks the tree root, the
	 * directory icon marks EntryNode children, and fileIcon() hands the third icon to other
	 * classes.
	 */
	private static final javax.swing.Icon
			rootIcon, directoryIcon, fileIcon;

	// decodes the packed text table: two packed parts, each with its own key
	static {
		String[] decoded = new String[12];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// Only the first chunk length is fixed. After each chunk, the character that follows it
		// gives the next chunk's length, and the pos++ at the top of the loop skips that length
		// character.
		int chunkLength = 22;
		int pos = -1;
		int key = 98;
		boolean lastPart = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 64;
					break;
				case 1:
					mask = 4;
					break;
				case 2:
					mask = 46;
					break;
				case 3:
					mask = 102;
					break;
				case 4:
					mask = 10;
					break;
				case 5:
					mask = 96;
					break;
				default:
					mask = 102;
					break;
				}
				// Each character is XORed with key ^ mask, where mask cycles through seven values
				// by index mod 7.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
			} else if (!lastPart) {
				packed = "";
				packedLength = packed.length();
				chunkLength = 6;
				pos = -1;
				key = 33;
				lastPart = true;
			} else {
				break;
			}
		}
		texts = decoded;
	}

	static {
		htmlAttributes = new HTMLTextAttributes(true);
		rootIcon = new ImageIcon(
				ArchiveViewPanel.class.getResource(
						texts[5]
						)
				);
		directoryIcon = new ImageIcon(
				ArchiveViewPanel.class.getResource(
						texts[6]
						)
				);
		fileIcon = new ImageIcon(
				ArchiveViewPanel.class.getResource(
						texts[1]
						)
				);
	}
	/**
	 * The description label, description scroll and split pane are only created in the split-pane
	 * branch of initLayout. They stay null in the other layouts.
	 */
	private JLabel descriptionLabel;
	private JScrollPane descriptionScroll;
	private JTree tree;
	private JLabel detailLabel;
	private JScrollPane detailScroll;
	private JSplitPane splitPane;
	private JScrollPane treeScroll;

	/**
	 * initLayout must run first, because it creates the tree that the renderer is attached to.
	 */
	public ArchiveViewPanel(boolean active) {
		super(active);
		initLayout();
		tree.setCellRenderer(
				new ComponentTreeCellRenderer(true)
				);
	}

	private void initLayout() {
		int offset = getOffset();
		setLayout(new BorderLayout());
		treeScroll = new JScrollPane();
		tree = new JTree();
		tree.setBorder(
				BorderFactory.createEmptyBorder(
						4, 4, 4, 4
						)
				);
		tree.addMouseListener(
				new TreeMouseListener(this)
				);
		treeScroll.setViewportView(tree);
		// With offset 0 and an active panel, the tree scroll is added alone. Otherwise, with
		// offset 0, the tree and a description label share a split pane.
		if (offset == 0 && getActive()) {
			add(treeScroll, texts[10]);
		} else {
			if (offset == 0) {
				treeScroll.setPreferredSize(
						new Dimension(500, 100)
						);
				splitPane = new JSplitPane();
				splitPane.setLeftComponent(treeScroll);
				descriptionScroll = new JScrollPane();
				descriptionScroll.setPreferredSize(
						new Dimension(200, 200)
						);
				descriptionLabel = new JLabel();
				descriptionLabel.setHorizontalAlignment(
						SwingConstants.LEFT
						);
				descriptionLabel.setText(
						texts[11]
						);
				descriptionLabel.setVerticalAlignment(
						SwingConstants.TOP
						);
				descriptionLabel.setBorder(
						BorderFactory.createEmptyBorder(
								4, 4, 4, 4
								)
						);
				descriptionScroll.setViewportView(descriptionLabel);
				splitPane.setRightComponent(descriptionScroll);
			}
			add(splitPane, texts[4]);
		}
		// The detail area is added in every layout, under its own constraint.
		detailScroll = new JScrollPane();
		detailLabel = new JLabel();
		detailLabel.setPreferredSize(
				new Dimension(100, 50)
				);
		detailLabel.setBorder(
				BorderFactory.createEmptyBorder(4, 4, 4, 4)
				);
		detailLabel.setHorizontalAlignment(SwingConstants.LEFT);
		detailLabel.setVerticalAlignment(SwingConstants.TOP);
		detailScroll.setViewportView(detailLabel);
		add(detailScroll, texts[2]);
	}

	/**
	 * Reads the current selection and fills detailLabel with three HTML rows: name, size and
	 * modification date.
	 */
	private void showDetails(MouseEvent e) {
		int state = getState();
		TreePath path = tree.getSelectionPath();
		Object selNode = path;
		if (state != 0) {
			if (selNode == null) {
				return;
			} else {
				selNode = path.getLastPathComponent();
			}
		}
		Object selItem = ((DefaultMutableTreeNode) selNode)
				.getUserObject();
		// Root and directory nodes hold JLabels rather than EntryItems. Clicking one of them skips
		// this block and clears the detail label.
		if (state == 0 || selItem instanceof EntryItem) {
			EntryItem item = (EntryItem) selItem;
			HTMLBuilder b = new HTMLBuilder();
			b.addText(
					MessageManager.getMessage(
							texts[7]
							) + "",
					htmlAttributes
					);
			b.addNBSP(3);
			b.addText(item.getText());
			b.addBR();
			b.addText(
					MessageManager.getMessage(
							texts[8]
							) + "",
					htmlAttributes
					);
			b.addNBSP(3);
			b.addText(item.getEntry().getSize() + "");
			b.addBR();
			b.addText(
					MessageManager.getMessage(
							texts[3]
							) + "",
					htmlAttributes
					);
			b.addNBSP(3);
			// The modification date is formatted with the pattern held in texts[9].
			b.addText(
					DateTimeHelper.toString(
							item.getEntry().getModified(),
							texts[9]
							)
					);
			detailLabel.setText(b.toHTMLString());
			// The return keeps the text just set. Reaching the final line instead empties the
			// label.
			if (state != 0) {
				return;
			}
		}
		detailLabel.setText(null);
	}

	protected abstract FileEntry[] listEntries(
			String filename
			) throws Exception;

	protected abstract String readDetails(String filename)
			throws Exception;

	@Override
	public void loadSignature(
			byte[] signature, String description
			) throws Exception {
		// Always throws, so this panel cannot be used to display a signature.
		throw new RuntimeException(texts[0]);
	}

	@Override
	public void loadText(String filename) throws Exception {
		int state = getState();
		// The builder starts with a root for the file. Entries are added only when state is
		// non-zero; otherwise the tree shows the root alone.
		FileTreeBuilder b = new FileTreeBuilder(this, filename);
		if (state != 0) {
			if (!getActive()) {
				String description;
				try {
					description = readDetails(filename);
				} catch (Exception e) {
					// Any failure while reading the description is treated the same as having no
					// description.
					description = null;
				}
				// With no description, the description scroll is hidden, leaving the tree as the
				// only visible part of the split pane.
				if (StringUtil.isEmpty(description)) {
					descriptionScroll.setVisible(false);
				} else {
					descriptionLabel.setText(description);
				}
			}
			b.addAll(listEntries(filename));
		}
		EntryNode eRoot = b.getRoot();
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(
				new JLabel(
						eRoot.getLabel(),
						rootIcon,
						SwingConstants.LEFT
						)
				);
		DefaultTreeModel model = new DefaultTreeModel(root);
		// Child nodes are attached before setModel, so the tree shows the complete structure when
		// the model is installed.
		buildTree(root, eRoot);
		tree.setModel(model);
		tree.updateUI();
	}

	// directories are added first, then the files of the same level
	private void buildTree(DefaultMutableTreeNode parent,
			EntryNode eParent) {
		int offset = getOffset();
		// f is false during the first pass and true during the second. The key iterator is
		// restarted between the passes.
		boolean f = false;
		Iterator it = eParent.getChildren().keySet().iterator();
		while (true) {
			if (!f) {
				if (it.hasNext()) {
					String key = (String) it.next();
					Object item = EntryNode.getItems(eParent).get(key);
					// In the first pass with offset 0, only EntryNode values become children. Each
					// child's subtree is built by recursion before the child is attached. Example:
					// for keys a/ (EntryNode), b.txt (FileEntry) and c/ (EntryNode), this pass
					// adds a/ and c/, and the second pass adds b.txt.
					if (offset != 0 || item instanceof EntryNode) {
						EntryNode eChild = (EntryNode) item;
						DefaultMutableTreeNode child = new DefaultMutableTreeNode(
								new JLabel(
										eChild.getLabel(),
										directoryIcon,
										SwingConstants.LEFT
										)
								);
						buildTree(child, eChild);
						parent.add(child);
					}
					// With offset 0, the loop continues over every key. Otherwise, one key ends
					// the pass.
					if (offset == 0) {
						continue;
					}
				}
				it = eParent.getChildren().keySet().iterator();
				f = true;
			} else {
				if (it.hasNext()) {
					String key = (String) it.next();
					Object item = EntryNode.getItems(eParent).get(key);
					// In the second pass, only non-EntryNode values become leaves. Each leaf wraps
					// the key and its FileEntry in an EntryItem.
					if (offset != 0 || !(item instanceof EntryNode)) {
						FileEntry child = (FileEntry) item;
						parent.add(
								new DefaultMutableTreeNode(
										new EntryItem(this, key, child)
										)
								);
					}
					if (offset == 0) {
						continue;
					}
				}
				return;
			}
		}
	}

	@Override
	public void clear() {
	}

	@Override
	public void refresh() {
	}

	/**
	 * Lets TreeMouseListener reach the private showDetails.
	 */
	static void forwardMouseEvent(ArchiveViewPanel panel, MouseEvent event) {
		panel.showDetails(event);
	}

	static Icon fileIcon() {
		return fileIcon;
	}
}
