/*
 * Abstract panel that shows a single text rendering in a white, scrollable label. Subclasses
 * decide how a file path (renderText) or raw bytes (renderBytes) becomes the string, and setValue
 * and load put the result into the label. The font family name is set by the static initializer
 * when the class loads, and commit and reset do nothing.
 */
package pl.com.galmelix.digitalsignature.util.browser;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import pl.com.galmelix.digitalsignature.util.view.ValueEditorPanel;

public abstract class TextNote  extends ValueEditorPanel {
    private static final long serialVersionUID = 1L;
    /**
     * Computed once by the static block and used for a plain 12 pt font.
     */
    private static final String fontName;

    public TextNote(boolean f0) {
        super(f0);
        buildLayout();
    }

    private void buildLayout() {
        // A 1x1 grid makes the single scroll pane fill the whole panel.
        setLayout(new GridLayout(1, 1));
        valueLabel = new JLabel();
        // JLabel is non-opaque by default, so without this call the white background would not be
        // painted.
        valueLabel.setOpaque(true);
        valueLabel.setBackground(Color.WHITE);
        valueLabel.setFont(new Font(fontName, Font.PLAIN, 12));
        valueLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setViewportView(valueLabel);

        add(scrollPane);
    }

    protected abstract String renderText(String file) throws Exception;
    protected abstract String renderBytes(byte[] bytes) throws Exception;

    @Override
    public void setValue(String file) throws Exception {
        // If renderText throws, the exception propagates and the previous text stays in the label.
        String text = renderText(file);
        valueLabel.setText(text);
    }

    /**
     * An entry point for raw bytes that is separate from the inherited setValue; the rendering
     * rules come from renderBytes.
     */
    public void load(byte[] bytes) throws Exception {
        String text = renderBytes(bytes);
        valueLabel.setText(text);
    }

    @Override
    public void commit() {

    }

    @Override
    public void reset() {

    }

    /**
     * Assigned by buildLayout during construction, so it is null only before the constructor
     * finishes.
     */
    JLabel valueLabel = null;


    // Dekodowanie zaszyfrowanej nazwy czcionki.
    static {
        // Single pass with no chunks: each character is XORed with 52 ^ mask, where mask cycles by
        // index modulo 7; at index 0 that is 52 ^ 33 = 21.
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 33;
                    break;
                case 1:
                    mask = 39;
                    break;
                case 2:
                    mask = 52;
                    break;
                case 3:
                    mask = 18;
                    break;
                case 4:
                    mask = 65;
                    break;
                case 5:
                    mask = 47;
                    break;
                default:
                    mask = 41;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (52 ^ mask));
            index++;
        } while (index < chars.length);
        fontName = new String(chars).intern();
    }
}
