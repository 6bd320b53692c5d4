/*
 * Lets the user step through a video's frames with a seek bar and buttons, then returns the frame
 * on screen as a PNG. initView reads the duration, opens a MediaMetadataRetriever on videoPath,
 * and shows the frame at 500 ms, or 0 for shorter clips. showFrame stores the frame it shows in
 * currentFrame, which onDestroy writes out. Seek positions are in milliseconds and are converted
 * to microseconds for the retriever.
 */
package com.belmero.baselibrary.fragment;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.belmero.baselibrary.R;
import com.belmero.baselibrary.theme.AppColors;

import io.CFile;

import java.io.IOException;
import java.util.UUID;

import utils.ImageUtils;
import utils.MediaUtils;

import view.CImageView;
import view.CSeekBar;

public class VideoPreviewFgm extends base.BaseFragment {
    private CSeekBar seekBar;
    private CImageView previewView;
    private Bitmap currentFrame;
    private int durationMs;
    private String videoPath;
    private MediaMetadataRetriever retriever;
    /**
     * Step used by the decrease and increase buttons, in milliseconds.
     */
    private int stepMs = 1000;

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    @Override
    public void onCreate(Bundle bundle) {
        setContentView(R.layout.fgm_base_video_preview);
        super.onCreate(bundle);
    }

    /**
     * Leaving always saves the last shown frame and sends it as "result_ok". Any failure is
     * rethrown unchecked, after the retriever is released and super.onDestroy has run.
     */
    @Override
    public void onDestroy() {
        try {
            String path = AppColors.imageDir;
            CFile file = new CFile(path, UUID.randomUUID().toString() + ".png");
            ImageUtils.saveBitmapAsPng(currentFrame, file);
            sendNotifyResult("result_ok", file);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
            super.onDestroy();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        previewView = (CImageView) findViewById(R.id.iv_base_preview);
        seekBar = (CSeekBar) findViewById(R.id.skb_base_progress);
        // Seconds times 1000 give the seek bar's range in milliseconds; for example, a 12 s clip
        // gives a maximum of 12000.
        durationMs = (int) (MediaUtils.getAudioDurationSeconds(videoPath) * 1000L);
        seekBar.setMax(durationMs);
        retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        findViewById(R.id.btn_base_pick).setOnClickListener(clickListener);
        findViewById(R.id.btn_base_decrease).setOnClickListener(clickListener);
        findViewById(R.id.btn_base_increase).setOnClickListener(clickListener);
        // Starts half a second in unless the clip is shorter; a 300 ms clip starts at 0.
        int initialMs = durationMs < 500 ? 0 : 500;
        showFrame(initialMs);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic changes from the buttons show the frame at once. A drag by the user
                // shows only on release in onStopTrackingTouch, so frames are not fetched on every
                // drag step.
                if (!fromUser) {
                    showFrame(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = VideoPreviewFgm.this.seekBar.getProgress();
                showFrame(progress);
            }
        });
    }

    private void showFrame(int progress) {
        // Milliseconds times 1000 gives microseconds: 2500 ms becomes 2,500,000 µs.
        // OPTION_CLOSEST_SYNC returns the nearest sync frame, so the frame shown may sit slightly
        // off that position.
        long position = progress * 1000L; // 微秒
        currentFrame = retriever.getFrameAtTime(position, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        previewView.setImageBitmap(currentFrame);
    }

    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        int progress = seekBar.getProgress();
        int id = view.getId();
        if (id == R.id.btn_base_decrease) {
            // Steps are clamped to the seek bar's range: 400 ms minus 1000 gives 0, and near the
            // end an increase stops at durationMs. setProgress fires onProgressChanged with
            // fromUser false, which shows the frame.
            progress = progress - stepMs;
            progress = progress < 0 ? 0 : progress;
            seekBar.setProgress(progress);
        } else if (id == R.id.btn_base_increase) {
            progress = progress + stepMs;
            progress = progress > durationMs ? durationMs : progress;
            seekBar.setProgress(progress);
        } else if (id == R.id.btn_base_pick) {
            // Finishing leads to onDestroy, which saves and sends the current frame.
            finish();
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
