package com.fenrevia.image.scale;

import com.fenrevia.image.JDeliImage;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.IndexColorModel;
import java.util.ArrayList;
import java.util.List;

/**
 * This class identifies the image scaling based on the passed in dimensions and
 * picks the best image scaling method.
 */
public class QualityThumbnail extends JDeliImage {

    /**
     * Set of weights for the application of Lanczos where the weights (g) are
     * the combined set of weights for all 4 colour components.
     */
    static class Weight {

        final int x;
        final int y;
        final float g;

        Weight(final int x, final int y, final float w) {

            this.x = x;
            this.y = y;
            this.g = w;
        }
    }

    /**
     * Array of weight and their combined sum.
     */
    static class WeightsBox {

        final float sum;
        final Weight[] weights;

        WeightsBox(final float sum, final Weight[] weights) {

            this.sum = sum;
            this.weights = weights;
        }
    }

    /**
     * Return a scaled image to match the expected size. The best image scaling
     * method for the circumstance picked.
     *
     * @param source          the image to scaled
     * @param expectedWidth   desired image width
     * @param expectedHeight  desired image height
     *
     * @return a BufferedImage which has been scaled to the desired dimensions
     */
    public static BufferedImage getScaledImage(final BufferedImage source, final int expectedWidth, final int expectedHeight) {

        BufferedImage sourceImage;

        // Custom-type images are first converted to TYPE_INT_ARGB, because getPixels and
        // getImageFromPixels handle only the standard types listed in their switches.
        if (source.getType() == BufferedImage.TYPE_CUSTOM) {
            final ColorConvertOp convertOp = new ColorConvertOp(null);
            sourceImage = convertOp.filter(source, new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB));
        } else {
            sourceImage = source;
        }

        optimiseImage(sourceImage);

        final int sw = sourceImage.getWidth();
        final int sh = sourceImage.getHeight();

        final ColorModel cm = sourceImage.getColorModel();
        // The component count picks the Lanczos variant. With 4 components alpha is weighted as
        // well, with 3 it is dropped, and with 1 only the lowest byte is used.
        final int nComp = cm.getNumComponents();

        if (expectedWidth == sw && expectedHeight == sh) {
            return sourceImage;
        } else if (!(expectedWidth > sw || expectedHeight > sh || cm instanceof IndexColorModel
                || sourceImage.getType() == BufferedImage.TYPE_USHORT_GRAY
                || sourceImage.getType() == BufferedImage.TYPE_USHORT_565_RGB
                || sourceImage.getType() == BufferedImage.TYPE_USHORT_555_RGB)) {
            // For the int types this array is a copy of the raster's pixels, laid out with the
            // image width as stride.
            final int[] pixels = getPixels(sourceImage);

            final int[] scaledPixels = getLancsozPixels(pixels, sw, sh, expectedWidth, expectedHeight, nComp);
            return getImageFromPixels(scaledPixels, expectedWidth, expectedHeight, sourceImage.getType());

        } else {
            return getCubicScaled(sourceImage, expectedWidth, expectedHeight);
        }
    }

    /**
     * Take an integer array of pixels and converts them using the BufferedImage type.
     *
     * @param pixels int RGB values for each pixel
     * @param dw width
     * @param dh height
     * @param type image type
     *
     * @return a BufferedImage which has been generated based on the passed in
     *         pixels and type
     */
    private static BufferedImage getImageFromPixels(final int[] pixels, final int dw, final int dh, final int type) {

        // Any type outside the switch below yields an all-zero image of the correct size.
        final BufferedImage thumb = new BufferedImage(dw, dh, type);

        int p = 0;
        final int dim = dw * dh;

        switch (type) {
            case BufferedImage.TYPE_INT_ARGB_PRE:
            case BufferedImage.TYPE_INT_ARGB:
            case BufferedImage.TYPE_INT_RGB:
            case BufferedImage.TYPE_INT_BGR:

                final int[] results = ((DataBufferInt) thumb.getRaster().getDataBuffer()).getData();

                // Copies exactly dw*dh pixels, so the pixels array must hold at least that many.
                System.arraycopy(pixels, 0, results, 0, dim);
                break;

            case BufferedImage.TYPE_3BYTE_BGR: {

                final byte[] data = ((DataBufferByte) thumb.getRaster().getDataBuffer()).getData();

                for (int i = 0; i < dim; i++) {
                    final int t = pixels[i];
                    // TYPE_3BYTE_BGR stores bytes as blue, green, red, so 0x00112233 becomes 0x33,
                    // 0x22, 0x11.
                    data[p++] = (byte) (t & 255);
                    data[p++] = (byte) ((t >> 8) & 255);
                    data[p++] = (byte) (t >> 16);
                }
                break;
            }
            case BufferedImage.TYPE_4BYTE_ABGR_PRE:
            case BufferedImage.TYPE_4BYTE_ABGR: {

                final byte[] data = ((DataBufferByte) thumb.getRaster().getDataBuffer()).getData();

                for (int i = 0; i < dim; i++) {
                    final int t = pixels[i];
                    // ABGR byte order puts alpha first, then blue, green, red.
                    data[p++] = (byte) (t >> 24);
                    data[p++] = (byte) (t & 255);
                    data[p++] = (byte) ((t >> 8) & 255);
                    data[p++] = (byte) ((t >> 16) & 255);
                }
                break;
            }
            case BufferedImage.TYPE_BYTE_GRAY: {

                final byte[] data = ((DataBufferByte) thumb.getRaster().getDataBuffer()).getData();

                for (int i = 0; i < dim; i++) {
                    // Gray keeps only the low byte, which is the single value set1Comp produced.
                    data[i] = (byte) pixels[i];
                }
                break;
                }
        }

        return thumb;
    }

    /**
     * Process an image and return it as an integer array.
     *
     * @param source
     *
     * @return int array RGB values for image
     */
    private static int[] getPixels(final BufferedImage source) {

        final int iw = source.getWidth();
        final int ih = source.getHeight();

        final int dim = iw * ih;

        final int[] results = new int[dim];

        int p = 0;

        switch (source.getType()) {
            case BufferedImage.TYPE_INT_ARGB:
            case BufferedImage.TYPE_INT_ARGB_PRE:
            case BufferedImage.TYPE_INT_BGR:
            case BufferedImage.TYPE_INT_RGB:
                // Copies the raster's pixels row by row into the results buffer allocated above.
                return (int[]) source.getRaster().getDataElements(0, 0, iw, ih, results);

            case BufferedImage.TYPE_3BYTE_BGR: {

                final byte[] data = ((DataBufferByte) source.getRaster().getDataBuffer()).getData();

                for (int i = 0; i < dim; i++) {
                    final int b = data[p++] & 255;
                    final int g = data[p++] & 255;
                    final int r = data[p++] & 255;
                    results[i] = (r << 16) | (g << 8) | b;
                }
                break;
            }
            case BufferedImage.TYPE_4BYTE_ABGR: {

                final byte[] data = ((DataBufferByte) source.getRaster().getDataBuffer()).getData();

                for (int i = 0; i < dim; i++) {
                    final int a = data[p++] & 255;
                    final int b = data[p++] & 255;
                    final int g = data[p++] & 255;
                    final int r = data[p++] & 255;

                    results[i] = (a << 24) | (r << 16) | (g << 8) | b;
                }
                break;
            }
            // Premultiplied values are packed unchanged, so the colour bytes stay premultiplied by
            // alpha.
            case BufferedImage.TYPE_4BYTE_ABGR_PRE: {

                final byte[] data = ((DataBufferByte) source.getRaster().getDataBuffer()).getData();

                for (int i = 0; i < dim; i++) {
                    final int a = data[p++] & 255;
                    final int b = data[p++] & 255;
                    final int g = data[p++] & 255;
                    final int r = data[p++] & 255;

                    results[i] = (a << 24) | (r << 16) | (g << 8) | b;
                }
                break;
            }
            case BufferedImage.TYPE_BYTE_GRAY: {

                final byte[] data = ((DataBufferByte) source.getRaster().getDataBuffer()).getData();

                for (int i = 0; i < dim; i++) {
                    // Gray samples go into the low byte, which is where set1Comp reads them.
                    results[i] = data[i] & 255;
                }
                break;
            }
        }

        return results;
    }

    /**
     * Returns the int[] from the lanczos method based on the number of components.
     *
     * @param pixels array for RGB values for image
     * @param sw     source width
     * @param sh     source height
     * @param dw     expected width
     * @param dh     expected height
     * @param nComp  number of components
     *
     * @return int array RGB values based
     */
    private static int[] getLancsozPixels(final int[] pixels, final int sw, final int sh, final int dw, final int dh, final int nComp) {
        final int[] output;

        switch (nComp) {
            case 4:
                output = set4Comp(pixels, sw, sh, dw, dh);
                break;

            case 3:
                output = set3Comp(pixels, sw, sh, dw, dh);
                break;

            case 1:
                output = set1Comp(pixels, sw, sh, dw, dh);
                break;

            default:
                // Any other component count yields an all-zero image of the requested size instead
                // of a scaled one.
                output = new int[dw * dh];
        }

        return output;
    }

    /**
     * Uses Lanczos method to performs image scaling on images which have 4 components.
     *
     * @param pixels array for RGB values for image
     * @param sw     source width
     * @param sh     source height
     * @param dw     expected width
     * @param dh     expected height
     *
     * @return int array RGB values based
     */
    private static int[] set4Comp(final int[] pixels, final int sw, final int sh, final int dw, final int dh) {

        final double scaleX = dw * 1.0 / sw;
        final double scaleY = dh * 1.0 / sh;

        // One square kernel at the smaller scale factor serves both axes, so the filter width
        // follows the more reduced dimension.
        final WeightsBox wBox = generateWeightsBox(Math.min(scaleX, scaleY));

        final float sumW = wBox.sum;

        // Reflection bound for getLP. With sw = 100, x = 100 maps to 99 and x = 101 maps to 98.
        final int sw2m = (sw << 1) - 1;
        final int sh2m = (sh << 1) - 1;

        final int[] output = new int[dw * dh];
        int pos = 0;
        float dr, db, dg, da;
        int rgb;

        for (int dy = 0; dy < dh; dy++) {
            // Nearest source row at or before this destination row. With scaleY = 0.5, dy = 3
            // gives source row 6.
            final int bsy = (int) (dy / scaleY);

            for (int dx = 0; dx < dw; dx++) {
                dr = 0f;
                db = 0f;
                dg = 0f;
                da = 0f;

                final int bsx = (int) (dx / scaleX); //find the corresponding position on the source image
                for (final Weight w : wBox.weights) {      //apply the filter

                    //get the rgb of the relative pixel in the source image
                    rgb = getLP(pixels, bsx + w.x, bsy + w.y, sw, sh, sw2m, sh2m);

                    // Unsigned shift keeps alpha between 0 and 255 even when the top bit is set.
                    da += (rgb >>> 24) * w.g;

                    //to separate rgb we read the least significant bits and push the result to the most significant bits
                    dr += ((rgb >> 16) & 0xff) * w.g;
                    dg += ((rgb >> 8) & 0xff) * w.g;
                    db += (rgb & 0xff) * w.g;
                }

                // Each channel is divided by the kernel weight sum and clamped, because Lanczos
                // lobes can push sums outside 0 to 255.
                output[pos++] = (getLC(da, sumW) << 24) | (getLC(dr, sumW) << 16) | (getLC(dg, sumW) << 8) | getLC(db, sumW);
            }
        }
        return output;
    }

    /**
     * Uses Lanczos method to performs image scaling on images which have 3 components.
     *
     * @param pixels array for RGB values for image
     * @param sw     source width
     * @param sh     source height
     * @param dw     expected width
     * @param dh     expected height
     *
     * @return int array RGB values based
     */
    private static int[] set3Comp(final int[] pixels, final int sw, final int sh, final int dw, final int dh) {

        final int[] output = new int[dw * dh];

        final double scaleX = dw * 1.0 / sw;
        final double scaleY = dh * 1.0 / sh;

        final WeightsBox wBox = generateWeightsBox(Math.min(scaleX, scaleY));
        final float sumW = wBox.sum;

        final int sw2m = (sw << 1) - 1;
        final int sh2m = (sh << 1) - 1;

        float dr, db, dg;
        int rgb, pos = 0;

        for (int dy = 0; dy < dh; dy++) {

            final int bsy = (int) (dy / scaleY);
            for (int dx = 0; dx < dw; dx++) {
                dr = 0f;
                db = 0f;
                dg = 0f;

                final int bsx = (int) (dx / scaleX); //find the corresponding position on the source image
                for (final Weight w : wBox.weights) {    //apply the filter

                    //get the rgb of the relative pixel in the source image
                    rgb = getLP(pixels, bsx + w.x, bsy + w.y, sw, sh, sw2m, sh2m);

                    //to separate rgb we read the least significant bits and push the result to the most significant bits
                    dr += (rgb >> 16) * w.g;
                    dg += ((rgb >> 8) & 0xff) * w.g;
                    db += (rgb & 0xff) * w.g;
                }
                output[pos++] = (getLC(dr, sumW) << 16) | (getLC(dg, sumW) << 8) | getLC(db, sumW);
            }
        }
        return output;
    }

    /**
     * Uses Lanczos method to performs image scaling on images which have 1 component.
     *
     * @param pixels array for RGB values for image
     * @param sw     source width
     * @param sh     source height
     * @param dw     expected width
     * @param dh     expected height
     *
     * @return int array RGB values based
     */
    private static int[] set1Comp(final int[] pixels, final int sw, final int sh, final int dw, final int dh) {

        final double scaleX = dw * 1.0 / sw;
        final double scaleY = dh * 1.0 / sh;

        final WeightsBox wBox = generateWeightsBox(Math.min(scaleX, scaleY));
        final float sumW = wBox.sum;

        final int sw2m = (sw << 1) - 1;
        final int sh2m = (sh << 1) - 1;

        final int[] output = new int[dw * dh];
        int pos = 0;
        float db;
        int rgb;

        for (int dy = 0; dy < dh; dy++) {
            final int bsy = (int) (dy / scaleY);

            for (int dx = 0; dx < dw; dx++) {
                db = 0f;

                final int bsx = (int) (dx / scaleX); //find the corresponding position on the source image
                for (final Weight w : wBox.weights) {    // apply the filter

                    //get the rgb of the relative pixel in the source image
                    rgb = getLP(pixels, bsx + w.x, bsy + w.y, sw, sh, sw2m, sh2m);

                    //keep only the lowest byte
                    db += (rgb & 0xff) * w.g;
                }
                output[pos++] = getLC(db, sumW);
            }
        }
        return output;
    }

    /**
     * Uses cubic filter with AffineTransform to scale the image.
     *
     * @param image the image to scaled
     * @param width desired image width
     * @param height desired image height
     *
     * @return a BufferedImage which has been scaled to the desired dimensions
     */
    private static BufferedImage getCubicScaled(final BufferedImage image, final int width, final int height) {
        final int imageWidth = image.getWidth();
        final int imageHeight = image.getHeight();

        final double scaleX = (double) width / imageWidth;
        final double scaleY = (double) height / imageHeight;

        // Put our calculations into a transform
        final AffineTransform scaleTransform = AffineTransform.getScaleInstance(scaleX, scaleY);
        // Create an operator to actually perform the scale operation
        final AffineTransformOp scaleOP = new AffineTransformOp(scaleTransform, AffineTransformOp.TYPE_BICUBIC);
        //apply filter
        return scaleOP.filter(image, new BufferedImage(width, height, image.getType()));
    }

    /**
     * Lanczos kernel function with a window of 3, used to get a smooth and sharper image.
     *
     * @param x
     *
     * @return output of function
     */
    private static double filterLancsoz(final double x) {
        final double piX;

        // Handled separately to avoid dividing zero by zero. The limit of the kernel at 0 is 1.
        if (x == 0d) {
            return 1d;
        } else if (Math.abs(x) >= 3d) {
            return 0d;
        } else {
            piX = Math.PI * x;
            // Computes sinc(x) times sinc(x/3) with window a = 3: (sin(pi x)/(pi x)) times (3
            // sin(pi x/3)/(pi x)).
            return (Math.sin(piX) / Math.PI / x) * ((Math.sin(piX / 3d) / Math.PI / x) * 3d);
        }
    }

    /**
     * Gets the pixel at (x, y). Coordinates outside the image are mirrored back
     * into it: negative values are negated, values past the width or height are
     * reflected from the edge.
     *
     * @param image
     * @param x
     * @param y
     * @param w source image width
     * @param h source image height
     * @param w2 twice the source width minus one, used to mirror x
     * @param h2 twice the source height minus one, used to mirror y
     *
     * @return pixel at (x, y)
     */
    private static int getLP(final int[] image, int x, int y, final int w, final int h, final int w2, final int h2) {

        // Mirrors about the edge pixel, so -1 reads index 1. Reflection repeats until the
        // coordinate lies inside the image, so kernels wider than the image stay in range.
        while (x < 0 || x >= w) {
            if (x < 0) {
                x = -x;
            }
            if (x >= w) {
                x = w2 - x;
            }
        }
        while (y < 0 || y >= h) {
            if (y < 0) {
                y = -y;
            }
            if (y >= h) {
                y = h2 - y;
            }
        }

        // Row-major layout, one int per pixel, with stride w.
        return image[y * w + x];
    }

    /**
     * Normalises a weighted value by the sum of weights and clamps it to 0-255.
     *
     * @param val
     * @param sumw
     *
     * @return correct value of the pixel
     */
    private static int getLC(float val, final float sumw) {

        // A zero sum leaves the value unnormalised instead of dividing by zero.
        if (sumw != 0f) {
            val /= sumw;
        }

        // Casting truncates, so 254.9 becomes 254.
        return val < 0f ? 0 : (val > 255f ? 255 : (int) val); //if negative 0 else if bigger than 255, return 255 otherwise cast to int
    }

    /**
     * Function returns array of weight from Lanczos algorithm based on the scale.
     *
     * @param scale
     *
     * @return
     */
    private static WeightsBox generateWeightsBox(final double scale) {

        double bdx1, bdy1;

        final double bdx0, bdy0;

        bdx1 = bdx0 = 0.5d;
        bdy1 = bdy0 = 0.5d;

        double y0, y2, x0, x2;

        final int ss, se;
        float w;
        float sumw = 0.0f;

        // The kernel range widens as scale shrinks. With scale 0.5, ss = -5 and se = 7, giving
        // offsets -5 to 7 on each axis, 169 candidates before zero weights are dropped.
        ss = (int) (-(bdx0 * 5d) / scale);
        se = (int) ((bdx1 * 7d) / scale);

        final int gap = (se - ss);
        final List<Weight> weightList = new ArrayList<>(gap * gap);

        //generate the weight for each sx,sy pair
        for (int sy = ss; sy <= se; sy++) {
            // Maps a source offset to a destination-space distance from the pixel centre. Because
            // of the half-pixel shift, sy = 0 at scale 0.5 gives -0.25.
            y0 = (((sy + .5d) * scale) - .5d);
            y2 = y0 * y0;

            for (int sx = ss; sx <= se; sx++) {
                x0 = (((sx + .5d) * scale) - .5d);
                x2 = x0 * x0;

                // The radial distance makes the filter circular rather than separable.
                w = (float) filterLancsoz(Math.sqrt(x2 + y2));

                // Zero weights beyond radius 3 are dropped so the per-pixel loops skip them. They
                // would add nothing to the sum anyway.
                if (w != 0.0f) {
                    weightList.add(new Weight(sx, sy, w));
                    sumw += w;
                }
            }
        }
        // The sum is returned with the weights so getLC can normalise by it.
        return new WeightsBox(sumw, weightList.toArray(new Weight[0]));
    }
}
