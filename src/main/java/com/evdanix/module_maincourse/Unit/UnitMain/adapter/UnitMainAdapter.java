/*
 * Renders a level's units as cards and handles taps on each card's bell icon. updateLevel replaces
 * the unit list and the learning level and unit, and setCurrentLevel names the level on display.
 * Neither method notifies the adapter, so the caller must refresh the list. Binding loads the unit
 * picture through Glide and sets the title, puzzle flag, bell art and a "Unit N" label, which gets
 * a lock icon for status 3. A tap first passes the context's access check and the login checks,
 * and then the unit's status picks the action.
 */
package com.evdanix.module_maincourse.Unit.UnitMain.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evdanix.module_library.application.ApplicationProxy;
import com.evdanix.module_library.application.RouterT;
import com.evdanix.module_library.application.ServiceParams;
import com.evdanix.module_library.support.media.MusicPlayer;
import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.dialog.BuyLevelDialog;
import com.evdanix.module_library.manager.BackgroundMusicManager;
import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.module_library.utils.LottieUtils;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.module_library.widget.TypefaceTextView;
import com.evdanix.module_library.widget.VerticalCenteredImageSpan;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.Unit.UnitMain.bean.LevelUnitBean;
import com.evdanix.module_maincourse.Unit.UnitSelect.view.UnitModeSelectActivity;
import com.evdanix.module_maincourse.Unit.WatchCartoons.view.WatchCartoonsActivity;

import java.util.ArrayList;
import java.util.List;

public class UnitMainAdapter extends RecyclerView.Adapter {

    /**
     * The context must implement APresenter, because onItemClick casts it to that type.
     */
    private Context context;
    public List<LevelUnitBean.UnitsBean> units;
    /**
     * This is the level being shown. It is compared with learningLevel for the tag icon and passed
     * as a string to the screens that are launched.
     */
    private int currentLevel;
    private int learningLevel;
    private int learningUnit;
    private RequestOptions requestOptions;
    private int levelLastDays;
    /**
     * -1 means the icon size has not been measured yet. The first status-3 bind sets it to two
     * thirds of the label height.
     */
    private int lockIconSize = -1;
    /**
     * One listener is shared by every bell icon. The unit position is read back from the view's
     * tag.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onItemClick(v);
        }
    };

    public UnitMainAdapter(Context context) {
        this.context = context;
        units = new ArrayList<>();
        // A failed or pending load shows the same default background, scaled with fitCenter.
        requestOptions = new RequestOptions()
                .error(R.drawable.lib_main_background_default_normal)
                .placeholder(R.drawable.lib_main_background_default_normal)
                .fitCenter();
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }

    public void updateLevel(LevelUnitBean bean){
        learningLevel = bean.getLeaningLevel();
        learningUnit = bean.getLeaningUnit();
        units = bean.getUnits();
        levelLastDays = bean.getLevelLastDays();
    }

    @Override
    public UnitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.mc_adapter_unit_main, parent, false);
        return new UnitViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindUnit((UnitViewHolder) viewHolder, position);
    }

    public void bindUnit(final UnitViewHolder holder, final int position) {
        final LevelUnitBean.UnitsBean bean = units.get(position);
        Glide.with(context)
                .load(ServiceParams.joinUrl(bean.getImg()))
                .apply(requestOptions)
                .into(holder.picImage);
        holder.nameText.setText(bean.getTitle());
        // INVISIBLE hides the puzzle icon but keeps its space, so the card layout does not shift.
        holder.puzzleIcon.setVisibility(bean.isGetPuzzle() ? View.VISIBLE : View.INVISIBLE);
        // The flag chooses between the unlocked and locked bell artwork.
        holder.learnIcon.setImageResource(bean.getIsShowYellow() ? R.drawable.mc_play_unit_bell_unlock_bg : R.drawable.mc_play_unit_bell_lock_bg);
        // Status 3 is also the status that opens the buy-level dialog on tap, so its label gets a
        // lock icon.
        if (bean.getStatus() == 3) {
            //没能上课的需要给锁图标
            if (lockIconSize == -1) {
                // The first measurement is deferred with post so the text view has been laid out
                // and getHeight is non-zero. For example, a height of 48 gives lockIconSize 32,
                // and the drawable becomes 25x32.
                holder.unitNumText.post(new Runnable() {
                    @Override
                    public void run() {
                        lockIconSize = 2 * holder.unitNumText.getHeight() / 3;
                        holder.unitNumText.setText(buildUnitLabel(bean.getUnitSerialNumber()));
                    }
                });
            } else {
                holder.unitNumText.setText(buildUnitLabel(bean.getUnitSerialNumber()));
            }
        } else {
            // All other statuses get a plain text label with no icon.
            holder.unitNumText.setText("Unit " + bean.getUnitSerialNumber());
        }
        // The tag shows only when both the unit number equals learningUnit and the displayed level
        // equals learningLevel.
        holder.tagIcon.setVisibility(bean.getUnitSerialNumber() != learningUnit || currentLevel != learningLevel ? View.INVISIBLE : View.VISIBLE);
        // The position is stored on the view so the shared listener knows which unit was tapped.
        holder.learnIcon.setTag(position);
        holder.learnIcon.setOnClickListener(clickListener);

    }

    private SpannableString buildUnitLabel(int unitSerialNumber) {
        // There are two leading spaces. The first is replaced by the image span over range 0 to 1,
        // and the second leaves a gap before the text.
        SpannableString spannableString = new SpannableString("  " + "Unit " + unitSerialNumber);
        Drawable image = ApplicationProxy.getAppInstance().getResources().getDrawable(R.drawable.mc_play_unit_lock);
        // The width is four fifths of the height. With lockIconSize 32 the bounds are 25 by 32,
        // using integer division.
        image.setBounds(0, 0, lockIconSize * 4 / 5, lockIconSize);
        VerticalCenteredImageSpan span = new VerticalCenteredImageSpan(image);
        spannableString.setSpan(span, 0, 1, 0);
        return spannableString;
    }

    @Override
    public int getItemCount() {
        return units.size();
    }


    private void onItemClick(View v) {
        // The tag was set to a boxed Integer in bindUnit and is unboxed here.
        final int position = (int) v.getTag();
        Log.i("UnitMainAdapter", "click" + position);
        // If the context's access check fails, the tap does nothing.
        if (!((APresenter) context).checkClickAccess()) return;
        // A logged-in user with a mobile number goes on to the unit's action. A logged-in user
        // without one is sent to the bind screen. Anyone not logged in is sent to the login
        // screen.
        if (UserInfoStore.isLoggedIn() && !TextUtils.isEmpty(UserInfoStore.getMobile())) {
            //已登录
            final LevelUnitBean.UnitsBean bean = units.get(position);
            handleUnitClick(bean, position);
        } else if (UserInfoStore.isLoggedIn() && TextUtils.isEmpty(UserInfoStore.getMobile())) {
            //已登陆无绑定
            BackgroundMusicManager.dispatch(12);
            // The screen class is looked up by its tag string through RouterT. It opens in
            // "third_bind" mode with need_on_back_press set to 2.
            Intent intent = new Intent(context, RouterT.getClassByTag("LoginBindOrValidatePhoneActivity"));
            intent.putExtra("bind_or_validate","third_bind");
            intent.putExtra("need_on_back_press",2);
            context.startActivity(intent);
        } else {
            //未登录,去登录
            Intent intent = new Intent(context, RouterT.getClassByTag("LoginMainActivity"));
            context.startActivity(intent);
        }
    }

    private void handleUnitClick(final LevelUnitBean.UnitsBean bean, int position) {
        // The index is clamped so the last unit uses itself as the next unit; for example, with 5
        // units, position 4 gives min(5, 4) = 4.
        final LevelUnitBean.UnitsBean nextBean = units.get(Math.min(position + 1, units.size() - 1));
        switch (bean.getStatus()) {
            // Status 0 shows the unit's message, 1 opens mode selection, 2 plays the cartoon, 3
            // offers the level purchase, and 4 plays a sound then shows a toast. Any other value
            // does nothing.
            case 0:
                ToastUtils.showLong(context, bean.getMessage());
                break;
            case 1:
                UnitModeSelectActivity.launch(context, bean.getId(), bean.getUnitSerialNumber(), String.valueOf(nextBean.getUnitSerialNumber()), String.valueOf(currentLevel));
                break;
            case 2:
                //观看动画
                WatchCartoonsActivity.startWatchCartoons(context, bean.getId(), true, String.valueOf(currentLevel), bean.getUnitSerialNumber(), String.valueOf(nextBean.getUnitSerialNumber()),false,false);
                break;
            case 3:
                new BuyLevelDialog(context).show();
                break;
            case 4:
                // The toast is scheduled only once the clip is prepared, so its duration can be
                // read.
                MusicPlayer.getInstance().playWithPrepareCallback(context, "unit_notopened", () -> showNotOpenedToast(bean));
                //单元没有开放
                break;
        }
    }

    private void showNotOpenedToast(LevelUnitBean.UnitsBean bean) {
        // The delay is the clip length plus 200 ms; for example, a 1500 ms clip shows the message
        // after 1700 ms.
        ToastUtils.showDelayed(context, bean.getMessage(), MusicPlayer.getInstance().getDuration() + 200L);
    }


    /**
     * The holder caches the card's child views so binding does not repeat findViewById.
     */
    public class UnitViewHolder extends RecyclerView.ViewHolder {

        TextView unitNumText;
        ImageView learnIcon;
        ImageView tagIcon;
        ImageView picImage;
        TypefaceTextView nameText;
        ImageView puzzleIcon;

        public UnitViewHolder(View itemView) {
            super(itemView);
            unitNumText = (TextView) itemView.findViewById(R.id.txt_unit_num);
            learnIcon = (ImageView) itemView.findViewById(R.id.img_is_learn);
            tagIcon = (ImageView) itemView.findViewById(R.id.img_tag);
            picImage = (ImageView) itemView.findViewById(R.id.img_pic);
            nameText = (TypefaceTextView) itemView.findViewById(R.id.txt_unit_name);
            puzzleIcon = (ImageView) itemView.findViewById(R.id.img_is_get_puzzle);
            // This cast requires img_tag in the layout to be a LottieAnimationView.
            LottieUtils.setup((LottieAnimationView) tagIcon);
        }


    }
}
