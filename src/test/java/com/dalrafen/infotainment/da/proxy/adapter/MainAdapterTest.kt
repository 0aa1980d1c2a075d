package com.dalrafen.infotainment.da.proxy.adapter

import android.app.Activity
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrafen.infotainment.da.proxy.R
import com.dalrafen.infotainment.da.proxy.adapter.main.BaseItem
import com.dalrafen.infotainment.da.proxy.adapter.main.MainAdapter
import com.dalrafen.infotainment.da.proxy.adapter.main.items.PersonalInfoItem
import com.dalrafen.infotainment.da.proxy.adapter.main.items.NotificationItem
import android.widget.TextView
import com.dalrafen.infotainment.da.proxy.adapter.main.items.SettingsExpandableItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainAdapterTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val adapter = MainAdapter()
    private val list = RecyclerView(activity).apply {
        layoutManager = LinearLayoutManager(activity)
        adapter = this@MainAdapterTest.adapter
        activity.setContentView(this)
    }

    private fun show(items: List<BaseItem>): View {
        adapter.data = items
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        shadowOf(getMainLooper()).idle()
        return list.getChildAt(0)
    }

    @Test
    fun expandableRowChangedThroughPayloadListsExactlyItsEntries() {
        show(listOf(SettingsExpandableItem("language").apply { title = "Language"; list = listOf("ENGLISH") }))
        val row = show(listOf(SettingsExpandableItem("language").apply { title = "Language"; list = listOf("ENGLISH", "HINDI", "TAMIL") }))
        assertEquals(3, row.findViewById<RecyclerView>(R.id.rvMain).adapter!!.itemCount)
    }

    @Test
    fun personalInfoRowKeepsItsIconAndHintOnBindAndOnPayload() {
        var row = show(listOf(PersonalInfoItem("personal-2").apply { subtitle = "a@b.c" }))
        assertEquals(R.drawable.ic_my_profile_ico_email, shadowOf(row.findViewById<ImageView>(R.id.ivIcon).drawable).createdFromResId)
        assertEquals(activity.getString(R.string.my_profile_email_hint), row.findViewById<EditText>(R.id.tvSubtitle).hint)
        row = show(listOf(PersonalInfoItem("personal-2").apply { subtitle = "x@y.z" }))
        assertEquals("x@y.z", row.findViewById<EditText>(R.id.tvSubtitle).text.toString())
        assertEquals(R.drawable.ic_my_profile_ico_email, shadowOf(row.findViewById<ImageView>(R.id.ivIcon).drawable).createdFromResId)
    }

    @Test
    fun rowChangedTwiceBeforeItsLayoutShowsTheLatestState() {
        show(listOf(NotificationItem("1").apply { swmEventName = "B2D_SCOMO_DL_CONFIRM_UI" }))
        adapter.data = listOf(NotificationItem("1").apply { swmEventName = "B2D_SCOMO_DL_PROGRESS"; downloadPercentage = "20" })
        val row = show(listOf(NotificationItem("1").apply { swmEventName = "B2D_SET_DL_COMPLETED_ICON" }))
        assertEquals(activity.getString(R.string.install_ota_update), row.findViewById<TextView>(R.id.tv_download).text.toString())
    }
}
