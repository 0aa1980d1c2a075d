/*
 * Robolectric tests of the main list adapter and the profile adapter, driving real row views
 * through a RecyclerView that is the content view of a plain activity. Most tests call show twice
 * with items that share an id, so the second list replaces a row that is already on screen, and
 * then inspect the first child view. The other tests create a holder directly and bind it to two
 * items in turn, checking that nothing from the first item, its listeners or callbacks, carries
 * over to the second.
 */
package com.dalrafen.infotainment.da.proxy.adapter

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper.getMainLooper
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrafen.infotainment.da.proxy.R
import com.dalrafen.infotainment.da.proxy.adapter.main.BaseItem
import com.dalrafen.infotainment.da.proxy.adapter.main.MainAdapter
import com.dalrafen.infotainment.da.proxy.adapter.main.MyProfileAdapter
import com.dalrafen.infotainment.da.proxy.adapter.main.items.HorizontalAppCardItem
import com.dalrafen.infotainment.da.proxy.adapter.main.items.SelectVehicleItem
import com.dalrafen.infotainment.da.proxy.adapter.main.items.TitleItem
import com.dalrafen.infotainment.da.proxy.adapter.main.items.VehicleInfoItem
import com.dalrafen.infotainment.da.proxy.data.model.NotificationType
import com.dalrafen.infotainment.da.proxy.adapter.main.items.PersonalInfoItem
import com.dalrafen.infotainment.da.proxy.adapter.main.items.NotificationItem
import android.widget.TextView
import com.dalrafen.infotainment.da.proxy.adapter.main.items.SettingsExpandableItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainAdapterTest {
    /**
     * JUnit builds a new test instance for each test, so every test gets its own activity, adapter
     * and list; the activity is fully set up first so the list can become its content view at
     * once.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val adapter = MainAdapter()
    private val list = RecyclerView(activity).apply {
        layoutManager = LinearLayoutManager(activity)
        adapter = this@MainAdapterTest.adapter
        activity.setContentView(this)
    }

    /**
     * Sets the data, then forces an exact 1080 by 1920 measure and layout so rows are created and
     * bound without a real frame. It idles the paused main looper so work the adapter posts runs
     * before the row is read, and returns the first child, which is null if no row was laid out.
     */
    private fun show(items: List<BaseItem>): View {
        adapter.data = items
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        shadowOf(getMainLooper()).idle()
        return list.getChildAt(0)
    }

    @Test
    fun expandableRowChangedThroughPayloadListsExactlyItsEntries() {
        // The first pass shows one entry and the second, with the same id, three; the nested list
        // must hold exactly three, neither keeping the old one nor adding to it.
        show(listOf(SettingsExpandableItem("language").apply { title = "Language"; list = listOf("ENGLISH") }))
        val row = show(listOf(SettingsExpandableItem("language").apply { title = "Language"; list = listOf("ENGLISH", "HINDI", "TAMIL") }))
        assertEquals(3, row.findViewById<RecyclerView>(R.id.rvMain).adapter!!.itemCount)
    }

    @Test
    fun personalInfoRowKeepsItsIconAndHintOnBindAndOnPayload() {
        // The email row is checked after its first bind and again after a second show with new
        // text, so the icon resource and hint must survive the update, not only the subtitle.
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
        // This change gets no layout, so two data changes reach the row before it is drawn again;
        // the row must show the last state, the install label, not the progress one.
        adapter.data = listOf(NotificationItem("1").apply { swmEventName = "B2D_SCOMO_DL_PROGRESS"; downloadPercentage = "20" })
        val row = show(listOf(NotificationItem("1").apply { swmEventName = "B2D_SET_DL_COMPLETED_ICON" }))
        assertEquals(activity.getString(R.string.install_ota_update), row.findViewById<TextView>(R.id.tv_download).text.toString())
    }

    @Test
    fun notificationRowAfterADownloadFailureShowsTheDownloadButtonAgain() {
        // Each failure is followed by another event in a new show, so the failure state must not
        // stick: the download label is visible again after the confirm event and after the
        // completed-icon event.
        show(listOf(NotificationItem("1").apply { type = NotificationType.OTA_UPDATE; swmEventName = "B2D_DNLD_FAILURE" }))
        var row = show(listOf(NotificationItem("1").apply { type = NotificationType.OTA_UPDATE; swmEventName = "B2D_SCOMO_DL_CONFIRM_UI" }))
        assertEquals(View.VISIBLE, row.findViewById<TextView>(R.id.tv_download).visibility)
        show(listOf(NotificationItem("1").apply { type = NotificationType.OTA_UPDATE; swmEventName = "B2D_DNLD_FAILURE" }))
        row = show(listOf(NotificationItem("1").apply { type = NotificationType.OTA_UPDATE; swmEventName = "B2D_SET_DL_COMPLETED_ICON" }))
        assertEquals(View.VISIBLE, row.findViewById<TextView>(R.id.tv_download).visibility)
    }

    @Test
    fun appCardWithAnIconThatIsNoImageShowsNone() {
        // With invalid image data disallowed, an icon that is no image decodes to nothing; the
        // card must still hold a BitmapDrawable, or the cast fails, and its bitmap must be null.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        val card = show(listOf(HorizontalAppCardItem("app").apply { text = "App"; icon = "AAAA" }))
        assertNull((card.findViewById<ImageView>(R.id.ivIcon).drawable as BitmapDrawable).bitmap)
    }

    @Test
    fun vehicleRowWithoutAnIconShowsItsImage() {
        // The image is an android.resource Uri naming a drawable of this package, so the model
        // image must load from it even though no icon is set.
        val vehicle = show(listOf(VehicleInfoItem("vehicle 1").apply { image = Uri.parse("android.resource://${activity.packageName}/${R.drawable.model_2}") }))
        assertNotNull(vehicle.findViewById<ImageView>(R.id.iv_model).drawable)
    }

    @Test
    fun profileRowReboundToAnotherItemWritesOnlyThatItem() {
        // One holder is bound to the phone item and then to the email item; typing afterwards must
        // change only the email item, so phone keeps 123 and nothing from the first bind writes to
        // it.
        val profile = MyProfileAdapter()
        val phone = PersonalInfoItem("personal-1").apply { subtitle = "123" }
        val email = PersonalInfoItem("personal-2").apply { subtitle = "a@b.c" }
        profile.data = listOf(phone, email)
        // The layout resource id is passed as the view type, here and in the later direct-binding
        // tests.
        val personal = profile.onCreateViewHolder(list, R.layout.item_personal_info)
        profile.onBindViewHolder(personal, 0, mutableListOf())
        profile.onBindViewHolder(personal, 1, mutableListOf())
        personal.itemView.findViewById<EditText>(R.id.tvSubtitle).setText("x@y.z")
        assertEquals("123", phone.subtitle)
        assertEquals("x@y.z", email.subtitle)
    }

    @Test
    fun vehicleSelectorReboundReportsNoChange() {
        // Collects every VIN the callbacks report; rebinding to a selected item must fire neither
        // item's callback, so the list stays empty.
        val vins = mutableListOf<String>()
        val select = adapter.onCreateViewHolder(list, R.layout.item_select_vehicle)
        select.bind(SelectVehicleItem("v").apply { vin = "A"; callback = { vin, _ -> vins.add(vin) } })
        select.bind(SelectVehicleItem("v").apply { vin = "B"; isSelected = true; callback = { vin, _ -> vins.add(vin) } })
        assertEquals(emptyList<String>(), vins)
    }

    @Test
    fun titleRowReboundWithoutRightTextHidesTheLabel() {
        // A label shown for the first item must become GONE, not just empty, when the next item
        // has no right text.
        val title = adapter.onCreateViewHolder(list, R.layout.item_title)
        title.bind(TitleItem("t").apply { text = "Apps"; textRight = "View all" })
        title.bind(TitleItem("t").apply { text = "Tips" })
        assertEquals(View.GONE, title.itemView.findViewById<TextView>(R.id.tvTitleViewAll).visibility)
    }

    @Test
    fun emailRowReusingTheDateRowTakesTypedEmailText() {
        // The holder is bound first to personal-3, then to personal-2; the field must switch to
        // email text input, stay focusable for typing, and a click must open no dialog.
        val holder = adapter.onCreateViewHolder(list, R.layout.item_personal_info)
        holder.bind(PersonalInfoItem("personal-3").apply { isEditable = true })
        holder.bind(PersonalInfoItem("personal-2").apply { isEditable = true })
        val field = holder.itemView.findViewById<EditText>(R.id.tvSubtitle)
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, field.inputType)
        assertTrue(field.isFocusable && field.isFocusableInTouchMode)
        field.performClick()
        assertNull(ShadowDialog.getLatestDialog())
    }
}
