/*
 * Colors each sentence in the record list by its evaluation result. A sentence without a result
 * stays plain, a rejected one turns wholly red, and otherwise each piece is green or red depending
 * on whether a matching word score passes checkIfPassed.
 */
package com.evdanix.module_kidspeak.view.widget;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evdanix.module_kidspeak.R;
import com.evdanix.module_kidspeak.net.Bean.TalksBean;
import com.evdanix.module_library.utils.audio2.ScoreCheckerKt;

import java.util.List;
import java.util.Map;

public class KSRecordAdapter extends BaseQuickAdapter<TalksBean, BaseViewHolder> {
    /**
     * Fail and pass colors; currentColor holds whichever the latest match picked.
     */
    private String errorColor = "#B92F17";
    private String correctColor = "#38891F";
    private String currentColor = "";

    @Override
    protected void convert(BaseViewHolder baseViewHolder, TalksBean talksBean) {
        bindSentence(baseViewHolder, talksBean);
    }

    public KSRecordAdapter(List<TalksBean> data) {
        super(R.layout.ks_record_recycle_item, data);
    }

    protected void bindSentence(BaseViewHolder holder, TalksBean bean) {
        TextView text = (TextView) holder.getView(R.id.text);
        String english = bean.getEnglish();
        // Splits on ASCII and full-width punctuation and whitespace; consecutive separators leave
        // empty pieces, e.g. "Hi, Tom." gives Hi, an empty piece and Tom, because split drops only
        // trailing empties.
        String[] pieces = english.split("[,，。.！？!?\\s]");
        SpannableStringBuilder sb = new SpannableStringBuilder(english);
        if (bean.getSentenceResult() == null) {
            text.setText(english);
            return;
        }
        if (bean.getSentenceResult().isReject()) {
            text.setText(english);
            for (String word : pieces) {
                // indexOf finds the piece's first occurrence, so the span covers that position in
                // the sentence.
                sb.setSpan(new ForegroundColorSpan(Color.parseColor(errorColor)), english.indexOf(word), english.indexOf(word) + word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            text.setText(sb);
        } else {
            // Score keys are matched case-insensitively as substrings of each piece, e.g. the key
            // "is" also matches the piece "This".
            Map<String, Double> map = bean.getSentenceResult().getWordsScore();
            for (String word : pieces) {
                for (Map.Entry<String, Double> entry : map.entrySet()) {
                    if (word.toUpperCase().contains(entry.getKey().toUpperCase())) {
                        if (ScoreCheckerKt.checkIfPassed(entry.getValue().floatValue())) {
                            currentColor = correctColor;
                        } else {
                            currentColor = errorColor;
                        }
                        // A piece matched by several keys gets one span per match.
                        sb.setSpan(new ForegroundColorSpan(Color.parseColor(currentColor)), english.indexOf(word), english.indexOf(word) + word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }
                }
            }
            text.setText(sb);
        }
    }
}
