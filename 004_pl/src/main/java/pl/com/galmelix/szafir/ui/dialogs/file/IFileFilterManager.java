package pl.com.galmelix.szafir.ui.dialogs.file;

import java.io.File;

/**
 * The file categories a file dialog offers as filters.
 */
public interface IFileFilterManager {

    int getCategoryCount();

    String getCategoryName(int index);

    /**
     * Takes the same category indexes as getCategoryName; true when the file belongs to that
     * category.
     */
    boolean isAccept(int categoryIndex, File file);

    /** The index of the first category holding the file name extension. */
    int getCategoryIndexForExt(String ext);
}
