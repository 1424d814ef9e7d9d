package org.jpedal.objects;

import java.util.ArrayList;
import java.util.List;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;

/**
 * Stand-in for the page view's per-page geometry (see {@code org.jpedal.PdfDecoder}): media box,
 * crop box and rotation of each page (from 1), as the served lowagie reader gives them.
 */
public class PdfPageData {

    private final List<Rectangle> mediaBoxes = new ArrayList<Rectangle>();
    private final List<Rectangle> cropBoxes = new ArrayList<Rectangle>();
    private final List<Integer> rotations = new ArrayList<Integer>();

    public PdfPageData() {
    }

    public PdfPageData(PdfReader reader) {
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            mediaBoxes.add(reader.getPageSize(page));
            cropBoxes.add(reader.getCropBox(page));
            rotations.add(reader.getPageRotation(page));
        }
    }

    private static Rectangle box(List<Rectangle> boxes, int page) {
        return page >= 1 && page <= boxes.size() ? boxes.get(page - 1) : new Rectangle(0, 0);
    }

    public int getMediaBoxWidth(int page) {
        return Math.round(box(mediaBoxes, page).getWidth());
    }

    public int getMediaBoxHeight(int page) {
        return Math.round(box(mediaBoxes, page).getHeight());
    }

    public int getMediaBoxX(int page) {
        return Math.round(box(mediaBoxes, page).getLeft());
    }

    public int getMediaBoxY(int page) {
        return Math.round(box(mediaBoxes, page).getBottom());
    }

    public int getCropBoxY(int page) {
        return Math.round(box(cropBoxes, page).getBottom());
    }

    public int getCropBoxWidth(int page) {
        return Math.round(box(cropBoxes, page).getWidth());
    }

    public int getCropBoxHeight(int page) {
        return Math.round(box(cropBoxes, page).getHeight());
    }

    public int getRotation(int page) {
        return page >= 1 && page <= rotations.size() ? rotations.get(page - 1) : 0;
    }
}
