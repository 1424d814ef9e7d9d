/*
 * Builds and holds the probability models for context-adaptive binary arithmetic decoding of a
 * slice. The integer constants split one 172-slot models array into runs, one run per syntax
 * element. init fills those runs from the packed initial-value tables for a given initType and
 * slice QP. A static initializer computes, once at class load, the context increment for every
 * significance-flag position, so a decoder can look it up instead of deriving it per coefficient.
 * deepCopy returns an independent snapshot of the current model states.
 */
package com.fenrevia.image.heic.common;

class CtxTbl {

    /**
     * Each constant is the first models slot of its element, and init sets the run length; for
     * example, SPLIT_CU_FLAG fills slots 2..4 and CU_SKIP_FLAG starts at 5. The runs sit back to
     * back and end exactly at TABLE_LENGTH, so resizing one run means shifting every later
     * constant.
     */
    static final int SAO_MERGE_FLAG = 0;
    static final int SAO_TYPE_IDX = 1;
    static final int SPLIT_CU_FLAG = 2;
    static final int CU_SKIP_FLAG = 5;
    static final int PART_MODE = 8;
    static final int PREV_INTRA_LUMA_PRED_FLAG = 12;
    static final int INTRA_CHROMA_PRED_MODE = 13;
    static final int CBF_LUMA = 14;
    static final int CBF_CHROMA = 16;
    static final int SPLIT_TRANSFORM_FLAG = 20;
    static final int CU_CHROMA_QP_OFFSET_FLAG = 23;
    static final int CU_CHROMA_QP_OFFSET_IDX = 24;
    static final int LAST_SIGNIFICANT_COEFFICIENT_X_PREFIX = 25;
    static final int LAST_SIGNIFICANT_COEFFICIENT_Y_PREFIX = 43;
    static final int CODED_SUB_BLOCK_FLAG = 61;
    static final int SIGNIFICANT_COEFF_FLAG = 65;
    static final int COEFF_ABS_LEVEL_GREATER1_FLAG = 109;
    static final int COEFF_ABS_LEVEL_GREATER2_FLAG = 133;
    static final int CU_QP_DELTA_ABS = 139;
    static final int TRANSFORM_SKIP_FLAG = 141;
    static final int RDPCM_FLAG = 143;
    static final int RDPCM_DIR = 145;
    /**
     * These private slots are only touched by the inter-only branch of init.
     */
    private static final int MERGE_FLAG = 147;
    private static final int MERGE_IDX = 148;
    static final int PRED_MODE_FLAG = 149;
    private static final int ABS_MVD_GREATER01_FLAG = 150;
    private static final int MVP_LX_FLAG = 152;
    static final int RQT_ROOT_CBF = 153;
    private static final int REF_IDX_LX = 154;
    private static final int INTER_PRED_IDC = 156;
    static final int CU_TRANSQUANT_BYPASS_FLAG = 161;
    static final int LOG2_RES_SCALE_ABS_PLUS1 = 162;
    static final int RES_SCALE_SIGN_FLAG = 170;
    private final static int TABLE_LENGTH = 172;

    //@formatter:off
    private static final int[][] INIT_SPLIT_CU ={
            {139,141,157},
            {107,139,126},
            {107,139,126}
    };

    /**
     * Rows exist only for the two inter types, so init selects a row with initType - 1.
     */
    private static final int[][] INIT_CU_SKIP ={
            {197,185,201},
            {197,185,201}
    };

    /**
     * Read as a window of four values: initType 0 takes entries 0..3, initType 1 takes 1..4 and
     * initType 2 takes 5..8, so the windows for 0 and 1 overlap.
     */
    private static final int[] INIT_PART_MODE ={
            184,154,139,154,154,154,139,154,154
    };

    private static final int[] INIT_PREV_INTRA_LUMA_PRED ={
            184,154,183
    };

    private static final int[] INIT_INTRA_CHROMA_PRED_MODE ={
            63,152,152
    };

    private static final int[] INIT_CBF_LUMA ={
            111,141,153,111
    };

    private static final int[] INIT_CBF_CHROMA ={
            94,138,182,154,
            149,107,167,154,
            149,92,167,154
    };

    private static final int[] INIT_SPLIT_TRANSFORM ={
            153,138,138,124,138,94,224,167,122
    };

    /**
     * Holds 54 values, 18 per initType, and init reads the same window for both the X and the Y
     * prefix runs.
     */
    private static final int[] INIT_LAST_SIG_COEFF_PREFIX ={
            110,110,124,125,140,153,125,127,140,109,
            111,143,127,111,79,108,123,63,125,110,
            94,110,95,79,125,111,110,78,110,111,111,
            95,94,108,123,108,125,110,124,110,95,94,
            125,111,111,79,125,126,111,111,79,108,123,93
    };

    private static final int[] INIT_CODED_SUB_BLOCK ={
            91,171,134,141,
            121,140,61,154,
            121,140,61,154
    };

    /**
     * Each initType row has 42 values, which fill slots 65..106.
     */
    private static final int[][] INIT_SIG_COEF_FLAG ={
            {111,111,125,110,110,94,124,108,124,107,125,141,179,153,125,107,125,141,179,153,125,107,125,141,
                    179,153,125,140,139,182,182,152,136,152,136,153,136,139,111,136,139,111},
            {155,154,139,153,139,123,123,63,153,166,183,140,136,153,154,166,183,140,136,153,154,166,183,140,
                    136,153,154,170,153,123,123,107,121,107,121,167,151,183,140,151,183,140},
            {170,154,139,153,139,123,123,63,124,166,183,140,136,153,154,166,183,140,136,153,154,166,183,140,
                    136,153,154,170,153,138,138,122,121,122,121,167,151,183,140,151,183,140}
    };

    /**
     * Two extra significance contexts per initType, stored in the slots right after the 42 above.
     */
    private static final int[][] INIT_SIG_COEF_SKIPMODE = {
            {141,111},
            {140,140},
            {140,140}
    };

    /**
     * Holds 24 values per initType, read starting at 24 * initType.
     */
    private static final int[] INIT_COEFF_ABS_LEVEL_GREATER1 ={
            140,92,137,138,140,152,138,139,153,74,149,92,139,107,122,152,140,179,166,182,140,
            227,122,197,
            154,196,196,167,154,152,167,182,182,134,149,136,153,121,136,137,169,194,166,167,
            154,167,137,182,
            154,196,167,167,154,152,167,182,182,134,149,136,153,121,136,122,169,208,166,167,
            154,152,167,182
    };

    private static final int[] INIT_COEFF_ABS_LEVEL_GREATER2 ={
            138,153,136,167,152,152,
            107,167,91,122,107,167,
            107,167,91,107,107,167
    };

    private static final int[] INIT_SAO_MERGE_LEFTUP ={
            153,153,153
    };

    private static final int[] INIT_SAO_TYPE_IDX_LUMA_CHROMA ={
            200,185,160
    };

    private static final int[] INIT_CU_QP_DELTA_ABS ={
            154,154
    };

    private static final int[] INIT_TRANSFORM_SKIP ={
            139,139
    };

    private static final int[] INIT_MERGE_FLAG ={
            110,154
    };

    private static final int[] INIT_MERGE_IDX ={
            122,137
    };

    private static final int[] INIT_PRED_MODE ={
            149,134
    };

    /**
     * Two values per inter type: initType 1 reads entries 0..1 and initType 2 reads 2..3.
     */
    private static final int[] INIT_ABS_MVD_GREATER0_1 ={
            140,198,169,198
    };

    private static final int[] INIT_MVP_LX ={
            168
    };

    private static final int[] INIT_RQT_ROOT_CBF ={
            79
    };

    private static final int[] INIT_REF_IDX_LX ={
            153,153
    };

    /**
     * Both inter types share this table, and all five values are read from index 0.
     */
    private static final int[] INIT_INTER_PRED_IDC ={
            95,79,63,31,31
    };

    private static final int[] INIT_CU_TRANSQUANT_BYPASS ={
            154,154,154
    };
    //@formatter:on

    //Context Index Map for 4x4 transform sized blocks
    private static final byte[] CTXIDXMAP = {
            0, 1, 4, 5,
            2, 3, 4, 5,
            6, 6, 8, 8,
            7, 7, 8, 99//Error value
    };

    /**
     * cIdx is 0 for luma and 1 for any chroma block. The last dimension covers the whole square
     * block, from 16 positions at 4x4 up to 1024 at 32x32.
     */
    static final byte[][][][][] CTXINDEXLOOKUP = new byte[4][][][][];//log2TrafoSize-2_cIdx_scanIdx_prevCsbf_xC+(yC<<log2TrafoSize)


    static {
        CTXINDEXLOOKUP[0] = new byte[2][2][4][16];
        CTXINDEXLOOKUP[1] = new byte[2][2][4][64];
        CTXINDEXLOOKUP[2] = new byte[2][2][4][256];
        CTXINDEXLOOKUP[3] = new byte[2][2][4][1024];
        for (int log2TrafoSize = 2; log2TrafoSize <= 5; log2TrafoSize++) {
            for (int cIdx = 0; cIdx < 2; cIdx++) {
                for (int scanIdx = 0; scanIdx < 2; scanIdx++) {
                    for (int prevCsbf = 0; prevCsbf < 4; prevCsbf++) {
                        for (int yC = 0; yC < (1 << (log2TrafoSize)); yC++) {
                            for (int xC = 0; xC < (1 << (log2TrafoSize)); xC++) {
                                int sigCtx;
                                int trafoSize = 1 << log2TrafoSize;

                                // trafoSize >> 2 == 1 holds only for 4x4 blocks, which take their
                                // context straight from CTXIDXMAP by raster position. The DC
                                // position of a larger block is fixed at 0.
                                if (trafoSize >> 2 == 1) {
                                    sigCtx = CTXIDXMAP[(yC << 2) + xC];
                                } else if (xC + yC == 0) {
                                    sigCtx = 0;
                                } else {

                                    // Larger blocks split the position into a 4x4 sub-block (xS,
                                    // yS) and an offset inside that sub-block (xP, yP).
                                    int xS = xC >> 2;
                                    int yS = yC >> 2;
                                    int xP = xC & 3;
                                    int yP = yC & 3;

                                    // prevCsbf picks the pattern: 0 grades positions by diagonal
                                    // distance from the sub-block origin, 1 by row, 2 by column,
                                    // and 3 gives 2 everywhere.
                                    switch (prevCsbf) {
                                        case 0:
                                            sigCtx = (xP + yP >= 3) ? 0 : (xP + yP > 0) ? 1 : 2;
                                            break;
                                        case 1:
                                            sigCtx = (yP == 0) ? 2 : (yP == 1) ? 1 : 0;
                                            break;
                                        case 2:
                                            sigCtx = (xP == 0) ? 2 : (xP == 1) ? 1 : 0;
                                            break;
                                        default:
                                            sigCtx = 2;
                                            break;
                                    }

                                    // Worked example for 8x8 luma with scanIdx 0, prevCsbf 0, xC 5
                                    // and yC 1: xP + yP is 2, so sigCtx is 1. xS is 1, so it
                                    // becomes 4, and the 8x8 luma offset of 9 gives 13, stored at
                                    // index 5 + (1 << 3) = 13.
                                    if (cIdx == 0) {
                                        if ((xS + yS) > 0) sigCtx += 3;

                                        if (trafoSize >> 2 == 2)
                                            sigCtx += (scanIdx == 0) ? 9 : 15;
                                        else sigCtx += 21;
                                    } else {
                                        if (trafoSize >> 2 == 2) {
                                            sigCtx += 9;
                                        } else sigCtx += 12;
                                    }
                                }
                                // Luma increments stay below 27, and chroma is shifted by 27, so
                                // together they span the 42 significance slots.
                                int ctxIdxInc = cIdx == 0 ? sigCtx : 27 + sigCtx;
                                // Every value derived here fits in a signed byte (the largest is
                                // 99 + 27 = 126), so the mask and the cast leave it unchanged.
                                CTXINDEXLOOKUP[log2TrafoSize - 2][cIdx][scanIdx][prevCsbf][
                                        xC + (yC << log2TrafoSize)] = (byte) (ctxIdxInc & 0xff);
                            }

                        }
                    }

                }
            }
        }
    }

    /**
     * Holds one Model per context slot. Slots that init does not set for the given initType stay
     * null; for initType 0 that is every inter-only run.
     */
    Model[] models = new Model[TABLE_LENGTH];

    /**
     * initType must be 0, 1 or 2, because any other value indexes past a table and throws. The
     * block below sets the inter-only runs (skip, merge, prediction mode, motion vector, RDPCM and
     * related contexts) only when initType is above 0.
     */
    void init(int initType, int SliceQPY) {
        if (initType > 0) {
            initMultiContext(SliceQPY, CU_SKIP_FLAG, INIT_CU_SKIP[initType - 1], 3);
            initContext(SliceQPY, PRED_MODE_FLAG, INIT_PRED_MODE, initType - 1, 1);
            initContext(SliceQPY, MERGE_FLAG, INIT_MERGE_FLAG, initType - 1, 1);
            initContext(SliceQPY, MERGE_IDX, INIT_MERGE_IDX, initType - 1, 1);
            initMultiContext(SliceQPY, INTER_PRED_IDC, INIT_INTER_PRED_IDC, 5);
            initMultiContext(SliceQPY, REF_IDX_LX, INIT_REF_IDX_LX, 2);
            initContext(SliceQPY, ABS_MVD_GREATER01_FLAG, INIT_ABS_MVD_GREATER0_1, (initType == 1) ? 0 : 2, 2);
            initMultiContext(SliceQPY, MVP_LX_FLAG, INIT_MVP_LX, 1);
            initMultiContext(SliceQPY, RQT_ROOT_CBF, INIT_RQT_ROOT_CBF, 1);
            initFixedContext(SliceQPY, RDPCM_FLAG, 139, 2);
            initFixedContext(SliceQPY, RDPCM_DIR, 139, 2);
        }

        initMultiContext(SliceQPY, SPLIT_CU_FLAG, INIT_SPLIT_CU[initType], 3);
        initContext(SliceQPY, PART_MODE, INIT_PART_MODE, initType != 2 ? initType : 5, 4);
        initContext(SliceQPY, PREV_INTRA_LUMA_PRED_FLAG, INIT_PREV_INTRA_LUMA_PRED, initType, 1);
        initContext(SliceQPY, INTRA_CHROMA_PRED_MODE, INIT_INTRA_CHROMA_PRED_MODE, initType, 1);
        // initTypes 1 and 2 share the second pair of CBF_LUMA values.
        initContext(SliceQPY, CBF_LUMA, INIT_CBF_LUMA, initType == 0 ? 0 : 2, 2);
        initContext(SliceQPY, CBF_CHROMA, INIT_CBF_CHROMA, 4 * initType, 4);
        initContext(SliceQPY, SPLIT_TRANSFORM_FLAG, INIT_SPLIT_TRANSFORM, 3 * initType, 3);
        // The X and Y prefix runs read the same 18-value window of the shared table.
        initContext(SliceQPY, LAST_SIGNIFICANT_COEFFICIENT_X_PREFIX, INIT_LAST_SIG_COEFF_PREFIX, 18 * initType, 18);
        initContext(SliceQPY, LAST_SIGNIFICANT_COEFFICIENT_Y_PREFIX, INIT_LAST_SIG_COEFF_PREFIX, 18 * initType, 18);
        initContext(SliceQPY, CODED_SUB_BLOCK_FLAG, INIT_CODED_SUB_BLOCK, 4 * initType, 4);
        initMultiContext(SliceQPY, SIGNIFICANT_COEFF_FLAG, INIT_SIG_COEF_FLAG[initType], 42);
        // 65 | 42 equals 65 + 42 = 107 because the two numbers share no set bits. The two
        // skip-mode contexts therefore land in slots 107..108, just after the 42 significance
        // contexts and before COEFF_ABS_LEVEL_GREATER1_FLAG at 109.
        initMultiContext(SliceQPY, CtxTbl.SIGNIFICANT_COEFF_FLAG | 42, INIT_SIG_COEF_SKIPMODE[initType], 2);
        initContext(SliceQPY, COEFF_ABS_LEVEL_GREATER1_FLAG, INIT_COEFF_ABS_LEVEL_GREATER1, 24 * initType, 24);
        initContext(SliceQPY, COEFF_ABS_LEVEL_GREATER2_FLAG, INIT_COEFF_ABS_LEVEL_GREATER2, 6 * initType, 6);
        initContext(SliceQPY, SAO_MERGE_FLAG, INIT_SAO_MERGE_LEFTUP, initType, 1);
        initContext(SliceQPY, SAO_TYPE_IDX, INIT_SAO_TYPE_IDX_LUMA_CHROMA, initType, 1);
        initMultiContext(SliceQPY, CU_QP_DELTA_ABS, INIT_CU_QP_DELTA_ABS, 2);
        initMultiContext(SliceQPY, TRANSFORM_SKIP_FLAG, INIT_TRANSFORM_SKIP, 2);
        initContext(SliceQPY, CU_TRANSQUANT_BYPASS_FLAG, INIT_CU_TRANSQUANT_BYPASS, initType, 1);
        // The fixed runs use 154, which yields the same state at every QP, as traced in
        // setInitValue.
        initFixedContext(SliceQPY, LOG2_RES_SCALE_ABS_PLUS1, 154, 8);
        initFixedContext(SliceQPY, RES_SCALE_SIGN_FLAG, 154, 2);
        initFixedContext(SliceQPY, CU_CHROMA_QP_OFFSET_FLAG, 154, 1);
        initFixedContext(SliceQPY, CU_CHROMA_QP_OFFSET_IDX, 154, 1);
    }

    /**
     * Each of the len slots gets its own Model object built from the same value, so adapting one
     * slot never moves another.
     */
    private void initFixedContext(int SliceQPY, int offset, int initValue, int len) {
        setInitValue(SliceQPY, models, offset, initValue, len);
    }

    /**
     * Reads initValues from index 0, whereas initContext reads a shared table from a given offset.
     */
    private void initMultiContext(int SliceQPY, int offset, int[] initValues, int len) {
        for (int i = 0; i < len; i++) {
            setInitValue(SliceQPY, models, offset + i, initValues[i], 1);
        }
    }

    private void initContext(int SliceQPY, int offset, int[] arr, int arrOffset, int len) {
        for (int i = 0; i < len; i++) {
            setInitValue(SliceQPY, models, offset + i, arr[arrOffset + i], 1);
        }
    }

    /**
     * The upper nibble of initValue sets the QP slope m and the lower nibble sets the intercept n.
     * SliceQPY is bounded to 0..51 and the result to 1..126 through clip3. For 154, m = 9*5-45 = 0
     * and n = 10*8-16 = 64, so preCtxState is 64 at any QP. For 139 at QP 26, m = -5 and n = 72,
     * and -130 >> 4 = -9, giving 63.
     */
    private static void setInitValue(int SliceQPY, Model[] model, int offset, int initValue, int nContexts) {
        int m, preCtxState;
        int n;
        m = ((initValue >> 4) * 5 - 45);
        n = ((initValue & 15) << 3) - 16;
        preCtxState = HeicMath.clip3(1, 126, ((m * HeicMath.clip3(0, 51, SliceQPY)) >> 4) + n);

        for (int i = 0; i < nContexts; i++) {
            Model temp = new Model();
            // Values 1..63 give mps 0 with state 63 - value, and 64..126 give mps 1 with state
            // value - 64, so state runs 0..62 on both sides. For example, 64 gives mps 1, state 0,
            // and 63 gives mps 0, state 0.
            temp.mps = preCtxState <= 63 ? 0 : 1;
            temp.state = temp.mps != 0 ? preCtxState - 64 : 63 - preCtxState;

            model[offset + i] = temp;
        }
    }

    /**
     * Copies each non-null Model into a fresh object and leaves null slots null, so adapting the
     * copy never changes this table. The copy keeps the source array length.
     */
    CtxTbl deepCopy() {
        CtxTbl res = new CtxTbl();
        res.models = new Model[models.length];
        for (int i = 0; i < models.length; i++) {
            if (models[i] != null) {
                Model m = new Model();
                m.mps = models[i].mps;
                m.state = models[i].state;
                res.models[i] = m;
            }
        }
        return res;
    }

}
