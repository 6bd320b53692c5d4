/*
 * Helpers for Android bitmaps: saving them to files, drawing QR codes with ZXing, masking corners
 * or a circle, decoding large files subsampled, and downloading images. Each masking method draws
 * an opaque shape on a transparent canvas and then draws the source with a SRC_IN transfer mode,
 * so only source pixels inside the shape survive. downloadImage chains the other helpers: it
 * streams the response to a raw file, decodes it with decodeSampledBitmap and re-encodes it as PNG
 * with saveBitmapAsPng. Failures are mostly caught, printed or logged, and reported as null or
 * false rather than thrown.
 */
package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import io.CFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

public class ImageUtils {

    /**
     * Creates the file and any missing parent directories before opening it, so dest may point
     * into a folder that does not exist yet. A null bitmap still creates or truncates the file and
     * returns true; false comes only from an IO failure. Quality 100 is ignored by the PNG
     * encoder.
     */
    public static boolean saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format, CFile dest) {
        try {
            if (!dest.exists()) {
                dest.createNewFileAndDirectory();
            }
            FileOutputStream fOut = new FileOutputStream(dest);
            try {
                if (bitmap != null)
                    bitmap.compress(format, 100, fOut);
                fOut.flush();
            } finally {
                fOut.close();
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses PNG, so transparency from the masking methods is kept in the saved file.
     */
    public static boolean saveBitmapAsPng(Bitmap bitmap, CFile dest) {
        return saveBitmap(bitmap, Bitmap.CompressFormat.PNG, dest);
    }

    /**
     * Each corner helper fills a ratio by ratio square at one corner with the mask paint, covering
     * the rounded arc there so that corner of the mask is square again.
     */
    private static void drawBottomLeftCorner(Canvas canvas, Paint paint, int ratio, int width, int height) {
        Rect bottomLeft = new Rect(0, height - ratio, ratio, height);
        canvas.drawRect(bottomLeft, paint);
    }

    private static void drawBottomRightCorner(Canvas canvas, Paint paint, int ratio, int width, int height) {
        Rect bottomRight = new Rect(width - ratio, height - ratio, width, height);
        canvas.drawRect(bottomRight, paint);
    }

    private static void drawTopLeftCorner(Canvas canvas, Paint paint, int ratio, int width, int height) {
        Rect topLeft = new Rect(0, 0, ratio, ratio);
        canvas.drawRect(topLeft, paint);
    }

    private static void drawTopRightCorner(Canvas canvas, Paint paint, int ratio, int width, int height) {
        Rect topRight = new Rect(width - ratio, 0, width, ratio);
        canvas.drawRect(topRight, paint);
    }

    /**
     * Returns a size by size QR code, or 200 by 200 when size is zero or negative. Empty or null
     * content, or an encoder failure, gives null.
     */
    public static Bitmap createQrCode(String content, int size) {
        int width = 200;
        int height = 200;

        if (size > 0) {
            width = size;
            height = size;
        }
        try {
            if (TextUtils.isEmpty(content)) {
                return null;
            }
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            // UTF-8 lets non-ASCII content be encoded as bytes the reader can decode.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8"); //设置字符编码
            BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // Pixels are stored row by row at y * width + x, which matches the stride of width
            // passed to setPixels. A set module becomes opaque black and a clear one opaque white.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y))
                        pixels[y * width + x] = 0xff000000;
                    else
                        pixels[y * width + x] = 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The corners bitmask picks which corners stay rounded: 0x08 top-left, 0x04 top-right, 0x02
     * bottom-left, 0x01 bottom-right. A clear bit squares that corner off again. For example,
     * corners 0x0C rounds only the two top corners. Any exception, such as a null source, returns
     * the source unchanged.
     */
    public static Bitmap roundCorners(Bitmap source, int corPix, int corners) {
        try {
            int width = source.getWidth();
            int height = source.getHeight();

            Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            // Starting fully transparent leaves everything outside the mask at alpha zero in the
            // result.
            canvas.drawARGB(0, 0, 0, 0);

            final int color = 0xff000000;
            final Paint paint = new Paint();

            paint.setAntiAlias(true);
            paint.setColor(color);
            RectF rectF = new RectF(0, 0, width, height);
            canvas.drawRoundRect(rectF, corPix, corPix, paint);

            if ((corners & 0x08) == 0) {
                ImageUtils.drawTopLeftCorner(canvas, paint, corPix, width, height);
            }
            if ((corners & 0x04) == 0) {
                ImageUtils.drawTopRightCorner(canvas, paint, corPix, width, height);
            }
            if ((corners & 0x02) == 0) {
                ImageUtils.drawBottomLeftCorner(canvas, paint, corPix, width, height);
            }
            if ((corners & 0x01) == 0) {
                ImageUtils.drawBottomRightCorner(canvas, paint, corPix, width, height);
            }

            // With SRC_IN the source is drawn only where the mask already put opaque pixels, so
            // the mask shape cuts out the image.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            Rect rect = new Rect(0, 0, width, height);
            canvas.drawBitmap(source, rect, rect, paint);

            return output;
        } catch (Exception ex) {
            return source;
        }
    }

    /**
     * Decodes the file subsampled so that its longer side comes close to the given size;
     * a size of zero or less decodes the full image.
     */
    public static Bitmap decodeSampledBitmap(final String path, int width) {
        Bitmap bitmap = null;
        try {
            if (width <= 0) {
                return BitmapFactory.decodeFile(path);
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // This first pass reads only the image dimensions into opts, without allocating pixel
            // memory.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);

            // A dimension of -1 means the header could not be read; a plain full decode is tried
            // instead.
            if (opts.outWidth == -1 || opts.outHeight == -1) {
                return BitmapFactory.decodeFile(path);
            }
            final int requestedHeight;
            final int requestedWidth;

            // The longer side gets the requested size and the other is scaled to keep the aspect
            // ratio. For a 4000 by 3000 image and width 1000, requestedWidth is 1000 and
            // requestedHeight is 750; both ratios are ceil(4.0) = 4, so inSampleSize becomes 4.
            if (opts.outWidth < opts.outHeight) {
                requestedHeight = width;
                requestedWidth = ImageUtils.scaledWidth(opts.outWidth, opts.outHeight, requestedHeight);
            } else {
                requestedWidth = width;
                requestedHeight = ImageUtils.scaledHeight(opts.outWidth, opts.outHeight, requestedWidth);
            }
            final int widthRatio = (int) Math.ceil(opts.outWidth / (float) requestedWidth);
            final int heightRatio = (int) Math.ceil(opts.outHeight / (float) requestedHeight);
            // When either ratio is 1, the image is already no larger than requested and is decoded
            // at full size. The decoder may round inSampleSize down to a power of two.
            if (widthRatio > 1 && heightRatio > 1) {
                if(widthRatio > heightRatio){
                    opts.inSampleSize = widthRatio;
                }else{
                    opts.inSampleSize = heightRatio;
                }
            }
            opts.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, opts);
            return bitmap;
        } catch (Exception e) {
            // After an exception, bitmap is still null, so null is returned.
            System.gc();
        }
        return bitmap;
    }

    /**
     * Downloads url into path, decodes it subsampled to width, writes a PNG to outFile, and
     * returns the decoded bitmap. Any failure returns null and schedules both files for deletion
     * on exit. Only a 5 second read timeout is set.
     */
    public static Bitmap downloadImage(String url, String path, CFile outFile, int width) {
        Bitmap bitmap = null;
        try {
            URL imageUrl = new URL(url);
            URLConnection conn = imageUrl.openConnection();
            conn.setDoInput(true);
            conn.setReadTimeout(5000);
            conn.connect();
            InputStream inputStream = conn.getInputStream();
            boolean result = FileUtil.writeStreamToPath(inputStream, path);
            inputStream.close();
            // When the stream could not be written, only the raw file is marked for deletion and
            // null is returned without an error.
            if (result) {
                bitmap = decodeSampledBitmap(path, width);
                // A failed decode gives a null bitmap. saveBitmap still returns true for null, so
                // the result is then null, with outFile created but empty.
                if (!saveBitmapAsPng(bitmap, outFile)) {
                    throw new IOException("could not save png: " + outFile);
                }
            } else {
                new CFile(path).deleteOnExit();
            }
        } catch (Exception ex) {
            Logger.logClassMessages(ImageUtils.class, "load image error:" + url);
            new CFile(path).deleteOnExit();
            outFile.deleteOnExit();
            // A decoded bitmap is recycled here so the caller only gets null after an error, and
            // its pixel memory is freed.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
            System.gc();
            ex.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Blocks the calling thread until Glide has fetched url into its disk cache, then returns that
     * cached file. Any error gives null.
     */
    public static File getGlideCachedFile(Context context, String url) {
        try {
            File cacheFile = (File) com.bumptech.glide.Glide.with(context)
                    .downloadOnly()
                    .load(url)
                    .submit()
                    .get();
            return cacheFile;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * The corner radius is half the height times ratio. For height 100 and ratio 0.5 it is 25;
     * ratio 1 gives fully round ends when width is at least height. The mask uses the default
     * opaque paint colour.
     */
    public static Bitmap roundCornersByRatio(Bitmap bitmap, float ratio, Bitmap.Config format) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), format);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, 0.5f * bitmap.getHeight() * ratio, 0.5f * bitmap.getHeight() * ratio, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * The output width is clamped to the source width, while the output height is the requested
     * height. Pixels are copied only from the source's top-left width by cropHeight region, to the
     * same position; the rest of the output is left as created.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int width, int height, Bitmap.Config format) {
        width = Math.min(bitmap.getWidth(), width);
        int cropHeight = Math.min(bitmap.getHeight(), height);
        Bitmap output = Bitmap.createBitmap(width, height, format);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        final Rect originRect = new Rect(0, 0, width, cropHeight);
        final Rect outputRect = originRect;

        paint.setAntiAlias(true);

        canvas.drawBitmap(bitmap, originRect, outputRect, paint);

        return output;
    }


    /**
     * Scales height by requestedWidth / imageWidth and truncates. For example, 4000 by 3000 with
     * requestedWidth 1000 gives a ratio of 0.25 and returns 750.
     */
    public static int scaledHeight(int imageWidth, int imageHeight, int requestedWidth) {
        final float ratio = requestedWidth * 1.0f / (imageWidth * 1.0f);
        return (int) (imageHeight * ratio);
    }

    /**
     * Mirror of scaledHeight: scales width by requestedHeight / imageHeight. For example, 3000 by
     * 4000 with requestedHeight 1000 returns 750.
     */
    public static int scaledWidth(int imageWidth, int imageHeight, int requestedHeight) {
        final float ratio = requestedHeight * 1.0f / (imageHeight * 1.0f);
        return (int) (imageWidth * ratio);
    }

    /**
     * The output is a d by d square, with d the shorter source side. A circle of diameter d *
     * ratio is centred in it. Radius d is larger than needed, and drawRoundRect limits it to half
     * the rectangle, so the shape is a full circle. For d 200 and ratio 0.8, the rect spans 20 to
     * 180. Source pixels come from the same coordinates, so the circle shows the source's top-left
     * area, not its centre.
     */
    public static Bitmap cropCircle(Bitmap bitmap, float ratio, Bitmap.Config format) {
        int d = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(d, d, format);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        int w = (int) (d * ratio);
        int left = d / 2 - w / 2;
        final Rect rect = new Rect(left, left, left + w, left + w);
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, d, d, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Copies a square of side d * ratio at the same coordinates from source to output; the rest of
     * the d by d output stays transparent from drawARGB. For d 200 and ratio 0.5, pixels 50 to 150
     * on each axis are copied.
     */
    public static Bitmap cropCenterSquare(Bitmap bitmap, float ratio, Bitmap.Config format) {
        int d = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
        int w = (max - d) / 2;
        Bitmap output = Bitmap.createBitmap(d, d, format);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();

        int x = (int) (d * ratio);
        int left = d / 2 - x / 2;
        final Rect rect = new Rect(left, left, left + x, left + x);
        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

}
