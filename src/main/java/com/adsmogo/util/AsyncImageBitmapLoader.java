/*
 * Loads bitmaps from URLs on a pool of five threads and keeps them as soft references in a
 * synchronized map keyed by URL. loadBitmap returns a cached bitmap directly while its reference
 * is still live. Otherwise it returns null, downloads and decodes the image on the pool, stores
 * the result, and posts the callback through a handler. FlushedInputStream wraps the download so
 * that skipping keeps going when the wrapped stream skips nothing.
 */
package com.adsmogo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageBitmapLoader {
    public Map<String, SoftReference<Bitmap>> imageCacheBitmap = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
    private ExecutorService executorService = Executors.newFixedThreadPool(5);
    /**
     * Created with no looper argument, so it uses the looper of the thread that builds the loader,
     * and callbacks run on that thread.
     */
    private final Handler handler = new Handler();

    public interface ImageBitmapCallback {
        public void imageBitmapLoaded(Bitmap bitmap);
    }

    public Bitmap loadBitmap(final String imageUrl,final ImageBitmapCallback callback) {

        // A soft reference the collector has cleared falls through to a new download, which then
        // replaces the map entry.
        if (imageCacheBitmap.containsKey(imageUrl)) {
            SoftReference<Bitmap> softReference = imageCacheBitmap.get(imageUrl);
            if (softReference.get() != null) {
                return softReference.get();
            }
        } else {
            imageCacheBitmap.remove(imageUrl);
        }

        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap bitmap = loadImageBitmapFromUrl(imageUrl);
                    // A null decode result is stored as well, as a reference to null, so the next
                    // call for that URL downloads again.
                    imageCacheBitmap.put(imageUrl, new SoftReference<Bitmap>(bitmap));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the handler's thread, not the pool thread that did the
                            // download.
                            callback.imageBitmapLoaded(bitmap);
                        }
                    });
                } catch (Exception e) {
                    throw new RuntimeException(e); 
                }
            }
        });
        // Null tells the caller that the bitmap will arrive later through the callback.
        return null;
    }

    protected Bitmap loadImageBitmapFromUrl(String imageUrl) {
        HttpURLConnection conn = null;
        try {
            URL imgURL = new URL(imageUrl);  
            conn= (HttpURLConnection)imgURL.openConnection();  
            conn.connect();  
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            // decodeStream returns null when the bytes cannot be decoded; that null is passed back
            // rather than thrown.
            Bitmap bm = BitmapFactory.decodeStream(new FlushedInputStream(bis));
            bis.close();
            is.close();
            return bm;
        } catch (Exception e) {
            Log.e(AdsMogoUtil.ADMOGO, "AsyncImageBitmapLoader loader bitmap err", e);
            throw new RuntimeException(e); 
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    class FlushedInputStream extends FilterInputStream {
        public FlushedInputStream(InputStream inputStream) {
            super(inputStream);
        }

        /**
         * Keeps skipping until n bytes are skipped. When in.skip returns 0, it reads one byte
         * instead: -1 means end of stream and stops, anything else counts as one skipped byte. For
         * example, with n = 10, skips of 4 and then 0 followed by a read give a total of 5, and
         * the loop goes on.
         */
        public long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                if (bytesSkipped == 0L) {
                    int bytes = read();    
                    if (bytes < 0) {
                        break;
                    } else {
                        bytesSkipped = 1;
                    }
                }
                totalBytesSkipped += bytesSkipped;
            }
            return totalBytesSkipped;
        }
    }
}
