/*
 * Writes one or more raster images as a PDF document in which each image fills its own page, with
 * pixel data Deflate-compressed into image XObjects. Each write resets the shared counters with
 * init and writes the header. It then calls appendImage once per image to emit a page, resources,
 * content stream, image and optional soft-mask object, and ends with writeCatalogPagesXref for the
 * catalog, page tree, cross-reference table and trailer. Object numbers are handed out in write
 * order by addToOffsets, and several writers compute forward references from objectCount, so the
 * call order is fixed. TIFF input becomes one page per TIFF page; other formats become a single
 * page.
 */
package com.fenrevia.image.pdf;

import com.fenrevia.image.Encoder;
import com.fenrevia.image.ImageFormat;
import com.fenrevia.image.JDeli;
import com.fenrevia.image.JDeliImage;
import com.fenrevia.image.encoder.options.EncoderOptions;
import com.fenrevia.image.pdf.options.PdfEncoderOptions;
import com.fenrevia.image.tiff.Deflate;
import com.fenrevia.image.tiff.TiffDecoder;
import com.fenrevia.image.utility.DataWriter;
import com.fenrevia.image.utility.ImageTypeFinder;
import com.fenrevia.image.utility.WriterFileBig;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Encodes an image to PDF format using the Deflate algorithm
 */
public class PdfEncoder extends JDeliImage implements Encoder {

    /**
     * Byte offset of each object, with index i holding object i+1; entries 0 and 1 are
     * placeholders for the catalog and page tree until the end of the document patches them.
     */
    private final List<Integer> offsets = new ArrayList<>();
    /**
     * Object numbers of the page objects in append order, later listed as the page tree's Kids.
     */
    private final List<Integer> pages = new ArrayList<>();
    /**
     * objectCount is the number of the most recently allocated object; imageIndex counts images
     * appended to the current document. Both are per-instance and reset by init, so one encoder
     * must not build two documents at once.
     */
    private int objectCount, imageIndex;
    private static final String STREAM = "stream\n";
    private static final String ENDSTREAM = "\nendstream\n";
    private static final String ENDOBJ = "endobj\n";
    private PdfEncoderOptions pdfEncoderOptions = new PdfEncoderOptions();

    /**
     * A null argument keeps the default options; any other object must be a PdfEncoderOptions or
     * the cast throws ClassCastException.
     */
    public PdfEncoder(final EncoderOptions format) {

        if (format != null) {
            pdfEncoderOptions = ((PdfEncoderOptions) format);
        }

    }

    public PdfEncoderOptions getEncoderOptions() {
        return pdfEncoderOptions;
    }

    public PdfEncoder() { }

    /**
     * Builds a single-page document; a null image throws NullPointerException before the output
     * file is opened.
     */
    public void write(final BufferedImage image, final File pdfFile) throws IOException {

        if (image != null) {
            this.optimiseImage(image);
            init();

            final WriterFileBig writer = new WriterFileBig(pdfFile);

            writer.write("%PDF-1.6\n".getBytes());
            appendImage(image, writer);
            writeCatalogPagesXref(writer);

            writer.close();
        } else {
            throw new NullPointerException("BufferedImage must not be null.");
        }
    }

    /**
     * Detects the input format from its leading bytes; a missing file throws
     * FileNotFoundException.
     */
    public void write(final File imageFile, final File pdfFile) throws Exception {

        if(imageFile.exists()) {
            /* read file header */
            final byte[] test;
            try(final FileInputStream fis = new FileInputStream(imageFile)) {
                // Only the first 140 bytes, or the whole file if it is shorter, are passed to
                // ImageTypeFinder.
                test = new byte[Math.min(140, (int) imageFile.length())];
                fis.read(test);
            }

            final ImageFormat type = ImageTypeFinder.getImageType(test);

            if (type == ImageFormat.TIFF_IMAGE) {
                final RandomAccessFile raf = new RandomAccessFile(imageFile, "r");
                final TiffDecoder tiff = new TiffDecoder();
                tiff.read(raf);
                // init runs once before the loop so all TIFF pages share one object numbering and
                // one page tree.
                init();

                final WriterFileBig writer = new WriterFileBig(pdfFile);

                writer.write("%PDF-1.6\n".getBytes());
                // TiffDecoder pages are read with 1-based numbers, from 1 through getPageCount.
                for (int page = 1; page <= tiff.getPageCount(); page++) {
                    final BufferedImage image = tiff.read(page);
                    this.optimiseImage(image);
                    appendImage(image, writer);
                }
                writeCatalogPagesXref(writer);

                writer.close();

                raf.close();
            } else {

                // Non-TIFF input delegates to the single-image write, which does its own init,
                // header and trailer.
                final BufferedImage image = JDeli.read(imageFile);
                this.optimiseImage(image);
                write(image, pdfFile);
            }
        }else{
            throw new FileNotFoundException("Unable to find image file. " + imageFile.getAbsolutePath());
        }
    }

    /**
     * Reserves objects 1 and 2 for the catalog and page tree, whose offsets are known only when
     * they are written last; afterwards objectCount is 2, so the first page becomes object 3.
     */
    private void init() {

        offsets.clear();
        pages.clear();
        objectCount = 0;
        imageIndex = 0;

        /* add catalog and pages object offsets */
        for (int page = 0; page < 2; page++) {
            addToOffsets(0);
        }
    }

    /**
     * Writes one page as objects n to n+3: page, resources, content stream, image, plus a soft
     * mask as n+4 for images with alpha. The page and resources objects refer to later numbers, so
     * reordering these calls breaks the references. For the first image n is 3.
     */
    private void appendImage(final BufferedImage image, final DataWriter writer) throws IOException {

        writePage(writer, image.getWidth(), image.getHeight());
        writeResources(writer);
        writeContentStream(writer, image);
        writeXObject(writer, image);

        // Incremented only after the resources and content stream have both used the current
        // index, so both name the same image.
        imageIndex++;
    }

    private void writePage(final DataWriter writer, final int imageWidth, final int imageHeight) throws IOException {

        addToOffsets(writer.getLength());

        // Records the number just allocated by addToOffsets, so the first page is 3.
        pages.add(objectCount);
        final int resources = objectCount + 1, content = objectCount + 2;

        final StringBuilder sb = new StringBuilder(toObj(objectCount) + '\n');
        sb.append("<</Type /Page ");
        sb.append("/Parent 2 0 R ");
        // One point per pixel, so a 640 by 480 image gives MediaBox [0 0 640 480].
        sb.append("/MediaBox [0 0 ").append(imageWidth).append(' ').append(imageHeight).append("] ");
        sb.append("/Rotate 0 ");
        sb.append("/Resources ").append(toRef(resources)).append(' ');
        sb.append("/Contents ").append(toRef(content)).append(">>\n");
        sb.append(ENDOBJ);

        writer.write(sb.toString().getBytes());
    }

    private void writeResources(final DataWriter writer) throws IOException {

        addToOffsets(writer.getLength());

        // Maps /Im plus imageIndex to objectCount+2, the image written after the content stream;
        // on the first page /Im0 points to object 6.
        final String resources = toObj(objectCount) + '\n' +
                                         "<</XObject <</Im" + imageIndex + ' ' + toRef(objectCount + 2) + ">> >>" +
                                         ENDOBJ;

        writer.write(resources.getBytes());
    }

    private void writeXObject(final DataWriter writer, final BufferedImage image) throws IOException {

        addToOffsets(writer.getLength());

        byte[] pixels, alphas = null;
        final StringBuilder sb = new StringBuilder();
        sb.append(toObj(objectCount)).append('\n');

        sb.append("<< /Type /XObject /Subtype /Image /Name /X");
        sb.append(" /Width ").append(image.getWidth()).append(" /Height ").append(image.getHeight());

        // TYPE_INT_RGB and every unlisted type, such as TYPE_3BYTE_BGR or TYPE_BYTE_INDEXED, go
        // through handleDefault, where grabPixels picks the conversion. Only the four ARGB and
        // ABGR types fill an alpha array.
        switch (image.getType()) {
            case BufferedImage.TYPE_INT_RGB:
            default:

                pixels = handleDefault(image, sb);
                break;

            case BufferedImage.TYPE_4BYTE_ABGR:
            case BufferedImage.TYPE_4BYTE_ABGR_PRE:

                alphas = new byte[image.getWidth() * image.getHeight()];
                pixels = handle4ByteABGR(image, alphas, sb);
                break;

            case BufferedImage.TYPE_INT_ARGB:
            case BufferedImage.TYPE_INT_ARGB_PRE:

                alphas = new byte[image.getWidth() * image.getHeight()];
                pixels = handleIntARGB(image, alphas, sb);
                break;

            case BufferedImage.TYPE_BYTE_GRAY:

                pixels = handleByteGray(image, sb);
                break;

            case BufferedImage.TYPE_BYTE_BINARY:

                pixels = handleByteBinary(image, sb);

                break;
        }

        writer.write(sb.toString().getBytes());

        writer.write(STREAM.getBytes());

        writer.write(pixels);

        writer.write(ENDSTREAM.getBytes());

        writer.write(ENDOBJ.getBytes());

        // The mask is allocated after the image object, so it gets objectCount+1, the number the
        // handler already wrote into /SMask.
        if (alphas != null) {
            alphas = Deflate.compress(alphas);
            writeSmask(writer, image, alphas);
        }
    }

    /**
     * The Length is the compressed size, because the stream holds the Deflate output, not the raw
     * samples.
     */
    private static byte[] handleDefault(final BufferedImage image, final StringBuilder sb) throws IOException {
        byte[] pixels = grabPixels(image);
        pixels = Deflate.compress(pixels);
        sb.append(" /Length ").append(pixels.length);
        sb.append(" /Filter /FlateDecode /ColorSpace /DeviceRGB /BitsPerComponent 8 >>\n");
        return pixels;
    }

    /**
     * Reads the data buffer as width*height contiguous groups of A, B, G, R bytes and splits them;
     * a pixel stored as 80 10 20 30 yields RGB 30 20 10 and alpha 80.
     */
    private byte[] handle4ByteABGR(final BufferedImage image, final byte[] alphas, final StringBuilder sb) throws IOException {
        byte[] pixels;

        int i, pi = 0, ai = 0, vi = 0;
        pixels = new byte[image.getWidth() * image.getHeight() * 3];
        final byte[] temp = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();

        for (i = 0, pi = 0, ai = 0, vi = 0; i < image.getWidth() * image.getHeight(); i++) {
            alphas[ai++] = temp[vi];
            pixels[pi++] = temp[vi + 3];
            pixels[pi++] = temp[vi + 2];
            pixels[pi++] = temp[vi + 1];
            vi += 4;
        }

        pixels = Deflate.compress(pixels);
        sb.append(" /Length ").append(pixels.length);
        // The soft mask will be the next object allocated after this image, hence objectCount+1.
        sb.append(" /SMask ").append(toRef(objectCount + 1));
        sb.append(" /Filter /FlateDecode /ColorSpace /DeviceRGB /BitsPerComponent 8 >>\n");
        return pixels;
    }

    /**
     * Splits each packed ARGB int into an alpha byte and three RGB bytes; 0x80FF0000 gives alpha
     * 0x80 and RGB FF 00 00.
     */
    private byte[] handleIntARGB(final BufferedImage image, final byte[] alphas, final StringBuilder sb) throws IOException {
        byte[] pixels;

        int i, pi = 0, ai = 0;
        pixels = new byte[image.getWidth() * image.getHeight() * 3];
        final int[] pixInts = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();

        for (i = 0, pi = 0, ai = 0; i < image.getWidth() * image.getHeight(); i++) {
            final byte[] argb = intToBytes(pixInts[i]);
            alphas[ai++] = argb[0];
            pixels[pi++] = argb[1];
            pixels[pi++] = argb[2];
            pixels[pi++] = argb[3];
        }

        pixels = Deflate.compress(pixels);
        sb.append(" /Length ").append(pixels.length);
        sb.append(" /SMask ").append(toRef(objectCount + 1));
        sb.append(" /Filter /FlateDecode /ColorSpace /DeviceRGB /BitsPerComponent 8 >>\n");

        return pixels;
    }

    /**
     * Passes the packed raster bytes through unchanged, so BitsPerComponent comes from the color
     * model's pixel size, 1 for a two-level image. Java packs each row to whole bytes, which
     * matches PDF's row layout.
     */
    private static byte[] handleByteBinary(final BufferedImage image, final StringBuilder sb) throws IOException {
        byte[] pixels;

        pixels = grabPixels(image);
        pixels = Deflate.compress(pixels);
        sb.append(" /Length ").append(pixels.length);
        sb.append(" /BitsPerComponent ").append(image.getColorModel().getPixelSize());
        sb.append(" /Filter /FlateDecode /ColorSpace /DeviceGray >>\n");
        return pixels;
    }

    private static byte[] handleByteGray(final BufferedImage image, final StringBuilder sb) throws IOException {
        byte[] pixels;

        pixels = grabPixels(image);
        pixels = Deflate.compress(pixels);
        sb.append(" /Length ").append(pixels.length);
        sb.append(" /Filter /FlateDecode /ColorSpace /DeviceGray /BitsPerComponent 8 >>\n");
        return pixels;
    }

    /**
     * Writes the already compressed alpha bytes as a DeviceGray image of the same size as its
     * colour image.
     */
    private void writeSmask(final DataWriter writer, final BufferedImage image, final byte[] alphas) throws IOException {

        addToOffsets(writer.getLength());

        final StringBuilder sb = new StringBuilder();
        sb.append(toObj(objectCount)).append('\n');
        sb.append("<< /Type /XObject /Subtype /Image /Name /X /Width ").append(image.getWidth());
        sb.append(" /Height ").append(image.getHeight());
        sb.append(" /Length ").append(alphas.length);
        sb.append(" /Filter /FlateDecode /ColorSpace /DeviceGray /BitsPerComponent 8 >>\n");

        writer.write(sb.toString().getBytes());

        writer.write(STREAM.getBytes());

        writer.write(alphas);

        writer.write(ENDSTREAM.getBytes());

        writer.write(ENDOBJ.getBytes());
    }

    /**
     * Maps the image's unit square to the whole page: a 640 by 480 image gives "640 0 0 480 0 0
     * cm" then "/Im0 Do", inside q and Q. Length is the byte count of this ASCII text.
     */
    private void writeContentStream(final DataWriter writer, final BufferedImage image) throws IOException {

        addToOffsets(writer.getLength());

        final String conSB = "q\n" + image.getWidth() +
                                     " 0 0 " + image.getHeight() +
                                     " 0 0 cm\n" + "/Im" + imageIndex +
                                     " Do\n" + "Q\n",
                     objString = toObj(objectCount) + '\n';


        final byte[] contents = conSB.getBytes();

        final StringBuilder sb = new StringBuilder(objString);
        sb.append("<</Length ").append(contents.length).append(">>\n");
        writer.write(sb.toString().getBytes());

        writer.write(STREAM.getBytes());

        writer.write(contents);

        writer.write(ENDSTREAM.getBytes());

        writer.write(ENDOBJ.getBytes());
    }

    /**
     * Every object passes through here: the increment allocates its number and the offset is
     * appended, keeping each offsets index equal to object number minus one.
     */
    private void addToOffsets(final int position) {

        objectCount++;
        offsets.add(position);
    }

    private static String toRef(final int objNum) {

        return objNum + " 0 R";
    }

    private static String toObj(final int objNum) {

        return objNum + " 0 obj";
    }

    /**
     * Returns tightly packed 8-bit samples: R, G, B per pixel for colour types, or the raster's
     * own bytes for gray and binary images.
     */
    private static byte[] grabPixels(final BufferedImage image) {
        byte[] raw;

        switch (image.getType()) {
            case BufferedImage.TYPE_INT_RGB:

                raw = handleIntRGB(image);
                break;

            case BufferedImage.TYPE_3BYTE_BGR:

                raw = handle3ByteBGR(image);
                break;

            case BufferedImage.TYPE_BYTE_GRAY:
            case BufferedImage.TYPE_BYTE_BINARY:

                // These rasters already hold samples in PDF order, so the backing array is used
                // without copying.
                raw = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
                break;

            case BufferedImage.TYPE_INT_BGR:

                raw = handleIntBGR(image);
                break;

            default:

                raw = handleDefault(image);
                break;
        }

        return raw;
    }

    /**
     * Redraws the image into a new TYPE_INT_RGB image so Java2D does the colour conversion, then
     * unpacks as handleIntRGB does. The new image starts all zero, so any transparency is blended
     * over black.
     */
    private static byte[] handleDefault(final BufferedImage image) {
        int pi;
        final byte[] raw = new byte[image.getWidth() * image.getHeight() * 3];
        final BufferedImage bImage = new BufferedImage(image.getWidth(), image.getHeight(),
                                                         BufferedImage.TYPE_INT_RGB);
        bImage.createGraphics().drawImage(image, 0, 0, null);

        int i;
        int[] pixInts;
        pixInts = ((DataBufferInt) bImage.getRaster().getDataBuffer()).getData();

        pi = 0;
        for (i = 0; i < image.getWidth() * image.getHeight(); i++) {
            final byte[] rgb = intToBytes(pixInts[i]);
            raw[pi++] = rgb[1];
            raw[pi++] = rgb[2];
            raw[pi++] = rgb[3];
        }
        return raw;
    }

    /**
     * TYPE_3BYTE_BGR stores B, G, R bytes; reversing each triple turns stored 10 20 30 into RGB 30
     * 20 10.
     */
    private static byte[] handle3ByteBGR(final BufferedImage image) {
        int i, j, pi = 0;
        final int ih = image.getHeight();
        final int iw = image.getWidth();
        final byte[] raw = new byte[ih * iw * 3];
        int pb = 0;
        final byte[] pByte = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();

        for (i = 0, pi = 0; i < ih; i++) {
            for (j = 0; j < iw; j++) {
                raw[pi++] = pByte[pb + 2];
                raw[pi++] = pByte[pb + 1];
                raw[pi++] = pByte[pb];
                pb += 3;
            }
        }
        return raw;
    }

    /**
     * TYPE_INT_BGR packs 0x00BBGGRR, so the low byte is red: 0x00302010 becomes RGB 10 20 30.
     */
    private static byte[] handleIntBGR(final BufferedImage image) {
        int i, j;
        final int ih = image.getHeight();
        final int iw = image.getWidth();
        final byte[] raw = new byte[ih * iw * 3];
        int pi = 0;
        int vi = 0;
        int[] pixInts;
        pixInts = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();

        pi = 0;
        for (i = 0; i < ih; i++) {
            for (j = 0; j < iw; j++) {
                final byte[] bgr = intToBytes(pixInts[vi]);
                raw[pi++] = bgr[3];
                raw[pi++] = bgr[2];
                raw[pi++] = bgr[1];
                vi++;
            }
        }
        return raw;
    }

    /**
     * Keeps the low three bytes of each 0x00RRGGBB int and drops the unused top byte.
     */
    private static byte[] handleIntRGB(final BufferedImage image) {
        final int ih = image.getHeight();
        final int iw = image.getWidth();
        final int dim = ih * iw;
        int i;
        int pi = 0;
        final byte[] raw = new byte[ih * iw * 3];
        int[] pixInts;
        pixInts = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();

        for (i = 0; i < dim; i++) {
            final byte[] rgb = intToBytes(pixInts[i]);
            raw[pi++] = rgb[1];
            raw[pi++] = rgb[2];
            raw[pi++] = rgb[3];
        }
        return raw;
    }

    /**
     * Splits an int most significant byte first: 0x80FF1020 gives 0x80, 0xFF, 0x10, 0x20.
     */
    private static byte[] intToBytes(final int argb) {

        return new byte[]{(byte) (argb >> 24), (byte) (argb >> 16), (byte) (argb >> 8), (byte) argb};
    }

    /**
     * Must run after every page is appended, since the page tree lists all of them. For one page
     * without alpha there are six objects, so the table has 7 entries including the free entry 0.
     */
    private void writeCatalogPagesXref(final DataWriter writer) throws IOException {

        // Patches the catalog's placeholder offset now that its position is known.
        offsets.set(0, writer.getLength());

        StringBuilder sb = new StringBuilder();
        sb.append(toObj(1));
        sb.append("\n<</Type /Catalog /Pages 2 0 R>>\n");
        sb.append(ENDOBJ);
        writer.write(sb.toString().getBytes());

        offsets.set(1, writer.getLength());

        sb = new StringBuilder();
        sb.append(toObj(2));
        sb.append("\n<</Type /Pages /Kids [ ");

        for (final Integer page : pages) {
            sb.append(toRef(page)).append(' ');
        }

        sb.append("] /Count ").append(pages.size());

        sb.append(">>\n");
        sb.append(ENDOBJ);
        writer.write(sb.toString().getBytes());

        // startxref must give the offset of the xref keyword, so it is taken before the table is
        // written.
        final int xrefPos = writer.getLength();

        sb = new StringBuilder();
        sb.append("xref\n0 ").append(offsets.size() + 1);
        // Each entry is exactly 20 bytes (10-digit offset, space, 5-digit generation, space, type,
        // space, newline), as the cross-reference format requires.
        sb.append("\n0000000000 65535 f \n");

        for (final Integer offset : offsets) {
            sb.append(offsetTo10Digits(offset)).append(" 00000 n \n");
        }

        sb.append("trailer <</Size ").append(offsets.size() + 1).append("/Root 1 0 R>>");
        sb.append("\nstartxref\n").append(xrefPos).append("\n%%EOF");

        writer.write(sb.toString().getBytes());
    }

    /**
     * Left-pads with zeros to 10 digits, so 1234 becomes 0000001234; a non-negative int has at
     * most 10 digits, so nothing is cut.
     */
    private static String offsetTo10Digits(final int offset) {

        final String offstr = String.valueOf(offset);
        final int len = offstr.length();

        final StringBuilder sb = new StringBuilder();

        final int zeroCount = 10 - len;
        for (int i = 0; i < zeroCount; i++) {
            sb.append('0');
        }

        sb.append(offstr);

        return sb.toString();
    }


    /**
     * Same sequence as the File version but written through the given stream; a null image throws
     * NullPointerException before anything is written.
     */
    @Override
    public void write(final BufferedImage image, final OutputStream bos) throws IOException {
        if (image != null) {
            this.optimiseImage(image);
            init();

            final WriterFileBig writer = new WriterFileBig(bos);

            writer.write("%PDF-1.6\n".getBytes());
            appendImage(image, writer);
            writeCatalogPagesXref(writer);

            writer.close();
        } else {
            throw new NullPointerException("BufferedImage must not be null.");
        }
    }
}
