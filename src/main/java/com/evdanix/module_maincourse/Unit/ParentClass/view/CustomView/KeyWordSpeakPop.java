/*
 * Shows a dialog card with a key word and plays its audio as soon as the view is configured.
 * configView rounds the card corners, fills in the word, sets up the player and starts playback of
 * audioPath straight away. The button on the card only pauses that playback, and the exit control
 * or any other dismiss releases the player before closing.
 */
package com.evdanix.module_maincourse.Unit.ParentClass.view.CustomView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evdanix.module_library.media.adapter.OnStatePlayerAdapter;
import com.evdanix.module_library.media.adapter.PlayerInfo;
import com.evdanix.module_library.media.builder.PlayerConfigBuilder;
import com.evdanix.module_library.media.controller.PlayerControllerUI;
import com.evdanix.module_library.utils.DensityUtil;
import com.evdanix.module_library.widget.BaseDialogView;
import com.evdanix.module_maincourse.R;

public class KeyWordSpeakPop extends BaseDialogView {

    private String keyWord;
    private String audioPath;
    private PlayerControllerUI player;

    public KeyWordSpeakPop(Context context, String keyWord, String audioPath) {
        super(context);
        this.keyWord = keyWord;
        this.audioPath = audioPath;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.mc_parent_speak_pop;
    }

    @Override
    protected void configView(View view) {
        setAnimationAble(false);
        ConstraintLayout speakCard = view.findViewById(R.id.speak_card);
        // The outline is a rounded rectangle with a 14dp radius, converted to pixels for the
        // display density and sized from the view's current width and height each time it is asked
        // for.
        speakCard.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), DensityUtil.dp2px(view.getContext(), 14.0F));
            }
        });
        // Without clipping enabled, the outline only shapes the shadow, and child views would
        // still draw over the rounded corners.
        speakCard.setClipToOutline(true);

        TextView keyWordView = view.findViewById(R.id.mc_textview16);
        keyWordView.setText(keyWord);
        player = view.findViewById(R.id.starKidVideoView);
        // mContext is cast to Activity, so the dialog must have been built with an Activity
        // context, or this throws ClassCastException.
        player.setPlayerParam(PlayerConfigBuilder.create()
                .setActivity((Activity) mContext)
                .setTitle("")
                .setStateAdapter(new OnStatePlayerAdapter())
                .setPlayer(new PlayerInfo())
                .setShowProgress(false)
                .setCollectable(false)
                .setResizeMode(1)
                .setSourceType(-1)
                .build());
        player.unlock();
        player.playUrl("KeyWordSpeakPop", audioPath);

        View playBtn = view.findViewById(R.id.mc_imageview10);
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    // The button only pauses playback; nothing in this class resumes it.
                    player.pause();
                }
            }
        });
        view.findViewById(R.id.exit_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The player is released before the base dismiss, so audio stops however the pop closes. The
     * null check covers dismiss running before configView has assigned the player.
     */
    @Override
    public void dismiss() {
        if (player != null) {
            player.release();
        }
        super.dismiss();
    }
}
