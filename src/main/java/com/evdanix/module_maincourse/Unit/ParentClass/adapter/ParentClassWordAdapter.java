/*
 * Builds one list row per vocabulary bean, showing the word, its phonetic text, the first meaning
 * and the first English and Chinese sentence. Tapping a row's image checks the network first, then
 * opens WordCardActivity with the whole bean passed as a Serializable extra.
 */
package com.evdanix.module_maincourse.Unit.ParentClass.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdanix.module_library.retrofit.net.NetJudge;
import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.Unit.ParentClass.net.Bean.ParentsClassroomWordsBean;
import com.evdanix.module_maincourse.Unit.ParentClass.view.WordCardActivity;

import java.io.Serializable;
import java.util.List;

/**
 * 家长词汇
 */
public class ParentClassWordAdapter extends BaseAdapter {

    /**
     * Kept as given, not copied, so changes the caller makes to the list show up on the next
     * getView.
     */
    private java.util.List<ParentsClassroomWordsBean> words;
    private Activity activity;

    public ParentClassWordAdapter(List<ParentsClassroomWordsBean> words, Activity activity) {
        this.words = words;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public Object getItem(int position) {
        return words.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {
        // Every row is newly inflated, and each bean read below must have non-empty meaning and
        // sentence lists, since index 0 is read without a check.
        final View view = LayoutInflater.from(activity).inflate(R.layout.mc_parent_class_knowledge_recycler_item, null);
        ((TextView) view.findViewById(R.id.mc_textview)).setText(words.get(position).getWord());
        String phoneticAlphabet = words.get(position).getPhoneticAlphabet();
        // Null or whitespace-only phonetic text becomes an empty label; any other value gets two
        // trailing spaces, so "/kæt/" is shown as "/kæt/  ".
        if (phoneticAlphabet == null || "".equals(phoneticAlphabet.trim())) {
            phoneticAlphabet = "";
        } else {
            phoneticAlphabet = phoneticAlphabet+"  ";
        }
        ((TextView) view.findViewById(R.id.mc_textview3)).setText(phoneticAlphabet);
        ((TextView) view.findViewById(R.id.wordMean)).setText(words.get(position).getWordMeaningList().get(0).getChiyi());
        ((TextView) view.findViewById(R.id.mc_textview4)).setText(words.get(position).getEnglishSentenceList().get(0));
        ((TextView) view.findViewById(R.id.chsentence)).setText(words.get(position).getChineseSentenceList().get(0));
        // position is final, so the listener opens the card for the word this row was built for.
        view.findViewById(R.id.mc_imageview3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断网络
                if (NetJudge.isNetworkAvailable(v.getContext()) == false) {
                    // Without a connection the user sees a toast and no card is opened.
                    ToastUtils.showLong(v.getContext(),"请打开网络后重试");
                    return;
                }
                Intent intent = new Intent(activity, WordCardActivity.class);
                // The key "ParentsClassroomWordsBean" must match the one the card screen reads;
                // the cast works because the bean implements Serializable.
                intent.putExtra("ParentsClassroomWordsBean", (Serializable) words.get(position));
                activity.startActivity(intent);
            }
        });
        return view;
    }
}
