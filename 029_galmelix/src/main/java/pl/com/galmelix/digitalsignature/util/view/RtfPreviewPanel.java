/*
 * Shows RTF content read-only in a JEditorPane driven by an RTFEditorKit, inside a scroll pane.
 * The constructor builds the components first and only then installs the kit and the font, because
 * the editor must already exist. setValue reads RTF from a file path and setBytes reads it from a
 * byte array. Both read into the editor's current document at offset 0.
 */
package pl.com.galmelix.digitalsignature.util.view;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.text.rtf.RTFEditorKit;

public class RtfPreviewPanel extends ValueEditorPanel {
	private static final long serialVersionUID = -5313014472288899477L;
	private RTFEditorKit editorKit = null;						
	private JEditorPane editor;    
	private JScrollPane scrollPane;
	private static final String[] strings = {
		decode(""), decode("")
	};

	// XOR-decodes the obfuscated string constants
	private static String decode(String encoded) {
		// Uses the same positional XOR scheme as DocumentPreviewPanel, with its own five keys
		// cycling by index modulo 5.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 65;
					break;
				case 1:
					key = 96;
					break;
				case 2:
					key = 66;
					break;
				case 3:
					key = 58;
					break;
				default:
					key = 78;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	    
    public RtfPreviewPanel(boolean disabled) {
        super(disabled);
        initComponents();
        // Runs after initComponents because the editor that receives the kit is created there.
        editorKit = new RTFEditorKit();
        editor.setEditorKit(editorKit);
        editor.setFont(new Font(strings[1], Font.PLAIN, 24));
    }
 
    private void initComponents() {                         
        setLayout(new BorderLayout());        
        editor = new JEditorPane();
        editor.setEditable(false);
    	scrollPane = new JScrollPane();
    	scrollPane.setViewportView(editor);
    	if (isEditingEnabled()) {
    		// In editing mode the scroll pane is drawn without a border.
    		scrollPane.setBorder(null);
    	}
        add(scrollPane, strings[0]);        
    } 
    	
	@Override
	public void setValue(String fileName) throws Exception {
		// try-with-resources closes the file stream even when parsing fails. Any read exception
		// still reaches the caller.
		try (FileInputStream fis = new FileInputStream(fileName)) {
			editorKit.read(fis, editor.getDocument(), 0);
		}
	}
	
	@Override
	public void setBytes(byte[] data, String dataType) throws Exception {		
		ByteArrayInputStream fis = new ByteArrayInputStream(data);
		// Reading inserts at offset 0 of the editor's existing document. The dataType argument
		// does not affect how the bytes are parsed.
		editorKit.read(fis, editor.getDocument(), 0);			
	}

	@Override
	public void reset() { }	
	
	@Override
	public void commit() { }

	@Override
	public void loadFile(File file) throws Exception { }
				
}
