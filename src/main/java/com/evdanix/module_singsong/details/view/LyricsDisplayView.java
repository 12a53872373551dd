/*
 * A frame holding a Chinese text view and an English text view, drawn over a translucent rounded
 * rectangle. On every layout pass it finds both views again, sizes their text from their laid-out
 * heights, and rebuilds the paint, bounds and corner radius that draw uses. The lyric setters
 * ignore null and keep the current text.
 */
package com.evdanix.module_singsong.details.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.evdanix.module_singsong.R;

public class LyricsDisplayView extends FrameLayout {

  private AppCompatTextView chineseView;
  private AppCompatTextView englishView;

  public LyricsDisplayView(Context context) {
    this(context, null);
  }

  public LyricsDisplayView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public LyricsDisplayView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // The corner radius is 15% of the view's height; a 100 px tall view gets 15 px corners.
    cornerRatio = 0.15f;
    LayoutInflater.from(context).inflate(R.layout.ss_lyrics_display_layout, this, true);
    chineseView = (AppCompatTextView) findViewById(R.id.lyrics_chinese);
    englishView = (AppCompatTextView) findViewById(R.id.lyrics_english);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // Runs after each layout so the text size and the rounded background follow the current size.
    initViews();
  }

  private void initViews() {
    chineseView = (AppCompatTextView) findViewById(R.id.lyrics_chinese);
    englishView = (AppCompatTextView) findViewById(R.id.lyrics_english);
    // Text is 40% of each view's height; a 50 px tall line gets 50 / 2.5 = 20 px text.
    chineseView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) chineseView.getHeight() / 2.5f);
    englishView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) englishView.getHeight() / 2.5f);
    paint = new Paint();
    paint.setAntiAlias(true);
    paint.setDither(true);
    paint.setColor(Color.parseColor("#73000000"));
    // A fully transparent background leaves only the rounded rectangle visible behind the text.
    setBackgroundColor(Color.parseColor("#00000000"));
    bounds = new RectF(0, 0, getWidth(), getHeight());
    cornerRadius = getHeight() * cornerRatio;
  }

  private Paint paint;
  private RectF bounds;
  private float cornerRadius;
  private final float cornerRatio;

  @Override
  public void draw(Canvas canvas) {
    // The rectangle is drawn before super.draw so the children's text lands on top of it.
    canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
    super.draw(canvas);
  }

  public void setCLyrics(String lyrics) {
    if (lyrics != null) {
      chineseView.setText(lyrics);
    }
  }

  public void setELyrics(String lyrics) {
    if (lyrics != null) {
      englishView.setText(lyrics);
    }
  }
}
