/*
 * A LinearLayout that inflates a layout holding a RadioGroup and adds one radio button and one
 * divider for each option. Options are stored in a map by id. Each button uses the option id as
 * both its view id and its tag, and its checked listener looks the option up by tag to keep
 * optionSelected current.
 */
package com.solnodor.app.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import com.solnodor.app.R
import com.solnodor.app.domain.entities.base.BaseOption
import com.solnodor.app.extensions.dpToPx

class MultiOptionView : LinearLayout {

    private var options: HashMap<Int, BaseOption> = hashMapOf()

    var optionSelected: BaseOption? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        if (!isInEditMode) {
            LayoutInflater
                .from(getContext())
                .inflate(R.layout.multi_option_view, this, true)
        }
    }

    /**
     * Elements that are not a BaseOption are skipped but still use up an index, so the first
     * option is checked only if it sits at index 0. Calling this again adds more buttons and keeps
     * the existing ones, while the map overwrites entries that share an id.
     */
    fun <T> setOptions(options: Array<out T>) {
        options.forEachIndexed { index, t ->
            if (t is BaseOption) {
                this.options[t.id] = t
                drawOption(t, index == 0)
            }
        }
    }

    private fun drawOption(option: BaseOption, checked: Boolean) {
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(24.dpToPx(context), 0, 0, 0)

        val radioButton = drawRadioButton(option)

        findViewById<RadioGroup>(R.id.radioGroup).addView(radioButton, params)
        findViewById<RadioGroup>(R.id.radioGroup).addView(drawDivider())

        if (checked) {
            // Checking the button also fires its listener, which sets optionSelected to the same
            // option.
            findViewById<RadioGroup>(R.id.radioGroup).check(radioButton.id)
            this.optionSelected = option
        }
    }

    private fun drawRadioButton(option: BaseOption): RadioButton {
        val radioButton = RadioButton(context)
        radioButton.setPadding(0, 16.dpToPx(radioButton.context), 0, 16.dpToPx(radioButton.context))
        radioButton.setOnCheckedChangeListener { button, isChecked ->
            if (isChecked) {
                // The tag holds the Int option id. If the id is not in the map, optionSelected
                // becomes null.
                this.optionSelected = this.options.get(button.tag)
            }
        }
        radioButton.text = radioButton.context.getString(option.title)
        radioButton.tag = option.id
        radioButton.id = option.id
        return radioButton
    }

    private fun drawDivider() : View {
        val divider = View(context)
        divider.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0.5f.dpToPx(divider.context))
        divider.setBackgroundColor(ContextCompat.getColor(divider.context, R.color.colorInputText))
        divider.alpha = 0.5f
        return divider
    }
}
