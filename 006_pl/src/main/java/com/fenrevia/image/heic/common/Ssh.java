/*
 * Parses and writes one HEVC slice segment header. readSsh pulls the syntax elements from a
 * Bitstream in stream order and uses the active Sps and Pps to decide which fields are present,
 * then calls computeDerivedValues to fill SliceQPY, initType and MaxNumMergeCand. For independent
 * segments readSsh first clears the object through resetSsh; dependent segments keep the fields
 * left by the previous call, so one instance has to be reused, in order, across the segments of a
 * picture. Long-term reference data is copied into the HImg arrays during parsing, and
 * readPredWeightTable fills the weight tables for weighted P and B slices. write emits the header
 * to an ECabac from the stored fields, and setDefaults prepares a first-segment intra header.
 */
package com.fenrevia.image.heic.common;

import java.util.Arrays;

/**
 * Lowercase fields mirror syntax elements read from the stream; capitalized ones such as SliceQPY,
 * LumaWeight and ChromaOffset are computed from them.
 */
class Ssh {
    byte first_slice_segment_in_pic_flag;
    byte no_output_of_prior_pics_flag;
    int slice_pic_parameter_set_id;
    byte dependent_slice_segment_flag;
    int slice_segment_address;
    /**
     * Starts as 2, the intra code in computeDerivedValues; resetSsh sets it to 0 before each
     * independent header, and readSsh then overwrites it from the stream.
     */
    int slice_type = 2;
    /**
     * Holds the active reference count with the coded minus-one already undone, so an override
     * yields 1..16; intra slices leave readSsh with 0.
     */
    int num_ref_idx_l0_active;
    int num_ref_idx_l1_active;

    byte pic_output_flag = 1;
    int colour_plane_id;
    int slice_pic_order_cnt_lsb;
    byte short_term_ref_pic_set_sps_flag;
    int short_term_ref_pic_set_idx;

    int num_long_term_sps;
    int num_long_term_pics;
    byte slice_temporal_mvp_enabled_flag;
    byte slice_sao_luma_flag;
    byte slice_sao_chroma_flag;
    byte num_ref_idx_active_override_flag;
    byte mvd_l1_zero_flag;
    byte cabac_init_flag;
	/**
	 * Defaults to 1, meaning list 0; readSsh reads it only for B slices with temporal MVP and
	 * forces 1 for P slices.
	 */
	byte collocated_from_l0_flag = 1;
    int collocated_ref_idx;
    int five_minus_max_num_merge_cand;
    byte use_integer_mv_flag;
    int slice_qp_delta;

    int slice_cb_qp_offset;
    int slice_cr_qp_offset;
	int cu_chroma_qp_offset_enabled_flag;
    int slice_act_y_qp_offset;
	int slice_act_cb_qp_offset;
	int slice_act_cr_qp_offset;

    /**
     * Receives a short-term RPS coded in the slice header itself; it becomes CurrRps only when
     * short_term_ref_pic_set_sps_flag is 0.
     */
    Rps slice_ref_pic_set = new Rps();
    byte deblocking_filter_override_flag;
    byte slice_deblocking_filter_disabled_flag;
    /**
     * Kept at twice the coded value: readSsh multiplies by 2 and write divides by 2, so a coded 3
     * is stored as 6.
     */
    int slice_beta_offset;
    int slice_tc_offset;
    byte slice_loop_filter_across_slices_enabled_flag;
    int num_entry_point_offsets;
    /**
     * Bit width of each coded entry point offset, stored with the +1 applied; readSsh accepts only
     * 1..32.
     */
    int offset_len;
    int slice_segment_header_extension_length;
    int[] slice_segment_header_extension_data_byte;
    /**
     * Holds running totals rather than single sizes: each entry is the coded value plus 1 plus the
     * previous entry, so coded 9 and 4 are stored as 10 and 15.
     */
    int[] entry_point_offset;
    /**
     * The long-term arrays have 16 slots, and readSsh rejects headers whose num_long_term_sps plus
     * num_long_term_pics exceeds that; SPS-selected entries use the indices below
     * num_long_term_sps and explicit entries use the ones after.
     */
    final int[] lt_idx_sps = new int[16];
    final int[] poc_lsb_lt = new int[16];
    final byte[] used_by_curr_pic_lt_flag = new byte[16];
    final byte[] delta_poc_msb_present_flag = new byte[16];
    final int[] delta_poc_msb_cycle_lt = new int[16];
    /**
     * Both denominators are limited to 0..7; readPredWeightTable stops reading when either falls
     * outside that range.
     */
    int luma_log2_weight_denom;
    int ChromaLog2WeightDenom;
    /**
     * Indexed by [list][reference index], with the chroma tables adding [Cb or Cr]; the 16 slots
     * match the upper bound readSsh enforces on the active reference counts.
     */
    final byte[][] luma_weight_flag = new byte[2][16];
    final byte[][] chroma_weight_flag = new byte[2][16];
    final int[][] luma_offset = new int[2][16];
    final int[][] LumaWeight = new int[2][16];
    final int[][][] ChromaWeight = new int[2][16][2];
    final int[][][] ChromaOffset = new int[2][16][2];
    /**
     * Ref-picture list modification indices, each log2Ceil(NumPocTotalCurr) bits wide; entries
     * past the active count keep the 0 from resetSsh.
     */
    final int[] list_entry_l0 = new int[16];
    final int[] list_entry_l1 = new int[16];
    byte ref_pic_list_modification_flag_l0;
    byte ref_pic_list_modification_flag_l1;

    int NumPocTotalCurr_shortterm_only;

    /**
     * Derived slice luma QP, pps.init_qp plus slice_qp_delta.
     */
    int SliceQPY;
    /**
     * CABAC context initialization class 0..2, chosen in computeDerivedValues from slice_type and
     * cabac_init_flag.
     */
    int initType;
    int SliceAddrRS;
    int MaxNumMergeCand;
    /**
     * Set to sps.num_short_term_ref_pic_sets when the RPS is coded in the slice header, one past
     * the SPS-listed sets; otherwise it is the parsed SPS index.
     */
    int CurrRpsIdx;
    /**
     * May alias an Rps held in the SPS list, so changing it would also change that SPS entry.
     */
    private Rps CurrRps;
    /**
     * Short-term pictures used by the current picture plus the long-term ones flagged as used;
     * sets the width of the list modification entries.
     */
    int NumPocTotalCurr;
    /**
     * Cleared to 0 by resetSsh; readSsh does not fill these lists.
     */
    int[][] RefPicList = new int[2][16];
    int[][] RefPicList_POC = new int[2][16];
    int[][] RefPicList_PicState = new int[2][16];
    int[][] LongTermRefPic = new int[2][16];
    int sliceIndex;
    CtxTbl ctx_model_storage;
    boolean ctx_model_storage_defined;

    /**
     * Clears every parsed and derived field before each independent slice segment header is read,
     * so nothing carries over from the previous slice. The deblocking and loop-filter fields start
     * from the PPS values.
     */
    private void resetSsh(HImg img, Pps pps) {
        sliceIndex = 0;
        first_slice_segment_in_pic_flag = 0;
        no_output_of_prior_pics_flag = 0;
        slice_pic_parameter_set_id = 0;
        dependent_slice_segment_flag = 0;
        slice_segment_address = 0;
        // B is code 0, but readSsh always reads the real slice_type right after this reset.
        slice_type = 0;
        num_ref_idx_l0_active = 1;
        num_ref_idx_l1_active = 1;
        pic_output_flag = 1;
        colour_plane_id = 0;
        slice_pic_order_cnt_lsb = 0;
        short_term_ref_pic_set_sps_flag = 0;
        short_term_ref_pic_set_idx = 0;
        num_long_term_sps = 0;
        num_long_term_pics = 0;
        slice_temporal_mvp_enabled_flag = 0;
        slice_sao_luma_flag = 0;
        slice_sao_chroma_flag = 0;
        num_ref_idx_active_override_flag = 0;
        mvd_l1_zero_flag = 0;
        cabac_init_flag = 0;
		collocated_from_l0_flag = 1;
        collocated_ref_idx = 0;
        five_minus_max_num_merge_cand = 0;
        use_integer_mv_flag = 0;
        slice_qp_delta = 0;
        slice_cb_qp_offset = 0;
        slice_cr_qp_offset = 0;
		cu_chroma_qp_offset_enabled_flag = 0;
        slice_act_y_qp_offset = 0;
        slice_act_cb_qp_offset = 0;
        slice_act_cr_qp_offset = 0;
        slice_ref_pic_set.reset();
        deblocking_filter_override_flag = 0;
        slice_deblocking_filter_disabled_flag = 0;
        num_entry_point_offsets = 0;
        offset_len = 0;
        slice_segment_header_extension_length = 0;
        slice_segment_header_extension_data_byte = null;
        entry_point_offset = null;

        slice_beta_offset = pps.beta_offset;
        slice_tc_offset = pps.tc_offset;
        slice_loop_filter_across_slices_enabled_flag = pps.loop_filter_across_slices_enabled_flag;

        Arrays.fill(lt_idx_sps, 0);
        Arrays.fill(poc_lsb_lt, 0);
        Arrays.fill(used_by_curr_pic_lt_flag, (byte)0);
        Arrays.fill(delta_poc_msb_present_flag, (byte)0);
        Arrays.fill(delta_poc_msb_cycle_lt, 0);

        Arrays.fill(list_entry_l0, 0);
        Arrays.fill(list_entry_l1, 0);

        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 16; j++) {
                luma_weight_flag[i][j] = 0;
                chroma_weight_flag[i][j] = 0;
                LumaWeight[i][j] = 0;
                luma_offset[i][j] = 0;
                ChromaWeight[i][j][1] = ChromaWeight[i][j][0] = 0;
                ChromaOffset[i][j][1] = ChromaOffset[i][j][0] = 0;
            }
        }
        SliceAddrRS = 0;
        SliceQPY = 0;
        MaxNumMergeCand = 0;
        CurrRpsIdx = 0;
        // A fresh empty Rps replaces the old reference, so CurrRps cannot keep pointing at an SPS
        // set chosen by an earlier slice.
        CurrRps = new Rps();
        NumPocTotalCurr = 0;
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 16; j++) {
                RefPicList[i][j] = 0;
                RefPicList_POC[i][j] = 0;
                RefPicList_PicState[i][j] = 0;
                LongTermRefPic[i][j] = 0;
            }
        }
    }

    /**
     * Reads one slice segment header in syntax order and returns false as soon as an index or
     * count is out of range, leaving the fields partly filled; only a complete parse reaches
     * computeDerivedValues. nalType selects the IRAP-only and IDR-specific syntax, img receives
     * the long-term POC data, and nuh_layer_id is only passed on to readPredWeightTable.
     */
    boolean readSsh(Bitstream reader, HImg img, Sps sps, Pps pps, int nalType, int nuh_layer_id) {
        no_output_of_prior_pics_flag = 0;
        int i, ii, len, NumLtPics;
        dependent_slice_segment_flag = 0;
        first_slice_segment_in_pic_flag = reader.readBit();
        // NAL unit types 16..23 form the IRAP range, the only types that carry
        // no_output_of_prior_pics_flag.
        if (nalType >= 16 && nalType <= 23) {
            no_output_of_prior_pics_flag = reader.readBit();
        }
        slice_pic_parameter_set_id = reader.ue();
        // Only compares the id against the id of the PPS passed in; choosing which PPS to pass is
        // up to the caller.
        if (slice_pic_parameter_set_id > pps.pic_parameter_set_id) {
            return false;
        }
        if (first_slice_segment_in_pic_flag == 0) {
            if (pps.dependent_slice_segments_enabled_flag != 0) {
                dependent_slice_segment_flag = reader.readBit(); //u(1)
            } else {
                dependent_slice_segment_flag = 0;
            }
            // The address width is log2Ceil(PicSizeInCtbsY), the same width write uses, so both
            // sides stay aligned.
            len = HeicMath.log2Ceil(sps.PicSizeInCtbsY);
            slice_segment_address = reader.readBits(len);
        } else {
            dependent_slice_segment_flag = 0;
            slice_segment_address = 0;
        }

        // A dependent slice segment reads none of these fields, so it keeps the values of the
        // preceding independent slice segment.
        if (dependent_slice_segment_flag == 0) {
            // The four values already read must survive resetSsh, so they are saved before the
            // reset and restored after it.
            byte firstFlag = first_slice_segment_in_pic_flag;
            byte noOutputFlag = no_output_of_prior_pics_flag;
            int ppsId = slice_pic_parameter_set_id;
            int segmentAddress = slice_segment_address;
            resetSsh(img, pps);
            first_slice_segment_in_pic_flag = firstFlag;
            no_output_of_prior_pics_flag = noOutputFlag;
            slice_pic_parameter_set_id = ppsId;
            slice_segment_address = segmentAddress;
            // Reserved bits are read and discarded only to keep the stream position aligned.
            for (i = 0; i < pps.num_extra_slice_header_bits; i++) {
                reader.readBit();  //slice_reserved_undetermined_flag[i] u(1)
            }
            slice_type = reader.ue();  //ue(v)
            // An out-of-range type is only reported, and parsing continues.
            if (slice_type > 2) {
                System.err.println("invalid slice type");
            }
            if (pps.output_flag_present_flag != 0) {
                pic_output_flag = reader.readBit();  //u(1)
            } else {
                pic_output_flag = 1;
            }
            if (sps.separate_colour_plane_flag == 1) {
                colour_plane_id = reader.readBits(2);  //u(2)
            }
            slice_pic_order_cnt_lsb = 0;
            short_term_ref_pic_set_sps_flag = 0;

            NumLtPics = 0;
            // NAL types 19 and 20 are IDR pictures, which carry no POC LSB, RPS or long-term data,
            // so those fields stay at zero.
            if ((nalType != 19) && (nalType != 20)) {

                slice_pic_order_cnt_lsb = reader.readBits(sps.log2_max_pic_order_cnt_lsb);  //u(v)
                short_term_ref_pic_set_sps_flag = reader.readBit();  //u(1)
                if (short_term_ref_pic_set_sps_flag == 0) {
                    // The slice-coded RPS is given index sps.ref_pic_sets.size(), one past the SPS
                    // sets, which inter-RPS prediction inside Rps.read can refer back to.
                    Rps.read(reader, sps, slice_ref_pic_set, sps.ref_pic_sets.size(), sps.ref_pic_sets, true);
                    CurrRpsIdx = sps.num_short_term_ref_pic_sets;
                    CurrRps = slice_ref_pic_set;
                } else {
                    // The index width is log2Ceil of the set count; when that width is 0, no bits
                    // are read and the index is 0.
                    len = HeicMath.log2Ceil(sps.num_short_term_ref_pic_sets);
                    if (len > 0) {
                        short_term_ref_pic_set_idx = reader.readBits(len);
                    } else {
                        short_term_ref_pic_set_idx = 0;
                    }
                    // Protects the list lookup below from an index past the sets actually stored.
                    if (short_term_ref_pic_set_idx < 0 || short_term_ref_pic_set_idx >= sps.ref_pic_sets.size()) {
                        return false;
                    }
                    CurrRpsIdx = short_term_ref_pic_set_idx;
                    CurrRps = sps.ref_pic_sets.get(CurrRpsIdx);
                }
                if (sps.long_term_ref_pics_present_flag != 0) {
                    if (sps.num_long_term_ref_pics_sps > 0) {
                        num_long_term_sps = reader.ue();  //ue(v)
                    } else {
                        num_long_term_sps = 0;
                    }
                    num_long_term_pics = reader.ue();  //ue(v)
                    // These bounds keep every later index inside the 16-slot long-term arrays and
                    // the SPS candidate list.
                    if (num_long_term_sps < 0 || num_long_term_pics < 0
                            || num_long_term_sps > sps.num_long_term_ref_pics_sps
                            || num_long_term_sps + num_long_term_pics > lt_idx_sps.length) {
                        return false;
                    }
                    ii = num_long_term_sps + num_long_term_pics;
                    for (i = 0; i < ii; i++) {
                        if (i < num_long_term_sps) {
                            // SPS-selected entries take their POC LSB and usage flag from the SPS
                            // tables, explicit entries take them from the stream; both end up in
                            // img.PocLsbLt and img.UsedByCurrPicLt at the same index.
                            len = HeicMath.log2Ceil(sps.num_long_term_ref_pics_sps);
                            lt_idx_sps[i] = reader.readBits(len);  //u(v)
                            if (lt_idx_sps[i] < 0 || lt_idx_sps[i] >= sps.num_long_term_ref_pics_sps) {
                                return false;
                            }
                            img.PocLsbLt[i] = sps.lt_ref_pic_poc_lsb_sps[lt_idx_sps[i]];
                            img.UsedByCurrPicLt[i] = sps.used_by_curr_pic_lt_sps_flag[lt_idx_sps[i]];
                        } else {
                            poc_lsb_lt[i] = reader.readBits(sps.log2_max_pic_order_cnt_lsb);  //u(v)
                            used_by_curr_pic_lt_flag[i] = reader.readBit();  //u(1)
                            img.PocLsbLt[i] = poc_lsb_lt[i];
                            img.UsedByCurrPicLt[i] = used_by_curr_pic_lt_flag[i];
                        }
                        // NumLtPics counts the long-term pictures used by the current picture and
                        // feeds NumPocTotalCurr below.
                        if (img.UsedByCurrPicLt[i] != 0) {
                            NumLtPics++;
                        }
                        delta_poc_msb_present_flag[i] = reader.readBit();  //u(1)
                        if (delta_poc_msb_present_flag[i] != 0) {
                            delta_poc_msb_cycle_lt[i] = reader.ue();  //ue(v)
                        } else {
                            delta_poc_msb_cycle_lt[i] = 0;
                        }
                        // MSB cycles are delta-coded and add up within each group, restarting at
                        // the first SPS entry and at the first explicit entry; for two explicit
                        // entries coded 1 and 2, img receives 1 and 3.
                        if (i == 0 || i == num_long_term_sps) {
                            img.DeltaPocMsbCycleLt[i] = delta_poc_msb_cycle_lt[i];
                        } else {
                            img.DeltaPocMsbCycleLt[i] = delta_poc_msb_cycle_lt[i] + img.DeltaPocMsbCycleLt[i - 1];
                        }
                    }
                } else {
                    num_long_term_sps = 0;
                    num_long_term_pics = 0;
                }
                if (sps.sps_temporal_mvp_enabled_flag != 0) {
                    slice_temporal_mvp_enabled_flag = reader.readBit();   //u(1)
                } else {
                    slice_temporal_mvp_enabled_flag = 0;
                }
            } else {
                slice_pic_order_cnt_lsb = 0;
                num_long_term_sps = 0;
                num_long_term_pics = 0;
            }

            if (sps.sample_adaptive_offset_enabled_flag != 0) {
                slice_sao_luma_flag = reader.readBit();  //u(1)
                // The chroma SAO flag is coded only when the picture has chroma, that is, when
                // ChromaArrayType is not 0.
                if (sps.ChromaArrayType != 0) {
                    slice_sao_chroma_flag = reader.readBit();  //u(1)
                } else {
                    slice_sao_chroma_flag = 0;
                }
            } else {
                slice_sao_luma_flag = 0;
                slice_sao_chroma_flag = 0;
            }
            // Intra slices finish with both counts at 0; only the P/B branch below sets them.
            num_ref_idx_l0_active = 0;
            num_ref_idx_l1_active = 0;
            // slice_type 0 is B and 1 is P, so list 1 syntax and mvd_l1_zero_flag appear only for
            // B slices.
            if (slice_type == 0 || slice_type == 1) {
                num_ref_idx_active_override_flag = reader.readBit(); //u(1)
                if (num_ref_idx_active_override_flag != 0) {
                    // Coded minus one, so a coded 0 means one active reference.
                    num_ref_idx_l0_active = reader.ue() + 1;  //ue(v)
                    if (slice_type == 0) {
                        num_ref_idx_l1_active = reader.ue() + 1;  //ue(v)
                    }
                    // For P slices the list 1 count stays 0, which the lower bound of 0 allows.
                    if (num_ref_idx_l0_active < 1 || num_ref_idx_l0_active > list_entry_l0.length
                            || num_ref_idx_l1_active < 0 || num_ref_idx_l1_active > list_entry_l1.length) {
                        return false;
                    }
                } else {
                    num_ref_idx_l0_active = pps.num_ref_idx_l0_default_active;
                    num_ref_idx_l1_active = pps.num_ref_idx_l1_default_active;
                }
                // The modification syntax exists only with more than one candidate, and each entry
                // is log2Ceil of the total wide; three candidates give log2Ceil(3) bits per entry.
                NumPocTotalCurr = CurrRps.NumPocTotalCurr_shortterm_only + NumLtPics;
                if (pps.lists_modification_present_flag != 0 && NumPocTotalCurr > 1) {
                    int nBits = HeicMath.log2Ceil(NumPocTotalCurr);
                    ref_pic_list_modification_flag_l0 = reader.readBit(); //u(1)
                    if (ref_pic_list_modification_flag_l0 != 0) {
                        for (i = 0; i < num_ref_idx_l0_active; i++) {
                            list_entry_l0[i] = reader.readBits(nBits);  //u(v)
                        }
                    }
                    if (slice_type == 0) {
                        ref_pic_list_modification_flag_l1 = reader.readBit(); //u(1)
                        if (ref_pic_list_modification_flag_l1 != 0) {
                            for (i = 0; i < num_ref_idx_l1_active; i++) {
                                list_entry_l1[i] = reader.readBits(nBits);  //u(v)
                            }
                        }
                    } else {
                        ref_pic_list_modification_flag_l1 = 0;
                    }
                } else {
                    ref_pic_list_modification_flag_l0 = 0;
                    ref_pic_list_modification_flag_l1 = 0;
                }
                if (slice_type == 0) {
                    mvd_l1_zero_flag = reader.readBit();  //u(1)
                }
                if (pps.cabac_init_present_flag != 0) {
                    cabac_init_flag = reader.readBit();  //u(1)
                } else {
                    cabac_init_flag = 0;
                }
                if (slice_temporal_mvp_enabled_flag != 0) {
                    if (slice_type == 0) {
                        collocated_from_l0_flag = reader.readBit();  //u(1)
                    } else {
                        collocated_from_l0_flag = 1;
                    }
                    // collocated_ref_idx is coded only when the list chosen by
                    // collocated_from_l0_flag holds more than one active reference; otherwise it
                    // is 0.
                    if (collocated_from_l0_flag != 0 && num_ref_idx_l0_active > 1 || collocated_from_l0_flag == 0 && num_ref_idx_l1_active > 1) {
                        collocated_ref_idx = reader.ue();  //ue(v)
                    } else {
                        collocated_ref_idx = 0;
                    }
                }
                // The weight table is present for P slices with weighted_pred_flag and for B
                // slices with weighted_bipred_flag.
                if ((pps.weighted_pred_flag != 0 && slice_type == 1) || (pps.weighted_bipred_flag != 0 && slice_type == 0)) {
                    readPredWeightTable(reader, img, sps, nuh_layer_id);
                }
                five_minus_max_num_merge_cand = reader.ue();  //ue(v)
                // computeDerivedValues recomputes this; a coded 2 gives 3 merge candidates.
                MaxNumMergeCand = 5 - five_minus_max_num_merge_cand;
            }
            slice_qp_delta = reader.se();  //se(v)
            if (pps.slice_chroma_qp_offsets_present_flag != 0) {
                slice_cb_qp_offset = reader.se();  //se(v)
                slice_cr_qp_offset = reader.se();  //se(v)
            } else {
                slice_cb_qp_offset = 0;
                slice_cr_qp_offset = 0;
            }
            if (pps.chroma_qp_offset_list_enabled_flag != 0) {
                cu_chroma_qp_offset_enabled_flag = reader.readBit(); // u(1)
            }
            if (pps.deblocking_filter_override_enabled_flag != 0) {
                deblocking_filter_override_flag = reader.readBit();  //u(1)
            } else {
                deblocking_filter_override_flag = 0;
            }
            // Offsets restart from the PPS values and are replaced only when the slice overrides
            // deblocking and keeps it enabled.
            slice_beta_offset = pps.beta_offset;
            slice_tc_offset = pps.tc_offset;
            if (deblocking_filter_override_flag != 0) {
                slice_deblocking_filter_disabled_flag = reader.readBit();  //u(1)
                if (slice_deblocking_filter_disabled_flag == 0) {
                    slice_beta_offset = reader.se() * 2;  //se(v)
                    slice_tc_offset = reader.se() * 2;  //se(v)
                }
            } else {
                // Without an override, the disabled flag is inherited from the PPS.
                slice_deblocking_filter_disabled_flag = pps.deblocking_filter_disabled_flag;
            }
            // The across-slices flag is coded only when SAO or deblocking is active for this
            // slice; otherwise the PPS value applies.
            if (pps.loop_filter_across_slices_enabled_flag != 0 && (slice_sao_luma_flag != 0 || slice_sao_chroma_flag != 0 || slice_deblocking_filter_disabled_flag == 0)) {
                slice_loop_filter_across_slices_enabled_flag = reader.readBit();  //u(1)
            } else {
                slice_loop_filter_across_slices_enabled_flag = pps.loop_filter_across_slices_enabled_flag;
            }
        }

        // Entry points sit outside the independent-only block, so they are read for dependent
        // segments too.
        if (pps.tiles_enabled_flag != 0 || pps.entropy_coding_sync_enabled_flag != 0) {
            {
                num_entry_point_offsets = reader.ue();  //ue(v)
            }
            // Caps the count at PicSizeInCtbsY before the array is allocated.
            if (num_entry_point_offsets < 0 || num_entry_point_offsets > sps.PicSizeInCtbsY) {
                return false;
            }
            if (num_entry_point_offsets > 0) {
                {
                    offset_len = reader.ue() + 1;  //ue(v)
                }
                // Rejects widths outside 1..32 bits.
                if (offset_len < 1 || offset_len > 32) {
                    return false;
                }
                entry_point_offset = new int[num_entry_point_offsets];
                for (i = 0; i < num_entry_point_offsets; i++) {
                    {
                        // Each coded value is a size minus one, and adding the previous entry
                        // turns the sizes into running totals.
                        entry_point_offset[i] = reader.readBits(offset_len) + 1;  //u(v)
                        if (i > 0) {
                            entry_point_offset[i] += entry_point_offset[i - 1];
                        }

                    }
                }
            }
        }
        if (pps.slice_segment_header_extension_present_flag != 0) {
            {
                slice_segment_header_extension_length = reader.ue();  //ue(v)
            }
            // The extension length is capped at 256 bytes before allocation; the bytes are stored
            // but not interpreted here.
            if (slice_segment_header_extension_length < 0 || slice_segment_header_extension_length > 256) {
                return false;
            }
            slice_segment_header_extension_data_byte = new int[slice_segment_header_extension_length];
            for (i = 0; i < slice_segment_header_extension_length; i++) {
                {
                    slice_segment_header_extension_data_byte[i] = reader.readU8();  //u(8)
                }
            }
        }

        // Reached only after a complete parse; for dependent segments it recomputes from the
        // independent-segment fields kept in this object.
        computeDerivedValues(pps);
        return true;
    }

    /**
     * Uses only fields that are already parsed plus pps.init_qp, so calling it again gives the
     * same result. For inter slices cabac_init_flag swaps the two inter tables: a B slice with the
     * flag set gets initType 1, and a P slice with it set gets 2.
     */
    void computeDerivedValues(Pps pps)
    {
        // With init_qp 26 and slice_qp_delta -4, SliceQPY is 22.
        SliceQPY = pps.init_qp + slice_qp_delta;
        // slice_type: 0 = B, 1 = P, 2 = I
        switch (slice_type) {
            case 0: initType = 2 - cabac_init_flag; break;
            case 1: initType = 1 + cabac_init_flag; break;
            case 2: initType = 0; break;
        }
        MaxNumMergeCand = 5 - five_minus_max_num_merge_cand;
    }


    /**
     * Reads explicit weights for list 0, and for list 1 only in B slices, in three passes per
     * list: all luma flags, then all chroma flags, then the weights and offsets of each reference.
     * On any out-of-range value it returns at once, leaving the entries not yet reached as
     * resetSsh left them.
     */
    private void readPredWeightTable(Bitstream reader, HImg img, Sps sps, int nuh_layer_id) {
        System.out.println("reading prediction Weight @@@@@@@@");
        int i, j, l, vlc;
        luma_log2_weight_denom = vlc = reader.ue();  //ue(v)
        if (vlc < 0 || vlc > 7) {
            return;
        }
        if (sps.chroma_format_idc != 0) {
            // The chroma denominator is coded as a delta from the luma one; luma 6 with delta -1
            // gives 5.
            vlc = reader.se();  //se(v)
            vlc = luma_log2_weight_denom + vlc;
            if (vlc < 0 || vlc > 7) {
                return;
            }
            ChromaLog2WeightDenom = vlc;
        }
        int sumWeightFlags = 0;
        for (l = 0; l <= 1; l++) {
            if (l == 0 || (l == 1 && slice_type == 0)) {
                // num_ref is the last index, one below the active count, so each loop runs num_ref
                // + 1 times.
                int num_ref = l == 0 ? num_ref_idx_l0_active - 1 : num_ref_idx_l1_active - 1;
                for (i = 0; i <= num_ref; i++) {
                    {
                        luma_weight_flag[l][i] = reader.readBit(); //u(1)
                        if (luma_weight_flag[l][i] != 0) {
                            sumWeightFlags++;
                        }
                    }
                }
                if (sps.chroma_format_idc != 0) {
                    for (i = 0; i <= num_ref; i++) {
                        {
                            chroma_weight_flag[l][i] = reader.readBit();  //u(1)
                            if (chroma_weight_flag[l][i] != 0) {
                                sumWeightFlags += 2;
                            }
                        }
                    }
                }
                for (i = 0; i <= num_ref; i++) {
                    if (luma_weight_flag[l][i] != 0) {
                        {
                            vlc = reader.se();  //se(v)
                            if (vlc < -128 || vlc > 127) {
                                return;
                            }
                            // The weight is the coded delta plus the unit weight 1 << denom; denom
                            // 6 with delta 3 gives 67.
                            LumaWeight[l][i] = (1 << luma_log2_weight_denom) + vlc;
                            vlc = reader.se();  //se(v)
                            // The luma offset must lie in [-WpOffsetHalfRangeY, WpOffsetHalfRangeY
                            // - 1].
                            if (vlc < -sps.WpOffsetHalfRangeY || vlc > sps.WpOffsetHalfRangeY - 1) {
                                return;
                            }
                            luma_offset[l][i] = vlc;
                        }
                    } else {
                        // An absent weight becomes the unit weight with no offset, so prediction
                        // from that reference is unscaled.
                        LumaWeight[l][i] = 1 << luma_log2_weight_denom;
                        luma_offset[l][i] = 0;
                    }
                    if (chroma_weight_flag[l][i] != 0) {
                        for (j = 0; j < 2; j++) {
                            {
                                vlc = reader.se();  //se(v)
                                if (vlc < -128 || vlc > 127) {
                                    return;
                                }
                                ChromaWeight[l][i][j] = (1 << ChromaLog2WeightDenom) + vlc;
                                vlc = reader.se();  //se(v)
                                // Before derivation, the coded chroma offset delta may span four
                                // times the half range.
                                if (vlc < -4 * sps.WpOffsetHalfRangeC || vlc > 4 * sps.WpOffsetHalfRangeC - 1) {
                                    return;
                                }
                                // Computes clip3(-H, H - 1, H + delta - ((H * weight) >> denom))
                                // with H = WpOffsetHalfRangeC; with H 128, weight 64, denom 6 and
                                // delta 10 this is 128 + 10 - 128 = 10.
                                vlc = HeicMath.clip3(-sps.WpOffsetHalfRangeC, sps.WpOffsetHalfRangeC - 1, sps.WpOffsetHalfRangeC + vlc - ((sps.WpOffsetHalfRangeC * ChromaWeight[l][i][j]) >> ChromaLog2WeightDenom));
                                ChromaOffset[l][i][j] = vlc;
                            }
                        }
                    } else {
                        for (j = 0; j < 2; j++) {
                            ChromaWeight[l][i][j] = 1 << ChromaLog2WeightDenom;
                            ChromaOffset[l][i][j] = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * Resets to a first-in-picture intra segment that uses PPS id 0 and the SPS's first short-term
     * RPS. Unlike resetSsh it leaves the arrays, offset_len and CurrRps untouched, and the
     * deblocking offsets become 0 instead of the PPS values.
     */
    void setDefaults()
    {
        sliceIndex = 0;
        first_slice_segment_in_pic_flag = 1;
        no_output_of_prior_pics_flag = 0;
        slice_pic_parameter_set_id = 0;
        dependent_slice_segment_flag = 0;
        slice_segment_address = 0;
        slice_type = 2;
        pic_output_flag = 1;
        colour_plane_id = 0;
        slice_pic_order_cnt_lsb = 0;
        short_term_ref_pic_set_sps_flag = 1;
        short_term_ref_pic_set_idx = 0;

        num_long_term_sps = 0;
        num_long_term_pics = 0;
        slice_temporal_mvp_enabled_flag = 0;
        slice_sao_luma_flag = 0;
        slice_sao_chroma_flag = 0;
        num_ref_idx_active_override_flag = 0;
        num_ref_idx_l0_active = 1;
        num_ref_idx_l1_active = 1;

        ref_pic_list_modification_flag_l0 = 0;
        ref_pic_list_modification_flag_l1 = 0;

        mvd_l1_zero_flag = 0;
        cabac_init_flag = 0;
		collocated_from_l0_flag = 0;
        collocated_ref_idx = 0;
        luma_log2_weight_denom = 0;
        five_minus_max_num_merge_cand = 0;
        slice_qp_delta = 0;
        slice_cb_qp_offset = 0;
        slice_cr_qp_offset = 0;
		cu_chroma_qp_offset_enabled_flag = 0;
        deblocking_filter_override_flag = 0;
        slice_deblocking_filter_disabled_flag = 0;
        slice_beta_offset = 0;
        slice_tc_offset = 0;
        slice_loop_filter_across_slices_enabled_flag = 0;
        num_entry_point_offsets = 0;
        slice_segment_header_extension_length = 0;

        // Copies the address zeroed a few lines above, so SliceAddrRS becomes 0.
        SliceAddrRS = slice_segment_address;
    }



    /**
     * Writes the stored fields to an ECabac in readSsh's order, under the same Sps, Pps and
     * NAL-type presence conditions. Reserved bits and extension bytes go through skip_bits instead
     * of stored values.
     */
    void write(ECabac out, HImg img, Sps sps, Pps pps, int nalUnitType)
    {
        int i;
        out.write_bit(first_slice_segment_in_pic_flag);
        // Same IRAP range, 16..23, that readSsh checks.
        if (nalUnitType>=16 && nalUnitType<=23) {
            out.write_bit(no_output_of_prior_pics_flag);
        }
        out.writeUE(slice_pic_parameter_set_id);
        if (first_slice_segment_in_pic_flag==0) {
            if (pps.dependent_slice_segments_enabled_flag!=0) {
                out.write_bit(dependent_slice_segment_flag);
            }
            // The width has to match the one readSsh reads with.
            out.write_bits(slice_segment_address, HeicMath.log2Ceil(sps.PicSizeInCtbsY));
        }

        if (dependent_slice_segment_flag==0) {

            for(i=0; i <pps.num_extra_slice_header_bits; i++) {
                out.skip_bits(1);
            }

            out.writeUE(slice_type);

            if (pps.output_flag_present_flag!=0) {
                out.write_bit(pic_output_flag);
            }

            if (sps.separate_colour_plane_flag==1) {
                out.write_bits(colour_plane_id,2);
            }

            if (nalUnitType!=19 && nalUnitType!=20) {
                out.write_bits(slice_pic_order_cnt_lsb, sps.log2_max_pic_order_cnt_lsb);
                out.write_bit(short_term_ref_pic_set_sps_flag);
                // The index is written only when its width is nonzero, mirroring readSsh's
                // zero-width case.
                if (short_term_ref_pic_set_sps_flag!=0) {
                    int nBits = HeicMath.log2Ceil(sps.num_short_term_ref_pic_sets);
                    if (nBits>0) {
                        out.write_bits(short_term_ref_pic_set_idx, nBits);
                    }
                }
                if (sps.long_term_ref_pics_present_flag!=0) {
                    if (sps.num_long_term_ref_pics_sps>0) {
                        out.writeUE(num_long_term_sps);
                    }
                    out.writeUE(num_long_term_pics);
                    for(i=0; i <num_long_term_sps+num_long_term_pics; i++) {
                        if (i<num_long_term_sps) {
                            out.write_bits(lt_idx_sps[i], HeicMath.log2Ceil(sps.num_long_term_ref_pics_sps));
                        } else {
                            out.write_bits(poc_lsb_lt[i], sps.log2_max_pic_order_cnt_lsb);
                            out.write_bit(used_by_curr_pic_lt_flag[i]);
                        }
                        out.write_bit(delta_poc_msb_present_flag[i]);
                        if (delta_poc_msb_present_flag[i]!=0) {
                            out.writeUE(delta_poc_msb_cycle_lt[i]);
                        }
                    }
                }
                if (sps.sps_temporal_mvp_enabled_flag!=0) {
                    out.write_bit(slice_temporal_mvp_enabled_flag);
                }
            }

            if (sps.sample_adaptive_offset_enabled_flag!=0) {
                out.write_bit(slice_sao_luma_flag);
                if (sps.ChromaArrayType!=0) {
                    out.write_bit(slice_sao_chroma_flag);
                }
            }

            // slice_qp_delta follows the SAO flags directly because P and B
            // syntax is never written here.
            out.writeSE(slice_qp_delta);
            if (pps.slice_chroma_qp_offsets_present_flag!=0) {
                out.writeSE(slice_cb_qp_offset);
                out.writeSE(slice_cr_qp_offset);
            }

            if (pps.deblocking_filter_override_enabled_flag!=0) {
                out.write_bit(deblocking_filter_override_flag);
            }


            if (deblocking_filter_override_flag!=0) {
                out.write_bit(slice_deblocking_filter_disabled_flag);
                if (slice_deblocking_filter_disabled_flag==0) {
                    // Stored offsets are doubled, so halving restores the coded value; 6 is
                    // written as 3.
                    out.writeSE(slice_beta_offset/2);
                    out.writeSE(slice_tc_offset/2);
                }
            }


            if (pps.loop_filter_across_slices_enabled_flag!=0 &&
                    (slice_sao_luma_flag!=0 || slice_sao_chroma_flag!=0 || slice_deblocking_filter_disabled_flag==0)) {
                out.write_bit(slice_loop_filter_across_slices_enabled_flag);
            }

        }


        if (pps.tiles_enabled_flag!=0 || pps.entropy_coding_sync_enabled_flag!=0) {
            out.writeUE(num_entry_point_offsets);
            if (num_entry_point_offsets>0) {
                // offset_len is stored with the +1 applied, so one is subtracted on output.
                out.writeUE(offset_len-1);
                for(i=0; i <num_entry_point_offsets; i++) {
                    // Undoes readSsh's running sum: stored totals 10 and 15 are written as 9 and
                    // 4.
                    int prev=0;
                    if (i>0) prev = entry_point_offset[i-1];

                    out.write_bits(entry_point_offset[i] -prev-1, offset_len);
                }
            }
        }

        if (pps.slice_segment_header_extension_present_flag!=0) {
            out.writeUE(slice_segment_header_extension_length);
            // Extension bytes go through skip_bits rather than coming from
            // slice_segment_header_extension_data_byte.
            for(i=0; i <slice_segment_header_extension_length; i++) {
                out.skip_bits(8);
            }
        }
    }
}
