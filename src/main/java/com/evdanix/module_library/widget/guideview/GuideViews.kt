package com.evdanix.module_library.widget.guideview

import android.view.View

/**
 * One step of a guide: the view to light up and the tip shown with it.
 */
data class GuideViews(val highLightView: View, val textView: View?)
