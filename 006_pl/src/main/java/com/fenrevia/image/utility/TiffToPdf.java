package com.fenrevia.image.utility;

import com.fenrevia.image.tiff.Deflate;
import com.fenrevia.image.tiff.TiffDecoder;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a PDF 1.6 file with one page per image. Objects 1 and 2 are always the Catalogue and
 * Pages Dictionary. Each image then adds Page, Resources, Contents and XObject objects, plus an
 * SMask object when the image has alpha. The instance holds per-file state, so one instance must
 * not write two files at once.
 */
public class TiffToPdf {

    /** PDF x-ref positions */
    private final List<Integer> offsets = new ArrayList<>();

    /** Pages objects */
    private final List<Integer> pages = new ArrayList<>();

    /**
     * Number of the last object allocated; addToOffsets increments it before each object is
     * written, so it is also the number of the object being written.
     */
    private int objectCount;
    /**
     * Suffix of the next image resource name (/Im0, /Im1, ...), shared by the Resources Dictionary
     * and the content stream of the same page.
     */
    private int imageCount;

    private static final String STREAM = "stream\n";
    private static final String ENDSTREAM = "\nendstream\n";
    private static final String ENDOBJ = "endobj\n";

    /**
     * Write single frame BufferedImage to a PDF file
     *
     * @param image BufferedImage
     * @param outFile the File for outputting the data
     */
    public void write(BufferedImage image, File outFile) throws IOException {

        // A null image throws before init, so the output file is never created.
        if (image != null) {

            // Must run before any object is written, because it reserves object numbers 1 and 2
            // and restarts numbering for this file.
            init();
            WriterFileBig writer = new WriterFileBig(outFile);

            // header
            writer.write("%PDF-1.6\n".getBytes());

            // Objects are numbered in the order they are written, so writing order here fixes
            // every reference inside the file.
            appendImage(image, writer);

            // Catalogue, Pages Dictionary, Cross Reference Table & Trailer
            writeCatalogPagesXref(writer);

            writer.close();

        } else {
            throw new NullPointerException("BufferedImage must not be null.");
        }
    }

    /**
     * Write tiff as multi-page PDF
     *
     * @param inputFile the File to process
     * @param outFile the File for outputting the data
     */
    public void write(File inputFile, File outFile) throws Exception {
        if (!inputFile.exists()) {
            throw new FileNotFoundException("Unable to find image file. " + inputFile.getAbsolutePath());
        }

        // The bytes read here are not used afterwards; files shorter than 140 bytes give a smaller
        // array.
        try (FileInputStream fis = new FileInputStream(inputFile)) {
            // reads the first bytes of the file; they are not checked
            byte[] test = new byte[Math.min(140, (int) inputFile.length())];
            fis.read(test);
        }

        RandomAccessFile raf = new RandomAccessFile(inputFile, "r");

        TiffDecoder decoder = new TiffDecoder();
        decoder.read(raf);

        init();
        WriterFileBig writer = new WriterFileBig(outFile);

        // header
        writer.write("%PDF-1.6\n".getBytes());

        // Pages are numbered from 1 up to and including getPageCount, and each decoded frame
        // becomes one PDF page in that order.
        for (int i = 1; i <= decoder.getPageCount(); i++) {
            BufferedImage image = decoder.read(i);
            appendImage(image, writer);
        }

        // Catalogue, Pages Dictionary, Cross Reference Table & Trailer
        writeCatalogPagesXref(writer);

        writer.close();
        // The writer is closed before the source file; if any page fails to decode, neither is
        // closed by this method.
        raf.close();
    }

    /**
     * initialize variable values before creating a new PDF
     */
    private void init() {
        // Clearing both lists and counters lets the same instance write several files in turn.
        offsets.clear();
        pages.clear();
        objectCount = 0;
        imageCount = 0;

        // first two x-ref positions are reserved for Catalogue and Pages Dictionary
        for (int i = 0; i < 2; i++) {
            // Placeholder offsets of 0 for objects 1 and 2; writeCatalogPagesXref overwrites them
            // once their real positions are known.
            addToOffsets(0);
        }
    }

    /**
     * append the Image to pdf
     *
     * @param image BufferedImage
     */
    private void appendImage(final BufferedImage image, final DataWriter writer) throws IOException {

        // The page is object objectCount+1. It refers to Resources as +2 and Contents as +3, so
        // the order of the four writes below must not change. For the first page the objects are
        // 3, 4, 5 and 6.
        writePage(writer, image.getWidth(), image.getHeight());

        // Writes only the dictionary; the image it names is written two objects later.
        writeResources(writer);

        // Contents Stream Dictionary -> Contents Stream
        writeContentStream(writer, image);

        // XObject Stream Dictionary -> XObject Stream
        writeXObject(writer, image);

        //increase number of images present in pdf
        imageCount++;
    }

    /**
     * write the page dictionary
     *
     * @param writer
     * @param imageWidth The width of the PDF
     * @param imageHeight The height of the PDF
     */
    private void writePage(final DataWriter writer, final int imageWidth, final int imageHeight) throws IOException {

        // offset points to this Page Dictionary
        addToOffsets(writer.getLength());

        // add to pages arrayList
        pages.add(objectCount);

        // ref of resources dictionary
        final int resources = objectCount + 1;

        // ref of content stream
        final int content = objectCount + 2;

        // create Page Dictionary
        final String sb ="\n"
                + "<</Type /Page /Parent 2 0 R /MediaBox [0 0 "
                + imageWidth + ' ' + imageHeight
                + "] /Rotate 0 /Resources " + toRef(resources)
                + " /Contents " + toRef(content) + ">>\n";

        // The MediaBox uses the pixel size, so one pixel maps to one PDF unit.
        writer.write((toObj(objectCount) + sb + ENDOBJ).getBytes());
    }

    /**
     * write the Resources Dictionary
     *
     * @param writer
     */
    private void writeResources(final DataWriter writer) throws IOException {

        // offset points to Resources Dictionary
        addToOffsets(writer.getLength());

        // create Resources Dictionary
        final String sb = '\n' + "<</XObject <</Im"
                + imageCount + ' ' +toRef(objectCount + 2)
                + ">> >>" + ENDOBJ;
        // Points /Im<imageCount> at objectCount+2, which is the XObject written after the content
        // stream. For objects 4 and 5 that is object 6.
        writer.write((toObj(objectCount) + sb).getBytes());
    }

    /**
     * write the XObject Dictionary and stream
     *
     * @param writer
     * @param image BufferedImage
     */
    private void writeXObject(final DataWriter writer, final BufferedImage image) throws IOException {

        // offset points to XObject Dictionary
        addToOffsets(writer.getLength());

        final StringBuilder sb = new StringBuilder();

        sb.append(toObj(objectCount)).append('\n');

        sb.append("<< /Type /XObject /Subtype /Image /Name /X");
        sb.append(" /Width ").append(image.getWidth());
        sb.append(" /Height ").append(image.getHeight());

        byte[] alphas = null;
        byte[] pixels;
        // Only 4-channel types allocate an alpha array; every other type is written without an
        // SMask.
        switch (image.getType()) {
            case BufferedImage.TYPE_INT_ARGB:
            case BufferedImage.TYPE_INT_ARGB_PRE:
                alphas = new byte[image.getWidth() * image.getHeight()];
                pixels = handleIntARGB(image, alphas, sb);
                break;
            case BufferedImage.TYPE_4BYTE_ABGR:
            case BufferedImage.TYPE_4BYTE_ABGR_PRE:
                alphas = new byte[image.getWidth() * image.getHeight()];
                pixels = handle4ByteABGR(image, alphas, sb);
                break;

            case BufferedImage.TYPE_BYTE_BINARY:
                pixels = handleByteBinary(image, sb);
                break;
                
            case BufferedImage.TYPE_BYTE_GRAY:
                pixels = handleByteGray(image, sb);
                break;

            default:
                pixels = handleDefault(image, sb);
        }

        // The dictionary must be complete, including /Length and any /SMask, before the stream
        // bytes follow.
        writer.write(sb.toString().getBytes());
        writer.write(STREAM.getBytes());
        writer.write(pixels);
        writer.write(ENDSTREAM.getBytes());
        writer.write(ENDOBJ.getBytes());

        // The SMask is written straight after the XObject, so it gets number objectCount+1, the
        // number already placed in the XObject's /SMask entry.
        if (alphas != null) {
            // get the compressed alpha values
            alphas = Deflate.compress(alphas);

            writeSmask(writer, image, alphas);
        }
    }

    /**
     * Any type not handled separately is converted to 8-bit RGB and deflated; /Length is the
     * compressed size.
     */
    private static byte[] handleDefault(final BufferedImage image, final StringBuilder sb) throws IOException {
        byte[] pixels = grabPixels(image);

        // get the compressed Pixel values
        pixels = Deflate.compress(pixels);

        sb.append(" /Length ").append(pixels.length);
        sb.append(" /Filter /FlateDecode /ColorSpace /DeviceRGB /BitsPerComponent 8 >>\n");

        return pixels;
    }

    /**
     * Raster bytes are stored A,B,G,R per pixel, so offsets 3, 2 and 1 give R, G, B. This assumes
     * an unpadded raster of exactly width*height*4 bytes.
     */
    private byte[] handle4ByteABGR(BufferedImage image, byte[] alphas, StringBuilder sb) throws IOException {
        byte[] pixels;

        int p = 0, a = 0, q = 0;
        pixels = new byte[image.getWidth() * image.getHeight() * 3];


        final byte[] temp = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();

        int ii = image.getWidth() * image.getHeight();

        for (int i = 0; i < ii; i++) {
            alphas[a++] = temp[q]; //Alpha data stored in byte one
            pixels[p++] = temp[q + 3];
            pixels[p++] = temp[q + 2];
            pixels[p++] = temp[q + 1];

            q += 4;

        }

        // get the compressed Pixel values
        pixels = Deflate.compress(pixels);

        sb.append(" /Length ").append(pixels.length);
        // Reference to the SMask object that writeXObject writes next.
        sb.append(" /SMask ").append(toRef(objectCount + 1));
        sb.append(" /Filter /FlateDecode /ColorSpace /DeviceRGB /BitsPerComponent 8 >>\n");
        
        return pixels;
    }

    /**
     * Each int is 0xAARRGGBB. For 0x80FF0010, alpha is 0x80 and the RGB bytes are FF, 00, 10.
     */
    private byte[] handleIntARGB(BufferedImage image, byte[] alphas, StringBuilder sb) throws IOException {
        byte[] pixels;

        int p = 0, a = 0;
        pixels = new byte[image.getWidth() * image.getHeight() * 3];


        final int[] pixInts = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();

        int ii = image.getWidth() * image.getHeight();

        for (int i = 0; i < ii; i++) {
            final byte[] argb = intToBytes(pixInts[i]);

            alphas[a++] = argb[0];
            pixels[p++] = argb[1];
            pixels[p++] = argb[2];
            pixels[p++] = argb[3];
        }

        // get the compressed Pixel values
        pixels = Deflate.compress(pixels);

        sb.append(" /Length ").append(pixels.length);
        sb.append(" /SMask ").append(toRef(objectCount + 1));
        sb.append(" /Filter /FlateDecode /ColorSpace /DeviceRGB /BitsPerComponent 8 >>\n");

        return pixels;
    }
    
    /**
     * Packed 1, 2 or 4 bit rows are passed on unchanged, so BitsPerComponent comes from the colour
     * model's pixel size instead of being fixed at 8.
     */
    private static byte[] handleByteBinary(final BufferedImage image, final StringBuilder sb) throws IOException {
        
        byte[] pixels = grabPixels(image);

        // get the compressed Pixel values
        pixels = Deflate.compress(pixels);

        sb.append(" /Length ").append(pixels.length);
        sb.append(" /BitsPerComponent ").append(image.getColorModel().getPixelSize());
        sb.append(" /Filter /FlateDecode /ColorSpace /DeviceGray >>\n");

        return pixels;
    }
    
    private static byte[] handleByteGray(final BufferedImage image, final StringBuilder sb) throws IOException {
        
        byte[] pixels = grabPixels(image);

        // get the compressed Pixel values
        pixels = Deflate.compress(pixels);

        sb.append(" /Length ").append(pixels.length);
        sb.append(" /Filter /FlateDecode /ColorSpace /DeviceGray /BitsPerComponent 8 >>\n");

        return pixels;
    }

    /**
     * Alpha is written as an 8-bit DeviceGray image of the same size. /Length must be the size of
     * the already compressed alpha bytes.
     */
    private void writeSmask(final DataWriter writer, final BufferedImage image, final byte[] alphas) throws IOException {

        // offset to Smask Dictionary
        addToOffsets(writer.getLength());

        // create Smask Dictionary
        final String sb = toObj(objectCount) +
                "\n<< /Type /XObject /Subtype /Image /Name "
                + "/X /Width " + image.getWidth() + " /Height " + image.getHeight()
                + " /Length " + alphas.length
                + " /Filter /FlateDecode /ColorSpace /DeviceGray /BitsPerComponent 8 >>\n";

        writer.write(sb.getBytes());
        writer.write(STREAM.getBytes());

        // add Smask stream
        writer.write(alphas);

        writer.write(ENDSTREAM.getBytes());
        writer.write(ENDOBJ.getBytes());
    }

    /**
     * create Contents Stream Dictionary and Contents stream
     *
     * @param writer
     * @param image BufferedImage
     */
    private void writeContentStream(final DataWriter writer, final BufferedImage image) throws IOException {

        // offset points to content stream
        addToOffsets(writer.getLength());

        // contents stream
        final String conSB = "q\n" + image.getWidth() + " 0 0 " + image.getHeight() + " 0 0 cm\n"
                + '/' + 'I' + 'm' + imageCount + " Do\n"
                + "Q\n";

        // /Length counts these exact bytes. The newlines added by STREAM and ENDSTREAM are not
        // counted.
        final byte[] contents = conSB.getBytes();

        // create Content Stream Dictionary
        final String sb = toObj(objectCount) + '\n' + "<</Length " + contents.length + ">>\n";
        writer.write(sb.getBytes());
        writer.write(STREAM.getBytes());

        // add Contents Stream
        writer.write(contents);

        writer.write(ENDSTREAM.getBytes());
        writer.write(ENDOBJ.getBytes());
    }

    /**
     * maintains record of xref offsets of dictionaries
     *
     * @param position current position of writer
     */
    private void addToOffsets(final int position) {

        // Increments before adding, so offsets[n-1] holds the byte position of object n.
        objectCount++;
        offsets.add(position);
    }

    /**
     * Create Cross-reference to dictionary
     *
     * @param objNum The number to reference
     * @return String created in correct format
     */
    private static String toRef(final int objNum) {
        return objNum + " 0 R";
    }

    /**
     * Create PDF reference object tag
     *
     * @param objNum The number for the object
     * @return String created in correct format
     */
    private static String toObj(final int objNum) {

        return objNum + " 0 obj";
    }
    
    /**
     * Returns uncompressed samples in PDF order: RGB triplets, or the raster bytes as they are for
     * gray and binary images.
     */
    private static byte[] grabPixels(BufferedImage image){
        byte[] raw;

        switch (image.getType()) {
            case BufferedImage.TYPE_INT_RGB:
                raw = handleIntRGB(image);
                break;

            case BufferedImage.TYPE_INT_BGR:
                raw = handleIntBGR(image);
                break;

            case BufferedImage.TYPE_3BYTE_BGR:
                raw = handle3ByteBGR(image);
                break;

            case BufferedImage.TYPE_BYTE_GRAY:
            case BufferedImage.TYPE_BYTE_BINARY:
                //Data already in right format
                raw = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
                break;

            default:
                raw = handleDefault(image);
        }    
        
        return raw;
    }

    /**
     * Drawing onto TYPE_INT_RGB drops alpha and converts indexed and other layouts to plain RGB.
     */
    private static byte[] handleDefault(BufferedImage image) {
        // Image is drawn into an RGB format.
        byte[] raw = new byte[image.getWidth() * image.getHeight() * 3];

        // Drawing image onto TYPE_INT_RGB to remove transparency
        final BufferedImage bImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = bImage.createGraphics();
        g2d.drawImage(image, 0, 0, null);

        final int[] pixInts = ((DataBufferInt) bImage.getRaster().getDataBuffer()).getData();

        int p = 0, ii = image.getWidth() * image.getHeight();
        for (int i = 0; i < ii; i++) {
            byte[] rgb = intToBytes(pixInts[i]);
            raw[p++] = rgb[1];
            raw[p++] = rgb[2];
            raw[p++] = rgb[3];
        }

        return raw;
    }

    /**
     * Raster bytes are B,G,R per pixel, so they are written in reverse to give R,G,B.
     */
    private static byte[] handle3ByteBGR(BufferedImage image) {
        final int ih = image.getHeight();
        final int iw = image.getWidth();

        byte[] raw = new byte[ih * iw * 3];

        final byte[] pByte = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();

        int pb = 0, p = 0;
        for (int i = 0; i < ih; i++) {// for each row
            for (int j = 0; j < iw; j++) {// for each column
                raw[p++] = pByte[pb + 2];
                raw[p++] = pByte[pb + 1];
                raw[p++] = pByte[pb];
                pb += 3;
            }
        }

        return raw;
    }

    /**
     * Each int is 0x00BBGGRR, so the low byte is red.
     */
    private static byte[] handleIntBGR(BufferedImage image) {
        final int ih = image.getHeight();
        final int iw = image.getWidth();

        byte[] raw = new byte[ih * iw * 3];
        int p = 0;

        final int[] pixInts = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
        int bb = 0;
        for (int i = 0; i < ih; i++) {// for each row
            for (int j = 0; j < iw; j++) {// for each column
                final byte[] bgr = intToBytes(pixInts[bb]);
                raw[p++] = bgr[3];
                raw[p++] = bgr[2];
                raw[p++] = bgr[1];
                bb++;
            }
        }

        return raw;
    }

    private static byte[] handleIntRGB(BufferedImage image) {
        final int ih = image.getHeight();
        final int iw = image.getWidth();

        final int dim = ih*iw;
        int p = 0;
        byte[] raw = new byte[ih * iw * 3];

        final int[] pixInts = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
        int aa = 0;

        for (int i = 0; i < dim; i++) {
            final byte[] rgb = intToBytes(pixInts[aa]);
            raw[p++] = rgb[1];
            raw[p++] = rgb[2];
            raw[p++] = rgb[3];
            aa++;
        }

        return raw;
    }

    /**
     * Splits an int into bytes, high byte first. 0x01020304 gives {1, 2, 3, 4}.
     */
    private static byte[] intToBytes(final int value) {
        final byte[] result = new byte[4];
        result[0] = (byte) (value >> 24);
        result[1] = (byte) (value >> 16);
        result[2] = (byte) (value >> 8);
        result[3] = (byte) value;
        return result;
    }

    /**
     * create Catalogue, Pages Dictionary, Cross Reference Table & Trailer and write to file
     *
     * @param writer
     */
    private void writeCatalogPagesXref(final DataWriter writer) throws IOException {

        //offset points to Catalogue Dictionary
        offsets.set(0, writer.getLength());

        // create Catalogue Dictionary
        StringBuilder sb = new StringBuilder();
        sb.append(toObj(1));
        sb.append("\n<</Type /Catalog /Pages 2 0 R>>\n");
        sb.append(ENDOBJ);

        writer.write(sb.toString().getBytes());

        //offset points to Pages Dictionary
        offsets.set(1, writer.getLength());

        // create Pages Dictionary
        sb = new StringBuilder();
        sb.append(toObj(2));
        sb.append("\n<</Type /Pages /Kids [ ");
        // Kids lists pages in the order they were added, which is the page order of the PDF.
        for(Integer page : pages){
            sb.append(toRef(page)).append(' ');
        }

        sb.append("] /Count ").append(pages.size());
        sb.append(">>\n");
        sb.append(ENDOBJ);

        writer.write(sb.toString().getBytes());

        // startxref must point to the byte where "xref" starts, so this position is taken before
        // the table is appended.
        final int xrefPos = writer.getLength();

        sb = new StringBuilder();
        // Write 'xref'
        sb.append("xref\n0 ").append(offsets.size() + 1);
        // The space and newline make each entry exactly 20 bytes.
        sb.append("\n0000000000 65535 f \n");
        for (final Integer offset : offsets) {
            sb.append(offsetTo10Digits(offset)).append(" 00000 n \n");
        }

        // Write trailer
        sb.append("trailer <</Size ").append(offsets.size() + 1).append("/Root 1 0 R>>");

        // create startxref
        sb.append("\nstartxref\n").append(xrefPos).append("\n%%EOF");

        writer.write(sb.toString().getBytes());
    }

    /**
     * to convert offset integer values to 10 digits integer
     *
     * @param offset integer value
     * @return String value of 10 character long
     */
    private static String offsetTo10Digits(final int offset) {

        final String offstr = String.valueOf(offset);
        final int len = offstr.length();
        final StringBuilder sb = new StringBuilder();

        for (int i = 0, ii = 10 - len; i < ii; i++) {
            sb.append('0');
        }
        sb.append(offstr);

        return sb.toString();
    }

}
