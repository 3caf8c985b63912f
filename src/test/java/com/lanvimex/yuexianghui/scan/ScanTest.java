/*
 * Exercises the QR scanner from start to finish under Robolectric. The home page's scan button
 * starts the capture screen for a result, and the test fires the preview surface callbacks itself
 * so the camera begins previewing. It then pushes synthetic NV21 frames through the camera's
 * preview callback until the screen finishes. openScanner has to run first, because frame and scan
 * use the camera it pulls out. deliver then hands the capture result back to the home page, so
 * each test can check whether the page opens a browser, shows the text dialog or does nothing.
 */
package com.lanvimex.yuexianghui.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanvimex.yuexianghui.AppTestBase;
import com.lanvimex.yuexianghui.ui.MainActivity;
import com.lanvimex.yuexianghui.ui.MipcaActivityCapture;
import com.lanvimex.yuexianghui.utils.LocationUtil;
import com.zenvinor.yuexh.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class ScanTest extends AppTestBase {

    /**
     * Shared state set by openScanner and read by frame, scan and deliver. Each test calls
     * openScanner before any other helper.
     */
    private MainActivity main;
    private Intent request;
    private MipcaActivityCapture capture;
    private Camera camera;

    /** The home page's 扫一扫 opens the scanner; the surface comes up and the camera previews. */
    private void openScanner() throws Exception {
        LocationUtil.startLocation();
        // Runs whatever startLocation posted to the main looper before the home page is created.
        shadowOf(Looper.getMainLooper()).idle();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_scan).performClick();
        // The request intent is kept in a field because deliver returns the scanner's result
        // against this same request.
        request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MipcaActivityCapture.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        capture = Robolectric.buildActivity(MipcaActivityCapture.class, request).setup().get();
        SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
        // Robolectric's fake holder never creates a surface, so surfaceCreated is called on each
        // registered callback by hand. The callback list is copied first, so a callback that
        // changes the list cannot break the loop.
        for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
            c.surfaceCreated(preview.getHolder());
        }
        // The camera is a private field of the capture screen, so reflection reads it and frames
        // can be fed through its shadow.
        Field field = MipcaActivityCapture.class.getDeclaredField("camera");
        field.setAccessible(true);
        camera = (Camera) field.get(capture);
        // Confirms that surfaceCreated opened the camera and started the preview before any frame
        // is sent.
        assertTrue(shadowOf(camera).isPreviewing());
    }

    /** An NV21 preview frame of the camera's size: white, with the QR code of the text unless null. */
    private byte[] frame(String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a full-size Y plane followed by interleaved chroma at a quarter of the
        // resolution per channel. A 640x480 preview therefore takes 307200 + 153600 = 460800
        // bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // Luma 255 is white, and chroma 128 is neutral, so the blank frame is plain white.
        Arrays.fill(nv21, 0, size.width * size.height, (byte) 255);
        Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
        if (text != null) {
            // The code is square, with its side equal to the shorter preview dimension. It is
            // drawn from the top-left corner, and encode scales the module grid, margin included,
            // to side by side pixels.
            int side = Math.min(size.width, size.height);
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    if (code.get(x, y)) {
                        // Only luma is darkened. The row stride is the preview width, not side, so
                        // pixel (x, y) of the code lands at row y, column x of the frame.
                        nv21[y * size.width + x] = 0;
                    }
                }
            }
        }
        return nv21;
    }

    /** Feeds the frame as the preview runs until the scanner closes with the text. */
    private void scan(String text) throws Exception {
        byte[] frame = frame(text);
        // The condition sends the frame again each time it is checked, so the camera keeps
        // delivering it until the capture screen reports finishing.
        waitFor(() -> {
            shadowOf(camera).invokePreviewCallback(frame);
            return capture.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // The decoded text comes back under the "result" extra and must equal the encoded string
        // exactly, including the Chinese characters carried by the UTF-8 hint.
        assertEquals(text, shadowOf(capture).getResultIntent().getExtras().getString("result"));
    }

    /** Hands the scanner's result back to the home page. */
    private void deliver() {
        // receiveResult runs the home page's result handling for the original request. The idle
        // then runs anything that handling posts, such as showing a dialog.
        shadowOf(main).receiveResult(request, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test // a URL code is returned and the home page opens it in the browser
    public void urlCodeOpensBrowser() throws Exception {
        openScanner();
        scan("http://www.example.com/coupon?id=2001");
        deliver();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.com/coupon?id=2001", browser.getDataString());
    }

    @Test // a text code shows the 文本 dialog, whose 复制 puts it on the clipboard
    public void textCodeShowsDialogAndCopies() throws Exception {
        openScanner();
        scan("悦享惠会员卡 No.8823");
        deliver();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("文本", shadowOf(dialog).getTitle().toString());
        assertEquals("悦享惠会员卡 No.8823", shadowOf(dialog).getMessage().toString());
        // The positive button is the copy action. After the idle, the text must be on the
        // clipboard, a success toast must show and the dialog must have closed.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Activity.CLIPBOARD_SERVICE);
        assertEquals("悦享惠会员卡 No.8823", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test // frames without a code return nothing and the scanner keeps scanning
    public void frameWithoutCodeReturnsNothing() throws Exception {
        openScanner();
        byte[] blank = frame(null);
        // Twenty blank frames are sent, each followed by a looper idle and a short sleep to give
        // the scanner time to handle it. None of them may finish the screen or set a result.
        for (int i = 0; i < 20; i++) {
            shadowOf(camera).invokePreviewCallback(blank);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertFalse(capture.isFinishing());
        assertNull(shadowOf(capture).getResultIntent());
        // A real code sent after the blanks still closes the screen with its text, which proves
        // scanning went on.
        scan("No.8823");
    }

    @Test // Back closes the scanner with no result, and the home page does nothing
    public void backReturnsNoResult() throws Exception {
        openScanner();
        capture.onBackPressed();
        assertTrue(capture.isFinishing());
        // Back sets RESULT_CANCELED and no result intent, and deliver passes exactly that to the
        // home page.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
        assertNull(shadowOf(capture).getResultIntent());
        deliver();
        assertNull(shadowOf(main).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog may be null or some other dialog of the home page. The test passes as
        // long as it is not the 文本 dialog, and String.valueOf guards against a null title.
        assertTrue(dialog == null || !"文本".equals(String.valueOf(shadowOf(dialog).getTitle())));
    }
}
