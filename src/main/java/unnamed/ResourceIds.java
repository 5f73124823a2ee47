/*
 * Holds only static tables of integers and drawable resource IDs, with no methods. For idSet02 to
 * idSet15 the count of large values equals the length of the drawableIdArrays row at the same
 * index, and blockIds1 to blockIds5 line up the same way with indices 16 to 20. Every array is
 * public and, though its field is final, its elements can still be written, so a change to any
 * element is seen by every reader.
 */
package unnamed;

import collage.maker.photoeditor.R;

public class ResourceIds {
    /**
     * Twenty zeros, the same count as idArrays has entries; a new int[20] would hold the same
     * values.
     */
    public static final int[] zeroFlags = new int[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0 };

    /**
     * One large value, then 1 through 12; in idSet01 to idSet05 the ascending tail starts at the
     * number of leading large values.
     */
    public static final int[] idSet01 = new int[]{
            2899, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};

    /**
     * Nine large values, then 9 through 16; drawableIdArrays index 2 also holds nine entries.
     */
    public static final int[] idSet02 = new int[]{
            2876, 2784, 2797, 2748, 2852, 2789, 2793, 2829, 2890, 9, 10, 11, 12, 13, 14, 15, 16};

    /**
     * Eleven large values, then 11 through 14, as many as drawableIdArrays index 3 holds.
     */
    public static final int[] idSet03 = new int[]{
            2774, 2841, 2869, 2767, 2893, 2812, 2814, 2857, 2769, 2874, 2758, 11, 12, 13, 14};

    /**
     * Eighteen large values, then 18 through 21; drawableIdArrays index 4 has eighteen entries.
     */
    public static final int[] idSet04 = new int[]{
            2766, 2840, 2813, 2845, 2803, 2894, 2773, 2810, 2892, 2817, 2791, 2888, 2842, 2868, 2866, 2761, 2819, 2776,
            18, 19, 20, 21};

    /**
     * Fifteen large values, then 15 through 18, matching the fifteen entries at drawableIdArrays
     * index 5.
     */
    public static final int[] idSet05 = new int[]{
            2759, 2749, 2879, 2799, 2853, 2891, 2780, 2865, 2763, 2897, 2831, 2785, 2858, 2750, 2825,
            15, 16, 17, 18};

    /**
     * From here on the sets have no ascending tail; eleven values, the length of drawableIdArrays
     * index 6.
     */
    public static final int[] idSet06 = new int[]{
            2900, 2878, 2863, 2765, 2859, 2760, 2830, 2768, 2809, 2786, 2798};

    /**
     * Nine values, as at drawableIdArrays index 7.
     */
    public static final int[] idSet07 = new int[]{
            2754, 2886, 2811, 2856, 2873, 2877, 2792, 2790, 2844};

    /**
     * Thirteen values, as at drawableIdArrays index 8.
     */
    public static final int[] idSet08 = new int[]{
            2832, 2870, 2821, 2770, 2849, 2783, 2901, 2882, 2752, 2822, 2827, 2802, 2796};

    /**
     * Eleven values, as at drawableIdArrays index 9.
     */
    public static final int[] idSet09 = new int[]{
            2885, 2816, 2833, 2855, 2836, 2795, 2777, 2804, 2864, 2771, 2895};

    /**
     * idSet10 to idSet15 hold nine values each, as do drawableIdArrays indices 10 to 15.
     */
    public static final int[] idSet10 = new int[]{
            2756, 2826, 2902, 2823, 2881, 2834, 2871, 2861, 2772};

    public static final int[] idSet11 = new int[]{
            2884, 2755, 2851, 2847, 2807, 2788, 2875, 2854, 2794};

    public static final int[] idSet12 = new int[]{
            2762, 2805, 2896, 2775, 2806, 2843, 2778, 2815, 2838};

    public static final int[] idSet13 = new int[]{
            2850, 2753, 2782, 2883, 2828, 2889, 2860, 2837, 2801};

    public static final int[] idSet14 = new int[]{
            2781, 2824, 2880, 2751, 2757, 2887, 2800, 2862, 2848};

    public static final int[] idSet15 = new int[]{
            2779, 2898, 2808, 2787, 2764, 2867, 2839, 2818, 2846};

    /**
     * blockIds1 to blockIds5 together cover 2912 through 2947 without gaps, in runs of 8, 8, 8, 6
     * and 6 that match the lengths of drawableIdArrays indices 16 to 20.
     */
    public static final int[] blockIds1 = new int[]{
            2912, 2913, 2914, 2915, 2916, 2917, 2918, 2919};

    public static final int[] blockIds2 = new int[]{
            2920, 2921, 2922, 2923, 2924, 2925, 2926, 2927};

    public static final int[] blockIds3 = new int[]{
            2928, 2929, 2930, 2931, 2932, 2933, 2934, 2935};

    public static final int[] blockIds4 = new int[]{
            2936, 2937, 2938, 2939, 2940, 2941};

    public static final int[] blockIds5 = new int[]{
            2942, 2943, 2944, 2945, 2946, 2947};

    /**
     * singleId1 to singleId9 hold 2903 through 2911 once each, not in ascending order.
     */
    public static final int[] singleId1 = new int[]{2911};
    public static final int[] singleId2 = new int[]{2907};
    public static final int[] singleId3 = new int[]{2910};
    public static final int[] singleId4 = new int[]{2906};
    public static final int[] singleId5 = new int[]{2908};
    public static final int[] singleId6 = new int[]{2905};
    public static final int[] singleId7 = new int[]{2909};
    public static final int[] singleId8 = new int[]{2904};
    public static final int[] singleId9 = new int[]{2903};

    /**
     * Indices 0 to 8 are the singleId arrays themselves, shared rather than copied, so a change
     * through either name shows in both; indices 9 to 19 add 2948 through 2958, so with blockIds
     * these fill 2903 through 2958 without gaps.
     */
    public static final int[][] idArrays = new int[][]{
            singleId1,
            singleId2,
            singleId3,
            singleId4,
            singleId5,
            singleId6,
            singleId7,
            singleId8,
            singleId9,
            new int[]{2948},
            new int[]{2949},
            new int[]{2950},
            new int[]{2951},
            new int[]{2952},
            new int[]{2953},
            new int[]{2954},
            new int[]{2955},
            new int[]{2956},
            new int[]{2957},
            new int[]{2958}
    };

    /**
     * Twenty-one rows of R.drawable IDs: indices 0 and 1 are empty and the others hold 6 to 18
     * entries each. An ID's position is set by its place in the row, not by its name, and a
     * trailing comma inside a row adds no element.
     */
    public static final int[][] drawableIdArrays = new int[][]{
            {},
            {},
            {
                    R.drawable.m0, R.drawable.lz, R.drawable.m3, R.drawable.m5,
                    R.drawable.m4, R.drawable.m2, R.drawable.m1, R.drawable.m7,
                    R.drawable.m6,},

            {
                    R.drawable.ma, R.drawable.mc, R.drawable.mb, R.drawable.md, R.drawable.m8,
                    R.drawable.mh, R.drawable.me, R.drawable.mg, R.drawable.m9, R.drawable.mf,
                    R.drawable.m_
            },

            {
                    R.drawable.mi, R.drawable.mt, R.drawable.ml, R.drawable.mu,
                    R.drawable.ms, R.drawable.mw, R.drawable.mj, R.drawable.mv,
                    R.drawable.mz, R.drawable.mn, R.drawable.mo, R.drawable.mx,
                    R.drawable.my, R.drawable.mk, R.drawable.mq, R.drawable.mp,
                    R.drawable.mm, R.drawable.mr
            },

            {
                    R.drawable.nd, R.drawable.n0, R.drawable.n8, R.drawable.nc,
                    R.drawable.nb, R.drawable.n9, R.drawable.na, R.drawable.n7,
                    R.drawable.n_, R.drawable.n1, R.drawable.n2, R.drawable.n4,
                    R.drawable.n6, R.drawable.n5, R.drawable.n3
            },
            {
                    R.drawable.nh, R.drawable.ni, R.drawable.ne, R.drawable.nj,
                    R.drawable.nk, R.drawable.nl, R.drawable.nf, R.drawable.ng,
                    R.drawable.nm, R.drawable.nn, R.drawable.no
            },
            {
                    R.drawable.nu, R.drawable.nq, R.drawable.np, R.drawable.ns,
                    R.drawable.nt, R.drawable.nr, R.drawable.nx, R.drawable.nv,
                    R.drawable.nw
            },
            {
                    R.drawable.o3, R.drawable.ny, R.drawable.o5, R.drawable.o4,
                    R.drawable.o7, R.drawable.o6, R.drawable.o9, R.drawable.o2,
                    R.drawable.o8, R.drawable.o_, R.drawable.o1, R.drawable.o0,
                    R.drawable.nz
            },
            {
                    R.drawable.oe, R.drawable.oa, R.drawable.od, R.drawable.og,
                    R.drawable.oi, R.drawable.of, R.drawable.ob, R.drawable.oc,
                    R.drawable.oh, R.drawable.oj, R.drawable.ok
            },

            {
                    R.drawable.jk, R.drawable.jn, R.drawable.jj, R.drawable.jm,
                    R.drawable.jp, R.drawable.jl, R.drawable.jr, R.drawable.jq, R.drawable.jo
            },
            {
                    R.drawable.jz, R.drawable.jx, R.drawable.jv, R.drawable.jt,
                    R.drawable.k0, R.drawable.ju, R.drawable.js, R.drawable.jw, R.drawable.jy
            },
            {
                    R.drawable.k1, R.drawable.k3, R.drawable.k5, R.drawable.k2,
                    R.drawable.k4, R.drawable.k6, R.drawable.k9, R.drawable.k8,
                    R.drawable.k7
            },
            {
                    R.drawable.ka, R.drawable.kb, R.drawable.k_, R.drawable.kc,
                    R.drawable.kf, R.drawable.ke, R.drawable.kh, R.drawable.kd,
                    R.drawable.kg
            },
            {
                    R.drawable.ki, R.drawable.kk, R.drawable.kj, R.drawable.km,
                    R.drawable.kl, R.drawable.ko, R.drawable.kn, R.drawable.kp,
                    R.drawable.kq
            },
            {
                    R.drawable.kv, R.drawable.ks, R.drawable.kt, R.drawable.ku,
                    R.drawable.kr, R.drawable.kw, R.drawable.kz, R.drawable.kx,
                    R.drawable.ky
            },
            {
                    R.drawable.l0, R.drawable.l1, R.drawable.l2, R.drawable.l3,
                    R.drawable.l4, R.drawable.l5, R.drawable.l6, R.drawable.l7
            },
            {
                    R.drawable.l8, R.drawable.l9, R.drawable.l_, R.drawable.la,
                    R.drawable.lb, R.drawable.lc, R.drawable.ld, R.drawable.le
            },
            {
                    R.drawable.lf, R.drawable.lg, R.drawable.lh, R.drawable.li,
                    R.drawable.lj, R.drawable.lk, R.drawable.ll, R.drawable.lm
            },
            {
                    R.drawable.ln, R.drawable.lo, R.drawable.lp, R.drawable.lq,
                    R.drawable.lr, R.drawable.ls
            },
            {
                    R.drawable.lt, R.drawable.lu, R.drawable.lv, R.drawable.lw,
                    R.drawable.lx, R.drawable.ly
            },
    };
}
