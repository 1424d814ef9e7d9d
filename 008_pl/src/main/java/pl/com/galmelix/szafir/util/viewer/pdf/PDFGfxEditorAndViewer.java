package pl.com.galmelix.szafir.util.viewer.pdf;

import java.awt.GridLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import pl.com.galmelix.szafir.util.viewer.AbstractViewer;
import pl.com.galmelix.szafir.util.viewer.ViewerPanelListener;

/**
 * The signing wizard's view of a PDF to be signed with a stamp: the stamp editor on the document,
 * its listeners told whether the document could be shown.
 */
public class PDFGfxEditorAndViewer extends AbstractViewer {

    private final Properties properties = new Properties();
    private final List<ViewerPanelListener> listeners = new ArrayList<ViewerPanelListener>();
    private PDFEditorGfxPanel editor;

    public PDFGfxEditorAndViewer(boolean smallMode) {
        super(smallMode);
        setLayout(new GridLayout(1, 1));
    }

    public Properties getProperties() {
        return properties;
    }

    public void addListener(ViewerPanelListener listener) {
        listeners.add(listener);
    }

    /**
     * Opens the document with the stamp to edit, its actions going to the listener. The stamp keeps
     * its page; the editor shows the page the user turns to and places the stamp there.
     */
    public void open(File file, PDFGfxInfo gfxInfo, PDFGfxEditorAndViewerListener listener, int page) {
        // Clears the panel first, so only one editor is ever shown.
        removeAll();
        try {
            editor = new PDFEditorGfxPanel(file, gfxInfo, listener);
            add(editor);
            revalidate();
            // Notifies a copy of the list, so a callback that adds a listener does not disturb the
            // loop.
            for (ViewerPanelListener viewerListener : new ArrayList<ViewerPanelListener>(listeners)) {
                viewerListener.documentIsDisplayed();
            }
        } catch (RuntimeException ex) {
            // On failure editor goes back to null so the other methods do nothing, the listeners
            // hear documentIsNotDisplayed, and the exception is rethrown.
            editor = null;
            for (ViewerPanelListener viewerListener : new ArrayList<ViewerPanelListener>(listeners)) {
                viewerListener.documentIsNotDisplayed();
            }
            throw ex;
        }
    }

    @Override
    public void open(File file) throws Exception {
        // Opens with no stamp and no listener, so the editor shows the document without buttons.
        open(file, null, null, 1);
    }

    public void setGfxInfo(PDFGfxInfo gfxInfo) {
        // Until an open succeeds this and the methods below do nothing, and getGfxInfo returns
        // null.
        if (editor != null) {
            editor.getViewer().setGfxInfo(gfxInfo);
        }
    }

    public PDFGfxInfo getGfxInfo() {
        return editor != null ? editor.getViewer().getGfxInfoResult() : null;
    }

    @Override
    public void close() {
        if (editor != null) {
            editor.close();
        }
    }

    @Override
    public void resize() {
        if (editor != null) {
            editor.getViewer().resize();
        }
    }
}
