/*
 * Fills a RecyclerView with tutorial entries. Once the view exists, it attaches a linear layout
 * manager and the fragment's adapter, then builds the items and hands them to the adapter. Tapping
 * the single entry opens an external web page through an ACTION_VIEW intent.
 */
package com.dalrafen.infotainment.da.proxy.ui.tutorials

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrafen.infotainment.da.proxy.R
import com.dalrafen.infotainment.da.proxy.adapter.main.MainAdapter
import com.dalrafen.infotainment.da.proxy.adapter.main.items.TutorialItem
import com.dalrafen.infotainment.da.proxy.ui.BaseFragment

class TutorialsFragment : BaseFragment(R.layout.fragment_nav_tutorials) {

    /**
     * Lives as long as the fragment instance; each buildList call replaces its data.
     */
    private val adapter: MainAdapter = MainAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView()
    }

    private fun buildList() {
        val itemList = mutableListOf<TutorialItem>()
        // The callback refers back to the fragment, so tapping the entry calls openTutorialPage.
        TutorialItem("home_page").apply {
            title = getString(R.string.tutorials_home_page_title)
            subtitle = getString(R.string.tutorials_home_page_subtitle)
            iconId = R.drawable.ic_home1
            callback = { openTutorialPage() }
            itemList.add(this)
        }

        adapter.data = itemList
    }

    private fun openTutorialPage() {
        // startActivity throws ActivityNotFoundException if no installed app handles the link.
        requireContext().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.media-guide.example/en/top.html")))
    }

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(context)

        requireView().findViewById<RecyclerView>(R.id.rvMain).run {
            this.layoutManager = layoutManager
            adapter = this@TutorialsFragment.adapter
            // Runs after the adapter is attached, so assigning data shows the entry.
            buildList()
        }
    }

    fun newInstance(): TutorialsFragment {
        return TutorialsFragment()
    }
}
