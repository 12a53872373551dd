/*
 * Shows a word's sentence pairs as list rows, pairing each Chinese sentence with the English
 * sentence at the same index from the same bean.
 */
package com.evdanix.module_maincourse.Unit.ParentClass.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.Unit.ParentClass.net.Bean.ParentsClassroomWordsBean;

import java.util.List;

/**
 * 家长例句
 */
public class ParentClassSentenceAdapter extends BaseAdapter {


    /**
     * Read at the same index as chineseSentences in getView, so this list needs at least as many
     * entries as the Chinese list.
     */
    private List<String> englishSentences;
    private List<String> chineseSentences;
    private Activity activity;

    public ParentClassSentenceAdapter(ParentsClassroomWordsBean parentsClassroomWordsBean, Activity activity) {
        this.activity = activity;
        chineseSentences = parentsClassroomWordsBean.getChineseSentenceList();
        englishSentences = parentsClassroomWordsBean.getEnglishSentenceList();
    }

    @Override
    public int getCount() {
        // The Chinese list alone sets the row count.
        return chineseSentences.size();
    }

    @Override
    public Object getItem(int position) {
        return chineseSentences.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so each row starts
        // from the layout's defaults.
        View view = LayoutInflater.from(activity).inflate(R.layout.mc_parent_class_word_recycler_item, null);
        ((TextView) view.findViewById(R.id.chitext)).setText(chineseSentences.get(position));
        ((TextView) view.findViewById(R.id.mc_textview11)).setText(englishSentences.get(position));
        return view;
    }
}
