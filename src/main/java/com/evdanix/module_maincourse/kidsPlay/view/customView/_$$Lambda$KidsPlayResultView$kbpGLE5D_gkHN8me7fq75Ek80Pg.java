package com.evdanix.module_maincourse.kidsPlay.view.customView;

import android.graphics.Point;
import android.util.Size;

/**
 * Runnable that holds the seven values given to its constructor and passes them, in the same
 * order, to KidsPlayResultView._lambda$kbpGLE5D_gkHN8me7fq75Ek80Pg when run.
 */
public final class _$$Lambda$KidsPlayResultView$kbpGLE5D_gkHN8me7fq75Ek80Pg implements Runnable {
   public final KidsPlayResultView f$0;
   public final PlayResultStartView f$1;
   public final Point f$2;
   public final int f$3;
   public final Size f$4;
   public final int f$5;
   public final KidsPlayResultView.ResultListener f$6;

   public _$$Lambda$KidsPlayResultView$kbpGLE5D_gkHN8me7fq75Ek80Pg(KidsPlayResultView resultView, PlayResultStartView startView, Point point, int first, Size size, int second, KidsPlayResultView.ResultListener listener) {
      this.f$0 = resultView;
      this.f$1 = startView;
      this.f$2 = point;
      this.f$3 = first;
      this.f$4 = size;
      this.f$5 = second;
      this.f$6 = listener;
   }

   @Override
   public final void run() {
      KidsPlayResultView._lambda$kbpGLE5D_gkHN8me7fq75Ek80Pg(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6);
   }
}
