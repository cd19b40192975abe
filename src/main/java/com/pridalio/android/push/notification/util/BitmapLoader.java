/*
 * Downloads and decodes one image through a FutureTask that runs before load returns, so the
 * Future is already done and get never waits.
 */
package com.pridalio.android.push.notification.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Loads an image from its URL on the calling thread; a failure is thrown from Future.get.
 */
public class BitmapLoader {

    private final String source;

    public BitmapLoader(String source) {
        this.source = source;
    }

    public Future<Bitmap> load(Context context) {
        FutureTask<Bitmap> task = new FutureTask<>(() -> {
            try (InputStream in = new URL(source).openStream()) {
                // decodeStream yields null for data it cannot decode, so get can return null
                // without throwing.
                return BitmapFactory.decodeStream(in);
            }
        });
        task.run();
        return task;
    }
}
