package pl.com.galmelix.digitalsignature.util.preview;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.text.rtf.RTFEditorKit;

public class RtfPreview extends FilePanel {

    private static final long serialVersionUID = -5313014472288899477L;

    private JEditorPane editorPane;   // represents the rich text
    private JScrollPane scrollPane;   // enables scrolling of text
    private RTFEditorKit editorKit;   // reads rich text


    public RtfPreview(boolean readOnly) {
        super(readOnly);
        editorKit = null;
        buildLayout();
        editorKit = new RTFEditorKit();
        editorPane.setEditorKit(editorKit);
        editorPane.setFont(new Font(strings[1], Font.PLAIN, 24));
    }


    @Override
    public void openFile(File file) throws Exception {
        // do nothing; required by base class
    }


    private void buildLayout() {
        setLayout(new BorderLayout());
        editorPane = new JEditorPane();
        editorPane.setEditable(false);
        scrollPane = new JScrollPane();
        scrollPane.setViewportView(editorPane);
        if (this.getFlag())
            scrollPane.setBorder(null);

        add(scrollPane, strings[0]);
    }


    /**
     * Opens the file that is specified by the given path.
     *
     * @param path The path of the file to be opened.
     */
    @Override
    public void openPath(String path) throws Exception {

        FileInputStream fileIn = new FileInputStream(path);
        editorKit.read(fileIn, editorPane.getDocument(), 0);
    }


    /**
     * Displays the given data.
     *
     * @param data The data to display.
     */
    @Override
    public void saveBytes(byte[] data, String path) throws Exception {
        ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
        editorKit.read(byteIn, editorPane.getDocument(), 0);
    }


    @Override
    public void reset() {
        // do nothing; required by base class
    }


    @Override
    public void refresh() {
        // do nothing; required by base class
    }

    private static final String[] strings;
    static
    {
        String[] ls = new String[2];
        int counter = 0;
        String tmp = "";
        int size = tmp.length();
        int i = -1;
        char c = 6;
        int key = 120;
        decode:
        while (true)
        {
            i++;
            char[] c1 = tmp.substring(i, i + c).toCharArray();
            int limit = c1.length;
            int index = 0;
            // the first character is decoded even for one-character entries
            do
            {
                c1[index] ^= key ^ switch (index % 7)
                {
                    case 0 -> 15;
                    case 1 -> 49;
                    case 2 -> 42;
                    case 3 -> 47;
                    case 4 -> 15;
                    case 5 -> 109;
                    default -> 84;
                };
                index++;
            } while (index < limit);
            String n = new String(c1).intern();
            ls[counter++] = n;
            if ((i += c) < size)
            {
                c = tmp.charAt(i);
                continue decode;
            }
            break decode;
        }
        strings = ls;
    }
}
