/*
 * Lets the user browse the device's photos grouped by directory and pick up to maxSelectCount of
 * them. It returns the picked paths to the caller as "result_ok", or sends "result_cancel". In
 * onCreate and on the "notify_create" notification, refreshGallery scans the directories through
 * PhotoScanner and fills the directory list. It then shows the photos of the "camera" directory,
 * or of the first directory, in a three-column grid. The grid cells and the top-bar listener share
 * selectedPhotos and selectedCountView, and a cell can be selected only after its bitmap has
 * loaded. Tapping a thumbnail opens PhotoViewFgm on the paths of the current directory.
 */
package com.belmero.baselibrary.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.belmero.baselibrary.R;

import entities.NotifyUpdateEntity;
import entities.PhotoDirectory;

import java.util.ArrayList;
import java.util.List;

import obj.CApplication;
import obj.CRecyclerAdapter;
import obj.ViewHolder;

import utils.AnimHelper;
import utils.PhotoScanner;

import view.CImageView;
import view.CRecyclerView;
import view.CTextView;

// 相册选择图片
public class PhotoGalleryFgm extends BaseFragment {
    /**
     * With the default 0, every pick in a grid cell is refused, because size() >= 0 always holds,
     * so callers must set a limit through setMaxSelectCount.
     */
    private int maxSelectCount = 0; // 最大选择数
    private CRecyclerView directoryList, photoGrid;
    private CTextView selectedCountView;
    /**
     * loadDirectories replaces this on each refresh; findCameraDirectory reads element 0, so it is
     * only reached after refreshGallery has checked that the list is not empty.
     */
    private List<PhotoDirectory> directories;
    private CRecyclerAdapter<PhotoDirectory> directoryAdapter;
    /**
     * Created on the first showPhotos call and reused after that; each directory switch clears it
     * and refills it.
     */
    private CRecyclerAdapter<String> photoAdapter;
    /**
     * Paths in the order they were picked, shared by the cell handlers that add and remove them
     * and by the confirm button that sends them. Each refresh replaces it with an empty list, so
     * picks never survive a "notify_create".
     */
    private ArrayList<String> selectedPhotos;
    /**
     * One listener serves the back button, the confirm text and the directory toggle, dispatching
     * on view id; every branch does nothing while isBusy() is true.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            try {
                int id = view.getId();
                if (id == R.id.btn_app_topbar_left) {
                    if (PhotoGalleryFgm.this.isBusy()) {
                        return;
                    }
                    // The caller gets "result_cancel" with no data before the fragment closes.
                    PhotoGalleryFgm.this.sendNotifyResult("result_cancel", null);
                    PhotoGalleryFgm.this.finish();
                } else if (id == R.id.btn_app_topbar_right_txt) {
                    if (PhotoGalleryFgm.this.isBusy()) {
                        return;
                    }
                    // Confirm only succeeds for a count from 1 to maxSelectCount. For example,
                    // with a limit of 9, no picks shows the tip, 3 picks sends those 3 paths and
                    // finishes, and 10 picks shows the limit message.
                    if (PhotoGalleryFgm.this.selectedPhotos.size() == 0) {
                        PhotoGalleryFgm photoGalleryFgm = PhotoGalleryFgm.this;
                        photoGalleryFgm.showSuccessMsg(photoGalleryFgm.getString(R.string.str_constant_photo_tips));
                    } else if (PhotoGalleryFgm.this.selectedPhotos.size() > PhotoGalleryFgm.this.maxSelectCount) {
                        PhotoGalleryFgm photoGalleryFgm2 = PhotoGalleryFgm.this;
                        photoGalleryFgm2.showSuccessMsg(photoGalleryFgm2.getString(R.string.str_constant_photo_select, photoGalleryFgm2.maxSelectCount));
                    } else {
                        PhotoGalleryFgm photoGalleryFgm3 = PhotoGalleryFgm.this;
                        photoGalleryFgm3.sendNotifyResult("result_ok", photoGalleryFgm3.selectedPhotos);
                        PhotoGalleryFgm.this.finish();
                    }
                } else if (id == R.id.btnChoice) {
                    if (PhotoGalleryFgm.this.isBusy()) {
                        return;
                    }
                    // Toggles the directory list: it slides in while GONE and slides out
                    // otherwise. refreshGallery sets it to GONE, so the first tap after a refresh
                    // shows it.
                    if (PhotoGalleryFgm.this.directoryList != null) {
                        if (PhotoGalleryFgm.this.directoryList.getVisibility() == View.GONE) {
                            AnimHelper.slideInFromBottom(PhotoGalleryFgm.this.directoryList);
                        } else {
                            AnimHelper.slideOutToBottom(PhotoGalleryFgm.this.directoryList);
                        }
                    }
                }
            } catch (Exception e2) {
                PhotoGalleryFgm.this.handleException(e2);
            }
        }
    };

    @Override
    public void onNotifyUpdate(NotifyUpdateEntity entity) {
        try {
            super.onNotifyUpdate(entity);
            String notifyTag = entity.getNotifyTag();
            // c stays 65535 unless the tag's hash equals the constant and the tag equals
            // "notify_create"; any other tag returns without refreshing.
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
            refreshGallery();
        } catch (Exception e2) {
            handleException(e2);
        }
    }

    /**
     * Brackets the rebuild between onVisibilityChanged(true) and onVisibilityChanged(false). An
     * exception in any step skips the closing call and reaches the caller's catch.
     */
    private void refreshGallery() {
        onVisibilityChanged(true);
        this.selectedPhotos = new ArrayList<>();
        // Resets the counter text to the size of the new empty list, which is 0.
        this.selectedCountView.setText(getString(R.string.str_constant_photo_selected, this.selectedPhotos.size()));
        loadDirectories();
        // When the scan finds no directories, the grid and the directory list keep whatever they
        // showed before, because loadDirectories then leaves its adapter untouched.
        if (this.directories.size() > 0) {
            directoryList.setVisibility(View.GONE);
            showPhotos(findCameraDirectory());
        }
        onVisibilityChanged(false);
    }

    /**
     * Scans every directory for a name equal to "camera", ignoring case, and returns the first
     * match. Without a match it falls back to element 0, which throws on an empty list.
     */
    private PhotoDirectory findCameraDirectory() {
        List<PhotoDirectory> list = this.directories;
        PhotoDirectory photoDirectory = list.get(0);
        for (PhotoDirectory photoDirectory2 : list) {
            if (photoDirectory2.directory.equalsIgnoreCase("camera")) {
                return photoDirectory2;
            }
        }
        return photoDirectory;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.lyo_photo_grally_fgm);
        super.onCreate(savedInstanceState);
        try {
            // refreshGallery reads selectedCountView and directoryList, which initView assigns. A
            // failed scan or bind goes to handleException instead of escaping onCreate.
            refreshGallery();
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Read on every pick and at confirm, so it should be set before the user starts picking.
     */
    public void setMaxSelectCount(int maxSelectCount) {
        this.maxSelectCount = maxSelectCount;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(getString(R.string.str_constant_photo));
        this.directoryList = (CRecyclerView) findViewById(R.id.lv_um_photo_directory);
        findViewById(R.id.btnChoice).setOnClickListener(this.clickListener);
        this.selectedCountView = (CTextView) findViewById(R.id.tvAmount);
        this.photoGrid = (CRecyclerView) findViewById(R.id.lv_um_photo);
        // Three fixed columns, built with the application context.
        this.photoGrid.setLayoutManager(new GridLayoutManager(CApplication.appContext, 3));
        // rightTextView and leftButton belong to BaseFragment's top bar; both use clickListener,
        // which tells them apart by id.
        this.rightTextView.setText(getString(R.string.str_constant_confirm));
        this.rightTextView.setVisibility(View.VISIBLE);
        this.rightTextView.setOnClickListener(this.clickListener);
        this.leftButton.setOnClickListener(this.clickListener);
    }

    private void initPhotoAdapter() {
        this.photoAdapter = new CRecyclerAdapter<String>(CApplication.appContext, R.layout.cell_photo_gallery) {

            @Override
            public void setData(final int i, final ViewHolder viewHolder) {

                // The selection marker is hidden on every bind and shown only in onSuccess, so a
                // cell can't be picked before its bitmap is loaded. During a fast fling the bind
                // stops here and no image is requested.
                viewHolder.findView(R.id.v_gallery_choice).setVisibility(View.GONE);

                if (PhotoGalleryFgm.this.photoGrid.getRecyclerViewEvent().isFastFling()) {
                    return;
                }
                // item and i are captured by the callbacks below: item for selection, and i as the
                // start index for the viewer.
                final String item = PhotoGalleryFgm.this.photoAdapter.getItem(i);
                ((CImageView) viewHolder.findView(R.id.civ_gallery_cell)).setLoadImageCallback(new CImageView.LoadImageCallback() {

                    @Override // view.CImageView.LoadImageCallback
                    public void onBefore() {
                    }

                    @Override // view.CImageView.LoadImageCallback
                    public void onFail() {
                    }

                    @Override // view.CImageView.LoadImageCallback
                    public void onSuccess(View view, Bitmap bitmap) {
                        viewHolder.findView(R.id.v_gallery_choice).setVisibility(View.VISIBLE);
                        viewHolder.findView(R.id.civ_gallery_cell).setOnClickListener(new View.OnClickListener() {

                            @Override // android.view.View.OnClickListener
                            public void onClick(View view) {
                                try {
                                    if (PhotoGalleryFgm.this.isBusy()) {
                                        return;
                                    }
                                    PhotoViewFgm photoViewFgm = new PhotoViewFgm();
                                    // Hands the viewer every path of the current directory, so it
                                    // can swipe through them, starting at the tapped position.
                                    // Type.Disk makes it load local bitmaps.
                                    photoViewFgm.setPhotoPaths(PhotoGalleryFgm.this.photoAdapter.getList());
                                    photoViewFgm.setType(PhotoViewFgm.Type.Disk);
                                    photoViewFgm.setInitialIndex(i);
                                    PhotoGalleryFgm.this.startFragment2(photoViewFgm);
                                } catch (Exception e) {
                                    PhotoGalleryFgm.this.handleException(e);
                                }
                            }
                        });
                        viewHolder.findView(R.id.v_gallery_choice).setOnClickListener(new View.OnClickListener() {

                            @Override // android.view.View.OnClickListener
                            public void onClick(View view) {
                                try {
                                    // A selected marker deselects and removes its path; an
                                    // unselected one is added only while the count is below the
                                    // limit. For example, with a limit of 9 and 9 picked, the
                                    // tenth tap shows the limit message and returns before the
                                    // counter is touched.
                                    if (!PhotoGalleryFgm.this.isBusy()) {
                                        if (view.isSelected()) {
                                            view.setSelected(false);
                                            PhotoGalleryFgm.this.selectedPhotos.remove(item);
                                        } else if (PhotoGalleryFgm.this.selectedPhotos.size() >= PhotoGalleryFgm.this.maxSelectCount) {
                                            PhotoGalleryFgm photoGalleryFgm = PhotoGalleryFgm.this;
                                            photoGalleryFgm.showSuccessMsg(photoGalleryFgm.getString(R.string.str_constant_photo_select, PhotoGalleryFgm.this.maxSelectCount));
                                            return;
                                        } else {
                                            view.setSelected(true);
                                            PhotoGalleryFgm.this.selectedPhotos.add(item);
                                        }
                                        PhotoGalleryFgm.this.selectedCountView.setText(PhotoGalleryFgm.this.getString(R.string.str_constant_photo_selected, PhotoGalleryFgm.this.selectedPhotos.size()));
                                    }
                                } catch (Exception e) {
                                    PhotoGalleryFgm.this.handleException(e);
                                }
                            }
                        });
                        // Sets the marker from selectedPhotos, so a reused cell view doesn't keep
                        // the selection state of the path it showed before.
                        if (PhotoGalleryFgm.this.selectedPhotos.contains(item)) {
                            viewHolder.findView(R.id.v_gallery_choice).setSelected(true);
                        } else {
                            viewHolder.findView(R.id.v_gallery_choice).setSelected(false);
                        }
                    }
                });
                ((CImageView) viewHolder.findView(R.id.civ_gallery_cell)).loadLocalBitmap(item);
            }
        };
        this.photoGrid.setAdapter(this.photoAdapter);
    }

    /**
     * Each row shows the directory name, its photo count and its first photo as the cover. get(0)
     * assumes every directory has at least one photo, and a failure is reported through
     * handleException for that row only.
     */
    private void initDirectoryAdapter() {
        this.directoryAdapter = new CRecyclerAdapter<PhotoDirectory>(getActivity(), R.layout.cell_photo_directory) {

            @Override
            public void setData(int i, final ViewHolder viewHolder) {

                try {
                    final PhotoDirectory item = PhotoGalleryFgm.this.directoryAdapter.getItem(i);
                    ((CTextView) viewHolder.findView(R.id.tv_um_mygallery_list_title)).setText(item.getDirectory());
                    ((CTextView) viewHolder.findView(R.id.tv_um_mygallery_list_count)).setText(PhotoGalleryFgm.this.getString(R.string.str_constant_photo_count, item.getPhotoes().size()));
                    ((CImageView) viewHolder.findView(R.id.civ_um_mygallery_list)).loadLocalBitmap(item.getPhotoes().get(0));
                    viewHolder.findView(R.id.lyo_app_content).setOnClickListener(new View.OnClickListener() {

                        @Override // android.view.View.OnClickListener
                        public void onClick(View view) {
                            try {
                                if (PhotoGalleryFgm.this.isBusy()) {
                                    return;
                                }
                                CImageView.clearThread();
                                AnimHelper.slideOutToBottom(PhotoGalleryFgm.this.directoryList);
                                // Picking a directory hides the list and swaps the grid to that
                                // directory's photos. selectedPhotos is not reset, so picks from
                                // other directories are kept and still count toward the limit.
                                PhotoGalleryFgm.this.showPhotos(item);
                            } catch (Exception e) {
                                PhotoGalleryFgm.this.handleException(e);
                            }
                        }
                    });
                } catch (Exception e) {
                    PhotoGalleryFgm.this.handleException(e);
                }
            }
        };
        this.directoryList.setAdapter(this.directoryAdapter);
    }

    /**
     * A new directory adapter is built and attached for every scan that finds at least one
     * directory, so old rows are never mixed with new ones.
     */
    private void loadDirectories() {
        this.directories = PhotoScanner.getPhotoDirectories(getActivity());
        if (this.directories.size() != 0) {
            initDirectoryAdapter();
            for (PhotoDirectory photoDirectory : this.directories) {
                this.directoryAdapter.add(photoDirectory);
            }
            this.directoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The first call creates and attaches the adapter, and later calls clear it. Either way, the
     * directory's whole path list is then added in one call.
     */
    private void showPhotos(PhotoDirectory photoDirectory) {
        CRecyclerAdapter<String> cRecyclerAdapter = this.photoAdapter;
        if (cRecyclerAdapter == null) {
            initPhotoAdapter();
        } else {
            cRecyclerAdapter.clear();
        }
        this.photoAdapter.add(photoDirectory.getPhotoes());
        this.photoAdapter.notifyDataSetChanged();
    }
}
