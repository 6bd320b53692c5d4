/*
 * A video player view that plays a MediaPlayer on a TextureView, with a play button, mute button,
 * seek bar, time labels, a cover image, a loading overlay and a full-screen toggle. The public
 * start, pause and destroy calls and every MediaPlayer callback go to the current
 * PlayerEventListener, whose default methods change this view's private fields and drive the
 * player. The state field moves from None (source set) to Preparing (prepareAsync issued) to
 * Prepared (onPrepared ran), and the position and seek methods check it. listen(fragment) has to
 * run before the full-screen switches, because it caches the decor and content views and registers
 * the lifecycle hooks they rely on.
 */
package view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.annotation.CallSuper;
import androidx.fragment.app.Fragment;

import app.host.MappingValueHolder;

import base.BaseActivity;

import bind.convert.DateUtils;

import com.belmero.clibrary.R;

import java.util.List;

import utils.AppUtils;
import utils.Logger;
import utils.ViewUtil;

public class CPlayView extends CFrameLayout implements TextureView.SurfaceTextureListener, MappingValueHolder {
    /**
     * getCurrentPosition, isPlaying and seekTo treat only Prepared as a player with valid position
     * and playback state.
     */
    public enum State {None, Preparing, Prepared}

    private CTextureView mTrVideo;
    private CImageView mBtnPlay;
    private CImageView mBtnVolume;
    private CImageView mBtnScreen;
    private SeekBar mSeekBar;
    private CTextView mTvTime;
    private CTextView mTvDuration;
    private CTextView mTvLoading;
    private View mVwController;
    private View mVwLoading;

    /**
     * Set to null by the listener's onDestroy after release; onStart and onError build a new one
     * through renewPlayer.
     */
    private MediaPlayer mPlayer;

    //////////////////////
    /// enabled var
    /////////////////////

    private boolean autoPlayInWifi = false;
    /**
     * When true, onPause shows the cover image after pausing.
     */
    private boolean showCoverWhenPause = false;
    /**
     * Set in onPrepared when the video is taller than it is wide; it chooses the fitting rule in
     * centerPlayer and whether full screen rotates the view.
     */
    private boolean isPortraitVideo = false;
    /**
     * Read from XML; when true, complete() restarts playback instead of showing the cover and
     * controller.
     */
    private boolean replay = false;
    /**
     * Keeps the controller and play button hidden on taps and after completion.
     */
    private boolean justPlayMode = false;

    /**
     * Milliseconds that the controller stays up after a tap while playing.
     */
    private int controllerDismissTime = 4000;

    /**
     * The normal-screen size: normalScreen restores it and passes it to centerPlayer; attach,
     * onPrepared and fullScreen set it.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * pausePosition is the millisecond offset to resume from: onStart seeks to it when it is above
     * 0, and seekTo clears it. errorPosition keeps the last pause point, so renewPlayer can resume
     * a rebuilt player there.
     */
    private int pausePosition = 0;
    private int errorPosition = 0;
    /**
     * The position seen at the previous buffering update while playing; the same value on two
     * updates is read as a stall and shows the loading overlay.
     */
    private int currentPosition;

    private State state = State.None;
    private String videoPath;
    private String coverUrl;
    /**
     * Time of the latest tap on the shade, read by the delayed hide task.
     */
    private long clickDown;


    /**
     * mVwRoot is the activity content view that hosts full screen, mVgParent is the parent to
     * return to, and mVwDecor carries the system UI flags; listen and fullScreen set them and
     * cancelListen clears them.
     */
    private FrameLayout mVwRoot;
    private CImageView mIvCover;
    private ViewGroup mVgParent;
    private View mVwDecor;

    /**
     * The BaseActivity interceptor list captured in listen and written back by normalScreen and
     * cancelListen.
     */
    private List<BaseActivity.BackPressInterceptor> backPressedListener;

    /**
     * Each message shows the current position and sends the next one a second later, so one
     * message keeps the chain running; the chain ends once the player is null or paused. Example:
     * at 65,300 ms the label gets formatDuration(65) and the bar 65300, since complete() set the
     * bar max to the duration in ms.
     */
    @SuppressLint("HandlerLeak")
    private Handler timeProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (mPlayer == null || !mPlayer.isPlaying()) return;

                int position = mPlayer.getCurrentPosition();
                mTvTime.setText(DateUtils.formatDuration(position / 1000));
                mSeekBar.setProgress(position);

                timeProgressHandler.sendEmptyMessageDelayed(0, 1000);
            } catch (Exception e) {
                Logger.logThrowable(CPlayView.class, e);
            }
        }
    };

    /**
     * Fragment given to listen; the screen button does nothing while it is null.
     */
    private Fragment fragment;

    /**
     * Registered on a CFragment by listen: pause on pause, release on destroy, add the back
     * handler again on resume while in full screen, and follow rotation.
     */
    private CFragment.FragmentEvent fragmentEvent = new CFragment.FragmentEvent() {
        @Override
        public void onResume() {
            if (mBtnScreen.isSelected()) {
                setFullBackPressed();
            }
        }

        @Override
        public void onPause() {
            pause();
        }

        @Override
        public void onDestroy() {
            destroy();
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            CFragment.FragmentEvent.super.onConfigurationChanged(newConfig);
            // The orientation comes from the resources, not from newConfig; any value other than
            // portrait or landscape leaves the layout as it is.
            int orientation = getResources().getConfiguration().orientation;
            switch (orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    normalScreen();
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    fullScreen();
                    break;
            }
        }
    };


    /**
     * All three constructors run init; attrs is null for a view built in code, so the XML flags
     * keep their defaults.
     */
    public CPlayView(Context context) {
        super(context);
        init(context, null);
    }

    public CPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    /**
     * Fits the video into width × height and keeps its aspect ratio, by filling either the full
     * height or the full width; the cover gets the same size. It reads the video size from the
     * player.
     */
    private void centerPlayer(final int width, final int height) {
        int videoWidth = mPlayer.getVideoWidth();
        int videoHeight = mPlayer.getVideoHeight();

        float viewRatio = (float) (width * 1d / height);
        float videoRatio = (float) (videoWidth * 1d / videoHeight);


        boolean scaleWidth = false;
        boolean scaleHeight = false;

        // Wide area: fill the height for a portrait video or one no wider than the area, otherwise
        // the width. Tall area: fill the height only for a portrait video narrower than the area.
        // Square area: fill the height for a portrait video.
        if (width > height) {
            if (isPortraitVideo || !(videoRatio > viewRatio)) {
                scaleHeight = true;
            } else {
                scaleWidth = true;
            }
        } else if (width < height) {
            if (isPortraitVideo && videoRatio < viewRatio) {
                scaleHeight = true;
            } else {
                scaleWidth = true;
            }
        } else {
            if (isPortraitVideo) {
                scaleHeight = true;
            } else {
                scaleWidth = true;
            }
        }


        ViewGroup.LayoutParams lpVideoSize = mTrVideo.getLayoutParams();
        if (scaleHeight) {
            // Example: area 1920×1080, video 720×1280 (portrait) gives width 1080/1280×720 = 607
            // and height 1080.
            lpVideoSize.width = (int) (height * 1d / videoHeight * videoWidth);
            lpVideoSize.height = height;
        }
        if (scaleWidth) {
            // Example: area 1080×608, video 1920×1080 (wider ratio) gives width 1080 and height
            // 1080×1080/1920 = 607.
            lpVideoSize.width = width;
            lpVideoSize.height = (int) (videoHeight * (width * 1d / videoWidth));
        }

        mTrVideo.setLayoutParams(lpVideoSize);

        // The cover takes the video's size, so the paused snapshot lines up with the frame.
        ViewGroup.LayoutParams CoverLP = mIvCover.getLayoutParams();
        CoverLP.width = lpVideoSize.width;
        CoverLP.height = lpVideoSize.height;
        mIvCover.setLayoutParams(CoverLP);

    }

    /**
     * Runs on completion and also from onPrepared to reset the controls: bar max is the duration
     * in ms, progress is 0, and both labels show the total. Example: 125,000 ms gives
     * formatDuration(125) on both.
     */
    private void complete() {
        mBtnPlay.setSelected(false);
        int duration = mPlayer.getDuration();

        mSeekBar.setMax(duration);
        mSeekBar.setProgress(0);
        mTvDuration.setText(DateUtils.formatDuration(duration / 1000));
        mTvTime.setText(mTvDuration.getText().toString());

        // From onPrepared the state is still Preparing here, so this start only hides the
        // controls; the real start follows in onPrepared.
        if (replay) {
            start();
        } else {
            // An empty coverUrl leaves the cover as it is, because setCover(String) returns early.
            setCover(coverUrl);
            mVwController.setVisibility(justPlayMode ? GONE : VISIBLE);
        }
    }

    /**
     * Reads the two XML flags, inflates the layout, wires the controls and creates the first
     * player; the player gets its surface once the texture is ready.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CPlayView);
            autoPlayInWifi = ta.getBoolean(R.styleable.CPlayView_autoPlayInWifi, autoPlayInWifi);
            replay = ta.getBoolean(R.styleable.CPlayView_replay, replay);
            ta.recycle();
        }

        addView(ViewUtil.inflate(R.layout.lyo_play_view, null));
        mTrVideo = findViewById(R.id.trv_core_player);
        mTrVideo.setSurfaceTextureListener(this);
        mIvCover = findViewById(R.id.iv_core_cover);
        mVwController = findViewById(R.id.lyo_core_controller);
        mVwLoading = findViewById(R.id.lyo_core_loading);
        mTvLoading = findViewById(R.id.tv_core_loading);
        mBtnPlay = findViewById(R.id.btn_core_play);
        // The play button goes through the listener's pauseClick or playClick, so a custom
        // listener can intercept it; a released (null) player throws here and the exception is
        // only logged.
        setPlayClick(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (mPlayer.isPlaying()) {
                        playerEventListener.pauseClick();
                    } else {
                        playerEventListener.playClick();
                    }
                } catch (Exception e) {
                    Logger.logThrowable(CPlayView.class, e);
                }
            }
        });

        mBtnVolume = findViewById(R.id.btn_core_volume);
        mBtnVolume.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The selected flag is the muted state: selected means volume 0.
                    mBtnVolume.setSelected(!mBtnVolume.isSelected());
                    if (mBtnVolume.isSelected()) {
                        closeVolume();
                    } else {
                        openVolume();
                    }
                } catch (Exception e) {
                    Logger.logThrowable(CPlayView.class, e);
                }
            }
        });


        // The listener hears every tap, even in justPlayMode, before the controller is shown.
        findViewById(R.id.lyo_core_shade).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    playerEventListener.onScreenClick();

                    if (justPlayMode) return;

                    clickDown = System.currentTimeMillis();
                    mVwController.setVisibility(VISIBLE);
                    mBtnPlay.setVisibility(View.VISIBLE);
                    if (isPlaying()) {
                        // hide the controller again unless the screen was tapped in the meantime
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Each tap moves clickDown forward, so only the task from the
                                // latest tap hides. Example: taps at 0 and 3000 ms; the first task
                                // runs at 4000 and sees 0 < 3000, so it keeps the controller; the
                                // second runs at 7000 and sees 3000 ≥ 3000, so it hides.
                                if (System.currentTimeMillis() - controllerDismissTime >= clickDown) {
                                    mVwController.setVisibility(GONE);
                                    mBtnPlay.setVisibility(View.GONE);
                                }
                            }
                        }, controllerDismissTime);
                    }
                } catch (Exception e) {
                    Logger.logThrowable(CPlayView.class, e);
                }

            }
        });

        mTvTime = findViewById(R.id.tv_core_time);
        mTvDuration = findViewById(R.id.tv_core_duration);
        mSeekBar = findViewById(R.id.skb_core_progress);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Seeks once, when the drag ends; seekTo also resumes playback.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    seekTo(seekBar.getProgress());
                } catch (Exception e) {
                    Logger.logThrowable(CPlayView.class, e);
                }
            }
        });

        mBtnScreen = findViewById(R.id.btn_core_screen);
        mBtnScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // It needs a parent to detach from and a fragment from listen for the root
                    // view.
                    if (getParent() == null || fragment == null) return;


                    // The selected flag is the full-screen state, also read by the resume hook and
                    // the back handler.
                    mBtnScreen.setSelected(!mBtnScreen.isSelected());
                    if (mBtnScreen.isSelected()) {
                        fullScreen();
                    } else {
                        normalScreen();
                    }
                } catch (Exception e) {
                    Logger.logThrowable(CPlayView.class, e);
                }
            }
        });


        // The surface comes later, from onSurfaceTextureAvailable.
        newPlayer();
    }

    //////////////////////////////////////
    /// player life
    /////////////////////////////////////

    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        /** 当MediaPlayer对象调用prepareAsyncper方法后，即缓冲完成后，会触发该方法 */
        @Override
        public void onPrepared(MediaPlayer mp) {
            playerEventListener.onPrepared();
        }
    };

    /**
     * Every player callback below reads playerEventListener when the event fires, so a listener
     * set later also receives events from a player that already exists.
     */
    private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            playerEventListener.onBufferingUpdate(mp, percent);
        }
    };

    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            playerEventListener.onCompletion();
        }
    };

    private MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mediaPlayer, int i, int i1) {
            playerEventListener.onVideoSizeChanged(mediaPlayer, i, i1);
        }
    };

    private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            return playerEventListener.onError(mediaPlayer, what, extra);
        }
    };

    /**
     * Builds a player with the music stream and the forwarding callbacks only; its source comes
     * from prepare and its surface from the texture listener or renewPlayer.
     */
    private void newPlayer() {
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnPreparedListener(onPreparedListener);
        mPlayer.setOnBufferingUpdateListener(onBufferingUpdateListener);
        mPlayer.setOnCompletionListener(onCompletionListener);
        mPlayer.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
        mPlayer.setOnErrorListener(onErrorListener);
    }

    /**
     * Does nothing for an empty path. The loading overlay shows only for paths starting with
     * "http", and buffering updates hide it. On an exception it only logs, and the state stays as
     * it was.
     */
    private void prepare() {
        try {
            if (TextUtils.isEmpty(videoPath)) return;

            // A player that had an earlier source takes a new one only after reset.
            mPlayer.reset();
            mPlayer.setDataSource(videoPath);
            mPlayer.prepareAsync();
            if (videoPath.startsWith("http")) {
                mVwLoading.setVisibility(VISIBLE);
            }
            state = State.Preparing;
        } catch (Exception e) {
            Logger.logThrowable(CPlayView.class, e);
        }


    }

    /**
     * Releases the current player through the listener's onDestroy, builds a new one and takes the
     * same source again. It prepares right away only if the Wi-Fi auto-play rule holds; otherwise
     * the next start prepares it from state None.
     */
    private void renewPlayer() {
        if (mPlayer != null) {
            destroy();
        }
        newPlayer();
        // The new player shows on the texture that the old one drew on.
        if (mTrVideo.isAvailable()) {
            mPlayer.setSurface(new Surface(mTrVideo.getSurfaceTexture()));
        }
        String path = videoPath;

        // setSource skips a path equal to videoPath, so clearing it makes the same path count as
        // new.
        videoPath = null;

        // The next start resumes from the last pause point.
        pausePosition = errorPosition;
        setSource(path);
    }

    /**
     * Adds a back callback tied to the fragment's lifecycle, only while in full screen, after
     * listen, and when the activity is a BaseActivity.
     */
    private void setFullBackPressed() {

        if (mBtnScreen.isSelected() && fragment != null && fragment.getActivity() instanceof BaseActivity) {
            final OnBackPressedDispatcher dispatcher = fragment.requireActivity().getOnBackPressedDispatcher();
            dispatcher.addCallback(fragment, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    // Used once: it leaves full screen, or passes the back press on when the
                    // screen button already left it.
                    remove();
                    if (mBtnScreen.isSelected()) {
                        mBtnScreen.performClick();
                    } else {
                        dispatcher.onBackPressed();
                    }
                }
            });
        }
    }


    /**
     * A player created before the texture existed gets its surface here; if the player is null,
     * the exception is only printed.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        try {
            mPlayer.setSurface(new Surface(surfaceTexture));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {

        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    /**
     * Sets left and right gain to 1.0; closeVolume sets 0.0, which mutes without pausing.
     */
    public void openVolume() {
        mPlayer.setVolume(1, 1);
    }


    public void closeVolume() {
        mPlayer.setVolume(0, 0);
    }


    /**
     * Moves this view into parent, sized to the parent's current width and height, and fits the
     * video to that size; a parent not yet laid out gives 0×0.
     */
    public void attach(ViewGroup parent) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }

        // A view made in code has no layout params until it is added.
        ViewGroup.LayoutParams layoutParams = getLayoutParams() != null ? getLayoutParams() : new ViewGroup.LayoutParams(0, 0);
        viewWidth = parent.getWidth();
        viewHeight = parent.getHeight();

        layoutParams.width = viewWidth;
        layoutParams.height = viewHeight;

        centerPlayer(viewWidth, viewHeight);

        setLayoutParams(layoutParams);
        parent.addView(this);
    }

    /**
     * The default listener stops, resets and releases the player and sets it to null; a later
     * start builds a new one.
     */
    public void destroy() {
        playerEventListener.onDestroy();
    }

    public void dismissCover() {
        mIvCover.setVisibility(GONE);
    }

    /**
     * Turning it off shows nothing at once; the controls come back on the next tap.
     */
    public void enableJustPlayMode(boolean enabled) {
        justPlayMode = enabled;
        if (enabled) {
            mVwController.setVisibility(GONE);
            mBtnPlay.setVisibility(GONE);
        }
    }

    /**
     * Detaches from the current parent, keeps it in mVgParent and adds itself to the content view
     * at full size. A landscape video turns the view 90° with width and height swapped. Without
     * listen, mVwRoot is null and the exception is printed before the view moves.
     */
    public void fullScreen() {

        try {
            if (getParent() == null) return;
            mVgParent = (ViewGroup) getParent();

            ViewGroup.LayoutParams lp = getLayoutParams();
            // This inner size, taken before the switch, is what normalScreen restores.
            viewWidth = getChildAt(0).getWidth();
            viewHeight = getChildAt(0).getHeight();

            int videoWidth;
            int videoHeight;
            if (!isPortraitVideo) {
                // landscape video: rotate the view to fill the screen sideways
                setRotation(90);

                lp.width = mVwRoot.getHeight();
                lp.height = mVwRoot.getWidth();


                // Rotation is about the center, so the view is shifted to put its center on the
                // content's center. Example: content 1080×2280 gives lp 2280×1080, translationX
                // −600 and translationY +600.
                setTranslationX(-(lp.width - lp.height) / 2);
                setTranslationY(-(lp.height - lp.width) / 2);

                videoWidth = mVwRoot.getHeight();
                videoHeight = mVwRoot.getWidth();

            } else {
                lp.width = mVwRoot.getWidth();
                lp.height = mVwRoot.getHeight();

                videoWidth = mVwRoot.getWidth();
                videoHeight = mVwRoot.getHeight();
            }

            centerPlayer(videoWidth, videoHeight);


            setLayoutParams(lp);
            mVwDecor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

            ((ViewGroup) getParent()).removeView(this);
            mVwRoot.addView(this);

            // A back press then leaves full screen instead of leaving the screen.
            setFullBackPressed();


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns 0 until prepared, so it never asks the player for a position before then.
     */
    public int getCurrentPosition() {
        if (state != State.Prepared) return 0;
        return mPlayer.getCurrentPosition();
    }

    /**
     * The mapping value is the video path; setMappingValue goes through setSource with the same
     * filtering.
     */
    @Override
    public String getMappingValue() {
        return videoPath;
    }

    public PlayerEventListener getPlayerEventListener() {
        return playerEventListener;
    }

    public boolean isPlaying() {
        return state == State.Prepared && mPlayer.isPlaying();
    }

    /**
     * An earlier binding is undone first. The fragment has to be attached, since its activity's
     * window gives the decor and content views. The interceptor list is captured now and written
     * back when leaving full screen.
     */
    public void listen(Fragment fragment) {
        if (fragment == null) return;
        cancelListen();
        this.fragment = fragment;

        mVwDecor = fragment.getActivity().getWindow().getDecorView();
        mVwRoot = mVwDecor.findViewById(android.R.id.content);

        if (fragment.getActivity() instanceof BaseActivity) {
            backPressedListener = ((BaseActivity) fragment.getActivity()).getBackPressInterceptors();
        }

        if (fragment instanceof CFragment) {
            ((CFragment) fragment).addFragmentEvent(fragmentEvent);
        }
    }

    /**
     * Undoes listen. Because mVgParent is cleared, normalScreen does nothing until the next
     * fullScreen.
     */
    public void cancelListen() {
        if (fragment == null) return;
        mVgParent = null;
        mVwDecor = null;
        mVwRoot = null;

        if (fragment.getActivity() instanceof BaseActivity) {
            ((BaseActivity) fragment.getActivity()).setBackPressInterceptors(backPressedListener);
        }
        if (fragment instanceof CFragment) {
            ((CFragment) fragment).removeFragmentEvent(fragmentEvent);
        }
        fragment = null;
    }

    /**
     * Needs listen() for the decor view and a prior fullScreen for the saved parent; without
     * that parent it does nothing.
     */
    public void normalScreen() {
        try {
            // Returns early while mVgParent is null.
            if (mVgParent == null) return;
            mVwDecor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            ((ViewGroup) getParent()).removeView(this);

            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.width = viewWidth;
            layoutParams.height = viewHeight;
            setLayoutParams(layoutParams);

            // Only landscape videos were rotated and shifted, so only they are reset.
            if (!isPortraitVideo) {
                setRotation(0);
                setTranslationX(0);
                setTranslationY(0);
            }

            centerPlayer(viewWidth, viewHeight);

            // The view is appended to the saved parent's children.
            mVgParent.addView(this);

            if (fragment != null && fragment.getActivity() instanceof BaseActivity) {
                ((BaseActivity) fragment.getActivity()).setBackPressInterceptors(backPressedListener);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void pause() {
        playerEventListener.onPause();
    }

    /**
     * Any non-negative position is ignored before Prepared. Once prepared, it seeks and then calls
     * start; clearing pausePosition keeps onStart from seeking again.
     */
    public void seekTo(int msec) {
        if (state != State.Prepared && msec >= 0) {
            return;
        }
        pausePosition = 0;
        mPlayer.seekTo(msec);
        start();
    }

    public void setAutoPlayInWifi(boolean auto) {
        autoPlayInWifi = auto;
    }

    /**
     * The cover shows at once unless the player is playing; onPause passes the frame from snapshot
     * here.
     */
    public void setCover(Bitmap cover) {
        mIvCover.setImageBitmap(cover);
        showCover();
    }

    /**
     * An empty value is ignored; a valid one is kept, so complete() can show it again at the end.
     */
    public void setCover(String cover) {
        if (TextUtils.isEmpty(cover)) return;
        coverUrl = cover;
        mIvCover.loadFromUrl(cover);
        showCover();
    }

    @Override
    public void setMappingValue(String url) {
        setSource(url);
    }

    public void setPlayClick(OnClickListener clickListener) {
        mBtnPlay.setOnClickListener(clickListener);
    }

    /**
     * Field initializers run before the constructor body, so this listener exists when init wires
     * the controls.
     */
    private PlayerEventListener playerEventListener = new PlayerEventListener(this);

    /**
     * Binds the listener to this view; the public no-argument constructor leaves playView null
     * until this call.
     */
    public void setPlayerEventListener(PlayerEventListener playerEventListener) {
        this.playerEventListener = playerEventListener;
        this.playerEventListener.setPlayView(this);
    }

    /**
     * An empty path or the current path is ignored. A new path resets the state to None, so the
     * next start prepares it. It prepares at once only for auto-play on Wi-Fi, and prepare resets
     * the old source.
     */
    public void setSource(String path) {
        if (TextUtils.isEmpty(path) || path.equals(videoPath)) {
            return;
        }

        videoPath = path;
        state = State.None;

        if (autoPlayInWifi && AppUtils.isWifiEnabled2(getContext())) {
            prepare();
        }
    }


    /**
     * The cover stays hidden while playing.
     */
    public void showCover() {
        if (mPlayer.isPlaying()) return;
        mIvCover.setVisibility(VISIBLE);
    }

    /**
     * The current video frame as drawn on the texture.
     */
    public Bitmap snapshot() {
        return mTrVideo.getBitmap();
    }

    public void start() {
        playerEventListener.onStart();
    }


    /**
     * Acts only on a playing player; onDestroy follows it with reset and release.
     */
    public void stop() {
        setKeepScreenOn(false);
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
        }
    }

    public static class PlayerEventListener {

        private CPlayView playView;

        public PlayerEventListener() {
        }

        private PlayerEventListener(CPlayView playView) {
            this.playView = playView;
        }

        /**
         * While playing, an unchanged position since the last update shows the overlay and a moved
         * one hides it. Example: 5000 then 5000 shows it; 5000 then 5400 hides it. 100 percent
         * hides it in any case.
         */
        @CallSuper
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            try {
                if (playView.mPlayer.isPlaying()) {
                    playView.mVwLoading.setVisibility(playView.currentPosition == playView.mPlayer.getCurrentPosition() ? View.VISIBLE : View.GONE);
                    playView.currentPosition = playView.mPlayer.getCurrentPosition();
                }
                playView.mTvLoading.setText(percent + "");
                if(percent==100){
                    playView.mVwLoading.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Logger.logThrowable(CPlayView.class, e);
            }
        }

        @CallSuper
        public void onCompletion() {
            try {
                playView.complete();
            } catch (Exception e) {
                Logger.logThrowable(CPlayView.class, e);
            }
        }

        /**
         * Setting the player to null marks it released: onStart then rebuilds it, and a second
         * call does nothing.
         */
        @CallSuper
        public void onDestroy() {
            if (playView.mPlayer != null) {
                playView.stop();
                playView.mPlayer.reset();
                playView.mPlayer.release();
                playView.mPlayer = null;
            }
        }

        public void onScreenClick() {

        }

        public void onVideoSizeChanged(MediaPlayer mediaPlayer, int i, int i1) {

        }

        /**
         * Rebuilds the player on the same path, which then resumes from errorPosition.
         */
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            playView.renewPlayer();
            return false;
        }

        /**
         * Acts only while playing: it records the position in both pause fields, stops the ticking
         * handler and shows the current frame as the cover. The nested onPause finds the player
         * paused and returns.
         */
        public void onPause() {
            if (playView.mPlayer != null && playView.mPlayer.isPlaying()) {
                playView.setKeepScreenOn(false);
                playView.mBtnPlay.setSelected(false);
                playView.mPlayer.pause();
                playView.pausePosition = playView.errorPosition = playView.mPlayer.getCurrentPosition();
                playView.timeProgressHandler.removeMessages(0);

                playView.setCover(playView.snapshot());
                playView.playerEventListener.onPause();
                playView.mBtnPlay.setVisibility(View.VISIBLE);
                if (playView.showCoverWhenPause)
                    playView.mIvCover.setVisibility(View.VISIBLE);

            }
        }

        /**
         * Records the view size, decides portrait from the video size, fits the video and resets
         * the controls. Prepared is set after complete(), so a replay start there does not start
         * playback early.
         */
        @CallSuper
        public void onPrepared() {
            try {
                playView.viewWidth = playView.getWidth();
                playView.viewHeight = playView.getHeight();
                playView.isPortraitVideo = playView.mPlayer.getVideoWidth() < playView.mPlayer.getVideoHeight();

                playView.centerPlayer(playView.viewWidth, playView.viewHeight);

                playView.complete();

                playView.state = State.Prepared;
                playView.start();
            } catch (Exception e) {
                Logger.logThrowable(CPlayView.class, e);
            }
        }

        /**
         * A null player is rebuilt; None prepares, and onPrepared calls start again; Preparing
         * only hides the controls; Prepared and paused starts, ticks and resumes. Example: paused
         * at 42,000 ms means pausePosition 42000, then seekTo(42000) after start clears it.
         */
        @CallSuper
        public void onStart() {
            if (playView.mPlayer == null) {
                playView.renewPlayer();
            } else {

                playView.mBtnPlay.setSelected(true);
                playView.mBtnPlay.setVisibility(View.GONE);
                playView.mVwController.setVisibility(View.GONE);
                playView.dismissCover();

                if (playView.state == State.None) {
                    playView.prepare();
                } else if (playView.state == State.Prepared) {
                    if (!playView.mPlayer.isPlaying()) {

                        playView.setKeepScreenOn(true);

                        playView.mPlayer.start();
                        playView.timeProgressHandler.sendEmptyMessage(0);

                        if (playView.pausePosition > 0) {
                            playView.seekTo(playView.pausePosition);
                        }

                        // The player is already playing, so this nested call changes nothing.
                        playView.playerEventListener.onStart();
                    }
                }
            }
        }

        /**
         * Hooks that subclasses can use to react to the play button before the default pause or
         * start.
         */
        @CallSuper
        public void pauseClick() {
            playView.pause();
        }

        @CallSuper
        public void playClick() {
            playView.start();
        }


        public void setPlayView(CPlayView playView) {
            this.playView = playView;
        }
    }
}
