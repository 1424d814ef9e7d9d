package pl.com.galmelix.szafir.util.viewer.pdf;

/** Told what the user did with the signature stamp in the PDF stamp editor. */
public interface PDFGfxEditorAndViewerListener {

    /** The stamp (a {@link PDFGfxInfo}) is placed as shown. */
    void addGfxAction(Object resultObject);

    /**
     * The stamp was taken off in the editor; no stamp object comes with this call.
     */
    void removeGfxAction();

    /** The stamp (a {@link PDFGfxInfo}) is to be placed on the other documents too. */
    void copyGfxAction(Object resultObject);
}
