/*
 * Binds word cards in a RecyclerView, splitting each word into head and tail text for WordCardView
 * according to level. Level 3 splits around the plate, level 4 splits at jumpWord, and other
 * levels split after the first letter. Each card also gets its image and a click handler that
 * reports the item view, the card and the position.
 */
package com.evdanix.module_phonics.entrance.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.custom_view.WordCardView
import com.evdanix.module_phonics.entrance.bean.CardInfoListDto

class CardBagAdapter(private val context: Context, var cardInfo: List<CardInfoListDto>, var level: Int, val onItemClick: (view: View, cardView: WordCardView, position: Int) -> Unit)
    : RecyclerView.Adapter<CardBagAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val dto = cardInfo[position]

        var headText: String
        var tailText: String
        when (level) {
            3 -> {
                headText = dto.plate
                tailText = dto.word
                // For these cases the tail is the last plate.length + 1 characters. For example,
                // "watch" with plate "tch" gives head "w" and tail "atch".
                if (headText == "tch" || headText == "ck" || headText == "ng" || tailText == "path" || tailText == "cloth")
                {
                    val plate = headText
                    headText = tailText.substring(0, tailText.length - plate.length - 1)
                    tailText = tailText.substring(tailText.length - plate.length - 1, tailText.length)
                } else {
                    // Every occurrence of the plate is removed from the word, so plate "c" with
                    // word "cat" gives tail "at".
                    tailText = tailText.replace(headText, "")

                }
            }
            4 -> {
                val jumpWord = dto.jumpWord
                val word = dto.word

                // jumpWord is a character count from 0 to word length; "rabbit" with 3 gives "rab"
                // and "bit".
                headText = word.substring(0, jumpWord)
                tailText = word.substring(headText.length, word.length)
            }
            else -> {
                // The word must not be empty; "cat" gives "c" and "at".
                headText = dto.word[0].toString()
                tailText = dto.word.substring(1, dto.word.length)
            }
        }

        val view = holder.cardView
        view.setWord(headText, tailText)
        view.setCardUrl(dto.imgUrl)
        view.setAnimationType(1)
        view.setOnClickListener {
            // position is captured at bind time.
            onItemClick(holder.itemView, view, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.phs_item_card_bag, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return cardInfo.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cardView = itemView.findViewById<WordCardView>(R.id.card_view)
    }
}
