/*
 * Process-wide mutable state that editor screens read and write directly, plus two fixed lookup
 * tables of pack names and raw resource ids. All values are plain static fields with no accessors
 * or locking. They live as long as the app process, so they carry over between screens and only
 * return to these defaults after a process restart.
 */
package unnamed;

import android.graphics.Bitmap;

import com.lanlavo.base.common.CommonResources;

import collage.maker.photoeditor.R;

public class ResourceConfig {

    /**
     * ARGB_8888 uses four bytes per pixel, so any bitmap created with this config costs width ×
     * height × 4 bytes.
     */
    public static Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    /**
     * Starts at 0 for each process.
     */
    public static int counter = 0;
    /**
     * The editor's mode, set by home: 0 grid collage, 1 free collage, 5 single photo.
     */
    public static int tempIndex = 0;
    /** Written by home. */
    public static boolean isFirstRun;
    public static boolean openedFromCamera;
    /** Hides the ad bar under the collage (R.id.ig). */
    public static boolean flagP;
    /** Size of the free-collage photo area, written when it is laid out. */
    public static int frameWidth;
    public static int frameHeight;
    /**
     * Starts at -1, which is outside the range of every array index, so any code that indexes with
     * it must first check it against that.
     */
    public static int currentIndex = -1;

    public static boolean enabled;
    public static boolean active;
    public static boolean loaded;
    public static boolean visible;
    public static boolean busy;
    /**
     * A boxed Boolean, so unlike the primitive flags around it, it starts as null rather than
     * false and has three states.
     */
    public static Boolean sharedFlag;
    /**
     * Both start at 0 until they are written.
     */
    public static int savedValue;
    public static int lastValue;
    public static boolean ready = false;
    public static boolean shown = false;

    /**
     * Read once, when the class is first initialized, from the first element of
     * CommonResources.ids; later changes to that array do not reach this field.
     */
    public static final int defaultResId = CommonResources.ids[0];
    public static boolean pending = false;
    public static boolean changed = false;

    /**
     * Has eleven entries, the same as the number of rows in resourceIds, so one index can address
     * both tables.
     */
    public static final String[] packNames = new String[]{
            "emoji1",
            "emoji2",
            "pack4",
            "xmas",
            "packHW",
            "party",
            "summer",
            "sns",
            "xmas18",
            "arrow",
            "birthday"
    };

    /**
     * The rows differ in length (34, 50, 20, 38, 25, 35, 24, 28, 20, 20 and 24 entries), so an
     * index into one row must be checked against that row's own length. The contents are resource
     * ids, not resources; loading them still needs a Resources lookup.
     */
    public static final int[][] resourceIds = new int[][]{

            new int[]{
                    R.raw.as, R.raw.b3, R.raw.bd, R.raw.bj, R.raw.bk, R.raw.bl, R.raw.bm, R.raw.bn, R.raw.bo, R.raw.at,
                    R.raw.au, R.raw.av, R.raw.aw, R.raw.ax, R.raw.ay, R.raw.az, R.raw.b0, R.raw.b1, R.raw.b2, R.raw.b4,
                    R.raw.b5, R.raw.b6, R.raw.b7, R.raw.b8, R.raw.b9, R.raw.b_, R.raw.ba, R.raw.bb, R.raw.bc, R.raw.be,
                    R.raw.bf, R.raw.bg, R.raw.bh, R.raw.bi
            },

            new int[]{
                    R.raw.bp, R.raw.c0, R.raw.ca, R.raw.cl, R.raw.cw, R.raw.cy, R.raw.cz, R.raw.d0, R.raw.d1, R.raw.bq,
                    R.raw.br, R.raw.bs, R.raw.bt, R.raw.bu, R.raw.bv, R.raw.bw, R.raw.bx, R.raw.by, R.raw.bz, R.raw.c1,
                    R.raw.c2, R.raw.c3, R.raw.c4, R.raw.c5, R.raw.c6, R.raw.c7, R.raw.c8, R.raw.c9, R.raw.c_, R.raw.cb,
                    R.raw.cc, R.raw.cd, R.raw.ce, R.raw.cf, R.raw.cg, R.raw.ch, R.raw.ci, R.raw.cj, R.raw.ck, R.raw.cm,
                    R.raw.cn, R.raw.co, R.raw.cp, R.raw.cq, R.raw.cr, R.raw.cs, R.raw.ct, R.raw.cu, R.raw.cv, R.raw.cx
            },

            new int[]{
                    R.raw.e4, R.raw.ee, R.raw.eg, R.raw.eh, R.raw.ei, R.raw.ej, R.raw.ek, R.raw.el, R.raw.em, R.raw.e5,
                    R.raw.e6, R.raw.e7, R.raw.e8, R.raw.e9, R.raw.e_, R.raw.ea, R.raw.eb, R.raw.ec, R.raw.ed, R.raw.ef
            },

            new int[]{
                    R.raw.en, R.raw.ey, R.raw.f9, R.raw.fi, R.raw.fj, R.raw.fk, R.raw.fl, R.raw.fm, R.raw.fn, R.raw.eo,
                    R.raw.ep, R.raw.eq, R.raw.er, R.raw.es, R.raw.et, R.raw.eu, R.raw.ev, R.raw.ew, R.raw.ex, R.raw.ez,
                    R.raw.f0, R.raw.f1, R.raw.f2, R.raw.f3, R.raw.f4, R.raw.f5, R.raw.f6, R.raw.f7, R.raw.f8, R.raw.f_,
                    R.raw.fa, R.raw.fb, R.raw.fc, R.raw.fd, R.raw.fe, R.raw.ff, R.raw.fg, R.raw.fh
            },

            new int[]{
                    R.raw.d8, R.raw.di, R.raw.dp, R.raw.dq, R.raw.dr, R.raw.ds, R.raw.dt, R.raw.du, R.raw.dv, R.raw.d9,
                    R.raw.d_, R.raw.da, R.raw.db, R.raw.dc, R.raw.dd, R.raw.de, R.raw.df, R.raw.dg, R.raw.dh, R.raw.dj,
                    R.raw.dk, R.raw.dl, R.raw.dm, R.raw.dn, 2131689634
            },

            new int[]{
                    R.raw.fo, R.raw.fz, R.raw.g_, R.raw.gg, R.raw.gh, R.raw.gi, R.raw.gj, R.raw.gk, R.raw.gl, R.raw.fp,
                    R.raw.fq, R.raw.fr, R.raw.fs, R.raw.ft, R.raw.fu, R.raw.fv, R.raw.fw, R.raw.fx, R.raw.fy, R.raw.g0,
                    R.raw.g1, R.raw.g2, R.raw.g3, R.raw.g4, R.raw.g5, R.raw.g6, R.raw.g7, R.raw.g8, R.raw.g9, R.raw.ga,
                    R.raw.gb, R.raw.gc, R.raw.gd, R.raw.ge, R.raw.gf
            },

            new int[]{
                    R.raw.hp, R.raw.i0, R.raw.i6, R.raw.i7, R.raw.i8, R.raw.i9, R.raw.i_, R.raw.ia, R.raw.ib, R.raw.hq,
                    R.raw.hr, R.raw.hs, R.raw.ht, R.raw.hu, R.raw.hv, R.raw.hw, R.raw.hx, R.raw.hy, R.raw.hz, R.raw.i1,
                    R.raw.i2, R.raw.i3, R.raw.i4, R.raw.i5
            },

            new int[]{
                    R.raw.gx, R.raw.h8, R.raw.hh, R.raw.hi, R.raw.hj, R.raw.hk, R.raw.hl, R.raw.hm, R.raw.hn, R.raw.gy,
                    R.raw.gz, R.raw.h0, R.raw.h1, R.raw.h2, R.raw.h3, R.raw.h4, R.raw.h5, R.raw.h6, R.raw.h7, R.raw.h9,
                    R.raw.h_, R.raw.ha, R.raw.hb, R.raw.hc, R.raw.hd, R.raw.he, R.raw.hf, R.raw.hg
            },

            new int[]{
                    R.raw.ig, R.raw.ir, R.raw.it, R.raw.iu, R.raw.iv, R.raw.iw, R.raw.ix, R.raw.iy, R.raw.iz, R.raw.ih,
                    R.raw.ii, R.raw.ij, R.raw.ik, R.raw.il, R.raw.im, R.raw.in, R.raw.io, R.raw.ip, R.raw.iq, R.raw.is
            },
            new int[]{
                    R.raw.a, R.raw.l, R.raw.n, R.raw.o, R.raw.p, R.raw.q, R.raw.r, R.raw.s, R.raw.t, R.raw.b,
                    R.raw.c, R.raw.d, R.raw.e, R.raw.f, R.raw.g, R.raw.h, R.raw.i, R.raw.j, R.raw.k, R.raw.m
            },

            new int[]{
                    R.raw.u, R.raw.v, R.raw.w, R.raw.x, R.raw.y, R.raw.z, R.raw.a0, R.raw.a1, R.raw.a2, R.raw.a3,
                    R.raw.a4, R.raw.a5, R.raw.a6, R.raw.a7, R.raw.a8, R.raw.a9, R.raw.a_, R.raw.aa, R.raw.ab, R.raw.ac,
                    R.raw.ad, R.raw.ae, R.raw.af, R.raw.ag
            }
    };
}
