/*
 * Lists one row per planet, showing how many of its balls fall within the first checkpoint balls,
 * using a fixed table of ball counts. Rows stop at the first planet not yet reached, and every
 * planet not yet full pulses in scale forever. The animators are kept in a list so a rebound row's
 * old pulse can be cancelled and release can stop them all.
 */
package com.evdanix.module_phonics.entrance.adapter

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evdanix.module_phonics.R

/**
 * "My galaxy": the planets of the four levels in order, as far as checkpoint (the balls lit in
 * all) reaches, each with its lit balls out of its balls. The planet being learnt breathes.
 */
class GalaxyListAdapter(private val context: Context, private val checkpoint: Int) :
        RecyclerView.Adapter<GalaxyListAdapter.ViewHolder>() {

    private val ballsOfPlanets: List<Int> = listOf(6, 6, 6, 6, 6, 6, 4) + List(9) { 4 } + List(6) { 6 } + List(8) { 4 }
    private val animators = ArrayList<ValueAnimator>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(context).inflate(R.layout.phs_item_galaxy, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val before = ballsOfPlanets.take(position).sum()
        val balls = ballsOfPlanets[position]
        // The lit balls are what checkpoint leaves after the earlier planets, clamped to this
        // planet. For example, checkpoint 15 at position 2 gives before 12, so 3 of 6 are lit.
        val lit = (checkpoint - before).coerceIn(0, balls)
        holder.progress.text = "$lit/$balls"
        // Cancels any pulse left on this recycled planet view and resets its scale, so animations
        // never stack.
        val old = animators.filter { (it as? ObjectAnimator)?.target === holder.planet }
        old.forEach { it.cancel() }
        animators.removeAll(old)
        holder.planet.scaleX = 1f
        holder.planet.scaleY = 1f
        holder.planet.alpha = if (lit == balls) 1f else 0.6f
        if (lit < balls) {
            animators.add(ObjectAnimator.ofPropertyValuesHolder(holder.planet,
                    PropertyValuesHolder.ofFloat("scaleX", 1f, 1.1f),
                    PropertyValuesHolder.ofFloat("scaleY", 1f, 1.1f)).apply {
                duration = 800
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
                start()
            })
        }
    }

    override fun getItemCount(): Int {
        var before = 0
        ballsOfPlanets.forEachIndexed { index, balls ->
            if (before >= checkpoint) return index
            before += balls
        }
        return ballsOfPlanets.size
    }

    fun release() {
        animators.forEach { it.cancel() }
        animators.clear()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val planet: View = itemView.findViewById(R.id.galaxy_planet)
        val progress: TextView = itemView.findViewById(R.id.galaxy_progress)
    }
}
