/*
 * Captures the screen through a MediaProjection virtual display drawing into the encoder core's
 * input surface and sends the encoded output through the inherited sendBuffers. The constructor
 * prepares the codec via MirrorEncoderCore with codecCallback; encoded data then arrives through
 * that callback, and run also polls the codec while mirroring and encoderReady are both true. The
 * mirroring flag is set by the display callbacks and cleared on display pause or stop and on
 * projection stop. The virtual display is created only in restartEncoder, and stopEncoder and
 * resetOnError release it along with the projection callback.
 */
package com.hpplay.sdk.source.mirror.distribute;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;

import com.hpplay.sdk.source.log.LeLog;
import com.hpplay.sdk.source.mirror.MirrorEncoderCore;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
@SuppressLint("WrongConstant")
public class ScreenEncoder extends MirrorTask {
    private static final String TAG = "MultiMirrorSRDistributor";
    private Context context;
    private int width;
    private int height;
    private int bitrate;
    private int frameRate;
    /**
     * Passed as the density of the virtual display.
     */
    private int dpi = 1;
    private MediaProjection mediaProjection;
    /**
     * Gates the polling in run; set on display resume, cleared on display pause or stop and on
     * projection stop.
     */
    private boolean mirroring;
    /**
     * Set on a display pause and cleared on the next resume.
     */
    private boolean paused;
    /**
     * Built on the main looper, so display and projection callbacks arrive on the main thread.
     */
    private Handler handler;


    private VirtualDisplay virtualDisplay;
    private DisplayCallback displayCallback;
    private ProjectionCallback projectionCallback;
    /**
     * Reused for every frame: encoderCore fills them and sendBuffers reads them, so each send
     * overwrites the last.
     */
    private ByteBuffer[] outputBuffers;
    private ByteBuffer[] formatBuffers;

    public ScreenEncoder(int w, int h, int bitrate, int frameRate, MediaProjection mediaProjection, Context context) {
        super();
        this.context = context;
        this.width = w;
        this.height = h;
        this.bitrate = bitrate;
        this.frameRate = frameRate;
        this.mediaProjection = mediaProjection;
        encoderCore = new MirrorEncoderCore();
        configureCodec();
        outputBuffers = new ByteBuffer[3];
        formatBuffers = new ByteBuffer[2];
    }

    private void configureCodec() {
        // codecCallback is a field initializer, so it is already set when the constructor calls
        // this. encoderReady keeps the result of prepare, and both run and startEncoder check it.
        encoderReady = encoderCore.prepare(width, height, bitrate, frameRate, codecCallback);
    }

    private MediaCodec.Callback codecCallback = new MediaCodec.Callback() {
        @Override
        public void onInputBufferAvailable(MediaCodec codec, int index) {
            // Input comes from the surface the virtual display draws into, so no input buffer is
            // filled here.
            LeLog.info(TAG, "------------->onInputBufferAvailable " + index);
        }

        @Override
        public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
            LeLog.info(TAG, "------------->onOutputBufferAvailable " + index);
            ByteBuffer outputBuffer = codec.getOutputBuffer(index);
            // processOutputBuffer fills outputBuffers from the codec's buffer and returns a code;
            // for either of the two codes checked below nothing is sent from this callback.
            int ret = encoderCore.processOutputBuffer(outputBuffers, outputBuffer, index, info);
            if (ret != -10001 && ret != -10000) {
                if (index >= 0) {
                    try {
                        checkEncoderState();
                        sendBuffers(outputBuffers);
                    } catch (Exception e) {
                        LeLog.error(TAG, e);
                    } finally {
                        // Given back to the codec after sendBuffers, whether it returns or throws.
                        encoderCore.releaseOutputBuffer(codec, index);
                    }
                }
            }
        }

        @Override
        public void onError(MediaCodec codec, MediaCodec.CodecException e) {
            LeLog.info(TAG, "------------->onError " + e.toString());
            // Codec errors go through resetOnError, which here also releases the virtual display
            // and the projection callback.
            resetOnError();
        }

        @Override
        public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
            LeLog.info(TAG, "------------->onOutputFormatChanged  ");
            // MediaCodec reports a format change before the first encoded buffer, so the format
            // buffers reach receivers ahead of any frame data. No buffer index is involved, so
            // nothing is released back to the codec.
            encoderCore.processOutputFormat(formatBuffers, format);
            try {
                LeLog.info(TAG, "----------------------------------->INFO_OUTPUT_FORMAT_CHANGED ");
                checkEncoderState();
                sendBuffers(formatBuffers);
            } catch (Exception e) {
                LeLog.error(TAG, e);
            }
        }
    };

    @SuppressLint("NewApi")
    private static class DisplayCallback extends VirtualDisplay.Callback {

        /**
         * Held weakly so that a registered display callback does not keep the encoder reachable;
         * each callback returns early once it is cleared.
         */
        private WeakReference<ScreenEncoder> encoderRef;
        private static final String TAG = "MultiMirrorSRDistributor";

        public DisplayCallback(ScreenEncoder encoder) {
            encoderRef = new WeakReference<ScreenEncoder>(encoder);
        }

        @Override
        public void onPaused() {
            if (encoderRef == null) {
                LeLog.info(TAG, "onPaused mReference is null");
                return;
            }
            LeLog.info(TAG, "VirtualDisplayCallback onPaused");
            ScreenEncoder encoder = encoderRef.get();
            if (encoder == null) {
                LeLog.info(TAG, "onResumed screenCast is null");
                return;
            }
            // This marks the pause so that the next onResumed clears it and turns mirroring back on.
            encoder.paused = true;
            encoder.mirroring = false;
        }

        @Override
        public void onResumed() {
            if (encoderRef == null) {
                LeLog.info(TAG, "onResumed mReference is null");
                return;
            }

            ScreenEncoder encoder = encoderRef.get();
            if (encoder == null) {
                LeLog.info(TAG, "onResumed screenCast is null");
                return;
            }

            // The first onResumed after creation turns on mirroring. A resume after a pause clears
            // paused and turns mirroring back on.
            if (encoder.paused) {
                encoder.paused = false;
                encoder.mirroring = true;
                return;
            }
            LeLog.info(TAG, "-------------------> mirror start successful");
            encoder.mirroring = true;
        }

        @Override
        public void onStopped() {
            if (encoderRef == null) {
                LeLog.info(TAG, "onPaused mReference is null");
                return;
            }
            LeLog.info(TAG, "VirtualDisplayCallback onPaused");
            ScreenEncoder encoder = encoderRef.get();
            if (encoder == null) {
                LeLog.info(TAG, "onResumed screenCast is null");
                return;
            }
            // A stop only clears mirroring and leaves paused as it is.
            encoder.mirroring = false;
            LeLog.info(TAG, "VirtualDisplayCallback onStop");
        }
    }

    /**
     * Inner class, so onStop clears the enclosing encoder's mirroring directly; releaseProjection
     * also calls it by hand.
     */
    @SuppressLint("NewApi")
    private class ProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            LeLog.info(TAG, "MediaProjectionCallback onStop");
            mirroring = false;
        }
    }

    /**
     * Needs a prepared codec and a projection. Creates a width by height virtual display drawing
     * into encoderCore.inputSurface, then registers the projection callback; both use the
     * main-looper handler, and any exception gives false.
     */
    private boolean startEncoder() {
        if (!encoderReady) {
            LeLog.warn(TAG, "startEncoder failed");
            return false;
        }
        if (mediaProjection == null) {
            LeLog.warn(TAG, "mMediaProjection is null");
            return false;
        }
        try {
            LeLog.info(TAG, "startEncoder create screen record function");

            // A public virtual display; its frames go straight into the codec's input surface.
            final int flags = DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC;
            handler = new Handler(context.getMainLooper());
            displayCallback = new DisplayCallback(this);
            virtualDisplay = mediaProjection.createVirtualDisplay(TAG + "-display",
                    width, height, dpi, flags, encoderCore.inputSurface, displayCallback, handler);
            projectionCallback = new ProjectionCallback();
            mediaProjection.registerCallback(projectionCallback, handler);
            return true;
        } catch (Exception e) {
            LeLog.error(TAG, e);
            return false;
        }
    }


    /**
     * Releases the display first, then calls onStop itself so mirroring is false before the
     * callback is unregistered; the null checks make a second call a no-op.
     */
    private void releaseProjection() {
        LeLog.info(TAG, "releaseMediaProjectionCallbacks");
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (projectionCallback != null) {
            projectionCallback.onStop();
            mediaProjection.unregisterCallback(projectionCallback);
            projectionCallback = null;
        }
    }


    /**
     * Prepares the codec again, then builds a new display; if prepare fails, startEncoder logs and
     * returns false without touching the projection.
     */
    @Override
    public void restartEncoder() {
        LeLog.info(TAG, "restartEncoder");
        configureCodec();
        startEncoder();
    }


    @Override
    public void stopEncoder() {
        super.stopEncoder();
        // encoderReady false stops run from polling the codec even while mirroring is still true.
        encoderReady = false;
        LeLog.info(TAG, "---> stopTask");
        releaseProjection();
    }

    /**
     * Loops until stopped. While mirroring and encoderReady it polls the codec with encoderCore's
     * timeout: a format change sends formatBuffers, a buffers change refreshes encoderCore's
     * array, and a real index is sent and released as in the callback. Any exception is logged and
     * the loop goes on.
     */
    @Override
    public void run() {
        running = true;
        super.run();
        while (!stopped.get()) {
            int index;
            if (mirroring && encoderReady) {
                try {
                    index = encoderCore.codec.dequeueOutputBuffer(encoderCore.bufferInfo, encoderCore.timeoutUs);
                    if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        MediaFormat outputFormat = encoderCore.codec.getOutputFormat();
                        encoderCore.processOutputFormat(formatBuffers, outputFormat);
                        try {
                            checkEncoderState();
                            sendBuffers(formatBuffers);
                        } catch (IOException e) {
                            LeLog.error(TAG, e);
                        }
                    } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        encoderCore.outputBuffers = encoderCore.codec.getOutputBuffers();
                    } else if (index >= 0) {
                        ByteBuffer outputBuffer = encoderCore.codec.getOutputBuffer(index);
                        int ret = encoderCore.processOutputBuffer(outputBuffers, outputBuffer, index, encoderCore.bufferInfo);
                        if (ret != -10001 && ret != -10000) {
                            if (index >= 0) {
                                try {
                                    checkEncoderState();
                                    sendBuffers(outputBuffers);
                                } catch (Exception e) {
                                    LeLog.error(TAG, e);
                                } finally {
                                    encoderCore.releaseOutputBuffer(encoderCore.codec, index);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    LeLog.error(TAG, e);
                    LeLog.info(TAG, "------------>  decode error");
                }
            } else {
                try {
                    LeLog.info(TAG, "-------------------> waite ");
                    // Idle wait of about 100 checks a second while mirroring or encoderReady is
                    // off. An interrupt is only logged; the loop ends only through stopped.
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    LeLog.error(TAG, e);
                }
            }
        }
    }

    /**
     * Runs the base reset first, then releases the display and the projection callback.
     */
    @Override
    public void resetOnError() {
        super.resetOnError();
        releaseProjection();
    }


}
