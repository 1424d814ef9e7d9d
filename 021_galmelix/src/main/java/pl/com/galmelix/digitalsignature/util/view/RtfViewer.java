package pl.com.galmelix.digitalsignature.util.view;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.text.rtf.RTFEditorKit;

public class RtfViewer extends ValueEditorPanel {

	private static final long serialVersionUID = -5313014472288899477L;

	private JEditorPane editorPane; // RTF display
	private RTFEditorKit rtfKit = null; // RTF document setup
	private JScrollPane scrollPane;

	public RtfViewer(boolean enabled) {
        super(enabled);
        buildLayout();
		rtfKit = new RTFEditorKit();
		editorPane.setEditorKit(rtfKit);
		editorPane.setFont(new Font(textStrings[0], Font.PLAIN, 24));
	}

    private void buildLayout() {
        setLayout(new BorderLayout());
        editorPane = new JEditorPane();
		editorPane.setEditable(false);
		scrollPane = new JScrollPane();
		scrollPane.setViewportView(editorPane);
		if (getHolders() != null) {
			if (isEnabled())
				scrollPane.setBorder(null);
		}
		add(scrollPane, textStrings[1]);
    }

	@Override
	public void setValue(String path) throws Exception {
		FileInputStream fis = new FileInputStream(path);
		rtfKit.read(fis, editorPane.getDocument(), 0);
	}

	@Override
	public void setBytes(byte[] bytes, String storeType) throws Exception {
		ByteArrayInputStream fis = new ByteArrayInputStream(bytes);
		rtfKit.read(fis, editorPane.getDocument(), 0);
	}

	@Override
	public void reset() {
	}

	@Override
	public void commit() {
	}

	@Override
	public void loadFile(File file) throws Exception {
	}

	private static final String[] textStrings;
	// decodes the text constants
	static {
		int index = 0;
		String[] strings = new String[2];
		int[] masks = { 105, 16, 117, 6, 81, 54, 85 };
		String data = "";
		int length = data.length();
		char segmentLength = '\u0006';
		int position = -1;
		int key = 65;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + segmentLength).toCharArray();
			int n = 0;
			do {
				chars[n] = (char) (chars[n] ^ (key ^ masks[n % 7]));
				n++;
			} while (n < chars.length);
			strings[index++] = new String(chars).intern();
			if ((position += segmentLength) < length) {
				segmentLength = data.charAt(position);
				continue;
			}
			break;
		}

		textStrings = strings;
	}
}
