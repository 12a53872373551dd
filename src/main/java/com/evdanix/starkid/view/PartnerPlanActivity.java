/*
 * Hosts the partner web page and turns its requests into native actions. PartnerPlanWebView
 * reports loading state and the codes the page posts through the PartnerShareView methods, and
 * PartnerQrPresenter answers the QR and upload requests through the same interface. The poster
 * answer fills an overlay over the page. A picked picture is read from the content resolver and
 * sent as a multipart upload, and on success the page is reloaded.
 */
package com.evdanix.starkid.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdanix.module_library.application.AppConfigs;
import com.evdanix.module_library.bean.ImageUpLoadResult;
import com.evdanix.module_library.bean.JsOperationBean;
import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.share.ShareDialogLauncher;
import com.evdanix.module_library.utils.ExceptionUtil;
import com.evdanix.module_library.utils.GlideUtil;
import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.starkid.R;
import com.evdanix.starkid.model.PartnerQrPresenter;
import com.evdanix.starkid.net.Bean.PartnerShareQRCode;
import com.evdanix.starkid.view.callback.PartnerShareView;
import com.evdanix.starkid.view.customView.PartnerPlanWebView;

import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Okio;

/**
 * The partner plan page. The page asks for the QR poster (code 90), a share (20), a picture to
 * upload (91), a reload (92) or to close (30).
 */
public class PartnerPlanActivity extends APresenter<PartnerQrPresenter> implements PartnerShareView {

    /**
     * Tags the picker started for code 91, so onActivityResult handles only that answer.
     */
    private static final int REQUEST_PICK_IMAGE = 201;

    private PartnerPlanWebView webView;
    /**
     * Poster overlay: shown by showQrCode, hidden again when tapped.
     */
    private View posterLayout;

    /**
     * toCommission opens the page on the partner's commission part.
     */
    public static void launch(Context context, boolean toCommission) {
        Intent intent = new Intent(context, PartnerPlanActivity.class);
        intent.putExtra("toCommission", toCommission);
        context.startActivity(intent);
    }

    @Override
    protected ModelProvider<PartnerQrPresenter> setModel() {
        return new ModelProvider<PartnerQrPresenter>() {

            @Override
            public Class<? extends PartnerQrPresenter> getModelClass() {
                return PartnerQrPresenter.class;
            }

            @Override
            public int getRootLayoutId() {
                return R.layout.app_activity_partner_plan;
            }
        };
    }

    @Override
    protected void doCreate() {
        webView = (PartnerPlanWebView) get(R.id.partner_web);
        posterLayout = get(R.id.partner_poster_layout);
        // From here on the web view's callbacks land in this activity; it is set before the first
        // load.
        webView.setCallBackView(this);
        setOnClickListener(this, R.id.partner_back, R.id.partner_poster_layout);
        int toCommission = getIntent().getBooleanExtra("toCommission", false) ? 1 : 0;
        // Opening with launch(context, true) loads the web url followed by
        // "PartnerPlan?toCommission=1"; without the extra the value is 0.
        webView.checkAndLoadUrl(AppConfigs.getWebUrl() + "PartnerPlan?toCommission=" + toCommission);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.partner_back) {
            finish();
        } else if (v.getId() == R.id.partner_poster_layout) {
            posterLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showQrCode(PartnerShareQRCode qrCode) {
        // null: the server refused (its message was shown) or the request failed.
        if (qrCode == null) return;
        // lib_share_default_img is the drawable passed to GlideUtil alongside the url; the invite
        // code goes in as plain text.
        GlideUtil.loadImage(this, (ImageView) get(R.id.partner_poster), qrCode.getQrCodeUrl(), R.drawable.lib_share_default_img);
        ((TextView) get(R.id.partner_invite_code)).setText(qrCode.getInviteCode());
        posterLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showUploadResult(ImageUpLoadResult result) {
        // Only the toast and the reload follow; the fields of the result are not read here.
        ToastUtils.showShort(this, getString(R.string.app_partner_upload_done));
        // The page shows the new partner state.
        webView.reload();
    }

    @Override
    public void showUploadError() {
        ToastUtils.showShort(this, getString(R.string.app_partner_upload_failed));
    }

    @Override
    public void onLoadingStarted() {
        processing(true);
    }

    @Override
    public void onLoadingFinished(boolean withError) {
        // processing(false) runs whether or not the load had an error; only onLoadingError adds
        // the network toast.
        processing(false);
    }

    @Override
    public void onLoadingError() {
        processing(false);
        ToastUtils.showShort(this, getString(R.string.lib_net_exception));
    }

    @Override
    public void onJsCode90() {
        model.getShareQRCode();
    }

    @Override
    public void onJsCode20(JsOperationBean bean) {
        // The share dialog is prepared whatever the permission answer; a null dialog from the
        // launcher is simply not shown.
        obtainPermission(granted -> ShareDialogLauncher.prepareFriendShareDialog(this, dialog -> {
            if (dialog != null) dialog.show();
        }), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    public void onJsCode30() {
        finish();
    }

    @Override
    public void onJsCode91() {
        obtainPermission(granted -> {
            if (granted) {
                startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_PICK_IMAGE);
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    public void onJsCode92() {
        webView.reload();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or an answer without a uri does nothing.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            uploadPicture(data.getData());
        }
    }

    private void uploadPicture(Uri uri) {
        String mime = getContentResolver().getType(uri);
        if (mime == null) mime = "image/*";
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            // The whole picture is read into memory before the request is built; the try closes
            // the stream in every case.
            RequestBody body = RequestBody.create(MediaType.parse(mime), Okio.buffer(Okio.source(in)).readByteArray());
            // The part's form field is "file" and its file name is the uri's last path segment.
            model.uploadImage(MultipartBody.Part.createFormData("file", uri.getLastPathSegment(), body), "partner", mime);
        } catch (Exception e) {
            ExceptionUtil.logException(e);
            showUploadError();
        }
    }
}
