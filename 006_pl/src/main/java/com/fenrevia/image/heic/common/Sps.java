/*
 * Parses an HEVC sequence parameter set from a Bitstream into package-visible fields, computes the
 * derived picture geometry, bit-depth and coefficient ranges, and can write the same fields back
 * out through an ECabac writer. readSps first resets the fields with setDefaults, then reads the
 * syntax elements strictly in stream order. It hands reference picture sets to Rps.read and
 * scaling lists to the image's Scan, and skips VUI and HRD data without keeping it. Only then does
 * it call deriveValues, so the derived fields see the range-extension flags. An SPS built for
 * writing is set up through setDefaults, set_CB_log2size_range, set_TB_log2size_range and
 * setResolution, and its derived fields change only when deriveValues runs.
 */
package com.fenrevia.image.heic.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Sequence parameter set of an HEVC stream.
 */
class Sps {

    private int video_parameter_set_id;
    /**
     * Number of temporal sub-layers; after readSps it is 1 to 7, and it bounds every per-layer
     * loop over the arrays below.
     */
    int max_sub_layers = 1;
    private byte sps_temporal_id_nesting_flag = 1;
    private ProfileTierLevel profileTilerLevel = new ProfileTierLevel();
    private int sps_seq_parameter_set_id;
    int chroma_format_idc = 1;
    byte separate_colour_plane_flag;
    int pic_width_in_luma_samples;
    int pic_height_in_luma_samples;
    private byte conformance_window_flag;
    private int conf_win_left_offset;
    private int conf_win_right_offset;
    private int conf_win_top_offset;
    private int conf_win_bottom_offset;
    private int bit_depth_luma = 8;
    private int bit_depth_chroma = 8;
    /**
     * Stored with the coded +4 offset already added, so it is the real bit width of POC LSB
     * values.
     */
    int log2_max_pic_order_cnt_lsb = 4;
    private byte sps_sub_layer_ordering_info_present_flag;
    /**
     * The per-sub-layer arrays have length 7; readSps rejects a larger layer count, which keeps
     * index max_sub_layers - 1 inside them.
     */
    final int[] sps_max_dec_pic_buffering = {1, 0, 0, 0, 0, 0, 0};
    private final int[] sps_max_num_reorder_pics = new int[7];
    private final int[] sps_max_latency_increase = new int[7];
    private int log2_min_luma_coding_block_size;
    private int log2_diff_max_min_luma_coding_block_size;
    private int log2_min_luma_transform_block_size;
    private int log2_diff_max_min_luma_transform_block_size;
    int max_transform_hierarchy_depth_inter = 1;
    int max_transform_hierarchy_depth_intra = 1;
    byte scaling_list_enabled_flag;
    private byte sps_scaling_list_data_present_flag;
    byte amp_enabled_flag;
    byte sample_adaptive_offset_enabled_flag;
    byte pcm_enabled_flag;
    int pcm_sample_bit_depth_luma = 8;
    int pcm_sample_bit_depth_chroma = 8;
    private int log2_min_pcm_luma_coding_block_size;
    private int log2_diff_max_min_pcm_luma_coding_block_size;
    byte pcm_loop_filter_disabled_flag = 1;
    int num_short_term_ref_pic_sets;
    byte long_term_ref_pics_present_flag;
    int num_long_term_ref_pics_sps;
    /**
     * Sized exactly num_long_term_ref_pics_sps when long-term pictures are present; left as they
     * were otherwise.
     */
    int[] lt_ref_pic_poc_lsb_sps;
    byte[] used_by_curr_pic_lt_sps_flag;
    byte sps_temporal_mvp_enabled_flag;
    byte strong_intra_smoothing_enabled_flag;
    private byte vui_parameters_present_flag;
    private byte sps_extension_present_flag;
    private byte sps_range_extension_flag;
    private int sps_extension_4bits;
    /**
     * One Rps per short-term set, in stream order; readSps appends to this list.
     */
    List<Rps> ref_pic_sets = new ArrayList<>();
    byte transform_skip_rotation_enabled_flag;
    byte transform_skip_context_enabled_flag;
    byte implicit_rdpcm_enabled_flag;
    byte explicit_rdpcm_enabled_flag;
    private byte extended_precision_processing_flag;
    byte intra_smoothing_disabled_flag;
    private byte high_precision_offsets_enabled_flag;
    byte persistent_rice_adaptation_enabled_flag;
    private byte cabac_bypass_alignment_enabled_flag;

    // values derived from the syntax elements above

    int SubWidthC;
    int SubHeightC;
    int ChromaArrayType;
    int WinUnitX;
    int WinUnitY;
    int BitDepthY;
    int BitDepthC;
    int QpBdOffsetY;
    int QpBdOffsetC;
    int Log2MinCbSizeY;
    int Log2CtbSizeY;
    int MinCbSizeY;
    int CtbSizeY;
    int CtbWidthC;
    int CtbHeightC;
    int Log2MinTrafoSize;
    int Log2MaxTrafoSize;
    int PicWidthInMinCbsY;
    int PicHeightInMinCbsY;
    int PicSizeInMinCbsY;
    int PicWidthInCtbsY;
    int PicHeightInCtbsY;
    int PicSizeInCtbsY;
    int PicSizeInSamplesY;
    int PicWidthInSamplesC;
    int PicHeightInSamplesC;
    int PcmBitDepthY;
    int PcmBitDepthC;
    int MaxPicOrderCntLsb;

    int CoeffMinY;
    int CoeffMinC;
    int CoeffMaxY;
    int CoeffMaxC;

    int WpOffsetBdShiftY;
    int WpOffsetBdShiftC;
    int WpOffsetHalfRangeY;
    int WpOffsetHalfRangeC;

    /**
     * Reorder count plus latency increase per layer, filled only for the layers that deriveValues
     * loops over.
     */
    final int[] SpsMaxLatencyPictures = new int[7];
    int Log2MinIpcmCbSizeY;
    int Log2MaxIpcmCbSizeY;
    int Log2MinPuSize;
    int PicWidthInMinPus;
    int PicHeightInMinPus;
    int PicWidthInTbsY;
    int PicHeightInTbsY;
    int PicSizeInTbsY;

    /**
     * Consumes one SPS payload from reader, fills the fields, appends short-term sets to
     * ref_pic_sets and, when scaling lists are enabled, updates img.scan; throws
     * IllegalStateException when the sub-layer, short-term or long-term count is out of range.
     */
    void readSps(final Bitstream reader, final HImg img) {

        // Resetting first means optional elements absent from this stream carry their default
        // value rather than one from an earlier parse.
        setDefaults();

        video_parameter_set_id = (reader.readBits(4));
        // Three bits give 0..7, so the count is 1..8; 8 would overrun the seven-entry per-layer
        // arrays and is rejected.
        max_sub_layers = reader.readBits(3) + 1;
        if (max_sub_layers > sps_max_dec_pic_buffering.length) {
            throw new IllegalStateException("Invalid number of sub layers in SPS: " + max_sub_layers);
        }
        sps_temporal_id_nesting_flag = reader.readBit();
        // The profile/tier/level reader is passed the layer count just read, so this order is
        // fixed.
        profileTilerLevel.read(reader, max_sub_layers);


        sps_seq_parameter_set_id = reader.ue();
        chroma_format_idc = reader.ue();

        // The colour-plane flag is only coded for 4:4:4 (idc 3); other formats force it to 0,
        // which later makes ChromaArrayType equal chroma_format_idc.
        if (chroma_format_idc == 3) {
            separate_colour_plane_flag = reader.readBit();
        } else {
            separate_colour_plane_flag = 0;
        }

        pic_width_in_luma_samples = reader.ue();
        pic_height_in_luma_samples = reader.ue();
        conformance_window_flag = reader.readBit();

        // Offsets are only coded when the window flag is set; otherwise they keep the 0 set by
        // setDefaults.
        if (conformance_window_flag != 0) {
            conf_win_left_offset = reader.ue();
            conf_win_right_offset = reader.ue();
            conf_win_top_offset = reader.ue();
            conf_win_bottom_offset = reader.ue();
        }
        // Coded as depth minus 8, e.g. a coded 2 gives a 10-bit luma depth.
        bit_depth_luma = reader.ue() + 8;
        bit_depth_chroma = reader.ue() + 8;
        log2_max_pic_order_cnt_lsb = reader.ue() + 4;
        sps_sub_layer_ordering_info_present_flag = reader.readBit();

        // Without the ordering-info flag only the highest sub-layer's values are coded, so the
        // loop starts at max_sub_layers - 1; with 3 layers and the flag 0, only index 2 is read.
        int firstLayer = (sps_sub_layer_ordering_info_present_flag != 0) ? 0 : (max_sub_layers - 1);
        int i;
        for (i = firstLayer; i <= max_sub_layers - 1; i++) {
            sps_max_dec_pic_buffering[i] = reader.ue() + 1;
            sps_max_num_reorder_pics[i] = reader.ue();
            // The coded value is the increase plus one; subtracting 1 stores the increase itself,
            // so deriveValues adds it directly and write adds the 1 back. A coded 0 becomes -1.
            sps_max_latency_increase[i] = (reader.ue() - 1);
        }
        if (sps_sub_layer_ordering_info_present_flag != 0) {
            final int ref = max_sub_layers - 1;
            for (i = 0; i < max_sub_layers - 1; i++) {
                sps_max_dec_pic_buffering[i] = sps_max_dec_pic_buffering[ref];
                sps_max_num_reorder_pics[i] = sps_max_num_reorder_pics[ref];
                sps_max_latency_increase[i] = sps_max_latency_increase[ref];
            }
        }

        // Coded as log2 minus 3, so a coded 0 gives a minimum coding block of 8 luma samples; the
        // transform minimum is coded as log2 minus 2.
        log2_min_luma_coding_block_size = reader.ue() + 3;
        log2_diff_max_min_luma_coding_block_size = reader.ue();
        log2_min_luma_transform_block_size = reader.ue() + 2;
        log2_diff_max_min_luma_transform_block_size = reader.ue();
        max_transform_hierarchy_depth_inter = reader.ue();
        max_transform_hierarchy_depth_intra = reader.ue();
        scaling_list_enabled_flag = reader.readBit();

        // When scaling lists are enabled, the image's shared Scan tables are initialised on first
        // use and replaced from the stream only if list data is present.
        if (scaling_list_enabled_flag != 0) {
            sps_scaling_list_data_present_flag = reader.readBit();

            // setup scaling lists
            if (img.scan.scaling0 == null) {
                img.scan.initScalingFactor();
            }

            if (sps_scaling_list_data_present_flag != 0) {
                // Scan.scale reads the list data from the same reader, so it must run here,
                // between the scaling flags and amp_enabled_flag, to keep the bit position right.
                Scan.scale(reader, img);
            }
        }
        amp_enabled_flag = reader.readBit();
        sample_adaptive_offset_enabled_flag = reader.readBit();
        pcm_enabled_flag = reader.readBit();

        // PCM depths are a fixed 4-bit field plus one, giving 1..16; when PCM is off all PCM
        // fields are zeroed, replacing the 8, 8 and 1 set by setDefaults.
        if (pcm_enabled_flag != 0) {
            pcm_sample_bit_depth_luma = reader.readBits(4) + 1;
            pcm_sample_bit_depth_chroma = reader.readBits(4) + 1;
            log2_min_pcm_luma_coding_block_size = reader.ue() + 3;
            log2_diff_max_min_pcm_luma_coding_block_size = reader.ue();
            pcm_loop_filter_disabled_flag = reader.readBit();
        } else {
            pcm_sample_bit_depth_luma = 0;
            pcm_sample_bit_depth_chroma = 0;
            log2_min_pcm_luma_coding_block_size = 0;
            log2_diff_max_min_pcm_luma_coding_block_size = 0;
            pcm_loop_filter_disabled_flag = 0;
        }
        num_short_term_ref_pic_sets = reader.ue();
        // Counts outside 0..64 are rejected before any Rps is created, which bounds the loop
        // below.
        if (num_short_term_ref_pic_sets < 0 || num_short_term_ref_pic_sets > 64) {
            throw new IllegalStateException("Invalid number of short term reference picture sets in SPS: " + num_short_term_ref_pic_sets);
        }
        for (i = 0; i < num_short_term_ref_pic_sets; i++) {
            // Each set is appended before Rps.read runs, so when set i is parsed the list already
            // holds sets 0..i and the reader receives both its index and the whole list.
            final Rps temp = new Rps();
            ref_pic_sets.add(temp);
            Rps.read(reader, this, temp, i, ref_pic_sets, false);
        }
        long_term_ref_pics_present_flag = reader.readBit();
        if (long_term_ref_pics_present_flag != 0) {
            num_long_term_ref_pics_sps = reader.ue();
            // The 0..32 check runs before the arrays are sized, so a bad count never reaches the
            // allocation.
            if (num_long_term_ref_pics_sps < 0 || num_long_term_ref_pics_sps > 32) {
                throw new IllegalStateException("Invalid number of long term reference pictures in SPS: " + num_long_term_ref_pics_sps);
            }

            lt_ref_pic_poc_lsb_sps = new int[num_long_term_ref_pics_sps];
            used_by_curr_pic_lt_sps_flag = new byte[num_long_term_ref_pics_sps];
            for (i = 0; i < num_long_term_ref_pics_sps; i++) {
                // Each LSB is read with log2_max_pic_order_cnt_lsb bits, e.g. 8 bits when that
                // value is 8, so that field must already be parsed.
                lt_ref_pic_poc_lsb_sps[i] = reader.readBits(log2_max_pic_order_cnt_lsb);
                used_by_curr_pic_lt_sps_flag[i] = reader.readBit();
            }
        } else {
            // The arrays are not touched here; a count of 0 keeps write's loop from reading them.
            num_long_term_ref_pics_sps = 0;
        }
        sps_temporal_mvp_enabled_flag = reader.readBit();
        strong_intra_smoothing_enabled_flag = reader.readBit();
        vui_parameters_present_flag = reader.readBit();


        if (vui_parameters_present_flag != 0) {
            // VUI parameters are read but not kept
            skipVUI(reader, this);
        }
        // Only the range-extension flag and the 4-bit group are kept; the three flags between them
        // are read and dropped to keep the position right.
        sps_extension_present_flag = reader.readBit();
        if (sps_extension_present_flag != 0) {
            sps_range_extension_flag = reader.readBit();
            reader.readBits(3); // further extension flags, not used
            sps_extension_4bits = reader.readBits(4);
        }
        // This flag is 0 here unless the extension flag was set, because setDefaults cleared it.
        if (sps_range_extension_flag != 0) {
            updateSpsRange(reader);
        }
        // Must follow updateSpsRange: the coefficient and weighted-prediction ranges depend on the
        // extended-precision and high-precision flags it reads.
        deriveValues();
        if (sps_extension_4bits != 0) {
            // skip sps_extension_data_flag bits
            while (reader.moreRbspData()) {
                reader.readBit();
            }
        }
        reader.readRbspTrailingBits();
    }

    /**
     * Computes every derived field from this object's own syntax elements, so it also works after
     * the setters on an SPS built for writing; e.g. log2_max_pic_order_cnt_lsb 8 gives
     * MaxPicOrderCntLsb 256.
     */
    void deriveValues() {
        MaxPicOrderCntLsb = 1 << log2_max_pic_order_cnt_lsb;

        // Uses the same first-layer rule as readSps, so only the layers that were coded or copied
        // get a latency value.
        final int firstLayer = (sps_sub_layer_ordering_info_present_flag != 0) ? 0 : max_sub_layers - 1;
        for (int i = firstLayer; i <= max_sub_layers - 1; i++) {
            SpsMaxLatencyPictures[i] = sps_max_num_reorder_pics[i] + sps_max_latency_increase[i];
        }

        SubWidthC = getSubWidthC(chroma_format_idc);
        SubHeightC = getSubHeightC(chroma_format_idc);

        // Separate colour planes give ChromaArrayType 0 and window units of one sample; otherwise
        // 4:2:0 gives WinUnitX and WinUnitY of 2 and 2, and 4:2:2 gives 2 and 1.
        ChromaArrayType = (separate_colour_plane_flag == 0 ? chroma_format_idc : 0);
        if (ChromaArrayType == 0) {
            WinUnitX = 1;
            WinUnitY = 1;
        } else {
            WinUnitX = getSubWidthC(chroma_format_idc);
            WinUnitY = getSubHeightC(chroma_format_idc);
        }

        BitDepthY = bit_depth_luma;
        // Each bit of depth above 8 adds 6 to the QP offset, e.g. 10-bit gives 12 and 8-bit gives
        // 0.
        QpBdOffsetY = 6 * (bit_depth_luma - 8);
        BitDepthC = bit_depth_chroma;
        QpBdOffsetC = 6 * (bit_depth_chroma - 8);
        Log2MinCbSizeY = log2_min_luma_coding_block_size;
        // E.g. a minimum log2 of 3 with a difference of 3 gives MinCbSizeY 8 and CtbSizeY 64.
        Log2CtbSizeY = Log2MinCbSizeY + log2_diff_max_min_luma_coding_block_size;
        MinCbSizeY = 1 << Log2MinCbSizeY;
        CtbSizeY = 1 << Log2CtbSizeY;

        // Chroma CTB dimensions are 0 for monochrome or separate planes; for 4:2:0 a 64-sample CTB
        // gives 32 by 32.
        if (chroma_format_idc != 0 && separate_colour_plane_flag == 0) {
            CtbWidthC = CtbSizeY / SubWidthC;
            CtbHeightC = CtbSizeY / SubHeightC;
        } else {
            CtbWidthC = 0;
            CtbHeightC = 0;
        }
        PicWidthInMinCbsY = HeicMath.ceilDiv(pic_width_in_luma_samples, MinCbSizeY);
        PicWidthInCtbsY = HeicMath.ceilDiv(pic_width_in_luma_samples, CtbSizeY);
        PicHeightInMinCbsY = HeicMath.ceilDiv(pic_height_in_luma_samples, MinCbSizeY);
        PicHeightInCtbsY = HeicMath.ceilDiv(pic_height_in_luma_samples, CtbSizeY);

        PicSizeInMinCbsY = PicWidthInMinCbsY * PicHeightInMinCbsY;
        PicSizeInCtbsY = PicWidthInCtbsY * PicHeightInCtbsY;
        PicSizeInSamplesY = pic_width_in_luma_samples * pic_height_in_luma_samples;

        Log2MinTrafoSize = log2_min_luma_transform_block_size;
        Log2MaxTrafoSize = log2_min_luma_transform_block_size + log2_diff_max_min_luma_transform_block_size;
        // The minimum prediction unit is half the minimum coding block, so its log2 is one less;
        // with Log2CtbSizeY 6 and Log2MinPuSize 2 each CTB spans 1 << 4 = 16 PUs, so 30 CTBs
        // across give 480.
        Log2MinPuSize = Log2MinCbSizeY - 1;
        PicWidthInMinPus = PicWidthInCtbsY << (Log2CtbSizeY - Log2MinPuSize);
        PicHeightInMinPus = PicHeightInCtbsY << (Log2CtbSizeY - Log2MinPuSize);
        Log2MinIpcmCbSizeY = log2_min_pcm_luma_coding_block_size;
        Log2MaxIpcmCbSizeY = log2_min_pcm_luma_coding_block_size + log2_diff_max_min_pcm_luma_coding_block_size;
        // Same scaling for transform blocks: Log2MinTrafoSize 2 and a 64-sample CTB give 16 blocks
        // per CTB edge.
        PicWidthInTbsY = PicWidthInCtbsY << (Log2CtbSizeY - Log2MinTrafoSize);
        PicHeightInTbsY = PicHeightInCtbsY << (Log2CtbSizeY - Log2MinTrafoSize);
        PicSizeInTbsY = PicWidthInTbsY * PicHeightInTbsY;
        // Plain integer division: 4:2:0 turns 1920 by 1080 into 960 by 540, while SubWidthC 1
        // (monochrome or 4:4:4) leaves the width unchanged.
        PicWidthInSamplesC = pic_width_in_luma_samples / SubWidthC;
        PicHeightInSamplesC = pic_height_in_luma_samples / SubHeightC;
        PcmBitDepthY = pcm_sample_bit_depth_luma;
        PcmBitDepthC = pcm_sample_bit_depth_chroma;

        // The coefficient range is 16-bit signed unless extended precision is on, when it widens
        // to max(15, depth + 6) bits; a 12-bit depth then gives -262144 to 262143, while depth 8
        // stays at -32768 to 32767.
        CoeffMinY = -((extended_precision_processing_flag != 0)
                ? (1 << (Math.max(15, BitDepthY + 6)))
                : (1 << 15));
        CoeffMinC = -((extended_precision_processing_flag != 0)
                ? (1 << (Math.max(15, BitDepthC + 6)))
                : (1 << 15));
        CoeffMaxY = ((extended_precision_processing_flag != 0)
                ? (1 << (Math.max(15, BitDepthY + 6)))
                : (1 << 15)) - 1;
        CoeffMaxC = ((extended_precision_processing_flag != 0)
                ? (1 << (Math.max(15, BitDepthC + 6)))
                : (1 << 15)) - 1;

        // Without high precision, offsets shift by depth minus 8 and the half range is 128; with
        // it there is no shift and the half range is 1 << (depth - 1), e.g. 512 at 10 bits.
        WpOffsetBdShiftY = high_precision_offsets_enabled_flag != 0 ? 0 : (BitDepthY - 8);
        WpOffsetBdShiftC = high_precision_offsets_enabled_flag != 0 ? 0 : (BitDepthC - 8);

        WpOffsetHalfRangeY = 1 << (high_precision_offsets_enabled_flag != 0 ? (BitDepthY - 1) : 7);
        WpOffsetHalfRangeC = 1 << (high_precision_offsets_enabled_flag != 0 ? (BitDepthC - 1) : 7);
    }


    /**
     * Reads the nine range-extension flags in stream order; it runs only when
     * sps_range_extension_flag is set, and nothing else in this class assigns these flags.
     */
    private void updateSpsRange(final Bitstream reader) {
        transform_skip_rotation_enabled_flag = reader.readBit();
        transform_skip_context_enabled_flag = reader.readBit();
        implicit_rdpcm_enabled_flag = reader.readBit();
        explicit_rdpcm_enabled_flag = reader.readBit();
        extended_precision_processing_flag = reader.readBit();
        intra_smoothing_disabled_flag = reader.readBit();
        high_precision_offsets_enabled_flag = reader.readBit();
        persistent_rice_adaptation_enabled_flag = reader.readBit();
        cabac_bypass_alignment_enabled_flag = reader.readBit();
    }


    /**
     * Horizontal chroma subsampling factor: 2 for 4:2:0 and 4:2:2, 1 for monochrome; 4:4:4 (idc 3)
     * and any other value fall to the default and give 1.
     */
    private static int getSubWidthC(final int chroma_format_idc) {
        switch (chroma_format_idc) {
            default:
            case 0: // Monochrome
                return 1;
            case 1: // 420
            case 2: // 422
                return 2;
        }
    }

    /**
     * Vertical factor: only 4:2:0 halves the height and gives 2; 4:2:2, monochrome, 4:4:4 and
     * unknown values give 1.
     */
    private static int getSubHeightC(final int chroma_format_idc) {
        switch (chroma_format_idc) {
            case 0: // Monochrome
            default:
                return 1;
            case 1: // 420
                return 2;
            case 2: // 422
                return 1;
        }
    }

    /**
     * Restores baseline values: one sub-layer, 4:2:0, 8-bit, coding blocks fixed at log2 4
     * (CtbSizeY 16), transform blocks log2 3 to 4, and PCM, scaling lists and extensions off. It
     * resets only index 0 of the per-layer arrays and leaves ref_pic_sets and the derived fields
     * alone; deriveValues refreshes the latter.
     */
    void setDefaults() {
        video_parameter_set_id = 0;
        max_sub_layers = 1;
        sps_temporal_id_nesting_flag = 1;
        profileTilerLevel.general.setDefaults(1, 6, 2);
        sps_seq_parameter_set_id = 0;
        chroma_format_idc = 1;
        separate_colour_plane_flag = 0;
        pic_width_in_luma_samples = 0;
        pic_height_in_luma_samples = 0;
        conformance_window_flag = 0;
        conf_win_left_offset = 0;
        conf_win_right_offset = 0;
        conf_win_top_offset = 0;
        conf_win_bottom_offset = 0;
        bit_depth_luma = 8;
        bit_depth_chroma = 8;
        log2_max_pic_order_cnt_lsb = 8;
        sps_sub_layer_ordering_info_present_flag = 0;

        sps_max_dec_pic_buffering[0] = 1;
        sps_max_num_reorder_pics[0] = 0;
        sps_max_latency_increase[0] = 0;

        set_CB_log2size_range(4, 4);
        set_TB_log2size_range(3, 4);
        max_transform_hierarchy_depth_inter = 1;
        max_transform_hierarchy_depth_intra = 1;
        scaling_list_enabled_flag = 0;
        sps_scaling_list_data_present_flag = 0;
        amp_enabled_flag = 0;
        sample_adaptive_offset_enabled_flag = 0;
        pcm_enabled_flag = 0;
        pcm_sample_bit_depth_luma = 8;
        pcm_sample_bit_depth_chroma = 8;
        pcm_loop_filter_disabled_flag = 1;
        long_term_ref_pics_present_flag = 0;
        num_long_term_ref_pics_sps = 0;
        sps_temporal_mvp_enabled_flag = 0;
        strong_intra_smoothing_enabled_flag = 0;
        vui_parameters_present_flag = 0;
        sps_extension_present_flag = 0;
        sps_range_extension_flag = 0;
    }

    /**
     * Emits the syntax elements in the order readSps reads them, re-applying each coded offset
     * (depth minus 8, layer count minus 1, latency plus 1), so a 10-bit depth is written as ue 2;
     * it stops after sps_extension_present_flag.
     */
    void write(final HImg img, final ECabac out) {
        out.write_bits(video_parameter_set_id, 4);
        out.write_bits(max_sub_layers - 1, 3);
        out.write_bit(sps_temporal_id_nesting_flag);
        profileTilerLevel.write(out, max_sub_layers);
        out.writeUE(sps_seq_parameter_set_id);
        out.writeUE(chroma_format_idc);

        // As in the reader, the colour-plane flag is only present for 4:4:4.
        if (chroma_format_idc == 3) {
            out.write_bit(separate_colour_plane_flag);
        }
        out.writeUE(pic_width_in_luma_samples);
        out.writeUE(pic_height_in_luma_samples);

        out.write_bit(conformance_window_flag);

        if (conformance_window_flag != 0) {
            out.writeUE(conf_win_left_offset);
            out.writeUE(conf_win_right_offset);
            out.writeUE(conf_win_top_offset);
            out.writeUE(conf_win_bottom_offset);
        }

        out.writeUE(bit_depth_luma - 8);
        out.writeUE(bit_depth_chroma - 8);
        out.writeUE(log2_max_pic_order_cnt_lsb - 4);

        out.write_bit(sps_sub_layer_ordering_info_present_flag);

        // Same first-layer rule as readSps, so reader and writer agree on which layers are coded.
        final int firstLayer = (sps_sub_layer_ordering_info_present_flag != 0) ? 0 : max_sub_layers - 1;
        for (int i = firstLayer; i <= max_sub_layers - 1; i++) {
            out.writeUE(sps_max_dec_pic_buffering[i] - 1);
            out.writeUE(sps_max_num_reorder_pics[i]);
            out.writeUE(sps_max_latency_increase[i] + 1);
        }
        out.writeUE(log2_min_luma_coding_block_size - 3);
        out.writeUE(log2_diff_max_min_luma_coding_block_size);
        out.writeUE(log2_min_luma_transform_block_size - 2);
        out.writeUE(log2_diff_max_min_luma_transform_block_size);
        out.writeUE(max_transform_hierarchy_depth_inter);
        out.writeUE(max_transform_hierarchy_depth_intra);
        out.write_bit(scaling_list_enabled_flag);

        if (scaling_list_enabled_flag != 0) {
            out.write_bit(0); // sps_scaling_list_data_present_flag
        }

        out.write_bit(amp_enabled_flag);
        out.write_bit(sample_adaptive_offset_enabled_flag);
        out.write_bit(pcm_enabled_flag);

        if (pcm_enabled_flag != 0) {
            out.write_bits(pcm_sample_bit_depth_luma - 1, 4);
            out.write_bits(pcm_sample_bit_depth_chroma - 1, 4);
            out.writeUE(log2_min_pcm_luma_coding_block_size - 3);
            out.writeUE(log2_diff_max_min_pcm_luma_coding_block_size);
            out.write_bit(pcm_loop_filter_disabled_flag);
        }

        out.writeUE(num_short_term_ref_pic_sets);

        out.write_bit(long_term_ref_pics_present_flag);
        if (long_term_ref_pics_present_flag != 0) {
            out.writeUE(num_long_term_ref_pics_sps);

            for (int i = 0; i < num_long_term_ref_pics_sps; i++) {
                // Each LSB is written with log2_max_pic_order_cnt_lsb bits, the same width readSps
                // uses.
                out.write_bits(lt_ref_pic_poc_lsb_sps[i], log2_max_pic_order_cnt_lsb);
                out.write_bit(used_by_curr_pic_lt_sps_flag[i]);
            }
        }
        out.write_bit(sps_temporal_mvp_enabled_flag);
        out.write_bit(strong_intra_smoothing_enabled_flag);
        out.write_bit(vui_parameters_present_flag);
        out.write_bit(sps_extension_present_flag);
    }

    /**
     * Stores the coding block range as a minimum plus a difference, the coded form; e.g. (3, 6)
     * stores 3 and 3, giving CtbSizeY 64 after deriveValues. Expects maxi not below mini.
     */
    void set_CB_log2size_range(final int mini, final int maxi) {
        log2_min_luma_coding_block_size = mini;
        log2_diff_max_min_luma_coding_block_size = maxi - mini;
    }


    /**
     * Same form for transform blocks: (2, 5) stores 2 and 3, giving Log2MaxTrafoSize 5 after
     * deriveValues.
     */
    void set_TB_log2size_range(final int mini, final int maxi) {
        log2_min_luma_transform_block_size = mini;
        log2_diff_max_min_luma_transform_block_size = maxi - mini;
    }


    /**
     * Sets only the luma picture size; the derived block counts change only when deriveValues
     * runs.
     */
    void setResolution(final int w, final int h) {
        pic_width_in_luma_samples = w;
        pic_height_in_luma_samples = h;
    }


    /**
     * Walks the VUI syntax only to advance the reader, reading and dropping every value; from sps
     * it uses only max_sub_layers, to size the HRD loop.
     */
    private void skipVUI(final Bitstream reader, final Sps sps) {
        final int EXTENDED_SAR = 0xFF;

        final byte aspect_ratio_info_present_flag = reader.readBit();

        if (aspect_ratio_info_present_flag != 0) {
            final int aspect_ratio_idc = reader.readU8();

            // An aspect ratio index of 0xFF means explicit 16-bit width and height follow; other
            // indices carry no more bits.
            if (aspect_ratio_idc == EXTENDED_SAR) {
                reader.readU16(); // sar_width
                reader.readU16(); // sar_height
            }
        }

        final byte overscan_info_present_flag = reader.readBit();
        if (overscan_info_present_flag != 0) {
            reader.readBit(); // overscan_appropriate_flag
        }

        final byte video_signal_type_present_flag = reader.readBit();

        if (video_signal_type_present_flag != 0) {
            reader.readBits(3); // video_format
            reader.readBit(); // video_full_range_flag
            final byte colour_description_present_flag = reader.readBit();
            if (colour_description_present_flag != 0) {
                reader.readU8(); // colour_primaries
                reader.readU8(); // transfer_characteristics
                reader.readU8(); // matrix_coeffs
            }
        }


        final byte chroma_loc_info_present_flag = reader.readBit();

        if (chroma_loc_info_present_flag != 0) {
            reader.ue(); // chroma_sample_loc_type_top_field
            reader.ue(); // chroma_sample_loc_type_bottom_field
        }

        reader.readBit(); // neutral_chroma_indication_flag
        reader.readBit(); // field_seq_flag
        reader.readBit(); // frame_field_info_present_flag
        final byte default_display_window_flag = reader.readBit();
        if (default_display_window_flag != 0) {
            reader.ue(); // def_disp_win_left_offset
            reader.ue(); // def_disp_win_right_offset
            reader.ue(); // def_disp_win_top_offset
            reader.ue(); // def_disp_win_bottom_offset
        }


        // HRD data can only appear inside timing info, and is skipped with common info present and
        // one entry per sub-layer.
        final byte vui_timing_info_present_flag = reader.readBit();
        if (vui_timing_info_present_flag != 0) {
            reader.readU32(); // vui_num_units_in_tick
            reader.readU32(); // vui_time_scale
            final byte vui_poc_proportional_to_timing_flag = reader.readBit();
            if (vui_poc_proportional_to_timing_flag != 0) {
                reader.ue(); // vui_num_ticks_poc_diff_one_minus1
            }
            final byte vui_hrd_parameters_present_flag = reader.readBit();
            if (vui_hrd_parameters_present_flag != 0) {
                skipHrd(reader, (byte) 1, sps.max_sub_layers - 1);
            }
        }

        final byte bitstream_restriction_flag = reader.readBit();

        if (bitstream_restriction_flag != 0) {
            reader.readBit(); // tiles_fixed_structure_flag
            reader.readBit(); // motion_vectors_over_pic_boundaries_flag
            reader.readBit(); // restricted_ref_pic_lists_flag
            reader.ue(); // min_spatial_segmentation_idc
            reader.ue(); // max_bytes_per_pic_denom
            reader.ue(); // max_bits_per_min_cu_denom
            reader.ue(); // log2_max_mv_length_horizontal
            reader.ue(); // log2_max_mv_length_vertical
        }
    }

    /**
     * Reads and drops HRD parameters. The common part decides whether NAL and VCL sub-layer blocks
     * follow and whether they carry sub-picture fields; the loop then skips one block per present
     * flag for each sub-layer. The local arrays only hold per-layer flags that drive the branches.
     */
    private static void skipHrd(final Bitstream reader, final byte commonInfPresentFlag, final int maxNumSubLayersMinus1) {

        System.out.println(" reading HRD ..... ");

        byte nal_hrd_parameters_present_flag = 0;
        byte vcl_hrd_parameters_present_flag = 0;
        byte sub_pic_hrd_params_present_flag = 0;
        if (commonInfPresentFlag != 0) {
            nal_hrd_parameters_present_flag = reader.readBit();
            vcl_hrd_parameters_present_flag = reader.readBit();

            if (nal_hrd_parameters_present_flag != 0 || vcl_hrd_parameters_present_flag != 0) {

                sub_pic_hrd_params_present_flag = reader.readBit();

                if (sub_pic_hrd_params_present_flag != 0) {

                    reader.readU8(); // tick_divisor_minus2

                    reader.readBits(5); // du_cpb_removal_delay_increment_length_minus1
                    reader.readBit(); // sub_pic_cpb_params_in_pic_timing_sei_flag

                    reader.readBits(5); // dpb_output_delay_du_length_minus1
                }

                reader.readBits(4); // bit_rate_scale
                reader.readBits(4); // cpb_size_scale

                if (sub_pic_hrd_params_present_flag != 0) {
                    reader.readBits(4); // cpb_size_du_scale
                }

                reader.readBits(5); // initial_cpb_removal_delay_length_minus1
                reader.readBits(5); // au_cpb_removal_delay_length_minus1
                reader.readBits(5); // dpb_output_delay_length_minus1

            }
        }

        final byte[] fixed_pic_rate_general_flag = new byte[maxNumSubLayersMinus1 + 1];
        final byte[] fixed_pic_rate_within_cvs_flag = new byte[maxNumSubLayersMinus1 + 1];
        final byte[] elemental_duration_in_tc_minus1 = new byte[maxNumSubLayersMinus1 + 1];
        final byte[] low_delay_hrd_flag = new byte[maxNumSubLayersMinus1 + 1];
        final int[] cpb_cnt_minus1 = new int[maxNumSubLayersMinus1 + 1];


        for (int i = 0; i <= maxNumSubLayersMinus1; i++) {

            fixed_pic_rate_general_flag[i] = reader.readBit();
            // When the general fixed-rate flag is set, the within-CVS flag is taken as 1 and not
            // read.
            if (fixed_pic_rate_general_flag[i] == 0) {
                fixed_pic_rate_within_cvs_flag[i] = reader.readBit();
            } else {
                fixed_pic_rate_within_cvs_flag[i] = 1;
            }
            // The low-delay flag is only read when the rate is not fixed; when it is 1,
            // cpb_cnt_minus1 stays 0, so one CPB entry per block is skipped.
            if (fixed_pic_rate_within_cvs_flag[i] != 0) {
                elemental_duration_in_tc_minus1[i] = (byte) reader.ue();
            } else {
                low_delay_hrd_flag[i] = reader.readBit();
            }

            if (low_delay_hrd_flag[i] == 0) {
                cpb_cnt_minus1[i] = reader.ue();
            }
            if (nal_hrd_parameters_present_flag != 0) {
                skipSubLayerHrd(reader, cpb_cnt_minus1[i], sub_pic_hrd_params_present_flag);
            }
            if (vcl_hrd_parameters_present_flag != 0) {
                skipSubLayerHrd(reader, cpb_cnt_minus1[i], sub_pic_hrd_params_present_flag);
            }
        }

    }

    /**
     * Skips cpbCntMinus1 + 1 entries, each two ue values and a cbr bit, plus two more ue values
     * with sub-picture parameters; e.g. cpbCntMinus1 1 without them skips 2 entries of 3 elements.
     */
    private static void skipSubLayerHrd(final Bitstream reader, final int cpbCntMinus1, final byte subPicHrdParamsPresentFlag) {
        for (int j = 0; j <= cpbCntMinus1; j++) {
            reader.ue(); // bit_rate_value_minus1
            reader.ue(); // cpb_size_value_minus1
            if (subPicHrdParamsPresentFlag != 0) {
                reader.ue(); // cpb_size_du_value_minus1
                reader.ue(); // bit_rate_du_value_minus1
            }
            reader.readBit(); // cbr_flag
        }
    }

}
