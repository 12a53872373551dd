/*
 * Drives the friend-share flow. It waits until the shared config holds a QR code URL fetched from
 * the server, and then ShareDialogLauncher hands back the dialog through a callback. The share
 * picture must exist, decode with a positive width, and the UPDATED_APP_SHARE_BG_IMG_URL flag must
 * be set. Tapping the circle share button must toast the no-app notice and leave the dialog
 * showing.
 */
package com.evdanix.module_library.share;

import android.graphics.BitmapFactory;
import android.widget.TextView;

import com.evdanix.launcher.ServerSetting;
import com.evdanix.module_library.R;
import com.evdanix.module_library.application.ServiceParams;
import com.evdanix.module_library.storage.PreferenceStoreCache;
import com.evdanix.starkid.view.FreeCourseEntrance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.evdanix.module_library.RecordingTestKit.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    @Test
    public void friendShareMakesThePictureAndWeChatIsMissing() {
        ServerSetting.start();
        ServiceParams.getParamInBackground();
        // The config is filled in the background, so the launch waits for a non-empty "QRCodeURL"
        // in sp_config_data.
        await(() -> !PreferenceStoreCache.get("sp_config_data").getString("QRCodeURL", "").isEmpty());
        FreeCourseEntrance activity = Robolectric.buildActivity(FreeCourseEntrance.class).setup().get();
        // A one-element array lets the callback lambda hand the dialog out for the await to poll.
        ShareDialog[] dialog = new ShareDialog[1];

        ShareDialogLauncher.prepareFriendShareDialog(activity, d -> dialog[0] = d);
        await(() -> dialog[0] != null);
        File picture = new File(SharePicCreator.getAppSharePicPath());
        assertTrue(picture.length() > 0);
        assertTrue(BitmapFactory.decodeFile(picture.getPath()).getWidth() > 0);
        assertTrue(PreferenceStoreCache.get("sp_config_data").getBoolean("UPDATED_APP_SHARE_BG_IMG_URL", false));

        dialog[0].show();
        dialog[0].findViewById(R.id.share_to_wechat_circle).performClick();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.text_pop_content);
        assertEquals(activity.getString(R.string.lib_notice_no_weChat_app), toast.getText().toString());
        assertTrue(dialog[0].isShown());
    }
}
