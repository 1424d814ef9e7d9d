/*
 * Renders AcroForm documents that carry XFA, choosing XFA stream decoders, printing decoders and
 * form flatteners whenever isXFA() and useXFA() both hold, and deferring to AcroRenderer
 * otherwise. processXFAFields sets up the shared fDecoder. It keeps an XFAFormStream when the form
 * parses as XFA, and otherwise falls back to a plain FormStream with hasXFA cleared.
 * getPageMapXFA, the per-page component builder and the template export cast fDecoder to
 * XFAFormStream, so they rely on the XFA branch having been taken. Objects resolved from fieldList
 * are held in globalMap and swapped into each page's XFA form list in place of signature entries.
 * outputJavascriptXFA exports the form as form.html with Base64 XML packets and inlined or copied
 * CSS and scripts, then deletes an assets folder and config.js from the output directory.
 */
package org.jpedal.objects.acroforms;

import com.fenrevia.pdf.acroforms.xfa.XFAFormStream;
import com.fenrevia.pdf.acroforms.xfa.XFAPageContent;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jpedal.io.ObjectStore;
import org.jpedal.io.PdfObjectReader;
import org.jpedal.objects.PdfPageData;
import org.jpedal.objects.layers.PdfLayerList;
import org.jpedal.objects.raw.FormObject;
import org.jpedal.objects.raw.FormStream;
import org.jpedal.objects.raw.PdfObject;
import org.jpedal.parser.FormFlattener;
import org.jpedal.parser.FormFlattenerXFA;
import org.jpedal.parser.PdfStreamDecoder;
import org.jpedal.parser.PrintStreamDecoder;
import org.jpedal.parser.XFAStreamDecoder;
import org.jpedal.parser.XFAStreamDecoderForPrinting;
import org.jpedal.utils.InputStreamUtils;
import org.jpedal.utils.LogWriter;

/**
 * One instance serves both kinds of file: each factory method checks isXFA() and useXFA() on every
 * call rather than caching the choice.
 */
public class AcroRendererXFA extends AcroRenderer {

    /**
     * Field Map for XFA signature fields
     */
    private final HashMap<String, Object> globalMap = new HashMap<>();

    /**
     * The XFA decoder is bound to this renderer so it can reach the form state; isFirst is
     * forwarded only on the non-XFA path.
     */
    @Override
    public PdfStreamDecoder getStreamDecoder(final PdfObjectReader currentPdfFile, final PdfLayerList layer, final boolean isFirst) {

        if (isXFA() && useXFA()) {
            return new XFAStreamDecoder(currentPdfFile, layer, this); // TODO - handle isFirst value
        } else {
            return super.getStreamDecoder(currentPdfFile, layer, isFirst);
        }
    }

    @Override
    public boolean showFormWarningMessage(final int page) {
        return false;
    }

    @Override
    public int openFile(int pageCount, final int insetW, final int insetH, final PdfPageData pageData, final PdfObjectReader currentPdfFile, final PdfObject acroObj) {
        // The superclass opens the form first; for XFA the returned count is then replaced by the
        // size of the XFA page map, so callers see the XFA page total rather than the count passed
        // in.
        super.openFile(pageCount, insetW, insetH, pageData, currentPdfFile, acroObj);
        if (isXFA() && useXFA()) {
            pageCount = getPageMapXFA().size();
        }

        return pageCount;
    }

    @Override
    void processXFAFields(final PdfObject acroObj, final PdfObjectReader currentPdfFile, final PdfPageData pageData) {
        //when print the unread indirect object need to read first
        resolveIndirectFieldList(true);

        // fieldList is resolved just above so indirect entries can be read; when it is null
        // nothing is stored, globalMap stays empty and the signature substitution for each page is
        // skipped.
        if(fieldList != null) {
            //Process Signature Fields
            final int fieldCount = fieldList.getTokenCount() - 1;
            // Runs getTokenCount() times, consuming one reference from fieldList per pass; for
            // example 3 tokens give fieldCount 2 and passes for 2, 1 and 0, while the counter
            // itself is never read.
            for (int fieldNum = fieldCount; fieldNum > -1; fieldNum--) {
                String objRef = fieldList.getNextValueAsString(true);
                if (objRef != null) {
                    FormObject formObject = convertRefToFormObject(objRef, -1);
                    // Stored under the key "signature", which createXFADisplayComponentsForPage
                    // reads back when it meets a signature entry.
                    globalMap.put("signature", formObject);
                }
            }
        }

        // Parsing acroObj here decides the path: the decoder's own isXFA() result chooses between
        // keeping it and the plain fallback below.
        fDecoder = new XFAFormStream(acroObj, currentPdfFile, this);

        // pageData is updated from the XFA layout before pageCount is read from it, so the count
        // reflects the XFA pages.
        if (fDecoder.isXFA()) {
            ((XFAFormStream) fDecoder).updatePageData(pageData);
            PDFformType = ((XFAFormStream) fDecoder).getPDFFormType();
            pageCount = pageData.getPageCount();
        } else {
            // In the fallback, methods that cast fDecoder to XFAFormStream (getPageMapXFA, the
            // template export, per-page XFA components) would throw ClassCastException, so they
            // must only be reached on the XFA path.
            hasXFA = false;
            fDecoder = new FormStream();
            PDFformType = FormTypes.NON_XFA;
        }
    }

    /**
     * returns a Map of Array or ints which contain the PDF ref of the components of an inputType
     * (e.g. button) and create the component using the PDF ref as key
     */
    @Override
    Map<String, String> createAndStoreFormComponents(final PdfStreamDecoder current, final List<FormObject> unsortedForms, final List<FormObject> sortedForms, final int page) {

        // Stays null unless both hasXFA and useXFA are set, so createComponents only receives XFA
        // objects for XFA documents shown in XFA mode.
        FormObject[] xfaFormList = null;

        // XFA Forms
        if (hasXFA && useXFA) {
            xfaFormList = createXFADisplayComponentsForPage(page);
        }

        return createComponents(current, unsortedForms, sortedForms, page, xfaFormList);
    }


    /**
     * XFA method to return the form objects on the given page
     */
    private FormObject[] createXFADisplayComponentsForPage(final int pageNum) {
        // Fforms and xfaFormList refer to the same array, so the replacements made through Fforms
        // below are also present in the returned list.
        FormObject[] xfaFormList = ((XFAFormStream) fDecoder).createAppearanceString(pageNum);
        Fforms = xfaFormList;//to hold the xfa objects only so as to allow conversion to JSON
        if (!globalMap.isEmpty()) {
            for (int z = 0; z < Fforms.length; z++) {
                final int subType = Fforms[z].getNameAsConstant(5668);
                // signature fields are replaced by the stored signature object
                if (subType == 2308407) {
                    FormObject xForm = Fforms[z];
                    FormObject gForm = (FormObject) globalMap.get("signature");
                    Rectangle rect = xForm.getBoundingRectangle();
                    // The XFA field's rectangle becomes corner coordinates x1, y1, x2, y2; for
                    // x=10, y=20, width 100, height 30 the array is {10, 20, 110, 50}, set on the
                    // signature object under the array key.
                    float[] floatCoords = new float[]{(float) rect.getX(), (float) rect.getY(), (float) (rect.getX() + rect.getWidth()), (float) (rect.getY() + rect.getHeight())};
                    gForm.setFloatArray(573911876, floatCoords);
                    // The stored object takes the XFA field's reference and page number, so it is
                    // placed and identified as the field it replaces.
                    gForm.setRef(xForm.getObjectRefAsString());
                    gForm.setPageNumber(xForm.getPageNumber());
                    gForm.setAppreancesUsed(true);// can't regenerate appearance of the signature
                    Fforms[z] = gForm;
                }
            }
        }
        return xfaFormList;
    }

    /**
     * returns the XFA page map
     */
    public HashMap<Integer, XFAPageContent> getPageMapXFA() {
        // Valid only once processXFAFields has left an XFAFormStream in fDecoder, because of the
        // cast.
        return ((XFAFormStream) fDecoder).getPageMapXFA();
    }


    /**
     * Method to get XML contents in byte format
     *
     * @return the XML contents as bytes
     */
    @Override
    public byte[] getXMLContentAsBytes(final int key) {
        // The int key selects which XML packet the decoder returns; outputJavascriptXFA passes
        // three different keys for the data, config and locale set dumps.
        return fDecoder.getXFA(key);
    }

    /**
     * Method to get the xml data in Base64 encoded string
     */
    private String getXMLContentAsBase64(final int key) {
        byte[] data = getXMLContentAsBytes(key);
        try {
            // Any failure, including the NullPointerException Base64 raises for a null array, is
            // logged and yields an empty string, so the matching hidden div is left empty instead
            // of the export stopping.
            return Base64.getEncoder().encodeToString(data);
        } catch (Exception e) {
            LogWriter.writeLog("Exception in reading XML data " + e);
            return "";
        }
    }

    /**
     * Method to get the template in Base64 encoded string
     */
    private String getXMLTemplateAsBAse64() {
        // The template comes from the XFA decoder's altered template bytes rather than getXFA,
        // with the same logged empty-string fallback.
        final byte[] data = ((XFAFormStream) fDecoder).getAlteredTemplateBytes();
        try {
            return Base64.getEncoder().encodeToString(data);
        } catch (Exception e) {
            LogWriter.writeLog("Exception in handling script " + e);
            return "";
        }
    }

    /**
     *
     * Returns an interactive XFA FormPDF.
     *
     *
     * @param outputDir       The directory in which the FormPDF will be written.
     * @param fileName        The name for the FormPDF. The FormPDF will be written as "form.html" in the directory "&lt;outputDir&gt;".
     * @param applyBranding   true if branding should be applied, false otherwise
     */
    @Override
    public void outputJavascriptXFA(final String outputDir, final String fileName, final boolean applyBranding) {
        // In this overload the menu is always requested and branding only on request; inlining is
        // never set, so CSS and scripts are written as separate files under js.
        final HashSet<String> settings = new HashSet<>();
        settings.add("outputMenu");

        if(applyBranding) {
            settings.add("applyBranding");
        }

        outputJavascriptXFA(outputDir, fileName, settings);
    }

    /**
     * Returns an interactive XFA FormPDF.
     *
     * @param outputDir       target output directory, A subdirectory will be created 'js'.
     * @param fileName        name of pdf file e.g. Example.pdf, resulting file will be form.html.
     * @param settings  set of options to use, values are:
     *                  "outputMenu" to render a menu at top of page
     *                  "applyBranding" to render branding
     *                  "inlineJavaScriptAndCSS" to render js and css into the html
     */
    @Override
    public void outputJavascriptXFA(final String outputDir, final String fileName, final Set<String> settings) {
        // Options match by exact string and unknown entries are ignored; for example
        // {"outputMenu"} gives a menu, no branding and external asset files.
        boolean outputMenu = settings.contains("outputMenu");
        boolean applyBranding = settings.contains("applyBranding");
        boolean inlineJavaScriptAndCSS = settings.contains("inlineJavaScriptAndCSS");
        String seperator = File.separator;
        String start;
        final File eventsDir = new File(outputDir + seperator + "js");
        final File eventsFile = new File(outputDir + seperator + "form.html");
        String end;
        try {
            // The js folder is created only when assets will be copied out; failures here are only
            // logged, and the PrintWriter below then reports its own IOException if form.html
            // cannot be opened.
            if (!inlineJavaScriptAndCSS && !eventsDir.exists()) {
                eventsDir.mkdirs();
            }

            if (!eventsFile.exists()) {
                eventsFile.createNewFile();
            }
        } catch (IOException ex) {
            LogWriter.writeLog(ex);
        }

        // Try-with-resources closes form.html even when building the page throws, for example
        // while reading the branding resource; such IOExceptions are caught and logged below.
        try (PrintWriter writer = new PrintWriter(eventsFile)) {


            // Both modes emit the same three assets in the same order (stylesheet, encoding
            // script, main script); inline mode embeds their UTF-8 text, so the page needs no js
            // folder.
            if (inlineJavaScriptAndCSS) {
                StringBuilder startBuilder = new StringBuilder(
                    "<!DOCTYPE html>\n"
                        + "<html>\n"
                        + "<head>\n"
                        + "<title>" + escapeHtml(fileName) + "</title>\n"
                );

                String fdfxfaStyle = resourceToString("/com/fenrevia/pdf/acroforms/xfa/res/js/FDFXFASTYLE.css");
                startBuilder.append("<style type=\"text/css\">\n").append(fdfxfaStyle).append("\n</style>\n");

                String fdfxfaEncoding = resourceToString("/com/fenrevia/pdf/acroforms/xfa/res/js/FDFXFAENCODING.js");
                startBuilder.append("<script type=\"text/javascript\">\n").append(fdfxfaEncoding).append("\n</script>\n");

                String fdfxfaMin = resourceToString("/com/fenrevia/pdf/acroforms/xfa/res/js/FDFXFAMIN.js");
                startBuilder.append("<script type=\"text/javascript\">\n").append(fdfxfaMin).append("\n</script>\n");

                startBuilder.append("</head>\n");
                start = startBuilder.toString();
            } else {
                start =
                    "<!DOCTYPE html>\n"
                        + "<html>\n"
                        + "<head>\n"
                        + "<title>" + escapeHtml(fileName) + "</title>\n"
                        + "<link rel=\"stylesheet\" href=\"js/FDFXFASTYLE.css\"/>\n"
                        + "<script type=\"text/javascript\" src=\"js/FDFXFAENCODING.js\"></script>\n"
                        + "<script type=\"text/javascript\" src=\"js/FDFXFAMIN.js\"></script>\n"
                        + "</head>\n";
            }

            // Built on every call but added to the body only when outputMenu is set; each link
            // calls app.execMenuItem with a navigation or save command.
            final String toolBarStr = "<div id='FDFXFA_Menu'>" +
                "<a title='Go To FirstPage'" + "onclick=\"app.execMenuItem('FirstPage')\"" + ">&#xF01C;</a>" +
                "<a title='Go To PrevPage'" + "onclick=\"app.execMenuItem('PrevPage')\"" + ">&#xF01D;</a>" +
                "<label id='FDFXFA_PageLabel'><span>1</span></label>" +
                "<label id='FDFXFA_PageCount'>/ <span>1</span></label>" +
                "<a title='Go To NextPage'" + "onclick=\"app.execMenuItem('NextPage')\"" + ">&#xF01E;</a>" +
                "<a title='Go To LastPage'" + "onclick=\"app.execMenuItem('LastPage')\"" + ">&#xF01F;</a>" +
                "<a title='Save As Editable PDF'" + "onclick=\"app.execMenuItem('SaveAs')\"" + ">&#xF01A;</a>" +
                "</div>";

            // On load the body calls app.parseDocument(); the hidden divs carry the Base64
            // template, data, config and locale set packets, each empty if encoding failed, next
            // to the escaped PDF name and the form type.
            end =
                "<body onload=\"app.parseDocument()\">\n"
                    + "<form id='FDFXFA_Form' method='post' action=''>"
                    + "<textarea name='pdfdata' id='FDFXFA_Textarea'></textarea>"
                    + "</form>"
                    + "<div id=\"FDFXFA_FormType\">XFA</div>"
                    + "<div id=\"FDFXFA_PDFName\">" + escapeHtml(fileName) + "</div>"
                    + (outputMenu ? toolBarStr : "")
                    + "<form id=\"mainXFAForm\"></form>\n"
                    + "<div style=\"display: none\">\n"
                    + "<div id=\"templateDump\">" + getXMLTemplateAsBAse64() + "</div>\n"
                    + "<div id=\"dataDump\">" + getXMLContentAsBase64(1130793076) + "</div>\n"
                    + "<div id=\"configDump\">" + getXMLContentAsBase64(1043741046) + "</div>\n"
                    + "<div id=\"localeSetDump\">" + getXMLContentAsBase64(1951819392) + "</div>\n"
                    + "</div>\n"
                    + "<div id=\"preRenderer\" style=\"display:invisible\" ></div>"
                    + (applyBranding ? '\n'+InputStreamUtils.readInputStreamToString(this.getClass().getResourceAsStream("/org/jpedal/render/output/formvu-branding.txt"))+'\n':"")
                    + "</body>\n"
                    + "</html>";

            // The head (start) and body (end) are joined and written in a single call.
            writer.write(start + end);
            writer.close();
            writer.flush();

        } catch (IOException ex) {
            LogWriter.writeLog(ex);
        }

        if (!inlineJavaScriptAndCSS) {
            // Parallel arrays: jsFiles[z] is paired with jsExt[z], so index 0 gives
            // FDFXFASTYLE.css and indices 1 and 2 give the two .js files, matching the links in
            // the external head.
            final String[] jsFiles = {"FDFXFASTYLE", "FDFXFAENCODING", "FDFXFAMIN"};
            final String packageName = "/com/fenrevia/pdf/acroforms/xfa/res/js/";
            final String[] jsExt = new String[]{"css", "js", "js", "js", "js", "js"};

            for (int z = 0; z < jsFiles.length; z++) {
                final File dest = new File(outputDir + seperator + "js" + seperator + jsFiles[z] + '.' + jsExt[z]);

                try (InputStream inputStream = this.getClass().getResourceAsStream(packageName + jsFiles[z] + '.' + jsExt[z]);
                     OutputStream outputStream = new FileOutputStream(dest)) {
                    // Each copy has its own try, so a failure on one asset is logged and the
                    // remaining ones are still attempted.
                    ObjectStore.copy(inputStream, outputStream);
                } catch (IOException ex) {
                    LogWriter.writeLog(ex);
                }
            }
        }

        // Cleanup runs in both modes, after the page and any assets are written.
        AcroRendererXFA.removeFdfAssets(outputDir);
    }

    @Override
    public PrintStreamDecoder getStreamDecoderForPrinting(final PdfObjectReader currentPdfFile, final PdfLayerList pdfLayerList) {
        if (isXFA() && useXFA()) {
            return new XFAStreamDecoderForPrinting(currentPdfFile, pdfLayerList, this);
        } else {
            return super.getStreamDecoderForPrinting(currentPdfFile, pdfLayerList);
        }
    }

    @Override
    public BufferedImage decode(final PdfObject formObj, final PdfObjectReader currentPdfFile, final PdfObject XObject, int subtype, int width, int height, int offsetImage, float pageScaling) {
        // subtype, width, height, offsetImage and pageScaling are not used; only the form object,
        // reader and XObject are passed to the static decode of the XFAFormStream in
        // org.jpedal.objects.raw.xfa.
        return org.jpedal.objects.raw.xfa.XFAFormStream.decode(formObj, currentPdfFile, XObject);
    }

    @Override
    public FormFlattener getFormFlattener() {
        if (isXFA() && useXFA()) {
            return new FormFlattenerXFA();
        } else {
            return super.getFormFlattener();
        }
    }

    /**
     * Remove any assets generated by the Forms pipeline
     *
     * @param outputDir the directory containing assets
     */
    private static void removeFdfAssets(final String outputDir) {
        // Only direct children of assets are deleted; File.delete returns false on a non-empty
        // subdirectory, and in that case assets itself also stays, with no log entry.
        final File assets = new File(outputDir + File.separator + "assets");
        if (assets.exists() && assets.isDirectory()) {
            try {
                final File[] files = assets.listFiles();
                if (files != null) {
                    for (final File f : files) {
                        f.delete();
                    }
                }
                assets.delete();
            } catch (SecurityException e) {
                // Only SecurityException is logged; ordinary delete failures show up only as a
                // false return, which is not checked.
                LogWriter.writeLog(e);
            }
        }

        final File config = new File(outputDir + File.separator + "config.js");
        if (config.exists()) {
            try {
                // config.js is removed on its own, whether or not an assets folder existed.
                config.delete();
            } catch (SecurityException e) {
                LogWriter.writeLog(e);
            }
        }
    }

    /**
     * Converts a resource to a string
     *
     * @param resourcePath - the path to the resource to be read, must begin with '/'
     * @return - the resource in String form or empty string if an IOException occurs
     */
    private String resourceToString(final String resourcePath) {
        String result;
        try {
            // The resource is decoded as UTF-8 and its lines are rejoined with the platform line
            // separator, so its original line endings are replaced by the platform's.
            try (BufferedReader br = new BufferedReader(new InputStreamReader(this.getClass().getResourceAsStream(resourcePath), StandardCharsets.UTF_8))) {
                result = br.lines().collect(Collectors.joining(System.lineSeparator()));
            }
        } catch (IOException ex) {
            // A read failure yields an empty string, so inline mode still writes the tag with an
            // empty body.
            LogWriter.writeLog(ex);
            result = "";
        }

        return result;
    }

    /**
     * Encodes text for use as HTML element content
     *
     * @param text - the plain text
     * @return - the text with HTML special characters encoded
     */
    private static String escapeHtml(final String text) {
        // null comes back unchanged; callers that concatenate the result would then write the text
        // "null".
        if (text == null) {
            return null;
        }
        // Each of &, <, >, " and ' becomes an entity and everything else is copied; for example
        // "A&B <x>" becomes "A&amp;B &lt;x&gt;", and the builder grows past the initial capacity
        // as entities are added.
        final StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
