/*
 * Decodes HEVC slice data for a HEIC image. Parameter-set payloads are parsed into Vps, Sps and
 * Pps, and readSlice parses a slice segment header and then walks the slice's coding tree units in
 * tile-scan order, either as one stream or as WPP rows or tiles cut from entry points. Each CTU
 * flows from SAO parameters through the coding quadtree, coding units, transform tree and
 * transform units to residual coefficients, which are dequantized, inverse-transformed and added
 * onto the intra prediction held in img. The CABAC decoder, the context table and many per-block
 * fields are shared mutable state, so calls must follow bitstream order, and readSps must run
 * before readPps.
 */
package com.fenrevia.image.heic.common;

import java.util.Arrays;

/**
 * Single mutable decoding state: scratch buffers are allocated once in the constructor and reused
 * for every block, and per-CU, per-TU and quantization values live in fields, so one instance can
 * only decode one substream at a time.
 */
final class Ctx {

    /**
     * Debug printer for decoded syntax element values; the read_* methods call it only while
     * debugU is set.
     */
    class CB {

        private void put(String val, int v) {
            // Prints a marker, the element name and its value on one line so traces from two
            // decoder runs can be compared.
            System.out.println("###### " + val + ' ' + v);
        }
    }


    /**
     * Remaps a derived chroma intra mode (index 0 to 34) when ChromaArrayType is 2; readCU applies
     * it after mapChromaPredMode and before storing the chroma mode.
     */
    private static final byte[] MAP_CHROMA_422 = {0, 1, 2, 2, 2, 2, 3, 5, 7, 8, 10, 11, 13, 15, 16, 18, 19, 20, 21, 22, 23, 23, 24, 24, 25, 25, 26, 27, 27, 28, 28, 29, 29, 30, 31};

    /**
     * Chroma modes chosen by intra_chroma_pred_mode values 0 to 3; 26, 10 and 1 are the vertical,
     * horizontal and DC modes named in this class's comments, and value 4 never indexes this
     * table.
     */
    private static final int[] CCAND = {0, 26, 10, 1};

    private Vps vps;

    private Pps pps;

    /**
     * Package-visible so that code outside this class can read picture dimensions after readSps.
     */
    Sps sps;

    /**
     * Bitstream over the current slice NAL payload; WPP and tile substreams copy byte ranges out
     * of it starting at its current position p.
     */
    private Bitstream reader;

    /**
     * Assigned from outside this class; it carries the sample planes, per-block metadata, CTB
     * addresses and the stored WPP context rows that every stage reads and writes.
     */
    HImg img;

    /**
     * Current CABAC context models. decodeSubstream and initialize_CABAC_at_slice_segment_start
     * replace it with a stored table by reference, so decoding after such an assignment updates
     * that stored object itself.
     */
    private CtxTbl ctxTbl = new CtxTbl();

    /**
     * One arithmetic decoder reused for every substream; initDecoder binds it to a byte range and
     * initDecoder2 restarts decoding at a substream or PCM boundary.
     */
    private final Cabac cabac = new Cabac();

    private final IntraPred intraPred = new IntraPred();

    // per-CTU state
    private int cu_transquant_bypass_flag;

    /**
     * Per-component transform_skip_flag: reset in readTU, set by residualCoding, then read by
     * decodeTU and scaleCoefficients for the same component; cu_transquant_bypass_flag above holds
     * the current CU's bypass flag the same way.
     */
    private final int[] transform_skip_flag = new int[3];

    /**
     * Explicit RDPCM flag and direction (next field) for the block last passed to residualCoding;
     * decodeTU maps a nonzero direction to vertical mode 2 and zero to horizontal mode 1.
     */
    private int explicit_rdpcm_flag;

    private int explicit_rdpcm_dir;

    /**
     * These three fields carry state between successive read_coeff_abs_level_greater1_flag calls
     * inside one residualCoding run, which zeroes them first; lastInvocation_ctxSet also selects
     * the greater2 context.
     */
    private int lastInvocation_greater1Ctx;

    private int lastInvocation_coeff_abs_level_greater1_flag;

    private int lastInvocation_ctxSet;

    /**
     * Dense nT by nT coefficient buffers, one per transform size. scaleCoefficients scatters
     * sparse coefficients in, transforms, then zeroes exactly those positions, so each buffer is
     * all zeros between calls.
     */
    private final int[] coeffBuf4, coeffBuf8, coeffBuf16, coeffBuf32;

    /**
     * Per-component sparse coefficient levels in decoding order, filled by residualCoding;
     * coeffPos holds their raster positions x + y * nT and nCoeff their count.
     */
    private final int[][] coeffList;

    private final int[][] coeffPos;

    private final int[] nCoeff;

    CB codemap = new CB();

    static boolean debugU = false;

    /**
     * Luma residual of the current transform unit, kept so that chroma cross-component prediction
     * can add a scaled copy of it.
     */
    private final int[] residual_luma;

    /**
     * One entry per 4x4 sub-block of a TB up to 32x32: bit 0 is set when the sub-block to the
     * right is coded and bit 1 when the one below is coded; the value selects significance and
     * coded_sub_block_flag contexts.
     */
    private final int[] coded_sub_block_neighbors;

    /**
     * Scratch for the at most 16 coefficients of one sub-block, indexed in decoding order; this
     * and the next three arrays are cleared for every sub-block.
     */
    private final short[] coeff_value;

    private final int[] coeff_scan_pos;

    private final int[] coeff_sign;

    private final int[] coeff_has_max_base_level;

    /**
     * Origin of the quantization group currently being decoded, -1 after initThread so the first
     * group always counts as new; currentQPY holds the QPY last derived and becomes the predictor
     * when the group changes.
     */
    private int currentQG_x = 0, currentQG_y = 0; // Current quantization group
    // position.

    private int currentQPY;

    /**
     * Luma QP plus QpBdOffsetY, clamped at zero; with the two chroma values below it is the qP
     * used by scaleCoefficients.
     */
    private int qPYPrime;

    private int qPCbPrime;

    private int qPCrPrime;

    private int lastQPYinPreviousQG;

    /**
     * Scratch arrays passed to the DST and to each DCT size in transform_coefficients.
     */
    private final int[] dstG;

    private final int[] dctG4, dctG8, dctG16, dctG32;

    /**
     * Rice parameter statistics for persistent_rice_adaptation, indexed by sbType in
     * residualCoding and zeroed by initCabacModels.
     */
    private final int[] StatCoeff;

    /**
     * Header of the slice segment being decoded; replaced by each readSlice call.
     */
    private Ssh ssh;

    Ctx() {
        // Every buffer is sized for the largest 32x32 transform so no decoding step has to
        // allocate per block except chroma residuals.
        StatCoeff = new int[4];

        // helper variables

        coeffBuf4 = new int[4*4+8];
        // Each buffer has eight entries beyond nT * nT; only the first nT * nT positions are
        // addressed by coefficient positions here.
        coeffBuf8 = new int[8*8+8];
        coeffBuf16 = new int[16*16+8];
        coeffBuf32 = new int[32*32+8];

        coeffList = new int[3][32 * 32];
        coeffPos = new int[3][32 * 32];
        nCoeff = new int[3];
        residual_luma = new int[32 * 32];
        coded_sub_block_neighbors = new int[8 * 8];
        coeff_value = new short[16];
        coeff_scan_pos = new int[16];
        coeff_sign = new int[16];
        coeff_has_max_base_level = new int[16];

        // decoder helper state

        dstG = new int[4*4];
        // The DCT scratch arrays match each transform's sample count and are reused for every
        // transform of that size.
        dctG4 = new int[4*4];
        dctG8 = new int[8*8];
        dctG16 = new int[16*16];
        dctG32 = new int[32*32];
    }

    /**
     * Prepares for a new substream: clears the coefficient buffers, marks the quantization group
     * as unset and, unless the segment starts at CTB 0, seeds currentQPY with the QPY at the
     * bottom-right sample of the CTB preceding the segment in tile-scan order.
     */
    private void initThread() {
        Arrays.fill(coeffBuf4, 0);
        Arrays.fill(coeffBuf8, 0);
        Arrays.fill(coeffBuf16, 0);
        Arrays.fill(coeffBuf32, 0);

        // set current quantization group position to off slice
        currentQG_x = -1;
        // With -1 no real group origin matches, so decodeQuantizationParameters copies currentQPY
        // into lastQPYinPreviousQG on the first CU.
        currentQG_y = -1;

        if (ssh.slice_segment_address > 0) {
            // The tile-scan predecessor of the segment's first CTB, converted back to raster order
            // to get its column and row.
            int prevCtb = pps.CtbAddrTStoRS[pps.CtbAddrRStoTS[ssh.slice_segment_address] - 1];
            int ctbX = prevCtb % sps.PicWidthInCtbsY;
            int ctbY = prevCtb / sps.PicWidthInCtbsY;

            // Last sample inside that CTB, for example column 2 with Log2CtbSizeY 6 gives (3 << 6)
            // - 1 = 191; the next two lines clamp it into a partial CTB at the picture edge.
            int x = ((ctbX + 1) << sps.Log2CtbSizeY) - 1;
            int y = ((ctbY + 1) << sps.Log2CtbSizeY) - 1;

            x = Math.min(x, img.Width - 1);
            y = Math.min(y, img.Height - 1);

            currentQPY = img.getQPY(x, y);
        }
    }

    void readVps(final byte[] data) {
        vps = new Vps();
        // The image is passed so that parameter-set parsing can record values on it.
        vps.readVps(new Bitstream(data), img);
    }

    void readSps(final byte[] data) {
        sps = new Sps();
        sps.readSps(new Bitstream(data), img);
    }

    void readPps(final byte[] data) {
        pps = new Pps();
        pps.readPps(new Bitstream(data), img, sps);
        // The image is sized from both parameter sets, so a PPS must follow the SPS it refers to.
        img.allocateImage(sps, pps);
    }
    /**
     * Parses the slice segment header and, when its data is to be decoded, registers the header on
     * the image and dispatches the slice data to the WPP, tile or single-stream decoder.
     */
    void readSlice(final Nal nal) {

        ssh = new Ssh();
        reader = new Bitstream(nal.rbsp);
        // A false result means the header parse stopped short of slice data, so nothing more is
        // read from this NAL.
        boolean readFurther = ssh.readSsh(reader, img, sps, pps, nal.nal_unit_type, nal.nuh_layer_id);

        if (!readFurther) {
            return;
        }

        img.addSliceSegmentHeader(ssh);

        // Slice data starts on a byte boundary after the header.
        reader.readByteAlignment();

        // WPP is tested first, so a PPS enabling both WPP and tiles goes through decodeWPP.
        boolean isWpp = pps.entropy_coding_sync_enabled_flag != 0;
        boolean isTile = pps.tiles_enabled_flag != 0;
        if (isWpp) {
            decodeWPP();
        } else if (isTile) {
            decodeTILE();
        } else {
            decodeSequence();
        }
    }

    /**
     * Decodes CTUs from the current CABAC position until the slice segment ends (returns 0), a
     * tile or WPP row boundary starts a new substream (returns 1 after restarting CABAC), or an
     * address, storage or termination check fails (returns 2).
     */
    private int decodeSubstream(boolean first_independent_substream) {

        int ctbW = sps.PicWidthInCtbsY;
        // A WPP substream that starts a CTB row below the first loads the contexts saved after the
        // second CTB of the row above; in a picture only one CTB wide there is no such CTB, so the
        // contexts are reinitialised.
        if (!first_independent_substream && pps.entropy_coding_sync_enabled_flag != 0 && img.CtbY >= 1) {
            if (img.CtbX == 0) {
                if (sps.PicWidthInCtbsY > 1) {
                    // ctx_models is keyed by row and prefilled from 0, so its size bounds the rows
                    // that can hold a saved table.
                    if (img.CtbY - 1 >= img.ctx_models.size()) {
                        return 2;
                    }
                    ctxTbl = img.ctx_models.get(img.CtbY - 1);
                } else {
                    initCabacModels();
                }
            }
        }

        for (;;) {
            // read CTU
            int ctbx = img.CtbX;
            int ctby = img.CtbY;

            // Guards against a CTB address outside the PPS scan tables, which would throw on the
            // next lookups.
            if (img.CtbX + img.CtbY * ctbW >= pps.CtbAddrRStoTS.length) {
                return 2;
            }

            if (ctbx >= sps.PicWidthInCtbsY || ctby >= sps.PicHeightInCtbsY) {
                return 2;
            }

            readCTU();

            // Once the second CTB of a row (ctbx 1) is decoded its contexts are snapshotted for
            // the row below; the last row has no successor, so nothing is stored for it.
            if (pps.entropy_coding_sync_enabled_flag != 0) {
                if (ctbx == 1 && ctby < sps.PicHeightInCtbsY - 1) {
                    if (img.ctx_models.size() <= ctby) {
                        return 2;
                    }
                    img.ctx_models.put(ctby, ctxTbl.deepCopy());
                }
            }

            // end_of_slice_segment_flag is read with the terminating bin after every CTU.
            int end_of_slice_segment_flag = cabac.decodeTermBit();
            // A following dependent slice segment continues from these contexts, so a deep copy is
            // kept on the header.
            if ((end_of_slice_segment_flag != 0) && (pps.dependent_slice_segments_enabled_flag != 0)) {
                ssh.ctx_model_storage = ctxTbl.deepCopy();
                ssh.ctx_model_storage_defined = true;
            }

            // The row is recorded before advancing so a WPP row change can be detected against the
            // new position.
            int lastCtbY = img.CtbY;
            boolean endOfPicture = advanceCtbAddr();
            // Running off the last CTB without an end-of-segment flag leaves the picture
            // inconsistent, so decoding stops.
            if ((endOfPicture) && (end_of_slice_segment_flag == 0)) {
                System.out.println("@@@@@@ : error ending picture");
                return 2;  // break out of loop (at end of picture)
            }

            // end of slice segment reached
            if (end_of_slice_segment_flag != 0) {
                return 0;
            }

            // re-initialize CABAC
            if (end_of_slice_segment_flag == 0) {
                // CtbAddrInTS was just incremented, so index CtbAddrInTS - 1 is the CTB decoded
                // last and the comparison detects entering a new tile.
                boolean tileBoundary = pps.tiles_enabled_flag != 0 && (pps.TileId[img.CtbAddrInTS] != pps.TileId[img.CtbAddrInTS - 1]);
                boolean wppRowBoundary = (pps.entropy_coding_sync_enabled_flag != 0) && (lastCtbY != img.CtbY);
                if (tileBoundary || wppRowBoundary) {
                    // read End-of-Substream Bit
                    if (cabac.decodeTermBit() == 0) {
                        return 2;
                    }

                    // Arithmetic decoding restarts at the next substream bytes, and the caller
                    // decides how to set up contexts from the return value 1.
                    cabac.initDecoder2();
                    return 1; // substream start ... new job
                }
            }
        }
    }

    /**
     * Moves one CTB forward in tile-scan order and refreshes the raster address and coordinates;
     * returns true past the last CTB.
     */
    private boolean advanceCtbAddr() {
        img.CtbAddrInTS++;
        return setCtbAddrFromTS();
    }

    // return true if at end of image
    private boolean setCtbAddrFromTS() {

        // Past the end, CtbAddrInRS is set to PicSizeInCtbsY, which puts CtbY one row below the
        // picture; for example 4 CTBs wide and 12 in total gives CtbX 0 and CtbY 3.
        if (img.CtbAddrInTS < sps.PicSizeInCtbsY) {
            img.CtbAddrInRS = pps.CtbAddrTStoRS[img.CtbAddrInTS];
            img.CtbX = img.CtbAddrInRS % sps.PicWidthInCtbsY;
            img.CtbY = img.CtbAddrInRS / sps.PicWidthInCtbsY;
            return false;
        } else {
            img.CtbAddrInRS = sps.PicSizeInCtbsY;
            img.CtbX = img.CtbAddrInRS % sps.PicWidthInCtbsY;
            img.CtbY = img.CtbAddrInRS / sps.PicWidthInCtbsY;
            return true;
        }
    }

    /**
     * Single-stream path: positions on the first CTB, sets up contexts and CABAC once, then
     * decodes substreams until one returns 0 or 2, resetting contexts at each tile change.
     */
    private void readSsd() {
        setCtbAddrFromTS();

        initialize_CABAC_at_slice_segment_start();
        cabac.initDecoder2();
        // Only an independent segment's first substream skips loading WPP row contexts in
        // decodeSubstream.
        boolean first_slice_substream = ssh.dependent_slice_segment_flag == 0;

        for (;;) {
            int result = decodeSubstream(first_slice_substream);
            if (result == 0 || result == 2) {
                break;
            }

            first_slice_substream = false;

            if (pps.tiles_enabled_flag != 0) {
                /* reset CABAC context for every tile change */
                initCabacModels();
            }
        }
    }

    /**
     * Runs one substream already bound in cabac. For tiles (TASKSLICE) every non-first substream
     * starts from freshly initialised contexts; for WPP rows a non-first substream keeps ctxTbl so
     * decodeSubstream can load the row above's snapshot.
     */
    private void work(final int type, final boolean firstSliceSubstream) {
        if (type == Type.TASKSLICE) {
            setCtbAddrFromTS();

            if (firstSliceSubstream) {
                initialize_CABAC_at_slice_segment_start();
            } else {
                initCabacModels();
            }

            cabac.initDecoder2();
            decodeSubstream(firstSliceSubstream);
        } else {
            setCtbAddrFromTS();

            if (firstSliceSubstream) {
                initialize_CABAC_at_slice_segment_start();
            }

            cabac.initDecoder2();
            // A dependent segment's first substream is not independent, so its first row may still
            // inherit WPP contexts.
            boolean firstIndependentSubstream = (firstSliceSubstream && (ssh.dependent_slice_segment_flag == 0));
            decodeSubstream(firstIndependentSubstream);
        }
    }

    private void decodeSequence() {
        // The segment address is in raster order but decoding walks tile-scan order.
        img.CtbAddrInTS = pps.CtbAddrRStoTS[ssh.slice_segment_address];

        initThread();
        // The whole rest of the payload forms one CABAC stream.
        cabac.initDecoder(reader, reader.byteRemaining());

        // if this is the first slice in the picture, create CTB rows and initialize CTB row headers
        if(pps.entropy_coding_sync_enabled_flag != 0){
            // The first slice of the picture creates one empty context slot per row index below
            // PicHeightInTbsY; later slices reuse them.
            if (ssh.first_slice_segment_in_pic_flag != 0) {
                for (int i=0;i<sps.PicHeightInTbsY;i++) {
                    if (!img.ctx_models.containsKey(i)) {
                        img.ctx_models.put(i, new CtxTbl());
                    }
                }
            }
        }

        readSsd();
    }

    /**
     * Decodes each WPP entry point as one CTB row: the first starts at the segment address, later
     * ones at column 0 of the following rows, each with its own CABAC decoder over a copied byte
     * range.
     */
    private void decodeWPP() {
        // num_entry_point_offsets offsets split the data into one more substream than offsets.
        int nRows = ssh.num_entry_point_offsets + 1;
        int ctbsWidth = sps.PicWidthInCtbsY;

        // if this is the first slice in the picture, create CTB rows and initialize CTB row headers
        if (ssh.first_slice_segment_in_pic_flag != 0) {
            // Same per-row slot creation as in decodeSequence; decodeSubstream fails with 2 when a
            // needed row slot is absent.
            for (int i=0;i<sps.PicHeightInTbsY;i++) {
                if (!img.ctx_models.containsKey(i)) {
                    img.ctx_models.put(i, new CtxTbl());
                }
            }
        }

        int ctbAddrRS = ssh.slice_segment_address;
        int ctbRow = ctbAddrRS / ctbsWidth;

        for (int entryPt = 0; entryPt < nRows; entryPt++) {
            if (entryPt > 0) {
                ctbRow++;
                ctbAddrRS = ctbRow * ctbsWidth;
            } else if ((nRows > 1) && (ctbAddrRS % ctbsWidth != 0)) {
                return;
            }

            img.CtbAddrInTS = pps.CtbAddrRStoTS[ctbAddrRS];
            initThread();

            // Create substream
            int dataStart = (entryPt == 0) ? 0 : ssh.entry_point_offset[entryPt - 1];
            // entry_point_offset values are used as byte positions relative to reader.p, so
            // substream k spans offset[k-1] to offset[k] and the last runs to the end; offsets 120
            // and 250 with 400 bytes give 0-120, 120-250 and 250-400.
            int dataEnd = (entryPt == nRows - 1) ? reader.byteRemaining() : ssh.entry_point_offset[entryPt];

            if (!isValidSubstreamRange(dataStart, dataEnd)) {
                return;
            }

            // Copying gives each CABAC decoder a buffer that ends exactly at its substream end.
            byte[] temp = new byte[dataEnd - dataStart];
            System.arraycopy(reader.data, reader.p + dataStart, temp, 0, temp.length);
            Bitstream stream = new Bitstream(temp);
            cabac.initDecoder(stream, temp.length);

            work(Type.TASKCTB, entryPt == 0);
        }
    }

    /**
     * Decodes each entry point as one tile: the first starts at the segment address and each later
     * one at the top-left CTB of the next tile ID, found from the column and row boundary tables.
     */
    private void decodeTILE() {
        int ctbAddrRS = ssh.slice_segment_address;
        int tileID = pps.TileIdRS[ctbAddrRS];
        int nTiles = ssh.num_entry_point_offsets + 1;
        int ctbsWidth = sps.PicWidthInCtbsY;

        for (int entryPt = 0; entryPt < nTiles; entryPt++) {
            if (entryPt > 0) {
                tileID++;
                // Stops once the tile ID passes the last tile of the picture.
                if (tileID >= pps.num_tile_columns * pps.num_tile_rows) {
                    return;
                }

                // Tile IDs run in raster order over the tile grid; with 3 tile columns, tile 4 is
                // column 1, row 1, so it starts at colBd[1], rowBd[1].
                int ctbX = pps.colBd[tileID % pps.num_tile_columns];
                int ctbY = pps.rowBd[tileID / pps.num_tile_columns];
                ctbAddrRS = ctbY * ctbsWidth + ctbX;
            }

            img.CtbAddrInTS = pps.CtbAddrRStoTS[ctbAddrRS];
            initThread();

            // Create substream
            int dataStart = (entryPt == 0) ? 0 : ssh.entry_point_offset[entryPt - 1];
            int dataEnd = (entryPt == nTiles - 1) ? reader.byteRemaining() : ssh.entry_point_offset[entryPt];

            if (!isValidSubstreamRange(dataStart, dataEnd)) {
                return;
            }

            byte[] temp = new byte[dataEnd - dataStart];
            System.arraycopy(reader.data, reader.p + dataStart, temp, 0, temp.length);
            Bitstream stream = new Bitstream(temp);
            cabac.initDecoder(stream, temp.length);

            work(Type.TASKSLICE, (entryPt == 0));
        }
    }

    /**
     * Accepts a substream range only when it is ordered, lies within the remaining bytes and,
     * computed in long to avoid int overflow, ends inside the underlying array.
     */
    private boolean isValidSubstreamRange(int dataStart, int dataEnd) {
        return dataStart >= 0 && dataEnd >= dataStart && dataEnd <= reader.byteRemaining()
                && reader.p >= 0 && (long) reader.p + dataEnd <= reader.data.length;
    }

    /**
     * Sets up contexts for a segment start: a dependent segment inherits the table its predecessor
     * stored at its end, unless it begins a tile, where contexts restart; independent segments
     * always restart. Returns false when the predecessor's header or stored table is unavailable.
     */
    private boolean initialize_CABAC_at_slice_segment_start() {
        if (ssh.dependent_slice_segment_flag != 0) {
            // The CTB just before this segment in tile-scan order identifies the header whose
            // stored contexts are inherited.
            int prevCtb = pps.CtbAddrTStoRS[pps.CtbAddrRStoTS[ssh.slice_segment_address] - 1];
            int sliceIdx = img.getSliceHeaderIndexAtIndex(prevCtb);
            if (sliceIdx >= img.slices.size()) {
                return false;
            }
            Ssh prevCtbHdr = img.slices.get(sliceIdx);

            if (pps.isTileStartCTB(ssh.slice_segment_address % sps.PicWidthInCtbsY, ssh.slice_segment_address / sps.PicWidthInCtbsY, img)) {
                initCabacModels();
            } else {
                if (!prevCtbHdr.ctx_model_storage_defined) {
                    return false;
                }
                // The stored table is taken by reference, and StatCoeff is not reset on this
                // branch.
                ctxTbl = prevCtbHdr.ctx_model_storage;
            }
        } else {
            initCabacModels();
        }
        return true;
    }

    /**
     * Decodes one CTU at the current CTB address: records which slice owns it, reads SAO
     * parameters if the slice enables SAO for any component, then parses the coding quadtree from
     * the full CTB size at depth 0.
     */
    private void readCTU() {
        int xCtb = img.CtbAddrInRS % sps.PicWidthInCtbsY;
        int yCtb = img.CtbAddrInRS / sps.PicWidthInCtbsY;
        int xCtbPixels = xCtb << sps.Log2CtbSizeY;
        int yCtbPixels = yCtb << sps.Log2CtbSizeY;

        // Neighbour availability and merge checks in later CTUs look up these ownership records.
        img.setSliceAddrRS(xCtb, yCtb, ssh.SliceAddrRS);
        img.setSliceHeaderIndex(xCtbPixels, yCtbPixels, ssh.sliceIndex);

        // SAO

        if (ssh.slice_sao_luma_flag != 0 || ssh.slice_sao_chroma_flag != 0) {
            read_sao(xCtb, yCtb);
        }

        int ctDepth = 0;
        readCQT(xCtbPixels, yCtbPixels, sps.Log2CtbSizeY, ctDepth);
    }

    // read CQT
    private void readCQT(int x0, int y0, int log2CbSize, int ctDepth) {
        if (debugU) {
            System.out.println("CQT: " + x0 + ' ' + y0 + " D:" + ctDepth);
        }

        final int split_flag;
        // Example: picture width 1000 and a 64 block at x0 960 ends at 1024 > 1000, so it is
        // split; its child at x1 992 starts inside and is decoded, while children starting at or
        // past the edge are skipped below.
        if (x0 + (1 << log2CbSize) <= sps.pic_width_in_luma_samples && y0 + (1 << log2CbSize) <= sps.pic_height_in_luma_samples && log2CbSize > sps.Log2MinCbSizeY) {
            split_flag = read_split_cu_flag(x0, y0, ctDepth);
        } else if (log2CbSize > sps.Log2MinCbSizeY) {
            split_flag = 1;
        } else {
            split_flag = 0;
        }

        //QP changes
        if (pps.cu_qp_delta_enabled_flag != 0 && (log2CbSize >= pps.Log2MinCuQpDeltaSize)) {
            // Entering a block at least as large as a quantization group reopens cu_qp_delta
            // coding, so the first TU with residual in the group reads a new delta.
            img.IsCuQpDeltaCoded = false;
            img.CuQpDelta = 0;
        }

        if (ssh.cu_chroma_qp_offset_enabled_flag != 0 && (log2CbSize >= pps.Log2MinCuChromaQpOffsetSize)) {
            img.IsCuChromaQpOffsetCoded = false;
        }

        if (split_flag != 0) {
            int x1 = x0 + (1 << (log2CbSize - 1));
            int y1 = y0 + (1 << (log2CbSize - 1));

            // Children are visited in z-order; this order is the bitstream order and what later
            // neighbour lookups rely on.
            readCQT(x0, y0, log2CbSize - 1, ctDepth + 1);

            if (x1 < sps.pic_width_in_luma_samples)
                readCQT(x1, y0, log2CbSize - 1, ctDepth + 1);

            if (y1 < sps.pic_height_in_luma_samples)
                readCQT(x0, y1, log2CbSize - 1, ctDepth + 1);

            if (x1 < sps.pic_width_in_luma_samples && y1 < sps.pic_height_in_luma_samples)
                readCQT(x1, y1, log2CbSize - 1, ctDepth + 1);
        } else {
            // Leaf depth is stored for the split_cu_flag context of later neighbouring blocks.
            img.setCTDepth(x0, y0, log2CbSize, ctDepth);

            readCU(x0, y0, log2CbSize);
        }
    }

    /**
     * Decodes one coding unit: QP prediction, transquant bypass, skip, prediction mode,
     * partitioning, then either PCM samples or intra modes followed by the transform tree.
     */
    private void readCU(int x0, int y0, int log2CbSize) {
        if (debugU) {
            System.out.println("\t\tCU " + x0 + ' ' + y0);
        }

        img.setLog2CbSize(x0, y0, log2CbSize);
        img.clearSplitTransformFlags(x0, y0, log2CbSize);

        int nCbS = 1 << log2CbSize;
        // QPY is derived before any delta is read so a CU without residual still stores a QP;
        // readTU derives it again after reading a delta.
        decodeQuantizationParameters(x0, y0, x0, y0);

        if (pps.transquant_bypass_enabled_flag != 0) {
            cu_transquant_bypass_flag = read_cu_transquant_bypass_flag();
            if (cu_transquant_bypass_flag != 0) {
                img.set_cu_transquant_bypass(x0, y0, log2CbSize);
            }
        } else {
            cu_transquant_bypass_flag = 0;
        }

        int cu_skip_flag = 0;
        if (ssh.slice_type != 2) {
            cu_skip_flag = read_cu_skip_flag(x0, y0);
        }

        int IntraSplitFlag = 0;

        if (cu_skip_flag != 0) {
            // Skip Prediction Unit
            System.out.println("Decoding prediction unit for MOTION");
        } else
        {
            byte cuPredMode;

            if (ssh.slice_type != 2) {
                int pred_mode_flag = read_pred_mode_flag();
                // pred_mode_flag 1 selects intra (0), 0 selects inter (1).
                cuPredMode = pred_mode_flag != 0 ? (byte) 0/*MODE_INTRA*/ : 1/*MODE_INTER*/;
            } else {
                cuPredMode = 0;/*MODE_INTRA*/
            }

            img.setPredMode(x0, y0, log2CbSize, cuPredMode);

            int PartMode;
            // part_mode is read for inter CUs and for intra CUs of minimum size; larger intra CUs
            // are 2Nx2N.
            if (cuPredMode != 0/*MODE_INTRA*/ || log2CbSize == sps.Log2MinCbSizeY) {
                PartMode = decode_part_mode(cuPredMode);

                // Intra NxN forces the transform tree to split at depth 0 and allows one extra
                // transform depth.
                IntraSplitFlag = (PartMode == 3 && cuPredMode == 0/*MODE_INTRA*/) ? 1 : 0;
            } else {
                PartMode = 0/*PART_2Nx2N*/;
            }

            img.setPartMode(x0, y0, PartMode);

            boolean pcm_flag = false;
            if (cuPredMode == 0/*MODE_INTRA*/) {
                if (PartMode == 0/*PART_2Nx2N*/ && sps.pcm_enabled_flag != 0 && log2CbSize >= sps.Log2MinIpcmCbSizeY && log2CbSize <= sps.Log2MaxIpcmCbSizeY) {
                    // pcm_flag is coded with the terminating bin.
                    pcm_flag = cabac.decodeTermBit() != 0;
                }

                if (pcm_flag) {
                    img.setPcmFlag(x0, y0, log2CbSize);
                    readPcm(x0, y0, log2CbSize);
                } else {
                    // NxN gives four prediction blocks of half size, for example nCbS 8 gives
                    // pbOffset 4 and a 2x2 loop; 2Nx2N gives one block.
                    int pbOffset = (PartMode == 3/*PART_NxN*/) ? (nCbS / 2) : nCbS;
                    int log2IntraPredSize = (PartMode == 3/*PART_NxN*/) ? (log2CbSize - 1) : log2CbSize;

                    // Prev intra luma prediction flag
                    int[] prev_intra_luma_pred_flag = new int[4];
                    // All prev_intra_luma_pred_flag bins precede the mpm_idx and rem modes in the
                    // bitstream, so they are read in a separate first pass.
                    int idx = 0;
                    for (int j = 0; j < nCbS; j += pbOffset) {
                        for (int i = 0; i < nCbS; i += pbOffset) {
                            prev_intra_luma_pred_flag[idx++] = read_prev_intra_luma_pred_flag();
                        }
                    }

                    // Most probable mode
                    int[] mpm_idx = new int[4];
                    int[] rem_intra_luma_pred_mode = new int[4];
                    idx = 0;

                    // Availability is checked at the CU edge; inner blocks of an NxN CU have their
                    // left or top neighbour inside the same CU (i > 0 or j > 0).
                    boolean availableA0 = img.checkCTBavailable(x0, y0, x0 - 1, y0);
                    boolean availableB0 = img.checkCTBavailable(x0, y0, x0, y0 - 1);

                    for (int j = 0; j < nCbS; j += pbOffset) {
                        for (int i = 0; i < nCbS; i += pbOffset) {
                            if (prev_intra_luma_pred_flag[idx] != 0) {
                                mpm_idx[idx] = read_mpm_idx();
                            } else {
                                rem_intra_luma_pred_mode[idx] = read_rem_intra_luma_pred_mode();
                            }

                            // intra_luma_pred_mode
                            int x = x0 + i;
                            int y = y0 + j;

                            boolean availableA = availableA0 || (i > 0);
                            boolean availableB = availableB0 || (j > 0);

                            // Index of the block's top-left position in the minimum-PU grid, where
                            // luma modes are stored.
                            int PUidx = (x >> sps.Log2MinPuSize) + ((y >> sps.Log2MinPuSize) * sps.PicWidthInMinPus);
                            int[] candModeList = new int[3];

                            IntraPred.fillCandidates(img, sps, candModeList, x, y, PUidx, availableA, availableB);

                            // 8.4.2
                            int predMode;
                            // With the flag set, mpm_idx picks one of the three candidates
                            // directly.
                            if (prev_intra_luma_pred_flag[idx] == 1) {
                                predMode = candModeList[mpm_idx[idx]];
                            } else {
                                // Otherwise the candidates are sorted ascending and the 5-bit
                                // remainder is stepped over each candidate it reaches: candidates
                                // 1, 26, 10 sort to 1, 10, 26 and remainder 9 becomes 10, then 11,
                                // giving mode 11.
                                if (candModeList[0] > candModeList[1]) {
                                    int temp = candModeList[0];
                                    candModeList[0] = candModeList[1];
                                    candModeList[1] = temp;
                                }
                                if (candModeList[0] > candModeList[2]) {
                                    int temp = candModeList[0];
                                    candModeList[0] = candModeList[2];
                                    candModeList[2] = temp;
                                }
                                if (candModeList[1] > candModeList[2]) {
                                    int temp = candModeList[1];
                                    candModeList[1] = candModeList[2];
                                    candModeList[2] = temp;
                                }

                                predMode = rem_intra_luma_pred_mode[idx];

                                for (int n = 0; n <= 2; n++) {
                                    if (predMode >= candModeList[n]) {
                                        predMode++;
                                    }
                                }
                            }

                            img.setIntraPredMode(PUidx, log2IntraPredSize, predMode);

                            idx++;
                        }
                    }

                    // intra_chroma_pred_mode
                    if (sps.ChromaArrayType == 3) {/*CHROMA_444*/
                        // In 4:4:4 each prediction block has its own chroma mode; other formats
                        // read one chroma mode per CU derived from the luma mode at the CU origin.
                        idx = 0;
                        for (int j = 0; j < nCbS; j += pbOffset) {
                            for (int i = 0; i < nCbS; i += pbOffset) {
                                int x = x0 + i;
                                int y = y0 + j;
                                int intra_chroma_pred_mode = read_intra_chroma_pred_mode();
                                int IntraPredMode = img.getIntraPredMode(x, y);
                                int IntraPredModeC = mapChromaPredMode(intra_chroma_pred_mode, IntraPredMode);

                                // The last argument records that the chroma mode was copied from
                                // luma (value 4), which readTU checks for cross-component
                                // prediction.
                                img.setIntraPredModeC(x, y, log2IntraPredSize, IntraPredModeC, (intra_chroma_pred_mode == 4));
                                idx++;
                            }
                        }
                    } else {
                        if (sps.ChromaArrayType != 0) {/*not CHROMA_MONO*/
                            int intra_chroma_pred_mode = read_intra_chroma_pred_mode();
                            int IntraPredMode = img.getIntraPredMode(x0, y0);
                            int IntraPredModeC = mapChromaPredMode(intra_chroma_pred_mode, IntraPredMode);
                            if (sps.ChromaArrayType == 2) {/*CHROMA_422*/
                                // 4:2:2 chroma is remapped through MAP_CHROMA_422 after the
                                // candidate mapping.
                                IntraPredModeC = MAP_CHROMA_422[IntraPredModeC];
                            }
                            img.setIntraPredModeC(x0, y0, log2CbSize, IntraPredModeC, (intra_chroma_pred_mode == 4));
                        }
                    }
                }
            } else {
                System.out.println("NO inter Part Mode be called");
            }

            if (!pcm_flag) {
                boolean rqt_root_cbf;

                boolean merge_flag = false;
                if((cuPredMode != 0/*MODE_INTRA*/) && (PartMode != 0/*PART_2Nx2N*/ || !merge_flag))
                {
                    // Only inter CUs read rqt_root_cbf; intra CUs always have a transform tree.
                    rqt_root_cbf = read_rqt_root_cbf() != 0;
                } else {
                    rqt_root_cbf = true;
                }

                if(rqt_root_cbf)
                {
                    int MaxTrafoDepth;
                    if(cuPredMode == 0/*MODE_INTRA*/)
                    {
                        // Intra NxN allows one more transform level because depth 0 is forced to
                        // split.
                        MaxTrafoDepth = (sps.max_transform_hierarchy_depth_intra + IntraSplitFlag);
                    }
                    else
                    {
                        MaxTrafoDepth = (sps.max_transform_hierarchy_depth_inter);
                    }
                    // Parent chroma cbf 1 lets the root transform node read its chroma cbf flags;
                    // monochrome has none to read.
                    int initial_chroma_cbf = 1;
                    if(sps.ChromaArrayType == 0/*CHROMA_MONO*/) {
                        initial_chroma_cbf = 0;
                    }
                    readTT(x0, y0, x0, y0, x0, y0, log2CbSize, 0/*trafoDepth*/, 0/*blkIdx*/,
                            MaxTrafoDepth, IntraSplitFlag, cuPredMode, initial_chroma_cbf, initial_chroma_cbf/*parent_cbf_cr*/);
                }
            }
        }
    }

    /**
     * Parses one transform tree node: reads or infers the split, reads chroma cbf flags gated by
     * the parent's, then recurses into four quadrants or reads cbf_luma and decodes the transform
     * unit; xBase, yBase carry the parent origin for 4x4 chroma handling.
     */
    private void readTT(int x0, int y0, int xBase, int yBase, int xCUBase, int yCUBase, int log2TrafoSize,
                        int trafoDepth, int blkIdx, int MaxTrafoDepth, int IntraSplitFlag, int cuPredMode,
                        int parent_cbf_cb, int parent_cbf_cr) {
        if (debugU) {
            System.out.println("\t\t\tTT " + x0 + '-' + y0);
        }

        boolean split_transform_flag;
        byte predMode = img.getPredMode(x0, y0);

        if ((log2TrafoSize <= sps.Log2MaxTrafoSize) &&
                (log2TrafoSize > sps.Log2MinTrafoSize) &&
                (trafoDepth < MaxTrafoDepth) &&
                (!(IntraSplitFlag != 0 && (trafoDepth == 0)))) {
            // The split flag is read only when the size is within the TB size range, depth is
            // below the maximum, and the node is not the depth-0 node of an intra NxN CU.
            split_transform_flag = (read_split_transform_flag(log2TrafoSize)) != 0;
        } else {
            int PartMode = img.getPartMode(x0, y0);

            boolean interSplitFlag = ((sps.max_transform_hierarchy_depth_inter == 0) &&
                    (trafoDepth == 0) &&
                    (predMode == 1/*MODE_INTER*/) &&
                    (PartMode != 0/*PART_2Nx2N*/));

            // Inferred split: forced when the node is larger than the maximum TB size, for intra
            // NxN at depth 0, or for non-2Nx2N inter CUs when the inter hierarchy depth is 0.
            split_transform_flag = (log2TrafoSize > sps.Log2MaxTrafoSize) || ((IntraSplitFlag == 1) && (trafoDepth == 0)) || interSplitFlag;
        }

        if (split_transform_flag) {
            img.setSplitTransformFlag(x0, y0, trafoDepth);
        }

        int cbf_cb = -1, cbf_cr = -1;
        int trafoDepthNonZero = trafoDepth != 0 ? 1 : 0;
        // Chroma cbf flags are read for luma TBs larger than 4x4, or any size in 4:4:4, and only
        // when the parent's flag was set.
        if ((log2TrafoSize > 2 && sps.ChromaArrayType != 0/*CHROMA_MONO*/) || sps.ChromaArrayType == 3/*CHROMA_444*/) {
            if (parent_cbf_cb != 0) {
                cbf_cb = read_cbf_chroma(trafoDepth);

                if (sps.ChromaArrayType == 2/*CHROMA_422*/ &&
                        (!split_transform_flag || (log2TrafoSize == 3)))
                {
                    // 4:2:2 chroma TBs are two squares stacked vertically, so a leaf, or an 8x8
                    // node whose 4x4 children defer chroma, reads a second flag in bit 1.
                    cbf_cb |= (read_cbf_chroma(trafoDepth) << 1);
                }    /*cbf_cb[trafoDepth][0]*/
            }

            if (parent_cbf_cr != 0) {
                cbf_cr = read_cbf_chroma(trafoDepth);

                if (sps.ChromaArrayType == 2/*CHROMA_422*/ &&
                        (!split_transform_flag || (log2TrafoSize == 3)))
                {
                    cbf_cr |= (read_cbf_chroma(trafoDepth) << 1);
                }  /*cbf_cr[trafoDepth][0]*/
            }
        }

        if (cbf_cb < 0) {
            // -1 means not read. A 4x4 luma node below the root inherits the parent's chroma cbf
            // because its chroma is coded once by the fourth child for the parent's area; other
            // unread cases are 0.
            cbf_cb = ((trafoDepth > 0) && (log2TrafoSize == 2)) ? parent_cbf_cb : 0;/*cbf_cb[trafoDepth-1][0]*/
        }
        if (cbf_cr < 0) {
            cbf_cr = ((trafoDepth > 0) && (log2TrafoSize == 2)) ? parent_cbf_cr : 0;/*cbf_cr[trafoDepth-1][0]*/
        }

        if (split_transform_flag) {
            int x1 = x0 + (1 << (log2TrafoSize - 1));
            int y1 = y0 + (1 << (log2TrafoSize - 1));

            // Each child gets the current node as its base and its quadrant index as blkIdx, used
            // by readTU to find the fourth 4x4 block.
            readTT(x0, y0, x0, y0, xCUBase, yCUBase,
                    log2TrafoSize-1, trafoDepth+1, 0, MaxTrafoDepth,
                    IntraSplitFlag, cuPredMode,
                    cbf_cb, cbf_cr);/*cbf_cb[x0][y0][trafoDepth]*/

            readTT(x1, y0, x0, y0, xCUBase, yCUBase,
                    log2TrafoSize-1, trafoDepth+1, 1, MaxTrafoDepth,
                    IntraSplitFlag, cuPredMode,
                    cbf_cb, cbf_cr);/*cbf_cb[x1][y0][trafoDepth]*/

            readTT(x0, y1, x0, y0, xCUBase, yCUBase,
                    log2TrafoSize-1, trafoDepth+1, 2, MaxTrafoDepth,
                    IntraSplitFlag, cuPredMode,
                    cbf_cb, cbf_cr);/*cbf_cb[x0][y1][trafoDepth]*/

            readTT(x1, y1, x0, y0, xCUBase, yCUBase,
                    log2TrafoSize-1, trafoDepth+1, 3, MaxTrafoDepth,
                    IntraSplitFlag, cuPredMode,
                    cbf_cb, cbf_cr);/*cbf_cb[x1][y1][trafoDepth]*/
        } else {
            int cbf_luma = 1;

            // cbf_luma is inferred as 1 only for an inter root node without chroma cbf, since
            // rqt_root_cbf already promised some residual.
            if ((predMode == 0/*MODE_INTRA*/) ||
                    (trafoDepthNonZero != 0) ||
                    (cbf_cb != 0) ||
                    (cbf_cr != 0)) {
                cbf_luma = read_cbf_luma(trafoDepth);
            }

            readTU(x0, y0, xBase, yBase, xCUBase, yCUBase, log2TrafoSize, blkIdx,
                    cbf_luma, cbf_cb, cbf_cr);/*cbf_cb[x0][y0][trafoDepth]*/
        }
    }

    /**
     * Decodes one transform unit: reads cu_qp_delta and chroma QP offsets once per group when any
     * cbf is set, rederives QPs, then for luma, Cb and Cr in turn parses residuals and
     * reconstructs; luma goes first so its residual is ready for chroma cross-component
     * prediction.
     */
    private void readTU(int x0, int y0, int xBase, int yBase, int xCUBase, int yCUBase,
                        int log2TrafoSize, int blkIdx,
                        int cbf_luma, int cbf_cb, int cbf_cr) {
        int ChromaArrayType = sps.ChromaArrayType;

        // Chroma TB size is the luma size in 4:4:4 and half of it otherwise, at least 4: luma log2
        // 3 in 4:2:0 gives chroma log2 2.
        int log2TrafoSizeC = (ChromaArrayType == 3/*CHROMA_444*/) ? log2TrafoSize : log2TrafoSize - 1;
        log2TrafoSizeC = Math.max(2, log2TrafoSizeC);

        int cbfLuma = cbf_luma;
        int cbfChroma = cbf_cb | cbf_cr;

        // Per-TU flags are cleared so values from the previous TU do not leak into components
        // whose residual is absent.
        Arrays.fill(transform_skip_flag, 0);
        explicit_rdpcm_flag = 0;

        byte cuPredMode = img.getPredMode(x0, y0);

        if ((cbfLuma != 0) || (cbfChroma != 0)) {
            boolean doDecodeQuantParameters = false;

            if (pps.cu_qp_delta_enabled_flag != 0 && !img.IsCuQpDeltaCoded) {
                int cu_qp_delta_abs = read_cu_qp_delta_abs();
                int cu_qp_delta_sign = 0;
                if (cu_qp_delta_abs != 0) {
                    cu_qp_delta_sign = cabac.decodeBypass();
                }

                img.IsCuQpDeltaCoded = true;
                // Sign bin 1 negates the magnitude: abs 3 with sign 1 gives -3.
                img.CuQpDelta = cu_qp_delta_abs * (1 - 2 * cu_qp_delta_sign);

                doDecodeQuantParameters = true;
            }

            if ((ssh.cu_chroma_qp_offset_enabled_flag != 0) &&
                    (cbfChroma != 0) &&
                    (cu_transquant_bypass_flag == 0) &&
                    !img.IsCuChromaQpOffsetCoded)
            {
                // The flag selects either the PPS chroma offset list entry (index from the
                // following bin when the list has more than one entry) or zero offsets.
                int cu_chroma_qp_offset_flag = cabac.decodeBit(ctxTbl.models[23]);
                int cu_chroma_qp_offset_idx = 0;

                if ((cu_chroma_qp_offset_flag != 0) && pps.chroma_qp_offset_list_len > 1) {
                    cu_chroma_qp_offset_idx = cabac.decodeBit(ctxTbl.models[24]);
                }

                img.IsCuChromaQpOffsetCoded = true;
                if (cu_chroma_qp_offset_flag != 0) {
                    img.CuQpOffsetCb = pps.cb_qp_offset_list[cu_chroma_qp_offset_idx];
                    img.CuQpOffsetCr = pps.cr_qp_offset_list[cu_chroma_qp_offset_idx];
                } else {
                    img.CuQpOffsetCb = 0;
                    img.CuQpOffsetCr = 0;
                }

                doDecodeQuantParameters = true;
            }

            if (doDecodeQuantParameters) {
                // QPs are recomputed for the whole CU, based at xCUBase, yCUBase, now that the
                // delta or offsets are known.
                decodeQuantizationParameters(x0, y0, xCUBase, yCUBase);
            }
        }

        int nT = 1 << log2TrafoSize;
        int nTC = 1 << log2TrafoSizeC;
        int SubWidthC = sps.SubWidthC;
        int SubHeightC = sps.SubHeightC;

        // Luma never uses cross-component scaling, so the value is cleared before the luma block.
        img.ResScaleVal = 0;

        if (cbf_luma != 0) {
            residualCoding(x0, y0, log2TrafoSize, 0);
        }
        // decodeTU also runs with cbf 0 because intra prediction must be produced regardless of
        // residual.
        decodeTU(x0, y0, nT, 0, cuPredMode, cbf_luma);

        // Chroma is coded here for luma TBs above 4x4 or in 4:4:4; otherwise the four 4x4 luma
        // blocks defer chroma to the fourth (blkIdx 3) branch below.
        if ((log2TrafoSize > 2) || (ChromaArrayType == 3/*CHROMA_444*/)) {
            boolean do_cross_component_prediction = (pps.cross_component_prediction_enabled_flag != 0) &&
                    (cbf_luma != 0) &&
                    ((cuPredMode == 1/*MODE_INTER*/) || img.isIntraPredModeC_Mode4(x0,y0));

            if (do_cross_component_prediction) {
                readCrossCompPred(0);
            } else {
                img.ResScaleVal = 0;
            }

            if ((cbf_cb & 1)!= 0){
                residualCoding(x0, y0, log2TrafoSizeC, 1);
            }
            if (sps.ChromaArrayType != 0) {
                decodeTU(x0 / SubWidthC, y0 / SubHeightC, nTC, 1, cuPredMode, cbf_cb & 1);
            }

            if (ChromaArrayType == 2/*CHROMA_422*/) {
                // In 4:2:2 the second chroma square lies yOffset chroma rows below the first;
                // residualCoding gets a luma y scaled back by SubHeightC, so log2TrafoSizeC 3
                // gives 8 chroma rows.
                final int yOffset = 1 << log2TrafoSizeC;

                if ((cbf_cb & 2)!= 0) {
                    residualCoding(x0, y0 + (yOffset * SubHeightC), log2TrafoSizeC, 1);
                }
                decodeTU(x0 / SubWidthC, y0 / SubHeightC + yOffset, nTC, 1, cuPredMode, cbf_cb & 2);
            }

            // CROSS COMPONENT PREDICTION
            if (do_cross_component_prediction) {
                // Cr reads its own scale, replacing the value Cb used.
                readCrossCompPred(1);
            } else {
                img.ResScaleVal = 0;
            }

            if ((cbf_cr & 1)!= 0) {
                residualCoding(x0, y0, log2TrafoSizeC, 2);
            }
            if (sps.ChromaArrayType != 0) {
                decodeTU(x0 / SubWidthC, y0 / SubHeightC, nTC, 2, cuPredMode, cbf_cr & 1);
            }

            if (ChromaArrayType == 2/*CHROMA_422*/) {
                final int yOffset = 1 << log2TrafoSizeC;

                if ((cbf_cr & 2)!= 0) {
                    residualCoding(x0, y0 + (yOffset * SubHeightC), log2TrafoSizeC, 2);
                }
                decodeTU(x0 / SubWidthC, y0 / SubHeightC + yOffset, nTC, 2, cuPredMode, cbf_cr & 2);
            }
        } else if (blkIdx == 3) {
            if ((cbf_cb & 1)!=0){
                residualCoding(xBase, yBase, log2TrafoSize, 1);
            }
            if (sps.ChromaArrayType != 0) {
                decodeTU(xBase / SubWidthC, yBase / SubHeightC, nT, 1, cuPredMode, cbf_cb & 1);
            }

            if ((cbf_cb & 2)!=0) {
                residualCoding(xBase, yBase + (1 << log2TrafoSize), log2TrafoSize, 1);
            }
            if (ChromaArrayType == 2/*CHROMA_422*/) {
                decodeTU(xBase / SubWidthC, (yBase / SubHeightC) + (1 << log2TrafoSize), nT, 1, cuPredMode, cbf_cb & 2);
            }

            if ((cbf_cr & 1)!=0) {
                residualCoding(xBase, yBase, log2TrafoSize, 2);
            }
            if (sps.ChromaArrayType != 0) {
                decodeTU(xBase / SubWidthC, yBase / SubHeightC, nT, 2, cuPredMode, cbf_cr & 1);
            }

            if ((cbf_cr & 2)!= 0) {
                residualCoding(xBase, yBase + (1 << log2TrafoSizeC), log2TrafoSize, 2);
            }
            if (ChromaArrayType == 2/*CHROMA_422*/) {
                decodeTU(xBase / SubWidthC, (yBase / SubHeightC) + (1 << log2TrafoSize), nT, 2, cuPredMode, cbf_cr & 2);
            }

        }
    }

    /**
     * Reconstructs one block of one component: for intra CUs runs prediction into the image plane
     * and derives implicit RDPCM, otherwise takes the explicit RDPCM direction, then adds the
     * scaled residual when cbf is set or chroma cross-component scaling is active.
     */
    private void decodeTU(int x0, int y0, int nT, int cIdx, int cuPredMode, int cbf) {
        if (debugU) {
            int planOffset = img.getImageStride(cIdx) * y0 + x0;
            System.out.println("\t\t\t\tTU c:" + cIdx + " p:" + planOffset);
        }

        int residualDpcm = 0;

        if (cuPredMode == 0/*MODE_INTRA*/) {
            int intraPredMode;
            if (cIdx == 0) {
                intraPredMode = img.getIntraPredMode(x0, y0);
            } else {
                // Chroma modes are stored at luma positions, so chroma coordinates are scaled back
                // by the subsampling factors.
                intraPredMode = img.getIntraPredModeC(x0 * sps.SubWidthC, y0 * sps.SubHeightC);
            }

            if (intraPredMode < 0 || intraPredMode >= 35) { //TODO test if valid
                // An out-of-range stored mode falls back to DC so prediction still gets a valid
                // mode.
                intraPredMode = 1/*INTRA_DC*/;
            }

            intraPred.decode(img, sps, pps, x0, y0, intraPredMode, nT, cIdx);

            // Implicit RDPCM needs bypass or transform skip and a pure horizontal (10) or vertical
            // (26) mode; 1 means horizontal and 2 vertical.
            residualDpcm = (sps.implicit_rdpcm_enabled_flag != 0) && (cu_transquant_bypass_flag != 0 || transform_skip_flag[cIdx] != 0) &&
                    ((intraPredMode == 10/*INTRA_HORIZONTAL*/) || (intraPredMode == 26/*INTRA_VERTICAL*/)) ? 1 : 0;

            if ((residualDpcm != 0) && (intraPredMode == 26)/*INTRA_VERTICAL*/) {
                residualDpcm = 2;
            }
        } else {
            if (explicit_rdpcm_flag != 0) {
                residualDpcm = explicit_rdpcm_dir != 0 ? 2 : 1;
            }
        }

        if (cbf != 0) {
            scaleCoefficients(x0, y0, nT, cIdx, transform_skip_flag[cIdx], cuPredMode == 0/*MODE_INTRA*/, residualDpcm);
        } else if ((cbf == 0) && (cIdx != 0) && (img.ResScaleVal != 0)) {
            // no coded chroma coefficients: apply cross-component prediction to a zero residual
            nCoeff[cIdx]=0;
            // With no coded coefficients the residual starts at zero, so scaleCoefficients only
            // adds the scaled luma residual.
            residualDpcm = 0;
            scaleCoefficients(x0, y0, nT, cIdx, transform_skip_flag[cIdx], cuPredMode == 0/*MODE_INTRA*/, residualDpcm);
        }
    }

    /**
     * Parses one TB's residual: transform skip and RDPCM flags, the last significant position,
     * then sub-blocks from the last back to the DC sub-block, appending signed levels and their
     * raster positions to coeffList and coeffPos for component cIdx.
     */
    private void residualCoding(int x0, int y0, int log2TrafoSize, int cIdx)
    {
        if (debugU) {
            System.out.println("\t\t\t\t RC " + x0 + ' ' + y0 + " c:" + cIdx);
        }

        byte predMode = img.getPredMode(x0, y0);

        if (cIdx == 0) {
            // Records on the image that this luma area carries coefficients.
            img.set_nonzero_coefficient(x0, y0, log2TrafoSize);
        }

        if ((pps.transform_skip_enabled_flag != 0) &&
                (cu_transquant_bypass_flag == 0) &&
                log2TrafoSize <= pps.Log2MaxTransformSkipSize)
        {
            // transform_skip_flag is present only when enabled, not bypassed and the TB is no
            // larger than the PPS limit; otherwise it is 0.
            transform_skip_flag[cIdx] = read_transform_skip_flag(cIdx);
        } else {
            transform_skip_flag[cIdx] = 0;
        }

        explicit_rdpcm_flag = 0;
        if ((predMode == 1/*MODE_INTER*/) &&
                (sps.explicit_rdpcm_enabled_flag != 0) &&
                ((transform_skip_flag[cIdx] != 0) || (cu_transquant_bypass_flag != 0)))
        {
            // Explicit RDPCM is signalled only for inter blocks that skip the transform or bypass
            // transquant.
            explicit_rdpcm_flag = read_explicit_rdpcm_flag(cIdx);
            if(explicit_rdpcm_flag != 0) {
                explicit_rdpcm_dir = read_explicit_rdpcm_dir(cIdx);
            }
        }

        /* sbType: index into StatCoeff
         *  0 = chroma
         *  1 = chroma, transform skip or transquant bypass
         *  2 = luma
         *  3 = luma, transform skip or transquant bypass
         */
        int sbType = (cIdx == 0) ? 2 : 0;
        // Skip or bypass blocks keep separate rice statistics, which is why the index is raised by
        // one.
        if ((transform_skip_flag[cIdx] != 0) || (cu_transquant_bypass_flag != 0)) {
            sbType++;
        }

        // Each last-position prefix is truncated unary with contexts starting at the given offset
        // into ctxTbl.
        int last_sig_coeff_x_prefix = read_last_sig_coeff_prefix(log2TrafoSize, cIdx, 25/*OFFSET_LAST_COEFF_X_PREFIX*/);
        int last_sig_coeff_y_prefix = read_last_sig_coeff_prefix(log2TrafoSize, cIdx, 43/*OFFSET_LAST_COEFF_Y_PREFIX*/);

        final int LastSigCoeffX, LastSigCoeffY;

        // Prefixes above 3 add fixed-length suffix bits: prefix 6 gives nBits 2 and base 2 << 2 =
        // 8, so values 8 to 11; prefix 7 gives base 3 << 2 = 12, so 12 to 15.
        if (last_sig_coeff_x_prefix > 3) {
            int nBits = ((last_sig_coeff_x_prefix >> 1) - 1);
            int lastSigCoeffXSuffix = cabac.decodeBypassFL(nBits);
            LastSigCoeffX = ((2 + (last_sig_coeff_x_prefix & 1)) << nBits) + lastSigCoeffXSuffix;
        } else {
            LastSigCoeffX = last_sig_coeff_x_prefix;
        }

        if (last_sig_coeff_y_prefix > 3) {
            int nBits = (last_sig_coeff_y_prefix >> 1) - 1;
            int lastSigCoeffYSuffix = cabac.decodeBypassFL(nBits);
            LastSigCoeffY = ((2 + (last_sig_coeff_y_prefix & 1)) << nBits) + lastSigCoeffYSuffix;
        } else {
            LastSigCoeffY = last_sig_coeff_y_prefix;
        }

        int scanIdx = 0/*SCAN_DIAG*/;
        if (predMode == 0/*MODE_INTRA*/) {
            if (cIdx == 0) {
                scanIdx = IntraPred.getIntraScanIdx(log2TrafoSize, img.getIntraPredMode(x0, y0), cIdx, sps.ChromaArrayType);
            } else {
                scanIdx = IntraPred.getIntraScanIdx(log2TrafoSize, img.getIntraPredModeC(x0, y0), cIdx, sps.ChromaArrayType);
            }
        }

        final int LastSigCoeffXTemp , LastSigCoeffYTemp;
        // The vertical scan treats columns as rows, so the coordinates are exchanged before the
        // scan position lookup.
        if (scanIdx == 2/*SCAN_VERT*/)
        {
            LastSigCoeffXTemp = LastSigCoeffY;
            LastSigCoeffYTemp = LastSigCoeffX;
        }
        else
        {
            LastSigCoeffXTemp = LastSigCoeffX;
            LastSigCoeffYTemp = LastSigCoeffY;
        }

        // Scan tables pack x in the upper 16 bits and y in the lower; the first covers sub-blocks,
        // the second positions inside a 4x4 sub-block.
        int[] ScanOrderSub = Scan.get_scan_order(log2TrafoSize - 2, scanIdx);
        int[] ScanOrderPos = Scan.get_scan_order(2, scanIdx);

        // The result packs the sub-block index above bit 16 and the position within that sub-block
        // below.
        int lastScanP = img.scan.getScanPos(LastSigCoeffXTemp , LastSigCoeffYTemp , scanIdx, log2TrafoSize);

        int lastSubBlock = lastScanP >> 16;
        int lastScanPos = lastScanP & 0xFFFF;

        int sbWidth = 1 << (log2TrafoSize - 2);

        // Neighbour bits are rebuilt for every TB since sub-blocks are visited from the last back
        // to DC and mark their left and top neighbours as they go.
        Arrays.fill(coded_sub_block_neighbors, 0);

        // c1 records whether the previous sub-block with coefficients ended without a greater1
        // flag; 1 at the start so the first sub-block gets no ctxSet increment.
        int c1 = 1;
        boolean firstSubblock = true;
        int lastSubblock_greater1Ctx = 0; //TODO use correct scope

        final int CoeffStride = 1 << log2TrafoSize;

        // initialize helper variables for read_coeff_abs_level_greater1_flag
        lastInvocation_greater1Ctx = 0;
        // greater1 context state must not carry over from the previous TB.
        lastInvocation_coeff_abs_level_greater1_flag = 0;
        lastInvocation_ctxSet = 0;
        nCoeff[cIdx] = 0;
        final int[] iList = coeffList[cIdx];
        final int[] iPos = coeffPos[cIdx];
        // Sub-blocks are visited in reverse scan order, from the one holding the last coefficient
        // down to sub-block 0.
        for (int i = lastSubBlock; i >= 0; i--) {
            // sub-block, by scan
            int xS = ScanOrderSub[i] >> 16;
            int yS = ScanOrderSub[i] & 0xFFFF;

            boolean inferSbDcSigCoeffFlag = false;
            boolean sub_block_is_coded = false;

            // 7.4.9.3 (Inference)
            if ((i < lastSubBlock) && (i > 0)) {
                // coded_sub_block_flag is read only between the last and the DC sub-block; those
                // two are inferred coded. A read-coded sub-block with no other significant
                // coefficient gets its DC inferred significant.
                sub_block_is_coded = read_coded_sub_block_flag(cIdx, coded_sub_block_neighbors[xS + (yS * sbWidth)]) != 0;
                inferSbDcSigCoeffFlag = true;
            } else if ((i == 0) || (i == lastSubBlock)) {
                sub_block_is_coded = true;
            }

            // mark this sub-block as coded for its left and top neighbours
            if (sub_block_is_coded) {
                // Marks this coded sub-block in its left and upper neighbours, which are visited
                // later in reverse scan.
                if (xS > 0) {
                    int cb = coded_sub_block_neighbors[xS - 1 + (yS * sbWidth)] & 0xFF;
                    coded_sub_block_neighbors[xS - 1 + (yS * sbWidth)] = cb | 0x01;
                }
                if (yS > 0) {
                    int cb = coded_sub_block_neighbors[xS + ((yS - 1) * sbWidth)] & 0xFF;
                    coded_sub_block_neighbors[xS + ((yS - 1) * sbWidth)] = cb | 0x02;
                }
            }

            // decode coefficients for this sub-block
            int nCoefficients = 0;

            // 7.4.9.3 (Inference)
            Arrays.fill(coeff_value, (short) 0);
            // Cleared for each sub-block because the later loops read entries by count and by
            // index 0 and nMinus.
            Arrays.fill(coeff_scan_pos, 0);
            Arrays.fill(coeff_sign, 0);
            Arrays.fill(coeff_has_max_base_level, 0);

            if (sub_block_is_coded) {
                int xx0 = xS << 2;
                int yy0 = yS << 2;
                int log2w = log2TrafoSize - 2;

                // The neighbour bits choose one of the significance context maps for this
                // sub-block size and scan.
                int prevCsbf = coded_sub_block_neighbors[xS + (yS * sbWidth)];
                int scanC = scanIdx == 0 ? 0 : 1; //scanIdx != 0
                int cIdxC = cIdx == 0 ? 0 : 1; // cIdx > 0


                byte[] ctxIdxMap = CtxTbl.CTXINDEXLOOKUP[log2w][cIdxC][scanC][prevCsbf];

                // In the last sub-block scanning starts just before the last position, which is
                // already known to be significant; other sub-blocks start at 15.
                final int last_coeff = (i == lastSubBlock) ? lastScanPos - 1 : 15;

                // last coefficient
                if(i == lastSubBlock) {
                    // The last significant coefficient is entered first with level 1.
                    coeff_value[nCoefficients] = 1;
                    coeff_has_max_base_level[nCoefficients] = 1;
                    coeff_scan_pos[nCoefficients] = lastScanPos;
                    nCoefficients++;
                }

                // significant coefficients
                for (int n = last_coeff; n > 0; n--) {
                    int xC = xx0 + (ScanOrderPos[n] >> 16);
                    int yC = yy0 + (ScanOrderPos[n] & 0xFFFF);

                    final int ctxInc;
                    // With transform-skip contexts enabled, skip and bypass blocks use one fixed
                    // significance context per luma or chroma.
                    if (sps.transform_skip_context_enabled_flag != 0 && (cu_transquant_bypass_flag != 0 || transform_skip_flag[cIdx] != 0)) {
                        ctxInc = (cIdx == 0) ? 42 : 43;
                    } else {
                        // Context maps are indexed by position within the whole TB, with a row
                        // stride of 1 << log2TrafoSize.
                        ctxInc = ctxIdxMap[xC + (yC << log2TrafoSize)] & 0xFF;
                    }

                    int significant_coeff = read_significant_coef_flag(ctxInc);
                    if (significant_coeff != 0) {
                        coeff_value[nCoefficients] = 1;
                        coeff_has_max_base_level[nCoefficients] = 1;
                        coeff_scan_pos[nCoefficients] = n;
                        nCoefficients++;
                        inferSbDcSigCoeffFlag = false;
                    }
                }

                // (n=0, dc)
                if (last_coeff >= 0) {
                    // last_coeff is -1 when the last coefficient sits at position 0 of its
                    // sub-block; that DC was already entered, so nothing is read.
                    if (!inferSbDcSigCoeffFlag) {
                        final int ctxInc;
                        if (sps.transform_skip_context_enabled_flag != 0 && (cu_transquant_bypass_flag != 0 || transform_skip_flag[cIdx] != 0)) {
                            ctxInc = (cIdx == 0) ? 42 : 43;
                        } else {
                            ctxInc = ctxIdxMap[xx0 + (yy0 << log2TrafoSize)] & 0xFF;
                        }

                        int significant_coeff = read_significant_coef_flag(ctxInc);
                        if (significant_coeff != 0) {
                            coeff_value[nCoefficients] = 1;
                            coeff_has_max_base_level[nCoefficients] = 1;
                            coeff_scan_pos[nCoefficients] = 0;
                            nCoefficients++;
                        }
                    } else {
                        coeff_value[nCoefficients] = 1;
                        coeff_has_max_base_level[nCoefficients] = 1;
                        coeff_scan_pos[nCoefficients] = 0;
                        nCoefficients++;
                    }
                }
            }

            // Coefficients are stored from highest to lowest scan position, so index 0 is the
            // highest and nMinus the lowest.
            if (nCoefficients != 0) {
                int nMinus = nCoefficients - 1;

                // Luma sub-blocks other than the DC one use context set 2, and one is added when
                // the previous coded sub-block had a coefficient greater than 1 (c1 became 0).
                int ctxSet = (i != 0 && cIdx <= 0) ? 2 : 0;

                if (c1 == 0) {
                    ctxSet++;
                }
                c1 = 1;

                // residual non-zero (greater than) 1, flag
                int newLastGreater1ScanPos = -1;
                // Only the first eight coefficients in a sub-block get greater1 flags; the rest
                // keep level 1 and remain marked for coeff_abs_level_remaining.
                int lastGreater1Coefficient = Math.min(8, nCoefficients);
                for (int c = 0; c < lastGreater1Coefficient; c++) {
                    int greater1_flag = read_coeff_abs_level_greater1_flag(cIdx, i, (c == 0), firstSubblock, lastSubblock_greater1Ctx, ctxSet);
                    if (greater1_flag != 0) {
                        // A greater1 flag raises the level to 2; the first such coefficient is the
                        // only one that may read greater2.
                        coeff_value[c]++;
                        c1 = 0;

                        if (newLastGreater1ScanPos == -1) {
                            newLastGreater1ScanPos = c;
                        }
                    } else {
                        // Without a greater1 flag the level is final at 1, so no remainder is read
                        // for it.
                        coeff_has_max_base_level[c] = 0;

                        if (c1 < 3 && c1 > 0) {
                            c1++;
                        }
                    }
                }
                firstSubblock = false;
                // Remembers the last greater1 context for the next sub-block.
                lastSubblock_greater1Ctx = lastInvocation_greater1Ctx;
                if (newLastGreater1ScanPos != -1) {
                    // greater2 uses the context set of the last greater1 call, and adds 1 to the
                    // level when set.
                    int flag = read_coeff_abs_level_greater2_flag(cIdx, lastInvocation_ctxSet);
                    coeff_value[newLastGreater1ScanPos] += (short) flag;
                    coeff_has_max_base_level[newLastGreater1ScanPos] = flag;
                }

                int predModeIntra;
                if (cIdx == 0) {
                    predModeIntra = img.getIntraPredMode(x0, y0);
                } else {
                    predModeIntra = img.getIntraPredModeC(x0, y0);
                }

                boolean signHidden;
                // Sign hiding is off for bypass, explicit RDPCM and implicit RDPCM intra skip
                // blocks; otherwise it applies when the first and last scan positions are more
                // than 3 apart, for example positions 12 and 7.
                if ((cu_transquant_bypass_flag != 0) ||
                        ((predMode == 0/*MODE_INTRA*/) && ((sps.implicit_rdpcm_enabled_flag != 0) && (transform_skip_flag[cIdx] != 0) && ((predModeIntra == 10/*INTRA_HORIZONTAL*/) || (predModeIntra == 26/*INTRA_VERTICAL*/)))) ||
                        (explicit_rdpcm_flag != 0))
                {
                    signHidden = false;
                } else {
                    signHidden = (coeff_scan_pos[0] - coeff_scan_pos[nMinus] > 3);
                }

                // decode sign for n-1 (all)
                for (int n = 0; n < nMinus; n++) {
                    // Signs for every coefficient except the lowest-position one are bypass-coded
                    // first.
                    coeff_sign[n] = cabac.decodeBypass();
                }

                // decode sign for n (sign data hiding)
                if ((pps.sign_data_hiding_enabled_flag != 0) && (signHidden)) {
                    // The hidden sign starts positive and is set from level parity after all
                    // levels are known.
                    coeff_sign[nMinus] = 0;
                } else {
                    coeff_sign[nMinus] = cabac.decodeBypass();
                }

                int sumAbsLevel = 0;

                int uiGoRiceParam;

                /* initial rice parameter for the selected sub-block */
                if (sps.persistent_rice_adaptation_enabled_flag == 0) {
                    // Without persistent adaptation every sub-block starts with rice parameter 0;
                    // with it the start comes from StatCoeff divided by 4.
                    uiGoRiceParam = 0;
                } else {
                    uiGoRiceParam = StatCoeff[sbType] / 4;
                }

                boolean firstCoeffWithAbsLevelRemaining = true;

                // compute the final level of each coefficient
                for (int n = 0; n < nCoefficients; n++) {
                    // baseLevel is 1, 2 or 3; only coefficients still at their maximum base level
                    // read a remainder.
                    int baseLevel = coeff_value[n];
                    int ug3 = 3 * (1 << uiGoRiceParam);
                    int absLevelRemain = 0;

                    if (coeff_has_max_base_level[n] != 0) {
                        absLevelRemain = read_coeff_abs_level_remaining(uiGoRiceParam);

                        if (sps.persistent_rice_adaptation_enabled_flag == 0) {
                            // The rice parameter grows when a level exceeds 3 << rice: with rice 0
                            // a level of 4 raises it to 1; it is capped at 4 only without
                            // persistent adaptation.
                            if (baseLevel + absLevelRemain > ug3) {
                                if (++uiGoRiceParam > 4) {
                                    uiGoRiceParam = 4;
                                }
                            }
                        } else {
                            if (baseLevel + absLevelRemain > ug3) {
                                uiGoRiceParam++;
                            }
                        }
                        // The first remainder of the sub-block adjusts StatCoeff: up when it is at
                        // least 3 << (StatCoeff / 4), down (not below 0) when twice it is below 1
                        // << (StatCoeff / 4).
                        if (sps.persistent_rice_adaptation_enabled_flag != 0 && firstCoeffWithAbsLevelRemaining) {
                            if (absLevelRemain >= ((3 << (StatCoeff[sbType] / 4)))) {
                                StatCoeff[sbType]++;
                            } else if ((2 * absLevelRemain < (1 << (StatCoeff[sbType] / 4))) && (StatCoeff[sbType] > 0)) {
                                StatCoeff[sbType]--;
                            }
                        }
                        firstCoeffWithAbsLevelRemaining = false;
                    }

                    int currCoeff = baseLevel + absLevelRemain;
                    if (coeff_sign[n] != 0) {
                        currCoeff = -currCoeff;
                    }

                    // With the sign hidden, an odd sum of absolute levels in the sub-block negates
                    // the final coefficient, the lowest scan position.
                    if (pps.sign_data_hiding_enabled_flag != 0 && signHidden) {
                        sumAbsLevel += (baseLevel + absLevelRemain);
                        if ((n == nCoefficients - 1) && ((sumAbsLevel & 0x01) != 0)) {
                            currCoeff = -currCoeff;
                        }
                    }

                    // add to the decoder coeff buffer at the correct position
                    int p = coeff_scan_pos[n];
                    // The scan position inside the sub-block becomes a TB raster position, stored
                    // with stride CoeffStride for scaleCoefficients.
                    int xC = (xS << 2) + (ScanOrderPos[p] >> 16);
                    int yC = (yS << 2) + (ScanOrderPos[p] & 0xFFFF);

                    p = nCoeff[cIdx];
                    iList[p] = currCoeff;
                    iPos[p] = xC + yC * CoeffStride;
                    nCoeff[cIdx]++;

                }
            }
        }
    }

    /**
     * Decodes a remainder as a unary prefix of 1 bins ended by 0, then suffix bits; a prefix above
     * 31 makes it return 0. Prefix up to 3 gives (prefix << rice) + rice bits; larger prefixes
     * escape with growing suffix lengths.
     */
    private int read_coeff_abs_level_remaining(int cRice) {
        int codeword,prefix = -1;

        do {
            prefix++;
            codeword = cabac.decodeBypass();
            if (prefix > 31) {
                return 0;
            }
        } while(codeword != 0);

        final int value;
        if (prefix <= 3) {
            codeword = cabac.decodeBypassFL(cRice);
            value = (prefix << cRice) + codeword;
        } else {
            codeword = cabac.decodeBypassFL(prefix - 3 + cRice);
            // With rice 1: prefix 4 gives (2 + 2) << 1 = 8 plus 2 bits (8 to 11), prefix 5 gives
            // (4 + 2) << 1 = 12 plus 3 bits (12 to 19), continuing after prefix 3's 6 to 7.
            value = ((((1 << (prefix - 3)) + 3 - 1) << cRice) + codeword);
        }

        if (debugU) {
            codemap.put("coef abs level", value);
        }

        return value;
    }

    /**
     * Reads raw PCM samples for luma and, unless monochrome, both chroma planes, then re-aligns
     * and restarts CABAC so arithmetic decoding resumes after the raw bits.
     */
    private void readPcm(int x0, int y0, int log2CbSize)
    {
        readPcmIdx(x0, y0, log2CbSize, 0);
        if (sps.ChromaArrayType != 0/*CHROMA_MONO*/) {
            readPcmIdx(x0, y0, log2CbSize, 1);
            readPcmIdx(x0, y0, log2CbSize, 2);
        }

        reader.readByteAlignment();
        cabac.initDecoder2();
    }

    /**
     * Reads one component's PCM samples directly from reader into the image plane, scaling chroma
     * position and size by subsampling.
     */
    private void readPcmIdx(int x0, int y0, int log2CbSize, int cIdx) {
        int w = 1 << log2CbSize;
        int h = 1 << log2CbSize;
        int nPcmBits;
        int bitDepth;

        if (cIdx > 0) {
            w /= sps.SubWidthC;
            h /= sps.SubHeightC;
            x0 /= sps.SubWidthC;
            y0 /= sps.SubHeightC;

            nPcmBits = sps.pcm_sample_bit_depth_chroma;
            bitDepth = sps.BitDepthC;
        } else {
            nPcmBits = sps.pcm_sample_bit_depth_luma;
            bitDepth = sps.BitDepthY;
        }

        int[] dst = img.getImagePlane(cIdx);
        int stride = img.getImageStride(cIdx);
        // Samples are shifted up to the plane bit depth: 8-bit PCM in a 10-bit plane uses shift 2,
        // so 255 becomes 1020.
        int shift = bitDepth - nPcmBits;
        int dOffset = img.getImageStride(cIdx) * y0 + x0;

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int value = reader.readBits(nPcmBits);
                dst[dOffset + y * stride + x] = (value << shift);
            }
        }
    }

    /**
     * Reads SAO parameters for one CTB: merge from the left CTB if it lies in the same slice and
     * tile, otherwise merge from above under the same test, otherwise explicit type, offsets and
     * band position or edge class per enabled component.
     */
    private void read_sao(int xCtb, int yCtb) {
        final InfoSAO saoinfo = new InfoSAO();
        int sao_merge_left_flag=0;
        int sao_merge_up_flag=0;

        if (xCtb>0) {
            // The left CTB belongs to the slice when the current raster address is past the slice
            // start.
            boolean leftCtbInSliceSeg = img.CtbAddrInRS > ssh.SliceAddrRS;
            boolean leftCtbInTile = pps.TileIdRS[xCtb + yCtb * sps.PicWidthInCtbsY] == pps.TileIdRS[xCtb - 1 + yCtb * sps.PicWidthInCtbsY];

            if (leftCtbInSliceSeg && leftCtbInTile) {
                sao_merge_left_flag = read_sao_merge_flag();
            }
        }

        if (yCtb>0 && sao_merge_left_flag==0) {
            boolean upCtbInSliceSeg = (img.CtbAddrInRS - sps.PicWidthInCtbsY) >= ssh.SliceAddrRS;
            boolean upCtbInTile = pps.TileIdRS[xCtb + yCtb * sps.PicWidthInCtbsY] == pps.TileIdRS[xCtb + (yCtb - 1) * sps.PicWidthInCtbsY];

            if (upCtbInSliceSeg && upCtbInTile) {
                sao_merge_up_flag = read_sao_merge_flag();
            }
        }

        if (sao_merge_up_flag==0 && sao_merge_left_flag==0)
        {
            int nChroma = 3;
            if (sps.ChromaArrayType == 0/*CHROMA_MONO*/) {
                nChroma = 1;
            }

            for (int cIdx=0; cIdx<nChroma; cIdx++)
            {
                if (ssh.slice_sao_luma_flag != 0 && cIdx==0 ||
                        ssh.slice_sao_chroma_flag != 0 && cIdx>0)
                {
                    final int saoTypeIdx;

                    // Types pack two bits per component, luma in bits 0-1, Cb in 2-3 and Cr in
                    // 4-5; Cr has no syntax of its own and takes the type read for Cb.
                    switch (cIdx) {
                        case 0: {
                            int sao_type_idx_luma = read_sao_type_idx();
                            saoTypeIdx = sao_type_idx_luma;
                            saoinfo.saoTypeIdx = sao_type_idx_luma;
                            break;
                        }
                        case 1: {
                            int sao_type_idx_chroma = read_sao_type_idx();
                            saoTypeIdx = sao_type_idx_chroma;
                            saoinfo.saoTypeIdx = saoinfo.saoTypeIdx | (sao_type_idx_chroma << 2);
                            saoinfo.saoTypeIdx = saoinfo.saoTypeIdx | (sao_type_idx_chroma << 4);
                            break;
                        }
                        default:
                            saoTypeIdx = (saoinfo.saoTypeIdx >> (2 * cIdx)) & 0x3;
                            break;
                    }

                    if (saoTypeIdx != 0)/*SAO_TYPE_OFF*/
                    {
                        for (int i=0; i<4; i++)
                        {
                            // Four offset magnitudes are read for either SAO type.
                            saoinfo.saoOffsetVal[cIdx][i] = read_sao_offset_abs(img.getBitDepth(cIdx));
                        }

                        int[] sign = new int[4];
                        // Band offsets carry explicit signs for nonzero magnitudes and a 5-bit
                        // band position; edge offsets use fixed signs, positive for the first two
                        // and negative for the last two.
                        if (saoTypeIdx == 1/*SAO_TYPE_BAND*/)
                        {
                            for (int i=0; i<4; i++)
                            {
                                if (saoinfo.saoOffsetVal[cIdx][i]!=0)
                                {
                                    sign[i] = read_sao_offset_sign() != 0 ? -1 : 1;
                                }
                                else
                                {
                                    sign[i] = 0;
                                }
                            }

                            saoinfo.saoBandPos[cIdx] = read_sao_band_position();
                        }
                        else  // EO
                        {
                            sign[1] = sign[0] =  1;
                            sign[3] = sign[2] = -1;

                            // The edge class is read for luma and Cb, packed like the types; Cr
                            // shares Cb's class.
                            if (cIdx==0)
                            {
                                int saoEoClass = read_sao_class();
                                saoinfo.saoEoClass = saoEoClass;
                            }
                            else if (cIdx==1)
                            {
                                int saoEoClass = read_sao_class();
                                saoinfo.saoEoClass = saoinfo.saoEoClass | (saoEoClass<<2);
                                saoinfo.saoEoClass = saoinfo.saoEoClass | (saoEoClass<<4);
                            }
                        }

                        int log2OffsetScale;
                        if (cIdx == 0)
                        {
                            log2OffsetScale = pps.log2_sao_offset_scale_luma;
                        }
                        else
                        {
                            log2OffsetScale = pps.log2_sao_offset_scale_chroma;
                        }

                        for (int i=0; i<4; i++) {
                            // Offsets are scaled by the PPS offset shift and signed: magnitude 3,
                            // shift 1 and sign -1 give -6.
                            saoinfo.saoOffsetVal[cIdx][i] = sign[i] * (saoinfo.saoOffsetVal[cIdx][i] << log2OffsetScale);
                        }
                    }
                }
            }

            img.setSaoInfo(xCtb, yCtb, saoinfo);
        }

        if (sao_merge_left_flag != 0) {
            // A merge copies the neighbour's parameters; the explicitly built saoinfo is stored
            // only when neither merge flag is set.
            img.setSaoInfo(xCtb, yCtb, img.getSaoInfo(xCtb - 1, yCtb));
        }

        if (sao_merge_up_flag != 0) {
            img.setSaoInfo(xCtb, yCtb, img.getSaoInfo(xCtb, yCtb - 1));
        }
    }

    /**
     * Reinitialises every context model for the slice's init type and slice QP, and clears the
     * rice statistics, which belong to the same reset.
     */
    void initCabacModels() {
        ctxTbl.init(ssh.initType, ssh.SliceQPY);

        for (int i = 0; i < 4; i++) {
            StatCoeff[i] = 0;
        }
    }

    private int read_transform_skip_flag(int cIdx) {
        if (debugU) {
            codemap.put("transform skip", 0);
        }

        // One context for luma, one for chroma.
        final int context = cIdx == 0 ? 0 : 1;
        return cabac.decodeBit(ctxTbl.models[141/*OFFSET_TRANSFORM_SKIP_FLAG*/ + context]);
    }

    private int read_sao_merge_flag() {
        if (debugU) {
            codemap.put("sao merge", 0);
        }

        return cabac.decodeBit(ctxTbl.models[0/*OFFSET_SAO_MERGE_FLAG*/]);
    }

    private int read_sao_type_idx() {
        if (debugU) {
            codemap.put("sao type", 0);
        }

        // The first bin with context decides off (0); a bypass bin then picks 1 or 2.
        int bit = cabac.decodeBit(ctxTbl.models[1/*OFFSET_SAO_TYPE_IDX*/]);
        if (bit == 0) {
            return 0;
        }

        bit = cabac.decodeBypass();

        return bit == 0 ? 1 : 2;
    }

    private int read_sao_offset_abs(int bitDepth) {
        if (debugU) {
            codemap.put("sao offset abs", 0);
        }

        // The magnitude limit depends on bit depth, capped at 10 bits: 8-bit gives 7 and 10-bit
        // gives 31.
        int cMax = (1 << (Math.min(bitDepth, 10)-5))-1;
        return cabac.decodeBypassTU(cMax);
    }

    private int read_sao_class() {
        if (debugU) {
            codemap.put("sao class", 0);
        }

        return cabac.decodeBypassFL(2);
    }

    private int read_sao_offset_sign() {
        if (debugU) {
            codemap.put("sao offset", 0);
        }

        return cabac.decodeBypass();
    }

    private int read_sao_band_position() {
        if (debugU) {
            codemap.put("sao band", 0);
        }

        return cabac.decodeBypassFL(5);
    }

    private int read_cu_transquant_bypass_flag() {
        if (debugU) {
            codemap.put("cu transquant", 0);
        }

        return cabac.decodeBit(ctxTbl.models[161/*OFFSET_CU_TRANSQUANT_BYPASS_FLAG*/]);
    }

    /**
     * Context increment counts available left and top neighbours coded at greater depth, giving 0
     * to 2.
     */
    private int read_split_cu_flag(int x0, int y0, int ctDepth) {
        int cc;

        if (debugU) {
            codemap.put("split cu", 0);
        }

        final boolean hasLeft = img.checkCTBavailable(x0, y0, x0 - 1, y0);
        final boolean hasTop = img.checkCTBavailable(x0, y0, x0, y0 - 1);

        int condL = 0;
        int condA = 0;

        if (hasLeft && img.getCTDepth(x0 - 1, y0) > ctDepth) {
            condL = 1;
        }

        if (hasTop && img.getCTDepth(x0, y0 - 1) > ctDepth) {
            condA = 1;
        }

        cc = condL + condA;
        return cabac.decodeBit(ctxTbl.models[2/*OFFSET_SPLIT_CU_FLAG */ + cc]);
    }


    /**
     * Context increment counts available left and top neighbours that were skipped.
     */
    private int read_cu_skip_flag(int x0, int y0)
    {
        if (debugU) {
            codemap.put("cu skip", 0);
        }

        boolean hasLeft = img.checkCTBavailable(x0, y0, x0 - 1, y0);
        boolean hasTop = img.checkCTBavailable(x0, y0, x0, y0 - 1);

        int condL = 0;
        int condA = 0;
        int cc;
        if(hasLeft && img.getCuSkipFlag(x0-1,y0)) {
            condL=1;
        }
        if(hasTop && img.getCuSkipFlag(x0,y0-1)) {
            condA=1;
        }
        cc = condL + condA;
        return cabac.decodeBit(ctxTbl.models[5/*OFFSET_CU_SKIP_FLAG */ + cc]);
    }



    /**
     * Truncated unary of up to 4 bins, each with its own context per chroma component, offset by 4
     * * cIdxMinus1.
     */
    private int read_log2_res_scale_abs_plus1(int cIdxMinus1) {
        int bit;
        int value = 0;

        if (debugU) {
            codemap.put("res scale abs", 0);
        }

        for (int binIdx = 0; binIdx < 4; binIdx++) {
            int inc = 4 * cIdxMinus1 + binIdx;
            bit = cabac.decodeBit(ctxTbl.models[162/*OFFSET_LOG2_RES_SCALE_ABS*/ + inc]);
            if (bit == 0) {
                break;
            }
            value++;
        }

        return value;
    }

    private int read_res_scale_sign_flag(int cIdxMinus1) {
        if (debugU) {
            codemap.put("res scale sign", 0);
        }
        return cabac.decodeBit(ctxTbl.models[170/*OFFSET_RES_SCALE_SIGN_FLAG*/ + cIdxMinus1]);
    }

    /**
     * Reads the scale for one chroma component and sets ResScaleVal to plus or minus 1 << (value -
     * 1), or 0; value 3 with sign 1 gives -4.
     */
    private void readCrossCompPred(int c) {
        int log2_res_scale_abs_plus1 = read_log2_res_scale_abs_plus1(c); //c = cIdx-1

        int resScalVal;

        if (log2_res_scale_abs_plus1 != 0) {
            int res_scale_sign_flag = read_res_scale_sign_flag(c);
            resScalVal = (1 << (log2_res_scale_abs_plus1 - 1));
            resScalVal *= 1 - 2 * res_scale_sign_flag;
        } else {
            resScalVal = 0;
        }

        img.ResScaleVal = resScalVal;
    }

    /**
     * For intra CUs one bin selects 2Nx2N (1) or NxN (0).
     */
    private int decode_part_mode(int predMode)
    {
        if(predMode == 0/*MODE_INTRA*/) {
            int bit = cabac.decodeBit(ctxTbl.models[8/*OFFSET_PART_MODE*/]);

            if (debugU) {
                codemap.put("part mode", bit != 0 ? 0 : 3);
            }

            return bit != 0 ? 0/*PART_2Nx2N */ : 3/*PART_NxN */;
        }
        System.out.println("Decoding Inter Part");
        return 0;
    }

    private int read_prev_intra_luma_pred_flag() {
        if (debugU) {
            codemap.put("prev intra luma", 0);
        }
        return cabac.decodeBit(ctxTbl.models[12/*OFFSET_PREV_INTRA_LUMA_PRED_FLAG*/]);
    }

    private int read_mpm_idx() {
        // mpm_idx is bypass truncated unary with maximum 2, indexing the three candidates.
        int v = cabac.decodeBypassTU(2);

        if (debugU) {
            codemap.put("mpm idx", v);
        }

        return v;
    }

    private int read_rem_intra_luma_pred_mode() {
        if (debugU) {
            codemap.put("rem intra luma", 0);
        }
        return cabac.decodeBypassFL(5);
    }

    private int read_intra_chroma_pred_mode() {
        if (debugU) {
            codemap.put("rem intra chroma", 0);
        }

        // A 0 first bin means mode 4, copy the luma mode; otherwise two bypass bits give 0 to 3.
        int prefix = cabac.decodeBit(ctxTbl.models[13/*OFFSET_INTRA_CHROMA_PRED_MODE*/]);
        if(prefix == 0) {
            return 4;
        }
        return cabac.decodeBypassFL(2);
    }

    private int read_split_transform_flag(int log2TrafoSize)
    {
        if (debugU) {
            codemap.put("transform split", 0);
        }

        // The context depends on size: log2 size 5 uses increment 0 and 3 uses 2.
        int cc = 5 - log2TrafoSize;
        return cabac.decodeBit(ctxTbl.models[20/*OFFSET_SPLIT_TRANSFORM_FLAG */+cc]);
    }

    private int read_cbf_chroma(int trafoDepth) {
        // Chroma cbf contexts are indexed directly by transform depth.
        int v = cabac.decodeBit(ctxTbl.models[16/*OFFSET_CBF_CHROMA */ + trafoDepth]);
        if (debugU) {
            codemap.put("cbf chroma", v);
        }
        return v;
    }

    private int read_cbf_luma(int trafoDepth) {
        // Depth 0 uses the second luma cbf context and deeper nodes the first.
        int ctxSel = trafoDepth == 0 ? 1 : 0;
        int v = cabac.decodeBit(ctxTbl.models[14/*OFFSET_CBF_LUMA */ + ctxSel]);
        if (debugU) {
            codemap.put("cbf luma", v);
        }

        return v;
    }

    private int read_coded_sub_block_flag(int cIdx, int neighborSubBlock)
    {
        // The context is 1 when the right or lower neighbour is coded, else 0; chroma adds 2.
        int csbfCtx = (neighborSubBlock & 1)|(neighborSubBlock >> 1);
        int ctxIdx, ctxInc = csbfCtx;

        if(cIdx!=0) {
            ctxInc+=2;
        }

        ctxIdx = 61/*OFFSET_CODED_SUB_BLOCK_FLAG*/ + ctxInc;

        int v = cabac.decodeBit(ctxTbl.models[ctxIdx]);

        if (debugU) {
            codemap.put("coded sub block", v);
        }

        return v;
    }

    private int read_cu_qp_delta_abs() {
        if (debugU) {
            codemap.put("cu qp delta", 0);
        }
        // First bin has its own context; up to four more share the next one, so the prefix reaches
        // at most 5.
        int bit = cabac.decodeBit(ctxTbl.models[139 /*OFFSET_CU_QP_DELTA_ABS*/]);
        if(bit == 0) {
            return 0;
        }
        
        int prefix = 1;
        for (int i=0; i<4; i++) {
            bit = cabac.decodeBit(ctxTbl.models[140/*OFFSET_CU_QP_DELTA_ABS+1*/]);
            if(bit==0) {
                break;
            }
            prefix++;
        }
        // A full prefix of 5 is followed by an order-0 Exp-Golomb bypass suffix added to it; bins
        // 1, 1, 0 give 2.
        if(prefix==5) {
            int value = cabac.decodeBypassEGK(0);
            return value+5;
        }
        return prefix;
    }

    /**
     * Reads a last-position prefix as truncated unary with maximum 2 * log2TrafoSize - 1; context
     * offset and shift depend on size for luma and are fixed at 15 and log2TrafoSize - 2 for
     * chroma.
     */
    private int read_last_sig_coeff_prefix(int log2TrafoSize, int cIdx, int mOffset)
    {
        int ctxIdxInc;
        int ctxOffset, ctxShift;
        int cMax = (log2TrafoSize << 1) - 1;

        if(cIdx == 0) {
            // Subtraction binds before the shift, so log2 3 gives offset 3 + (2 >> 2) = 3 and
            // shift 1: bins 0-1 use context 3, bins 2-3 context 4, bin 4 context 5.
            ctxOffset = 3 * (log2TrafoSize - 2) + ((log2TrafoSize) - 1 >> 2);
            ctxShift = (log2TrafoSize + 1) >> 2;
        } else {
            ctxOffset = 15;
            ctxShift = log2TrafoSize - 2;
        }

        int value = cMax;

        for (int binIdx = 0; binIdx < cMax; binIdx++) {
            ctxIdxInc = binIdx >> ctxShift;

            int bit = cabac.decodeBit(ctxTbl.models[mOffset + ctxOffset + ctxIdxInc]);
            if (bit == 0) {
                value = binIdx;
                break;
            }
        }

        if (debugU) {
            codemap.put("last sig coef", value);
        }

        return value;
    }

    private int read_significant_coef_flag(int ctxInc) {
        // Significance contexts start at offset 65 plus the increment from the context map or
        // transform-skip selection.
        int v = cabac.decodeBit(ctxTbl.models[65/*OFFSET_SIGNIFICANT_COEFF_FLAG */+ctxInc]);
        if (debugU) {
            codemap.put("sig coef", v);
            System.out.println("ctxInc: " + ctxInc);
        }
        return v;
    }

    /**
     * Derives the greater1 context: 1 for the first coefficient of a sub-block, otherwise the
     * previous context becomes 0 after a previous flag of 1 or grows by one while above 0. The
     * increment is ctxSet * 4 plus that context capped at 3, with 16 more for chroma.
     */
    int read_coeff_abs_level_greater1_flag(int cIdx, int i, boolean firstCoeffInSubblock,
                                           boolean firstSubblock, int lastSubblock_greater1Ctx, int c1) {
        int greater1Ctx;
        if(firstCoeffInSubblock) {
            greater1Ctx = 1;
        } else {
            greater1Ctx = lastInvocation_greater1Ctx;

            if(greater1Ctx>0) {
                if(lastInvocation_coeff_abs_level_greater1_flag==1) {
                    greater1Ctx = 0;
                } else {
                    greater1Ctx++;
                }
            }
        }

        int ctxSet = c1;

        int ctxIdxInc = ctxSet * 4 + (greater1Ctx >= 3 ? 3 : greater1Ctx);
        if(cIdx>0) {
            ctxIdxInc+=16;
        }

        int bit = cabac.decodeBit(ctxTbl.models[109/*OFFSET_COEFF_ABS_LEVEL_GREATER1_FLAG */+ctxIdxInc]);

        // Saved for the next call in this sub-block and for the greater2 context in
        // residualCoding.
        lastInvocation_greater1Ctx = greater1Ctx;
        lastInvocation_coeff_abs_level_greater1_flag = bit;
        lastInvocation_ctxSet = ctxSet;

        if (debugU) {
            codemap.put("coef abs level greater1", bit);
        }

        return bit;
    }

    private int read_coeff_abs_level_greater2_flag(int cIdx, int ctxSet) {
        // Context is the set from the last greater1 call, plus 4 for chroma.
        int ctxIdxInc = ctxSet;
        if(cIdx>0) {
            ctxIdxInc+=4;
        }

        int v = cabac.decodeBit(ctxTbl.models[133/*OFFSET_COEFF_ABS_LEVEL_GREATER2_FLAG */+ctxIdxInc]);

        if (debugU) {
            codemap.put("coef abs level greater2", v);
        }
        return v;
    }

    private int read_pred_mode_flag() {
        int v = cabac.decodeBit(ctxTbl.models[149 /*OFFSET_PRED_MODE_FLAG*/]);
        if (debugU) {
            codemap.put("pred mode", v);
        }
        return v;
    }

    private int read_rqt_root_cbf() {
        if (debugU) {
            codemap.put("rqt root cbf", 0);
        }
        return cabac.decodeBit(ctxTbl.models[153 /*OFFSET_RQT_ROOT_CBF*/]);
    }

    private int read_explicit_rdpcm_flag(int cIdx) {
        if (debugU) {
            codemap.put("explicit flag", 0);
        }
        int ctxSel = cIdx != 0 ? 1 : 0;
        return cabac.decodeBit(ctxTbl.models[143 /*OFFSET_EXPLICIT_RDPCM_FLAG*/ + ctxSel]);
    }

    private int read_explicit_rdpcm_dir(int cIdx) {
        if (debugU) {
            codemap.put("explicit dir", 0);
        }
        int ctxSel = cIdx != 0 ? 1 : 0;
        return cabac.decodeBit(ctxTbl.models[145 /*OFFSET_EXPLICIT_RDPCM_DIR*/ + ctxSel]);
    }

    /**
     * Maps intra_chroma_pred_mode to a mode: 4 copies the luma mode; otherwise the table candidate
     * is used, replaced by 34 when it equals the luma mode (chroma 1 gives 26, but 34 when luma is
     * 26).
     */
    private static int mapChromaPredMode(int chromaPred, int pred) {
        if(chromaPred == 4) {
            return pred;
        }

        int intraPredModeC = CCAND[chromaPred];
        return intraPredModeC==pred ? 34 : intraPredModeC;
    }

    /**
     * Derives luma and chroma QPs for the CU at xCUBase, yCUBase: predicts from the left and top
     * QPY within the same CTB or from the previous group's QP, adds CuQpDelta with wraparound,
     * maps chroma, and stores QPY over the CU.
     */
    private void decodeQuantizationParameters(int xC, int yC, int xCUBase, int yCUBase) {
        if (debugU) {
            System.out.println("\t\tDQ " + xC + ' ' + yC);
        }

        // Group origin is the CU base rounded down to the group size: with Log2MinCuQpDeltaSize 4,
        // x 37 becomes 32.
        int xQG  = xCUBase - (xCUBase & ((1<<pps.Log2MinCuQpDeltaSize)-1));
        int yQG  = yCUBase - (yCUBase & ((1<<pps.Log2MinCuQpDeltaSize)-1));

        if ((xQG != currentQG_x) || (yQG != currentQG_y)) {
            // On entering a new group the last derived QPY becomes this group's fallback
            // predictor.
            lastQPYinPreviousQG = currentQPY;
            currentQG_x = xQG;
            currentQG_y = yQG;
        }

        int ctbLSBMask = ((1<<sps.Log2CtbSizeY)-1);

        // True only for a group at column 0 that starts a CTB row.
        boolean firstInCTBRow = (xQG == 0) && ((yQG & ctbLSBMask) == 0);
        int first_ctb_in_slice_RS = ssh.SliceAddrRS;
        int SliceStartX = (first_ctb_in_slice_RS % sps.PicWidthInCtbsY) * sps.CtbSizeY;
        int SliceStartY = (first_ctb_in_slice_RS / sps.PicWidthInCtbsY) * sps.CtbSizeY;
        boolean firstQGInSlice = (SliceStartX == xQG && SliceStartY == yQG);
        boolean firstQGInTile = false;

        if (pps.tiles_enabled_flag != 0 &&
                (xQG & ((1<<sps.Log2CtbSizeY)-1))==0 &&
                (yQG & ((1<<sps.Log2CtbSizeY)-1))==0) {
            int ctbX = xQG >> sps.Log2CtbSizeY;
            int ctbY = yQG >> sps.Log2CtbSizeY;
            firstQGInTile = pps.isTileStartCTB(ctbX,ctbY,img);
        }

        final int qPY_PRED;
        // && binds before ||, so the slice QP is used for the first group of the slice or tile, or
        // for a CTB row's first group when WPP is enabled.
        if ((firstQGInSlice) || (firstQGInTile) || (firstInCTBRow) && (pps.entropy_coding_sync_enabled_flag != 0)) {
            qPY_PRED = ssh.SliceQPY;
        } else {
            qPY_PRED = lastQPYinPreviousQG;
        }

        final int qPYA, qPYB, minTbAddrA, ctbAddrA, minTbAddrB, ctbAddrB;

        // left neighbour
        if(img.availableZscan(xQG ,yQG, xQG-1, yQG)) {
            // The left neighbour's z-scan minimum-TB address is shifted down to a CTB address;
            // with 64 CTBs and 4 minimum TBs the shift is 8, i.e. 256 minimum TBs per CTB. Only a
            // neighbour in the current CTB supplies its QPY.
            int xTmp = (xQG-1 >> sps.Log2MinTrafoSize);
            int yTmp = (yQG >> sps.Log2MinTrafoSize);
            minTbAddrA = pps.MinTbAddrZS[xTmp+yTmp*sps.PicWidthInTbsY];
            ctbAddrA = minTbAddrA >> (2*(sps.Log2CtbSizeY - sps.Log2MinTrafoSize));
            if(ctbAddrA == img.CtbAddrInTS) {
                qPYA = img.getQPY(xQG-1 ,yQG);
            } else {
                qPYA = qPY_PRED;
            }
        } else {
            qPYA = qPY_PRED;
        }

        // top neighbour
        if(img.availableZscan(xQG, yQG, xQG, yQG-1)) {
            // Same test for the top neighbour.
            int xTmp = (xQG >> sps.Log2MinTrafoSize);
            int yTmp = (yQG-1 >> sps.Log2MinTrafoSize);
            minTbAddrB = pps.MinTbAddrZS[xTmp+yTmp*sps.PicWidthInTbsY];
            ctbAddrB = minTbAddrB >> (2*(sps.Log2CtbSizeY - sps.Log2MinTrafoSize));
            if(ctbAddrB == img.CtbAddrInTS) {
                qPYB = img.getQPY(xQG ,yQG-1);
            } else {
                qPYB = qPY_PRED;
            }
        } else {
            qPYB = qPY_PRED;
        }

        // Average of the two predictors, rounded up: 30 and 33 give 32.
        int qPY_PRED2 = (qPYA + qPYB + 1) >> 1;


        // Adds the delta and wraps into -QpBdOffsetY to 51: offset 12, prediction 30 and delta -5
        // give (30 - 5 + 52 + 24) % 64 - 12 = 25.
        int QPY = ((qPY_PRED2 + img.CuQpDelta + 52 + (2 * sps.QpBdOffsetY)) % (52 + sps.QpBdOffsetY)) - sps.QpBdOffsetY;
        qPYPrime = QPY + sps.QpBdOffsetY;
        if(qPYPrime < 0 ) {
            qPYPrime = 0;
        }

        // Chroma QPs are clipped, then mapped through Transform.tab22 for 4:2:0 only; other
        // formats use the clipped value.
        int qPiCb = HeicMath.clip3(-sps.QpBdOffsetC, 57, QPY+pps.cb_qp_offset+ssh.slice_cb_qp_offset+img.CuQpOffsetCb);
        int qPiCr = HeicMath.clip3(-sps.QpBdOffsetC, 57, QPY+pps.cr_qp_offset+ssh.slice_cr_qp_offset+img.CuQpOffsetCr);

        int qPCb, qPCr;

        if(sps.ChromaArrayType == 1/*CHROMA_420*/) {
            qPCb = Transform.tab22(qPiCb);
            qPCr = Transform.tab22(qPiCr);
        } else {
            qPCb = qPiCb;
            qPCr = qPiCr;
        }

        qPCbPrime = qPCb + sps.QpBdOffsetC;
        if(qPCbPrime < 0) {
            qPCbPrime = 0;
        }

        qPCrPrime = qPCr + sps.QpBdOffsetC;
        if(qPCrPrime < 0) {
            qPCrPrime = 0;
        }

        // QPY is stored over at least an 8x8 area even for smaller CUs.
        int log2CbSize = img.getLog2CbSize(xCUBase, yCUBase);
        if(log2CbSize < 3) {
            log2CbSize = 3;
        }

        img.setQPY(xCUBase, yCUBase, log2CbSize, QPY);
        currentQPY = QPY;
    }

    /**
     * Sizes other than 4, 8 and 16 get the 32x32 buffer.
     */
    private int[] getCoeffBuff(int nT) {
        switch (nT) {
            case 4:
                return coeffBuf4;
            case 8:
                return coeffBuf8;
            case 16:
                return coeffBuf16;
            default:
                return coeffBuf32;
        }
    }

    /**
     * Reconstructs one block's residual into the image plane: bypass copies levels, otherwise they
     * are dequantized with flat or list scaling, then transform-skipped or inverse-transformed,
     * with RDPCM, rotation and cross-component scaling as flagged. It ends by zeroing the touched
     * buffer positions.
     */
    private void scaleCoefficients(int xT, int yT, int nT, int cIdx, int transformSkipFlag, boolean intra, int rdpcmMode) {
        int qP = qPYPrime;
        switch (cIdx) {
            case 1:
                qP = qPCbPrime;
                break;
            case 2:
                qP = qPCrPrime;
                break;
            default:
                break;
        }

        final int[] coeff = getCoeffBuff(nT);

        int[] pred = img.getImagePlane(cIdx);
        int stride = img.getImageStride(cIdx);
        int planOffset = img.getImageStride(cIdx) * yT + xT;
        int bit_depth = img.getBitDepth(cIdx);
        boolean cuPredModeIntra = (img.getPredMode(xT, yT) == 0/*MODE_INTRA*/);

        boolean rotateCoeffs =
                (sps.transform_skip_rotation_enabled_flag != 0) &&
                (nT == 4) && cuPredModeIntra;

        int iCoeff = nCoeff[cIdx];
        final int[] iPos = coeffPos[cIdx];
        final int[] iList = coeffList[cIdx];

        if (cu_transquant_bypass_flag != 0) {
            /* bypass (this also ignores pcm_loop_filter_disabled_flag, as in the spec) */

            // convert coeff into residuals
            final int[] residual;
            if(cIdx == 0) {
                residual = residual_luma;
            } else {
                // Chroma residuals get a new array each call so residual_luma keeps the luma
                // residual for cross-component use.
                residual = new int[nT * nT];
            }

            for (int i = 0; i < iCoeff; i++) {
                // Under bypass, levels are the residual values themselves.
                coeff[iPos[i]] = iList[i];
            }

            if (rotateCoeffs) {
                Transform.rotate(coeff, nT);
            }

            if (rdpcmMode != 0) {
                if (rdpcmMode == 2) {
                    Transform.bypass_rdpcm_v(residual, coeff, nT);
                } else {
                    Transform.bypass_rdpcm_h(residual, coeff, nT);
                }
            } else {
                Transform.bypass(residual, coeff, nT);
            }

            if (cIdx != 0 && img.ResScaleVal != 0) {
                crossCompPredTransform(residual, nT);
            }

            Transform.addResidual(pred, planOffset, stride, residual, nT, bit_depth);

            // Rotation moves values to other positions, so clearing only the original positions at
            // the end would leave stale entries; the full fill keeps the buffer zeroed.
            if (rotateCoeffs) {
                // reset mandatory since rotation is in-place operation
                Arrays.fill(coeff, 0);
            }
        } else {
            /* inverse quantization + possibly transformation */

            int bdShift = (cIdx == 0 ? sps.BitDepthY : sps.BitDepthC) + HeicMath.log2(nT) - 5;
            // Scale factor from qP: LEVELSCALE entry for qP mod 6 shifted by qP / 6, so qP 30 uses
            // entry 0 shifted by 5.
            final int fact = Transform.LEVELSCALE[qP % 6] << (qP / 6);

            // bdShift is bit depth + log2(nT) - 5, and the flat case drops 4 more; 8-bit at nT 8
            // gives 6, then 2, with rounding offset 2.
            if (sps.scaling_list_enabled_flag == 0) {
                // flat
                bdShift -= 4;
                int offset = 1 << (bdShift - 1);

                for (int i = 0; i < iCoeff; i++) {
                    int currCoeff = iList[i];
                    // Dequantized levels are clipped to the 16-bit range.
                    currCoeff = HeicMath.clip3(-32768, 32767, (currCoeff * fact + offset) >> bdShift);
                    coeff[iPos[i]] = currCoeff;
                }
            } else {
                int offset = 1 << (bdShift - 1);
                int[] sclist = null;
                int matrixID = cIdx;

                // Inter blocks use later matrices: 3 on for sizes below 32, 1 on for 32x32, so
                // inter Cb at 8x8 uses matrix 4.
                if (!intra) {
                    if (nT < 32) {
                        matrixID += 3;
                    } else {
                        matrixID += 1;
                    }
                }

                switch (nT) {
                    case 8:
                        sclist = img.scan.scaling1[matrixID];
                        break;
                    case 16:
                        sclist = img.scan.scaling2[matrixID];
                        break;
                    case 32:
                        sclist = img.scan.scaling3[matrixID];
                        break;
                    case 4:
                        sclist = img.scan.scaling0[matrixID];
                        break;
                }

                for (int i = 0; i < iCoeff; i++) {
                    int pos = iPos[i];
                    int x = pos % nT;
                    int y = pos / nT;
                    int v = sclist[x + (y * nT)] * fact;
                    // Done in long so level times scale times factor cannot overflow int before
                    // the shift.
                    long currCoeff = iList[i];
                    currCoeff = (currCoeff * v + offset) >> bdShift;
                    v = HeicMath.clip3(-32768, 32767, (int) currCoeff);

                    coeff[coeffPos[cIdx][i]] = v;
                }
            }

            if (transformSkipFlag != 0) {
                int extended_precision_processing_flag = 0;//TODO should be handled
                final int Log2nTbS = HeicMath.log2(nT);
                int temp = 0;
                // Transform skip shifts: bdShift3 is 20 - bit depth (not below 0), tsShift is 5 +
                // log2(nT).
                int bdShift3 = Math.max(20 - bit_depth, 0);
                int tsShift = 5 + Log2nTbS;

                if(rotateCoeffs) {
                    Transform.rotate(coeff, nT);
                }

                final int[] residual;
                if(cIdx == 0) {
                    residual = residual_luma;
                } else {
                    residual = new int[nT * nT];
                }

                if (rdpcmMode != 0) {
                    if (rdpcmMode == 2) {
                        Transform.rdpcm_v(residual, coeff, nT, tsShift, bdShift3);
                    } else {
                        Transform.rdpcm_h(residual, coeff, nT, tsShift, bdShift3);
                    }
                } else {
                    Transform.skipReisidual(residual, coeff, nT, tsShift, bdShift3);
                }

                if (cIdx != 0 && img.ResScaleVal != 0) {
                    crossCompPredTransform(residual, nT);
                }

                Transform.addResidual(pred, planOffset, stride, residual, nT, bit_depth);

                if (rotateCoeffs) {
                    // reset mandatory since rotation is in-place operation
                    Arrays.fill(coeff, 0);
                }

            } else {

                // Intra luma 4x4 uses the DST. With cross-component prediction enabled the
                // residual goes through an array so chroma can add scaled luma; otherwise the
                // transform adds straight into the plane.
                int trType = (nT == 4) && (cIdx == 0) && (cuPredModeIntra) ? 1/*DST*/ : 0/*DCT*/;
                if (pps.cross_component_prediction_enabled_flag != 0) {
                    transform_coefficients_explicit(coeff, nT, trType, pred, planOffset, stride, bit_depth, cIdx);
                } else {
                    transform_coefficients(coeff, nT, trType, pred, planOffset, stride, bit_depth);
                }
            }
        }

        // reset buffer
        for (int i = 0; i < iCoeff; i++) {
            // Zeroing only the scattered positions restores the all-zero buffer at a cost
            // proportional to the coefficient count.
            coeff[iPos[i]] = 0;
        }
    }

    /**
     * Adds (ResScaleVal * ((luma << BitDepthC) >> BitDepthY)) >> 3 per sample; with equal depths,
     * scale 2 and luma 12 it adds 3. It reads residual_luma, which holds luma only when that block
     * went through the bypass, transform-skip or explicit-transform path.
     */
    private void crossCompPredTransform(int[] residual, int nT) {
        for (int y = 0; y < nT; y++) {
            for (int x = 0; x < nT; x++) {
                residual[y * nT + x] += (img.ResScaleVal * ((residual_luma[y * nT + x] << sps.BitDepthC) >> sps.BitDepthY)) >> 3;
            }
        }
    }

    /**
     * Inverse transform into a residual array, either the 4x4 DST or the DCT of size nT, with
     * bdShift 20 - bit depth, then optional cross-component scaling and addition onto the plane.
     */
    private void transform_coefficients_explicit(int[] coeff, int nT, int trType, int[] dst, int dstOffset, int dstStride, int bit_depth, int cIdx) {
        final int[] residual;
        if(cIdx == 0) {
            residual = residual_luma;
        } else {
            residual = new int[nT * nT];
        }

        int bdShift = 20 - bit_depth;
        int max_coeff_bits = 15;

        if (trType == 1/*DST*/) {
            Transform.transform_idst_4x4(residual, coeff, bdShift, max_coeff_bits);
        } else {
            Transform.transform_idct_add(residual, coeff, nT, bdShift, max_coeff_bits);
        }


        if (cIdx != 0 && img.ResScaleVal != 0) {
            crossCompPredTransform(residual, nT);
        }

        Transform.addResidual(dst, dstOffset, dstStride, residual, nT, bit_depth);
    }

    /**
     * Inverse transform added straight onto the plane using the scratch array matching the
     * transform size; sizes other than 8, 16 and 32 use the 4x4 scratch.
     */
    private void transform_coefficients(final int[] coeff, int nT, int trType, final int[] dst, int dstOffset, int dstStride, int bit_depth) {
        if (trType == 1/*DST*/) {
            Transform.transformDST(dst, dstOffset, coeff, dstG, dstStride, bit_depth);
        } else {

            final int[] g = dctG4;

            switch (nT) {
                case 8:
                    final int[] g2 = dctG8;
                    Transform.transformDCT(dst, dstOffset, dstStride, coeff, g2, nT, bit_depth);
                    break;
                case 16:
                    final int[] g3 = dctG16;
                    Transform.transformDCT(dst, dstOffset, dstStride, coeff, g3, nT, bit_depth);
                    break;
                case 32:
                    final int[] g4 = dctG32;
                    Transform.transformDCT(dst, dstOffset, dstStride, coeff, g4, nT, bit_depth);
                    break;
                default:
                    Transform.transformDCT(dst, dstOffset, dstStride, coeff, g, nT, bit_depth);
                    break;
            }
        }
    }
}
