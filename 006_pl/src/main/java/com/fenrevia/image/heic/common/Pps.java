/*
 * Parses and re-emits an HEVC picture parameter set, and derives the tile and scan-order tables
 * that later decoding indexes by CTB or transform block address. readPps reads the syntax elements
 * in bitstream order and checks the tile layout against the SPS picture size in CTBs, so the Sps
 * must already hold its picture dimensions. Scaling lists go to Scan and range-extension fields to
 * updatePpsRange. It then calls deriveValues, which turns tile sizes into boundaries and
 * conversion tables. write emits the same syntax order to an ECabac, turning stored values back
 * into their coded form.
 */
package com.fenrevia.image.heic.common;

/**
 * Picture Parameter Set containing info about picture
 *
 */
class Pps {

  /**
   * Derived by deriveValues from the SPS CTB size minus the coded depths, so they are only valid
   * after that call.
   */
  int Log2MinCuQpDeltaSize, Log2MaxTransformSkipSize, Log2MinCuChromaQpOffsetSize;

  /**
   * Size of each tile column and row in CTBs. The length-1 defaults fit the single-tile case;
   * readPps reallocates them when tiles are enabled, and deriveValues fills them when spacing is
   * uniform.
   */
  int[] colWidth = new int[1], rowHeight = new int[1];

  /**
   * Tile boundaries in CTB units, one more entry than tiles: entry i is the first CTB column or
   * row of tile i, and the last entry equals the picture width or height.
   */
  int[] colBd = new int[2], rowBd = new int[2];

  /**
   * CtbAddrRStoTS and CtbAddrTStoRS are inverse maps between raster and tile-scan CTB addresses,
   * TileId is indexed by tile-scan address, and MinTbAddrZS gives a z-scan order for each minimum
   * transform block in raster order.
   */
  int[] CtbAddrRStoTS, CtbAddrTStoRS, TileId, MinTbAddrZS;

  /**
   * Same tile index as TileId but indexed by raster CTB address.
   */
  int[] TileIdRS;

  /**
   * pic parameter set rbsp
   */
  byte tiles_enabled_flag;
  int num_tile_columns = 1, num_tile_rows = 1;
  private byte uniform_spacing_flag = 1;
  private byte loop_filter_across_tiles_enabled_flag = 1;

  /**
   * readPps overwrites this with 26 plus the coded signed delta.
   */
  static final int DEFAULTQP = 0; /** Default for QP */
  int init_qp = DEFAULTQP;

  byte dependent_slice_segments_enabled_flag;
  byte output_flag_present_flag;
  int num_extra_slice_header_bits;
  byte cabac_init_present_flag;
  byte entropy_coding_sync_enabled_flag;
  byte slice_segment_header_extension_present_flag;
  byte scaling_list_data_present_flag;
  byte lists_modification_present_flag;
  byte sign_data_hiding_enabled_flag;
  byte transform_skip_enabled_flag;
  byte cu_qp_delta_enabled_flag;
  byte transquant_bypass_enabled_flag;
  byte weighted_pred_flag;
  byte weighted_bipred_flag;
  int pic_parameter_set_id;

  private int seq_parameter_set_id;
  /**
   * Default number of reference pictures in each prediction direction (+1)
   */
  int num_ref_idx_l0_default_active = 1;
  int num_ref_idx_l1_default_active = 1;
  byte constrained_intra_pred_flag;
  int cb_qp_offset;
  int cr_qp_offset;
  byte slice_chroma_qp_offsets_present_flag;
  int diff_cu_qp_delta_depth;
  byte loop_filter_across_slices_enabled_flag = 1;
  byte deblocking_filter_control_present_flag;
  byte deblocking_filter_override_enabled_flag;
  byte deblocking_filter_disabled_flag;
  /**
   * Both offsets are stored doubled, while the bitstream carries half the value.
   */
  int beta_offset;
  int tc_offset;
  /**
   * Stored with 2 already added to the coded value.
   */
  private int log2_parallel_merge_level = 2;
  private byte extension_present_flag;
  private byte range_extension_flag;
  private int extension_4bits;

  /** range extensions */
  int log2_max_transform_skip_block_size = 2;
  byte cross_component_prediction_enabled_flag;
  byte chroma_qp_offset_list_enabled_flag;
  private int diff_cu_chroma_qp_offset_depth;

  int chroma_qp_offset_list_len;
  int[] cb_qp_offset_list;
  int[] cr_qp_offset_list;
  int log2_sao_offset_scale_luma;
  int log2_sao_offset_scale_chroma;

  void readPps(final Bitstream reader, final HImg img, final Sps sps) {
    // Resets the fields setDefaults covers, so elements that are only coded conditionally do not
    // keep values from an earlier parse.
    setDefaults();

    pic_parameter_set_id = reader.ue();
    seq_parameter_set_id = reader.ue();
    dependent_slice_segments_enabled_flag = reader.readBit();
    output_flag_present_flag = reader.readBit();
    num_extra_slice_header_bits = reader.readBits(3);
    sign_data_hiding_enabled_flag = reader.readBit();
    cabac_init_present_flag = reader.readBit();
    num_ref_idx_l0_default_active = 1 + reader.ue();
    num_ref_idx_l1_default_active = 1 + reader.ue();
    // init_qp is coded relative to 26, so a coded -4 gives 22.
    init_qp = 26 + reader.se();
    constrained_intra_pred_flag = reader.readBit();
    transform_skip_enabled_flag = reader.readBit();
    cu_qp_delta_enabled_flag = reader.readBit();

    // The depth is only present when CU QP deltas are enabled; 0 makes Log2MinCuQpDeltaSize equal
    // the CTB size.
    if (cu_qp_delta_enabled_flag != 0) {
      diff_cu_qp_delta_depth = reader.ue();
    }
    else {
      diff_cu_qp_delta_depth = 0;
    }

    cb_qp_offset = reader.se();
    cr_qp_offset = reader.se();
    slice_chroma_qp_offsets_present_flag = reader.readBit();
    weighted_pred_flag = reader.readBit();
    weighted_bipred_flag = reader.readBit();
    transquant_bypass_enabled_flag = reader.readBit();
    tiles_enabled_flag = reader.readBit();
    entropy_coding_sync_enabled_flag = reader.readBit();

    if (tiles_enabled_flag != 0) {
      num_tile_columns = 1 + reader.ue();
      num_tile_rows = 1 + reader.ue();

      // Each tile needs at least one CTB, so a picture 10 CTBs wide allows 1 to 10 tile columns.
      if (num_tile_columns < 1 || num_tile_columns > sps.PicWidthInCtbsY
          || num_tile_rows < 1 || num_tile_rows > sps.PicHeightInCtbsY) {
        throw new IllegalStateException("Invalid tile layout in PPS");
      }

      // tile tables must hold one entry per tile (plus one boundary)
      colWidth = new int[num_tile_columns];
      rowHeight = new int[num_tile_rows];
      colBd = new int[num_tile_columns + 1];
      rowBd = new int[num_tile_rows + 1];

      uniform_spacing_flag = reader.readBit();

      // Only the first n-1 sizes are coded and the last tile takes the remaining CTBs. The >=
      // check keeps that remainder at least 1. Example: width 10 with 3 columns coded as 3 and 4
      // gives widths 3, 4, 3.
      if (uniform_spacing_flag == 0) {
        int lastColumnWidth = sps.PicWidthInCtbsY, lastRowHeight = sps.PicHeightInCtbsY;

        colWidth = new int[num_tile_columns];
        rowHeight = new int[num_tile_rows];

        for (int i = 0; i < num_tile_columns - 1; i++) {
          colWidth[i] = reader.ue() + 1;
          if (colWidth[i] < 1 || colWidth[i] >= lastColumnWidth) {
            throw new IllegalStateException("Invalid tile column width in PPS");
          }
          lastColumnWidth -= colWidth[i];
        }
        colWidth[num_tile_columns - 1] = lastColumnWidth;

        for (int i = 0; i < num_tile_rows - 1; i++) {
          rowHeight[i] = reader.ue() + 1;
          if (rowHeight[i] < 1 || rowHeight[i] >= lastRowHeight) {
            throw new IllegalStateException("Invalid tile row height in PPS");
          }
          lastRowHeight -= rowHeight[i];
        }
        rowHeight[num_tile_rows - 1] = lastRowHeight;
      }

      loop_filter_across_tiles_enabled_flag = reader.readBit();
    }
    else {
      // No tiles means the whole picture is one tile, so deriveValues still builds tables for a
      // 1x1 layout.
      num_tile_columns = 1;
      num_tile_rows = 1;
      uniform_spacing_flag = 1;
      loop_filter_across_tiles_enabled_flag = 0;
    }

    /** Set to defaults, overridden below if flag found in file. */
    beta_offset = 0;
    tc_offset = 0;

    loop_filter_across_slices_enabled_flag = reader.readBit();
    deblocking_filter_control_present_flag = reader.readBit();
    if (deblocking_filter_control_present_flag != 0) {
      deblocking_filter_override_enabled_flag = reader.readBit();
      deblocking_filter_disabled_flag = reader.readBit();
      if (deblocking_filter_disabled_flag == 0) {
        // Doubled on read: a coded 3 is stored as 6, and write halves it again.
        beta_offset = reader.se() * 2;
        tc_offset = reader.se() * 2;
      }
    }
    else {
      deblocking_filter_override_enabled_flag = 0;
      deblocking_filter_disabled_flag = 0;
    }

    scaling_list_data_present_flag = reader.readBit();
    if (scaling_list_data_present_flag != 0) {
      // The scaling factor tables are created on first use, before Scan.scale reads the list data
      // into them.
      if (img.scan.scaling0 == null) {
        img.scan.initScalingFactor();
      }
      Scan.scale(reader, img);
    }

    lists_modification_present_flag = reader.readBit();
    log2_parallel_merge_level = 2 + reader.ue();
    slice_segment_header_extension_present_flag = reader.readBit();
    extension_present_flag = reader.readBit();
    // The range extension flag and the 4-bit extension field are only read here. setDefaults
    // clears range_extension_flag, so the check below does not use a stale value when this flag is
    // 0.
    if (extension_present_flag != 0) {
      range_extension_flag = reader.readBit();
      reader.readBits(3); // 3 reserved zero bits
      extension_4bits = reader.readBits(4);
    }

    if (range_extension_flag != 0) {
      updatePpsRange(reader);
    }

    /**
     * Fill in the rest with calculated values/defaults
     */
    deriveValues(sps);

    if (extension_4bits != 0) {
      // Any other extension payload is read bit by bit and discarded until only trailing bits
      // remain.
      while (reader.moreRbspData()) {
        reader.readBit();
        // pps_extension_data_flag[i]
      }
    }

    reader.readRbspTrailingBits();
  }

  /**
   * Reads the range-extension part of the PPS. log2_max_transform_skip_block_size is only coded
   * when transform skip is enabled; otherwise it keeps its current value, which starts at 2.
   */
  private void updatePpsRange(final Bitstream reader) {

    if (transform_skip_enabled_flag != 0) {
      log2_max_transform_skip_block_size = 2 + reader.ue();
    }

    cross_component_prediction_enabled_flag = reader.readBit();

    chroma_qp_offset_list_enabled_flag = reader.readBit();
    if (chroma_qp_offset_list_enabled_flag != 0) {
      diff_cu_chroma_qp_offset_depth = reader.ue();
      // The list length is coded minus one. The cb and cr offsets are interleaved per entry, and
      // both arrays are sized to the list length.
      chroma_qp_offset_list_len = 1 + reader.ue();
      cb_qp_offset_list = new int[chroma_qp_offset_list_len];
      cr_qp_offset_list = new int[chroma_qp_offset_list_len];
      for (int i = 0; i < chroma_qp_offset_list_len; i++) {
        cb_qp_offset_list[i] = reader.se();
        cr_qp_offset_list[i] = reader.se();
      }
    }

    log2_sao_offset_scale_luma = reader.ue();
    log2_sao_offset_scale_chroma = reader.ue();
  }

  /**
   * Derives the minimum QP-delta and chroma-offset sizes, tile boundaries, and the conversion
   * tables from this PPS and the given Sps. It allocates new tables on each call.
   */
  void deriveValues(final Sps sps) {

    // For example, a CTB size log2 of 6 with depth 2 gives 4, meaning 16x16 quantization groups.
    Log2MinCuQpDeltaSize = sps.Log2CtbSizeY - diff_cu_qp_delta_depth;
    Log2MinCuChromaQpOffsetSize = sps.Log2CtbSizeY - diff_cu_chroma_qp_offset_depth;
    Log2MaxTransformSkipSize = log2_max_transform_skip_block_size;

    // 6.5.1 CTB raster and tile scanning conversion process
    if (uniform_spacing_flag != 0) {
      final int[] colPos = new int[num_tile_columns + 1];
      for (int i = 0; i <= num_tile_columns; i++) {
        colPos[i] = (i * sps.PicWidthInCtbsY) / num_tile_columns;
      }
      for (int i = 0; i < num_tile_columns; i++) {
        colWidth[i] = colPos[i + 1] - colPos[i];
      }

      final int[] rowPos = new int[num_tile_rows + 1];
      for (int i = 0; i <= num_tile_rows; i++) {
        rowPos[i] = (i * sps.PicHeightInCtbsY) / num_tile_rows;
      }
      for (int i = 0; i < num_tile_rows; i++) {
        rowHeight[i] = rowPos[i + 1] - rowPos[i];
      }
    }

    // Prefix sums of the widths: widths 3, 3, 4 give colBd 0, 3, 6, 10.
    colBd[0] = 0;
    for (int i = 0; i < num_tile_columns; i++) {
      colBd[i + 1] = colBd[i] + colWidth[i];
    }

    rowBd[0] = 0;
    for (int i = 0; i < num_tile_rows; i++) {
      rowBd[i + 1] = rowBd[i] + rowHeight[i];
    }

    CtbAddrRStoTS = new int[sps.PicSizeInCtbsY];
    CtbAddrTStoRS = new int[sps.PicSizeInCtbsY];
    TileId = new int[sps.PicSizeInCtbsY];
    TileIdRS = new int[sps.PicSizeInCtbsY];
    MinTbAddrZS = new int[sps.PicSizeInTbsY];
    for (int ctbAddrRS = 0; ctbAddrRS < sps.PicSizeInCtbsY; ctbAddrRS++) {
      // Despite the names, these are the CTB column and row of the current CTB.
      final int tbX = ctbAddrRS % sps.PicWidthInCtbsY;
      final int tbY = ctbAddrRS / sps.PicWidthInCtbsY;

      // Picks the last tile whose start is at or before the CTB. Because colBd[0] and rowBd[0] are
      // 0, a tile is always found.
      int tileX = -1, tileY = -1;
      for (int i = 0; i < num_tile_columns; i++) {
        if (tbX >= colBd[i]) {
          tileX = i;
        }
      }

      for (int j = 0; j < num_tile_rows; j++) {
        if (tbY >= rowBd[j]) {
          tileY = j;
        }
      }

      // The tile-scan address is the sum of the CTBs in full tile rows above, the tiles to the
      // left in the same tile row, and the raster offset inside the tile. Example: width 10,
      // widths 3, 3, 4, one tile row of height 2, CTB (4,1): 2*3 + (1-0)*3 + (4-3) = 10.
      CtbAddrRStoTS[ctbAddrRS] = 0;
      for (int i = 0; i < tileX; i++) {
        CtbAddrRStoTS[ctbAddrRS] += rowHeight[tileY] * colWidth[i];
      }

      for (int j = 0; j < tileY; j++) {
        CtbAddrRStoTS[ctbAddrRS] += sps.PicWidthInCtbsY * rowHeight[j];
      }

      CtbAddrRStoTS[ctbAddrRS] += (tbY - rowBd[tileY]) * colWidth[tileX];
      CtbAddrRStoTS[ctbAddrRS] += tbX - colBd[tileX];

      // Raster to tile-scan is a one-to-one mapping, so this fills every entry of the inverse
      // table.
      CtbAddrTStoRS[CtbAddrRStoTS[ctbAddrRS]] = ctbAddrRS;
    }

    // Tiles are numbered in raster order of the tile grid, and every CTB inside a tile gets that
    // number.
    int tIdx = 0;
    for (int j = 0; j < num_tile_rows; j++) {
      for (int i = 0; i < num_tile_columns; i++) {
        for (int y = rowBd[j]; y < rowBd[j + 1]; y++) {
          for (int x = colBd[i]; x < colBd[i + 1]; x++) {
            TileId[CtbAddrRStoTS[y * sps.PicWidthInCtbsY + x]] = tIdx;
            TileIdRS[y * sps.PicWidthInCtbsY + x] = tIdx;
          }
        }
        tIdx++;
      }
    }

    // 6.5.3 Conversion process between raster scan order transform block
    // address and Z-scan order transform block address
    for (int y = 0; y < sps.PicHeightInTbsY; y++) {
      for (int x = 0; x < sps.PicWidthInTbsY; x++) {
        final int tbX = ((x << sps.Log2MinTrafoSize)) >> sps.Log2CtbSizeY;
        final int tbY = ((y << sps.Log2MinTrafoSize)) >> sps.Log2CtbSizeY;

        final int ctbAddrRS = (sps.PicWidthInCtbsY * tbY) + tbX;

        MinTbAddrZS[x + (y * sps.PicWidthInTbsY)] = CtbAddrRStoTS[ctbAddrRS] << ((sps.Log2CtbSizeY - sps.Log2MinTrafoSize) * 2);
        // Interleaves the low bits of x and y to give the z-order position inside the CTB: x bit i
        // adds 4^i and y bit i adds 2*4^i. Example with 4x4 blocks per CTB, x=3, y=1: 1 + 2 + 4 =
        // 7.
        int p = 0;
        for (int i = 0; i < (sps.Log2CtbSizeY - sps.Log2MinTrafoSize); i++) {
          final int m = 1 << i;
          final int m1 = (m & x) != 0 ? m * m : 0;
          final int m2 = (m & y) != 0 ? 2 * m * m : 0;
          p += m1 + m2;
        }
        MinTbAddrZS[x + (y * sps.PicWidthInTbsY)] += p;
      }
    }
  }

  /**
   * Without tiles, only the top-left CTB starts a tile. With tiles, a CTB starts a tile when its
   * column is a column boundary and its row is a row boundary. The final entries of colBd and
   * rowBd lie past the picture and are never matched.
   */
  boolean isTileStartCTB(final int ctbX, final int ctbY, final HImg img) {

    if (tiles_enabled_flag == 0) {
      return (ctbX == 0) && (ctbY == 0);
    }
    else {
      for (int i = 0; i < num_tile_columns; i++) {
        if (colBd[i] == ctbX) {
          for (int k = 0; k < num_tile_rows; k++) {
            if (rowBd[k] == ctbY) {
              return true;
            }
          }
          return false;
        }
      }
      return false;
    }
  }

  /**
   * Describes a PPS with all optional features off and a single tile. Note that
   * loop_filter_across_slices_enabled_flag becomes 0 here, although its field starts at 1.
   */
  void setDefaults() {
    pic_parameter_set_id = 0;
    seq_parameter_set_id = 0;
    dependent_slice_segments_enabled_flag = 0;
    sign_data_hiding_enabled_flag = 0;
    cabac_init_present_flag = 0;
    num_ref_idx_l0_default_active = 1;
    num_ref_idx_l1_default_active = 1;
    init_qp = DEFAULTQP;
    constrained_intra_pred_flag = 0;
    transform_skip_enabled_flag = 0;
    cu_qp_delta_enabled_flag = 0;
    diff_cu_qp_delta_depth = 0;
    cb_qp_offset = 0;
    cr_qp_offset = 0;
    slice_chroma_qp_offsets_present_flag = 0;
    weighted_pred_flag = 0;
    weighted_bipred_flag = 0;
    output_flag_present_flag = 0;
    transquant_bypass_enabled_flag = 0;

    entropy_coding_sync_enabled_flag = 0;

    tiles_enabled_flag = 0;
    num_tile_columns = 1;
    num_tile_rows = 1;
    uniform_spacing_flag = 1;
    loop_filter_across_tiles_enabled_flag = 0;

    loop_filter_across_slices_enabled_flag = 0;
    deblocking_filter_control_present_flag = 0;
    deblocking_filter_override_enabled_flag = 0;
    deblocking_filter_disabled_flag = 0;
    beta_offset = 0;
    tc_offset = 0;
    scaling_list_data_present_flag = 0;
    lists_modification_present_flag = 0;
    log2_parallel_merge_level = 2;
    num_extra_slice_header_bits = 0;
    slice_segment_header_extension_present_flag = 0;

    range_extension_flag = 0;
  }

  /**
   * Mirrors readPps field for field, converting stored values back to coded form: counts minus 1,
   * init_qp minus 26, deblocking offsets halved, merge level minus 2. Only the first n-1 tile
   * sizes are written, matching the remainder rule used on read.
   */
  void write(final HImg img, final ECabac out) {
    out.writeUE(pic_parameter_set_id);
    out.writeUE(seq_parameter_set_id);
    out.write_bit(dependent_slice_segments_enabled_flag);
    out.write_bit(output_flag_present_flag);
    out.write_bits(num_extra_slice_header_bits, 3);
    out.write_bit(sign_data_hiding_enabled_flag);
    out.write_bit(cabac_init_present_flag);
    out.writeUE(num_ref_idx_l0_default_active - 1);
    out.writeUE(num_ref_idx_l1_default_active - 1);
    out.writeSE(init_qp - 26);
    out.write_bit(constrained_intra_pred_flag);
    out.write_bit(transform_skip_enabled_flag);
    out.write_bit(cu_qp_delta_enabled_flag);
    if (cu_qp_delta_enabled_flag != 0) {
      out.writeUE(diff_cu_qp_delta_depth);
    }
    out.writeSE(cb_qp_offset);
    out.writeSE(cr_qp_offset);
    out.write_bit(slice_chroma_qp_offsets_present_flag);
    out.write_bit(weighted_pred_flag);
    out.write_bit(weighted_bipred_flag);
    out.write_bit(transquant_bypass_enabled_flag);
    out.write_bit(tiles_enabled_flag);
    out.write_bit(entropy_coding_sync_enabled_flag);

    if (tiles_enabled_flag != 0) {
      out.writeUE(num_tile_columns - 1);
      out.writeUE(num_tile_rows - 1);
      out.write_bit(uniform_spacing_flag);

      if (uniform_spacing_flag == 0) {
        for (int i = 0; i < num_tile_columns - 1; i++) {
          out.writeUE(colWidth[i] - 1);
        }
        for (int i = 0; i < num_tile_rows - 1; i++) {
          out.writeUE(rowHeight[i] - 1);
        }
      }

      out.write_bit(loop_filter_across_tiles_enabled_flag);
    }

    out.write_bit(loop_filter_across_slices_enabled_flag);
    out.write_bit(deblocking_filter_control_present_flag);
    if (deblocking_filter_control_present_flag != 0) {
      out.write_bit(deblocking_filter_override_enabled_flag);
      out.write_bit(deblocking_filter_disabled_flag);
      if (deblocking_filter_disabled_flag == 0) {
        // Halving is exact for offsets stored by readPps, since they were doubled there.
        out.writeSE(beta_offset / 2);
        out.writeSE(tc_offset / 2);
      }
    }

    out.write_bit(scaling_list_data_present_flag);
    out.write_bit(lists_modification_present_flag);
    out.writeUE(log2_parallel_merge_level - 2);
    out.write_bit(slice_segment_header_extension_present_flag);
    out.write_bit(extension_present_flag);
    if (extension_present_flag != 0) {
      out.write_bit(range_extension_flag);
      out.write_bits(0, 3); // 3 reserved zero bits
      out.write_bits(extension_4bits, 4);
    }

    // Same order and conditions as updatePpsRange, so written data parses back the same way.
    if (range_extension_flag != 0) {
      if (transform_skip_enabled_flag != 0) {
        out.writeUE(log2_max_transform_skip_block_size - 2);
      }
      out.write_bit(cross_component_prediction_enabled_flag);
      out.write_bit(chroma_qp_offset_list_enabled_flag);
      if (chroma_qp_offset_list_enabled_flag != 0) {
        out.writeUE(diff_cu_chroma_qp_offset_depth);
        out.writeUE(chroma_qp_offset_list_len - 1);
        for (int i = 0; i < chroma_qp_offset_list_len; i++) {
          out.writeSE(cb_qp_offset_list[i]);
          out.writeSE(cr_qp_offset_list[i]);
        }
      }
      out.writeUE(log2_sao_offset_scale_luma);
      out.writeUE(log2_sao_offset_scale_chroma);
    }
  }
}
