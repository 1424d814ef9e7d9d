package pl.com.galmelix.szafir.util.viewer;

/** Told whether a viewer could show the document it was given. */
public interface ViewerPanelListener {

    /**
     * Called when the viewer has shown the document it was given.
     */
    void documentIsDisplayed();

    /**
     * Called when the viewer could not show the document.
     */
    void documentIsNotDisplayed();
}
