/*
 * Opens each of the library's screens and helpers the way a caller would and checks what the
 * caller gets back: the code button, QR scanning, the address book, the area picker, video
 * preview, the H5 page, the photo gallery, and the option and rich-text screens. open hosts any
 * fragment in FragmentActivity through the static pendingFragment field, then idles the main
 * looper. Small subclasses supply a layout, capture a scan result or feed contacts. Robolectric
 * shadows provide the camera info, video frames, toasts, web view loads and started intents that
 * the assertions read.
 */
package com.valnefen.depression.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.webkit.WebView;
import android.widget.ImageView;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belmero.baselibrary.dialog.DialogUtils;
import com.belmero.baselibrary.dialog.PickerDialog;
import com.belmero.baselibrary.fragment.BaseAddressBookFgm;
import com.belmero.baselibrary.fragment.BaseH5PlusFgm;
import com.belmero.baselibrary.fragment.PhotoGalleryFgm;
import com.belmero.baselibrary.fragment.VideoPreviewFgm;
import com.belmero.baselibrary.fragment.QRCodeFgm;
import com.belmero.logic.ValidCodeLogic;
import com.valnefen.depression.R;
import com.valnefen.depression.fragment.common.OptionFgm;

import entities.NotifyUpdateEntity;
import uicontrols.OptionView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import base.BaseActivity;
import app.host.TreeNode;
import base.FragmentActivity;
import lib.LibTestBase;
import qrcode.CaptureView;
import utils.ImageUtils;
import view.CWebView;

/** The library's offers, each opened or called as a caller would. */
public class LibraryOffersTest extends LibTestBase {
    /** hosts the fragment as openFragmentActivity does */
    static <F extends Fragment> F open(F fragment) throws Exception {
        // The field is static, so it is set on a null target; the activity built next hosts the
        // fragment it holds.
        Field pending = BaseActivity.class.getDeclaredField("pendingFragment");
        pending.setAccessible(true);
        pending.set(null, fragment);
        Robolectric.buildActivity(FragmentActivity.class).setup();
        // Runs work posted during setup, so the fragment's view is ready when open returns.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    public static class CodeFgm extends com.belmero.baselibrary.fragment.BaseFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            // lyo_leave_msg_board gives the input and send views that the code logic is pointed
            // at.
            setContentView(R.layout.lyo_leave_msg_board);
            super.onCreate(savedInstanceState);
        }
    }

    @Test
    public void theCodeButtonChecksTheNumberSendsAndCountsDownSixtySeconds() throws Exception {
        CodeFgm fgm = open(new CodeFgm());
        // The builder wires the send button to check the account field's number and send
        // api_sms_send with type 2.
        new ValidCodeLogic(new ValidCodeLogic.ValidCodeLogicBuilder(fgm).setAccountId(R.id.et_leave_input)
                .setSendId(R.id.tv_leave_send).setUnique("api_sms_send").setType(2));
        TextView account = fgm.getView().findViewById(R.id.et_leave_input), button = fgm.getView().findViewById(R.id.tv_leave_send);
        // "1234" fails the number check before any request is made: the toast shows and batches
        // stays empty.
        account.setText("1234");
        button.performClick();
        assertEquals("请输入正确的手机号", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_msg)).getText().toString());
        assertTrue(batches.isEmpty());

        // The answer is queued before the valid number is sent.
        answers.add(answer(1, "", new JSONArray()));
        account.setText("13812345678");
        button.performClick();
        await(() -> !batches.isEmpty());
        assertEquals("13812345678", sentMaker(0).getJSONObject("param").getString("mobile"));
        assertFalse(button.isEnabled());
        // Ten seconds into the sixty-second countdown the button reads 50 seconds. Sixty more,
        // seventy in all, end it: the text comes back and the button is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("50秒后重新获取", button.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", button.getText().toString());
        assertTrue(button.isEnabled());
    }

    public static class ScanFgm extends QRCodeFgm {
        String text;

        /**
         * Keeps the decoded text so the test can await it.
         */
        @Override
        public void onScanResult(String text, Bitmap barcode) {
            this.text = text;
        }
    }

    @Test
    public void aQrImageMadeThroughZxingIsReadByTheScanScreen() throws Exception {
        // Builds a 200-pixel QR bitmap of the link, which the scan below must read back.
        Bitmap qr = ImageUtils.createQrCode("depression://open?essayid=3", 200);
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Registers one camera under index 0, so the capture view can open it.
        ShadowCamera.addCameraInfo(0, info);
        ScanFgm fgm = open(new ScanFgm());
        CaptureView view = (CaptureView) ((ViewGroup) fgm.getView().findViewById(com.belmero.baselibrary.R.id.lyo_app_qrcode)).getChildAt(0);
        // Called by hand so the capture view opens its camera. The camera is then read by
        // reflection, and its preview size is set to match the frame.
        view.surfaceCreated(view.getHolder());
        Field f = CaptureView.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(view);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(200, 200);
        camera.setParameters(parameters);
        // A YUV 4:2:0 frame of 200 by 200 takes 200*200*3/2 = 60000 bytes: 40000 of luminance and
        // 20000 of chroma, left at zero.
        byte[] frame = new byte[200 * 200 * 3 / 2];
        // Pixel i sits at x = i % 200, y = i / 200, so i = 201 is (1, 1). Opaque black becomes
        // luminance 0 and any other colour 255.
        for (int i = 0; i < 200 * 200; i++) frame[i] = (byte) (qr.getPixel(i % 200, i / 200) == 0xff000000 ? 0 : 255);
        // The frame goes to the preview callback; the decode may finish later, hence the await.
        shadowOf(camera).invokePreviewCallback(frame);
        await(() -> fgm.text != null);
        assertEquals("depression://open?essayid=3", fgm.text);
    }

    public static class BookFgm extends BaseAddressBookFgm {
        /**
         * loadContacts returns this list, and the test reads the same list afterwards.
         */
        final List<JSONObject> contacts = new ArrayList<>();

        @Override
        protected List<JSONObject> loadContacts() {
            for (String name : new String[]{"张三", "李四", "阿明", "Bob", "李华"}) contacts.add(new JSONObject(java.util.Map.of("name", name)));
            return contacts;
        }
    }

    @Test
    public void theAddressBookSortsByPinyinAndHeadsEachLetter() throws Exception {
        BookFgm fgm = open(new BookFgm());
        StringBuilder shown = new StringBuilder();
        for (JSONObject c : fgm.contacts) shown.append(c.optString("catalog")).append(c.optString("name")).append(' ');
        // Latin and Chinese names share one order by letter. A catalog letter appears only on the
        // first contact of its group, so the second L contact has an empty catalog.
        assertEquals("A阿明 BBob L李华 李四 Z张三 ", shown.toString());
    }
    @Test
    public void theAreaPickerGivesTheChosenProvinceCityAndDistrict() throws Exception {
        CodeFgm fgm = open(new CodeFgm());
        // Built on the hosted activity. show2 opens it, and confirming straight away reports the
        // initial selection as three TreeNodes.
        PickerDialog picker = DialogUtils.createAreaPicker(fgm.getActivity());
        TreeNode[][] chosen = new TreeNode[1][];
        picker.setCallback(new PickerDialog.SelectionListener() {
            @Override
            public void onSelected(TreeNode[] values) {
                chosen[0] = values;
            }
        });
        picker.show2();
        picker.confirmButton.performClick();
        assertEquals("北京市 市辖区 东城区", chosen[0][0].getValue() + " " + chosen[0][1].getValue() + " " + chosen[0][2].getValue());
        // The district node's key is checked alongside the names.
        assertEquals("110101", chosen[0][2].getKey());
    }

    @Test
    public void theVideoPreviewStepsASecondAtATimeThroughTheFrames() throws Exception {
        // The widths, 4 and 8, tell which of the two frames is showing.
        Bitmap first = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), later = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The duration is in milliseconds, 5000 being five seconds. Frames are keyed in
        // microseconds: 500_000 is half a second and 1_000_000 one second.
        ShadowMediaMetadataRetriever.addMetadata("/sdcard/v.mp4", MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addFrame("/sdcard/v.mp4", 500_000, first);
        ShadowMediaMetadataRetriever.addFrame("/sdcard/v.mp4", 1_000_000, later);
        VideoPreviewFgm fgm = new VideoPreviewFgm();
        fgm.setVideoPath("/sdcard/v.mp4");
        open(fgm);
        // the first frame shown is at half a second; the bar starts at 0 and a step moves it one second
        ImageView preview = fgm.getView().findViewById(com.belmero.baselibrary.R.id.iv_base_preview);
        assertEquals(4, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        // The increase button steps one second ahead, to the frame registered at one second.
        fgm.getView().findViewById(com.belmero.baselibrary.R.id.btn_base_increase).performClick();
        assertEquals(8, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void theH5PageKeepsValuesAndOpensTheScreenItNames() throws Exception {
        BaseH5PlusFgm fgm = new BaseH5PlusFgm();
        // The url is handed over before open, and the page's web view has loaded it once the view
        // exists.
        fgm.transferData("url", "http://127.0.0.1/page.html");
        open(fgm);
        ViewGroup web = fgm.getView().findViewById(com.belmero.baselibrary.R.id.app_webview);
        assertEquals("http://127.0.0.1/page.html", shadowOf((WebView) web.getChildAt(0)).getLastLoadedUrl());
        assertEquals("Android", fgm.getWebType());
        // saveValueByKey takes a JSON string with key and data, the form a page script passes, and
        // getValueByKey reads the value back.
        fgm.saveValueByKey("{\"key\":\"draft\",\"data\":\"今天\"}");
        assertEquals("今天", fgm.getValueByKey("draft"));
        // jumpTo names a fragment class and its param; the launch of FragmentActivity is seen
        // after the looper idles.
        fgm.jumpTo("{\"className\":\"com.belmero.baselibrary.fragment.RichTextFgm\",\"param\":\"{}\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so the later call sees the browser
        // intent.
        Intent next = shadowOf(fgm.getActivity()).getNextStartedActivity();
        assertEquals(FragmentActivity.class.getName(), next.getComponent().getClassName());
        // a link on the page's own site opens in the page, another site's in the browser
        WebView inner = (WebView) web.getChildAt(0);
        // A link on the same host loads in the web view; a link to another host raises an
        // ACTION_VIEW intent instead.
        shadowOf(inner).getWebViewClient().shouldOverrideUrlLoading(inner, "http://127.0.0.1/next.html");
        shadowOf(inner).getWebViewClient().shouldOverrideUrlLoading(inner, "http://example.org/");
        assertEquals("http://127.0.0.1/next.html", shadowOf(inner).getLastLoadedUrl());
        assertEquals(Intent.ACTION_VIEW, shadowOf(fgm.getActivity()).getNextStartedActivity().getAction());
    }

    @Test
    public void theGalleryAsksForAPhotoBeforeConfirming() throws Exception {
        PhotoGalleryFgm fgm = new PhotoGalleryFgm();
        fgm.setMaxSelectCount(3);
        open(fgm);
        // Confirming with no photo selected shows the tip toast, read from the toast view's
        // tv_msg.
        fgm.getView().findViewById(com.belmero.baselibrary.R.id.btn_app_topbar_right_txt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(fgm.getString(com.belmero.baselibrary.R.string.str_constant_photo_tips),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_msg)).getText().toString());
    }
    @Test
    public void theOtherLibraryScreensOpenWithTheirLayouts() throws Exception {
        OptionFgm options = new OptionFgm();
        options.title = "选项";
        List<OptionView> refreshed = new ArrayList<>();
        // The actions record the view handed to refreshView.
        options.actions = new OptionFgm.OptionActions() {
            @Override
            public void refreshView(OptionView view) {
                refreshed.add(view);
            }
        };
        assertEquals("选项", ((TextView) open(options).getView().findViewById(R.id.tv_app_topbar_name)).getText().toString());
        // notify_reload hands the fragment's opv_app view to refreshView.
        options.onNotifyUpdate(new NotifyUpdateEntity("notify_reload", null));
        assertEquals(options.getView().findViewById(R.id.opv_app), refreshed.get(0));

        com.belmero.baselibrary.fragment.RichTextFgm rich = new com.belmero.baselibrary.fragment.RichTextFgm();
        rich.title = "说明";
        rich.htmlContent = "<p>你好</p>";
        // The notify is sent after open, then the title and the HTML loaded into the web view are
        // checked.
        open(rich).onNotifyUpdate(new NotifyUpdateEntity("notify_create", null));
        assertEquals("说明", ((TextView) rich.getView().findViewById(R.id.tv_app_topbar_name)).getText().toString());
        CWebView richWeb = rich.getView().findViewById(R.id.wb_app);
        // The HTML is loaded as data with a base URL, read back through the shadow.
        assertEquals("<p>你好</p>", shadowOf((WebView) richWeb.getChildAt(0)).getLastLoadDataWithBaseURL().data);
        // The app's own RichTextFgm takes richText instead of htmlContent and loads it straight
        // into wb_app.
        com.valnefen.depression.fragment.common.RichTextFgm appRich = new com.valnefen.depression.fragment.common.RichTextFgm();
        appRich.title = "公告";
        appRich.richText = "<p>欢迎</p>";
        assertEquals("公告", ((TextView) open(appRich).getView().findViewById(R.id.tv_app_topbar_name)).getText().toString());
        assertEquals("<p>欢迎</p>", shadowOf((WebView) appRich.getView().findViewById(R.id.wb_app)).getLastLoadDataWithBaseURL().data);
        // The app's QRCodeFgm places a CaptureView first in lyo_app_qrcode.
        ViewGroup scan = open(new com.valnefen.depression.fragment.common.QRCodeFgm()).getView().findViewById(R.id.lyo_app_qrcode);
        assertTrue(scan.getChildAt(0) instanceof CaptureView);
    }
}
