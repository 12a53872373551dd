/*
 * Edits a child's profile (name, birth date, sex, companion character and avatar) and sends
 * changes through the presenter held in model. Clicks and name edits update fields such as mSex,
 * mMate and birthDate, then call scheduleSubmitUpdate, which compares those fields with the stored
 * UserInfo and switches txtIgnore between an ignore label and a submit label. The selected state
 * of txtIgnore decides whether its click submits or skips. An avatar passes through camera or
 * gallery, then the clip screen, then a multipart upload, with request codes tying each result to
 * its step. The presenter reports back through the BabyInfoView callbacks at the end.
 */
package com.evdanix.module_user.login.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.FileProvider;

import com.airbnb.lottie.LottieCompositionFactory;
import com.evdanix.module_library.bean.ImageUpLoadResult;
import com.evdanix.module_library.bean.UserInfo;
import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.download.SoftKeyBoardListener;
import com.evdanix.module_library.i.UserInfoBus;
import com.evdanix.module_library.analytics.UmengEventTracker;
import com.evdanix.module_library.utils.InputValidator;
import com.evdanix.module_library.utils.DateFormatUtil;
import com.evdanix.module_library.utils.FileUtils;
import com.evdanix.module_library.utils.GlideUtil;
import com.evdanix.module_library.utils.ShareCheckKt;
import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.module_library.widget.AvatarClipSelectView;
import com.evdanix.module_library.widget.DatePickerWheelView;
import com.evdanix.module_user.R;
import com.evdanix.module_user.login.presenter.BabyInfoPresenter;
import com.evdanix.module_user.login.view.contract.BabyInfoView;
import com.evdanix.module_user.login.view.clip.LoginClipImageActivity;

import java.io.File;
import java.io.InputStream;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Description: 宝宝信息
 */
public class LoginProfileActivity extends APresenter<BabyInfoPresenter> implements BabyInfoView {
    /**
     * Assigned in initListener, not initView; the name filters and keyboard callbacks read it.
     */
    AppCompatEditText txtBabyName;
    private String birthDate;
    /**
     * Companion key sent to the server; selectSex resets it to "tony" or "cici", and selectMate
     * overrides that default.
     */
    private String mMate = "tony";
    /**
     * 1 for boy, 0 for girl, null only until initData or a sex choice sets it;
     * String.valueOf(null) yields "null" in the change comparisons.
     */
    private Integer mSex;
    private View llayoutBoy, txtBoy, imgBoy, llayoutGangl, txtGirl;
    private View imgGirl, imgTonyMate, imgDodoMate;
    private View imgKakaMate, imgOwenMate, imgTonyMatePic, imgDodoMatePic, imgKakaMatePic, imgOwenMatePic;
    private View imgGirlMate, imgRoorooMate, imgGirlMatePic, imgRoorooMatePic;
    private TextView txtIgnore;
    /**
     * Value of the "key_login_or_center" extra; "login" and "center" pick the screen layout, and
     * only "login" finishes the flow after a save.
     */
    private String loginOrCenter;
    /**
     * Camera output file, set in launchCamera and read back when the capture result arrives,
     * because the capture result is taken from this file rather than from the returned Intent.
     */
    private File fileUri;

    @Override
    protected void doCreate() {
        // Read before initView, since initView chooses visible controls from this value.
        if (null != getIntent()) {
            loginOrCenter = getIntent().getStringExtra("key_login_or_center");
        }
        initView();
        initListener();
        // initData runs last: setting the stored name fires the name filters, which call
        // scheduleSubmitUpdate and read txtBabyName, so initListener must assign it first.
        initData();
    }

    /**
     * 查找控件
     */
    private void initView() {

        llayoutBoy = get(R.id.boy_sex);
        imgBoy = get(R.id.boy_title);
        txtBoy = get(R.id.boy_symbol);
        llayoutGangl = get(R.id.girl_sex);
        txtGirl = get(R.id.girl_symbol);
        imgGirl = get(R.id.girl_title);
        imgTonyMate = get(R.id.mate_tony);
        imgDodoMate = get(R.id.mate_dodo);
        imgKakaMate = get(R.id.mate_kaka);
        imgOwenMate = get(R.id.mate_owen);
        imgTonyMatePic = get(R.id.mate_tony_pic);
        imgDodoMatePic = get(R.id.mate_dodo_pic);
        imgKakaMatePic = get(R.id.mate_kaka_pic);
        imgOwenMatePic = get(R.id.mate_owen_pic);
        imgGirlMate = get(R.id.mate_cici);
        imgGirlMatePic = get(R.id.mate_cici_pic);
        imgRoorooMate = get(R.id.mate_rooroo);
        imgRoorooMatePic = get(R.id.mate_rooroo_pic);
        txtIgnore = (TextView) get(R.id.ignore);

        // Login mode shows the skip/submit button and hides back and the course-collection view;
        // center mode does the reverse. Any other value leaves the layout defaults.
        if ("login".equals(loginOrCenter)) {
            txtIgnore.setVisibility(View.VISIBLE);
            get(R.id.pc_course_collection).setVisibility(View.GONE);
            get(R.id.back).setVisibility(View.GONE);
        } else if ("center".equals(loginOrCenter)) {
            txtIgnore.setVisibility(View.GONE);
            get(R.id.pc_course_collection).setVisibility(View.VISIBLE);
            get(R.id.back).setVisibility(View.VISIBLE);
        }

    }

    /**
     * 绑定listener
     */
    private void initListener() {

        setOnClickListener(this, R.id.back, R.id.ignore, R.id.birth_date, R.id.boy, R.id.girl
                , R.id.baby_avatar, R.id.mate_tony, R.id.mate_dodo, R.id.mate_kaka, R.id.mate_owen, R.id.mate_cici, R.id.mate_rooroo);

        txtBabyName = (AppCompatEditText) get(R.id.edit_baby_name);

        setNameFilters(txtBabyName);

        // Shows the name cursor while the soft keyboard is up and hides it when the keyboard
        // closes, so an idle field shows no caret.
        SoftKeyBoardListener.attach(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void onKeyboardShown(int height) {
                if (txtBabyName.isFocusable()) {
                    txtBabyName.setCursorVisible(true);
                }
            }

            @Override
            public void onKeyboardHidden(int height) {
                if (txtBabyName.isCursorVisible()) {
                    txtBabyName.setCursorVisible(false);
                }
            }
        });
    }

    @Override
    protected ModelProvider<BabyInfoPresenter> setModel() {
        // Tells the base class which presenter class to create into model and which layout to
        // inflate.
        return new ModelProvider<BabyInfoPresenter>() {
            @Override
            public Class<? extends BabyInfoPresenter> getModelClass() {
                return BabyInfoPresenter.class;
            }

            @Override
            public int getRootLayoutId() {
                return R.layout.user_activity_baby_profile;
            }
        };
    }

    @Override
    public void onBackPressed() {
        // The hardware back key does nothing on this screen.
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // Back saves any pending change in exit mode (no loginFinishNotify when unchanged) and
        // closes at once, without waiting for the presenter's reply.
        if (R.id.back == id) {
            submitBabyInfo(true);
            finish();
        } else if (R.id.ignore == id) {
            // Selected means updateSubmitButton found a difference from the stored profile, so the
            // button submits; otherwise it skips and ends the login flow.
            if (txtIgnore.isSelected()) {
                UmengEventTracker.track(this, "submit_baby_info_click_android");
                submitBabyInfo(false);
            } else {
                UmengEventTracker.track(this, "ignore_baby_info_click_android");
                loginFinishNotify();
            }
        } else if (R.id.birth_date == id) {
            // Picker opens at today's date; the chosen value is formatted, shown and kept in
            // birthDate.
            DatePickerWheelView mDatePickerWheelView = new DatePickerWheelView(LoginProfileActivity.this, Calendar.getInstance().get(Calendar.YEAR),
                    Calendar.getInstance().get(Calendar.MONTH),
                    Calendar.getInstance().get(Calendar.DATE), (view, year, month, dayOfMonth) -> {
                birthDate = formatBirthDate(year, month, dayOfMonth);
                ((TextView) get(R.id.birth_date)).setText(birthDate);
                scheduleSubmitUpdate();
            });
            mDatePickerWheelView.show();
        } else if (R.id.boy == id) {
            // Re-tapping the current sex is ignored, so its chosen companion is not reset to the
            // default.
            if (!llayoutBoy.isSelected()) {
                selectSex(true);
            }
        } else if (R.id.girl == id)

        {
            if (!llayoutGangl.isSelected()) {
                selectSex(false);
            }
        } else if (R.id.baby_avatar == id) {
            // When canShare refuses, this return skips the scheduleSubmitUpdate call at the end of
            // onClick.
            if (!ShareCheckKt.canShare("暂时无法修改")) {
                return;
            }
            AvatarClipSelectView.showClipSelect(this, new AvatarClipSelectView.ClipSelect() {
                @Override
                public void onCameraSelected() {
                    // The callback path asks for the camera and storage permissions, and
                    // requestCameraPermission asks again before launching.
                    obtainPermission(result -> cameraGranted(result)
                            , Manifest.permission.CAMERA
                            , Manifest.permission.WRITE_EXTERNAL_STORAGE
                            , Manifest.permission.READ_EXTERNAL_STORAGE);
                }

                private void cameraGranted(Boolean result) {
                    if (result) {
                        requestCameraPermission();
                    }
                }

                @Override
                public void onPhotoSelected() {
                    obtainPermission(result -> photoGranted(result)
                            , Manifest.permission.READ_EXTERNAL_STORAGE);
                }

                private void photoGranted(Boolean result) {
                    if (result) {
                        openGallery();
                    }
                }
            });
        } else if (R.id.mate_tony == id)

        {
            selectMate(1);

        } else if (R.id.mate_dodo == id)

        {
            selectMate(2);

        } else if (R.id.mate_kaka == id)

        {
            selectMate(3);

        } else if (R.id.mate_owen == id)

        {
            selectMate(4);

        } else if (R.id.mate_cici == id)

        {
            selectMate(5);

        } else if (R.id.mate_rooroo == id)

        {
            selectMate(6);
        }
        // Runs after every branch that does not return early, so each choice refreshes the
        // submit/ignore state.
        scheduleSubmitUpdate();
    }


    private void scheduleSubmitUpdate() {
        // The 200 ms delay lets the name filter finish and the EditText apply the edit before the
        // text is read, since the filter calls this before the new characters are inserted.
        mHandler.postDelayed(() -> updateSubmitButton(), 200);
    }

    /**
     * Same four-field comparison as submitBabyInfo: birth date, trimmed name, sex as text and
     * companion; any difference turns the button into submit.
     */
    private void updateSubmitButton() {
        final String txtDutyNameStr = txtBabyName.getText() != null ? txtBabyName.getText().toString().trim() : "";
        UserInfo userInfo = UserInfoStore.getUserInfo();
        if (userInfo.getBabyBirthday().equals(birthDate)
                && userInfo.getBabyName().equals(txtDutyNameStr)
                && userInfo.getBabySex().equals(String.valueOf(mSex))
                && mMate.equals(userInfo.getBabyMate())) {
            txtIgnore.setText(getString(R.string.user_btn_ignore_title));
            txtIgnore.setSelected(false);
        } else {
            txtIgnore.setText(getString(R.string.user_btn_submit_title));
            txtIgnore.setSelected(true);
        }
    }

    /**
     * isExit true is the back-button path: an unchanged profile returns without loginFinishNotify,
     * and the flag is forwarded to the presenter.
     */
    private void submitBabyInfo(boolean isExit) {
        if (txtBabyName.getText() == null) {
            return;
        }
        final String txtDutyNameStr = txtBabyName.getText().toString().trim();
        UserInfo userInfo = UserInfoStore.getUserInfo();
        if (userInfo.getBabyBirthday().equals(birthDate)
                && userInfo.getBabyName().equals(txtDutyNameStr)
                && userInfo.getBabySex().equals(String.valueOf(mSex))
                && mMate.equals(userInfo.getBabyMate())) {
            if (!isExit) {
                loginFinishNotify();
            }
            return;
        }
        // Checked only once there is a change to send, so an unchanged profile still finishes even
        // when editing is blocked.
        if (!ShareCheckKt.canShare("暂时无法修改")) {
            return;
        }
        UmengEventTracker.track(this, "submit_baby_info_click_android");
        // An empty trimmed name sends nothing. A null sex is sent as null rather than as the text
        // "null".
        if (txtDutyNameStr.length() > 0) {
            if (this.mSex != null) {
                model.updateBabyInfo(txtDutyNameStr, birthDate, String.valueOf(mSex)
                        , null, mMate,isExit, this);
            } else {
                model.updateBabyInfo(txtDutyNameStr, birthDate, null, null, mMate,isExit,this);
            }
        }
    }

    private String formatBirthDate(int year, int month, int day) {
        // Month and day are zero-padded to two digits, so (year, 3, 7) gives year followed by
        // ".03.07", the same dotted form as the default label in initData.
        return year + "." + String.format("%02d", month) + "." + String.format("%02d", day);
    }

    private void setNameFilters(AppCompatEditText editView) {
        editView.setFilters(new InputFilter[]{
                // 过滤特殊字符
                new InputFilter() {
                    // Matches any character that is not an ASCII letter, underscore or CJK unified
                    // ideograph, so digits, spaces and punctuation are rejected.
                    Pattern pattern = Pattern.compile("[^a-zA-Z\\u4E00-\\u9FA5_]");

                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                            int dend) {
                        Matcher matcher = pattern.matcher(source);
                        // One bad character rejects the whole inserted chunk by returning ""; null
                        // keeps the source as typed.
                        if (matcher.find()) {
                            return "";
                        } else {
                            return null;
                        }
                    }
                },
                // 过滤超出长度
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                            int dend) {

                        // Every edit attempt, accepted or not, queues a refresh of the submit
                        // button.
                        scheduleSubmitUpdate();

                        // Length is weighted: ASCII counts 1 and any other char counts 2, against
                        // a budget of 20, so ten CJK characters fill the field.
                        int maxLen = 20, dindex = 0, count = 0;
                        // First totals the existing text; the loop stops once the total passes 20.
                        while (count <= maxLen && dindex < dest.length()) {
                            char c = dest.charAt(dindex++);
                            if (c < 128) {
                                count = count + 1;
                            } else {
                                count = count + 2;
                            }
                        }

                        int sindex = 0;

                        // Then adds inserted characters one by one until the total passes 20;
                        // sindex ends one past the char that overflowed.
                        while (count <= maxLen && sindex < source.length()) {
                            char c = source.charAt(sindex++);
                            if (c < 128) {
                                count = count + 1;
                            } else {
                                count = count + 2;
                            }
                        }

                        if (count > maxLen) {
                            // Keeps the chars before the overflowing one. Example: existing text
                            // of nine CJK chars totals 18; inserting "abc" goes 19, 20, 21, sindex
                            // is 3, and "ab" is kept.
                            return source.subSequence(0, sindex - 1);
                        } else {
                            return null;
                        }
                    }
                }

        });
    }

    /**
     * Moves every sex-dependent highlight together: boy views follow isBoy, girl views follow
     * !isBoy, and only the default companion of the chosen side stays selected.
     */
    private void selectSex(boolean isBoy) {
        llayoutBoy.setSelected(isBoy);
        txtBoy.setSelected(isBoy);
        imgBoy.setSelected(isBoy);
        imgTonyMate.setSelected(isBoy);
        imgDodoMate.setSelected(false);
        imgKakaMate.setSelected(false);
        imgOwenMate.setSelected(false);

        // The picture views of the chosen side are all highlighted, while the companion views
        // above mark the single choice.
        imgTonyMatePic.setSelected(isBoy);
        imgDodoMatePic.setSelected(isBoy);
        imgKakaMatePic.setSelected(isBoy);
        imgOwenMatePic.setSelected(isBoy);

        llayoutGangl.setSelected(!isBoy);
        imgGirl.setSelected(!isBoy);
        txtGirl.setSelected(!isBoy);
        imgGirlMate.setSelected(!isBoy);
        imgRoorooMate.setSelected(false);

        imgGirlMatePic.setSelected(!isBoy);
        imgRoorooMatePic.setSelected(!isBoy);

        // Also resets the companion to that side's default, which selectMate overrides afterwards.
        mSex = isBoy ? 1 : 0;
        if (isBoy) {
            mMate = "tony";
        } else {
            mMate = "cici";
        }
    }

    /**
     * Indices 1 to 4 are boy companions and 5 to 6 girl companions; other values only apply the
     * sex and its default.
     */
    private void selectMate(int mateIndex) {
        // Clears cached Lottie animations and requests garbage collection before the selection
        // changes.
        LottieCompositionFactory.clearCache(this);
        System.gc();

        // Example: selectMate(6) calls selectSex(false), giving mSex 0 and mMate "cici", and the
        // switch then sets "rooroo".
        selectSex(mateIndex < 5);

        // selectSex highlighted the side's default companion, so both defaults are cleared before
        // the chosen one is marked.
        imgTonyMate.setSelected(false);
        imgGirlMate.setSelected(false);

        switch (mateIndex) {
            case 1:
                mMate = "tony";
                imgTonyMate.setSelected(true);
                break;
            case 2:
                mMate = "dodo";
                imgDodoMate.setSelected(true);
                break;
            case 3:
                mMate = "kaka";
                imgKakaMate.setSelected(true);
                break;
            case 4:
                mMate = "owen";
                imgOwenMate.setSelected(true);
                break;
            case 5:
                mMate = "cici";
                imgGirlMate.setSelected(true);
                break;
            case 6:
                mMate = "rooroo";
                imgRoorooMate.setSelected(true);
                break;
        }
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Gallery request code; onActivityResult sends its URI to the clip screen.
        startActivityForResult(intent, 0x65);
    }

    private void requestCameraPermission() {
        obtainPermission(result -> launchCamera(result), Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void launchCamera(Boolean result) {
        if (result) {
            // File named by the current time in milliseconds under an image folder of external
            // storage, so each capture gets its own name.
            fileUri = new File(FileUtils.ensureDir(Environment.getExternalStorageDirectory().getPath() + "/image/"), System.currentTimeMillis() + ".jpg");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // From API 24 the camera receives a FileProvider content URI with write permission
            // granted; older versions get a plain file URI.
            if (Build.VERSION.SDK_INT >= 24) {
                intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(this, "com.evdanix.starkid.fileProvider", fileUri));
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileUri));
            }
            startActivityForResult(intent, 0x64);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri = null;

        // Request codes chain the steps: capture or gallery goes to startClip, and the clip result
        // is shown and uploaded.
        switch (requestCode) {

            case 0x64:
                if (resultCode == Activity.RESULT_OK) {
                    if (fileUri != null) {
                        // The capture result Intent is not used; the picture is read from fileUri
                        // set in launchCamera.
                        uri = Uri.fromFile(fileUri);
                        startClip(uri);
                    } else {
                        ToastUtils.showLong(this, getString(R.string.user_toast_take_photo_fail));
                    }
                }
                break;

            case 0x65:
                if (resultCode == Activity.RESULT_OK) {
                    uri = data.getData();
                    if (uri != null) {
                        startClip(uri);
                    } else {
                        ToastUtils.showLong(this, getString(R.string.user_toast_take_photo_fail));
                    }
                }
                break;
            case 0x66:
                if (resultCode == Activity.RESULT_OK) {
                    uri = data.getData();
                    if (uri != null) {
                        // The file path is needed for the multipart upload, while the preview
                        // bitmap is read through the content resolver.
                        String path = FileUtils.getPathFromUri(this.getApplicationContext(),
                                uri);
                        File file = new File(path);
                        try (InputStream in = getContentResolver().openInputStream(uri)) {
                            Bitmap bm = BitmapFactory
                                    .decodeStream(in);
                            ((AppCompatImageView) get(R.id.baby_avatar)).setImageBitmap(bm);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Upload happens only when the path names an existing file; the preview is
                        // set earlier whether or not the decode succeeds.
                        if (file.exists()) {
                            // Sent as form field "img" with the file's own name; "headImg" and the
                            // path are passed on to the presenter.
                            RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpg"), file);
                            MultipartBody.Part mBody =
                                    MultipartBody.Part.createFormData("img", file.getName(), requestBody);
                            model.uploadImage(mBody, "headImg", path, this);
                        }

                    } else {
                        ToastUtils.showLong(this, getString(R.string.user_toast_take_photo_fail));
                    }
                }
                break;
        }
    }

    /**
     * Opens the clip screen for the picked or captured image.
     */
    public void startClip(Uri uri) {
        if (uri == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(this, LoginClipImageActivity.class);
        // Opens the clip screen with type 2; its result comes back under the clip request code
        // handled in onActivityResult.
        intent.putExtra("type", 2);
        intent.setData(uri);
        startActivityForResult(intent, 0x66);
    }

    @Override
    public void onAvatarUploaded(String path, ImageUpLoadResult result) {
        UmengEventTracker.track(this, "upload_avatar_success_android");

        // Stores the server's relative path as the avatar and posts the updated UserInfo so other
        // listeners refresh.
        UserInfo userInfo = UserInfoStore.getUserInfo();
        userInfo.setBabyImg(result.getRelativePath());
        UserInfoBus.getInstance().post(userInfo);
    }

    @Override
    public void onAvatarUploadFailed() {
        ToastUtils.showLong(this, "图片上传失败！");
    }

    @Override
    public void onBabyInfoSaved(String name, String birthday, String sex, Integer sexValue, String mate) {
        // Persistence is delegated to the presenter; only login mode then finishes the flow, and
        // center mode stays open.
        model.saveBabyInfo(name, birthday, sex, sexValue, mate);
        ToastUtils.showLong(this, "宝宝信息修改成功!");
        if ("login".equals(loginOrCenter)) {
            loginFinishNotify();
        }
    }

    private void initData() {
        UserInfo userInfo = UserInfoStore.getUserInfo();
        if (InputValidator.isNotEmpty(userInfo.getBabyImg())) {
            GlideUtil.loadAvatar(this, (ImageView) get(R.id.baby_avatar), userInfo.getBabyImg());
        }
        // Loads the stored values first so the change check has a baseline; selectMate or
        // selectSex then rewrites mMate and mSex from those stored values.
        int mateIndex = userInfo.getBabyMateIndex();
        mMate = userInfo.getBabyMate();
        mSex = Integer.parseInt(userInfo.getBabySex());
        birthDate = userInfo.getBabyBirthday();
        // With a stored index of 1 to 6 the companion is restored; otherwise sex alone decides, so
        // stored sex "0" gives mMate "cici" and any other value gives "tony".
        if (mateIndex > 0 && mateIndex <= 6) {
            selectMate(mateIndex);
        } else {
            if ("0".equals(userInfo.getBabySex())) {
                selectSex(false);
            } else {
                selectSex(true);
            }
        }
        if (!TextUtils.isEmpty(userInfo.getBabyName())) {
            ((AppCompatEditText) get(R.id.edit_baby_name)).setText(userInfo.getBabyName());
        }
        // With no stored birthday the label shows today's date, while birthDate keeps the stored
        // value.
        if (!TextUtils.isEmpty(userInfo.getBabyBirthday())) {
            ((TextView) get(R.id.birth_date)).setText(userInfo.getBabyBirthday());
        } else {
            ((TextView) get(R.id.birth_date)).setText(DateFormatUtil.formatTime(System.currentTimeMillis(), "yyyy.MM.dd"));
        }
    }
}
