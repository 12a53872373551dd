/*
 * Asks the user to confirm leaving a dub or practice screen. setContentType and setListener are
 * chained before showing; configView writes the chosen message into the content view and routes
 * both buttons to onClick, which calls the ExitChoiceListener. Showing plays a sound effect
 * through the shared MusicPlayer, and an exit tap or a dismiss releases it.
 */
package com.evdanix.module_maincourse.kidsPlay.view.customView;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.evdanix.module_library.support.media.MusicPlayer;
import com.evdanix.module_library.widget.BaseDialogView;
import com.evdanix.module_maincourse.R;

/**
 * 配音详情，退出
 */
public class ExitNoticeView extends BaseDialogView {

    private ExitChoiceListener listener;
    private String content;

    public ExitNoticeView(Context context) {
        super(context);
    }

    /**
     * Type 0, 1 or 2 picks the message; any other value leaves content as it was, and a content
     * that is still null shows as empty text. content is read in configView, so it has to be set
     * before that runs.
     */
    public ExitNoticeView setContentType(int type) {
        if (type == 0) {
            // 合成视频
            content = getContext().getString(R.string.mc_kp_dub_detail_mix_exit_content);
        } else if (type == 1) {
            // 返回配音
            content = getContext().getString(R.string.mc_kp_dub_detail_dub_exit_content);
        } else if (type == 2) {
            content = getContext().getString(R.string.mc_kp_practice_exit_content);
        }
        return this;
    }

    public ExitNoticeView setListener(ExitChoiceListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.mc_kp_dialog_dub_detail_exit;
    }

    @Override
    protected void configView(View view) {
        // Not cancelable, so only the two buttons lead out.
        setCancelable(false);

        AppCompatTextView contentView = get(R.id.content);
        contentView.setText(content == null ? "" : content);

        setOnClickListener(this, R.id.btn_exit, R.id.btn_continue);
    }

    @Override
    public void onClick(View v) {
        if (!checkClickAccess()) return;

        int id = v.getId();
        if (id == R.id.btn_exit) {
            // Releases the player first, stopping the show sound before the listener handles the
            // exit.
            MusicPlayer.getInstance().release();
            if (listener != null) {
                listener.onExit(this);
            }
        } else if (id == R.id.btn_continue) {   // 留下继续配音
            if (listener != null) {
                listener.onContinue(this);
            }
        }
    }

    @Override
    public void show() {
        // onShow runs before super.show, so the listener sees the dialog before it appears.
        if (listener != null) {
            listener.onShow(this);
        }
        super.show();
        // 播放对话框显示音效
        MusicPlayer.getInstance().play(getContext(), "play_show_exit_dialog");
    }

    @Override
    public void dismiss() {
        super.dismiss();
        MusicPlayer.getInstance().release();
    }

    public interface ExitChoiceListener {
        void onContinue(ExitNoticeView dialogView);

        void onExit(ExitNoticeView dialogView);

        /**
         * Default no-op, so implementers need only the two choice methods.
         */
        default void onShow(ExitNoticeView dialogView) {

        }
    }
}
