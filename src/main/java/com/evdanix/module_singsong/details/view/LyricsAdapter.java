/*
 * Feeds a RecyclerView with paired Chinese and English lyric lines, one row per index, and
 * highlights a single selected row. Each list is filled by its own setter and padded with blank
 * rows. Where one list is shorter, its missing rows bind as empty strings. Changing the selection
 * rebinds only the old row and the new row.
 */
package com.evdanix.module_singsong.details.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evdanix.module_singsong.R;

import java.util.ArrayList;

class LyricsAdapter extends RecyclerView.Adapter<LyricsViewHolder> {

  private ArrayList<String> chineseLines;
  private ArrayList<String> englishLines;
  private Context context;
  private int selectedPosition = 0;

  LyricsAdapter(Context context) {
    chineseLines = new ArrayList<>();
    englishLines = new ArrayList<>();
    this.context = context;
  }

  // Pads with two blank lines before and three after the lyrics
  void setChineseLines(ArrayList<String> lines) {
    chineseLines.clear();
    for (int i = 2; i > 0; --i) {
      chineseLines.add("");
    }
    chineseLines.addAll(lines);
    for (int i = 3; i > 0; --i) {
      chineseLines.add("");
    }
    // A full refresh is needed because the item count changes; for example, 3 lyric lines become 2
    // + 3 + 3 = 8 rows.
    notifyDataSetChanged();
  }

  void setEnglishLines(ArrayList<String> lines) {
    englishLines.clear();
    for (int i = 2; i > 0; --i) {
      englishLines.add("");
    }
    englishLines.addAll(lines);
    for (int i = 3; i > 0; --i) {
      englishLines.add("");
    }
    notifyDataSetChanged();
  }

  void setSelectedPosition(int position) {
    if (selectedPosition != position) {
      // The old row is notified before the index moves so it rebinds in gray; the new row then
      // rebinds highlighted.
      notifyItemChanged(selectedPosition);
      selectedPosition = position;
      notifyItemChanged(selectedPosition);
    }
  }


  @Override
  public LyricsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createItemHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(LyricsViewHolder holder, int position) {
    bindItemHolder(holder, position);
  }

  public LyricsViewHolder createItemHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(context);
    View view = inflater.inflate(R.layout.ss_lyrics_list_item, parent, false);
    return new LyricsViewHolder(view);
  }

  public void bindItemHolder(LyricsViewHolder holder, int position) {
    // Guards against the two lists having different lengths, such as when only one setter has run.
    holder.bind(chineseLines.size() > position ? chineseLines.get(position) : "", englishLines.size() > position ? englishLines.get(position) : "",
        position == selectedPosition);
  }

  @Override
  public int getItemCount() {
    // The longer list sets the row count; 4 Chinese lines with no English set gives max(9, 0) = 9
    // rows.
    return Math.max(chineseLines.size(), englishLines.size());
  }

}
