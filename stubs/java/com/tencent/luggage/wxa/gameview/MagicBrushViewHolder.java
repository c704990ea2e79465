package com.tencent.luggage.wxa.gameview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Stand-in for the game runtime's render view holder: the game's render view, whose snapshot helper draws the
 * view into a bitmap.
 */
public class MagicBrushViewHolder {

    /** Draws the render view into a bitmap. */
    public static class SnapshotHelper {
        private final View view;

        SnapshotHelper(View view) {
            this.view = view;
        }

        public Bitmap capture(int virtualElementId, int scale, boolean sync) {
            int w = Math.max(1, view.getWidth());
            int h = Math.max(1, view.getHeight());
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            return bitmap;
        }
    }

    /** The render engine of a view. */
    public static class MagicBrush {
        public final SnapshotHelper snapshotHelper;

        MagicBrush(View view) {
            snapshotHelper = new SnapshotHelper(view);
        }
    }

    /** The game's render view. */
    public static class MagicBrushView {
        public final View view;
        public final MagicBrush magicBrush;
        public final int virtualElementId;

        public MagicBrushView(View view, int virtualElementId) {
            this.view = view;
            this.magicBrush = new MagicBrush(view);
            this.virtualElementId = virtualElementId;
        }
    }

    public final MagicBrushView magicBrushView;

    public MagicBrushViewHolder(View renderView) {
        magicBrushView = new MagicBrushView(renderView, 0);
    }
}
