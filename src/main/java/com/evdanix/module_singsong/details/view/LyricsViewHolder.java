/*
 * Holds one lyrics row's Chinese and English text views and fills them on bind, coloring both
 * white for the selected row and gray for every other row.
 */
package com.evdanix.module_singsong.details.view;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdanix.module_singsong.R;

class LyricsViewHolder extends RecyclerView.ViewHolder {

  private TextView chineseView;

  private TextView englishView;

  LyricsViewHolder(View itemView) {
    super(itemView);
    chineseView = (TextView) itemView.findViewById(R.id.lyrics_chinese);
    englishView = (TextView) itemView.findViewById(R.id.lyrics_english);
  }

  void bind(String chinese, String english, boolean selected) {
    chineseView.setText(chinese);
    englishView.setText(english);
    // Both branches set the color, so a recycled row never keeps the previous row's highlight.
    if (selected)
    {
      chineseView.setTextColor(itemView.getContext().getResources().getColor(R.color.white));
      englishView.setTextColor(itemView.getContext().getResources().getColor(R.color.white));

    }
    else
    {
      chineseView.setTextColor(itemView.getContext().getResources().getColor(R.color.ss_color_lyric_gray));
      englishView.setTextColor(itemView.getContext().getResources().getColor(R.color.ss_color_lyric_gray));

    }
  }
}
