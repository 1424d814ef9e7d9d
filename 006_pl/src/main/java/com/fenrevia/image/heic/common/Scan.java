/*
 * Builds the coefficient scan tables for transform blocks and the dequantization scaling matrices.
 * A static initializer fills diagonal, horizontal and vertical scan orders for blocks 2x2 to
 * 32x32, each entry packing x << 16 | y. It then derives SCANPOS, which maps a position back to
 * its 4x4 sub-block and its index within that sub-block. Each instance holds row-major scaling
 * matrices for 4x4, 8x8, 16x16 and 32x32 blocks. initScalingFactor must run before scale, which
 * reads scaling-list syntax from the bitstream and overwrites those matrices through
 * fillScalingFactor.
 */
package com.fenrevia.image.heic.common;

class Scan {

    /**
     * Flat default list in which every entry is 16, so the scan order used to place it does not
     * change the result.
     */
    static final int[] QP_4_YCBCR_INTRA_INTER = {
            16, 16, 16, 16,
            16, 16, 16, 16,
            16, 16, 16, 16,
            16, 16, 16, 16
    };

    /**
     * Default 8x8 intra list, given in diagonal scan order rather than row-major;
     * fillScalingFactor puts entry i at the position scan[i] names, and the 16x16 and 32x32
     * matrices reuse these 64 values by replication.
     */
    static final int[] QP_8_YCBCR_INTRA = {
            16, 16, 16, 16, 16, 16, 16, 16,
            16, 16, 17, 16, 17, 16, 17, 18,
            17, 18, 18, 17, 18, 21, 19, 20,
            21, 20, 19, 21, 24, 22, 22, 24,
            24, 22, 22, 24, 25, 25, 27, 30,
            27, 25, 25, 29, 31, 35, 35, 31,
            29, 36, 41, 44, 41, 36, 47, 54,
            54, 47, 65, 70, 65, 88, 88, 115
    };

    /**
     * Inter counterpart used for matrix ids 3 to 5 and for the second 32x32 matrix, in the same
     * diagonal order.
     */
    static final int[] QP_8_YCBCR_INTER = {
            16, 16, 16, 16, 16, 16, 16, 16,
            16, 16, 17, 17, 17, 17, 17, 18,
            18, 18, 18, 18, 18, 20, 20, 20,
            20, 20, 20, 20, 24, 24, 24, 24,
            24, 24, 24, 24, 25, 25, 25, 25,
            25, 25, 25, 28, 28, 28, 28, 28,
            28, 33, 33, 33, 33, 33, 41, 41,
            41, 41, 54, 54, 54, 71, 71, 91
    };

    /**
     * Indexed by log2 block size 0 to 5; slot 0 is a 16-entry array of zeros, so any lookup there
     * yields (0, 0), which is what fillScanPos reads for the single sub-block of a 4x4 block.
     */
    private static final int[][] SCANH = new int[6][];
    private static final int[][] SCANV = new int[6][];
    private static final int[][] SCAND = new int[6][];
    /**
     * Indexed [scanIdx][log2 size - 2][y * size + x]; each entry packs sub-block index << 16 |
     * position inside that 4x4 sub-block.
     */
    private static final int[][][] SCANPOS = new int[3][4][];

    static {
        SCANH[0] = new int[16];
        SCANV[0] = new int[16];
        SCAND[0] = new int[16];
        // The 2x2 orders serve as the sub-block order of 8x8 blocks, 4x4 for 16x16 and 8x8 for
        // 32x32, since fillScanPos asks for log2 size - 2.
        for (int log2size = 1; log2size <= 5; ++log2size) {
            int blk = 1 << log2size;

            SCANH[log2size] = new int[blk * blk];
            SCANV[log2size] = new int[blk * blk];
            SCAND[log2size] = new int[blk * blk];
            initScanH(SCANH[log2size], blk);
            initScanV(SCANV[log2size], blk);
            initScanD(SCAND[log2size], blk);
        }

        // Each table is built by a backward linear search per position, so a 32x32 table takes up
        // to about 1024 * 1024 steps; this cost is paid once, at class load.
        for (int log2size = 2; log2size <= 5; ++log2size) {
            int size = 1 << log2size;

            for (int scanIdx = 0; scanIdx < 3; ++scanIdx) {
                if (SCANPOS[scanIdx][log2size - 2] == null) {
                    SCANPOS[scanIdx][log2size - 2] = new int[size * size];
                }

                int[] scanPos = SCANPOS[scanIdx][log2size - 2];

                for (int y = 0; y < size; ++y) {
                    for (int x = 0; x < size; ++x) {
                        fillScanPos(scanPos, y * size + x, x, y, scanIdx, log2size);
                    }
                }
            }
        }
    }

    /**
     * Row-major scaling matrices: scaling0 holds six 4x4, scaling1 six 8x8, scaling2 six 16x16,
     * and scaling3 uses slots 0 and 1 for 32x32; all are null until initScalingFactor runs.
     */
    int[][] scaling0;
    int[][] scaling1;
    int[][] scaling2;
    int[][] scaling3;

    // each scan entry packs x into the high 16 bits and y into the low 16 bits
    private static void initScanH(int[] scan, int blkSize) {
        // Row by row: for blkSize 2 the order is (0,0), (1,0), (0,1), (1,1).
        int i = 0;
        for (int y = 0; y < blkSize; ++y) {
            for (int x = 0; x < blkSize; ++x) {
                scan[i] = x << 16 | y;
                ++i;
            }
        }
    }

    /**
     * Column by column: for blkSize 2 the order is (0,0), (0,1), (1,0), (1,1).
     */
    private static void initScanV(int[] scan, int blkSize) {
        int i = 0;
        for (int x = 0; x < blkSize; ++x) {
            for (int y = 0; y < blkSize; ++y) {
                scan[i] = x << 16 | y;
                ++i;
            }
        }
    }

    /**
     * Walks anti-diagonals from bottom-left to top-right, lowering y and raising x; when y goes
     * negative the next diagonal starts at (0, old x). Positions outside the block are stepped
     * over, and the loop stops only once all blkSize * blkSize entries are written. For blkSize 4
     * the order begins (0,0), (0,1), (1,0), (0,2), (1,1), (2,0).
     */
    private static void initScanD(int[] scan, int blkSize) {
        int i = 0, x = 0, y = 0;

        while (true) {
            if (0 <= y && x < blkSize && y < blkSize) {
                scan[i] = x << 16 | y;
                ++i;
            }

            --y;
            ++x;

            if (0 > y) {
                y = x;
                x = 0;
            }

            if (i >= blkSize * blkSize) {
                break;
            }
        }
    }

    /**
     * scanIdx 0 is diagonal, 1 horizontal and 2 vertical; any other value gives an empty array,
     * and indexing into it throws. log2BlockSize must be 0 to 5.
     */
    static int[] get_scan_order(int log2BlockSize, int scanIdx) {
        switch (scanIdx) {
            case 0:
                return SCAND[log2BlockSize];
            case 1:
                return SCANH[log2BlockSize];
            case 2:
                return SCANV[log2BlockSize];
            default:
                return new int[0];
        }
    }

    /**
     * Finds (x, y) by walking backwards from position 15 of the last sub-block until the rebuilt
     * coordinate matches, then stores the packed result in pos[loc]. (x, y) must lie inside the
     * block, or the walk passes sub-block 0 and throws. Example, 8x8 diagonal at (4, 0): sub-block
     * (1, 0) is index 2 in the 2x2 diagonal order and (0, 0) is position 0, giving 2 << 16 | 0.
     */
    static void fillScanPos(final int[] pos, final int loc, final int x, final int y, final int scanIdx, final int log2TrafoSize) {
        int lastScanPos = 16;
        // Count of 4x4 sub-blocks minus one: 0 for 4x4, 3 for 8x8, 63 for 32x32.
        int lastSubBlock = (1 << (log2TrafoSize - 2)) * (1 << (log2TrafoSize - 2)) - 1;

        int[] ScanOrderSub = get_scan_order(log2TrafoSize - 2, scanIdx);
        int[] ScanOrderPos = get_scan_order(2, scanIdx);

        int xC, yC;
        do {
            // lastScanPos starts at 16 and is lowered before use, so the first candidate is
            // position 15 of the last sub-block.
            if (lastScanPos == 0) {
                lastScanPos = 16;
                --lastSubBlock;
            }
            --lastScanPos;

            int S = ScanOrderSub[lastSubBlock];
            // Sub-block coordinates are scaled by 4 and the offset inside the sub-block added to
            // get block coordinates.
            xC = ((S >> 16) << 2) + (ScanOrderPos[lastScanPos] >> 16);
            yC = ((S & 0xffff) << 2) + (ScanOrderPos[lastScanPos] & 0xffff);

        } while (xC != x || yC != y);

        pos[loc] = (lastSubBlock << 16) | lastScanPos;
    }


    /**
     * log2BlkSize must be 2 to 5 and scanIdx 0 to 2; the result is the packed sub-block and
     * position value.
     */
    int getScanPos(int x, int y, int scanIdx, int log2BlkSize) {
        return SCANPOS[scanIdx][log2BlkSize - 2][y * (1 << log2BlkSize) + x];
    }

    /**
     * Defaults: every 4x4 matrix is flat 16; for 8x8 and 16x16, ids 0 to 2 get the intra list and
     * 3 to 5 the inter list; for 32x32 only slots 0 (intra) and 1 (inter) are filled, matching the
     * matrixId / 3 indexing in scale.
     */
    void initScalingFactor() {
        this.scaling0 = new int[6][16];
        this.scaling1 = new int[6][64];
        this.scaling2 = new int[6][256];
        this.scaling3 = new int[6][1024];

        for (int matrixId = 0; matrixId < 6; ++matrixId) {
            fillScalingFactor(this.scaling0[matrixId], Scan.QP_4_YCBCR_INTRA_INTER, 0);
        }

        for (int matrixId = 0; matrixId < 3; ++matrixId) {
            fillScalingFactor(this.scaling1[matrixId + 0], Scan.QP_8_YCBCR_INTRA, 1);
            fillScalingFactor(this.scaling1[matrixId + 3], Scan.QP_8_YCBCR_INTER, 1);
        }

        for (int matrixId = 0; matrixId < 3; ++matrixId) {
            fillScalingFactor(this.scaling2[matrixId + 0], Scan.QP_8_YCBCR_INTRA, 2);
            fillScalingFactor(this.scaling2[matrixId + 3], Scan.QP_8_YCBCR_INTER, 2);
        }

        fillScalingFactor(this.scaling3[0], Scan.QP_8_YCBCR_INTRA, 3);
        fillScalingFactor(this.scaling3[1], Scan.QP_8_YCBCR_INTER, 3);
    }

    /**
     * Expands a 16- or 64-entry list in diagonal order into a row-major matrix; sizeId 2 and 3
     * copy each 8x8 entry into a 2x2 or 4x4 square, so the target needs 16, 64, 256 or 1024
     * entries. Any other sizeId leaves the target untouched.
     */
    void fillScalingFactor(int[] scalingFactors, final int[] sclist, int sizeId) {

        switch (sizeId) {
            case 0: {
                final int width = 4;
                final int[] scan = Scan.get_scan_order(2, 0); //diagonal
                for (int i = 0; i < 4 * 4; i++) {
                    final int x = scan[i] >> 16;
                    final int y = scan[i] & 0xffff;

                    scalingFactors[x + width * y] = sclist[i];
                }

                break;
            }
            case 1: {
                final int width = 8;
                final int[] scan = Scan.get_scan_order(3, 0); //diagonal
                for (int i = 0; i < 8 * 8; i++) {
                    final int x = scan[i] >> 16;
                    final int y = scan[i] & 0xffff;

                    scalingFactors[x + width * y] = sclist[i];
                }

                break;
            }
            case 2: {
                final int width = 8;
                final int subWidth = 2;
                final int[] scan = Scan.get_scan_order(3, 0); //diagonal
                for (int i = 0; i < 8 * 8; i++) {
                    for (int dy = 0; dy < 2; dy++) {
                        for (int dx = 0; dx < 2; dx++) {

                            int x = scan[i] >> 16;
                            int y = scan[i] & 0xffff;

                            x = 2 * x + dx;
                            y = 2 * y + dy;

                            // Row stride is 16. Example: i = 1 is (0, 1) in diagonal order, so
                            // entries 32, 33, 48 and 49 receive sclist[1].
                            scalingFactors[x + width * subWidth * y] = sclist[i];
                        }
                    }
                }

                break;
            }
            case 3: {
                final int width = 8;
                final int subWidth = 4;
                final int[] scan = Scan.get_scan_order(3, 0); //diagonal
                for (int i = 0; i < 8 * 8; i++) {
                    for (int dy = 0; dy < 4; dy++) {
                        for (int dx = 0; dx < 4; dx++) {

                            int x = scan[i] >> 16;
                            int y = scan[i] & 0xffff;

                            x = 4 * x + dx;
                            y = 4 * y + dy;

                            // Row stride is 32 and each source entry covers a 4x4 square; i = 0
                            // fills x and y from 0 to 3.
                            scalingFactors[x + width * subWidth * y] = sclist[i];
                        }
                    }
                }

                break;
            }
            default:
                break;
        }
    }

    /**
     * Reads the lists for every size and matrix in a fixed order and writes the expanded matrices
     * into img.scan, whose scaling arrays must already be allocated. A list is copied from a
     * default or an earlier list of the same size, or coded as deltas; for 16x16 and 32x32 a
     * separate DC value then replaces entry 0.
     */
    static void scale(final Bitstream reader, final HImg img) {
        // DC value per size and matrix id, kept so that a copied list can take over the DC of the
        // list it copies.
        final int[][] dc_coeff = new int[4][6];

        for (int sizeId = 0; sizeId < 4; ++sizeId) {
            // Fresh for each size, so a list can only copy one of the same size read earlier in
            // this loop.
            final int[][] scaling_list = new int[6][1024];

            // 32x32 visits only matrix ids 0 and 3, stored in scaling3 slots 0 and 1 through
            // matrixId / 3.
            for (int matrixId = 0; matrixId < 6; matrixId += sizeId == 3 ? 3 : 1) {
                int canonicalId = matrixId;
                if (sizeId == 3 && matrixId == 1) {
                    canonicalId = 3;
                }

                int len = sizeId == 0 ? 16 : 64;
                int[] factor = sizeId == 0 ? QP_4_YCBCR_INTRA_INTER : (canonicalId < 3 ? QP_8_YCBCR_INTRA : QP_8_YCBCR_INTER);
                int[] curList = scaling_list[matrixId];
                int scaling_list_dc;

                byte scaling_list_pred_mode_flag = reader.readBit();
                if (scaling_list_pred_mode_flag == 0) {
                    int scaling_list_pred_matrix_id_delta = reader.ue();
                    // Counts back by the delta, in steps of 3 for 32x32: matrixId 3 with delta 1
                    // refers to 0.
                    int mID = matrixId - scaling_list_pred_matrix_id_delta * (sizeId == 3 ? 3 : 1);

                    dc_coeff[sizeId][matrixId] = scaling_list_dc = 16;
                    // A delta of 0, or a reference outside the ids already read, falls back to the
                    // default list with DC 16.
                    if (scaling_list_pred_matrix_id_delta == 0 || mID < 0 || mID > matrixId) {
                        if (sizeId == 0) {
                            System.arraycopy(Scan.QP_4_YCBCR_INTRA_INTER, 0, curList, 0, 4 * 4);
                        } else {
                            if (canonicalId < 3) {
                                System.arraycopy(Scan.QP_8_YCBCR_INTRA, 0, curList, 0, 64);
                            } else {
                                System.arraycopy(Scan.QP_8_YCBCR_INTER, 0, curList, 0, 64);
                            }
                            System.arraycopy(factor, 0, curList, 0, len);
                        }
                    } else {
                        System.arraycopy(scaling_list[mID], 0, curList, 0, len);
                        dc_coeff[sizeId][matrixId] = scaling_list_dc = dc_coeff[sizeId][mID];

                    }
                } else {
                    int nextCoef = 8;
                    int coefNum = sizeId == 0 ? 4 * 4 : 64;

                    // For 16x16 and 32x32 a DC value comes first, offset by 8, and seeds the delta
                    // chain.
                    if (sizeId > 1) {
                        scaling_list_dc = reader.se();
                        scaling_list_dc += 8;
                        nextCoef = scaling_list_dc;
                        dc_coeff[sizeId][matrixId] = scaling_list_dc;
                    } else {
                        scaling_list_dc = 16;
                    }

                    for (int i = 0; i < coefNum; ++i) {
                        int slist_delta_coef = reader.se();
                        // Each delta is added to the previous coefficient, with 256 added before
                        // the modulo so small negative sums wrap: from 8, a delta of -10 gives
                        // 254.
                        nextCoef = (nextCoef + slist_delta_coef + 256) % 256;
                        curList[i] = nextCoef;
                    }
                }

                switch (sizeId) {
                    case 0:
                        img.scan.fillScalingFactor(img.scan.scaling0[matrixId], curList, 0);
                        break;
                    case 1:
                        img.scan.fillScalingFactor(img.scan.scaling1[matrixId], curList, 1);
                        break;
                    case 2:
                        img.scan.fillScalingFactor(img.scan.scaling2[matrixId], curList, 2);
                        // Entry 0 is the DC position in row-major order; it is overwritten after
                        // expansion, which had filled it from list entry 0.
                        img.scan.scaling2[matrixId][0] = scaling_list_dc;
                        break;
                    case 3:
                        img.scan.fillScalingFactor(img.scan.scaling3[matrixId / 3], curList, 3);
                        img.scan.scaling3[matrixId / 3][0] = scaling_list_dc;
                        break;
                    default:
                        break;
                }
            }
        }
    }


}
