package com.evdanix.module_maincourse.kidsPlay.view.customView;

import android.graphics.Point;
import android.util.Size;

/**
 * Runnable that holds the seven values given to its constructor and passes them, in the same
 * order, to KidsPlayResultView.runFlyStar when run.
 */
public final class FlyStarRunnable implements Runnable {
   public final KidsPlayResultView resultView;
   public final PlayResultStartView icon;
   public final Point startPoint;
   public final int x;
   public final Size endSize;
   public final int index;
   public final KidsPlayResultView.ResultListener back;

   public FlyStarRunnable(KidsPlayResultView resultView, PlayResultStartView startView, Point point, int first, Size size, int second, KidsPlayResultView.ResultListener listener) {
      this.resultView = resultView;
      this.icon = startView;
      this.startPoint = point;
      this.x = first;
      this.endSize = size;
      this.index = second;
      this.back = listener;
   }

   @Override
   public final void run() {
      KidsPlayResultView.runFlyStar(this.resultView, this.icon, this.startPoint, this.x, this.endSize, this.index, this.back);
   }
}
