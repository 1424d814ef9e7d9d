/*
 * Holds one picture's sample planes and the per-position side tables that are filled and queried
 * while it is decoded. allocateImage must run first. It sizes the planes from the sequence
 * parameters, halving chroma width or both chroma dimensions by chroma type. It also builds grids
 * with one cell per minimum coding block, CTB, minimum transform block and minimum prediction
 * block. Block setters write a value into every cell the block covers, and getters shift a sample
 * position down to a single cell. The availability checks combine z-scan order with the per-CTB
 * slice address and the parameter set's tile ids.
 */
package com.fenrevia.image.heic.common;

import java.awt.image.BufferedImage;
import java.util.HashMap;

class HImg {


    private Sps sps;
    private Pps pps;

    int[][] chromaOffsetL0;

    // in cIdx=1 or 2: shift coordinates by SubWidthC-1 to get plane coordinates

    /**
     * Color sample planes
     */
    int[][] planes;

    /**
     * Picture size in luma samples; it also bounds the availability checks.
     */
    int Width, Height;
    /**
     * ChromaW is reused as the chroma stride, so chroma rows are packed with no padding.
     */
    int ChromaW;
    private int ChromaH;


    final Scan scan = new Scan();


    int CtbAddrInRS, CtbAddrInTS;


    /**
     * slice items
     */
    int[] PocLsbLt;
    byte[] UsedByCurrPicLt;
    int CuQpDelta;
    boolean IsCuQpDeltaCoded;
    boolean IsCuChromaQpOffsetCoded;
    int CuQpOffsetCb;
    int CuQpOffsetCr;
    final int[] DeltaPocMsbCycleLt = new int[16];
    int ResScaleVal;


    /**
     * Stays 1 until allocateImage copies ChromaArrayType into it.
     */
    private int chroma_format = 1;


    /**
     * Grid of luma intra modes with one int per minimum prediction block, row-major,
     * INTRA_PRED_MODES_WIDTHUNIT cells per row.
     */
    private int INTRA_PRED_MODES_WIDTHUNIT;
    private int INTRA_PRED_MODES_LOG2UNIT;
    private int[] INTRA_PRED_MODES;

    /**
     * The chroma grid has the same layout, but each cell also carries a flag in bit 0x80.
     */
    private int INTRA_PRED_MODES_C_WIDTHUNIT;
    private int INTRA_PRED_MODES_C_LOG2UNIT;
    private int[] INTRA_PRED_MODES_C;

    private int StrideY;
    private int StrideC;

    int CtbX, CtbY;


    final HashMap<Integer, CtxTbl> ctx_models = new HashMap<>();
    /**
     * Keys are assigned in insertion order by addSliceSegmentHeader, so they run 0, 1, 2 and so
     * on.
     */
    final HashMap<Integer, Ssh> slices = new HashMap<>();


    int PicState;


    /**
     * multiplyExact throws ArithmeticException on overflow rather than wrapping to a too-small
     * array.
     */
    private void initIntrPredModes(final int widthUnits, final int heightUnits, final int log2UnitSize) {
        final int dim = Math.multiplyExact(widthUnits, heightUnits);
        this.INTRA_PRED_MODES_WIDTHUNIT = widthUnits;
        this.INTRA_PRED_MODES_LOG2UNIT = log2UnitSize;
        this.INTRA_PRED_MODES = new int[dim];
    }

    private void initIntrPredModesC(final int widthUnits, final int heightUnits, final int log2UnitSize) {
        final int dim = Math.multiplyExact(widthUnits, heightUnits);
        this.INTRA_PRED_MODES_C_WIDTHUNIT = widthUnits;
        this.INTRA_PRED_MODES_C_LOG2UNIT = log2UnitSize;
        this.INTRA_PRED_MODES_C = new int[dim];
    }

    /**
     * Stores the parameter sets before building anything, since every grid dimension and later
     * getter reads them.
     */
    void allocateImage(final Sps seq, final Pps pic) {

        this.sps = seq;
        this.pps = pic;

        chroma_format = seq.ChromaArrayType;

        Width = seq.pic_width_in_luma_samples;
        Height = seq.pic_height_in_luma_samples;
        ChromaW = Width;
        ChromaH = Height;
        // Chroma size rounds up. For ChromaArrayType 1, 1921x1081 luma gives 961x541 chroma; type
        // 2 halves only the width; type 0 gives 0x0; any other type keeps chroma at luma size.
        switch (seq.ChromaArrayType) {
            case 0:
                ChromaW = 0;
                ChromaH = 0;
                break;

            case 1:
                ChromaW = (ChromaW + 1) / 2;
                ChromaH = (ChromaH + 1) / 2;
                break;

            case 2:
                ChromaW = (ChromaW + 1) / 2;
                break;
            default:
                break;
        }

        // When ChromaArrayType is 0, planes[1] and planes[2] stay null. Each plane is row-major:
        // sample (x,y) is at x + y*stride.
        planes = new int[3][];

        planes[0] = new int[Math.multiplyExact(Width, Height)];
        StrideY = Width;
        StrideC=ChromaW;
        if (seq.ChromaArrayType != 0) {
            planes[1] = new int[Math.multiplyExact(ChromaW, ChromaH)];
            planes[2] = new int[Math.multiplyExact(ChromaW, ChromaH)];
        }


        metaCB = new MetaCB(sps.PicWidthInMinCbsY, sps.PicHeightInMinCbsY, sps.Log2MinCbSizeY);

        metaCTB = new MetaCTB(sps.PicWidthInCtbsY, sps.PicHeightInCtbsY, sps.Log2CtbSizeY);

        initIntrPredModes(sps.PicWidthInMinPus, sps.PicHeightInMinPus,
                sps.Log2MinPuSize);
        initIntrPredModesC(sps.PicWidthInMinPus, sps.PicHeightInMinPus,
                sps.Log2MinPuSize);

        metaTU = new MetaTU(sps.PicWidthInTbsY, sps.PicHeightInTbsY,
                sps.Log2MinTrafoSize);
    }

    /**
     * Performs the same allocation as the two-argument overload and then fills the picture from
     * img.
     */
    void allocateImage(final Sps sps, final Pps pps, final BufferedImage img) {

        this.sps = sps;
        this.pps = pps;

        chroma_format = sps.ChromaArrayType;

        Width = sps.pic_width_in_luma_samples;
        Height = sps.pic_height_in_luma_samples;
        ChromaW = Width;
        ChromaH = Height;
        switch (sps.ChromaArrayType) {
            case 0:
                ChromaW = 0;
                ChromaH = 0;
                break;
            case 1:
                ChromaW = (ChromaW + 1) / 2;
                ChromaH = (ChromaH + 1) / 2;
                break;
            case 2:
                ChromaW = (ChromaW + 1) / 2;
                break;
            default:
                break;
        }

        planes = new int[3][];

        planes[0] = new int[Math.multiplyExact(Width, Height)];
        StrideY = Width;
        StrideC = ChromaW;
        if (sps.ChromaArrayType != 0) {
            planes[1] = new int[Math.multiplyExact(ChromaW, ChromaH)];
            planes[2] = new int[Math.multiplyExact(ChromaW, ChromaH)];
        }


        metaCB = new MetaCB(sps.PicWidthInMinCbsY, sps.PicHeightInMinCbsY, sps.Log2MinCbSizeY);

        metaCTB = new MetaCTB(sps.PicWidthInCtbsY, sps.PicHeightInCtbsY, sps.Log2CtbSizeY);

        initIntrPredModes(sps.PicWidthInMinPus, sps.PicHeightInMinPus,
                sps.Log2MinPuSize);

        initIntrPredModesC(sps.PicWidthInMinPus, sps.PicHeightInMinPus,
                sps.Log2MinPuSize);

        metaTU = new MetaTU(sps.PicWidthInTbsY, sps.PicHeightInTbsY,
                sps.Log2MinTrafoSize);

        // Runs last, so the planes and all tables already exist when this picture is passed in.
        YuvDisplay.getAsYUV420(img, this);

    }
    
    int getImageStride(final int cIdx){
    	return ((cIdx==0) ? StrideY : StrideC);
    }

    int getWidth(final int cIdx) {
        return (cIdx == 0) ? Width : ChromaW;
    }

    int getHeight(final int cIdx) {
        return (cIdx == 0) ? Height : ChromaH;
    }

    /**
     * Reads sps, so it needs allocateImage to have run.
     */
    int getBitDepth(final int cIdx) {
        return (cIdx == 0) ? sps.BitDepthY : sps.BitDepthC;
    }


    /**
     * The index equals the map size before insertion. It is stored both on the header and as its
     * key, so the numbers stay dense only if slices are never removed.
     */
    void addSliceSegmentHeader(final Ssh ssh) {

        ssh.sliceIndex = slices.size();
        slices.put(slices.size(), ssh);
    }

    /**
     * ww is the block side counted in minimum coding-block units. Example: unit log2 3 and block
     * log2 5 give ww 4, so 16 cells are written. The block must be at least one unit and lie
     * inside the picture.
     */
    void setPredMode(final int x, final int y, final int log2BlkWidth, final byte v) {
        final int cbX = x >> metaCB.log2unitSize;
        final int cbY = y >> metaCB.log2unitSize;
        final int ww = 1 << (log2BlkWidth - metaCB.log2unitSize);

        for (int cby = cbY; cby < cbY + ww; ++cby) {
            for (int cbx = cbX; cbx < cbX + ww; ++cbx) {
                metaCB.CBS[cbx + cby * metaCB.width_in_units].predMode = v;
            }
        }
    }

    byte getPredMode(final int x, final int y) {
        return metaCB.get(x, y).predMode;
    }

    /**
     * Cells never written still hold the InfoCB default predMode of 2, so they report skip.
     */
    boolean getCuSkipFlag(final int x, final int y) {
        return (this.getPredMode(x, y)) == 2; //MODE_SKIP
    }

    /**
     * Besides every covered cell, this flags the CTB containing (x,y).
     */
    void setPcmFlag(final int x, final int y, final int log2BlkWidth) {
        final int cbX = x >> metaCB.log2unitSize;
        final int cbY = y >> metaCB.log2unitSize;
        final int ww = 1 << (log2BlkWidth - metaCB.log2unitSize);

        for (int cby = cbY; cby < cbY + ww; ++cby) {
            for (int cbx = cbX; cbx < cbX + ww; ++cbx) {
                metaCB.CBS[cbx + cby * metaCB.width_in_units].pcmFlag = true;
            }
        }
        metaCTB.get(x, y).has_pcm_or_cu_transquant_bypass = true;
    }

    boolean getPcmFlag(final int x, final int y) {
        return metaCB.get(x, y).pcmFlag;
    }

    void set_cu_transquant_bypass(final int x, final int y, final int log2BlkWidth) {
        final int cbX = x >> metaCB.log2unitSize;
        final int cbY = y >> metaCB.log2unitSize;
        final int ww = 1 << (log2BlkWidth - metaCB.log2unitSize);

        for (int cby = cbY; cby < cbY + ww; ++cby) {
            for (int cbx = cbX; cbx < cbX + ww; ++cbx) {
                metaCB.CBS[cbx + cby * metaCB.width_in_units].cuTransquantBypass = true;
            }
        }
        metaCTB.get(x, y).has_pcm_or_cu_transquant_bypass = true;
    }

    boolean get_cu_transquant_bypass(final int x, final int y) {

        return metaCB.get(x, y).cuTransquantBypass;
    }

    /**
     * Clears log2 in every covered cell and then writes the size only into the cell at (x,y), so a
     * nonzero result marks the block's origin. Example: unit 8 and a 16x16 block at (16,16) zero
     * cells (2,2), (3,2), (2,3) and (3,3), then set (2,2) to 4. Reversing the order would erase
     * the size.
     */
    void setLog2CbSize(final int x, final int y, final int log2CbSize) {
        final int cbX = x >> metaCB.log2unitSize;
        final int cbY = y >> metaCB.log2unitSize;
        final int ww = 1 << (log2CbSize - metaCB.log2unitSize);

        // invalidate sub-units
        for (int cby = cbY; cby < cbY + ww; ++cby) {
            for (int cbx = cbX; cbx < cbX + ww; ++cbx) {
                metaCB.CBS[cbx + cby * metaCB.width_in_units].log2 = 0;
            }
        }

        // change whole cb
        metaCB.get(x, y).log2 = (byte) log2CbSize;

    }

    int getLog2CbSize(final int x, final int y) {
        return metaCB.get(x, y).log2;
    }

    /**
     * Unlike the block setters, this writes only the single cell at (x,y).
     */
    void setPartMode(final int x, final int y, final int v) {
        metaCB.get(x, y).partMode = (byte) v;
    }

    byte getPartMode(final int x, final int y) {
        return metaCB.get(x, y).partMode;
    }


    void setCTDepth(final int x, final int y, final int log2BlkWidth, final int v) {
        final int cbX = x >> metaCB.log2unitSize;
        final int cbY = y >> metaCB.log2unitSize;
        final int ww = 1 << (log2BlkWidth - metaCB.log2unitSize);

        for (int cby = cbY; cby < cbY + ww; ++cby) {
            for (int cbx = cbX; cbx < cbX + ww; ++cbx) {
                metaCB.CBS[cbx + cby * metaCB.width_in_units].ctDepth = (byte) v;
            }
        }
    }

    byte getCTDepth(final int x, final int y) {
        return metaCB.get(x, y).ctDepth;
    }


    /**
     * The byte cast wraps values outside -128..127.
     */
    void setQPY(final int x, final int y, final int log2BlkWidth, final int qpy) {
        final int cbX = x >> metaCB.log2unitSize;
        final int cbY = y >> metaCB.log2unitSize;
        final int ww = 1 << (log2BlkWidth - metaCB.log2unitSize);

        for (int cby = cbY; cby < cbY + ww; ++cby) {
            for (int cbx = cbX; cbx < cbX + ww; ++cbx) {
                metaCB.CBS[cbx + cby * metaCB.width_in_units].qpY = (byte) qpy;
            }
        }
    }

    byte getQPY(final int x, final int y) {
        return metaCB.get(x, y).qpY;
    }

    private MetaCB metaCB;


    /**
     * Fresh cells start with these defaults until a setter overwrites them.
     */
    private static class InfoCB {
        byte log2 = 3;
        byte ctDepth = 2; // 0...3

        byte predMode = 2; // 0,1,2
        byte partMode = 3; // 0..7

        boolean pcmFlag; // 0,1
        boolean cuTransquantBypass;

        byte qpY;
    }

    /**
     * Row-major grid. get shifts both coordinates by log2unitSize, e.g. unit log2 3 maps (20,9) to
     * cell (2,1), index 2 + width_in_units.
     */
    private static class MetaCB {
        final int width_in_units;
        final int height_in_units;
        final int log2unitSize;

        final InfoCB[] CBS;

        MetaCB(final int width, final int height, final int log2_units) {
            width_in_units = width;
            height_in_units = height;
            log2unitSize = log2_units;

            final int dim = Math.multiplyExact(width, height);
            CBS = new InfoCB[dim];

            for (int i = 0; i < dim; ++i) {
                CBS[i] = new InfoCB();
            }
        }

        InfoCB get(final int x, final int y) {
            final int unitX = x >> log2unitSize;
            final int unitY = y >> log2unitSize;

            return CBS[unitX + unitY * width_in_units];
        }
    }


    private MetaCTB metaCTB;

    private static class InfoCTB {
        int sliceAddrRS;
        int sliceHeaderIndex;

        InfoSAO infoSAO;

        boolean has_pcm_or_cu_transquant_bypass;


    }

    /**
     * Same layout as MetaCB, but with one cell per CTB.
     */
    private static class MetaCTB {

        final int width_in_units;
        final int height_in_units;
        final int log2unitSize;

        final InfoCTB[] CTBS;

        MetaCTB(final int width, final int height, final int log2_units) {

            width_in_units = width;
            height_in_units = height;
            log2unitSize = log2_units;

            final int dim = Math.multiplyExact(width, height);
            CTBS = new InfoCTB[dim];

            for (int i = 0; i < dim; ++i) {
                CTBS[i] = new InfoCTB();
            }
        }

        InfoCTB get(final int x, final int y) {
            final int unitX = x >> log2unitSize;
            final int unitY = y >> log2unitSize;

            return CTBS[unitX + unitY * width_in_units];
        }
    }


    /**
     * x and y here are CTB coordinates, not sample positions; getSliceAddrRS, setSaoInfo and
     * getSaoInfo work the same way.
     */
    void setSliceAddrRS(final int x, final int y, final int v) {
        final int idx = x + y * metaCTB.width_in_units;
        metaCTB.CTBS[idx].sliceAddrRS = v;
    }

    int getSliceAddrRS(final int x, final int y) {
        return metaCTB.CTBS[x + y * metaCTB.width_in_units].sliceAddrRS;
    }

    /**
     * ctbRS is a raster-scan CTB index: ctbY * width + ctbX.
     */
    private int getSliceAddrRsAtCtbRS(final int ctbRS) {
        return metaCTB.CTBS[ctbRS].sliceAddrRS;
    }

    /**
     * Unlike setSliceAddrRS, this takes a sample position and shifts it down to its CTB.
     */
    void setSliceHeaderIndex(final int x, final int y, final int v) {

        metaCTB.get(x, y).sliceHeaderIndex = v;
    }

    int getSliceHeaderIndexAtIndex(final int ctb) {
        return metaCTB.CTBS[ctb].sliceHeaderIndex;
    }

    void setSaoInfo(final int x, final int y, final InfoSAO info) {
        metaCTB.CTBS[x + y * metaCTB.width_in_units].infoSAO = info;
    }

    InfoSAO getSaoInfo(final int x, final int y) {
        return metaCTB.CTBS[x + y * metaCTB.width_in_units].infoSAO;
    }


    /* Trafo
     */

    private MetaTU metaTU;

    /**
     * One int per minimum transform block. Bit k records a split at transform depth k, and bit
     * 0x80 marks nonzero coefficients.
     */
    private static class MetaTU {
        final int width_in_units;
        final int height_in_units;
        final int log2unitSize;

        final int[] TUS;

        MetaTU(final int width, final int height, final int log2_units) {
            width_in_units = width;
            height_in_units = height;
            log2unitSize = log2_units;

            TUS = new int[Math.multiplyExact(width, height)];
        }

        int get(final int x, final int y) {
            final int unitX = x >> log2unitSize;
            final int unitY = y >> log2unitSize;

            return TUS[unitX + unitY * width_in_units];
        }

        void set(final int x, final int y, final int v) {
            final int unitX = x >> log2unitSize;
            final int unitY = y >> log2unitSize;

            TUS[unitX + unitY * width_in_units] = v;
        }


        /**
         * Zeroes every covered cell, which removes both the split bits and the 0x80 mark.
         */
        void clearBlk(final int x, final int y, final int log2BlkWidth) {
            final int tuX = x >> log2unitSize;
            final int tuY = y >> log2unitSize;
            final int width = 1 << (log2BlkWidth - log2unitSize);

            for (int tuy = tuY; tuy < tuY + width; ++tuy) {
                for (int tux = tuX; tux < tuX + width; ++tux) {
                    TUS[tux + tuy * width_in_units] = 0;
                }
            }
        }

    }

    /**
     * ORs in one bit per depth without clearing others, so splits at depths 0 and 1 leave 3. Only
     * the cell at (x,y) changes.
     */
    void setSplitTransformFlag(final int x, final int y, final int trafoDepth) {

        final int v = metaTU.get(x, y);
        metaTU.set(x, y, v | (1 << trafoDepth));
    }

    void clearSplitTransformFlags(final int x, final int y, final int log2BlkWidth) {
        this.metaTU.clearBlk(x, y, log2BlkWidth);
    }

    /**
     * Sets 0x80 in every covered cell and keeps any split bits already stored there.
     */
    void set_nonzero_coefficient(final int x, final int y, final int log2TrafoSize) {
        final int tuX = x >> metaTU.log2unitSize;
        final int tuY = y >> metaTU.log2unitSize;
        final int ww = 1 << (log2TrafoSize - metaTU.log2unitSize);


        for (int tuy = tuY; tuy < tuY + ww; ++tuy) {
            for (int tux = tuX; tux < tuX + ww; ++tux) {
                metaTU.TUS[tux + tuy * metaTU.width_in_units] |= 0x80;
            }
        }

    }

    /* Intra Prediction
     */

    int getIntraPredMode(final int x, final int y) {

        // Shifts the sample position to minimum prediction-block units before indexing the
        // row-major grid.
        final int unitX = x >> INTRA_PRED_MODES_LOG2UNIT;
        final int unitY = y >> INTRA_PRED_MODES_LOG2UNIT;

        return INTRA_PRED_MODES[unitX + unitY * INTRA_PRED_MODES_WIDTHUNIT];
    }

    int getIntraPredModeAtIndex(final int idx) {
        return INTRA_PRED_MODES[idx];
    }


    /**
     * PUidx is the caller's linear index of the block's top-left unit. Example: unit log2 2 and
     * block log2 3 give pbSize 2, writing PUidx, PUidx+1, PUidx+W and PUidx+W+1, where W is
     * INTRA_PRED_MODES_WIDTHUNIT.
     */
    void setIntraPredMode(final int PUidx, final int log2blkSize, final int mode) {
        final int pbSize = 1 << (log2blkSize - INTRA_PRED_MODES_LOG2UNIT);
        for (int y = 0; y < pbSize; ++y) {
            for (int x = 0; x < pbSize; ++x) {
                INTRA_PRED_MODES[PUidx + x + y * INTRA_PRED_MODES_WIDTHUNIT] = mode;
            }
        }
    }


    int getIntraPredModeC(final int x, final int y) {

        final int unitX = x >> INTRA_PRED_MODES_C_LOG2UNIT;
        final int unitY = y >> INTRA_PRED_MODES_C_LOG2UNIT;

        final int value = INTRA_PRED_MODES_C[unitX + unitY * INTRA_PRED_MODES_C_WIDTHUNIT];

        // The mask drops the 0x80 flag and keeps modes up to 63.
        return value & 0x3f;
    }

    boolean isIntraPredModeC_Mode4(final int x, final int y) {

        final int unitX = x >> INTRA_PRED_MODES_C_LOG2UNIT;
        final int unitY = y >> INTRA_PRED_MODES_C_LOG2UNIT;

        final int value = INTRA_PRED_MODES_C[unitX + unitY * INTRA_PRED_MODES_C_WIDTHUNIT];

        return (value & 0x80) != 0;
    }

    /**
     * Derives the linear index from sps.Log2MinPuSize and PicWidthInMinPus, the same unit and
     * width allocateImage gave this grid.
     */
    void setIntraPredModeC(final int x0, final int y0, final int log2blkSize, final int mode, final boolean isMode4) {
        // the mode-4 flag is kept in bit 0x80 next to the mode value
        int combinedValue = mode;
        if (isMode4)
            combinedValue |= 0x80;

        final int pbSize = 1 << (log2blkSize - INTRA_PRED_MODES_C_LOG2UNIT);
        final int PUidx = (x0 >> sps.Log2MinPuSize) + (y0 >> sps.Log2MinPuSize) * sps.PicWidthInMinPus;
        for (int y = 0; y < pbSize; ++y) {
            for (int x = 0; x < pbSize; ++x) {
                final int idx = PUidx + x + y * INTRA_PRED_MODES_C_WIDTHUNIT;
                INTRA_PRED_MODES_C[idx] = combinedValue;
            }
        }
    }


    /**
     * Z-scan order availability of a neighbouring block.
     */
    boolean availableZscan(final int xCurr, final int yCurr, final int xN, final int yN) {

        // A neighbour outside the picture is never available.
        if (xN < 0 || yN < 0 || xN >= Width || yN >= Height)
            return false;

        // Both positions map to the parameter set's z-scan address of their minimum transform
        // block. A neighbour with a larger address comes later in decoding order and is reported
        // unavailable.
        final int minBlockAddrN = pps.MinTbAddrZS[(xN >> sps.Log2MinTrafoSize) +
                ((yN >> sps.Log2MinTrafoSize) * sps.PicWidthInTbsY)];

        final int minBlockAddrCurr = pps.MinTbAddrZS[(xCurr >> sps.Log2MinTrafoSize) +
                ((yCurr >> sps.Log2MinTrafoSize) * sps.PicWidthInTbsY)];


        if (minBlockAddrN > minBlockAddrCurr)
            return false;

        // CTB coordinates are needed because getSliceAddrRS indexes the CTB grid directly.
        final int xCurrCtb = xCurr >> sps.Log2CtbSizeY;
        final int yCurrCtb = yCurr >> sps.Log2CtbSizeY;
        final int xNCtb = xN >> sps.Log2CtbSizeY;
        final int yNCtb = yN >> sps.Log2CtbSizeY;


        // only available, if both belong to the same slice and tile
        return (getSliceAddrRS(xCurrCtb, yCurrCtb) == getSliceAddrRS(xNCtb, yNCtb)) &&
                (pps.TileIdRS[xCurrCtb + yCurrCtb * sps.PicWidthInCtbsY] ==
                        pps.TileIdRS[xNCtb + yNCtb * sps.PicWidthInCtbsY]);

    }


    /**
     * Availability of the CTB containing a neighbouring luma position.
     */
    boolean checkCTBavailable(final int xC, final int yC, final int xN, final int yN) {

        // Unlike availableZscan, there is no decoding-order test; only picture bounds, slice
        // address and tile id are compared, all per CTB.
        if (xN < 0 || yN < 0 || xN >= Width || yN >= Height)
            return false;

        final int current_ctbAddrRS = lumaPosToCtbAddrRS(xC, yC);
        final int neighbor_ctbAddrRS = lumaPosToCtbAddrRS(xN, yN);

        // only available, if both belong to the same slice and tile
        return (getSliceAddrRsAtCtbRS(current_ctbAddrRS) == getSliceAddrRsAtCtbRS(neighbor_ctbAddrRS)) &&
                (pps.TileIdRS[current_ctbAddrRS] == pps.TileIdRS[neighbor_ctbAddrRS]);


    }

    /**
     * Example: Log2CtbSizeY 6 and 30 CTBs per row map (130,70) to CTB (2,1), address 32.
     */
    private int lumaPosToCtbAddrRS(final int x, final int y) {

        final int ctbX = x >> sps.Log2CtbSizeY;
        final int ctbY = y >> sps.Log2CtbSizeY;

        return ctbY * sps.PicWidthInCtbsY + ctbX;
    }

    /**
     * Luma returns 0 and chroma returns SubWidthC-1, e.g. 1 when SubWidthC is 2.
     */
    int getChromaShiftW(final int cIdx) {
        return (cIdx != 0) ? (sps.SubWidthC - 1) : 0;
    }

    int getChromaShiftH(final int cIdx) {
        return (cIdx != 0) ? (sps.SubHeightC - 1) : 0;
    }

    /**
     * Returns the stored array itself, so writes go straight into the picture. Chroma entries are
     * null for chroma type 0.
     */
    int[] getImagePlane(final int cIdx) {
        return planes[cIdx];
    }

    int getChromaFormat() {
        return chroma_format;
    }

}
