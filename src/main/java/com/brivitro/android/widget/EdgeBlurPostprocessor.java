/*
 * Blurs chosen border strips of a bitmap in place, as an image pipeline postprocessor. The
 * constructor converts the margin from dp to pixels. process copies the bitmap into a RenderScript
 * allocation, blurs each selected strip from the unmodified input into an output copy, and writes
 * the output back. The cache key encodes radius, edge flags and pixel margin, so instances with
 * different settings don't share cached results. Each call creates its own RenderScript objects
 * and destroys them before returning.
 */
package com.brivitro.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.imagepipeline.request.BasePostprocessor;

/**
 * Apply a Renderscript blur to the edges of a bitmap.
 */
@SuppressWarnings("WeakerAccess")
public class EdgeBlurPostprocessor extends BasePostprocessor {

    /**
     * Bit flags combined with |. For example, EDGE_TOP | EDGE_BOTTOM is 5 and blurs the top and
     * bottom strips.
     */
    public static final int EDGE_TOP = 1;
    public static final int EDGE_RIGHT = 2;
    public static final int EDGE_BOTTOM = 4;
    public static final int EDGE_LEFT = 8;

    private final int radius;
    private final int edge;
    private final int margin;
    private final Context context;

    /**
     * @param radius The radius of the blur kernel between ]0:25].
     * @param edge Any subset of {@link EdgeBlurPostprocessor#EDGE_TOP} |
     *             {@link EdgeBlurPostprocessor#EDGE_BOTTOM} |
     *             {@link EdgeBlurPostprocessor#EDGE_LEFT} |
     *             {@link EdgeBlurPostprocessor#EDGE_RIGHT} define which edges will be blurred.
     * @param margin The size of the top/bottom/left/right margin that will be blurred in dp.
     */
    public EdgeBlurPostprocessor(Context context, int radius, int edge, int margin) {
        this.context = context;
        this.radius = radius;
        this.edge = edge;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Margin in pixels, truncated: 12 dp at density 2.0 gives 24 px.
        this.margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin, metrics);
    }

    @Override
    public void process(Bitmap bitmap) {
        run(bitmap);
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        // For example, radius 10, edge 5 and a margin of 24 px give "radius=10,edge=5,margin=24".
        return new SimpleCacheKey("radius=" + radius + ",edge=" + edge + ",margin=" + margin);
    }

    private void run(Bitmap bitmap) {
        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        ScriptIntrinsicBlur blur = null;

        try {
            rs = RenderScript.create(context);
            input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            output = Allocation.createTyped(rs, input.getType());
            // The output starts as a full copy, so pixels outside the selected strips keep their
            // original values.
            output.copyFrom(input);

            blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            // ScriptIntrinsicBlur accepts radii above 0 and up to 25 and throws otherwise.
            blur.setRadius(radius);
            // The blur always reads the untouched input, so where two strips overlap at a corner
            // the pixels are blurred once from the original, not twice.
            blur.setInput(input);

            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int m = margin;

            if ((edge & EDGE_TOP) != 0) {
                // LaunchOptions ranges include the start and exclude the end. With w 100 and m 24,
                // the top strip covers rows 0 to 23 across all 100 columns.
                blur.forEach(output, new Script.LaunchOptions().setX(0, w).setY(0, m));
            }

            if ((edge & EDGE_RIGHT) != 0) {
                blur.forEach(output, new Script.LaunchOptions().setX(w - m, w).setY(0, h));
            }

            if ((edge & EDGE_BOTTOM) != 0) {
                blur.forEach(output, new Script.LaunchOptions().setX(0, w).setY(h - m, h));
            }

            if ((edge & EDGE_LEFT) != 0) {
                blur.forEach(output, new Script.LaunchOptions().setX(0, m).setY(0, h));
            }

            // Writes the blurred result back into the same bitmap the pipeline passed in.
            output.copyTo(bitmap);
        } finally {
            // Released in finally, so a failure mid-blur still frees the allocations, the script
            // and the context.
            if (output != null) {
                output.destroy();
            }

            if (input != null) {
                input.destroy();
            }

            if (blur != null) {
                blur.destroy();
            }

            if (rs != null) {
                rs.destroy();
            }
        }
    }

    @Override
    public String getName() {
        return "EdgeBlurPostprocessor";
    }
}
