/*
 * Full-screen pager over photoPaths, starting at initialIndex and loading each page from a URL or
 * from disk according to type. Callers set the paths, type and index through the setters before
 * onCreate. onCreate builds the adapter, and the "notify_create" notification fills it. Each bound
 * page's CImageView is kept in loadedImages by position until the pager destroys that page or the
 * fragment is destroyed, and then its PhotoViewAttacher is cleared. A tap closes the viewer, and
 * when saveEnabled is set, a long press offers to save the image.
 */
package com.belmero.baselibrary.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.belmero.baselibrary.R;
import com.belmero.baselibrary.dialog.ConfirmDialog2;

import entities.NotifyUpdateEntity;

import java.util.List;

import obj.CApplication;
import obj.CPagerAdapter;

import uk.co.senab.photoview.PhotoViewAttacher;

import view.CImageView;
import view.CViewPager;

// 查看大图
public class PhotoViewFgm extends BaseFragment {
    private List<String> photoPaths;

    private CPagerAdapter<String> pagerAdapter;
    private CViewPager viewPager;
    /**
     * setupPager passes these to setLimitEnabled and setRecycleEnabled; nothing in this class
     * changes them from true.
     */
    private boolean swipeEnabled = true, loopEnabled = true;
    /**
     * initialIndex is applied in refreshPager with setCurrentItem and no smooth scroll.
     */
    public int initialIndex = 0;
    public boolean saveEnabled = true;
    private Type type = Type.Url;
    /**
     * Page position to the image bound there; bindView adds entries and the destroy listener or
     * onDestroy removes them.
     */
    private SparseArray<CImageView> loadedImages = new SparseArray<>();
    /**
     * Read once in initView, so it only has an effect when set before the view is built.
     */
    private boolean topHidden = false;

    public enum Type {
        Url,
        Disk
    }

    @Override
    public void onNotifyUpdate(NotifyUpdateEntity entity) {
        try {
            super.onNotifyUpdate(entity);
            String notifyTag = entity.getNotifyTag();
            // Only "notify_create" passes this filter and fills the pager.
            char c = 65535;
            int hashCode = notifyTag.hashCode();
            if (hashCode != -107220302) {
                c = 65535;
            } else if (notifyTag.equals("notify_create")) {
                c = 0;
            }
            if (c != 0) {
                return;
            }
            refreshPager();
        } catch (Exception e2) {
            handleException(e2);
        }
    }

    private void setupPager() {
        // The adapter reads photoPaths by the page position it is given, so refreshPager must add
        // the same list in the same order.
        this.pagerAdapter = new CPagerAdapter<String>(CApplication.appContext, R.layout.cell_photo_view) {

            @Override
            public void bindView(ViewGroup viewGroup, final View view, int i) {

                final CImageView cImageView = (CImageView) view.findViewById(R.id.iv_app_photo);
                final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pb_app);
                final String item = PhotoViewFgm.this.photoPaths.get(i);
                cImageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

                    @Override // uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener
                    public void onViewTap(View view, float f, float f2) {
                        PhotoViewFgm.this.finish();
                    }
                });
                if (PhotoViewFgm.this.saveEnabled) {
                    // A long press asks for confirmation and then saves the image under the
                    // current time in milliseconds as its name. It returns false, so the press is
                    // not consumed.
                    cImageView.setOnViewLongClickListener(new View.OnLongClickListener() {

                        @Override // android.view.View.OnLongClickListener
                        public boolean onLongClick(View view) {
                            ConfirmDialog2.show(PhotoViewFgm.this.getActivity(), PhotoViewFgm.this.getString(R.string.str_constant_photo_save), new View.OnClickListener() {

                                @Override // android.view.View.OnClickListener
                                public void onClick(View view) {
                                    if (cImageView.saveToDisk(System.currentTimeMillis() + "")) {
                                        PhotoViewFgm.this.showWarningRes(R.string.str_constant_photo_save_success);
                                    } else {
                                        PhotoViewFgm.this.showMessageRes(R.string.str_constant_photo_save_fail);
                                    }
                                }
                            }).showWithAnimation();
                            return false;
                        }
                    });
                }
                view.setOnClickListener(new View.OnClickListener() {

                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        PhotoViewFgm.this.finish();
                    }
                });
                cImageView.setLoadImageCallback(new CImageView.LoadImageCallback() {

                    @Override // view.CImageView.LoadImageCallback
                    public void onBefore() {
                        // Progress bar changes go through runOnUiThread, so they run on the UI
                        // thread whichever thread calls back. onVisibilityChanged is called
                        // directly.
                        PhotoViewFgm.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        });
                        PhotoViewFgm.this.onVisibilityChanged(true);
                    }

                    @Override // view.CImageView.LoadImageCallback
                    public void onFail() {
                        PhotoViewFgm.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                        PhotoViewFgm.this.onVisibilityChanged(false);
                    }

                    @Override // view.CImageView.LoadImageCallback
                    public void onSuccess(View view, Bitmap bitmap) {
                        PhotoViewFgm.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                        // Refreshes the attacher after the bitmap arrives so zoom and pan work on
                        // the new image.
                        cImageView.getPhotoViewAttacher().update();
                        PhotoViewFgm.this.onVisibilityChanged(false);
                    }
                });
                if (PhotoViewFgm.this.type == Type.Url) {
                    cImageView.loadFromUrl(item);
                } else if (PhotoViewFgm.this.type == Type.Disk) {
                    cImageView.loadLocalBitmap(item);
                }
                PhotoViewFgm.this.loadedImages.append(i, cImageView);
            }
        };
        this.pagerAdapter.setRecycleEnabled(this.loopEnabled);
        this.pagerAdapter.setLimitEnabled(this.swipeEnabled);
        // The indexOfKey check skips positions that were never bound, so only pages that were
        // bound get their attacher cleared.
        this.pagerAdapter.setListener(new CPagerAdapter.OnItemDestroyListener() {

            @Override // obj.CPagerAdapter.OnItemDestroyListener
            public void onItemDestroy(int i, Object obj) {
                if (PhotoViewFgm.this.loadedImages.indexOfKey(i) > -1) {
                    ((CImageView) PhotoViewFgm.this.loadedImages.get(i)).clearPhotoViewAttacher();
                    PhotoViewFgm.this.loadedImages.remove(i);
                }
            }
        });
        this.viewPager.setAdapter(this.pagerAdapter);
    }

    private void refreshPager() {
        // Paths are appended without clearing the adapter. With an empty list, the pager is
        // neither notified nor moved.
        for (String str : this.photoPaths) {
            this.pagerAdapter.addItem(str);
        }
        if (this.pagerAdapter.getCount() != 0) {
            this.pagerAdapter.notifyDataSetChanged();
            this.viewPager.setCurrentItem(this.initialIndex, false);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        this.viewPager = (CViewPager) findViewById(R.id.vp_app_photoView);
        findViewById(R.id.lyo_app_top).setVisibility(this.topHidden ? android.view.View.GONE : android.view.View.VISIBLE);
        CImageView.clearThread();
    }

    public void setTopHidden(boolean z) {
        this.topHidden = z;
    }

    public void setInitialIndex(int i) {
        this.initialIndex = i;
    }

    public void setPhotoPaths(List<String> list) {
        this.photoPaths = list;
    }

    public void setType(Type type2) {
        this.type = type2;
    }

    @Override
    public void onCreate(Bundle bundle) {
        List<String> list = this.photoPaths;
        if (list == null) {
            finish();
        }
        setContentView(R.layout.lyo_photo_view_fgm);
        super.onCreate(bundle);
        Type type2 = this.type;
        if (type2 == Type.Disk || type2 == Type.Url) {
            setupPager();
        }
    }

    @Override
    public void onDestroy() {
        // Clears the attacher of every page still tracked, walking the keys with keyAt, before the
        // map is emptied.
        for (int i = 0; i < this.loadedImages.size(); i++) {
            this.loadedImages.get(this.loadedImages.keyAt(i)).clearPhotoViewAttacher();
        }
        this.loadedImages.clear();
        System.gc();
        System.runFinalization();
        super.onDestroy();
    }
}
