/*
 * Help window with a tree of entries on the left and an HtmlPanel on the right. Each time the
 * window is shown, componentShown rebuilds the tree from the ParseContext root, and a double click
 * on an entry with a page loads it through showPage, which resolves the path with ParseContext and
 * localizes it with ResourceLoader. A static embedded flag changes several paths: addNodes keeps
 * only the first entry, showPage skips resolution, and getInstance never creates an instance. Icon
 * names, the title and the default page come from stringTable.
 */
package pl.com.galmelix.viewer;

import java.awt.GridLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.jdesktop.layout.GroupLayout;

import pl.com.galmelix.ui.HtmlPanel;
import pl.com.galmelix.sax.ParseContext;
import pl.com.galmelix.ui.ResourceLoader;
import pl.com.galmelix.sax.XmlAttribute2;
import pl.com.galmelix.sax.XmlNode;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.swing.SwingHelper;

public class HelpBrowser extends XmlAttribute2 implements ComponentListener,
		Runnable {
	private static final long serialVersionUID = 8011685064327799711L;

	/**
	 * Created lazily by getInstance; the constructor is public, so other instances can still be
	 * made.
	 */
	private static HelpBrowser instance;
	/**
	 * Built at field initialization, so it exists before the constructor adds it to rightPanel.
	 */
	private HtmlPanel pageView = new HtmlPanel();

	private JScrollPane treeScroll;
	private JSplitPane splitPane;
	private JPanel rightPanel;
	private JTree tree;

	public HelpBrowser() {
		// Read before any setup; if embedded at this point, XmlAttribute2 flags are set to a
		// three-slot array at the end.
		boolean embeddedAtStart = isEmbedded();
		setModal(true);
		// Must run before the renderer and panel steps below, since it creates tree and
		// rightPanel.
		initComponents();
		requestFocusInWindow();
		bindEscapeKey();
		centerOnScreen();
		// Lets componentShown rebuild the tree each time the window appears.
		addComponentListener(this);

		DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
		renderer.setClosedIcon(ResourceLoader.getIcon(stringTable[3]));
		renderer.setOpenIcon(ResourceLoader.getIcon(stringTable[2]));
		renderer.setLeafIcon(ResourceLoader.getIcon(stringTable[4]));
		tree.setCellRenderer(renderer);

		tree.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		rightPanel.add(pageView);

		if (embeddedAtStart) {
			XmlAttribute2.setFlags(new int[3]);
		}
	}

	/**
	 * When embedded, returns the current instance, possibly null, without creating one.
	 */
	public static HelpBrowser getInstance() {
		if (!isEmbedded() && instance == null) {
			instance = new HelpBrowser();
		}
		return instance;
	}

	private void initComponents() {
		splitPane = new JSplitPane();
		treeScroll = new JScrollPane();
		tree = new JTree();
		rightPanel = new JPanel();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(stringTable[5]);
		// Divider 300 pixels from the left within the 700 by 500 preferred size set below.
		splitPane.setDividerLocation(300);
		tree.setRootVisible(false);

		// Mouse events on the tree go to a TreeClickListener built with this window.
		tree.addMouseListener(new TreeClickListener(this));

		treeScroll.setViewportView(tree);

		splitPane.setLeftComponent(treeScroll);

		rightPanel.setLayout(new GridLayout(1, 1));

		splitPane.setRightComponent(rightPanel);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.LEADING).add(
				GroupLayout.TRAILING,
				splitPane,
				GroupLayout.DEFAULT_SIZE,
				700,
				Short.MAX_VALUE));
		layout
				.setVerticalGroup(layout
						.createParallelGroup(GroupLayout.LEADING)
						.add(
								GroupLayout.TRAILING,
								splitPane,
								GroupLayout.DEFAULT_SIZE,
								500,
								Short.MAX_VALUE));

		// Sizes the window to the preferred sizes above; the constructor centers it afterwards.
		pack();
	}

	private void handleTreeClick(MouseEvent event) {
		// a double click opens the page of the selected entry
		if (event.getClickCount() >= 2) {
			Object leaf = tree.getSelectionPath();
			if (!isEmbedded()) {
				// With nothing selected, nothing happens; otherwise the last path element is the
				// clicked node.
				if (leaf == null) {
					return;
				}
				leaf = ((TreePath) leaf).getLastPathComponent();
			}
			// Each tree node's user object is an XmlNode, as addNodes and componentShown place it.
			XmlNode xml = (XmlNode) ((DefaultMutableTreeNode) leaf)
					.getUserObject();
			// Entries without a page do nothing.
			if (!StringUtil.isEmpty(xml.getPage())) {
				showPage(xml.getPage());
			}
		}
	}

	public void showPage(String pathName) {
		URL url = null;
		if (!isEmbedded()) {
			// An empty path falls back to the default page stringTable[0], resolved the same way
			// as any other path.
			if (StringUtil.isEmpty(pathName)) {
				url = ResourceLoader.localizedUrl(ParseContext.getInstance()
						.resolve(stringTable[0]));
			} else {
				pathName = ParseContext.getInstance().resolve(pathName);
				url = ResourceLoader.localizedUrl(pathName);
			}
		} else {
			// When embedded, the path is localized as given, without ParseContext resolution.
			url = ResourceLoader.localizedUrl(pathName);
		}
		pageView.showPage(url);
	}

	public void componentResized(ComponentEvent e) {
	}

	public void componentMoved(ComponentEvent e) {
	}

	public void componentShown(ComponentEvent e) {
		// The tree is rebuilt on every show, so a changed ParseContext root appears the next time
		// the window opens.
		XmlNode xml = ParseContext.getInstance().getRoot();

		DefaultMutableTreeNode root = new DefaultMutableTreeNode(xml);
		addNodes(xml.getChildren(), root);

		// Read before the new model is set; applied below only when XmlAttribute2 flags are
		// non-null.
		boolean standalone = isStandalone();
		tree.setModel(new DefaultTreeModel(root));

		SwingHelper.showAllNodes(tree);

		if (XmlAttribute2.getFlags() != null) {
			setEmbedded(!standalone);
		}
	}

	public void componentHidden(ComponentEvent e) {
	}

	/**
	 * Depth-first and in child order; not embedded, each entry's subtree is added under its node.
	 */
	private void addNodes(List children, DefaultMutableTreeNode top) {
		for (int i = 0; i < children.size(); i++) {
			XmlNode entry = (XmlNode) children.get(i);
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(entry);
			top.add(node);
			if (!isEmbedded()) {
				if (entry.getChildren().size() > 0) {
					addNodes(entry.getChildren(), node);
				}
				continue;
			}
			// when embedded, only the first entry is added
			break;
		}
	}

	public void run() {
		try {
			// A failed look-and-feel change is ignored so the window still appears.
			UIManager.setLookAndFeel(stringTable[1]);
		} catch (Exception exc) {
		}
		setEnabled(true);
		setVisible(true);
	}

	/**
	 * Package-level entry that lets classes in this package reach the private click handler.
	 */
	static void dispatchTreeClick(HelpBrowser helpBrowser, MouseEvent event) {
		helpBrowser.handleTreeClick(event);
	}

	private static final String[] stringTable;

	/**
	 * One value shared by all instances; the static initializer sets it to false.
	 */
	private static boolean embedded = false;

	public static void setEmbedded(boolean embedded) {
		HelpBrowser.embedded = embedded;
	}

	public static boolean isEmbedded() {
		return embedded;
	}

	public static boolean isStandalone() {
		// Always the negation of isEmbedded.
		boolean standalone = !isEmbedded();
		return standalone;
	}

	// splits a packed string into length-prefixed parts and decodes each part
	private static int unpack(String packed, int firstLength, int key,
			String[] target, int count) {
		int length = firstLength;
		int pos = 0;
		while (true) {
			// Same packed format as in the logging helper: each later part is preceded by a char
			// holding its length.
			target[count++] = decode(packed.substring(pos, pos + length), key);
			pos += length;
			if (pos >= packed.length()) {
				return count;
			}
			length = packed.charAt(pos);
			pos++;
		}
	}

	// XOR-decodes an encoded string constant
	private static String decode(String text, int key) {
		char[] chars = text.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 66;
				break;
			case 1:
				mask = 22;
				break;
			case 2:
				mask = 88;
				break;
			case 3:
				mask = 125;
				break;
			case 4:
				mask = 126;
				break;
			case 5:
				mask = 20;
				break;
			default:
				mask = 92;
				break;
			}
			// XOR with key^mask; the mask repeats every seven chars.
			chars[i] ^= key ^ mask;
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	static {
		// Sets the flag before the table is built during class initialization.
		setEmbedded(false);
		String[] table = new String[6];
		int count = unpack("", 5, 30, table, 0);
		// Appends after the first call's entries, filling one six-slot table.
		unpack("", 20, 120, table, count);
		stringTable = table;
	}
}
