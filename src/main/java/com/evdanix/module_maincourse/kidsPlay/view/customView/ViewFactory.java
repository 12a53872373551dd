/*
 * Static helpers that build the kids-play dialogs and views and attach the supplied listener, so
 * callers get each one ready in a single call.
 */
package com.evdanix.module_maincourse.kidsPlay.view.customView;

import android.app.Activity;
import android.content.Context;

public class ViewFactory {
    public static DubDetailMixAudioVideo createMixAudioVideo(Context context) {
        return new DubDetailMixAudioVideo(context);
    }

    public static DubDetailMixFailDialog createMixFailDialog(Activity context, DubDetailMixFailDialog.ClickAgainListener clickListener) {
        DubDetailMixFailDialog result = new DubDetailMixFailDialog(context);
        // The retry listener is attached before the dialog is returned, so it is in place before
        // any show.
        result.setClickAgainListener(clickListener);
        return result;
    }

    public static ExitNoticeView createExitNotice(Context context, int contentFlag, ExitNoticeView.ExitChoiceListener listener) {
        ExitNoticeView noticeView = new ExitNoticeView(context);
        noticeView.setContentType(contentFlag).setListener(listener);
        return noticeView;
    }
}
