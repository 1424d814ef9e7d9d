package pl.com.galmelix.szafir.util.viewer;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows a document in the viewer its kind takes (see {@link ViewerFactory}), or as text; in binary
 * mode any file is shown as a hex dump. Listeners are told whether it could be shown.
 */
public class ViewerPanel extends JPanel {

    public static final int MODE_FORMATTED = 0;
    public static final int MODE_BINARY = 1;

    private final boolean smallMode;
    private final Logger logger;
    private final Properties properties = new Properties();
    private final List<ViewerPanelListener> listeners = new ArrayList<ViewerPanelListener>();
    private AbstractViewer activeViewer;

    /** With autoResize the shown viewer is fitted again whenever the panel changes size. */
    public ViewerPanel(boolean smallMode, boolean autoResize, Logger logger) {
        // A 1×1 grid makes the single child fill the whole panel.
        super(new GridLayout(1, 1));
        this.smallMode = smallMode;
        this.logger = logger;
        if (autoResize) {
            addComponentListener(new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent evt) {
                    if (activeViewer != null) {
                        activeViewer.resize();
                    }
                }
            });
        }
    }

    /** Display settings; "SignatureViewer.minHeightMode" lets the panel shrink to no height. */
    public Properties getProperties() {
        return properties;
    }

    public void addListener(ViewerPanelListener listener) {
        listeners.add(listener);
    }

    /** The viewer showing the document, or null when it is shown as text. */
    public AbstractViewer getActiveViewer() {
        return activeViewer;
    }

    @Override
    public Dimension getMinimumSize() {
        Dimension size = super.getMinimumSize();
        // A missing or non-"true" value leaves the usual minimum size.
        return Boolean.parseBoolean(properties.getProperty("SignatureViewer.minHeightMode")) ? new Dimension(size.width, 0) : size;
    }

    public void open(File file, int mode) {
        // The old content goes before every open, so after a failure the panel is empty.
        removeAll();
        activeViewer = null;
        try {
            AbstractViewer viewer = mode == MODE_BINARY ? null
                    : ViewerFactory.getInstance().getViewer(ViewerFactory.getInstance().getFileType(file), smallMode);
            if (viewer != null) {
                // The viewer is in the panel before it opens the file. It becomes active only once
                // open succeeds, so resizing never reaches a half-opened viewer.
                add(viewer);
                viewer.open(file);
                activeViewer = viewer;
            } else {
                // The text and hex views read the whole file into memory.
                byte[] data = Files.readAllBytes(file.toPath());
                // Text is decoded as UTF-8; bytes that are not valid UTF-8 show as replacement
                // characters.
                JTextArea text = new JTextArea(mode == MODE_BINARY ? hexDump(data) : new String(data, StandardCharsets.UTF_8));
                text.setEditable(false);
                if (mode == MODE_BINARY) {
                    text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
                }
                add(new JScrollPane(text));
            }
            revalidate();
            // A copy is walked, so a listener may add listeners while being told without a
            // ConcurrentModificationException.
            for (ViewerPanelListener listener : new ArrayList<ViewerPanelListener>(listeners)) {
                listener.documentIsDisplayed();
            }
        } catch (Exception ex) {
            // The file's path is the log message, with the cause attached.
            logger.log(Level.WARNING, file.getPath(), ex);
            removeAll();
            activeViewer = null;
            for (ViewerPanelListener listener : new ArrayList<ViewerPanelListener>(listeners)) {
                listener.documentIsNotDisplayed();
            }
        }
    }

    /** Sixteen bytes a line: the offset, the bytes in hex and as printable characters. */
    private static String hexDump(byte[] data) {
        StringBuilder dump = new StringBuilder();
        for (int line = 0; line < data.length; line += 16) {
            // The offset is eight hex digits: the third line starts "00000020".
            dump.append(String.format("%08x ", line));
            StringBuilder chars = new StringBuilder();
            for (int i = line; i < line + 16; i++) {
                if (i < data.length) {
                    // A negative byte prints as its unsigned value: -1 shows as "ff".
                    dump.append(String.format(" %02x", data[i]));
                    // Only bytes 32 to 126 appear as themselves; all others show as '.'.
                    chars.append(data[i] >= 32 && data[i] < 127 ? (char) data[i] : '.');
                } else {
                    // A short last line is padded three spaces per missing byte, so its character
                    // column lines up with the lines above.
                    dump.append("   ");
                }
            }
            dump.append("  ").append(chars).append('\n');
        }
        return dump.toString();
    }
}
