/*
 * Arranges the Planet children evenly along an elliptical path, lets the user drag them around it
 * or tap one to bring it to the front, and paints a background, an orbit image and a label for the
 * front planet behind them. onMeasure works out the ellipse and every drawable's bounds from the
 * view size and registers the children. onLayout and every drag step or animation frame go through
 * layoutChildView, which places each planet by its distance along the path and scales it by depth.
 * A drag moves planet 0 and lines the others up behind it at equal spacing. On release a
 * spring-back animation snaps the nearest planet to the front point, after which the orbit image
 * grows back, the label fades in and the planet's name audio plays. mStarTravellingStatus blocks
 * all input during the front planet's hold-on sequence until releaseNow clears it.
 */
package com.evdanix.starkid.view.customView.planets

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import com.evdanix.module_library.support.media.MusicPlayer
import com.evdanix.module_library.utils.ExceptionUtil
import com.evdanix.module_library.utils.SingleClickHelper
import com.evdanix.starkid.R
import kotlin.math.abs

/**
 * Child order matters: each Planet's position among the children becomes its tag, its
 * mStarLocations slot and the index reported to the listener, and the label and audio chosen for
 * indices 0, 1 and 2 follow that order.
 */
class GalaxyViewGroup : ViewGroup, View.OnClickListener {
    /**
     * Receives the front planet's index when it is tapped and needs no hold-on, or when its
     * hold-on sequence finishes.
     */
    var onPlanetSelectedListener: OnPlanetSelectedListener? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        setBackgroundColor(Color.TRANSPARENT)
        mBGDrawable = context.getDrawable(R.drawable.app_galaxy_bg)
        mOrbitDrawable = context.getDrawable(R.drawable.app_galaxy_orbit)
        mLabelKidsSpeakDrawable =
                context.getDrawable(R.drawable.app_galaxy_planet_label_phonics)
        mLabelSingSongDrawable =
                context.getDrawable(R.drawable.app_galaxy_planet_label_free_course)
        mLabelMainCourseDrawable =
                context.getDrawable(R.drawable.app_galaxy_planet_label_main_course)
        // Index 0 is the front planet before any drag, so the first label shown is the one
        // labelAnimationIn picks for index 0.
        mCurrentLabelDrawable = mLabelMainCourseDrawable
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // initAll runs on every measure pass unless mHoldOnStatus is set, so the geometry follows
        // the measured size.
        initAll()
    }

    private var lastX = 0f
    /**
     * Set when a second pointer goes down or up; the next group-level move is then skipped, so the
     * jump in x caused by the pointer change is not applied as a drag.
     */
    private var pointerUp = false
    private var pointerDown = false

    /**
     * orbitLength is the length of the whole ellipse path; spaceLength is that length divided by
     * the planet count, the gap kept between neighbours.
     */
    private var orbitLength = 0f
    private var spaceLength = 0f

    /**
     * Index of the planet whose distance is nearest the front point; recomputed by
     * updateFrontStarLocation.
     */
    private var mFrontStarIndex = 0

    /**
     * Set when the children were just re-registered, so the next front-planet update brings the
     * front one forward even if its index did not change.
     */
    private var mRelayoutStatus = false
    /**
     * True from a bringToFront call until the next onLayout; bringToFront requests a new layout,
     * and this flag makes the measure pass that follows skip initAll, so the front point and child
     * lists are not rebuilt mid-gesture.
     */
    private var mHoldOnStatus = false
    /**
     * True from the first drag step until the planets settle, so settleDown runs once per gesture
     * and travelling runs once after it.
     */
    private var mBringToFrontStatus = false

    /**
     * True while the orbit image is shrunk or shrinking; orbitExpanding only acts when it is set.
     */
    private var mOrbitScaleStatus = false
    /**
     * True while a tap-triggered scroll is pending or running; both touch paths ignore input then.
     */
    private var mStarScrollStatus = false
    /**
     * True during the hold-on sequence; clicks and touches are refused until releaseNow's callback
     * clears it.
     */
    private var mStarTravellingStatus = false

    private var mSpringBackAnimation: ValueAnimator? = null
    private var mClickScrollAnimation: ValueAnimator? = null
    private var mOrbitScaleAnimation: ValueAnimator? = null

    private val mCenterPoint = Point(0, 0)
    private val mStarOrbit = Path()
    /**
     * Parallel to mStarViews: slot i holds the orbit position of planet i.
     */
    private val mStarLocations = arrayListOf<StarLocation>()
    private val mStarViews = arrayListOf<Planet>()
    private val orbitMeasure = PathMeasure()
    /**
     * mInitialStarLocation holds the front point computed by initAll; newInitialStarLocation is
     * the copy layoutChildView last applied, and comparing their distances tells it whether the
     * front point moved.
     */
    private val mInitialStarLocation = StarLocation()
    private val newInitialStarLocation = StarLocation()

    private val mOrbitRect = Rect()
    private val mLabelKidsSpeakRect = Rect()
    private val mLabelSingSongRect = Rect()
    private val mLabelMainCourseRect = Rect()

    private var mLabelAlphaAnimation: ValueAnimator? = null
    /**
     * True once the label has faded out or its pending fade-in was cancelled; labelAnimationIn
     * only fades in when it is set.
     */
    private var mLabelAlphaStatus = false
    /**
     * Key of the last audio handed to the player, so the same planet's name is not replayed on
     * every settle.
     */
    private var mLastStarMusicKey = ""

    private val mSingleClickHelper = SingleClickHelper(600)

    private var mBGDrawable: Drawable? = null
    private var mOrbitDrawable: Drawable? = null
    private var mLabelKidsSpeakDrawable: Drawable? = null
    private var mLabelSingSongDrawable: Drawable? = null
    private var mLabelMainCourseDrawable: Drawable? = null
    private var mCurrentLabelDrawable: Drawable? = null

    private fun initAll() {
        if (mHoldOnStatus) {
            return
        }
        //center
        mCenterPoint.set(measuredWidth / 2, measuredHeight / 2)
        //orbit
        val ellipseWidth: Float
        val ellipseHeight: Float

        // Example: 1200x900 has a ratio of 1.33, so the ellipse is 744 wide and about 172.6 tall;
        // 1600x900 has a ratio of about 1.78, so it is 234 tall and about 1008.6 wide. Either way
        // its height is 0.232 of its width, and it fits the limiting side.
        if (measuredWidth * 1.0f / measuredHeight < 1.77) {
            ellipseWidth = measuredWidth * 0.62f
            ellipseHeight = ellipseWidth * 0.232f
        } else {
            ellipseHeight = measuredHeight * 0.26f
            ellipseWidth = ellipseHeight / 0.232f
        }

        mStarOrbit.reset()
        mStarOrbit.addOval(
            mCenterPoint.x - ellipseWidth / 2, mCenterPoint.y - ellipseHeight / 2,
            mCenterPoint.x + ellipseWidth / 2, mCenterPoint.y + ellipseHeight / 2,
            Path.Direction.CCW
        )
        // forceClosed is true so the measured length covers the whole loop; orbitLength is the
        // range that every planet distance maps onto.
        orbitMeasure.setPath(mStarOrbit, true)
        orbitLength = orbitMeasure.length
        //bg
        val bgWidth = (ellipseWidth * 1.42f).toInt()
        val bgHeight = (bgWidth / 3.3f).toInt()
        val bgCenterOffsetX = (-ellipseWidth * 0.0435).toInt()
        val bgCenterOffsetY = (ellipseWidth * 0.0377).toInt()
        mBGDrawable?.setBounds(
            mCenterPoint.x - bgWidth / 2 + bgCenterOffsetX,
            mCenterPoint.y - bgHeight / 2 + bgCenterOffsetY,
            mCenterPoint.x + bgWidth / 2 + bgCenterOffsetX,
            mCenterPoint.y + bgHeight / 2 + bgCenterOffsetY
        )
        //orbit
        val orbitDrawableWidth = (bgWidth * 0.76).toInt()
        val orbitDrawableHeight = (orbitDrawableWidth / 4.655).toInt()
        val orbitDrawableCenterOffsetX = (orbitDrawableWidth * -0.015).toInt()
        val orbitDrawableCenterOffsetY = (orbitDrawableHeight * 0.06).toInt()
        mOrbitRect.set(
            mCenterPoint.x - orbitDrawableWidth / 2 + orbitDrawableCenterOffsetX,
            mCenterPoint.y - orbitDrawableHeight / 2 + orbitDrawableCenterOffsetY,
            mCenterPoint.x + orbitDrawableWidth / 2 + orbitDrawableCenterOffsetX,
            mCenterPoint.y + orbitDrawableHeight / 2 + orbitDrawableCenterOffsetY
        )
        mOrbitDrawable?.bounds = mOrbitRect
        //label
        val labelDrawableWidth = (bgWidth * 0.28).toInt()
        var labelDrawableHeight = (labelDrawableWidth / 2.95).toInt()
        var labelDrawableCenterOffsetY = (labelDrawableWidth * -0.55).toInt()
        mLabelMainCourseRect.set(
            mCenterPoint.x - labelDrawableWidth / 2,
            mCenterPoint.y - labelDrawableHeight / 2 + labelDrawableCenterOffsetY,
            mCenterPoint.x + labelDrawableWidth / 2,
            mCenterPoint.y + labelDrawableHeight / 2 + labelDrawableCenterOffsetY
        )
        mLabelMainCourseDrawable?.bounds = mLabelMainCourseRect

        //label
        val labelDrawableWidth1 = (bgWidth * 0.25).toInt()
        var labelDrawableHeight1 = (labelDrawableWidth1 / 2.325).toInt()
        var labelDrawableCenterOffsetX = (labelDrawableWidth1 * -0.135).toInt()
        labelDrawableCenterOffsetY = (labelDrawableHeight1 * -1.48).toInt()
        mLabelSingSongRect.set(
            mCenterPoint.x - labelDrawableWidth1 / 2 + labelDrawableCenterOffsetX,
            mCenterPoint.y - labelDrawableHeight1 / 2 + labelDrawableCenterOffsetY,
            mCenterPoint.x + labelDrawableWidth1 / 2 + labelDrawableCenterOffsetX,
            mCenterPoint.y + labelDrawableHeight1 / 2 + labelDrawableCenterOffsetY
        )
        mLabelSingSongDrawable?.bounds = mLabelSingSongRect

        //label
        labelDrawableHeight = (labelDrawableWidth / 2.257).toInt()
        labelDrawableCenterOffsetX = (labelDrawableWidth * -0.05).toInt()
        labelDrawableCenterOffsetY = (labelDrawableHeight * -1.34).toInt()
        mLabelKidsSpeakRect.set(
            mCenterPoint.x - labelDrawableWidth / 2 + labelDrawableCenterOffsetX,
            mCenterPoint.y - labelDrawableHeight / 2 + labelDrawableCenterOffsetY,
            mCenterPoint.x + labelDrawableWidth / 2 + labelDrawableCenterOffsetX,
            mCenterPoint.y + labelDrawableHeight / 2 + labelDrawableCenterOffsetY
        )
        mLabelKidsSpeakDrawable?.bounds = mLabelKidsSpeakRect
        //childs
        if (mStarLocations.size != childCount) {
            mStarLocations.clear()
            mStarViews.clear()
            for (i in 0 until childCount) {
                val star = getChildAt(i) as? Planet
                    ?: throw Exception("Child must be instance of Planet!")
                // onClick reads this index back.
                star.tag = mStarLocations.size
                star.setOnTouchListener(mStarOnTouchListener)
                star.setOnClickListener(this)
                mStarViews.add(star)
                mStarLocations.add(StarLocation(orbitLength))
            }
            mRelayoutStatus = true
        }
        // With three planets on an orbit 1200 long, neighbours are 400 apart.
        spaceLength = orbitLength / mStarLocations.size
        mInitialStarLocation.orbitLength = orbitLength
        // The front point is three quarters along the path, where computeStarScaleRatio gives its
        // largest value of 1.0, so the front planet is drawn biggest.
        transAndLoad(orbitLength * 3 / 4.0f, mInitialStarLocation)
        // Every planet is measured square at 0.56 of the ellipse width, e.g. 416 px for 744; depth
        // is shown later through scaleX/scaleY rather than through size.
        val childSize = (ellipseWidth * 0.56).toInt()
        mStarViews.forEach {
            it.measure(
                MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY)
            )
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Clearing the flag here ends the guard set by bringToFront, so the next measure pass
        // recomputes the geometry.
        mHoldOnStatus = false
        layoutChildView()
    }

    override fun draw(canvas: Canvas) {
        // Painted before super.draw, so the background, orbit and label sit behind the planet
        // children.
        mBGDrawable?.draw(canvas)
        mOrbitDrawable?.draw(canvas)
        mCurrentLabelDrawable?.draw(canvas)
        super.draw(canvas)
    }

    override fun onClick(v: View) {
        if (mStarTravellingStatus) {
            return
        }
        if (!mSingleClickHelper.checkClickAccess()) {
            return
        }
        // The tag set in initAll is the index into mStarViews and mStarLocations.
        val clickIndex = v.tag as Int
        if (clickIndex == mFrontStarIndex) {
            // A tapped front planet either reports selection at once or, when it needs hold-on,
            // runs holdOn, which reports after the planet's animation; any other planet is
            // scrolled to the front.
            if (!mStarViews[mFrontStarIndex].needHoldOn()) {
                onPlanetSelectedListener?.onPlanetSelected(clickIndex)
            } else {
                holdOn()
            }
        } else {
            scrollToFront(clickIndex)
        }
    }

    /**
     * Attached to every Planet so that a press starting on a planet can still drag the orbit; a
     * press that travels less than 20 px in total counts as a tap.
     */
    private val mStarOnTouchListener = object : View.OnTouchListener {
        private var lastRawX = 0f
        private var lastRawY = 0f
        private var pointerUp = false
        private var pointerDown = false
        private var totalDistance = 0f

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            // During hold-on the listener returns false and leaves the event unhandled.
            if (mStarTravellingStatus) {
                return false
            }
            if (mStarScrollStatus) {
                return true
            }
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // Cancelling the spring-back also fires its end listener, because
                    // ValueAnimator.cancel ends the animation, so starSettleDown runs for the
                    // interrupted position.
                    mSpringBackAnimation?.cancel()
                    lastRawX = event.rawX
                    lastRawY = event.rawY
                    // While one planet is pressed the others are disabled; they are re-enabled on
                    // up or cancel.
                    disableOtherStarViews(v)
                }
                MotionEvent.ACTION_MOVE -> {
                    val distance = event.rawX - lastRawX
                    // totalDistance adds the straight-line length of each step, e.g. 3 px across
                    // and 4 px down adds 5; only the horizontal part moves the orbit.
                    totalDistance += Math.sqrt(
                        (Math.pow((event.rawX - lastRawX).toDouble(), 2.0).toFloat()
                                + Math.pow((event.rawY - lastRawY).toDouble(), 2.0).toFloat()).toDouble()
                    ).toFloat()
                    // Nothing moves until the finger has travelled 20 px; a move that follows a
                    // second pointer change is also skipped, and the flags are reset.
                    if (totalDistance < 20f || pointerUp || pointerDown) {
                        pointerUp = false
                        pointerDown = false
                    } else {
                        settleAndLoad(distance)
                    }
                    lastRawX = event.rawX
                    lastRawY = event.rawY
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    this.pointerUp = false
                    this.pointerDown = false
                    if (totalDistance < 20f) {
                        // A short press that ends in cancel does not click.
                        if (event.actionMasked == MotionEvent.ACTION_UP) {
                            v.performClick()
                        }
                    } else {
                        // After a real drag, release hands over to the spring-back snap.
                        starSpringBack()
                    }
                    totalDistance = 0f
                    enableAllStarViews()
                }
                MotionEvent.ACTION_POINTER_DOWN -> {
                    pointerDown = true
                }
                MotionEvent.ACTION_POINTER_UP -> {
                    pointerUp = true
                }
            }
            return true
        }
    }

    private fun disableOtherStarViews(v: View) {
        mStarViews.forEach {
            if (it != v) {
                it.isEnabled = false
            }
        }
    }

    private fun enableAllStarViews() {
        mStarViews.forEach {
            it.isEnabled = true
        }
    }

    /**
     * Blocks touches and clicks, hides the label and reports the selection only from the planet's
     * callback.
     */
    private fun holdOn() {
        mStarTravellingStatus = true
        labelAnimationOut()
        mStarViews[mFrontStarIndex].holdOnNow {
            onPlanetSelectedListener?.onPlanetSelected(mFrontStarIndex)
        }
    }

    /**
     * Does nothing unless a hold-on is in progress; touches stay blocked until the planet's
     * callback runs, while the label starts fading back in after 300 ms.
     */
    fun releaseNow() {
        if (mStarTravellingStatus) {
            mStarViews[mFrontStarIndex].releaseNow {
                mStarTravellingStatus = false
            }
            labelAnimationIn(300)
        }
    }

    /**
     * Handles drags that start on the empty part of the group; unlike the planet listener it has
     * no tap threshold and never clicks.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (mStarTravellingStatus) {
            return false
        }
        if (mStarScrollStatus) {
            //star is scrolling  do nothing
        } else {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    mSpringBackAnimation?.cancel()
                    lastX = event.x
                }
                MotionEvent.ACTION_MOVE -> {
                    val distance = event.x - lastX
                    if (pointerUp || pointerDown) {
                        pointerUp = false
                        pointerDown = false
                    } else {
                        settleAndLoad(distance)
                    }
                    lastX = event.x
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    pointerUp = false
                    pointerDown = false
                    starSpringBack()
                }
                MotionEvent.ACTION_POINTER_DOWN -> {
                    pointerDown = true
                }
                MotionEvent.ACTION_POINTER_UP -> {
                    pointerUp = true
                }
            }
        }
        return true
    }

    /**
     * Each drag step moves only planet 0, by 1.2 times the finger's x movement, and
     * layoutChildView lines the rest up behind it. A zero distance, as scrollToFront passes, moves
     * nothing and only starts the hidden state: orbit shrinking, label fading and every planet
     * settling.
     */
    private fun settleAndLoad(distance: Float) {
        if (distance != 0f) {
            starTravelling(distance * 1.2f, mStarLocations[0])
            layoutChildView()
        }
        orbitShrinking()
        labelAnimationOut()
        if (!mBringToFrontStatus) {
            mBringToFrontStatus = true
            mStarViews.forEach {
                it.settleDown()
            }
        }
    }

    /**
     * Counterpart of settleAndLoad, run when a spring-back or tap scroll ends: the orbit grows
     * back and the label fades in after 500 ms, the front planet's name plays, and the front
     * planet starts travelling if a gesture had settled them.
     */
    private fun starSettleDown() {
        orbitExpanding()
        labelAnimationIn(500)
        playStarNameAudio()
        if (mBringToFrontStatus) {
            mBringToFrontStatus = false
            mStarViews[mFrontStarIndex].travelling()
        }
    }

    private fun layoutChildView() {
        // The distances differ after initAll sets a new front point, e.g. for a new view size.
        // Every location then takes the new orbitLength and the front planet is put on the front
        // point. Otherwise planet 0's location, moved by the drag or animation, is the anchor.
        if (mInitialStarLocation.distance != newInitialStarLocation.distance) {
            newInitialStarLocation.copy(mInitialStarLocation)
            mStarLocations.forEach {
                it.orbitLength = newInitialStarLocation.orbitLength
            }
            mStarLocations[mFrontStarIndex].copy(newInitialStarLocation)
            lineUp(mFrontStarIndex)
        } else {
            lineUp(0)
        }
        if (mStarViews.size == mStarLocations.size) {
            for (i in mStarViews.indices) {
                val starView = mStarViews[i]
                val starLocation = mStarLocations[i]
                // The layout uses the unscaled measured size centred on the orbit point;
                // scaleX/scaleY then shrink the view around its centre by depth.
                val scaleRatio = computeStarScaleRatio(starLocation)
                starView.layout(
                    (starLocation.x - starView.measuredWidth / 2).toInt(),
                    (starLocation.y - starView.measuredHeight / 2).toInt(),
                    (starLocation.x + starView.measuredWidth / 2).toInt(),
                    (starLocation.y + starView.measuredHeight / 2).toInt()
                )
                // A NaN ratio is reported and the planet keeps its previous scale.
                if (scaleRatio.isNaN()) {
                    ExceptionUtil.report(Exception("scaleRatio is NaN, now orbitLength is $orbitLength"))
                } else {
                    starView.scaleX = scaleRatio
                    starView.scaleY = scaleRatio
                }
            }
        }
    }

    /**
     * Scale falls linearly from 1.0 at three quarters of the orbit to 0.37 at one quarter. With
     * orbitLength 1000, distance 750 gives 1.0 and 250 gives 0.37. Distance 1000 is 750 from 250,
     * folds to 500 - 250 = 250 and gives 0.685.
     */
    private fun computeStarScaleRatio(location: StarLocation): Float {
        // A zero orbit length would divide by zero, so scale 1.0 is returned instead.
        if (orbitLength / 2 > 0) {
            var computeDistance = abs(location.realDistance() - orbitLength / 4)
            if (computeDistance > orbitLength / 2) {
                computeDistance = orbitLength / 2 - computeDistance % (orbitLength / 2)
            }
            return (computeDistance) / (orbitLength / 2) * 0.63f + 0.37f
        }
        return 1.0f
    }

    /**
     * Each other planet is placed its index offset times spaceLength from the anchor: with spacing
     * 400 and anchor index 1 at 900, index 0 goes to 500 and index 2 to 1300 before realDistance
     * is read.
     */
    private fun lineUp(defaultStarIndex: Int) {
        val defaultStarLocation = mStarLocations[defaultStarIndex].realDistance()
        for (i in mStarLocations.indices) {
            if (i != defaultStarIndex) {
                val nowLocationDistance = defaultStarLocation + spaceLength * (i - defaultStarIndex)
                transAndLoad(nowLocationDistance, mStarLocations[i])
            }
        }
        // Positions changed, so the front index is chosen again.
        updateFrontStarLocation()
    }

    /**
     * Drag steps go through updateTime, while animation frames use transAndLoad and assign the
     * distance directly.
     */
    private fun starTravelling(move: Float, location: StarLocation) {
        location.updateTime(move)
        loadStarPosition(location)
    }

    private fun transAndLoad(trans: Float, location: StarLocation) {
        location.distance = trans
        loadStarPosition(location)
    }

    private fun loadStarPosition(starLocation: StarLocation) {
        var realDistance = starLocation.realDistance()
        // One orbitLength is added to a negative distance, e.g. -300 on a 1200 orbit becomes 900;
        // PathMeasure.getPosTan pins any distance still out of range to the path ends.
        if (realDistance < 0) {
            realDistance += orbitLength
        }
        val locationPoint = FloatArray(2)
        orbitMeasure.getPosTan(realDistance, locationPoint, null)
        starLocation.setLocation(locationPoint[0], locationPoint[1])
    }

    private fun updateFrontStarLocation() {
        // Picks the planet whose distance is nearest the front point by absolute gap; on a tie the
        // lower index wins.
        var minDistance = newInitialStarLocation.distance - mStarLocations[0].realDistance()
        var minDistanceIndex = 0
        for (i in 1 until mStarLocations.size) {
            val distance = newInitialStarLocation.distance - mStarLocations[i].realDistance()
            if (abs(distance) < abs(minDistance)) {
                minDistance = distance
                minDistanceIndex = i
            }
        }
        if (mFrontStarIndex != minDistanceIndex) {
            mFrontStarIndex = minDistanceIndex
            // bringToFront reorders the children and requests a layout; mHoldOnStatus makes
            // initAll skip that pass.
            mHoldOnStatus = true
            mStarViews[minDistanceIndex].bringToFront()
        }
        if (mRelayoutStatus) {
            mRelayoutStatus = false
            mHoldOnStatus = true
            mStarViews[mFrontStarIndex].bringToFront()
        }
    }

    private fun starSpringBack() {
        val s = mStarLocations[0].speed
        // Deceleration of 0.01 opposite the current speed; when s is 0 this is NaN, but the s == 0
        // branch below never uses it.
        val a = (-Math.abs(s) / s) * 0.01f
        // Signed gap from the nearest planet to the front point; negative means that planet is
        // already past the front point in the positive direction.
        var minToFrontStar = newInitialStarLocation.distance - mStarLocations[0].realDistance()
        for (i in 1 until mStarLocations.size) {
            val tempDistance = newInitialStarLocation.distance - mStarLocations[i].realDistance()
            if (abs(tempDistance) < abs(minToFrontStar)) {
                minToFrontStar = tempDistance
            }
        }
        // distance to the nearest star in the current moving direction
        var springDistance = minToFrontStar
        // Moving forward with the nearest planet already past, the target becomes the next planet:
        // a gap of -40 with spacing 300 gives 260. Moving backward mirrors this.
        if (mStarLocations[0].speed > 0 && minToFrontStar < 0) {
            springDistance += spaceLength
        } else if (mStarLocations[0].speed < 0 && minToFrontStar > 0) {
            springDistance -= spaceLength
        }
        val value: Float
        val duration: Long
        val tempInterpolator: TimeInterpolator
        // With deceleration a, speed s covers at most s²/(2|a|) before stopping; if that falls
        // short of springDistance, the orbit eases back by the nearest gap instead. E.g. s = 1, a
        // = -0.01, springDistance = 100: 1 < 2, so the nearest gap is used.
        if (s == 0.0f || s * s < -2 * a * springDistance) {
            value = minToFrontStar
            // At s = 0, value / s is infinite and the 200 cap applies; a zero gap gives NaN, which
            // toLong turns into 0.
            duration = minOf(abs(value / s).toLong(), 200L)
            tempInterpolator = AccelerateDecelerateInterpolator()
        } else {
            value = springDistance
            // Solves d = s·t + a·t²/2 for t: s = 2, a = -0.01, d = 100 gives sqrt(4 - 2) ≈ 1.414
            // and (1.414 - 2) / -0.01 ≈ 58, so the snap lasts 58 ms on a decelerating curve.
            duration = ((Math.sqrt((2 * value * a + s * s).toDouble()).toFloat() * (abs(s) / s) - s) / a).toLong()
            tempInterpolator = DecelerateInterpolator()
        }
        // Animates planet 0's distance; each frame lines the others up again and re-chooses the
        // front planet.
        mSpringBackAnimation = ValueAnimator.ofFloat(
            mStarLocations[0].realDistance(),
            mStarLocations[0].realDistance() + value
        )?.apply {
            this.duration = duration
            interpolator = tempInterpolator
            addUpdateListener {
                val value = it.animatedValue as Float
                transAndLoad(value, mStarLocations[0])
                layoutChildView()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    starSettleDown()
                }
            })
            start()
        }
    }

    private fun scrollToFront(index: Int) {
        if (!mStarScrollStatus) {
            if (index != mFrontStarIndex && index >= 0 && index < mStarLocations.size) {
                val targetStarLocation = mStarLocations[index]
                val length = orbitLength / 2
                // Takes the shorter way round. With orbit 1200 and front point 900, a target at
                // 100 is 800 away, which folds to 600 - 200 = 400.
                var distance =
                    abs(targetStarLocation.realDistance() - (newInitialStarLocation.distance))
                if (distance > length) {
                    distance = length - distance % length
                }
                // Targets below a quarter or above three quarters of the orbit move backward. The
                // target at 100 gets -400 and lands at -300, which loadStarPosition maps to 900. A
                // target at 1100 gets -200, and one at 600 gets +300.
                if (length / 2 > targetStarLocation.realDistance() || length * 3 / 2 < targetStarLocation.realDistance()) {
                    distance = -distance
                }
                mClickScrollAnimation = ValueAnimator.ofFloat(
                    mStarLocations[0].realDistance(),
                    mStarLocations[0].realDistance() + distance
                )?.apply {
                    duration = 300
                    interpolator = AccelerateDecelerateInterpolator()
                    addUpdateListener {
                        val value = it.animatedValue as Float
                        transAndLoad(value, mStarLocations[0])
                        layoutChildView()
                    }
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator?) {
                            starSettleDown()
                            mStarScrollStatus = false
                        }
                    })
                    // Set before start, so the touch handlers ignore input through the 100 ms
                    // delay and the 300 ms run; it is cleared only when the animation ends.
                    mStarScrollStatus = true
                    startDelay = 100
                    start()
                }
                // With 0 this only shrinks the orbit, fades the label and settles the planets, at
                // once during the start delay.
                settleAndLoad(0f)
            }
        }
    }

    private fun labelAnimationIn(delay: Long) {
        // Indices above 2 fall back to the main-course label.
        val nextLabelDrawable = when (mFrontStarIndex) {
            0 -> mLabelMainCourseDrawable
            1 -> mLabelSingSongDrawable
            2 -> mLabelKidsSpeakDrawable
            else -> mLabelMainCourseDrawable
        }
        nextLabelDrawable?.apply {
            // The new label takes the alpha of the one it replaces, so a swap made while faded out
            // does not show it early.
            if (nextLabelDrawable != mCurrentLabelDrawable) {
                alpha = mCurrentLabelDrawable?.alpha ?: 0
                mCurrentLabelDrawable = nextLabelDrawable
            }
        }
        // Fades in only after a fade-out: alpha is set to 0, then rises to 255 over 200 ms after
        // the given delay, and the flag is cleared as soon as the animation is scheduled.
        if (mLabelAlphaStatus) {
            mCurrentLabelDrawable?.alpha = 0
            mLabelAlphaAnimation = ValueAnimator.ofInt(0, 255)?.apply {
                duration = 200
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener {
                    mCurrentLabelDrawable?.alpha = it.animatedValue as Int
                    invalidate()
                }
                mLabelAlphaStatus = false
                startDelay = delay
                start()
            }
        }
    }

    private fun labelAnimationOut() {
        // No-op once the label is already out.
        if (!mLabelAlphaStatus) {
            if (mLabelAlphaAnimation?.isStarted == true) {
                // the fade-in is still waiting for its start delay
                if (mLabelAlphaAnimation?.isRunning == false) {
                    mLabelAlphaAnimation?.cancel()
                    mLabelAlphaStatus = true
                }
            } else {
                // Otherwise fades from full alpha to 0 over 200 ms and marks the label out at
                // once, so repeated drag steps start the fade only once.
                mCurrentLabelDrawable?.alpha = 255
                mLabelAlphaAnimation = ValueAnimator.ofInt(255, 0)?.apply {
                    duration = 200
                    interpolator = AccelerateDecelerateInterpolator()
                    addUpdateListener {
                        mCurrentLabelDrawable?.alpha = it.animatedValue as Int
                        invalidate()
                    }
                    start()
                    mLabelAlphaStatus = true
                }
            }
        }
    }

    /**
     * The front planet starts its own animation and its name is said.
     */
    fun startAnimation() {
        // getOrNull returns null before any children are registered, so nothing runs then.
        mStarViews.getOrNull(mFrontStarIndex)?.travelling()
        playStarNameAudio()
    }

    fun stopAnimation() {
        // Settles every planet without changing mBringToFrontStatus.
        mStarViews.forEach { it.settleDown() }
    }

    /**
     * 播放行星名字的音乐
     */
    fun playStarNameAudio() {
        // Same index mapping as labelAnimationIn; the key is passed to MusicPlayer as it stands.
        val starName = when (mFrontStarIndex) {
            0 -> "music_to_earth_ball"
            1 -> "music_to_free_course"
            2 -> "music_to_phonics"
            else -> "music_to_earth_ball"
        }
        if (starName == mLastStarMusicKey) {
            return
        }
        mLastStarMusicKey = starName
        MusicPlayer.getInstance().play(context, starName)
    }

    /**
     * Scales mOrbitRect around its centre, e.g. scale 0.5 on an 802 by 172 rect gives 401 by 86,
     * and scale 0 collapses the bounds to a point. mOrbitRect itself is not changed, so each scale
     * starts from full size.
     */
    private fun scaleOrbitDrawable(scale: Float) {
        //scale
        val offsetX = (mOrbitRect.width() * scale / 2).toInt()
        val offsetY = (mOrbitRect.height() * scale / 2).toInt()
        val centerX = (mOrbitRect.left + mOrbitRect.right) / 2
        val centerY = (mOrbitRect.top + mOrbitRect.bottom) / 2
        mOrbitDrawable?.setBounds(
            centerX - offsetX,
            centerY - offsetY,
            centerX + offsetX,
            centerY + offsetY
        )
        invalidate()
    }

    private fun orbitShrinking() {
        // Mirrors labelAnimationOut: no-op once shrunk; a pending expand is cancelled; otherwise
        // the orbit shrinks from 1 to 0 over 200 ms and is marked shrunk at once.
        if (!mOrbitScaleStatus) {
            if (mOrbitScaleAnimation?.isStarted == true) {
                // the expanding is still waiting for its start delay
                if (mOrbitScaleAnimation?.isRunning == false) {
                    mOrbitScaleAnimation?.cancel()
                    mOrbitScaleStatus = true
                }
            } else {
                mOrbitScaleAnimation = ValueAnimator.ofFloat(1.0f, 0.0f)?.apply {
                    duration = 200
                    interpolator = AccelerateDecelerateInterpolator()
                    addUpdateListener {
                        scaleOrbitDrawable(it.animatedValue as Float)
                    }
                    start()
                    mOrbitScaleStatus = true
                }
            }
        }
    }

    private fun orbitExpanding() {
        if (mOrbitScaleStatus) {
            // Grows back to full size over 200 ms after a 500 ms delay. The flag clears when the
            // animation is scheduled, so an orbitShrinking call during the delay sees an animation
            // that has started but is not yet running, and cancels it.
            mOrbitScaleAnimation = ValueAnimator.ofFloat(0.0f, 1f)?.apply {
                duration = 200
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener {
                    scaleOrbitDrawable(it.animatedValue as Float)
                }
                mOrbitScaleStatus = false
                startDelay = 500
                start()
            }
        }
    }

    /**
     * Implemented by the owner of this view to react to the chosen planet.
     */
    interface OnPlanetSelectedListener {
        fun onPlanetSelected(index: Int)
    }
}
