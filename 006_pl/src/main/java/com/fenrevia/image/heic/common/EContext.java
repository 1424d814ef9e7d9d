/*
 * Encodes one BufferedImage as an HEVC bitstream and returns its NAL unit payloads in order: VPS,
 * SPS, PPS, then one slice. encodeImage creates a fresh context and starts the picture queue,
 * inserts the image, and then runs encode_picture_from_input_buffer. That method sets the picture
 * size, writes the headers, and then handles each CTB in raster order. For each CTB, getCBFromCTB
 * first builds a coding and transform tree with residuals and quantized coefficients. encode_ctb
 * then walks the same tree and writes its syntax through the shared ECabac writer. createPacket
 * drains and resets that writer, so each NAL unit must be complete before it is packed.
 */
package com.fenrevia.image.heic.common;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds all encoder state for one picture: the parameter sets, the bit writer, the block grid and
 * the per-sub-block scratch arrays. encodeImage builds a new instance for every call.
 */
class EContext {

    /**
     * Picture whose planes supply the source samples and which records per-block prediction and
     * partition modes. It is allocated only after the parameter sets and slice header have been
     * written.
     */
    HImg img;

    /**
     * Queued picture taken from picbuf; its slice header and NAL header fields drive the slice NAL
     * unit.
     */
    EImageData imgdata;

    /**
     * Queue handed to the sop in start_encoder; encode_picture_from_input_buffer takes the next
     * picture to encode from it.
     */
    EpicBuf picbuf;
    ESop sop;
    /**
     * Finished NAL units in emission order; encodeImage copies their byte arrays out.
     */
    List<EPacket> output_packets;

    Vps vps;
    Sps sps;
    Pps pps;
    /**
     * Single writer shared by the VLC header code and the arithmetic-coded slice data;
     * createPacket takes its bytes and resets it after every NAL unit.
     */
    ECabac cabac;
    /**
     * Replaced by the queued picture's slice header, so slice_type, initType, SliceQPY and
     * SliceAddrRS are read from that picture.
     */
    Ssh ssh;

    /**
     * Block grid indexed by luma position. It answers neighbour lookups for context selection
     * (ctDepth, predMode) and for intra candidate lists.
     */
    EtbMatrix ctbs;
    CtxTbl ctxTbl;
    EIntraPred eIntraPred;

    /**
     * Set from pps.init_qp in encode_image and copied into each CTB root block as its qp.
     */
    int active_qp;

    /**
     * Filled from the input image before encode_headers passes them to sps.setResolution.
     */
    int image_width;
    int image_height;
    boolean use_adaptive_context;

    /**
     * The five coeff_* arrays hold up to 16 entries, one 4x4 coefficient group, and are cleared
     * before each sub-block in encode_residual.
     */
    int[] coeff_value;
    int[] coeff_scan_pos;
    int[] coeff_sign;
    int[] coeff_has_max_base_level;
    int[] coeff_baseLevel;
    /**
     * Neighbour flags for up to 8x8 sub-blocks, enough for a 32x32 transform block; bit 1 marks a
     * coded right neighbour and bit 2 a coded lower neighbour.
     */
    int[] coded_sub_block_neighbors;

    /**
     * Coding block sizes span 8 to 32 luma samples, which is log2 3 to 5 once encode_headers
     * converts them.
     */
    private static final int MIN_CB_SIZE = 8;
    private static final int MAX_CB_SIZE = 32;

    /**
     * Transform block sizes span 4 to 32 samples (log2 2 to 5); the depth limit is written to both
     * intra and inter depth fields.
     */
    private static final int MIN_TB_SIZE = 4;
    private static final int MAX_TB_SIZE = 32;
    private static final int MAX_TRANSFORM_DEPTH = 3;

    /**
     * Matrices handed to Transform.fdst and Transform.fdct; compute_transform_coeffs picks the one
     * matching the block size.
     */
    private final int[] dstG = new int[4 * 4];      /* forward DST matrix */

    private final int[] dctG4 = new int[4 * 4];    /* forward DCT matrix */
    private final int[] dctG8 = new int[8 * 8];    /* forward DCT matrix */
    private final int[] dctG16 = new int[16 * 16];   /* forward DCT matrix */
    private final int[] dctG32 = new int[32 * 32];  /* forward DCT matrix */

    /**
     * Empty hook, so every debug call in the encoder produces no output.
     */
    private static void debug(final String str, final int i) {
    }


    /**
     * Runs the whole pipeline for one image and returns one byte array per NAL unit, in the order
     * they were produced.
     */
    static List<byte[]> encodeImage(final BufferedImage image) {

        final List<byte[]> res = new ArrayList<>();

        final EContext ectx = new EContext();

        // start_encoder creates the sop, so it must run before the image is inserted.
        ectx.start_encoder();

        ectx.sop.insert_new_input_image(image);

        // Pulls the inserted picture back out of picbuf, writes the headers and the slice, and
        // appends them all to output_packets.
        ectx.encode_picture_from_input_buffer(image);

        ectx.sop.insert_end_of_stream();

        // Only the payload bytes are returned; the packet metadata is dropped.
        for (final EPacket ep : ectx.output_packets) {
            res.add(ep.data);
        }

        return res;
    }

    /**
     * Allocates the parameter sets, the writer, the block grid and the scratch buffers; the sop is
     * created later, in start_encoder.
     */
    EContext(){
        vps = new Vps();
        sps = new Sps();
        pps = new Pps();
        ssh = new Ssh();
        ctbs = new EtbMatrix();
        cabac = new ECabac();
        eIntraPred = new EIntraPred();
        ctxTbl = new CtxTbl();
        picbuf = new EpicBuf();

        output_packets = new ArrayList<>();


        coeff_value = new int[16];
        coeff_scan_pos = new int[16];
        coeff_sign = new int[16];
        coeff_has_max_base_level = new int[16];
        coeff_baseLevel = new int[16];
        coded_sub_block_neighbors = new int[64];
    }

    /**
     * Wraps the writer's current bytes in a packet with header defaults: frame number -1, layer
     * and temporal id 0, no input image. The slice caller overwrites these fields afterwards.
     */
    private EPacket createPacket(final int t){
        final EPacket pck = new EPacket();

        final byte[] data = cabac.getEncodedData();
        pck.data = data;
        pck.length = data.length;
        pck.frame_number = -1;
        pck.content_type = t;
        pck.dependent_slice = 0;
        pck.nuh_layer_id = 0;
        pck.nuh_temporal_id = 0;
        pck.encoder_context = this;
        pck.input_image = null;

        // Clearing the writer keeps the next NAL unit from starting with the bytes just taken.
        cabac.reset();

        return pck;
    }

    /**
     * Links the new sop to this context and to picbuf so that pictures inserted through the sop
     * can be fetched with get_next_picture_to_encode.
     */
    private void start_encoder(){

        sop = new ESop();
        sop.set_encoder_context(this);

        sop.set_encoder_picture_buffer(picbuf);
    }

    // * Encode headers
    private void encode_headers(){
            // Fills the three parameter sets and writes each as its own NAL unit. image_width and
            // image_height must already be set, because the SPS resolution is taken from them.
            vps.setDefaults(1, 6, 2);
            sps.setDefaults();

            // log2(8)=3 and log2(32)=5 give the CB range; 4 and 32 give the TB range 2 to 5.
            sps.set_CB_log2size_range(HeicMath.log2(MIN_CB_SIZE), HeicMath.log2(MAX_CB_SIZE));
            sps.set_TB_log2size_range(HeicMath.log2(MIN_TB_SIZE), HeicMath.log2(MAX_TB_SIZE));

            sps.max_transform_hierarchy_depth_intra = sps.max_transform_hierarchy_depth_inter = MAX_TRANSFORM_DEPTH;

            // The resolution and the sop-supplied values are set before deriveValues, so the
            // derived sizes that encode_image reads (Log2CtbSizeY, PicWidthInCtbsY and others)
            // reflect them.
            sps.setResolution(image_width, image_height);
            sop.set_SPS_header_values();
            sps.deriveValues();
            pps.setDefaults();
            // Deblocking is switched off in the PPS; the slice header gets the matching flags in
            // encode_picture_from_input_buffer.
            pps.deblocking_filter_control_present_flag=0;
            pps.deblocking_filter_override_enabled_flag=0;
            pps.deblocking_filter_disabled_flag=1;
            pps.loop_filter_across_slices_enabled_flag=0;

            // The PPS derivation depends on the SPS, so it must follow sps.deriveValues.
            pps.deriveValues(sps);

        //VPS
        //-----
        // first NAL header
        Nal.writeNal(cabac, 32, 0, 0);
        // The NAL header just written has type 32, the HEVC video parameter set, with layer and
        // temporal id 0.
        vps.write(img, cabac);

            // Trailing bits close the RBSP, and flushVLC pushes any pending bits into the buffer
            // before createPacket reads it.
            cabac.add_trailing_bits();

        cabac.flushVLC();

        // The packet's content type and NAL type are both 32.
        EPacket pck = createPacket(32);
        pck.nal_unit_type = 32;
        output_packets.add(pck);

        //SPS
        //----
        // second NAL header
        Nal.writeNal(cabac, 33, 0, 0);
        // Preceded by a type-33 NAL header (sequence parameter set), then closed and packed the
        // same way as the VPS.
        sps.write(img, cabac);

            cabac.add_trailing_bits();

        cabac.flushVLC();

        pck = createPacket(33);
        pck.nal_unit_type = 33;
        output_packets.add(pck);

        //PPS
        //----
        // third NAL header
        Nal.writeNal(cabac, 34, 0, 0);
        // Preceded by a type-34 NAL header (picture parameter set); this is the last header packet
        // before the slice.
        pps.write(img, cabac);

        cabac.add_trailing_bits();
        cabac.flushVLC();

        pck = createPacket(34);
        pck.nal_unit_type = 34;
        output_packets.add(pck);
    }

    /**
     * Encodes the single slice. It sets the size, allocates the 32x32 CTB grid, takes the queued
     * picture, writes the headers and the slice header in VLC, and then switches the writer to
     * CABAC for the block data. It finishes by flushing and packing everything into one packet.
     */
    private void encode_picture_from_input_buffer(final BufferedImage input){
        image_width = input.getWidth();
        image_height = input.getHeight();

        // log2(32)=5, so the grid is laid out in 32x32 CTBs covering image_width by image_height.
        ctbs.alloc(image_width, image_height, HeicMath.log2(32));
        imgdata = new EImageData();
        imgdata = picbuf.get_next_picture_to_encode();
        // Later reads of ssh (slice type, init type, slice QP) now see the queued picture's
        // header.
        ssh = imgdata.shdr;

        // Must follow the size assignment above, because encode_headers passes image_width and
        // image_height to the SPS.
        encode_headers();

        // Matches the PPS settings that disable deblocking; computeDerivedValues then reads the
        // final flags.
        imgdata.shdr.slice_deblocking_filter_disabled_flag = 1;
        imgdata.shdr.slice_loop_filter_across_slices_enabled_flag = 0;
        imgdata.shdr.computeDerivedValues(pps);

        Nal.writeNal(cabac, imgdata.nal.nal_unit_type, imgdata.nal.nuh_layer_id, imgdata.nal.nuh_temporal_id);
        imgdata.shdr.write(cabac, img, sps, pps, imgdata.nal.nal_unit_type);
        cabac.add_trailing_bits();

        // The slice header above is written in VLC; arithmetic coding starts only here, for the
        // CTB data.
        cabac.init_CABAC();

        img = new HImg();
        // Holds the source planes used for residuals and stores the prediction and partition modes
        // set while each tree is built.
        img.allocateImage(sps, pps, input);

        encode_image(img);

        // Flushes the arithmetic coder's remaining state before the closing trailing bits.
        cabac.flush_CABAC();

        cabac.add_trailing_bits();

        // Content type 20 is passed in; the NAL fields below come from the queued picture rather
        // than from this value.
        EPacket pck = createPacket(20);

        pck.input_image = img;
        pck.frame_number = imgdata.frame_number;
        pck.nal_unit_type = imgdata.nal.nal_unit_type;
        pck.nuh_layer_id = imgdata.nal.nuh_layer_id;
        pck.nuh_temporal_id = imgdata.nal.nuh_temporal_id;

        output_packets.add(pck);
    }

    /**
     * Writes split_cu_flag with a context of 0 to 2: one for each available left or above
     * neighbour block whose depth is greater than ctDepth. Example: left depth 2, above depth 1,
     * ctDepth 1 gives condL=1, condA=0 and model 3.
     */
    private void encode_split_cu_flag(final ECabac cabac, final int x0, final int y0, final int ctDepth, final int split_flag){

        debug("split cu", 0);
        int condL,condA;
        final boolean availableL = img.checkCTBavailable(x0,y0, x0-1,y0);
        final boolean availableA = img.checkCTBavailable(x0,y0, x0,y0-1);

        condL = condA = 0;
        if (availableL && ctbs.getCB(x0-1,y0).ctDepth > ctDepth) {
            condL = 1;
        }
        if (availableA && ctbs.getCB(x0,y0-1).ctDepth > ctDepth) {
            condA = 1;
        }

        final int context = condL + condA;
        cabac.write_CABAC_bit(2 + context, split_flag);
    }


    /**
     * Only intra (PredMode 0) is handled. PartMode 0 (2Nx2N) writes 1 at model 8 and any other
     * mode writes 0.
     */
    private void encode_part_mode(final ECabac cabac, final int PredMode, final int PartMode){
        debug("part mode", PartMode);
        if (PredMode == 0) {
            if (PartMode != 0) {
                    cabac.write_CABAC_bit(8, 0);
            } else {
                cabac.write_CABAC_bit(8, 1);
            }
        } else {
            System.out.println("######interpart mode should not be called");
        }
    }

    /**
     * PredMode 0 is coded as flag 1 at model 149; this runs only for non-I slices.
     */
    private static void encode_pred_mode_flag(final ECabac cabac, final int PredMode) {
        debug("pred mode", PredMode);
                cabac.write_CABAC_bit(149, PredMode == 0 ? 1 : 0);
    }


    /**
     * A non-negative intraPred is an index into the three-entry candidate list and writes flag 1;
     * a negative value stands for a remainder and writes 0.
     */
    private static void encode_prev_intra_luma_pred_flag(final ECabac cabac, final int intraPred) {
        debug("prev intra luma", intraPred);
        cabac.write_CABAC_bit(12, intraPred >= 0 ? 1 : 0);
    }

    /**
     * An MPM index of 0 to 2 is written as bypass truncated unary with a maximum of 2. A remainder
     * is stored as -(rem+1), so -1 codes rem 0 and -6 codes rem 5, sent as 5 fixed-length bypass
     * bits.
     */
    private static void encode_intra_mpm_or_rem(final ECabac cabac, final int intraPred) {
        debug("intra mpm", intraPred);
        if(intraPred >= 0) { // if code mpm idx
            if (intraPred > 2) {
                System.out.println("######Error intra mpm or rem");
            }
                cabac.write_CABAC_TU_bypass(intraPred, 2);
        } else{ //code rem value
            cabac.write_CABAC_FL_bypass(-intraPred - 1, 5);
        }

    }

    /**
     * Value 4 (same mode as luma) costs a single 0 bin at model 13. Values 0 to 3 write 1 and then
     * the value as 2 bypass bits. Larger values print an error but are still written.
     */
    private static void encode_intra_chroma_pred_mode(final ECabac cabac, final int mode) {

        debug("intra chroma", mode);

        if(mode == 4){ //chroma pred mode is equal to luma pred mode
            cabac.write_CABAC_bit(13,0 );
        } else{
            if(mode > 4){
                System.err.println("Error intra chroma pred mode");
            }
            cabac.write_CABAC_bit(13,1 );
            cabac.write_CABAC_FL_bypass(mode,2);
        }
    }

    /*
    Maps a chroma intra mode to the coded chroma pred mode; 4 means the same mode as luma.

    Planar = 0, DC = 1, angular 10 = 10, angular 26 = 26
    */
    private static int find_chroma_pred_mode(final int chroma_mode, final int luma_mode){

        // Equal modes return 4 without further checks. Example: luma 26 and chroma 26 gives 4,
        // while luma 5 and chroma 26 falls through to return 1.
        if(luma_mode == chroma_mode){
            return 4;
        }

        int mode = chroma_mode;
        // Chroma 34 is replaced by the luma mode before mapping. Example: luma 0 and chroma 34
        // gives mode 0 and returns 0.
        if(chroma_mode == 34){
            mode = luma_mode;
        }

        switch(mode){
            case 0 :
                return 0;

            case 1 :
                return 3;

            case 10 :
                return 2;

            case 26 :
                return 1;

            // Any mode other than 0, 10 and 26, for example 18, maps to 3, the same code as DC.
            default :
                return 3;
        }

    }

    private static void encode_split_transform_flag(final ECabac cabac, final int log2TrafoSize, final int split_flag){

        // log2 5 gives context 0, 4 gives 1 and 3 gives 2, so models 20 to 22. Out-of-range sizes
        // print a message but still write a bit.
        final int context = 5 - log2TrafoSize;
        if(context < 0 || context > 2){ //Should never occur
            System.err.println("Error split transform flag");
        }

        debug("split transform", 0);

        cabac.write_CABAC_bit(20 + context,split_flag);
    }

    private static void encode_cbf_luma(final ECabac cabac, final boolean zeroTrafoDepth, final int cbf_luma) {
        debug("cbf luma", cbf_luma);
        // Depth 0 uses model 15 and deeper transform levels use model 14.
        final int context = zeroTrafoDepth ? 1 : 0;

        cabac.write_CABAC_bit(14 + context, cbf_luma);
    }

    private static void encode_cbf_chroma(final ECabac cabac, final int trafoDepth, final int cbf_chroma) {
        debug("cbf luma", cbf_chroma);
        // The context is the transform depth itself, giving models 16 to 19 for depths 0 to 3.
        final int context = trafoDepth;

        if(context < 0 || context > 3){ //Should never occur
            System.err.println("Error cbf chroma flag");
        }

        cabac.write_CABAC_bit(16 + context,cbf_chroma);
    }

    private static void encode_coded_sub_block_flag(final ECabac cabac, final int cIdx, final int coded_subblk_neighbors, final int flag) {
        // Either neighbour bit set gives 1. For example, neighbours 3 gives (3&1)|(3>>1)=1. Chroma
        // adds 2, so models 61 to 64 are used.
        int ctxIdxInc = (coded_subblk_neighbors & 1) | (coded_subblk_neighbors>>1);

        if(cIdx != 0){
            ctxIdxInc+=2;
        }

        debug("coded sub block",flag);

        cabac.write_CABAC_bit(61 + ctxIdxInc, flag );
    }

    private static void encode_significant_coeff_flag_lookup(final ECabac cabac, final int ctxIdxInc, final int significantFlag) {
        debug("sig coeff",significantFlag);
        // ctxIdxInc is taken from CtxTbl.CTXINDEXLOOKUP by the caller; model 65 is the base.
        cabac.write_CABAC_bit(65 + ctxIdxInc, significantFlag );
    }

    /**
     * State kept between consecutive greater1 calls inside one sub-block; encode_residual clears
     * it at the start of each transform block.
     */
    private int lastInvocation_greater1Ctx;
    private int lastInvocation_coeff_abs_level_greater1_flag;
    private int lastInvocation_ctxSet;

    /**
     * Writes coeff_abs_level_greater1_flag at model 109 + ctxSet*4 + min(greater1Ctx,3), plus 16
     * for chroma, with ctxSet taken from c1. Example: ctxSet 2 and two earlier flags of 0 give
     * greater1Ctx 1, 2, 3, so the third call uses 109+11=120.
     */
    private void encode_coeff_abs_level_greater1(final ECabac cabac, final int cIdx, final int i, final boolean firstCoeffInSubblock, final boolean firstSubblock, final int lastSubblock_greater1Ctx,final int c1, final int value ){
        int ctxSet;
        int greater1Ctx;

        if(firstCoeffInSubblock) {

            int ctxSet1 = (i != 0 && cIdx <= 0) ? 2 : 0;

            final int lastGreater1Ctx = firstSubblock ? 1 : lastSubblock_greater1Ctx;

            if (lastGreater1Ctx == 0) {
                ctxSet1++;
            }

            // The first coefficient of every sub-block restarts greater1Ctx at 1.
            greater1Ctx = 1;
        } else {
              ctxSet = lastInvocation_ctxSet;

              greater1Ctx = lastInvocation_greater1Ctx;

              // Once a flag of 1 has been written, greater1Ctx becomes 0 and stays 0 for the rest
              // of the sub-block, because the increment requires a positive value.
              if (greater1Ctx > 0){
                  final int lastGreater1Flag = lastInvocation_coeff_abs_level_greater1_flag;
                  greater1Ctx = (lastGreater1Flag == 1) ? 0 : (greater1Ctx+1);
              }
        }

        // the context set passed in by the caller is the one that is used
        ctxSet = c1;

        // greater1Ctx is capped at 3, so each context set spans four models.
        int ctxIdxInc = (ctxSet * 4) + ((greater1Ctx >= 3) ? 3 : greater1Ctx);

        if (cIdx > 0) ctxIdxInc += 16;

        debug("coef abs level greater1",value);

        cabac.write_CABAC_bit(109 + ctxIdxInc, value);

        // Saved so the next call in the same sub-block continues the greater1Ctx sequence.
        lastInvocation_greater1Ctx = greater1Ctx;
        lastInvocation_coeff_abs_level_greater1_flag = value;
        lastInvocation_ctxSet = ctxSet;
    }

    private static void encode_coeff_abs_level_greater2(final ECabac cabac, final int cIdx, final int ctxSet, final int value){
        debug("coef abs level greater2",value);

        // Model 133 plus the context set, and 4 more for chroma; the caller passes the set used by
        // the last greater1 call.
        int ctxIdxInc = ctxSet;
        if(cIdx > 0) ctxIdxInc += 4;

        cabac.write_CABAC_bit(133 + ctxIdxInc,value);
    }

    /**
     * Position of the last non-zero coefficient in scan order, filled by findLastSignificantCoeff.
     */
    private int lastSignificantX, lastSignificantY, lastSubBlock, lastScanPos;

    /**
     * Scans sub-blocks and positions backward in scan order and stops at the first non-zero
     * coefficient, which is the last one in forward order. Scan entries pack x in the upper 16
     * bits and y in the lower 16. If every coefficient is zero, the fields keep their values.
     */
    private void findLastSignificantCoeff(final int[] sbScan, final int[] cScan, final int[] coeff, final int log2TrafoSize) {
        // Number of 4x4 sub-blocks: log2 5 gives 1<<6 = 64, and log2 2 gives 1.
        int nSb = 1 << ((log2TrafoSize - 2) << 1);

        for (int i = nSb; i-- > 0; ) {

            // Sub-block coordinates are scaled by 4. Example: entry (1<<16)|2 gives x0=4 and y0=8.
            final int x0 = (sbScan[i] >> 16) << 2;
            final int y0 = (sbScan[i] & 0xffff) << 2;

            for (int c = 16; c-- > 0; ) {

                int x = x0 + (cScan[c] >> 16);
                int y = y0 + (cScan[c] & 0xffff);

                // Coefficients are stored row-major with a stride of 1<<log2TrafoSize.
                if (coeff[x + (y << log2TrafoSize)] != 0) {

                    lastSignificantX = x;
                    lastSignificantY = y;
                    lastSubBlock = i;
                    lastScanPos = c;
                    return;
                }
            }
        }
    }



    /**
     * Returns 1 if any of the 16 values in the 4x4 group at (4*xS, 4*yS) is non-zero, and 0
     * otherwise.
     */
    private int subblock_has_nonzero_coefficient(final int[] coeff, final int coeffStride, final int xS, final int yS) {
        final int x0 = (xS << 2);
        final int y0 = (yS << 2);
        int sbOff = x0 + y0 * coeffStride;
        for (int y = 0; y < 4; y++) {
            if (coeff[sbOff] != 0 || coeff[sbOff + 1] != 0 || coeff[sbOff + 2] != 0 || coeff[sbOff + 3] != 0)
                return 1;
            sbOff += coeffStride;
        }
        return 0;
    }

    /**
     * Writes the last-position prefix as lastSignificant ones plus a terminating zero, with the
     * zero dropped when the value equals cMax = 2*log2TrafoSize-1. Example: luma 8x8 has offset 3
     * and shift 1, so prefix 2 writes 1,1,0 with increments 0,0,1.
     */
    private void encode_last_signficiant_coeff_prefix(final ECabac cabac, final int log2TrafoSize, final int cIdx, final int lastSignificant,
                                              final int context_model_index){
        debug("last sig coeff",lastSignificant);

        final int ctxShift, ctxOffset;

        final int cMax = (log2TrafoSize << 1) - 1;

        if (cIdx == 0) {
            // Luma offsets are 0, 3, 6 and 10 for log2 sizes 2 to 5, and the shift is 0 for 4x4
            // and 1 for the larger sizes.
            ctxOffset = 3 * (log2TrafoSize - 2) + ((log2TrafoSize - 1) >> 2);
            ctxShift = (log2TrafoSize + 1) >> 2;
        }
        else {
            // Chroma uses a fixed offset of 15, and its shift grows with the size, from 0 for 4x4
            // upward.
            ctxOffset = 15;
            ctxShift = (log2TrafoSize - 2);
        }

        int binIdx = 0;
        for (binIdx = 0; binIdx < lastSignificant; binIdx++) {
            int ctxIdxInc = binIdx >> ctxShift;

            cabac.write_CABAC_bit(context_model_index + ctxOffset + ctxIdxInc, 1);
        }

        if (lastSignificant != cMax) {
            int ctxIdxInc = binIdx >> ctxShift;

            cabac.write_CABAC_bit(context_model_index + ctxOffset + ctxIdxInc, 0);
        }
    }

    /**
     * Prefix, suffix and suffix width of the last position; suffix -1 means no suffix is sent.
     */
    private int prefixX, suffixX, suffixBitsX;
    private int prefixY, suffixY, suffixBitsY;

    /**
     * Splits a coordinate into a prefix and a fixed-length suffix. 0 to 3 are sent as the prefix
     * alone. Example: 12 becomes 8 after subtracting 4, reaches nBits 2 and range 8, and gives
     * prefix 6, then 7 because 4>=4, with suffix 0 in 2 bits. Likewise 5 gives prefix 4 and suffix
     * 1 in 1 bit.
     */
    private void split_last_significant_positionX(int pos) {
        if (pos <= 3) {
            prefixX = pos;
            suffixX = -1;
            suffixBitsX = 0;
        } else {
            pos -= 4;
            int nBits = 1;
            int range = 4;
            while (pos >= range) {
                pos -= range;
                nBits++;
                range <<= 1;
            }
            prefixX = (1 + nBits) << 1;

            if(pos >= (range >> 1)){
                prefixX |= 1;
                pos -= (range >> 1);
            }
            suffixX = pos;
            suffixBitsX = nBits;
        }
    }
    /**
     * Same split as for X, stored in the Y fields. Example: 24 gives prefix 9 and suffix 0 in 3
     * bits.
     */
    private void split_last_significant_positionY(int pos) {
        if (pos <= 3) {
            prefixY = pos;
            suffixY = -1;
            suffixBitsY = 0;
        } else {
            pos -= 4;
            int nBits = 1;
            int range = 4;
            while (pos >= range) {
                pos -= range;
                nBits++;
                range <<= 1;
            }
            prefixY = (1 + nBits) << 1;

            if(pos >= (range >> 1)){
                prefixY |= 1;
                pos -= (range >> 1);
            }
            suffixY = pos;
            suffixBitsY = nBits;
        }
    }


    // * Encode a residual block.
    //-----------------
    // * Code a residual block of size "log2BlkSize" of image plane "cIdx" at image
    // * position (x0,y0).
    private void encode_residual(final ECabac cabac, final Etb tb, final Ecb cb, final int xx, final int yy, final int log2TrafoSize, final int cIdx) {
        // Coefficients for plane cIdx are row-major. Chroma calls may pass a log2 size one
        // smaller, which matches the size used when the block was transformed.
        final int [] coeff = tb.coeff[cIdx];

        final int PredMode = cb.predMode;

        // Scan 0 is diagonal. Intra blocks may switch to the horizontal (1) or vertical (2) scan,
        // chosen by their luma or chroma mode.
        int scanIdx = 0;
        if (PredMode == 0) {
            if (cIdx == 0) {
                scanIdx = getIntraScanIdx(log2TrafoSize, tb.intra_mode, cIdx, sps.ChromaArrayType);
            } else {
                scanIdx = getIntraScanIdx(log2TrafoSize, tb.intra_mode_chroma, cIdx, sps.ChromaArrayType);
            }
        }


        // The sub-block order covers the (log2-2) grid of 4x4 groups, and the position order
        // covers the 16 entries inside one group.
        final int[] ScanOrderSub = Scan.get_scan_order(log2TrafoSize - 2, scanIdx);
        final int[] ScanOrderPos = Scan.get_scan_order(2, scanIdx);

        // Reset so that a block with no non-zero coefficient still codes the last position as
        // (0,0).
        lastSignificantX = 0;
        lastSignificantY = 0;
        lastScanPos = 0;
        lastSubBlock = 0;
        int codedSignificantX = 0;
        int codedSignificantY = 0;

        findLastSignificantCoeff(ScanOrderSub, ScanOrderPos, coeff, log2TrafoSize);

        codedSignificantX = lastSignificantX;
        codedSignificantY = lastSignificantY;

        // the vertical scan codes the last position with x and y swapped
        if (scanIdx == 2) {
            final int temp = codedSignificantX;
            codedSignificantX = codedSignificantY;
            codedSignificantY = temp;
        }

        // Clears the values left over from the previous transform block before the new split.
        prefixX = prefixY = suffixY = suffixX = suffixBitsX = suffixBitsY = 0;
        split_last_significant_positionX(codedSignificantX);
        split_last_significant_positionY(codedSignificantY);

        // The X prefix uses context base 25 and the Y prefix base 43.
        encode_last_signficiant_coeff_prefix(cabac, log2TrafoSize, cIdx, prefixX, 25);
        encode_last_signficiant_coeff_prefix(cabac, log2TrafoSize, cIdx, prefixY, 43);

        // Suffixes exist only for coordinates above 3, and each is sent in the width computed by
        // the split.
        if (codedSignificantX > 3){
            cabac.write_CABAC_FL_bypass(suffixX, suffixBitsX);
        }


        if (codedSignificantY > 3) {
            cabac.write_CABAC_FL_bypass(suffixY, suffixBitsY);
        }

        // Example: a 16x16 block has 4 sub-blocks per row and a coefficient stride of 16.
        final int sbWidth = (1 << (log2TrafoSize - 2));
        final int CoeffStride = 1 << log2TrafoSize;

        Arrays.fill(coded_sub_block_neighbors, 0);

        // c1 carries across sub-blocks. It ends at 0 when the previous coded sub-block had a level
        // above 1, which raises the next ctxSet by one.
        int c1 = 1;
        boolean firstSubblock = true;
        int lastSubblock_greater1Ctx = 0;
        lastInvocation_greater1Ctx = 0;
        lastInvocation_coeff_abs_level_greater1_flag = 0;
        lastInvocation_ctxSet = 0;

        // Sub-blocks are coded in reverse scan order, from the one holding the last coefficient
        // down to the DC sub-block 0.
        for (int i = lastSubBlock; i >= 0; i--) {

            final int xS = ScanOrderSub[i] >> 16;
            final int yS = ScanOrderSub[i] & 0xFFFF;

            boolean inferSbDcSigCoeffFlag = false;
            boolean sub_block_is_coded = false;
            // Only sub-blocks strictly between the last one and sub-block 0 carry an explicit
            // coded_sub_block_flag.
            if ((i < lastSubBlock) && (i > 0)) {

                sub_block_is_coded = subblock_has_nonzero_coefficient(coeff, CoeffStride, xS, yS) != 0;
                encode_coded_sub_block_flag(cabac, cIdx, coded_sub_block_neighbors[xS + yS * sbWidth], sub_block_is_coded ? 1 : 0);

                // When this flag is 1 and no other position in the sub-block turns out
                // significant, position 0 must be non-zero, so its flag is not sent.
                inferSbDcSigCoeffFlag = true;


            } else if (i == 0 || i == lastSubBlock) {
                // first and last sub blocks are always coded
                sub_block_is_coded = true;
            }

            // Marks the left neighbour with bit 1 and the upper neighbour with bit 2. Those
            // neighbours come later in reverse scan and read the bits as context.
            if (sub_block_is_coded) {
                if (xS > 0) coded_sub_block_neighbors[xS - 1 + yS * sbWidth] |= 1;
                if (yS > 0) coded_sub_block_neighbors[xS + (yS - 1) * sbWidth] |= 2;
            }

            // Scratch arrays hold only the current sub-block's coefficients, in the order they
            // were coded.
            Arrays.fill(coeff_value, 0);
            Arrays.fill(coeff_scan_pos, 0);
            Arrays.fill(coeff_sign, 0);
            Arrays.fill(coeff_has_max_base_level, 0);
            Arrays.fill(coeff_baseLevel, 0);

            int nCoefficients = 0;

            if (sub_block_is_coded) {


                final int xx0 = xS << 2;
                final int yy0 = yS << 2;

                final int log2w = log2TrafoSize - 2;
                // The neighbour bits (0 to 3), size, plane and scan kind select a per-position
                // context map; the horizontal and vertical scans share one table.
                final int prevCsbf = coded_sub_block_neighbors[xS + yS * sbWidth];
                final int sc = scanIdx == 0 ? 0 : 1;
                final int cc = cIdx == 0 ? 0 : 1;

                final byte[] ctxIdxMap = CtxTbl.CTXINDEXLOOKUP[log2w][cc][sc][prevCsbf];

                // In the last sub-block the last coefficient is known to be non-zero, so scanning
                // starts one position earlier. Other sub-blocks start at 15.
                final int last_coeff = (i == lastSubBlock) ? lastScanPos-1 : 15;

                // The last coefficient is recorded first, without a significance flag.
                if (i == lastSubBlock) {
                    coeff_value[nCoefficients] = coeff[lastSignificantX + (lastSignificantY << log2TrafoSize)];
                    coeff_has_max_base_level[nCoefficients] = 1;
                    coeff_scan_pos[nCoefficients] = lastScanPos;

                    nCoefficients++;
                }

                // n stops at 1; position 0 is handled separately below so that its flag can be
                // inferred.
                for (int n = last_coeff; n > 0; n--) {

                    final int xC = xx0 + (ScanOrderPos[n] >> 16);
                    final int yC = yy0 + (ScanOrderPos[n] & 0xffff);
                    final boolean isSignificant = (coeff[xC + (yC << log2TrafoSize)] == 0) ? false : true;

                    // The map is indexed with the transform block's full stride, the same as the
                    // coefficient array.
                    final int ctxInc = ctxIdxMap[xC + (yC << log2TrafoSize)] & 0xff;

                    encode_significant_coeff_flag_lookup(cabac, ctxInc, isSignificant ? 1 : 0);


                    if (isSignificant) {

                        coeff_value[nCoefficients] = coeff[xC + (yC << log2TrafoSize)];

                        coeff_has_max_base_level[nCoefficients] = 1;
                        coeff_scan_pos[nCoefficients] = n;

                        nCoefficients++;
                        // A significant coefficient other than DC means DC can no longer be
                        // inferred, so its flag must be written.
                        inferSbDcSigCoeffFlag = false;
                    }
                }
                // When the last coefficient sits at position 0, last_coeff is -1 and DC is already
                // recorded, so this step is skipped.
                if (last_coeff >= 0) {
                    if (!inferSbDcSigCoeffFlag) {

                        final boolean isSignificant = (coeff[xx0 + (yy0 << log2TrafoSize)] == 0) ? false : true;

                        final int ctxInc = ctxIdxMap[xx0 + (yy0 << log2TrafoSize)] & 0xff;

                        encode_significant_coeff_flag_lookup(cabac, ctxInc, isSignificant ? 1 : 0);


                        if (isSignificant) {

                            coeff_value[nCoefficients] = coeff[xx0 + (yy0 << log2TrafoSize)];
                            coeff_has_max_base_level[nCoefficients] = 1;
                            coeff_scan_pos[nCoefficients] = 0;

                            nCoefficients++;
                        }
                    }
                    else{
                        // DC is inferred significant and stored without writing a flag.
                        coeff_value[nCoefficients] = coeff[xx0+(yy0<<log2TrafoSize)];
                        coeff_has_max_base_level[nCoefficients] = 1;
                        coeff_scan_pos[nCoefficients] = 0;

                        nCoefficients++;
                    }
                }
            }

            // Splits each recorded value into a magnitude and a sign bit; every stored value is
            // non-zero, so the base level starts at 1.
            if(nCoefficients != 0){
                for(int l=0;l<nCoefficients;l++){
                    if(coeff_value[l] < 0){
                        coeff_value[l] = -coeff_value[l];
                        coeff_sign[l] = 1;
                    }
                    else {
                        coeff_sign[l] = 0;
                    }

                    coeff_baseLevel[l] = 1;
                }

                // Luma sub-blocks other than 0 use set 2, and all others use 0, plus 1 when the
                // previous sub-block ended with c1 = 0. Example: luma sub-block 3 after a
                // sub-block with a level above 1 gives ctxSet 3.
                int ctxSet = ((i != 0) && (cIdx <= 0)) ? 2 : 0;
                if(c1 == 0){
                    ctxSet++;
                }
                c1 = 1;

                int newLastGreater1ScanPos = -1;

                // At most 8 greater1 flags per sub-block. Coefficients beyond the eighth keep base
                // level 1 and send value-1 as their remainder.
                for (int c = 0 ; c < Math.min(8, nCoefficients) ; c++){

                    int greater1_flag = coeff_value[c] > 1 ? 1 : 0;
                    encode_coeff_abs_level_greater1(cabac, cIdx, i, c == 0, firstSubblock, lastSubblock_greater1Ctx, ctxSet, greater1_flag);


                    if (greater1_flag > 0) {
                        coeff_baseLevel[c]++;
                        c1 = 0;

                        // Only the first coefficient in coding order that is above 1 later gets a
                        // greater2 flag.
                        if (newLastGreater1ScanPos == -1) {
                            newLastGreater1ScanPos = c;
                        }
                    } else {
                        // A flag of 0 means the magnitude is exactly 1, so no remainder follows.
                        coeff_has_max_base_level[c] = 0;
                        // c1 moves 1 to 2 to 3 while no level above 1 has been seen.
                        if (c1 < 3 && c1 > 0) {
                            c1++;
                        }
                    }

                }
                firstSubblock = false;
                // Handed to the next sub-block's greater1 calls.
                lastSubblock_greater1Ctx = lastInvocation_greater1Ctx;

                if (newLastGreater1ScanPos != -1) {
                    // The first coefficient above 1 gets a greater2 flag. Value 2 writes 0 and
                    // ends there; a larger value writes 1 and later sends value-3.
                    final int greater2_flag = coeff_value[newLastGreater1ScanPos] > 2 ? 1 : 0;

                    encode_coeff_abs_level_greater2(cabac, cIdx, lastInvocation_ctxSet, greater2_flag);

                    coeff_baseLevel[newLastGreater1ScanPos] += greater2_flag;
                    coeff_has_max_base_level[newLastGreater1ScanPos] = greater2_flag;
                }


                // Sign hiding applies when more than 3 scan positions separate the first and last
                // coded coefficients and the CU is not in transquant bypass. Example: positions 14
                // and 2 are 12 apart, so the sign can be hidden.
                final boolean signHidden = ((coeff_scan_pos[0] - coeff_scan_pos[nCoefficients - 1]) > 3) && !cb.cu_transquant_bypass_flag;

                // All signs except the last recorded one (the lowest scan position) are written as
                // bypass bits, in coding order.
                for (int n_sign = 0; n_sign < nCoefficients - 1; n_sign++) {
                    cabac.write_CABAC_bypass(coeff_sign[n_sign]);
                }


                // The final sign is omitted only when the PPS enables sign hiding and the distance
                // condition holds.
                if (pps.sign_data_hiding_enabled_flag == 0 || !signHidden) {
                    cabac.write_CABAC_bypass(coeff_sign[nCoefficients - 1]);
                }


                // The Rice parameter starts at 0 in each sub-block and grows by one when the level
                // exceeds 3*2^k, up to 4. Example: with k=0, level 5 > 3 gives k=1, and a
                // following level 7 > 6 gives k=2.
                int uiGoRiceParam = 0;
                for (int n_level = 0; n_level < nCoefficients; n_level++) {
                    final int baseLevel = coeff_baseLevel[n_level];


                    int coeff_abs_level_remaining = 0;
                    // Only coefficients whose level may exceed their base send a remainder.
                    if (coeff_has_max_base_level[n_level] != 0) {
                        coeff_abs_level_remaining = coeff_value[n_level] - coeff_baseLevel[n_level];

                        encode_coeff_abs_level_remaining(cabac, uiGoRiceParam, coeff_abs_level_remaining);
                        if (baseLevel + coeff_abs_level_remaining > (3 * (1 << uiGoRiceParam))) {
                            uiGoRiceParam++;
                            if (uiGoRiceParam > 4) {
                                uiGoRiceParam = 4;
                            }
                        }
                    }
                }
            }

        }
    }



    /**
     * Writes coeff_abs_level_remaining as a Rice prefix of up to 4 ones, with an Exp-Golomb escape
     * above that. Example: k=1 and level 5 give 2 ones plus 1 in 1 bit. Level 11 gives 4 ones,
     * then an escape of 3 with k+1=2: a 0 bin and 3 in 2 bits.
     */
    private static void encode_coeff_abs_level_remaining(final ECabac cabac,final int cRiceParam, final int level) {

        debug("coef abs level remaining",level);

        final int cTRMax = (4 << cRiceParam);
        final int prefixPart = Math.min(level, cTRMax);
        final int nOnes = (prefixPart >> cRiceParam);

        cabac.write_CABAC_TU_bypass(nOnes, 4);

        // The low k bits follow the prefix only when the level stays below cTRMax.
        if (cTRMax > prefixPart)
        {
            final int remain = prefixPart & ((1 << cRiceParam) - 1);
            cabac.write_CABAC_FL_bypass(remain, cRiceParam);
        }

        // The escape codes level-cTRMax. Its prefix grows one bit per doubling, for example 9 with
        // parameter 2 gives 1,0, then 1 in 1 bit and 1 in 2 bits.
        if (nOnes == 4)
        {
            final int remain = level - cTRMax;
            final int ExpGRiceParam = cRiceParam + 1;
            int base = 0, range = 1, nBits = 0;
            final int prefix = (remain >> ExpGRiceParam);
            final int suffix = remain - (prefix << ExpGRiceParam);
            while (prefix >= base + range)
            {
                cabac.write_CABAC_bypass(1);
                base += range;
                range *= 2;
                nBits++;
            }
            cabac.write_CABAC_bypass(0);
            cabac.write_CABAC_FL_bypass(prefix - base, nBits);
            cabac.write_CABAC_FL_bypass(suffix, ExpGRiceParam);
        }
    }

    /**
     * Writes nothing unless some cbf is set. Luma is always at full size; in 4:4:4 chroma uses the
     * same size, and otherwise it is half the size.
     */
    private void encode_transform_unit(final ECabac cabac, final Etb tb, final Ecb cb,
                               final int x0, final int y0, final int xBase, final int yBase, final int log2TrafoSize, final int trafoDepth, final int blkIdx){

        if (tb.cbf[0] != 0 || tb.cbf[1] != 0 || tb.cbf[2] != 0) {

            if(tb.cbf[0]!=0) encode_residual(cabac, tb, cb,x0,y0,log2TrafoSize,0);

            // chroma_format_idc 3 means 4:4:4, where chroma blocks match luma in size and
            // position.
            if (sps.chroma_format_idc == 3) {

            if (tb.cbf[1] != 0) encode_residual(cabac, tb,cb,x0,y0,log2TrafoSize,1);
            if (tb.cbf[2] != 0) encode_residual(cabac, tb,cb,x0,y0,log2TrafoSize,2);
            } else {

                // For subsampled chroma the residual is half the luma size. A 4x4 luma block
                // cannot halve, so its chroma is coded once from the parent origin after the
                // fourth block.
                if (log2TrafoSize > 2) {
                    if (tb.cbf[1] != 0) encode_residual(cabac, tb,cb,x0, y0, log2TrafoSize - 1 , 1);
                    if (tb.cbf[2] != 0) encode_residual(cabac, tb,cb,x0, y0, log2TrafoSize - 1 , 2);
                } else if (blkIdx == 3) {
                    // Chroma TBs that were split off into four 4x4 TBs are only transmitted
                    // for the last block.
                    if (tb.cbf[1] != 0) encode_residual(cabac, tb, cb, xBase, yBase, log2TrafoSize, 1);
                    if (tb.cbf[2] != 0) encode_residual(cabac, tb,cb,xBase, yBase, log2TrafoSize, 2);
                }
            }
        }
    }

    private void encode_transform_tree(final ECabac cabac, final Etb tb, final Ecb cb, final int x0, final int y0, final int xBase, final int yBase, final int log2TrafoSize, final int trafoDepth, final int blkIdx, final int MaxTrafoDepth, final int IntraSplitFlag, final boolean recurse) {

        // split_transform_flag is written only where the encoder has a choice. That means the size
        // is within the maximum and above the minimum, the depth is below the limit, and the first
        // split of an NxN intra CU is not forced.
        if (log2TrafoSize <= sps.Log2MaxTrafoSize &&
                log2TrafoSize > sps.Log2MinTrafoSize &&
                trafoDepth < MaxTrafoDepth &&
                !((IntraSplitFlag != 0) && (trafoDepth == 0)))
        {

            final int split_transform_flag = tb.split_transform_flag ? 1 : 0;
            encode_split_transform_flag(cabac, log2TrafoSize, split_transform_flag);
        }
        else{
            boolean interSplitFlag = false;
            final boolean split_transform_flag = ((log2TrafoSize > sps.Log2MaxTrafoSize) ||((IntraSplitFlag == 1) && (trafoDepth == 0)) || interSplitFlag == true);
        }

        // Chroma cbfs are sent above 4x4 or in 4:4:4. Below depth 0 they are sent only when the
        // parent's flag is set, and the depth-0 test keeps a root block's null parent from being
        // read.
        if (log2TrafoSize > 2 || sps.ChromaArrayType == 3) {
            if ((trafoDepth == 0) || tb.parent.cbf[1] != 0) {
                encode_cbf_chroma(cabac, trafoDepth, tb.cbf[1]);
            }
            if ((trafoDepth == 0) || tb.parent.cbf[2] != 0) {
                encode_cbf_chroma(cabac, trafoDepth, tb.cbf[2]);
            }
        }

        // Children sit at half-size offsets in z-order, and each passes this block's origin as
        // xBase/yBase for the shared 4x4 chroma.
        if (tb.split_transform_flag) {

            if (recurse) {
                final int x1 = x0 + (1 << (log2TrafoSize - 1));
                final int y1 = y0 + (1 << (log2TrafoSize - 1));

                encode_transform_tree(cabac, tb.children[0], cb, x0, y0, x0, y0, log2TrafoSize - 1, trafoDepth + 1, 0, MaxTrafoDepth, IntraSplitFlag, true);
                encode_transform_tree(cabac, tb.children[1], cb, x1, y0, x0, y0, log2TrafoSize - 1, trafoDepth + 1, 1, MaxTrafoDepth, IntraSplitFlag, true);
                encode_transform_tree(cabac, tb.children[2], cb, x0, y1, x0, y0, log2TrafoSize - 1, trafoDepth + 1, 2, MaxTrafoDepth, IntraSplitFlag, true);
                encode_transform_tree(cabac, tb.children[3], cb, x1, y1, x0, y0, log2TrafoSize - 1, trafoDepth + 1, 3, MaxTrafoDepth, IntraSplitFlag, true);
            }
        } else {

            // For intra blocks the first condition holds, so cbf_luma is always written before the
            // transform unit.
            if ((cb.predMode == 0) || (trafoDepth != 0) || (tb.cbf[1] != 0 || tb.cbf[2] != 0)) {
                encode_cbf_luma(cabac, trafoDepth == 0, tb.cbf[0]);
            }

            encode_transform_unit(cabac, tb, cb, x0, y0, xBase, yBase, log2TrafoSize, trafoDepth, blkIdx);
        }
    }

    /**
     * Counts available left and above neighbours in skip mode (predMode 2), giving context model 5
     * to 7.
     */
    private void encode_cu_skip_flag(final ECabac cabac, final Ecb cb, final boolean skip){
        final int x0 = cb.x;
        final int y0 = cb.y;
        int condL,condA;
        final boolean availableL = img.checkCTBavailable(x0,y0, x0-1,y0);
        final boolean availableA = img.checkCTBavailable(x0,y0, x0,y0-1);

        condL = condA = 0;
        if (availableL && ctbs.getCB(x0-1,y0).predMode == 2) {
            condL = 1;
        }
        if (availableA && ctbs.getCB(x0,y0-1).predMode == 2) {
            condA = 1;
        }

        final int context = condL + condA;
        cabac.write_CABAC_bit(5 + context,skip ? 1 : 0);
    }

    private void encode_coding_unit(final ECabac cabac, final Ecb cb, final int x0, final int y0, final int log2CbSize,final boolean recurse){

        final int nCbS = (1<<log2CbSize);

        if(ssh.slice_type != 2){
            encode_cu_skip_flag(cabac, cb, cb.predMode == 2);
        }

        int PredMode, PartMode = 0, IntraSplitFlag = 0;

        if(ssh.slice_type != 2){
            encode_pred_mode_flag(cabac, cb.predMode);
        }

        PredMode = cb.predMode;

        // For intra CUs the partition is sent only at the minimum CB size, the only size where NxN
        // may occur.
        if(PredMode != 0 || log2CbSize == sps.Log2MinCbSizeY){
            PartMode = cb.partMode;
            encode_part_mode(cabac, PredMode, PartMode);
        }

        if(PredMode == 0){
            final boolean availableA0 = img.checkCTBavailable(x0,y0, x0-1,y0);
            final boolean availableB0 = img.checkCTBavailable(x0,y0, x0,y0-1);

            // 2Nx2N has one luma mode, coded as an MPM flag and then an index or remainder,
            // followed by one chroma mode.
            if(PartMode == 0){
                final int[] candModeList = new int[3];
                EIntraPred.fillIntraPredModeCandidates(candModeList, x0,y0, availableA0, availableB0, ctbs, sps);

                final int mode = cb.transform_tree.intra_mode;
                final int intraPred = eIntraPred.find_intra_pred_mode(mode, candModeList);

                encode_prev_intra_luma_pred_flag(cabac,intraPred);
                encode_intra_mpm_or_rem(cabac,intraPred);

                final int chromaPredMode = find_chroma_pred_mode(cb.transform_tree.intra_mode_chroma, cb.transform_tree.intra_mode);
                encode_intra_chroma_pred_mode(cabac, chromaPredMode);

            } else {
                // NxN forces the first transform split and allows one extra transform level.
                IntraSplitFlag=1;

                final int pbOffset = nCbS / 2;
                final int[] intraPred = new int[4];

                int childIdx = 0;

                // Visits the four half-size prediction blocks in raster order, which matches
                // z-order for a 2x2 grid.
                for (int j=0;j<nCbS;j+=pbOffset) {
                    for (int i=0;i<nCbS;i+=pbOffset) {
                        final int x = x0 + i;
                        final int y = y0 + j;
                        // The right and lower blocks always have a neighbour inside the same CU,
                        // even when the CU's own neighbour is unavailable.
                        final boolean availableA = availableA0 || (i > 0);
                        final boolean availableB = availableB0 || (j > 0);
                        final int[] candModeList = new int[3];
                        EIntraPred.fillIntraPredModeCandidates(candModeList, x,y, availableA, availableB, ctbs, sps);

                        final int mode = cb.transform_tree.children[childIdx].intra_mode;
                        intraPred[childIdx] = eIntraPred.find_intra_pred_mode(mode, candModeList);
                        childIdx++;
                    }
                }

                // All four MPM flags are written before any of the four indices or remainders.
                for(int i=0;i<4;i++){
                    encode_prev_intra_luma_pred_flag(cabac,intraPred[i]);
                }

                for(int i=0;i<4;i++){
                    encode_intra_mpm_or_rem(cabac,intraPred[i]);
                }

                // 4:4:4 sends four chroma modes; other formats send one, taken from the first
                // block.
                if(sps.ChromaArrayType == 3){
                    for(int i=0;i<4;i++){
                        final int chromaPredMode4 = find_chroma_pred_mode(cb.transform_tree.children[i].intra_mode_chroma, cb.transform_tree.children[i].intra_mode);
                        encode_intra_chroma_pred_mode(cabac, chromaPredMode4);
                    }
                } else{
                    final int chromaPredMode4 = find_chroma_pred_mode(cb.transform_tree.children[0].intra_mode_chroma, cb.transform_tree.children[0].intra_mode);
                    encode_intra_chroma_pred_mode(cabac, chromaPredMode4);
                }

            }
        } else {
            System.out.println("Error inter coding unit should not be called");
        }



        if (cb.predMode == 0) {
            int MaxTrafoDepth = 0;

            // Example: intra depth 3 plus IntraSplitFlag 1 gives 4 for an NxN CU.
            MaxTrafoDepth = (PredMode == 0 ?
                    (sps.max_transform_hierarchy_depth_intra + IntraSplitFlag) :
                    sps.max_transform_hierarchy_depth_inter);

            if(recurse){
                encode_transform_tree(cabac, cb.transform_tree, cb, x0, y0, x0, y0, log2CbSize, 0, 0, MaxTrafoDepth, IntraSplitFlag, true);
            }

        }
    }

    // 2: split is signalled, 1: split is forced, 0: no split possible
    private int get_split_type(final int x0, final int y0, final int log2CbSize) {

        // Returns 2 when the block lies inside the picture and is above the minimum size. Example:
        // width 100, x0 64, size 32 ends at 96, within 100, so 2. At x0 96 it ends at 128, which
        // forces a split and returns 1 while the size is above the minimum.
        if (x0+(1<<log2CbSize) <= sps.pic_width_in_luma_samples &&
                y0+(1<<log2CbSize) <= sps.pic_height_in_luma_samples &&
                log2CbSize > sps.Log2MinCbSizeY) {
            return 2;
        } else if (log2CbSize > sps.Log2MinCbSizeY) {
            return 1;
        } else{
            return 0;
        }
    }

    /**
     * Writes the CU quadtree. A signalled split writes the actual decision, a forced split writes
     * nothing, and leaves are coded as coding units.
     */
    private void encode_quadtree(final ECabac cabac,final Ecb cb, final int x0,final int y0, final int log2CbSize, final int ctDepth, final boolean recurse){
        //Check if split is needed
        int split_flag = get_split_type(x0, y0, log2CbSize);

        if(split_flag == 2){
            split_flag = cb.split_cu_flag ? 1 : 0;
            encode_split_cu_flag(cabac, x0,y0,ctDepth,split_flag );
        }

        if(split_flag != 0) {
            if(recurse) {

                final int x1 = x0 + (1 << (log2CbSize - 1));
                final int y1 = y0 + (1 << (log2CbSize - 1));

                    // The first child always starts inside the picture. Other children are skipped
                    // when their origin lies past the edge, matching the null children left by
                    // encode_cb_split.
                    encode_quadtree(cabac, cb.children[0], x0, y0, log2CbSize - 1, ctDepth + 1, true);
                    if (x1 < sps.pic_width_in_luma_samples) {
                        encode_quadtree(cabac, cb.children[1], x1, y0, log2CbSize - 1, ctDepth + 1, true);
                    }
                    if (y1 < sps.pic_height_in_luma_samples) {
                        encode_quadtree(cabac, cb.children[2], x0, y1, log2CbSize - 1, ctDepth + 1, true);
                    }
                    if (x1 < sps.pic_width_in_luma_samples && y1 < sps.pic_height_in_luma_samples) {
                        encode_quadtree(cabac, cb.children[3], x1, y1, log2CbSize - 1, ctDepth + 1, true);
                    }
            }
        }
        else{
            //Indicates this is the last layer of decomposition
            encode_coding_unit(cabac,cb, x0,y0, log2CbSize, true);
        }
    }

    /**
     * Converts CTB grid coordinates to luma samples. Example: ctbX 3 with log2 size 5 gives x 96.
     */
    private void encode_ctb(final ECabac cabac, final Ecb cb,final int ctbX, int ctbY){

        final int log2ctbSize = sps.Log2CtbSizeY;

        encode_quadtree(cabac, cb, ctbX << log2ctbSize, ctbY << log2ctbSize, log2ctbSize, 0, true);
    }

    private static int getIntraScanIdx(final int log2TrafoSize, final int intraPredMode, final int cIdx, final int chromaArrayType) {
        // Mode-dependent scans apply only to 4x4 blocks, or to 8x8 luma or 4:4:4 chroma. Example:
        // mode 10 gives 2 and mode 26 gives 1, while mode 0 gives 0.
        if (log2TrafoSize == 2 || (log2TrafoSize == 3 && (cIdx == 0 || chromaArrayType == 3))) {
            if (intraPredMode >= 6 && intraPredMode <= 14) {
                return 2;
            } else if (intraPredMode >= 22 && intraPredMode <= 30) {
                return 1;
            }
        }
        return 0;
    }

    private void encode_image(final HImg img){

        // Context models are initialised from the slice's init type and QP before the first CTB.
        active_qp = pps.init_qp;
        ctxTbl.init(ssh.initType, ssh.SliceQPY); // at the slice segment layer

        cabac.set_context_models(ctxTbl);

        final int Log2CtbSize = sps.Log2CtbSizeY; // in log2

        // CTBs go in raster order. Each tree is built just before it is written, so ctbs and img
        // already hold its modes when neighbour contexts are read.
        for(int ctbY = 0; ctbY < sps.PicHeightInCtbsY; ctbY++){
            for(int ctbX = 0; ctbX < sps.PicWidthInCtbsY; ctbX++){
                img.setSliceAddrRS(ctbX, ctbY, ssh.SliceAddrRS);

                final int x0 = (ctbX << Log2CtbSize);
                final int y0= (ctbY << Log2CtbSize);
                final Ecb cb = getCBFromCTB(x0, y0);
                encode_ctb(cabac, cb, ctbX, ctbY);
                // the terminating bit is set after the last CTB of the picture
                final boolean last = (ctbY == (sps.PicHeightInCtbsY - 1)) && (ctbX == (sps.PicWidthInCtbsY - 1));
                // end_of_slice_segment_flag is 1 only after the bottom-right CTB.
                cabac.write_CABAC_term_bit(last ? 1 : 0);
            }
        }
    }

    /**
     * Creates a depth-0 root block of CTB size and registers it in ctbs before splitting, so
     * position lookups reach the tree.
     */
    private Ecb getCBFromCTB(final int x, final int y){
        final Ecb cb = new Ecb();
        cb.log2Size = sps.Log2CtbSizeY;
        cb.ctDepth = 0;//root
        cb.x = x;
        cb.y = y;
        ctbs.setCTBRootPointer(x, y, cb);

        //init qp
        cb.qp = active_qp;

        getCBFromSplit(cb);

        return cb;
    }

    private Ecb getCBFromSplit(final Ecb cb_) {
        // Splitting wins whenever it is allowed (types 1 and 2), so every leaf ends at the minimum
        // CB size. Example: a 32x32 CTB with an 8x8 minimum splits twice into 8x8 CBs.
        final int split_type = get_split_type(cb_.x, cb_.y, cb_.log2Size);
        final boolean can_split_CB = (split_type!=0);
        final boolean can_nosplit_CB = (split_type!=1);

        if (can_split_CB)
            return encode_cb_split(cb_);
        if (can_nosplit_CB)
            return getCBIntra(cb_);
        return null;
    }

    /**
     * Creates up to four children in z-order; bit 0 of i selects the right half and bit 1 the
     * lower half. Children starting outside plane 0 stay null.
     */
    private Ecb encode_cb_split(final Ecb cb){
        final int w = img.getWidth(0);
        final int h = img.getHeight(0);
        cb.split_cu_flag = true;
        cb.children = new Ecb[4];
        for (int i=0;i<4;i++) {
            final int child_x = cb.x + (((i & 1) << (cb.log2Size-1)));
            final int child_y = cb.y + (((i >> 1) << (cb.log2Size - 1)));
            if(child_x >= w || child_y >= h) continue;
            final Ecb childCB = new Ecb();
            cb.children[i] = childCB;

            childCB.log2Size=cb.log2Size-1;
            childCB.ctDepth=cb.ctDepth+1;
            childCB.x = child_x;
            childCB.y = child_y;
            getCBFromSplit(childCB);
        }
        return cb;
    }

        /**
         * Records intra prediction (mode 0) for the block's area in img before the partition and
         * transform tree are chosen.
         */
        private Ecb getCBIntra(final Ecb cb_){
            final int log2CbSize = cb_.log2Size;
            final int x = cb_.x;
            final int y = cb_.y;
            img.setPredMode(x, y, log2CbSize, (byte) 0);
            final Ecb cb_result = getCBIntraPart(cb_);
            return cb_result;
        }


        private Ecb getCBIntraPart(final Ecb cb){

            // The 2Nx2N partition (0) is chosen, so IntraSplitFlag is 0 and MaxTrafoDepth equals
            // the intra depth.
            byte PartMode = 0;
            final int log2CbSize = cb.log2Size;
            final int x = cb.x;
            final int y = cb.y;
            if (PartMode == 3 && log2CbSize != sps.Log2MinCbSizeY) {
                PartMode = 0;
            }
            cb.partMode = PartMode;
            img.setPartMode(x, y, PartMode);
            final int IntraSplitFlag = (cb.predMode == 0 && cb.partMode == 3) ? 1 : 0;

            final int MaxTrafoDepth = (sps.max_transform_hierarchy_depth_intra+IntraSplitFlag);
            // initialize the recursive transform tree
            final Etb tb = new Etb(x,y,log2CbSize, cb);
            tb.blkIdx = 0;
            cb.transform_tree = tb;
            cb.transform_tree = getTBSplit(img,tb,0, MaxTrafoDepth, IntraSplitFlag);
            return cb;
        }

        private Etb getTBSplit(final HImg input, final Etb tb, final int TrafoDepth, final int MaxTrafoDepth, final int IntraSplitFlag){

            final Ecb cb = tb.cb;
            final boolean test_split;
            boolean test_no_split;
            final int log2TbSize = tb.log2Size;
            // Splitting is possible above 4x4, below the depth limit and above the minimum
            // transform size.
            test_split =
                    log2TbSize > 2 &&
                            TrafoDepth < MaxTrafoDepth &&
                            log2TbSize > sps.Log2MinTrafoSize;
            test_no_split = true;
            // Leaving the block unsplit is not possible for an NxN root or for a block larger than
            // the maximum transform size.
            if((IntraSplitFlag != 0) && (TrafoDepth == 0)){
                test_no_split = false;
            }

            // check if size exceeds permitted dimensions and therefore we have to split the block
            if ((log2TbSize > sps.Log2MaxTrafoSize)) {
                test_no_split = false;
            }

            // Unsplit is preferred whenever allowed. The intra residual is formed first, and then
            // it is transformed and quantized.
            if(test_no_split){
                if(cb.predMode == 0) {
                    compute_residual(tb, input, tb.blkIdx);
                }
                return getTBTransform(input, tb);
            }
            if(test_split){
                return encodeTTsplit(input, tb, cb);
            }

            return null;
        }

        /**
         * Builds four children in z-order that inherit the intra modes and link back to this
         * block. The parent's cbf flags are then set from the children.
         */
        private Etb encodeTTsplit(final HImg input, final Etb tb, final Ecb cb){
            final int log2TbSize = tb.log2Size;
            final int x0 = tb.x;
            final int y0 = tb.y;
            tb.split_transform_flag = true;
            for(int i = 0; i < 4; i++) {
                final int dx = (i & 1) << (log2TbSize-1);
                final int dy = (i >> 1) << (log2TbSize-1);
                final Etb child_tb = new Etb(x0 + dx, y0 + dy, log2TbSize - 1, cb);
                child_tb.intra_mode = tb.intra_mode;
                child_tb.intra_mode_chroma = tb.intra_mode_chroma;

                child_tb.trafoDepth = tb.trafoDepth+1;
                child_tb.parent = tb;
                child_tb.blkIdx = i;
                tb.children[i] = child_tb;
                if (cb.predMode == 0) {
                    tb.children[i] = getTBTransform(input, child_tb);
                }
            }
            tb.set_cbf_flags_from_children();

            return tb;
        }

        /**
         * Transforms and quantizes each plane of one leaf, using the same chroma size and
         * placement rules as encode_transform_unit.
         */
        private Etb getTBTransform(final HImg input, final Etb tb){
            final Ecb cb = tb.cb;
            cb.transform_tree = tb;
            final int x0 = tb.x;
            final int y0 = tb.y;
            final int xBase = cb.x;
            final int yBase = cb.y;
            final int log2TbSize = tb.log2Size;

            compute_transform_coeffs(tb, input, x0, y0, log2TbSize, cb,0);

            if(sps.chroma_format_idc == 3){
                compute_transform_coeffs(tb, input,x0,y0,log2TbSize,cb,1);
                compute_transform_coeffs(tb, input,x0,y0,log2TbSize,cb,2);
            }
            else if(log2TbSize > 2){
                compute_transform_coeffs(tb, input,x0,y0,log2TbSize - 1,cb,1);
                compute_transform_coeffs(tb, input,x0,y0,log2TbSize - 1,cb,2);
            }
            else if(tb.blkIdx == 3){
                compute_transform_coeffs(tb, input,xBase,yBase,log2TbSize,cb,1);
                compute_transform_coeffs(tb, input,xBase,yBase,log2TbSize,cb,2);
            }

            return tb;
        }


        /**
         * Builds intra prediction and residual for each plane. Chroma positions are divided by
         * SubWidthC/SubHeightC. Example: in 4:2:0, an 8x8 block at (16,8) has 4x4 chroma at (8,4).
         */
        private void compute_residual(final Etb tb, final HImg input, final int blkIdx)
        {
            final int tbSize = 1 << tb.log2Size;

            compute_residual_channel(tb, input, 0, tb.x, tb.y, tb.log2Size);

            if (sps.chroma_format_idc == 3) {
          compute_residual_channel(tb, input, 1, tb.x, tb.y, tb.log2Size);
          compute_residual_channel(tb, input, 2, tb.x, tb.y, tb.log2Size);
        }
            else {
                if (tb.log2Size > 2){
          final int  x = tb.x / sps.SubWidthC;
          final int y = tb.y / sps.SubHeightC;
          final int log2BlkSize = tb.log2Size - 1;

          compute_residual_channel(tb, input, 1, x, y, log2BlkSize);
          compute_residual_channel(tb, input, 2, x, y, log2BlkSize);
        }
        else if (blkIdx == 3) {
          final int  x = tb.parent.x / sps.SubWidthC;
          final int y = tb.parent.y / sps.SubHeightC;
          final int log2BlkSize = tb.log2Size;

          compute_residual_channel(tb, input, 1, x, y, log2BlkSize);
          compute_residual_channel(tb, input, 2, x, y, log2BlkSize);
        }
      }
        }

        /**
         * Allocates the prediction buffer for plane cIdx, has EIntraPred fill it from the tree and
         * the picture, and stores source minus prediction in tb.residual.
         */
        private void compute_residual_channel(final Etb tb, final HImg input,
        final int cIdx,
        final int x, final int y, final int log2Size)
        {
            final int blkSize = (1 << log2Size);
            final int mode = cIdx == 0 ? tb.intra_mode : tb.intra_mode_chroma;

            // construct intra prediction
            final int size = 1 << log2Size;
            tb.intra_prediction[cIdx] = new int[size * size];

      eIntraPred.decode_intra_prediction_from_tree(img, sps, pps, tb, ctbs, cIdx);

            // convert to residual
            tb.residual[cIdx] = new int[size * size];
            // The source offset is stride*y + x into the plane; the output and the prediction are
            // packed with a stride of blkSize.
            diff_blk(tb.residual[cIdx], blkSize, input.getImagePlane(cIdx),input.getImageStride(cIdx), input.getImageStride(cIdx) * y + x,tb.intra_prediction[cIdx], blkSize, blkSize);
        }


        /**
         * Writes a[offset + by*a_stride + bx] - b[by*b_stride + bx] into out. Example: source 120
         * and prediction 117 give 3.
         */
        private static void diff_blk(final int[] out, final int out_stride, final int[] a_ptr, final int a_stride, final int a_offset, final int[] b_ptr, final int b_stride, final int blkSize) {
            for (int by = 0; by < blkSize; by++)
            {
                for (int bx = 0; bx < blkSize; bx++)
                {
                    out[by * out_stride + bx] = a_ptr[a_offset + by * a_stride + bx] - b_ptr[by * b_stride + bx];
                }
            }
        }

        /**
         * Produces quantized coefficients for one plane and sets its cbf from the result.
         */
        private void compute_transform_coeffs(final Etb tb, final HImg input,
        final int x0, final int y0, final int log2TbSize,
        final Ecb cb, final int cIdx)
        {
            final int tbSize= (1<<log2TbSize);
            final int predMode = cb.predMode;

            // Null when no residual was computed for this plane; the transform is then skipped,
            // but quantization and the cbf check still run on the allocated buffer.
            final int[] residual = tb.residual[cIdx];

            tb.alloc_coeff_memory(cIdx, tbSize);

            // 4x4 intra luma blocks use the DST
            final int trType = (cIdx==0 &&
                                log2TbSize==2&&
                                predMode==0)? 1 : 0;

            // The DST is used only for 4x4 intra luma. Other blocks use the DCT matrix for their
            // size, with the 4x4 one as default.
            if(residual!=null){
                if(trType==1) Transform.fdst(tb.coeff[cIdx],residual,tbSize, dstG);
                else{
                    int[] g = dctG4;
                    switch (tbSize) {
                        case 8:
                            g = dctG8;
                            break;
                        case 16:
                            g = dctG16;
                            break;
                        case 32:
                            g = dctG32;
                            break;
                    }

                    Transform.fdct(tb.coeff[cIdx], residual, tbSize, g);
                }
            }

                // output: tb.coeff    (size = tbSize x tbSize, linear alignment [y*tbSize+x])
                Transform.quantCoefficients(tb.coeff[cIdx], tb.coeff[cIdx], log2TbSize, cb.qp, true);

                // 1 << (log2TbSize << 1) is the sample count, for example 64 for 8x8, so every
                // coefficient is checked.
                tb.cbf[cIdx] = hasNonZeroCoeff(tb.coeff[cIdx], 1 << (log2TbSize << 1)) ? 1 : 0;
        }

        // return true if any coeff is non-zero
        private static boolean hasNonZeroCoeff(final int[] pCoeff, final int nCoeffs)
        {
            // Checks the first nCoeffs entries in order and returns on the first non-zero; a count
            // of 0 returns false.
            for (int i = 0; i < nCoeffs; i++) {
                if (pCoeff[i] != 0) {
                    return true;
                }
            }
            return false;
        }
}
