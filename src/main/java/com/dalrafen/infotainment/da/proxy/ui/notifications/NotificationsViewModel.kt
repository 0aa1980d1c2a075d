/*
 * Sits between two repositories and a notification list screen, mostly passing reads and writes
 * straight through to the notification repository. buildList turns the notifications already
 * cached in LiveData for one VIN into NotificationItem rows, filling defaults for nulls and wiring
 * each row's three callbacks back into this class. The third callback chooses a reply to the
 * update client from the latest SWM event name. A broadcast receiver moves an install progress
 * bar, a percentage label and a car marker from progress extras.
 */
package com.dalrafen.infotainment.da.proxy.ui.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.dalrafen.infotainment.da.proxy.MainActivity
import com.dalrafen.infotainment.da.proxy.adapter.main.BaseItem
import com.dalrafen.infotainment.da.proxy.adapter.main.items.NotificationItem
import com.dalrafen.infotainment.da.proxy.data.model.Notification
import com.dalrafen.infotainment.da.proxy.data.model.NotificationType
import com.dalrafen.infotainment.da.proxy.data.model.SWMEvents
import com.dalrafen.infotainment.da.proxy.repository.NotificationRepository
import com.dalrafen.infotainment.da.proxy.repository.SdlEventsRepository
import com.dalrafen.infotainment.da.proxy.swmclient.SwmcDilResponse
import com.dalrafen.infotainment.da.proxy.utils.Constants
import com.dalrafen.infotainment.da.proxy.utils.ContextExt.showShortToast
import com.dalrafen.infotainment.da.proxy.utils.PrefsStorage
import kotlinx.coroutines.Job

class NotificationsViewModel(
    private val notificationRepository: NotificationRepository,
    private val sdlEventsRepository: SdlEventsRepository
) : ViewModel() {

    /**
     * Views written by the receiver below; they must be assigned before any
     * INSTALL_PROGRESS_UPDATE broadcast arrives, or the lateinit access throws.
     */
    private lateinit var installProgress: ProgressBar
    private lateinit var progressPercentage: TextView

    /**
     * Returns the repository result directly, which may be null; findByVIN below instead delivers
     * the match through the callback and returns the Job so the caller can cancel it.
     */
    fun getByVIN(vin: String): Notification? {
        return notificationRepository.getByVIN(vin)
    }

    fun findByVIN(vin: String, callback: (Notification) -> Unit): Job {
        return notificationRepository.findByVin(vin, callback)
    }

    //read APIs
    val getNotificationsList: LiveData<List<Notification>> = notificationRepository.getNotificationsList()

    /**
     * To get swm connection/events related default status and SWM event details
     */
    val swmEvent: LiveData<SWMEvents> = sdlEventsRepository.getSdlEvents()


    fun update(notification: Notification) = notificationRepository.update(notification)
    fun refreshLiveData() = notificationRepository.refreshLiveData()

    //write APIs
    fun insert(notification: Notification) = notificationRepository.insert(notification)

    //write APIs
    fun insert(notifications: List<Notification>) = notificationRepository.insert(notifications)
    fun delete(notification: Notification) = notificationRepository.delete(notification)
    fun deleteAll() = notificationRepository.deleteAll()
    /**
     * Reads only the value the notification LiveData already holds, so before the first emission
     * the result is an empty list; notifications whose vinNumber differs from vin, including a
     * null one, are skipped.
     */
    fun buildList(context: Context?, connectionState: String, vin: String) : MutableList<BaseItem> {
        //mapping with headunit item
        val list = mutableListOf<BaseItem>()
        getNotificationsList.value?.forEach {
            //building notification list depending on the vin
            if (it.vinNumber == vin) {

                // The id string becomes the item key; null text fields become empty strings and a
                // null type falls back to NOTIFICATION, so these item fields never hold null.
                val item = NotificationItem(it.id.toString()).apply {
                    title = it.title.orEmpty()
                    subTitle = it.subTitle.orEmpty()
                    type = it.type ?: NotificationType.NOTIFICATION



                    versionName = it.version.orEmpty()
                    versionSize = it.size.orEmpty()
                    newOtaFeature = it.newFeatures.orEmpty()
                    releaseDate = it.releaseDate.orEmpty()
                    vinNumber = it.vinNumber.orEmpty()
                    isConnectedToHu = connectionState
                    //Adding user preferences for download notification status
                    isOTADownload = context?.let { PrefsStorage(it).swmDownloadToCapp }!!
                    //Adding SWM Event Status
                    swmEventName = swmEvent.value?.eventName ?: ""
                    // Event name and progress are copied when the list is built, so rows show a
                    // snapshot and need a rebuild to reflect later events; with no event both are
                    // empty strings.
                    downloadPercentage = swmEvent.value?.downloadProgress ?: ""
                }

                // The first and second callbacks route the clicked Notification to the same
                // handler; the third reads the event name at click time rather than at build time.
                item.callbackFirst = {
                    handleNotificationAction(it, context)
                }

                item.callbackSecond = {
                    handleNotificationAction(it, context)
                }

                /**
                 * To update the notification Item with SWM Event status
                 */
                item.callbackThird = {
                    respondToSwmEvent(swmEvent.value?.eventName
                        ?: "", it, context, item.isConnectedToHu)
                }

                list.add(item)
            }
        }
        return list
    }

    private fun handleNotificationAction(notification: Notification, context: Context?) {
        // Only HEAD_UNIT_UPDATE triggers an action; any other type, including null, falls into the
        // empty else branch.
        when (notification.type) {
            NotificationType.HEAD_UNIT_UPDATE -> {
                installAndUpdateNow(notification, context)
            }
            else -> {}
        }
    }

    /**
     * Shows a short toast and nothing more; with a null context nothing happens.
     */
    private fun installAndUpdateNow(notification: Notification, context: Context?) {
        context?.showShortToast("HeadUnit hardware upgrade needs to be defined")
    }

    private fun installLater(notification: Notification, context: Context?) {
        context?.showShortToast("HeadUnit hardware deferred upgrade needs to be defined")
    }


    /**
     * Maps the latest event to one reply: a paused download is resumed and a running one paused,
     * so the same button toggles; a completed download sends the file only when context is a
     * MainActivity with a server; any other event gets D2B_SCOMO_ACCEPT unless it is a download
     * failure or swmDownloadToCapp is set. A null context sends nothing.
     */
    private fun respondToSwmEvent(
        eventName: String,
        notification: Notification,
        context: Context?,
        connectionState: String?
    ) {
        if (context != null) {
            // compareTo(...) == 0 works here as exact, case-sensitive string equality.
            if (eventName.compareTo("B2D_SCOMO_DL_PAUSED_UI") == 0) {

                SwmcDilResponse.sendMockResponseToSmm(context, "D2B_SCOMO_RESUME", 0)
            } else if (eventName.compareTo("B2D_SCOMO_DL_PROGRESS") == 0) {

                SwmcDilResponse.sendMockResponseToSmm(context, "D2B_SCOMO_PAUSE", 0)
            } else if (eventName.compareTo("B2D_SET_DL_COMPLETED_ICON") == 0) {
                // The package is downloaded: install pushes it to the head unit, whose install
                // status answers the update client.
                (context as? MainActivity)?.wsServer?.sendFileRequest(notification)
            } else if (eventName.compareTo("B2D_DNLD_FAILURE") != 0 && eventName.compareTo("B2D_SET_DL_COMPLETED_ICON") != 0 && !PrefsStorage(
                    context
                ).swmDownloadToCapp
            ) {
                SwmcDilResponse.sendMockResponseToSmm(context, "D2B_SCOMO_ACCEPT", 0)
            }


        }


    }

    private  val LOG_TAG = "NotificationsViewModel"
    private lateinit var carProgress: TextView
    /**
     * Starts at 20, so the check in the first broadcast already makes the car label visible.
     */
    var installProgressValue: Float = 20.0F
    // Receiver
    private val installProgressUpdateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Other intent actions are ignored; a missing value extra reads as 0.
            if (intent.action == Constants.INSTALL_PROGRESS_UPDATE) {
                Log.i(LOG_TAG, "INSTALL_PROGRESS_UPDATE")

                // Tests the value left by the previous broadcast, before it is overwritten below;
                // the label is never hidden again here.
                if(installProgressValue !=0.0f)
                    carProgress.visibility = View.VISIBLE

                installProgressValue =
                    intent.getFloatExtra(Constants.INSTALL_PROGRESS_UPDATE_VALUE, 0F);
                Log.i(LOG_TAG, "INSTALL_PROGRESS_UPDATE_VALUE : " + installProgressValue);

                // The bar takes the truncated integer, so 45.7 shows 45, while the label keeps the
                // float text "45.7%".
                installProgress.progress = installProgressValue.toInt()
                progressPercentage.setText("$installProgressValue%")
                setCarPosition()

            }
        }
    }

    /**
     * Sets x to 2·v·(1+v/100)², e.g. v = 50 gives 50·1.5·2·1.5 = 225, and v = 95 is first lowered
     * to 91, giving about 664; values of 13 or below, and exactly 90, leave x unchanged.
     */
    internal fun setCarPosition() {
        if (installProgressValue > 13 && installProgressValue < 90) {
            carProgress.x = (installProgressValue * (1 + installProgressValue / 100)) * 2 * (1 + installProgressValue/ 100)
        }
        else if(installProgressValue> 90) {
            // Above 90 the value is lowered by 4 before the same formula, and the lowered value
            // stays in installProgressValue until the next broadcast overwrites it.
            installProgressValue -= 4
            carProgress.x = (installProgressValue * (1 + installProgressValue / 100)) * 2 * (1 + installProgressValue / 100)
        }
    }

}
