package pl.com.galmelix.digitalsignature.util.preview;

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

public abstract class ArchiveViewer extends FilePanel
{

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	
	private static final String[] strings;

	// The strings are stored XOR-encoded in two packed parts; every chunk is followed by the length of the next one.
	static
	{
		String[] decoded = new String[12];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0006';
		int position = -1;
		int key = 46;
		boolean lastPart = false;
		while (true)
		{
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 32;
						break;
					case 1:
						mask = 44;
						break;
					case 2:
						mask = 1;
						break;
					case 3:
						mask = 112;
						break;
					case 4:
						mask = 78;
						break;
					case 5:
						mask = 116;
						break;
					default:
						mask = 86;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			}
			while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPart)
				break;
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0004';
			position = -1;
			key = 76;
			lastPart = true;
		}
		strings = decoded;
	}
	
	private static final HTMLTextAttributes headerStyle = new HTMLTextAttributes(true);
	private static final Icon rootIcon = new ImageIcon(ArchiveViewer.class.getResource(strings[7]));
	private static final Icon folderIcon = new ImageIcon(ArchiveViewer.class.getResource(strings[11]));
	private static final Icon fileIcon = new ImageIcon(ArchiveViewer.class.getResource(strings[6]));
	
	private JLabel summaryLabel;
	private JScrollPane summaryScroll;
	private JTree tree;
	private JLabel detailLabel;
	private JScrollPane detailScroll;
	private JSplitPane splitPane;
	private JScrollPane treeScroll;

	public ArchiveViewer (final boolean showFileDetails)
	{
		super(showFileDetails);
		
		buildLayout();
		
		tree.setCellRenderer(new ComponentTreeCellRenderer(true));
	}

	private void buildLayout()
	{
		setLayout(new BorderLayout());

		treeScroll = new JScrollPane();
		tree = new JTree();
		tree.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		tree.addMouseListener(new TreeMouseListener(this));
		treeScroll.setViewportView(tree);

		if (getFlag())
			add(treeScroll, strings[9]);
		else
		{	
			treeScroll.setPreferredSize(new Dimension(500, 100));
			
			splitPane = new JSplitPane();
			splitPane.setLeftComponent(treeScroll);
			
			summaryScroll = new JScrollPane();
			summaryScroll.setPreferredSize(new Dimension(200, 200));
			summaryLabel = new JLabel();
			summaryLabel.setHorizontalAlignment(SwingConstants.LEFT);
			summaryLabel.setText(strings[2]);
			summaryLabel.setVerticalAlignment(SwingConstants.TOP);
			summaryLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
			summaryScroll.setViewportView(summaryLabel);
			splitPane.setRightComponent(summaryScroll);
			
			add(splitPane, strings[0]);
		}
	
		detailScroll = new JScrollPane();
		detailLabel = new JLabel();
		detailLabel.setPreferredSize(new Dimension(100, 50));
		detailLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		detailLabel.setHorizontalAlignment(SwingConstants.LEFT);
		detailLabel.setVerticalAlignment(SwingConstants.TOP);
		detailScroll.setViewportView(detailLabel);
		add(detailScroll, strings[8]);
	}

	private void showDetails (MouseEvent me)
	{
		TreePath path = tree.getSelectionPath();
		if (path == null)
			return;
		Object ob = path.getLastPathComponent();
		Object uo = ((DefaultMutableTreeNode)ob).getUserObject();
		if (uo instanceof EntryLabel)
		{
			EntryLabel fileNode = (EntryLabel) uo;
			
			HTMLBuilder df = new HTMLBuilder();
			df.addText(MessageManager.getMessage(strings[10]) + "", headerStyle);
			df.addNBSP(3);
			df.addText(fileNode.getText());
			df.addBR();
			df.addText(MessageManager.getMessage(strings[3]) + "", headerStyle);
			df.addNBSP(3);
			df.addText(fileNode.getItem().getSize() + "");
			df.addBR();
			df.addText(MessageManager.getMessage(strings[4]) + "", headerStyle);
			df.addNBSP(3);
			df.addText(DateTimeHelper.toString(fileNode.getItem().getModified(), strings[1]));
			detailLabel.setText(df.toHTMLString());
		}
		else
			detailLabel.setText(null);
	}

	@Override
	public void openPath (final String path) throws Exception
	{
		final TreeBuilder builder = new TreeBuilder(this, path);
		
		if (!getFlag())
		{
			String summary = null;
			
			try
			{
				summary = readSummary(path);
			}
			catch (final Exception e)
			{
				summary = null;
			}
			
			if (!StringUtil.isEmpty(summary))
				summaryLabel.setText(summary);
			else
				summaryScroll.setVisible(false);
		}
		
		builder.addEntries(listEntries(path));
		
		DirNode rn = builder.getRoot();
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(new JLabel(rn.getName(), rootIcon, SwingConstants.LEFT));
		DefaultTreeModel model = new DefaultTreeModel(root);
		addChildren(root, rn);
		tree.setModel(model);
		tree.updateUI();
	}

	protected abstract String readSummary (final String path) throws Exception;
	
	protected abstract FileEntry[] listEntries (final String path) throws Exception;

	@Override
	public void reset ()
	{
		
	}

	@Override
	public void saveBytes (final byte[] bytes, final String uri) throws Exception
	{
		throw new RuntimeException(strings[5]);
	}

	@Override
	public void refresh ()
	{

	}

	private void addChildren (DefaultMutableTreeNode n, DirNode node)
	{
		for (Iterator<String> i = node.getChildren().keySet().iterator(); i.hasNext();)
		{
			String name = i.next();
			Object o = DirNode.getChildrenOf(node).get(name);
			if (o instanceof DirNode)
			{
				DirNode childNode = (DirNode) o;
				DefaultMutableTreeNode nd = new DefaultMutableTreeNode(new JLabel(childNode.getName(), folderIcon, SwingConstants.LEFT));
				addChildren(nd, childNode);
				n.add(nd);
			}
		}
		for (Iterator<String> i = node.getChildren().keySet().iterator(); i.hasNext();)
		{
			String name = i.next();
			Object o = DirNode.getChildrenOf(node).get(name);
			if (!(o instanceof DirNode))
			{
				FileEntry fileEntry = (FileEntry) o;
				DefaultMutableTreeNode nd = new DefaultMutableTreeNode(new EntryLabel(this, name, fileEntry));
				n.add(nd);
			}
		}
	}

	static Icon getFileIcon ()
	{
		return fileIcon;
	}
	
	static void handleMouseClick (ArchiveViewer viewer, MouseEvent me)
	{
		viewer.showDetails(me);
	}
}
