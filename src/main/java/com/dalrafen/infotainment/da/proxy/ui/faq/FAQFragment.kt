/*
 * Shows a searchable FAQ list: the view model's question-to-answer map becomes FAQItem rows in
 * MainAdapter, with the first entry open. Text in the title field longer than two characters
 * filters the rows, while empty text or "FAQ" restores the full list kept in adapter.originalData.
 * The search area reveals the field and opens the keyboard, Done closes it, and a link opens
 * feedback.
 */
package com.dalrafen.infotainment.da.proxy.ui.faq

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrafen.infotainment.da.proxy.R
import com.dalrafen.infotainment.da.proxy.adapter.main.BaseItem
import com.dalrafen.infotainment.da.proxy.adapter.main.MainAdapter
import com.dalrafen.infotainment.da.proxy.adapter.main.items.FAQItem
import com.dalrafen.infotainment.da.proxy.ui.BaseFragment
import com.dalrafen.infotainment.da.proxy.utils.ContextExt.hideKeyboard
import com.dalrafen.infotainment.da.proxy.utils.ContextExt.showKeyboard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FAQFragment : BaseFragment(R.layout.fragment_f_a_q) {

    private lateinit var faqViewModel: FAQViewModel
    /**
     * Set once the full list has been restored for empty or "FAQ" text, so that case runs only
     * once until a real search clears it.
     */
    private var isEdited: Boolean = false
    private val observer: Observer<Map<String, String>> = Observer<Map<String, String>> {
        buildList(it)
    }
    private val adapter = MainAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        faqViewModel = ViewModelProvider(this)[FAQViewModel::class.java]
        // preparedFAQItems may return null, leaving just the empty list from initRecyclerView;
        // LiveData delivers values only after the view lifecycle starts, so that empty list is set
        // first and the real data then replaces it.
        faqViewModel.preparedFAQItems(requireContext())?.observe(viewLifecycleOwner, observer)
        initRecyclerView()
        view.findViewById<ConstraintLayout>(R.id.viewSearch).setOnClickListener {
            view.findViewById<EditText>(R.id.title).isVisible = true
            view.findViewById<EditText>(R.id.title).requestFocus()
            view.findViewById<EditText>(R.id.title).showKeyboard()
        }
        view.findViewById<ImageView>(R.id.swipe_up).setOnClickListener {
        }
        view.findViewById<TextView>(R.id.tv_write_feedback).setOnClickListener {
            navigateToFeedBack()
        }
        view.findViewById<EditText>(R.id.title).addTextChangedListener(textWatcher)
        view.findViewById<EditText>(R.id.title).setOnEditorActionListener(onEditorActionListener)
    }

    private fun navigateToFeedBack() {
        findNavController().navigate(R.id.action_nav_faq_to_nav_feedback)
    }

    /**
     * Keys become titles and values subtitles in map order; for {"Audio" to "a", "Radio" to "b"}
     * the Audio row starts OPEN and Radio CLOSED. With null the adapter gets an empty list.
     */
    private fun buildList(newList: Map<String, String>? = null) {
        val faqItems = mutableListOf<BaseItem>()

        newList?.forEach { item ->
            val faqItem = FAQItem("faq_item")
            faqItem.title = item.key
            faqItem.subTitle = item.value
            faqItem.state = if (item.key == newList.keys.first()) FAQItem.ItemState.OPEN
            else FAQItem.ItemState.CLOSED
            faqItems.add(faqItem)
        }

        adapter.data = faqItems
        // originalData keeps the unfiltered rows so filter and the reset path in textWatcher can
        // start again from the full list.
        adapter.originalData = adapter.data
    }

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(context)
        view?.findViewById<RecyclerView>(R.id.rvMain)?.layoutManager = layoutManager
        view?.findViewById<RecyclerView>(R.id.rvMain)?.adapter = adapter
        view?.findViewById<RecyclerView>(R.id.rvMain)?.addItemDecoration(
            DividerItemDecoration(
                view?.findViewById<RecyclerView>(R.id.rvMain)!!.context,
                layoutManager.orientation,
            ).apply {
                setDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.recycler_view_divider)!!)
            },
        )
        buildList()
    }

    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            val search = s.toString()
            // Queries of three or more characters filter, except the literal "FAQ", which is
            // treated as a reset like empty text; "ab" changes nothing, "abc" filters.
            if (search.length > 2 && search != "FAQ" && search.isNotEmpty()) {
                isEdited = false
                filter(s.toString())
            } else if ((search == "FAQ" || search.isEmpty()) && !isEdited) {
                if (search.isEmpty()) {
                    isEdited = true
                    adapter.updateList(adapter.originalData)
                } else {
                    // The flag is set before replacing the text because setting it calls
                    // afterTextChanged again, and the flag keeps that nested call out of this
                    // branch.
                    isEdited = true
                    view?.findViewById<EditText>(R.id.title)!!.text = Editable.Factory.getInstance().newEditable(getString(R.string.menu_faq))
                    adapter.updateList(adapter.originalData)
                }
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    }

    /**
     * On Done the keyboard is hidden at once and focus is cleared 500 ms later on the main thread;
     * any other action returns false so default handling runs.
     */
    private val onEditorActionListener = TextView.OnEditorActionListener { v, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Drop focus from the field shortly after the keyboard is hidden
            CoroutineScope(Dispatchers.IO).launch {
                delay(500)
                CoroutineScope(Dispatchers.Main).launch {
                    v.clearFocus()
                }
            }
            v.hideKeyboard()
        } else false
    }

    fun filter(text: String) {
        Log.i("onTextChanged Searched", text)
        var matchingItems = mutableListOf<BaseItem>()
        // Matching restarts from originalData on each call, so going from "abcd" back to "abc"
        // searches every row, not just the previous matches.
        adapter.data = adapter.originalData
        adapter.data.forEach {
            val faqItem = it as? FAQItem
            Log.i("onTextChanged Found", text)
            // Matching ignores case on both subtitle and title, so "audio" finds a row titled
            // "Audio settings".
            if (faqItem?.subTitle.toString().lowercase().contains(text.lowercase()) ||
                faqItem?.title.toString().lowercase().contains(text.lowercase())
            ) {
                matchingItems.add(it)
            }
        }
        adapter.updateList(matchingItems)
    }
}
