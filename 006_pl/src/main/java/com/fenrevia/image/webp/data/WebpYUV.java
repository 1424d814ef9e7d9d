/*
 * Describes a three-component layout as parallel tables, where component i sits in plane
 * compPlane[i]. The private constructor yields one shared instance, YUV420.
 */
package com.fenrevia.image.webp.data;

final class WebpYUV {

    private static final int[] PLANE_ZERO_MAP = new int[] {0, 0, 0};
    private static final int[] SUBSAMPLED_PLANE_MAP = new int[] {0, 1, 1};
    private static final int[] PLANE_IDENTITY_MAP = new int[] {0, 1, 2};

    final int nComp, compPlane[], compWidth[], compHeight[];
    //maximum number of planes
    static final int MAX_PLANES = 3;

    private WebpYUV() {
        this.nComp = 3;
        this.compPlane = PLANE_IDENTITY_MAP;
        // The same map serves width and height, so components 1 and 2 share entry 1.
        this.compWidth = SUBSAMPLED_PLANE_MAP;
        this.compHeight = SUBSAMPLED_PLANE_MAP;
    }

    static final WebpYUV YUV420 = new WebpYUV();
}
