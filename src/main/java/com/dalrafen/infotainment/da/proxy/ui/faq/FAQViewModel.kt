/*
 * Holds the FAQ question-to-answer maps for the FAQ screen and hands them to observers as
 * LiveData. The init block fills one fixed map at construction, and that map is exposed under two
 * property names. preparedFAQItems builds a separate map from string resources on each call and
 * does not touch the stored one.
 */
package com.dalrafen.infotainment.da.proxy.ui.faq

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalrafen.infotainment.da.proxy.R

class FAQViewModel : ViewModel() {

    /**
     * Only this holder is mutable. Both text and faqTips point at it, so an observer of either
     * sees the same map and the same updates.
     */
    private val _text = MutableLiveData<MutableMap<String, String>>()
    /**
     * A shared prefix for every init entry. Each key maps to this prefix plus its own suffix, for
     * example "Question One ?" maps to the prefix followed by " (One)".
     */
    private val description: String = "Lorem ipsum dolor set amet Lorem ipsum dolor set amet Lorem ipsum dolor set amet Lorem ipsum dolor set ametLorem ipsum dolor set amet Lorem ipsum dolor set amet"
    val text: LiveData<MutableMap<String, String>> = _text

    val faqTips: LiveData<MutableMap<String, String>> = _text

    init {
        // setValue runs during construction, which LiveData requires on the main thread.
        // mutableMapOf keeps insertion order, so the 21 entries keep this order. A repeated key
        // would overwrite the earlier value and leave fewer entries.
        _text.value = mutableMapOf(
            "Question One ?" to (description + " (One)"),
            "Question Two ?" to (description + " (Two)"),
            "Question Three ?" to (description + " Three"),
            "Question Four ?" to (description + " Four"),
            "Question Five ?" to (description + " Five"),
            "Question Six ?" to (description + " Six"),
            "Question Seven ?" to (description + " Seven"),
            "Question Eight ?" to (description + " Eight"),
            "Question Nine ?" to (description + " Nine"),
            "Question Ten ?" to (description + " Ten"),
            "Question Eleven ?" to (description + " Eleven"),
            "Question Twelve ?" to (description + " Twelve"),
            "Question Thirteen ?" to (description + " Thirteen"),
            "Question Fourteen ?" to (description + " Fourteen"),
            "Question Fifteen  ?" to (description + " Fifteen"),
            "Question Sixteen ?" to (description + " Sixteen"),
            "Question Seventeen?" to (description + " Seventeen"),
            "Question Eighteen?" to (description + " Eighteen "),
            "Question Nineteen ?" to (description + " Nineteen"),
            "Question Twenty?" to (description + " Twenty"),
            "Question Twenty-one?" to (description + " Twenty-one")
        )
    }


    // Builds the FAQ items from the question/answer string resources
    fun preparedFAQItems(context: Context): LiveData<MutableMap<String, String>> {
        // Each call creates a new LiveData that is neither cached nor linked to _text. The strings
        // are read again through the given Context, so they follow its current resources.
        val data = MutableLiveData<MutableMap<String, String>>()
        data.value = mutableMapOf(
            context.getString(R.string.question1) to context.getString(R.string.answer1),
            context.getString(R.string.question2) to context.getString(R.string.answer2),
            context.getString(R.string.question3) to context.getString(R.string.answer3),
            context.getString(R.string.question4) to context.getString(R.string.answer4),
            context.getString(R.string.question5) to context.getString(R.string.answer5),
            context.getString(R.string.question6) to context.getString(R.string.answer6),
            context.getString(R.string.question7) to context.getString(R.string.answer7),
            context.getString(R.string.question8) to context.getString(R.string.answer8),
            context.getString(R.string.question9) to context.getString(R.string.answer9),
            context.getString(R.string.question10) to context.getString(R.string.answer10),
            context.getString(R.string.question11) to context.getString(R.string.answer11),
            context.getString(R.string.question12) to context.getString(R.string.answer12),
            context.getString(R.string.question13) to context.getString(R.string.answer13),
            context.getString(R.string.question14) to context.getString(R.string.answer14),
            context.getString(R.string.question15) to context.getString(R.string.answer15),
            context.getString(R.string.question16) to context.getString(R.string.answer16),
            context.getString(R.string.question17) to context.getString(R.string.answer17)
        )
        // The value is already set here, so an observer gets the 17-entry map as soon as it
        // observes. If two question strings are equal, the map holds fewer entries.
        return data
    }
}
