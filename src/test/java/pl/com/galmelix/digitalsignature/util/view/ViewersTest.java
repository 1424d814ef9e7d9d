package pl.com.galmelix.digitalsignature.util.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ViewersTest {

    // the image, RTF and font-size text viewers decode their names (font, layout) from a hidden table when they load
    @Test
    void imageRtfAndTextViewersStopWhenTheirStringTableLoads() {
        Throwable image = assertThrows(ExceptionInInitializerError.class, () -> new ImageViewer(false)).getCause();
        assertInstanceOf(StringIndexOutOfBoundsException.class, image);
        // Naming the class whose static initializer failed shows which viewer's table stopped the
        // call.
        assertEquals(ImageViewer.class.getName(), staticInitializer(image));
        // For RTF and text only the failing class is checked, not the type of the cause.
        Throwable rtf = assertThrows(ExceptionInInitializerError.class, () -> new RtfViewer(false)).getCause();
        assertEquals(RtfViewer.class.getName(), staticInitializer(rtf));
        Throwable text = assertThrows(ExceptionInInitializerError.class, () -> new TextViewer2(false)).getCause();
        assertEquals(TextViewer2.class.getName(), staticInitializer(text));
    }

    // the hex viewer (the one 029's byte renderer copy draws for) decodes its column names when it loads
    @Test
    void hexViewerStopsWhenItsStringTableLoads() {
        Throwable hex = assertThrows(ExceptionInInitializerError.class, () -> new TableViewer(false)).getCause();
        assertEquals(TableViewer.class.getName(), staticInitializer(hex));
    }

    // the PDF preview the registry plugs into the task window (on 021's page view) decodes its icon paths when it loads
    @Test
    void pdfPreviewStopsWhenItsStringTableLoads() {
        Throwable pdf = assertThrows(ExceptionInInitializerError.class, () -> new PdfViewPanel(true)).getCause();
        assertInstanceOf(StringIndexOutOfBoundsException.class, pdf);
        assertEquals(PdfViewPanel.class.getName(), staticInitializer(pdf));
    }

    // 029's RTF, text and paged panels, joined to the viewer base, lay themselves out with a hidden (empty) constraint
    @Test
    void rtfTextAndPagedPanelsStopAtTheirHiddenLayoutConstraint() {
        // Building and opening share one lambda because the layout error may come from either
        // step.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> {
            ValueEditorPanel panel = new RtfPreviewPanel(false);
            panel.setValue("document.rtf");
        });
        // Nothing follows the colon, so the constraint that was read is empty.
        assertEquals("cannot add to layout: unknown constraint: ", e.getMessage());
        // These two panels fail in their constructors already, with the same message.
        IllegalArgumentException text = assertThrows(IllegalArgumentException.class, () -> new TextViewPanel(false));
        assertEquals(e.getMessage(), text.getMessage());
        IllegalArgumentException paged = assertThrows(IllegalArgumentException.class, () -> new DocumentPreviewPanel(true));
        assertEquals(e.getMessage(), paged.getMessage());
    }

    /**
     * Returns the class of the first static-initializer frame in the trace. It returns null when
     * the failure did not happen while a class was loading.
     */
    private static String staticInitializer(Throwable e) {
        for (StackTraceElement s : e.getStackTrace()) {
            if (s.getMethodName().equals("<clinit>")) {
                return s.getClassName();
            }
        }
        return null;
    }
}
