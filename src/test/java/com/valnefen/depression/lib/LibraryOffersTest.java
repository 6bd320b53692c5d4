package com.valnefen.depression.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belmero.baselibrary.fragment.BaseAddressBookFgm;
import com.belmero.baselibrary.fragment.QRCodeFgm;
import com.belmero.logic.ValidCodeLogic;
import com.valnefen.depression.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import base.BaseActivity;
import base.FragmentActivity;
import lib.LibTestBase;
import qrcode.CaptureView;
import utils.ImageUtils;

/** Issue 14: the library's offers, each opened or called as a caller would. */
public class LibraryOffersTest extends LibTestBase {
    /** hosts the fragment as openFragmentActivity does */
    private static <F extends Fragment> F open(F fragment) throws Exception {
        Field pending = BaseActivity.class.getDeclaredField("pendingFragment");
        pending.setAccessible(true);
        pending.set(null, fragment);
        Robolectric.buildActivity(FragmentActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    public static class CodeFgm extends com.belmero.baselibrary.fragment.BaseFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            setContentView(R.layout.lyo_leave_msg_board);
            super.onCreate(savedInstanceState);
        }
    }

    @Test
    public void theCodeButtonChecksTheNumberSendsAndCountsDownSixtySeconds() throws Exception {
        CodeFgm fgm = open(new CodeFgm());
        new ValidCodeLogic(new ValidCodeLogic.ValidCodeLogicBuilder(fgm).setAccountId(R.id.et_leave_input)
                .setSendId(R.id.tv_leave_send).setUnique("api_sms_send").setType(2));
        TextView account = fgm.getView().findViewById(R.id.et_leave_input), button = fgm.getView().findViewById(R.id.tv_leave_send);
        account.setText("1234");
        button.performClick();
        assertEquals("请输入正确的手机号", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_msg)).getText().toString());
        assertTrue(batches.isEmpty());

        answers.add(answer(1, "", new JSONArray()));
        account.setText("13812345678");
        button.performClick();
        await(() -> !batches.isEmpty());
        assertEquals("13812345678", sentMaker(0).getJSONObject("param").getString("mobile"));
        assertFalse(button.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("50秒后重新获取", button.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", button.getText().toString());
        assertTrue(button.isEnabled());
    }

    public static class ScanFgm extends QRCodeFgm {
        String text;

        @Override
        public void onScanResult(String text, Bitmap barcode) {
            this.text = text;
        }
    }

    @Test
    public void aQrImageMadeThroughZxingIsReadByTheScanScreen() throws Exception {
        Bitmap qr = ImageUtils.createQrCode("depression://open?essayid=3", 200);
        Camera.CameraInfo info = new Camera.CameraInfo();
        ShadowCamera.addCameraInfo(0, info);
        ScanFgm fgm = open(new ScanFgm());
        CaptureView view = (CaptureView) ((ViewGroup) fgm.getView().findViewById(com.belmero.baselibrary.R.id.lyo_app_qrcode)).getChildAt(0);
        view.surfaceCreated(view.getHolder());
        Field f = CaptureView.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(view);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(200, 200);
        camera.setParameters(parameters);
        byte[] frame = new byte[200 * 200 * 3 / 2];
        for (int i = 0; i < 200 * 200; i++) frame[i] = (byte) (qr.getPixel(i % 200, i / 200) == 0xff000000 ? 0 : 255);
        shadowOf(camera).invokePreviewCallback(frame);
        await(() -> fgm.text != null);
        assertEquals("depression://open?essayid=3", fgm.text);
    }

    public static class BookFgm extends BaseAddressBookFgm {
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
        assertEquals("A阿明 BBob L李华 李四 Z张三 ", shown.toString());
    }
}
