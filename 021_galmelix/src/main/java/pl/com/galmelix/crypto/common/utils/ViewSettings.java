package pl.com.galmelix.crypto.common.utils;

/**
 * The placement of a visible signature that a task window hands to its PDF preview (021's
 * {@code PdfViewPanel.setViewSettings}); the window only holds it.
 */
public class ViewSettings {
}
