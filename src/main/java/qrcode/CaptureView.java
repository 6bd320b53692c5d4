package qrcode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import utils.Logger;

/**
 * Camera preview that looks for a QR code in the frames while scanning. The first code found
 * stops the scan and goes to handleDecode on the main thread, with a grey picture of the frame.
 */
public abstract class CaptureView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private final MultiFormatReader reader = new MultiFormatReader();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final HandlerThread decodeThread = new HandlerThread("qrcode-decode");
    private final Handler decodeHandler;
    private Camera camera;
    private boolean surfaceReady;
    private volatile boolean scanning;

    public CaptureView(Activity activity) {
        super(activity);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        reader.setHints(hints);
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        getHolder().addCallback(this);
    }

    /**
     * Called on the main thread with the decoded code and the frame it was found in.
     */
    protected abstract void handleDecode(Result result, Bitmap barcode);

    /**
     * Opens the camera (once the surface exists) and decodes frames until a code is found.
     */
    public void startScan() {
        scanning = true;
        if (surfaceReady && camera == null) {
            openCamera();
        }
    }

    public void stopScan() {
        scanning = false;
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Stops scanning and ends the decoding thread; the view cannot scan afterwards.
     */
    public void release() {
        stopScan();
        decodeThread.quit();
    }

    private void openCamera() {
        try {
            camera = Camera.open();
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            Logger.printException(CaptureView.class, e);
            stopScan();
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera frameCamera) {
        if (!scanning || frameCamera != camera) {
            return;
        }
        final Camera.Size size = frameCamera.getParameters().getPreviewSize();
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                decode(data, size.width, size.height);
            }
        });
    }

    private void decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            final Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            final Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(), 0, source.getThumbnailWidth(),
                    source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (scanning) {
                        stopScan();
                        handleDecode(result, barcode);
                    }
                }
            });
        } catch (ReaderException e) {
            // No code in this frame: ask for the next one.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (scanning && camera != null) {
                        camera.setOneShotPreviewCallback(CaptureView.this);
                    }
                }
            });
        } finally {
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (scanning && camera == null) {
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        boolean wasScanning = scanning;
        stopScan();
        // A scan asked for stays asked for, and resumes when the surface comes back.
        scanning = wasScanning;
    }
}
