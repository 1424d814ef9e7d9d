/*
 * Read-only Swing viewer that renders RTF content in a JEditorPane inside a scroll pane, using an
 * RTFEditorKit for parsing. The constructor builds the layout first and installs the kit
 * afterwards. openPath reads from a file stream and saveBytes from an in-memory byte array. Both
 * insert the parsed content at position 0 of the pane's current document, while reset, refresh and
 * openFile do nothing.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.text.rtf.RTFEditorKit;

import pl.com.galmelix.digitalsignature.util.preview.FilePanel;

public class RtfViewerPanel extends FilePanel
{
	private static final long serialVersionUID=-5313014472288899477L;
	
	private RTFEditorKit editorKit=null;
	
	/**
	 * initLayout has to run first because it creates editorPane, which the following lines
	 * configure.
	 */
	public RtfViewerPanel(boolean eval)
	{
		super(eval);
		
		initLayout();
		
		editorKit = new RTFEditorKit();
		editorPane.setEditorKit(editorKit);	
		editorPane.setFont(new Font(STRINGS[0],Font.PLAIN,24));
	}
	
	private void initLayout()
	{
		this.setLayout(new BorderLayout());
		
		editorPane=new JEditorPane();
		editorPane.setEditable(false);
		
		scrollPane=new JScrollPane();
		scrollPane.setViewportView(editorPane);
		
		// The border is removed only when ImagePreviewPanel.flag is false and this panel's
		// getFlag() is true.
		if(!ImagePreviewPanel.flag && getFlag())
			scrollPane.setBorder(null);
		
		this.add(scrollPane, STRINGS[1]);
	}
	

	/**
	 * The finally block closes the stream even when parsing throws, and the exception then
	 * propagates to the caller.
	 */
	@Override
	public void openPath(String filePath) throws Exception
	{
		FileInputStream file = new FileInputStream(filePath);
		try
		{
			editorKit.read(file, editorPane.getDocument(), 0);
		}
		finally
		{
			file.close();
		}
	}
	
	/**
	 * Parses the bytes with the same kit and inserts them at offset 0 of the current document.
	 * Closing is not needed, because closing a ByteArrayInputStream has no effect.
	 */
	@Override
	public void saveBytes(byte[] data, String mimetype) throws Exception
	{
		ByteArrayInputStream input=new ByteArrayInputStream(data);
		editorKit.read(input, editorPane.getDocument(), 0);
	}
	
	@Override
	public void openFile(File file) throws Exception
	{
	}

	@Override
	public void reset()
	{
	}

	@Override
	public void refresh()
	{
	}
	
	

	/**
	 * Filled by the static initializer. Index 0 is used as the editor's font family and 1 as the
	 * scroll pane's layout constraint.
	 */
	private static final String[] STRINGS;
	private JEditorPane editorPane;
	private JScrollPane scrollPane;
	

	/**
	 * Builds each entry by XOR-ing every char with a key that cycles through five values by index,
	 * using a different key set from ImagePreviewPanel.
	 */
	static
	{
		String[] strings = new String[2];

		char[] chars = "".toCharArray();
		for(int i=0, l=chars.length; i<l; chars[i]^=(
				i%5==0? 119:
				i%5==1? 72:
				i%5==2? 56:
				i%5==3? 16: 92), i++);
		strings[0]=new String(chars).intern();

		chars = "".toCharArray();
		for(int i=0, l=chars.length; i<l; chars[i]^=(
				i%5==0? 119:
				i%5==1? 72:
				i%5==2? 56:
				i%5==3? 16: 92), i++);
		strings[1]=new String(chars).intern();

		STRINGS=strings;
	}
}
