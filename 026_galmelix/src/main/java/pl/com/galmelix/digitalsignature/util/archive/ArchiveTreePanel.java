/*
 * Shows an archive's entries as a Swing tree, with a detail area and, when the panel is not
 * active, an info pane beside the tree. loadText is the entry point. It asks a subclass for the
 * entry list (listEntries) and an optional description (readDetails), and groups the entries
 * through EntryTree into ArchiveDirectory nodes. It then turns those nodes into a
 * DefaultTreeModel, with directories placed before files. Clicking a file node fills the detail
 * label with its name, size and modification time as HTML. Resource paths, layout positions and
 * message keys all come from one string table, built once when the class loads.
 */
package pl.com.galmelix.digitalsignature.util.archive;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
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

/**
 * Abstrakcyjna klasa paneli ze strukturą drzewa i detalami 
 * @see pl.com.galmelix.digitalsignature.util.archive.EntryTreeNode
 * @see pl.com.galmelix.digitalsignature.util.archive.EntryTree
 */
public abstract class ArchiveTreePanel extends BaseSignaturePanel {
	private static final long serialVersionUID = 1L;

	/**
	 * This must stay above the icon fields, because static initializers run in textual order and
	 * the icon lookups index this array.
	 */
	private static final String[] texts = decodeTexts();

	private static final HTMLTextAttributes labelAttributes = new HTMLTextAttributes(true);
	private static final Icon rootIcon   = new ImageIcon(ArchiveTreePanel.class.getResource(texts[7]));
	private static final Icon folderIcon = new ImageIcon(ArchiveTreePanel.class.getResource(texts[3]));
	private static final Icon leafIcon   = new ImageIcon(ArchiveTreePanel.class.getResource(texts[6]));
	
	/**
	 * infoLabel, infoScrollPane and splitPane are created only when isActive() is false and stay
	 * null otherwise, so any code that touches them must check !isActive() first, as loadText
	 * does.
	 */
	private JLabel       infoLabel;
	private JScrollPane  infoScrollPane;
	private JTree        tree;
	private JLabel       detailLabel;
	private JScrollPane  detailScrollPane;
	private JSplitPane   splitPane;
	private JScrollPane  treeScrollPane;

	public ArchiveTreePanel(boolean allowDetachedSignature) {
		super(allowDetachedSignature);
		initComponents();
		// This has to come after initComponents, because tree is created there; calling it earlier
		// would throw NullPointerException.
		tree.setCellRenderer(new ComponentTreeCellRenderer(true));
	}

	/**
	 * Odtwarza zakodowane teksty klasy: dwa ciągi danych, każdy z własnym kluczem.
	 */
	private static String[] decodeTexts() {
		String[] result = new String[12];
		// The first call fills the array from index 0 and returns the next free slot. The second
		// call continues from that slot, so both sequences share the one 12-element array.
		int count = decodeChunks("", 19, 104, result, 0);
		decodeChunks("", 4, 28, result, count);
		return result;
	}

	/**
	 * Dekoduje kolejne fragmenty ciągu danych; długość każdego następnego fragmentu
	 * zapisana jest w znaku poprzedzającym go.
	 */
	private static int decodeChunks(String data, int length, int key, String[] result, int count) {
		int pos = 0;
		while (true) {
			// Each chunk is cut at the current position. After it, a single char holds the length
			// of the next chunk and is skipped.
			char[] chars = data.substring(pos, pos + length).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				// j restarts at 0 for each chunk, so the mask repeats every seven chars. For
				// example, with key 104 the char at position 2 is XORed with 104 ^ 123 = 19.
				chars[j] = (char) (chars[j] ^ (key ^ mask(j)));
			}
			result[count++] = new String(chars).intern();
			pos += length;
			// The returned count is both the number of slots filled and the index where the next
			// call should start.
			if (pos >= data.length()) {
				return count;
			}
			length = data.charAt(pos);
			pos++;
		}
	}

	/**
	 * Seven-entry cycle indexed by position mod 7; for example, index 9 maps to case 2 and gives
	 * 123.
	 */
	private static int mask(int index) {
		switch (index % 7) {
			case 0:
				return 50;
			case 1:
				return 42;
			case 2:
				return 123;
			case 3:
				return 8;
			case 4:
				return 67;
			case 5:
				return 112;
			default:
				return 85;
		}
	}

	private void initComponents() {
		setLayout(new BorderLayout());
		
		treeScrollPane = new JScrollPane();
		tree = new JTree();
		tree.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		tree.addMouseListener(new MouseAdapter() {
			/* (non-Javadoc)
			 * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
			 */
			public void mouseClicked(MouseEvent e) {
				showDetails(e);
			}
		});
		treeScrollPane.setViewportView(tree);
		// In active mode the tree scroll pane is added by itself. Otherwise it becomes the left
		// half of a split pane whose right half holds the info label, which loadText later fills
		// or hides.
		if (isActive()) {
			add(treeScrollPane, texts[2]);
		} else {
			treeScrollPane.setPreferredSize(new Dimension(500, 100));
			
			splitPane = new JSplitPane();
			splitPane.setLeftComponent(treeScrollPane);
			
			infoScrollPane = new JScrollPane();
			infoScrollPane.setPreferredSize(new Dimension(200, 200));
			
			infoLabel = new JLabel();
			infoLabel.setHorizontalAlignment(SwingConstants.LEFT);
			// Placeholder text from the table, shown until loadText sets the description.
			infoLabel.setText(texts[1]);
			infoLabel.setVerticalAlignment(SwingConstants.TOP);
			infoLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
			infoScrollPane.setViewportView(infoLabel);
			splitPane.setRightComponent(infoScrollPane);
			
			add(splitPane, texts[9]);
		}
		
		// The detail area is built in both modes, so showDetails can always write to detailLabel.
		detailScrollPane = new JScrollPane();
		detailLabel      = new JLabel();
		detailLabel.setPreferredSize(new Dimension(100, 50));
		detailLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		detailLabel.setHorizontalAlignment(SwingConstants.LEFT);
		detailLabel.setVerticalAlignment(SwingConstants.TOP);
		detailScrollPane.setViewportView(detailLabel);
		
		add(detailScrollPane, texts[5]);
	}

	/**
	 * Reads the tree's current selection and does not use the event's coordinates. With no
	 * selection the detail label is left unchanged.
	 */
	private void showDetails(MouseEvent e) {
		TreePath selectionPath = tree.getSelectionPath();
		if (selectionPath != null) {
			// Per buildNodes, the user object is a JLabel for the root and for folders, and an
			// EntryTreeNode for files. Only files produce details; clicking anything else clears
			// the label.
			Object o = ((DefaultMutableTreeNode)selectionPath.getLastPathComponent()).getUserObject();
			if (o instanceof EntryTreeNode) {
				EntryTreeNode entryNode = (EntryTreeNode)o;
				HTMLBuilder html = new HTMLBuilder();
				html.addText(MessageManager.getMessage(texts[8])+"", labelAttributes);
				
				html.addNBSP(3);
				
				html.addText(entryNode.getText());
				html.addBR();
				
				html.addText(MessageManager.getMessage(texts[4])+"", labelAttributes);
				
				html.addNBSP(3);
				
				html.addText(entryNode.getEntry().getSize()+"");
				html.addBR();
				
				html.addText(MessageManager.getMessage(texts[10])+"", labelAttributes);
				
				html.addNBSP(3);
				
				// The modification time is formatted with a pattern taken from the table.
				html.addText(DateTimeHelper.toString(entryNode.getEntry().getModified(), texts[0]));
				detailLabel.setText(html.toHTMLString());
			} else {
				detailLabel.setText(null);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see pl.com.galmelix.digitalsignature.util.archive.BaseSignaturePanel#clear()
	 */
	@Override
	public void clear() {
		// do nothing
	}

	/* (non-Javadoc)
	 * @see pl.com.galmelix.digitalsignature.util.archive.BaseSignaturePanel#loadBytes(byte[], java.lang.String)
	 */
	@Override
	public void loadBytes(byte[] data, String archiveName) throws Exception {
		// Loading from bytes is not supported here; every call throws.
		throw new RuntimeException(texts[11]);
	}

	/* (non-Javadoc)
	 * @see pl.com.galmelix.digitalsignature.util.archive.BaseSignaturePanel#loadText(java.lang.String)
	 */
	@Override
	public void loadText(String archiveName) throws Exception {
		EntryTree entryTree = new EntryTree(this, archiveName);
		
		if (!isActive()) {
			String info = null;
			// A failure in readDetails is swallowed so the tree still loads. A null or empty
			// result hides the info pane instead of showing a blank one.
			try {
				info = readDetails(archiveName);
			} catch (Exception ex) {
				// do nothing
			}
			
			if (StringUtil.isEmpty(info)) {
				infoScrollPane.setVisible(false);
			} else {
				infoLabel.setText(info);
			}
		}
		
		// Unlike readDetails, exceptions from listEntries propagate to the caller.
		entryTree.addEntries(listEntries(archiveName));
		
		ArchiveDirectory ad = entryTree.getRoot();
		// The root wraps a JLabel rather than an EntryTreeNode, so clicking it clears the details.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(new JLabel(ad.getName(), rootIcon, SwingConstants.LEFT));
		DefaultTreeModel treeModel = new DefaultTreeModel(root);
		buildNodes(root, ad);
		tree.setModel(treeModel);
		tree.updateUI();
	}

	/* (non-Javadoc)
	 * @see pl.com.galmelix.digitalsignature.util.archive.BaseSignaturePanel#refresh()
	 */
	@Override
	public void refresh() {
		// do nothing
	}

	protected abstract FileEntry[] listEntries(String archiveName) throws Exception;
	
	protected abstract String readDetails(String archiveName) throws Exception;
	
	/**
	 * Makes two passes over the same key set: the first adds subdirectories, each filled
	 * recursively before it is attached, and the second adds every other entry as a file leaf.
	 * Within each pass the order follows the key iteration of ad.getEntries(), while the values
	 * are looked up in ArchiveDirectory.childrenOf(ad).
	 */
	private void buildNodes(DefaultMutableTreeNode parent, ArchiveDirectory ad) {
		// najpierw katalogi, potem pliki
		for (Iterator<String> it = ad.getEntries().keySet().iterator(); it.hasNext(); ) {
			String dob = it.next();
			Object o = ArchiveDirectory.childrenOf(ad).get(dob);
			if (o instanceof ArchiveDirectory) {
				ArchiveDirectory dir = (ArchiveDirectory)o;
				DefaultMutableTreeNode node = new DefaultMutableTreeNode(new JLabel(dir.getName(), folderIcon, SwingConstants.LEFT));
				buildNodes(node, dir);
				parent.add(node);
			}
		}
		
		for (Iterator<String> it = ad.getEntries().keySet().iterator(); it.hasNext(); ) {
			String dob = it.next();
			Object o = ArchiveDirectory.childrenOf(ad).get(dob);
			if (!(o instanceof ArchiveDirectory)) {
				// Any value that is not an ArchiveDirectory is cast to FileEntry.
				FileEntry entry = (FileEntry)o;
				parent.add(new DefaultMutableTreeNode(new EntryTreeNode(this, dob, entry)));
			}
		}	
	}

	/**
	 * Ikona pliku w drzewie archiwum.
	 */
	static Icon getLeafIcon() {
		// Package-private, so other classes in this package can use the same file icon.
		return leafIcon;
	}

}
