/*
 * STAND-IN for the phone's display compositor, part of the phone stand-in (Phone.java); not part of
 * the app. Robolectric gives a SurfaceView no surface, so MScreen (painted by MScreenThread through
 * lockCanvas) would never draw. This shadow gives each SurfaceView a surface: lockCanvas returns a
 * Canvas on a screen-sized bitmap, unlockCanvasAndPost shows it, and Phone fires surfaceCreated
 * and surfaceChanged once the view is attached and laid out, and surfaceDestroyed once it is off
 * the window or hidden.
 */
package com.brivarel.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.locks.ReentrantLock;

@Implements(SurfaceView.class)
public class PhoneSurface extends ShadowSurfaceView {

    private final Holder holder = new Holder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    public Holder holder() {
        return holder;
    }

    /** The surface of one SurfaceView: drawn into a back bitmap, shown from a front one. */
    public static class Holder implements SurfaceHolder {
        private final Set<Callback> callbacks = new CopyOnWriteArraySet<Callback>();
        private final ReentrantLock lock = new ReentrantLock();
        private Bitmap back;
        private Bitmap front;

        /** Makes a w x h surface and tells the view it exists. */
        public void create(int w, int h) {
            lock.lock();
            try {
                back = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                front = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            } finally {
                lock.unlock();
            }
            for (Callback c : callbacks) {
                c.surfaceCreated(this);
            }
            for (Callback c : callbacks) {
                c.surfaceChanged(this, PixelFormat.RGBA_8888, w, h);
            }
        }

        public void destroy() {
            for (Callback c : callbacks) {
                c.surfaceDestroyed(this);
            }
            lock.lock();
            back = null;
            front = null;
            lock.unlock();
        }

        boolean isCreated() {
            return back != null;
        }

        /** What the surface shows now. */
        synchronized Bitmap shown() {
            return front == null ? null : front.copy(Bitmap.Config.ARGB_8888, false);
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        /**
         * This stub always answers false, unlike Android, which answers true while the surface is
         * being created.
         */
        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public Canvas lockCanvas() {
            return lockCanvas(null);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            lock.lock();
            if (back == null) {
                lock.unlock();
                return null;
            }
            return new Canvas(back);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            synchronized (this) {
                if (front != null) {
                    new Canvas(front).drawBitmap(back, 0, 0, null);
                }
            }
            lock.unlock();
        }

        @Override
        public Rect getSurfaceFrame() {
            return back == null ? new Rect() : new Rect(0, 0, back.getWidth(), back.getHeight());
        }

        /**
         * getSurface gives null in this stub, unlike Android, where the holder returns the view's
         * Surface.
         */
        @Override
        public Surface getSurface() {
            return null;
        }
    }
}
