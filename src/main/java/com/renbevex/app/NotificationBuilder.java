/*
 * Extends the platform notification builder so the title, text and ticker can be given as string
 * resource ids. The ids are stored and only resolved through the context when the notification is
 * built. getInstance picks the channel constructor on Android O and later, taking the channel id
 * from resources.
 */
package com.renbevex.app;

import android.app.Notification;
import android.content.Context;
import android.os.Build;

public class NotificationBuilder extends Notification.Builder {
	/**
	 * -1 marks an unset id, and setupTexts skips any field still at -1.
	 */
	protected int mContentTitleId = -1;
	protected int mContentTextId = -1;
	protected int mTickerId = -1;
	protected Context mContext;

	public NotificationBuilder(Context context) {
		super(context);
		mContext = context;
	}

	public NotificationBuilder(Context context, String channelId) {
		super(context, channelId);
		mContext = context;
	}

	public static NotificationBuilder getInstance(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			return new NotificationBuilder(context, context.getString(R.string.notif_channel_id));
		} else {
			return new NotificationBuilder(context);
		}
	}

	public NotificationBuilder setContentTitleId(int string_id) {
		mContentTitleId = string_id;
		return this;
	}

	public NotificationBuilder setContentTextId(int string_id) {
		mContentTextId = string_id;
		return this;
	}
	
	public NotificationBuilder setTickerId(int string_id) {
		mTickerId = string_id;
		return this;
	}
	
	/**
	 * Runs just before building, so a set id overrides text passed directly to setContentTitle,
	 * setContentText or setTicker.
	 */
	protected void setupTexts() {
		if (mContentTitleId != -1) 
			setContentTitle(mContext.getText(mContentTitleId));
		if (mContentTextId != -1) 
			setContentText(mContext.getText(mContentTextId));
		if (mTickerId != -1) 
			setTicker(mContext.getText(mTickerId));
	}

	/**
	 * Resolves the ids the same way as build.
	 */
	public Notification getNotification() {
		setupTexts();
		return super.getNotification();
	}

	public Notification build() {
		setupTexts();
		return super.build();
	}
}
