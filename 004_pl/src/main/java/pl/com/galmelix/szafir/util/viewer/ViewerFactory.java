package pl.com.galmelix.szafir.util.viewer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import pl.com.galmelix.szafir.util.viewer.pdf.PDFGfxViewer;

/**
 * Tells a file's kind from its name and makes the viewer for it. With the extra resolver on, a
 * file whose name tells nothing is recognised by its first bytes (a PDF header, an XML prolog), and
 * an XML file holding a Word document is told apart from other XML.
 */
public final class ViewerFactory {

    public static final String TYPE_PDF = "document.pdf";
    public static final String TYPE_WORD_XML = "document.msword.xml";
    public static final String TYPE_XML = "document.xml";
    public static final String TYPE_OTHER = "document.other";

    private static final String WORD_NAMESPACE = "schemas.microsoft.com/office/word/2003/wordml";
    private static final ViewerFactory INSTANCE = new ViewerFactory();

    /**
     * On by default. The factory is a single shared instance, so turning the resolver off affects
     * every caller.
     */
    private boolean extraFileTypeResolverEnabled = true;

    private ViewerFactory() {
    }

    public static ViewerFactory getInstance() {
        return INSTANCE;
    }

    public void setExtraFileTypeResolverEnabled(boolean enabled) {
        this.extraFileTypeResolverEnabled = enabled;
    }

    /** The file's kind; an unreadable file is told by its name alone. */
    public String getFileType(File file) {
        String name = file.getName().toLowerCase();
        // Lower-cased first, so "A.PDF" counts as a PDF.
        String type = name.endsWith(".pdf") ? TYPE_PDF : name.endsWith(".xml") ? TYPE_XML : TYPE_OTHER;
        // A ".pdf" name is trusted without reading the file; any other name leads to reading its
        // head.
        if (extraFileTypeResolverEnabled && !TYPE_PDF.equals(type)) {
            String head = readHead(file);
            if (head.startsWith("%PDF-")) {
                type = TYPE_PDF;
            } else if (head.startsWith("<?xml") || TYPE_XML.equals(type)) {
                // Word is recognised only when its namespace appears in the first 1024 bytes; a
                // later declaration leaves the file plain XML.
                type = head.contains(WORD_NAMESPACE) ? TYPE_WORD_XML : TYPE_XML;
            }
        }
        return type;
    }

    /** The viewer of this kind of file, or null where the file is shown as text. */
    public AbstractViewer getViewer(String type, boolean smallMode) {
        if (TYPE_PDF.equals(type)) {
            return new PDFGfxViewer(smallMode);
        }
        if (TYPE_WORD_XML.equals(type)) {
            return new XmlMSWordViewer(smallMode);
        }
        // Plain XML and other kinds have no viewer of their own.
        return null;
    }

    private static String readHead(File file) {
        byte[] buffer = new byte[1024];
        try (InputStream in = new FileInputStream(file)) {
            // read gives -1 for an empty file, turned here into an empty head, so the name
            // decides. One read may also return fewer than 1024 bytes.
            int length = Math.max(in.read(buffer), 0);
            // ISO-8859-1 maps every byte to one character, so binary content never fails to
            // decode.
            return new String(buffer, 0, length, StandardCharsets.ISO_8859_1);
        } catch (IOException ex) {
            return "";
        }
    }
}
