/*
 * Binds one notification row, either from a full NotificationItem in bind or from a partial Bundle
 * in update, by pushing each field into a view looked up by id. Both paths call the same private
 * setters in the same order, so a change to one path usually needs the same change in the other.
 * setType picks which buttons and sub-layout show, and setSWMEvent reshapes the download controls
 * for the current event. Click handlers are attached only when an item is at hand, so a Bundle
 * update keeps the handlers the last bind set. The isVisible flag is the only holder state: the
 * What's New listener reads and flips it on every tap, and setVisible lets callers set it.
 */
package com.dalrafen.infotainment.da.proxy.adapter.main.items

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.dalrafen.infotainment.da.proxy.R
import com.dalrafen.infotainment.da.proxy.adapter.main.BaseItem
import com.dalrafen.infotainment.da.proxy.adapter.main.BaseViewHolder
import com.dalrafen.infotainment.da.proxy.data.model.NotificationType

/**
 * One holder serves every NotificationType, and views are looked up by id on each call rather than
 * cached. Neither bind nor update resets isVisible, so a reused holder starts from the flag its
 * previous row left.
 */
class NotificationHolder(view: View) : BaseViewHolder(view) {

    // Is What's new Details button visible flag.
    private var isVisible = false

    // Click of What's New details.
    private val onClickWhatsNewListener: View.OnClickListener = View.OnClickListener {
        itemView.findViewById<ConstraintLayout>(R.id.constraint_layout_child).visibility = View.GONE

        // isVisible true means the details count as open, so this tap takes the collapse path: the
        // arrow points right, the panel fades to alpha 0, and the end callback sets it GONE.
        if (isVisible) {
            itemView.findViewById<TextView>(R.id.tv_whatsnew).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_keyboard_arrow_right, 0)
            itemView.findViewById<ConstraintLayout>(R.id.constraint_layout_child).animate()
                .translationY(0f)
                .alpha(0.0f)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        itemView.findViewById<ConstraintLayout>(R.id.constraint_layout_child).visibility = View.GONE
                    }
                })

        } else {
            itemView.findViewById<TextView>(R.id.tv_whatsnew).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_keyboard_arrow_down, 0)
            itemView.findViewById<ConstraintLayout>(R.id.constraint_layout_child).visibility = View.VISIBLE
            // Alpha is reset to 0 before the fade-in so the panel always starts transparent, even
            // if an earlier fade-out stopped partway.
            itemView.findViewById<ConstraintLayout>(R.id.constraint_layout_child).alpha = 0.0f
            // The view's animator keeps its listener between runs, so setListener(null) stops the
            // collapse listener from setting the panel GONE when this fade-in ends.
            itemView.findViewById<ConstraintLayout>(R.id.constraint_layout_child).animate()
                .translationY(0f)
                .alpha(1.0f)
                .setListener(null)
        }

        // The flip comes after the animations start, so the branch above always acts on the state
        // from before the tap.
        isVisible = !isVisible
    }

    /**
     * Set visibility of appearance.
     *
     * @param isVisible Visible/Gone.
     */
    fun setVisible(isVisible: Boolean) {
        // Only the flag changes and no view is touched. The next What's New tap takes the collapse
        // path when this is true and the expand path when it is false.
        this.isVisible = isVisible
    }

    /**
     * Is what's new details layout in gone. Call the visibility of what's new details layout.
     *
     * @return isVisible Visible/Gone
     */
    fun isVisible() = isVisible


    /**
     * Set the title for the notification Item.
     *
     * @param title Title of the notification.
     */
    private fun setTitle(title: String) {
        itemView.findViewById<TextView>(R.id.title).text = title
    }

    /**
     * Set the description for the notification Item.
     *
     * @param subTitle Description of the notification.
     */
    private fun setSubTitle(subTitle: String) {
        itemView.findViewById<TextView>(R.id.subtitle).text = subTitle
    }

    /**
     * Version name of the notification related to the OTA Update.
     *
     * @param versionName Version name of the version.
     */
    private fun setVersionName(versionName: String) {
        itemView.findViewById<TextView>(R.id.tv_version).text = versionName
    }

    /**
     * Version size related to version of the software update.
     *
     * @param versionSize Version size related to version of the software update.
     */
    private fun setVersionSize(versionSize: String) {
        itemView.findViewById<TextView>(R.id.tv_size).text = versionSize
    }

    /**
     * What's new details about the version.
     *
     * @param newOTAFeature What's new details about the version.
     */
    private fun setNewOtaFeature(newOTAFeature: String) {
        itemView.findViewById<TextView>(R.id.tv_new_features).text = newOTAFeature
    }

    /**
     * Update the date of the software update.
     *
     * @param date release date of the software update.
     */
    private fun setReleaseDate(date: String) {
        itemView.findViewById<TextView>(R.id.tv_new_release_date).text = date
    }

    /**
     * Percentage of the software update download process.
     *
     * @param percentage Percentage of the software update download process.
     */
    private fun setDownloadPercentage(percentage: String) {
        // The percent sign is appended to any string, so "45" shows "45%" and an empty value shows
        // "%" alone.
        itemView.findViewById<TextView>(R.id.tv_progress_percentage).text = "$percentage%"
        // Only a whole-number string moves the bar: "45" sets progress 45, while "", "45.5" or
        // "abc" give null and leave the bar at its previous value.
        percentage.toIntOrNull()?.let {
            itemView.findViewById<ProgressBar>(R.id.pb_download_progress).progress = it
        }
    }

    /**
     * Software update events according to type of event.
     *
     * @param eventName Current event type.
     */
    private fun setSWMEvent(eventName: String, isDownload: Boolean) {
        Log.d("setSWMEvent", eventName)
        // Branches are tried top-down, and compareTo(...) == 0 means an exact, case-sensitive
        // match. The confirm event is checked before isDownload, so it wins over the flag. Any
        // other event, including progress, paused and failure, shows the install button whenever
        // isDownload is true. An unmatched name with isDownload false changes nothing, leaving the
        // views as an earlier call set them.
        when {
            //When user is on confirm page.
            eventName.compareTo("B2D_SCOMO_DL_CONFIRM_UI") == 0 -> {
                itemView.findViewById<TextView>(R.id.tv_progress_percentage).visibility = View.GONE
                itemView.findViewById<ProgressBar>(R.id.pb_download_progress).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_download_label).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_error_result).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_download).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_download).text =
                    itemView.context.getString(R.string.download_now)
                itemView.findViewById<TextView>(R.id.tv_download).background =
                    itemView.context.getDrawable(R.drawable.continue_button)
            }
            //When download is complete.
            eventName.compareTo("B2D_SET_DL_COMPLETED_ICON") == 0 || isDownload -> {
                itemView.findViewById<TextView>(R.id.tv_progress_percentage).visibility = View.GONE
                itemView.findViewById<ProgressBar>(R.id.pb_download_progress).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_download_label).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_error_result).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_download).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_download).text =
                    itemView.context.getString(R.string.install_ota_update)
                itemView.findViewById<TextView>(R.id.tv_download).background =
                    itemView.context.getDrawable(R.drawable.install_button)
            }
            //When user is in download.
            eventName.compareTo("B2D_SCOMO_DL_PROGRESS") == 0 -> {
                itemView.findViewById<TextView>(R.id.tv_progress_percentage).visibility =
                    View.VISIBLE
                itemView.findViewById<ProgressBar>(R.id.pb_download_progress).visibility =
                    View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_download_label).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_error_result).visibility = View.GONE
                // Every branch but the failure one shows the button again, which that event
                // hides.
                itemView.findViewById<TextView>(R.id.tv_download).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_download_label).text =
                    itemView.context.getString(R.string.downloading)
                itemView.findViewById<TextView>(R.id.tv_download).text =
                    itemView.context.getString(R.string.pause_downloading)
            }
            //When user paused the download.
            eventName.compareTo("B2D_SCOMO_DL_PAUSED_UI") == 0 -> {
                itemView.findViewById<TextView>(R.id.tv_progress_percentage).visibility =
                    View.VISIBLE
                itemView.findViewById<ProgressBar>(R.id.pb_download_progress).visibility =
                    View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_download_label).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_error_result).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_download).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_download_label).text =
                    itemView.context.getString(R.string.paused)
                itemView.findViewById<TextView>(R.id.tv_download).text =
                    itemView.context.getString(R.string.resume_downloading)
            }
            //When user is not connected with internet.
            eventName.compareTo("B2D_DNLD_FAILURE") == 0 -> {
                // The percentage text and progress bar keep whatever visibility they had before.
                // Only the error text is shown, and the label and button are hidden.
                itemView.findViewById<TextView>(R.id.tv_error_result).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_download_label).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_download).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_error_result).text =
                    itemView.context.getString(R.string.no_internet_error)
            }
        }
    }

    /**
     * Notification type according to the type of event.
     *
     * @param type Current notification type.
     */
    private fun setType(type: NotificationType, item: NotificationItem?) {
        // Every branch sets the visibility of the same three buttons and the SWM layout. Switching
        // the type on a reused row therefore leaves no button from the old type visible.
        when (type) {
            NotificationType.OTA_UPDATE -> {
                itemView.findViewById<TextView>(R.id.install_later).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.install_and_update_now).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.update_now).visibility = View.GONE
                itemView.findViewById<View>(R.id.layout_notification_swm).visibility =
                    View.VISIBLE
                // item is null on the Bundle path, so the listeners and background set here stay
                // as the last full bind left them.
                item?.let { notificationItem ->
                    itemView.findViewById<TextView>(R.id.tv_whatsnew)
                        .setOnClickListener(onClickWhatsNewListener)
                    // tv_download is a single button whose label setSWMEvent switches between
                    // download, pause, resume and install. Every tap goes to callbackThird, so
                    // telling those actions apart is left to that callback.
                    itemView.findViewById<TextView>(R.id.tv_download).setOnClickListener { notificationItem.callbackThird.invoke() }
                    itemView.findViewById<FrameLayout>(R.id.frameLayout).background =
                        itemView.context.getDrawable(R.drawable.headunit)
                }
            }
            NotificationType.HEAD_UNIT_UPDATE -> {
                itemView.findViewById<TextView>(R.id.install_later).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.install_and_update_now).visibility =
                    View.VISIBLE
                itemView.findViewById<TextView>(R.id.update_now).visibility = View.GONE
                itemView.findViewById<View>(R.id.layout_notification_swm).visibility = View.GONE
                item?.let { notificationItem ->
                    itemView.findViewById<TextView>(R.id.install_later)
                        .setOnClickListener { notificationItem.callbackSecond.invoke() }
                    // Here callbackFirst backs install-and-update-now and callbackSecond backs
                    // install-later. The template and application branches reuse callbackSecond
                    // for update_now.
                    itemView.findViewById<TextView>(R.id.install_and_update_now)
                        .setOnClickListener { notificationItem.callbackFirst.invoke() }
                }
            }
            NotificationType.TEMPLATE_UPDATE -> {
                itemView.findViewById<TextView>(R.id.install_later).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.install_and_update_now).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.update_now).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.layout_notification_swm).visibility = View.GONE
                item?.let { notificationItem ->
                    itemView.findViewById<TextView>(R.id.update_now).setOnClickListener { notificationItem.callbackSecond.invoke() }
                }
            }
            // Step for step the same as the TEMPLATE_UPDATE branch, including which callback
            // update_now invokes.
            NotificationType.APPLICATION_UPDATE -> {
                itemView.findViewById<TextView>(R.id.install_later).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.install_and_update_now).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.update_now).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.layout_notification_swm).visibility = View.GONE
                item?.let { notificationItem ->
                    itemView.findViewById<TextView>(R.id.update_now)
                        .setOnClickListener { notificationItem.callbackSecond.invoke() }
                }
            }
            // No listeners are attached here, so the hidden buttons may still carry listeners from
            // an earlier type.
            NotificationType.NOTIFICATION -> {
                itemView.findViewById<TextView>(R.id.install_later).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.install_and_update_now).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.update_now).visibility = View.GONE
                itemView.findViewById<View>(R.id.layout_notification_swm).visibility = View.GONE
            }
        }
    }

    override fun bind(item: BaseItem) {
        // Bind entire notification data item.
        val notificationItem = item as? NotificationItem

        // A BaseItem that is not a NotificationItem casts to null, so the title becomes a single
        // space, the type falls back to NOTIFICATION and the SWM step below is skipped. With id 7
        // and title "Update" the title reads "7 Update".
        setTitle("${notificationItem?.id ?: ""} ${notificationItem?.title ?: ""}")
        setSubTitle(notificationItem?.subTitle ?: "")
        setType(notificationItem?.type ?: NotificationType.NOTIFICATION, notificationItem)
        setVersionName(notificationItem?.versionName ?: "")
        setVersionSize(notificationItem?.versionSize ?: "")
        setNewOtaFeature(notificationItem?.newOtaFeature ?: "")
        setDownloadPercentage(notificationItem?.downloadPercentage ?: "")
        setReleaseDate(notificationItem?.releaseDate ?: "")
        // Skipped for a null item, so the download controls keep their earlier state. A null event
        // name becomes "", and then only isOTADownload can select a branch.
        notificationItem?.let { setSWMEvent(it.swmEventName ?: "", it.isOTADownload) }
    }

    /**
     * Applies a change carried in a Bundle under NotificationItem's keys. A missing string key
     * becomes "", which still overwrites the shown text, and a missing IS_OTA_DOWNLOAD reads as
     * false.
     */
    override fun update(bundle: Bundle) {
        // Update notification components.
        setTitle(bundle.getString(NotificationItem.TITLE, ""))
        setSubTitle(bundle.getString(NotificationItem.SUBTITLE, ""))
        // The stored int indexes NotificationType.values(), so it must be a valid ordinal, and a
        // missing key gives NOTIFICATION. Passing null keeps the click handlers from the last
        // bind.
        setType(
            NotificationType.values()[bundle.getInt(
                NotificationItem.TYPE,
                NotificationType.NOTIFICATION.ordinal
            )], null
        )
        setVersionName(bundle.getString(NotificationItem.VERSION_NAME, ""))
        setVersionSize(bundle.getString(NotificationItem.VERSION_SIZE, ""))
        setNewOtaFeature(bundle.getString(NotificationItem.NEW_OTA_FEATURE, ""))
        setDownloadPercentage(bundle.getString(NotificationItem.DOWNLOAD_PERCENTAGE, ""))
        setReleaseDate(bundle.getString(NotificationItem.RELEASE_DATE, ""))
        // Unlike in bind, this step always runs. An empty event name with IS_OTA_DOWNLOAD false
        // matches no branch and leaves the download controls untouched.
        setSWMEvent(bundle.getString(NotificationItem.SWM_EVENT_NAME, ""), bundle.getBoolean(NotificationItem.IS_OTA_DOWNLOAD))
    }
}
