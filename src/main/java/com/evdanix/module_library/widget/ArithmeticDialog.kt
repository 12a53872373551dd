/*
 * Shows a dialog asking for the product of two random numbers from 1 to 9, checks the typed answer
 * and reports the result through a callback. configView sets up the animation, click listeners and
 * the first question, accept runs the check, and show stores the callback that receives true or
 * false.
 */
package com.evdanix.module_library.widget

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatEditText
import com.airbnb.lottie.LottieAnimationView
import com.evdanix.module_library.R
import com.evdanix.module_library.config.ApiCredentials
import com.evdanix.module_library.utils.LottieUtils
import com.evdanix.module_library.utils.ToastUtils
import kotlinx.android.synthetic.main.lib_unlock_dialog.view.*
import java.util.Random

/**
 * 加减乘除弹窗
 */
class ArithmeticDialog(context: Context?) : BaseDialogView(context) {

    /**
     * Expected answer set by generatingOperation; drawing 3 and 7 stores 21.
     */
    private var outcome = 0

    private var callback: ((Boolean) -> Unit)? = null

    override fun getLayoutResource() = R.layout.lib_unlock_dialog


    override fun configView(view: View) {
        val characterLottie = view.findViewById<LottieAnimationView>(R.id.unlock_lottie)
        LottieUtils.setup(characterLottie)

        val confirmButton = view.findViewById<ImageView>(R.id.app_imageview7)
        setOnClickListener(this, iv_delete, rootView)
        periodClick(confirmButton, 1000)
        generatingOperation()
    }

    override fun accept(view: View?) {
        confirmResult()
    }

    override fun onClick(v: View?) {
        if (checkClickAccess().not()) {
            return
        }
        when (v) {
            iv_delete, rootView -> {
                dismiss()
            }
        }
    }

    /**
     * Randomly draw two factors and show the multiplication question
     */
    private fun generatingOperation() {
        val random = Random()
        // nextInt(9) gives 0..8, so each factor is 1..9 and outcome falls between 1 and 81.
        val a = random.nextInt(9) + 1
        val b = random.nextInt(9) + 1
        outcome = a * b

        val typefaceTextView = findViewById<TypefaceTextView>(R.id.app_typefacetextview)
        val format = getString(R.string.lib_calc_dialog_arithmetic)
        val result = String.format(format, a, b)
        typefaceTextView.text = result
    }

    /**
     * Click the button to confirm the result
     */
    private fun confirmResult() {
        val edittext = findViewById<AppCompatEditText>(R.id.app_edittext)
        // Empty input, or text equal to ApiCredentials.placeholder, only shows a notice and leaves
        // the callback uncalled.
        if (TextUtils.isEmpty(edittext.text) || ApiCredentials.placeholder == app_edittext.text.toString()) {
            ToastUtils.showTitledShort(mContext, getString(R.string.lib_notice), getString(R.string.lib_input_answer))
            return
        }
        // toIntOrNull returns null for non-numeric text such as "abc", which never equals outcome
        // and so counts as a wrong answer.
        val editText = findViewById<AppCompatEditText>(R.id.app_edittext).text.toString().trim().toIntOrNull()
        if (outcome == editText) {
            // Only a correct answer closes the dialog; a wrong one keeps it open with the same
            // question.
            dismiss()
            callback?.invoke(true)
        } else {
            callback?.invoke(false)
        }
        // The field is cleared after both right and wrong answers.
        app_edittext.setText("")
    }

    /**
     * Show the dialog and report whether the answer was correct
     */
    fun show(callback: (Boolean) -> Unit) {
        // The callback is stored before showing; otherwise confirmResult's calls through
        // callback?. would do nothing.
        this.callback = callback
        super.show()
    }

}
