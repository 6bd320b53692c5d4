/*
 * Wraps the picture selector for a fragment. Setters store crop, ratio, count and GIF options,
 * openGallery2 launches the picker with them, and the chosen paths come back through the
 * fragment's activity result to a PhotoCallback. The constructor hooks the fragment's result
 * events, so an instance must exist before the picker is launched. The companion previews paths
 * that were already chosen.
 */
package com.belmero.baselibrary.logic

import android.app.Activity
import android.content.Intent

import base.BaseFragment

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.belmero.baselibrary.R
import com.belmero.baselibrary.helper.PictureCacheCallbackProvider
import com.belmero.baselibrary.helper.PictureImageEngineProvider

import bind.convert.MathUtils

import utils.FileUtil

import view.CFragment

class PhotoPickLogic(private val fragment: BaseFragment) {
    /**
     * A zero crop width means no cropping, because openGallery2 enables crop only when cropWidth
     * is above zero.
     */
    private var cropWidth = 0
    private var cropHeight = 0
    /**
     * setAspectRatio stores these values reduced; the 1800:1800 default is a 1:1 ratio.
     */
    private var aspectX = 1800
    private var aspectY = 1800
    /**
     * A value above 1 switches the picker to multiple selection.
     */
    private var maxSelectNum = 1
    /**
     * GIF mode turns compression off and allows GIF files.
     */
    private var gifMode = false
    private var mediaType: Int = PictureMimeType.ofImage()
    private var photoCallback: PhotoCallback? = null

    init {
        registerActivityResult()
    }

    companion object PhotoPickHelper {
        /**
         * Every instance uses this same code, so each instance registered on a fragment reacts to
         * a result that carries it.
         */
        private val requestCode = 30000

        // 图片单选，可以进行预览
        fun previewSingle(fragment: BaseFragment, select: String) {
            // A single path, shown from index 0.
            openPreview(fragment, 0, listOf(select))
        }

        // 打开预览界面
        fun openPreview(fragment: BaseFragment, pos: Int, selectList: List<String>) {
            // Each path is wrapped in a LocalMedia with only its path set; list order decides
            // which item pos points at.
            val selResult = ArrayList<LocalMedia>()
            for (mPath: String in selectList) {
                val media: LocalMedia = LocalMedia()
                media.setPath(mPath)
                selResult.add(media)
            }
            PictureSelector.create(fragment)
                    .themeStyle(R.style.picture_default_style) // xml设置主题
                    .isNotPreviewDownload(true) // 预览图片长按是否可以下载
                    .imageEngine(PictureImageEngineProvider.get())
                    .openExternalPreview(pos, selResult)
        }
    }

    /**
     * 当fragment回调activityResult时，进行特殊处理
     */
    private fun registerActivityResult() {
        fragment.addFragmentEvent(object : CFragment.FragmentEvent {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                when (resultCode) {
                    // Results with other request codes are ignored. Any exception while reading a
                    // result is printed, and the callback is not called.
                    Activity.RESULT_OK -> try {
                        if (requestCode == PhotoPickHelper.requestCode) {
                            val localMedius = PictureSelector.obtainMultipleResult(data)
                            val photos: MutableList<String> = ArrayList()
                            for (m in localMedius) {
                                // Path precedence: an item that is only cropped gives its crop
                                // path; any compressed item gives its compressed path, even if it
                                // was also cropped; everything else falls back to the original
                                // path resolved by FileUtil.
                                if (m.isCut && !m.isCompressed) {
                                    // 裁剪过
                                    photos.add(m.cutPath)
                                } else if (m.isCompressed) {
                                    // 压缩过
                                    photos.add(m.compressPath)
                                } else {
                                    // 获取原图
                                    photos.add(FileUtil.getPathFromString(m.path))
                                }
                            }
                            // Called once with all paths in picker order; with no callback set,
                            // the result is dropped.
                            photoCallback?.onPhotosSelected(photos)
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                    Activity.RESULT_CANCELED -> try {
                        // Cancel reaches the callback only for this request code.
                        if (requestCode == PhotoPickHelper.requestCode) photoCallback?.onCancel()
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    fun openGallery2() {
        // Returns without launching while the fragment reports busy.
        if (fragment.isBusy()) return
        // Reads the field values at launch time, so every setter must be called before this.
        PictureSelector.create(fragment)
                .openGallery(mediaType)// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .selectionMode(if (maxSelectNum > 1) PictureConfig.MULTIPLE else PictureConfig.SINGLE) // 单选 or 多选
                .isCamera(true) // 是否显示拍照按钮
                .maxSelectNum(maxSelectNum) // 最大图片选择数量
                .isCompress(!gifMode) // 是否压缩
                .minimumCompressSize(100) // 小于100kb的图片不压缩
                .imageEngine(PictureImageEngineProvider.get()).loadCacheResourcesCallback(PictureCacheCallbackProvider.getInstance()).cropImageWideHigh(cropWidth, cropHeight) // 裁剪框尺寸
                .withAspectRatio(aspectX, aspectY) // 设置裁剪比例
                .isEnableCrop(cropWidth > 0) // 是否裁剪
                .isGif(gifMode) // 是否允许gif
                .forResult(requestCode) // 结果回调onActivityResult code
    }

    /**
     * 设置裁剪框宽高比
     */
    fun setAspectRatio(x: Int, y: Int): PhotoPickLogic {
        // Both values are divided by their greatest common divisor; for example, 1920 and 1080
        // have gcd 120 and give 16:9.
        val gcd: Int = MathUtils.gcd(x, y)
        // 约分之后进行运算
        aspectX = x / gcd
        aspectY = y / gcd
        return this
    }

    /**
     * 设置最大选择图片张数
     */
    fun setMaxSelectNum(num: Int): PhotoPickLogic {
        maxSelectNum = num
        return this
    }

    /**
     * 设置正方形剪裁区域
     */
    fun setSquareSize(size: Int): PhotoPickLogic {
        // A square crop also sets the ratio to 1:1; for example, 200 gives a 200x200 box.
        setCropSize(size, size)
        return this
    }

    /**
     * 设置剪裁区域的宽高
     */
    fun setCropSize(width: Int, height: Int): PhotoPickLogic {
        cropWidth = width
        cropHeight = height
        // The crop size also sets the ratio and overrides any earlier setAspectRatio call; call
        // setAspectRatio after this to use a different ratio.
        setAspectRatio(width, height)
        return this
    }

    /**
     * Unlike most setters here, this one returns nothing, so it cannot be chained.
     */
    fun setGifMode(gifMode: Boolean) {
        this.gifMode = gifMode
    }

    fun setMediaType(type:Int):PhotoPickLogic{
        return this
    }

    fun setPhotoCallback(callback: PhotoCallback) {
        photoCallback = callback
    }

    // 多图选择的回调
    open class PhotoCallback {
        /**
         * Both hooks do nothing by default, so subclasses override only the events they need.
         */
        open fun onPhotosSelected(photoArr: List<String>) {}
        open fun onCancel() {}
    }
}
