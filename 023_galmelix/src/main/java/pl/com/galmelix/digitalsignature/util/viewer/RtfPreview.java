package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.text.rtf.RTFEditorKit;

public class RtfPreview extends BasePanel {
	private static final long serialVersionUID = -5313014472288899477L;
	private RTFEditorKit editorKit = null;

	private JEditorPane editorPane;
	private JScrollPane scrollPane;

	private static final String[] lookupKeys;

	
	public RtfPreview(boolean active) {
		super(active);
		
		initComponents();

		editorKit = new RTFEditorKit();
		editorPane.setEditorKit(editorKit);
		editorPane.setFont(new Font(lookupKeys[1], Font.PLAIN, 24));
	}

	private void initComponents() {
		setLayout(new BorderLayout());
		editorPane = new JEditorPane();
		editorPane.setEditable(false);

		scrollPane = new JScrollPane();
		scrollPane.setViewportView(editorPane);
		if (getActive()) {
			scrollPane.setBorder(null);
		}
		add(scrollPane, lookupKeys[0]);
	}

	@Override
	public void loadText(String path) throws Exception {

		FileInputStream textInput = new FileInputStream(path);
		try {
			editorKit.read(textInput, editorPane.getDocument(), 0);
		} finally {
			textInput.close();
		}
	}

	@Override
	public void loadSignature(byte[] data, String dn) throws Exception {

		ByteArrayInputStream textInput = new ByteArrayInputStream(data);
		editorKit.read(textInput, editorPane.getDocument(), 0);
	}

	@Override
	public void clear() {

	}

	@Override
	public void refresh() {

	}

	@Override
	public void loadFile(File file) throws Exception {

	}

	// builds the string table from the encoded data
	static {
		String[] decoded = new String[2];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0006';
		int position = -1;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 84;
						break;
					case 1:
						mask = 19;
						break;
					case 2:
						mask = 48;
						break;
					case 3:
						mask = 105;
						break;
					case 4:
						mask = 111;
						break;
					case 5:
						mask = 114;
						break;
					default:
						mask = 106;
						break;
				}
				chars[index] = (char) (chars[index] ^ (15 ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) >= encodedLength) {
				break;
			}
			chunkLength = encoded.charAt(position);
		}
		lookupKeys = decoded;
	}

}
