package pl.com.galmelix.szafir.util.viewer.pdf;

import java.awt.Point;
import java.awt.image.BufferedImage;

import pl.com.galmelix.util.RectangleWrapper;

/**
 * The signature stamp placed on a PDF page: its page, its area in document coordinates (the
 * page at scale 1, from the top left), the image and text it shows, the font size the text was
 * fitted at, and the area in PDF user space (from the bottom left) that the signer stamps.
 */
public class PDFGfxInfo {

    /**
     * Pages count from 1, and a new stamp is on the first page until set.
     */
    private int pageNumber = 1;
    private RectangleWrapper gfxArea;
    private BufferedImage image;
    private String imageFilePath;
    private String text;
    private int fontSize;
    /**
     * Kept in PDF user space, apart from gfxArea's document coordinates; nothing here keeps the
     * two in step.
     */
    private float iTextAreaLeft;
    private float iTextAreaBottom;
    private float iTextAreaRight;
    private float iTextAreaTop;
    /**
     * Width and height are set only together, through setStampPageSize.
     */
    private float stampPageWith;
    private float stampPageHeight;
    private String editorPosition;
    private String editorAreaSize;
    /**
     * Horizontal until set, which matches isGfxHorizontal for a stamp not placed yet.
     */
    private PDFGfxDecoder.GfxOrientation editorOrientation = PDFGfxDecoder.GfxOrientation.Horizontal;
    private float editorDistanceFromLeft;
    private float editorDistanceFromTop;
    private float editorAreaWidth;
    /**
     * A ratio, not a length: the height in points is editorAreaWidth times this, so 200 wide at
     * 0.5 gives 100 high.
     */
    private float editorAreaHeightRatio;

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public RectangleWrapper getGfxArea() {
        return gfxArea;
    }

    public void setGfxArea(RectangleWrapper gfxArea) {
        this.gfxArea = gfxArea;
    }

    public void setGfxArea(Point p1, Point p2) {
        this.gfxArea = new RectangleWrapper(p1, p2);
    }

    /** A stamp wider than high (or not placed yet) lies horizontally. */
    public boolean isGfxHorizontal() {
        // A square area, say 80 by 80, counts as horizontal too. A null area gives true rather
        // than a null pointer.
        return gfxArea == null || gfxArea.getWidth() >= gfxArea.getHeight();
    }

    public BufferedImage getImage() {
        return image;
    }

    public void setImage(BufferedImage image) {
        this.image = image;
    }

    public String getImageFilePath() {
        return imageFilePath;
    }

    public void setImageFilePath(String imageFilePath) {
        this.imageFilePath = imageFilePath;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    /** The stamp's left edge in PDF user space, as the viewer last worked it out. */
    public float getStampAreaLeft() {
        return iTextAreaLeft;
    }

    /**
     * Bottom lies below top here, as y grows upward in PDF user space.
     */
    public float getStampAreaBottom() {
        return iTextAreaBottom;
    }

    public float getStampAreaRight() {
        return iTextAreaRight;
    }

    public float getStampAreaTop() {
        return iTextAreaTop;
    }

    /** The width of the page the stamp is on, as shown (turned pages swapped), in PDF points. */
    public float getStampPageWith() {
        return stampPageWith;
    }

    public float getStampPageHeight() {
        return stampPageHeight;
    }

    /**
     * For a turned page, pass the sizes swapped, as the page is shown.
     */
    public void setStampPageSize(float width, float height) {
        this.stampPageWith = width;
        this.stampPageHeight = height;
    }

    /** The editor's named place for the stamp, as the settings give it. */
    public String getEditorPosition() {
        return editorPosition;
    }

    public void setEditorPosition(String editorPosition) {
        this.editorPosition = editorPosition;
    }

    /** The editor's named size for the stamp, as the settings give it. */
    public String getEditorAreaSize() {
        return editorAreaSize;
    }

    public void setEditorAreaSize(String editorAreaSize) {
        this.editorAreaSize = editorAreaSize;
    }

    public PDFGfxDecoder.GfxOrientation getEditorOrientation() {
        return editorOrientation;
    }

    public void setEditorOrientation(PDFGfxDecoder.GfxOrientation editorOrientation) {
        this.editorOrientation = editorOrientation;
    }

    /** The stamp's distance from the page's left edge, in points, where the editor places it. */
    public float getEditorDistanceFromLeft() {
        return editorDistanceFromLeft;
    }

    public void setEditorDistanceFromLeft(float editorDistanceFromLeft) {
        this.editorDistanceFromLeft = editorDistanceFromLeft;
    }

    /**
     * Measured down from the page's top edge, unlike the four user-space fields, which count from
     * the bottom.
     */
    public float getEditorDistanceFromTop() {
        return editorDistanceFromTop;
    }

    public void setEditorDistanceFromTop(float editorDistanceFromTop) {
        this.editorDistanceFromTop = editorDistanceFromTop;
    }

    public float getEditorAreaWidth() {
        return editorAreaWidth;
    }

    public void setEditorAreaWidth(float editorAreaWidth) {
        this.editorAreaWidth = editorAreaWidth;
    }

    /** The stamp's height as a part of its width. */
    public float getEditorAreaHeightRatio() {
        return editorAreaHeightRatio;
    }

    public void setEditorAreaHeightRatio(float editorAreaHeightRatio) {
        this.editorAreaHeightRatio = editorAreaHeightRatio;
    }

    /**
     * These four setters fill the fields the getStampArea getters read. Each field is 0 until set,
     * so set all four before reading.
     */
    public void setITextAreaLeft(float left) {
        this.iTextAreaLeft = left;
    }

    public void setITextAreaBottom(float bottom) {
        this.iTextAreaBottom = bottom;
    }

    public void setITextAreaRight(float right) {
        this.iTextAreaRight = right;
    }

    public void setITextAreaTop(float top) {
        this.iTextAreaTop = top;
    }
}
