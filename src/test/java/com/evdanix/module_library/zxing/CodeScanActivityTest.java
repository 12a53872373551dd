/*
 * Robolectric tests of the QR scanner screen. They feed generated NV21 preview frames to the
 * shadow camera's preview callback and check the outcome: either a toast with the refusal text, or
 * a word-card screen started with the id taken from the URL. The scanner is reached the way the
 * app reaches it. Constructing ScanManager on the course entrance starts an Intent, and that
 * Intent is launched after the camera permission is granted. A third test checks that the camera
 * preview is bound to the scanner's SurfaceView holder and is bound again after a pause and
 * resume.
 */
package com.evdanix.module_library.zxing;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.evdanix.module_library.R;
import com.evdanix.module_library.application.ApplicationProxy;
import com.evdanix.module_library.application.RouterT;
import com.evdanix.module_library.utils.ScanManager;
import com.evdanix.starkid.view.FreeCourseEntrance;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.evdanix.module_library.RecordingTestKit.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CodeScanActivityTest {

    /** An NV21 preview frame of CAMERA (white) with a 160 px QR code of TEXT in the middle. */
    private static byte[] frameWithQrCode(Camera camera, String text) throws Exception {
        // The frame is sized from the camera's configured preview size, so the decoder reads it
        // with the width and height it expects.
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 160, 160);
        // NV21 is w*h luma bytes followed by w*h/2 interleaved chroma bytes. For a 640x480 preview
        // that is 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[w * h * 3 / 2];
        // A luma of 255 makes the whole picture white before the code is drawn.
        Arrays.fill(frame, 0, w * h, (byte) 255);
        // A chroma of 128 is neutral, so the frame carries no colour and only the luma plane
        // matters.
        Arrays.fill(frame, w * h, frame.length, (byte) 128);
        for (int y = 0; y < 160; y++) {
            for (int x = 0; x < 160; x++) {
                // Dark modules get luma 16, offset so the 160x160 code sits in the middle. For a
                // 640x480 preview, module (0,0) lands at row 160 and column 240, which is index
                // 160*640+240 = 102640. The preview must be at least 160 px each way, or the
                // offsets go negative.
                if (qr.get(x, y)) frame[(y + (h - 160) / 2) * w + x + (w - 160) / 2] = 16;
            }
        }
        return frame;
    }

    @Test
    public void wordCardCodeOpensTheWordCardAndOtherCodesAreRefused() throws Exception {
        FreeCourseEntrance home = Robolectric.buildActivity(FreeCourseEntrance.class).setup().get();
        // Constructing ScanManager on the entrance is what starts the scanner. The test takes that
        // Intent rather than building its own, so the scanner sees exactly the extras ScanManager
        // puts in.
        new ScanManager(home, 1);
        Intent scan = shadowOf(home).getNextStartedActivity();
        assertEquals(CodeScanActivity.class.getName(), scan.getComponent().getClassName());
        // The permission is granted before the scanner is built, so its setup finds it when it
        // opens the camera.
        shadowOf(ApplicationProxy.getAppInstance()).grantPermissions(Manifest.permission.CAMERA);
        CodeScanActivity scanner = Robolectric.buildActivity(CodeScanActivity.class, scan).setup().get();
        DecoratedBarcodeView view = scanner.findViewById(R.id.zxing_barcode_scanner);
        // Only this camera's shadow receives the frames; the barcode view opened it during setup.
        Camera camera = view.getBarcodeView().getCameraInstance();

        // A URL on another host is expected to be refused with a toast and no screen.
        shadowOf(camera).invokePreviewCallback(frameWithQrCode(camera, "https://www.example.com/?id=8"));
        // The decode result arrives asynchronously, so the test polls until a toast has been
        // shown.
        await(() -> ShadowToast.getLatestToast() != null);
        // The toast uses a custom layout, so its text is read from that view rather than from the
        // toast itself.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.text_pop_content);
        assertEquals("无法识别", toast.getText().toString());

        // A word-card URL on the accepted host and path, with only the id parameter.
        shadowOf(camera).invokePreviewCallback(frameWithQrCode(camera, "https://starkid.example/getWordLiveAddress?id=15"));
        Intent[] card = new Intent[1];
        // The card is started from the entrance activity, not from the scanner, so its shadow is
        // the one polled. The one-element array lets the lambda keep the Intent it found.
        await(() -> (card[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(RouterT.getClassByTag("WordCardDetailActivity").getName(), card[0].getComponent().getClassName());
        // The id=15 query value ends up in the ItemId extra.
        assertEquals(15, card[0].getIntExtra("ItemId", 0));
        assertTrue(card[0].getBooleanExtra("intent_qr_code", false));
        assertEquals(1, card[0].getIntExtra("intent_qr_code_type", 0));
    }

    @Test
    public void wordCardCodeWithFurtherParametersIsRefusedWithoutOpeningAnything() throws Exception {
        FreeCourseEntrance home = Robolectric.buildActivity(FreeCourseEntrance.class).setup().get();
        new ScanManager(home, 1);
        Intent scan = shadowOf(home).getNextStartedActivity();
        shadowOf(ApplicationProxy.getAppInstance()).grantPermissions(Manifest.permission.CAMERA);
        CodeScanActivity scanner = Robolectric.buildActivity(CodeScanActivity.class, scan).setup().get();
        DecoratedBarcodeView view = scanner.findViewById(R.id.zxing_barcode_scanner);
        Camera camera = view.getBarcodeView().getCameraInstance();

        // The URL is the accepted one plus from=app; that extra parameter alone is expected to
        // cause refusal.
        shadowOf(camera).invokePreviewCallback(frameWithQrCode(camera, "https://starkid.example/getWordLiveAddress?id=15&from=app"));
        await(() -> ShadowToast.getLatestToast() != null);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.text_pop_content);
        assertEquals("无法识别", toast.getText().toString());
        // A null here means nothing was started from the entrance activity.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void cameraPreviewIsDrawnOnTheScannerSurfaceBeforeAndAfterAPause() {
        shadowOf(ApplicationProxy.getAppInstance()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<CodeScanActivity> controller = Robolectric.buildActivity(CodeScanActivity.class).setup();
        BarcodeView view = ((DecoratedBarcodeView) controller.get().findViewById(R.id.zxing_barcode_scanner)).getBarcodeView();
        // The scanner's SurfaceView is the first child of BarcodeView.
        SurfaceView surface = (SurfaceView) view.getChildAt(0);
        SurfaceHolder holder = surface.getHolder();
        // Robolectric creates no real surface, so the test calls surfaceCreated on each registered
        // callback itself. This is what lets the view hand the holder to the camera.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera first = view.getCameraInstance();
        assertSame(holder, shadowOf(first).getPreviewDisplay());

        // A pause releases the camera and a resume opens a new instance, as the assertNotSame
        // shows. The new camera must again be attached to the same holder and be previewing.
        controller.pause().resume();
        assertNotSame(first, view.getCameraInstance());
        assertSame(holder, shadowOf(view.getCameraInstance()).getPreviewDisplay());
        assertTrue(shadowOf(view.getCameraInstance()).isPreviewing());
    }
}
