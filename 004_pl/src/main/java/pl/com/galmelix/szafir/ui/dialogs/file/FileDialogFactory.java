package pl.com.galmelix.szafir.ui.dialogs.file;

import java.io.File;

import pl.com.galmelix.szafir.MainFrameFactory;

/** The application's file dialogs, modal over the main frame. */
public final class FileDialogFactory {

    /**
     * Only static factories; never instantiated.
     */
    private FileDialogFactory() {
    }

    /**
     * Choosing an XML file and, in its element tree, the element (with an Id) to work on; the
     * folder is the one the dialog of this id used last when none is given.
     */
    public static OpenXMLFileDialog getOpenXMLFileDialog(String id, File directory) {
        return new OpenXMLFileDialog(MainFrameFactory.getMainFrame(), true, id, directory);
    }

    /** Choosing where to save a file, under the given name, in the given folder or the last one. */
    public static SaveFileDialog getSaveFileDialog(String id, File directory, String fileName) {
        // The main frame is the chooser's parent, so the save dialog opens centred over it.
        return new SaveFileDialog(MainFrameFactory.getMainFrame(), directory, fileName);
    }
}
