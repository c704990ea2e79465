package com.tencent.mm.modelappbrand.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the game runtime's image loader: downloads an image url on a worker thread, keeps the bitmap in a
 * memory cache and hands it back on the main thread.
 */
public class AppBrandSimpleImageLoader {

    public interface ImageLoadListener {
        void beforeLoadBitmap();

        void keep(Bitmap bitmap);

        void onLoadFailed();

        String getCacheKey();
    }

    /** Turns a loaded bitmap into the one shown. */
    public interface Transformation {
        Bitmap transform(Bitmap bitmap);

        String key();
    }

    private static final AppBrandSimpleImageLoader INSTANCE = new AppBrandSimpleImageLoader();

    private final Map<String, Bitmap> cache = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static AppBrandSimpleImageLoader instance() {
        return INSTANCE;
    }

    /** The cached bitmap of the url, or null; never downloads. */
    public Bitmap findCachedLocal(String url) {
        return url == null ? null : cache.get(url);
    }

    public void put(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }

    public void load(ImageLoadListener listener, String url, Transformation transformation) {
        listener.beforeLoadBitmap();
        Bitmap cached = findCachedLocal(url);
        if (cached != null && !cached.isRecycled()) {
            listener.keep(transform(cached, transformation));
            return;
        }
        executor.execute(() -> {
            Bitmap bitmap = download(url);
            main.post(() -> {
                if (bitmap == null) {
                    listener.onLoadFailed();
                } else {
                    cache.put(url, bitmap);
                    listener.keep(transform(bitmap, transformation));
                }
            });
        });
    }

    public void attach(ImageView view, String url, Drawable defaultDrawable, Transformation transformation) {
        Bitmap cached = findCachedLocal(url);
        if (cached != null && !cached.isRecycled()) {
            view.setImageBitmap(transform(cached, transformation));
            return;
        }
        if (defaultDrawable != null) {
            view.setImageDrawable(defaultDrawable);
        }
        load(new ImageLoadListener() {
            @Override
            public void beforeLoadBitmap() {
            }

            @Override
            public void keep(Bitmap bitmap) {
                view.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed() {
            }

            @Override
            public String getCacheKey() {
                return url;
            }
        }, url, transformation);
    }

    private static Bitmap transform(Bitmap bitmap, Transformation transformation) {
        return transformation == null ? bitmap : transformation.transform(bitmap);
    }

    private static Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10_000);
            conn.setReadTimeout(10_000);
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
