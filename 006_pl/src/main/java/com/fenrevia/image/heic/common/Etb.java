/*
 * A node in a tree of square transform blocks. Each node stores its position, log2 size, depth and
 * one coded-block flag per colour component, and either points to four child quadrants when split
 * or holds per-component coefficient, prediction and residual arrays. getTB walks down the split
 * nodes to the leaf that covers a sample. set_cbf_flags_from_children ORs the children's flags up
 * into a split parent.
 */
package com.fenrevia.image.heic.common;

class Etb extends ENode {
    Etb parent;
    Ecb cb;

    int trafoDepth = 0;
    int blkIdx = 0;

    boolean split_transform_flag;

    int intra_mode = 1;
    int intra_mode_chroma = 1;

    // coded block flags, one per colour component
    int[] cbf = {0, 0, 0};

    /**
     * Quadrant order is 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right; entries stay null
     * until assigned.
     */
    Etb[] children = new Etb[4];

    /**
     * Per-component arrays start null and are created by alloc_coeff_memory.
     */
    int[][] coeff = new int[3][];

    int[][] intra_prediction = new int[3][]; // or null
    int[][] residual = new int[3][]; // or null

    Etb(int x, int y, int log2TrafoSize, Ecb cb) {
        this.type = 1;
        this.x = x;
        this.y = y;
        this.log2Size = log2TrafoSize;
        this.cb = cb;
    }


    /**
     * Replaces any earlier array with a zeroed one, e.g. tbSize 8 gives 64 entries in row-major
     * order.
     */
    void alloc_coeff_memory(int cIdx, int tbSize) {
        coeff[cIdx] = new int[tbSize * tbSize];
    }

    /**
     * The flags are reset first so the parent's earlier values cannot survive. All four children
     * must be non-null, or this throws a NullPointerException.
     */
    void set_cbf_flags_from_children() {
        cbf[0] = 0;
        cbf[1] = 0;
        cbf[2] = 0;
        for (int i = 0; i < 4; i++) {
            cbf[0] |= children[i].cbf[0];
            cbf[1] |= children[i].cbf[1];
            cbf[2] |= children[i].cbf[2];
        }
    }

    boolean isZeroBlock() {
        return cbf[0] == 0 && cbf[1] == 0 && cbf[2] == 0;
    }

    /**
     * The point must lie inside this node. Example: node (0,0) with log2Size 4 gives halves at 8,
     * so (10,3) goes to children[1]. A missing child yields null.
     */
    Etb getTB(final int px, final int py) {
        if (split_transform_flag) {
            final int xHalf = this.x + (1 << (this.log2Size - 1)); //log2TrafoSize-1
            final int yHalf = this.y + (1 << (this.log2Size - 1)); //log2TrafoSize-1

            Etb child;
            if (px < xHalf) {
                if (py < yHalf) {
                    child = children[0];
                }
                else{
                    child = children[2];
                }

            }
            else {
                if (py < yHalf) {
                    child = children[1];
                }
                else{
                    child = children[3];
                }
            }
            if (child == null) {
                return null;
            }

            return child.getTB(px, py);
        }
        else {
            return this;
        }
    }
}
