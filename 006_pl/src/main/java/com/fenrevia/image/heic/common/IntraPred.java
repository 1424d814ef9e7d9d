/*
 * Builds HEVC-style intra prediction for one square block of side nT and writes the predicted
 * samples straight into the image plane. decode gathers the neighbouring reconstructed samples
 * into outBorder, fills in the ones that may not be used, optionally smooths them, and then runs
 * the planar, DC or angular predictor. The border arrays are centred on NOFFSET: the top-left
 * corner is at NOFFSET, the top and top-right row runs from NOFFSET+1 upward, and the left and
 * below-left column runs from NOFFSET-1 downward, so row r of the left column sits at NOFFSET-1-r.
 * Instance fields carry the block position, neighbour flags and counts from preproc to
 * fillFromImage to sampleSubstitution, so those three must run in that order for one block at a
 * time. The static helpers build the most-probable-mode candidate list and choose the coefficient
 * scan index.
 */
package com.fenrevia.image.heic.common;

import java.util.Arrays;

class IntraPred {

    /**
     * Centre of the 260-entry border arrays; with 130 slots on each side, offsets from -2nT to
     * +2nT fit for nT up to 64.
     */
    private static final int NOFFSET = 130;

    /**
     * Reference samples around the block in the NOFFSET layout; after sampleSubstitution every
     * entry from NOFFSET-2nT to NOFFSET+2nT holds a value.
     */
    private final int[] outBorder = new int[260];
    /**
     * Marks which outBorder entries were read from the image; sampleSubstitution fills in every
     * entry not marked.
     */
    private final boolean[] available = new boolean[260];
    /**
     * Scratch reference line for doAngular: the main direction sits at non-negative offsets and
     * samples projected from the other side sit at negative ones.
     */
    private final int[] refAng = new int[260];
    /**
     * Scratch output of sampleFilter, so every filter tap reads unfiltered border values.
     */
    private final int[] pF = new int[260];

    private int nT;

    private int cIdx;

    private int xB;

    private int yB;

    /**
     * Chroma subsampling factors, both 1 for luma; multiplying plane coordinates by them gives
     * luma coordinates.
     */
    private int SubWidth;
    private int SubHeight;

    /**
     * Neighbour flags start as true for each block; preproc clears them at picture edges and at
     * slice or tile boundaries.
     */
    private boolean hasLeft;

    private boolean hasTop;

    private boolean hasTopRight;

    private boolean hasTopLeft;

    /**
     * Number of left-column samples inside the picture, counted from the block's first row and
     * capped at 2nT; nRight does the same for the top row.
     */
    private int nBottom;

    private int nRight;

    /**
     * Count of border samples read from the image; a count of 4nT+1 means the whole border is
     * present.
     */
    private int nAvail;

    /**
     * First available sample in scan order, from the bottom of the left column up to the far end
     * of the top row; it seeds substitution.
     */
    private int firstValue;

    void decode(final HImg img, final Sps sps, final Pps pps, final int xB0, final int yB0, final int predMode, final int nT, final int cIdx) {

        // Both arrays must be cleared, because fillFromImage writes only the available groups and
        // sampleSubstitution reads the availability flags.
        Arrays.fill(outBorder, 0);
        Arrays.fill(available, false);

        fillBorderSamples(img, sps, pps, xB0, yB0, nT, cIdx);

        // Smoothing applies only to luma or to chroma with ChromaArrayType 3, and never when the
        // SPS disables it.
        if (sps.intra_smoothing_disabled_flag == 0 && (cIdx == 0 || sps.ChromaArrayType == 3)) {
            sampleFilter(sps, this.outBorder, nT, cIdx, predMode);
        }

        final int[] dst = img.getImagePlane(cIdx);
        final int dstStride = img.getImageStride(cIdx);
        // dstOffset is the block's top-left sample in the row-major plane, in plane coordinates.
        final int dstOffset = img.getImageStride(cIdx) * yB0 + xB0;

        switch (predMode) {
            case 0: // planar
                doPlanar(dst, dstStride, dstOffset, nT, outBorder);
                break;
            case 1: // DC
                doDC(dst, dstStride, dstOffset, nT, cIdx, outBorder);
                break;
            default:
                final int bit_depth = cIdx == 0 ? sps.BitDepthY : sps.BitDepthC;
                // With implicit RDPCM enabled, a transquant-bypassed block skips the edge
                // adjustment of modes 26 and 10.
                final boolean disableIntraBoundaryFilter = sps.implicit_rdpcm_enabled_flag != 0 && img.get_cu_transquant_bypass(xB0, yB0);
                doAngular(dst, dstStride, dstOffset, bit_depth, disableIntraBoundaryFilter, predMode, nT, cIdx, outBorder);
        }
    }

    private void sampleFilter(final Sps sps, final int[] border, final int nT, final int cIdx, final int predMode) {
        // The decision depends on block size and on how far the mode lies from 26 or 10; 4x4
        // blocks and DC are never filtered. For nT 8 only distances above 7 filter, so mode 2
        // gives min(24, 8) = 8 and is filtered. For nT 16 mode 11 gives 1 and is not filtered. For
        // nT 32 every mode except 10 and 26 is filtered.
        int filterFlag = 0;
        if (predMode != 1 && nT != 4) {
            final int minDistVerHor = Math.min(Math.abs(predMode - 26), Math.abs(predMode - 10));
            switch (nT) {
                case 8:
                    filterFlag = minDistVerHor > 7 ? 1 : 0;
                    break;
                case 16:
                    filterFlag = minDistVerHor > 1 ? 1 : 0;
                    break;
                case 32:
                    filterFlag = minDistVerHor > 0 ? 1 : 0;
                    break;
                default:
                    break;
            }
        }

        if (filterFlag != 0) {
            // Strong smoothing needs a 32x32 luma block whose top and left lines are both nearly
            // straight. Each second difference across corner, middle and end must stay below
            // 2^(BitDepthY-5), for example below 8 for 8-bit samples.
            int biIntFlag = sps.strong_intra_smoothing_enabled_flag != 0 && cIdx == 0 && nT == 32 &&
                    Math.abs(border[NOFFSET] + border[NOFFSET + 64] - 2 * border[NOFFSET + 32]) < 1 << (sps.BitDepthY - 5) &&
                    Math.abs(border[NOFFSET] + border[NOFFSET - 64] - 2 * border[NOFFSET - 32]) < 1 << (sps.BitDepthY - 5) ? 1 : 0;

            Arrays.fill(pF, 0);

            if (biIntFlag != 0) {
                pF[NOFFSET - 2 * nT] = border[NOFFSET - 2 * nT];
                pF[NOFFSET + 2 * nT] = border[NOFFSET + 2 * nT];
                pF[NOFFSET] = border[NOFFSET];
                // Replaces each line with a linear ramp from the corner to its far end at offset
                // 64, rounded by +32 and divided by 64; a corner of 100 and an end of 164 give 101
                // at i = 1.
                for (int i = 1; i <= 63; i++) {
                    pF[NOFFSET - i] = border[NOFFSET] + (i * (border[NOFFSET - 64] - border[NOFFSET]) + 32 >> 6);
                    pF[NOFFSET + i] = border[NOFFSET] + (i * (border[NOFFSET + 64] - border[NOFFSET]) + 32 >> 6);
                }
            } else {
                // The two far ends keep their values; every other entry, the corner included, gets
                // a [1,2,1]/4 filter along the border.
                pF[NOFFSET - 2 * nT] = border[NOFFSET - 2 * nT];
                pF[NOFFSET + 2 * nT] = border[NOFFSET + 2 * nT];
                for (int i = -(2 * nT - 1); i <= 2 * nT - 1; i++) {
                    pF[NOFFSET + i] = (border[NOFFSET + i + 1] + 2 * border[NOFFSET + i] + border[NOFFSET + i - 1] + 2) >> 2;
                }
            }
            // Copies the 4nT+1 filtered entries back, covering both ends and the corner.
            System.arraycopy(pF, NOFFSET - 2 * nT, border, NOFFSET - 2 * nT, 4 * nT + 1);
        }
    }

    private void fillBorderSamples(final HImg img, final Sps sps, final Pps pps, final int xB, final int yB, final int nT, final int cIdx) {
        // preproc and fillFromImage read the state set here, so they must run after it.
        this.nT = nT;
        this.xB = xB;
        this.yB = yB;
        this.cIdx = cIdx;

        this.hasLeft = true;
        this.hasTop = true;
        this.hasTopRight = true;
        this.hasTopLeft = true;

        preproc(img, sps, pps);

        fillFromImage(img, sps, pps);

        sampleSubstitution(img);
    }

    private void preproc(final HImg img, final Sps sps, final Pps pps) {
        SubWidth = cIdx == 0 ? 1 : sps.SubWidthC;
        SubHeight = cIdx == 0 ? 1 : sps.SubHeightC;

        // Neighbour checks use luma coordinates because the slice, tile and transform-block maps
        // are laid out in luma units.
        int xBLuma = xB * SubWidth;
        int yBLuma = yB * SubHeight;

        final int log2CtbSize = sps.Log2CtbSizeY;
        final int picWidthInCtbs = sps.PicWidthInCtbsY;

        if (xBLuma == 0) {
            hasLeft = false;
            hasTopLeft = false;
        }

        if (yBLuma == 0) {
            hasTop = false;
            hasTopLeft = false;
            hasTopRight = false;
        }

        // A block that reaches the right picture edge has no top-right neighbour.
        if (xBLuma + nT * SubWidth >= sps.pic_width_in_luma_samples) {
            hasTopRight = false;
        }

        // These are the CTB coordinates of the current block and of the CTBs holding the left
        // column, the row above and the top-right samples. The -1 positions are looked up only
        // when the matching flag survived the edge checks.
        int xCurrCtb = xBLuma >> log2CtbSize;
        int yCurrCtb = yBLuma >> log2CtbSize;
        int xLeftCtb = (xBLuma - 1) >> log2CtbSize;
        int xRightCtb = (xBLuma + nT * SubWidth) >> log2CtbSize;
        int yTopCtb = (yBLuma - 1) >> log2CtbSize;

        int currCTBSlice = img.getSliceAddrRS(xCurrCtb, yCurrCtb);
        int leftCTBSlice = hasLeft ? img.getSliceAddrRS(xLeftCtb, yCurrCtb) : -1;
        int topCTBSlice = hasTop ? img.getSliceAddrRS(xCurrCtb, yTopCtb) : -1;
        int toprightCTBSlice = hasTopRight ? img.getSliceAddrRS(xRightCtb, yTopCtb) : -1;
        int topleftCTBSlice = hasTopLeft ? img.getSliceAddrRS(xLeftCtb, yTopCtb) : -1;

        int currCTBTileID = pps.TileIdRS[xCurrCtb + yCurrCtb * picWidthInCtbs];
        int leftCTBTileID = hasLeft ? pps.TileIdRS[xLeftCtb + yCurrCtb * picWidthInCtbs] : -1;
        int topCTBTileID = hasTop ? pps.TileIdRS[xCurrCtb + yTopCtb * picWidthInCtbs] : -1;
        int topleftCTBTileID = hasTopLeft ? pps.TileIdRS[xLeftCtb + yTopCtb * picWidthInCtbs] : -1;
        int toprightCTBTileID = hasTopRight ? pps.TileIdRS[xRightCtb + yTopCtb * picWidthInCtbs] : -1;

        // A neighbour in another slice or tile cannot be used; these tests only set flags to
        // false, so a neighbour already cleared stays cleared.
        if (leftCTBSlice != currCTBSlice || leftCTBTileID != currCTBTileID) {
            hasLeft = false;
        }
        if (topCTBSlice != currCTBSlice || topCTBTileID != currCTBTileID) {
            hasTop = false;
        }
        if (topleftCTBSlice != currCTBSlice || topleftCTBTileID != currCTBTileID) {
            hasTopLeft = false;
        }
        if (toprightCTBSlice != currCTBSlice || toprightCTBTileID != currCTBTileID) {
            hasTopRight = false;
        }

        // Rounds up to plane samples: a 100-row luma picture with yB 40 and SubHeight 2 leaves 20
        // luma rows, which gives (20+1)/2 = 10 chroma rows before the cap at 2nT.
        nBottom = sps.pic_height_in_luma_samples - yB * SubHeight;

        nBottom = (nBottom + SubHeight - 1) / SubHeight;

        if (nBottom > 2 * nT) {
            nBottom = 2 * nT;
        }

        nRight = sps.pic_width_in_luma_samples - xB * SubWidth;
        nRight = (nRight + SubWidth - 1) / SubWidth;

        if (nRight > 2 * nT) {
            nRight = 2 * nT;
        }

        // The reset lets fillFromImage tell when it has found the first available sample.
        nAvail = 0;
    }

    private void fillFromImage(final HImg img, final Sps sps, final Pps pps) {
        boolean availableN;

        final int[] image = img.getImagePlane(cIdx);
        final int stride = img.getImageStride(cIdx);

        int xBLuma = xB * SubWidth;
        int yBLuma = yB * SubHeight;

        // A neighbour counts as decoded when its minimum transform block comes no later in z-scan
        // order than the current one.
        final int currBlockAddr = pps.MinTbAddrZS[(xBLuma >> sps.Log2MinTrafoSize) + (yBLuma >> sps.Log2MinTrafoSize) * sps.PicWidthInTbsY];
        int NBlockAddr;
        // Walks the left column bottom-up in groups of four, so the below-left samples come first;
        // each group covers rows y down to y-3.
        for (int y = nBottom - 1; y >= 0; y -= 4) {
            if (hasLeft) {
                NBlockAddr = pps.MinTbAddrZS[(((xB - 1) * SubWidth) >> sps.Log2MinTrafoSize) + (((yB + y) * SubHeight) >> sps.Log2MinTrafoSize) * sps.PicWidthInTbsY];
                availableN = (NBlockAddr <= currBlockAddr);
                // With constrained intra prediction, a neighbour whose prediction mode is nonzero
                // is excluded.
                if (pps.constrained_intra_pred_flag != 0 && img.getPredMode((xB - 1) * SubWidth, (yB + y) * SubHeight) != 0) {
                    availableN = false;
                }

                if (availableN) {
                    if (nAvail == 0) {
                        firstValue = image[(xB - 1) + (yB + y) * stride];
                    }
                    for (int i = 0; i < 4; i++) { // Left border values, filling in the __reverse__ order!
                        // Row y-i lands at NOFFSET-(y-i)-1, which keeps row r at NOFFSET-1-r
                        // whatever the walking order.
                        available[NOFFSET - y + i - 1] = availableN;
                        outBorder[NOFFSET - y + i - 1] = image[xB - 1 + (yB + y - i) * stride];
                    }
                    nAvail += 4;
                }
            }
        }

        // The single corner sample goes to NOFFSET.
        if (hasTopLeft) {
            NBlockAddr = pps.MinTbAddrZS[((xB - 1) * SubWidth >> sps.Log2MinTrafoSize) + ((yB - 1) * SubHeight >> sps.Log2MinTrafoSize) * sps.PicWidthInTbsY];
            availableN = (NBlockAddr <= currBlockAddr);
            if (pps.constrained_intra_pred_flag != 0 && img.getPredMode((xB - 1) * SubWidth, (yB - 1) * SubHeight) != 0) {
                availableN = false;
            }

            if (availableN) {
                if (nAvail == 0) {
                    firstValue = image[xB - 1 + (yB - 1) * stride];
                }
                outBorder[NOFFSET] = image[xB - 1 + (yB - 1) * stride];
                available[NOFFSET] = availableN;
                nAvail++;
            }
        }

        // Reads the top row left to right in groups of four; the first nT samples depend on hasTop
        // and the rest on hasTopRight.
        for (int x = 0; x < nRight; x += 4) {
            boolean borderAvailable = x < nT ? hasTop : hasTopRight;
            if (borderAvailable) {
                NBlockAddr = pps.MinTbAddrZS[((xB + x) * SubWidth >> sps.Log2MinTrafoSize) + ((yB - 1) * SubHeight >> sps.Log2MinTrafoSize) * sps.PicWidthInTbsY];
                availableN = (NBlockAddr <= currBlockAddr);
                if (pps.constrained_intra_pred_flag != 0 && img.getPredMode((xB + x) * SubWidth, (yB - 1) * SubHeight) != 0) {
                    availableN = false;
                }

                if (availableN) {
                    if (nAvail == 0) {
                        firstValue = image[(xB + x) + (yB - 1) * stride];
                    }
                    for (int i = 0; i < 4; i++) { // Top border values
                        // Column x+i lands at NOFFSET+x+i+1, which leaves NOFFSET free for the
                        // corner.
                        outBorder[NOFFSET + x + i + 1] = image[xB + x + i + (yB - 1) * stride];
                        available[NOFFSET + x + i + 1] = availableN;
                    }
                    nAvail += 4;
                }
            }
        }
    }

    private void sampleSubstitution(final HImg img) {

        int bit_depth = img.getBitDepth(cIdx);
        // Nothing needs replacing when all 4nT+1 samples were read.
        if (nAvail != 4 * nT + 1) {
            if (nAvail == 0) {
                // With no neighbour at all, the border takes the mid-range value, for example 128
                // for 8-bit samples.
                Arrays.fill(outBorder, NOFFSET - 2 * nT, NOFFSET + 2 * nT + 1, 1 << (bit_depth - 1));
            } else {
                // Walks from the bottom of the left column through the corner to the end of the
                // top row. A missing bottom entry takes firstValue, and each later missing entry
                // copies the one before it, so every gap takes the nearest available value earlier
                // in that order.
                if (!available[NOFFSET - 2 * nT]) {
                    outBorder[NOFFSET - 2 * nT] = firstValue;
                }
                for (int i = -2 * nT + 1; i <= 2 * nT; i++) {
                    if (!available[NOFFSET + i]) {
                        outBorder[NOFFSET + i] = outBorder[NOFFSET + i - 1];
                    }
                }
            }
        }
    }

    //----------------------------------------------------------------------------------------------------------------------
    //
    // Following functions are helping figuring out the proper mode for decoding
    //
    //----------------------------------------------------------------------------------------------------------------------

    static void fillCandidates(final HImg img, final Sps sps, final int[] candModeList, final int x, final int y, final int PUidx, final boolean availableA, final boolean availableB) {
        // Builds three most-probable intra modes from the left neighbour (candA) and the one above
        // (candB). Their modes are read from the per-PU mode array at PUidx-1 and one PU row
        // earlier.
        final int candA;
        final int candB;

        // unavailable, non-intra or PCM neighbours fall back to DC (1)
        if (!availableA)
            candA = 1;
        else if (img.getPredMode(x - 1, y) != 0 || img.getPcmFlag(x - 1, y))
            candA = 1;
        else
            candA = img.getIntraPredModeAtIndex(PUidx - 1);

        if (!availableB)
            candB = 1;
        else if (img.getPredMode(x, y - 1) != 0 || img.getPcmFlag(x, y - 1))
            candB = 1;
        else if ((y - 1) < ((y >> sps.Log2CtbSizeY) << sps.Log2CtbSizeY)) {
            // A neighbour above that sits in a higher CTB row is treated as DC; with 64-sample
            // CTBs and y 64 the CTB starts at 64, so y-1 = 63 lies outside it.
            candB = 1;
        } else
            candB = img.getIntraPredModeAtIndex(PUidx - sps.PicWidthInMinPus);

        fillCandidatesInternal(candModeList, candA, candB);
    }

    /**
     * Fills three distinct modes. Equal non-angular candidates give planar, DC and vertical. An
     * equal angular candidate gives itself and its two wrapped neighbours, so 2 gives 2, 33, 3 and
     * 34 gives 34, 33, 3. Different candidates keep both and add the first of planar, DC and
     * vertical not already present, so 0 and 1 add 26.
     */
    private static void fillCandidatesInternal(final int[] candModeList, final int candA, final int candB) {
        // 0 = planar, 1 = DC, 26 = vertical
        if (candA == candB) {
            if (candA < 2) {
                candModeList[0] = 0;
                candModeList[1] = 1;
                candModeList[2] = 26;
            } else {
                candModeList[0] = candA;
                candModeList[1] = 2 + ((candA - 2 - 1 + 32) % 32); // previous angular mode, wrapping
                candModeList[2] = 2 + ((candA - 2 + 1) % 32);  // next angular mode, wrapping
            }
        } else {
            candModeList[0] = candA;
            candModeList[1] = candB;
            if (candA != 0 && candB != 0) {
                candModeList[2] = 0;
            } else if (candA != 1 && candB != 1) {
                candModeList[2] = 1;
            } else {
                candModeList[2] = 26;
            }
        }
    }


    //----------------------------------------------------------------------------------------------------------------------
    //
    // Prediction modes
    //
    //----------------------------------------------------------------------------------------------------------------------


    private static void doPlanar(final int[] dst, final int dstStride, final int dstOffset, final int nT, final int[] border) {
        // Each sample averages two blends: its left sample with the top-right corner, weighted by
        // column, and its top sample with the bottom-left corner, weighted by row. Adding nT and
        // shifting by log2(nT)+1 divides by 2nT with rounding, for example a shift of 3 for nT 4.
        final int Log2_nT = HeicMath.log2(nT);
        for (int y = 0; y < nT; y++) {
            for (int x = 0; x < nT; x++) {
                dst[dstOffset + x + y * dstStride] = ((nT - 1 - x) * border[NOFFSET - 1 - y] + (x + 1) * border[NOFFSET + 1 + nT] +
                        (nT - 1 - y) * border[NOFFSET + 1 + x] + (y + 1) * border[NOFFSET - 1 - nT] + nT)
                        >> (Log2_nT + 1);
            }
        }
    }

    private static void doDC(final int[] dst, final int dstStride, final int dstOffset, final int nT, final int cIdx, final int[] border) {
        final int Log2_nT = HeicMath.log2(nT);
        int dcVal = 0;

        // Sums nT top and nT left samples; adding nT and shifting by log2(nT)+1 gives their
        // rounded mean. With nT 4, tops of 100 and lefts of 60 give (640+4)>>3 = 80.
        for (int i = 0; i < nT; i++) {
            dcVal += border[NOFFSET + i + 1];
            dcVal += border[NOFFSET - i - 1];
        }
        dcVal += nT;
        dcVal >>= (Log2_nT + 1);
        if (cIdx == 0 && nT < 32) {
            // edge filtering of the first row and column for luma blocks smaller than 32
            dst[dstOffset] = (border[NOFFSET - 1] + 2 * dcVal + border[NOFFSET + 1] + 2) >> 2;
            int x;
            for (x = 1; x < nT; x++) {
                dst[dstOffset + x] = (border[NOFFSET + x + 1] + 3 * dcVal + 2) >> 2;
            }
            int y;
            for (y = 1; y < nT; y++) {
                dst[dstOffset + y * dstStride] = (border[NOFFSET - y - 1] + 3 * dcVal + 2) >> 2;
            }

            for (y = 1; y < nT; y++) {
                for (x = 1; x < nT; x++) {
                    dst[dstOffset + x + y * dstStride] = dcVal;
                }
            }
        } else {
            for (int y = 0; y < nT; y++) {
                for (int x = 0; x < nT; x++) {
                    dst[dstOffset + x + y * dstStride] = dcVal;
                }
            }
        }
    }

    /**
     * Modes 18 and up project from the top row and lower modes from the left column. The second
     * half swaps rows and columns in its loops, so both halves share the same interpolation.
     */
    private void doAngular(final int[] dst, final int dstStride, final int planOffset, final int bit_depth, final boolean disableBoundary, final int predMode, final int nT, final int cIdx, final int[] border) {
        Arrays.fill(refAng, 0);

        // angle is the displacement per row or column in 1/32 of a sample.
        final int angle = Type.INTRA_PRED_ANGLES[predMode];
        final int nT2 = nT << 1;

        // Modes [18,34]: reference built from the top border
        if (predMode >= 18) {
            for (int x = 0; x <= nT; x++)
                refAng[NOFFSET + x] = border[NOFFSET + x];

            // A negative angle points back past the corner, so the reference is extended to
            // negative offsets by projecting left-column samples through the inverse angle (8-bit
            // fixed point, rounded by +128). This is needed only when the projection reaches
            // beyond offset -1.
            if (angle < 0) {
                final int invAngle = Type.INV_ANGLES[predMode - 11];
                if (((nT * angle) >> 5) < -1) {
                    for (int x = (nT * angle) >> 5; x <= -1; x++) {
                        refAng[NOFFSET + x] = border[NOFFSET - ((x * invAngle + 128) >> 8)];
                    }
                }
            } else {
                // A positive angle instead reaches into the top-right samples, up to offset 2nT.
                for (int x = nT + 1; x <= nT2; x++) {
                    refAng[NOFFSET + x] = border[NOFFSET + x];
                }
            }

            for (int y = 0; y < nT; y++) {
                for (int x = 0; x < nT; x++) {
                    // The displacement (y+1)*angle splits into whole samples iIdx (the arithmetic
                    // shift floors negatives) and a fraction iFact in 1/32. An angle of 13 at y 0
                    // gives iIdx 0 and iFact 13, so the sample is (19*ref[x+1] + 13*ref[x+2] + 16)
                    // >> 5.
                    final int iIdx = ((y + 1) * angle) >> 5;
                    final int iFact = ((y + 1) * angle) & 31;
                    if (iFact != 0) {
                        dst[planOffset + x + y * dstStride] = ((32 - iFact) * refAng[NOFFSET + x + iIdx + 1] +
                                iFact * refAng[NOFFSET + x + iIdx + 2] + 16) >> 5;
                    } else {
                        dst[planOffset + x + y * dstStride] = refAng[NOFFSET + x + iIdx + 1];
                    }
                }
            }

            // For mode 26 on luma blocks below 32, the first column is shifted by half the change
            // down the left column relative to the corner, then clipped to the sample range.
            if (predMode == 26 && cIdx == 0 && nT < 32 && !disableBoundary) {
                for (int y = 0; y < nT; y++) {
                    dst[planOffset + y * dstStride] = HeicMath.clipBitDepth(border[NOFFSET + 1] + ((border[NOFFSET - 1 - y] - border[NOFFSET]) >> 1), bit_depth);
                }
            }
        } else {
            // Modes [2,17]: reference built from the left border
            for (int x = 0; x <= nT; x++)
                refAng[NOFFSET + x] = border[NOFFSET - x];

            // Same extension as the top-row case with the roles swapped: negative offsets take
            // top-row samples.
            if (angle < 0) {
                final int invAngle = Type.INV_ANGLES[predMode - 11];
                if (((nT * angle) >> 5) < -1) {
                    for (int x = (nT * angle) >> 5; x <= -1; x++) {
                        refAng[NOFFSET + x] = border[NOFFSET + ((x * invAngle + 128) >> 8)];
                    }
                }
            } else {
                for (int x = nT + 1; x <= nT2; x++) {
                    refAng[NOFFSET + x] = border[NOFFSET - x];
                }
            }

            for (int y = 0; y < nT; y++) {
                for (int x = 0; x < nT; x++) {
                    // Here the displacement grows with the column x, and the row y indexes the
                    // reference.
                    final int iIdx = ((x + 1) * angle) >> 5;
                    final int iFact = ((x + 1) * angle) & 31;
                    if (iFact != 0) {
                        dst[planOffset + x + y * dstStride] = ((32 - iFact) * refAng[NOFFSET + y + iIdx + 1] +
                                iFact * refAng[NOFFSET + y + iIdx + 2] + 16) >> 5;
                    } else {
                        dst[planOffset + x + y * dstStride] = refAng[NOFFSET + y + iIdx + 1];
                    }
                }
            }

            // For mode 10, the first row is adjusted the same way from the top row.
            if (predMode == 10 && cIdx == 0 && nT < 32 && !disableBoundary) {
                for (int x = 0; x < nT; x++) {
                    dst[planOffset + x] = HeicMath.clipBitDepth(border[NOFFSET - 1] + ((border[NOFFSET + 1 + x] - border[NOFFSET]) >> 1), bit_depth);
                }
            }
        }
    }

    /**
     * Chooses a non-default scan only for 4x4 blocks and for 8x8 luma or ChromaArrayType 3 chroma.
     * It returns 2 for modes 6 to 14, which are within four of mode 10, 1 for modes 22 to 30,
     * within four of mode 26, and 0 otherwise.
     */
    static int getIntraScanIdx(final int log2TrafoSize, final int predMode, final int cIdx, final int chromaType) {
        if (log2TrafoSize == 2 || (log2TrafoSize == 3 && (cIdx == 0 || chromaType == 3))) {
            if (predMode >= 6 && predMode <= 14) {
                return 2;
            } else if (predMode >= 22 && predMode <= 30) {
                return 1;
            }
        }
        return 0;
    }
}
