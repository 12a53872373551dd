/*
 * Builds the ongoing background-music notification. Its custom layout has a play/pause button that
 * sends a request to MusicService, and tapping its body opens EyeProtectionActivity.
 * createBgControlNotification fills the RemoteViews and both PendingIntents. On Android O and
 * later it registers a low-importance channel through createChannel and builds with
 * CreateNotification8. Older releases use CreateNotification4, which needs no channel. The
 * notification is returned without being posted, so the caller must show it.
 */
package com.evdanix.module_library.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.evdanix.module_library.R
import com.evdanix.module_library.eyeProtectionMode.EyeProtectionActivity
import com.evdanix.module_library.service.MusicService

/**
 * Creating a channel whose id already exists does not add a second one, so this can run on every
 * build. Vibration is turned off at the channel level.
 */
fun createChannel(notificationManager:NotificationManager, channelId: String, channelName: String, importance: Int){
    val channel = NotificationChannel(channelId, channelName, importance)
    channel.enableVibration(false)
    notificationManager.createNotificationChannel(channel)
}

/**
 * Used only from the Android O branch with a registered channel id. setContent replaces the
 * standard layout with views, and auto-cancel off keeps the notification after its body is tapped.
 */
fun CreateNotification8(context: Context, channelId: String, title: String, text: String, icon: Int, views: RemoteViews,pendingIntent: PendingIntent): Notification {
    return NotificationCompat.Builder(context,channelId)
            .setContentTitle(title)
            .setContentText(text)
            .setSmallIcon(icon)
            .setContent(views)
            .setContentIntent(pendingIntent)
            .setWhen(System.currentTimeMillis())
            .setAutoCancel(false)
            .build()
}

/**
 * Channel-less builder for releases before O. The one-entry vibration pattern of 0 ms produces no
 * vibration, which matches the disabled vibration on the O channel.
 */
fun CreateNotification4(context: Context, title: String, text: String, icon: Int, views: RemoteViews, pendingIntent: PendingIntent):Notification {
    return NotificationCompat.Builder(context)
            .setContentTitle(title)
            .setContentText(text)
            .setContent(views)
            .setContentIntent(pendingIntent)
            .setWhen(System.currentTimeMillis())
            .setSmallIcon(icon)
            .setAutoCancel(false)
            .setVibrate(longArrayOf(0L))
            .build()
}

/**
 * what selects the button state. A value of 2 shows play and sends type_service 1, and any other
 * value shows pause and sends 2. what is also the request code of both PendingIntents.
 */
fun createBgControlNotification(context: Context, what: Int, songTitle: String? = null, bitmap: Bitmap? = null): Notification {
    val service = Intent(context, MusicService::class.java)
    service.putExtra("type_service", if (what == 2) 1 else 2)
    // Because the request code differs per state, the play and pause intents stay separate
    // PendingIntents. FLAG_UPDATE_CURRENT refreshes the extra when the same state is rebuilt.
    val piService = PendingIntent.getService(context, what, service, PendingIntent.FLAG_UPDATE_CURRENT)
    val remoteViews = RemoteViews(context.getPackageName(), R.layout.lib_notify_background_music)
    remoteViews.setOnClickPendingIntent(R.id.notify_background_music_control_iv, piService)
    //what为2时显示播放按钮，否则显示暂停按钮
    remoteViews.setImageViewResource(R.id.notify_background_music_control_iv, if (what == 2) R.drawable.lib_player_play_button else R.drawable.lib_player_pause_button)
    // A null title leaves the layout's text as it is, but the notification's content text still
    // falls back to "music".
    if (null != songTitle) remoteViews.setTextViewText(R.id.notify_background_music_control_tv, songTitle)
    // Both branches round the picture's corners with radius 40 before putting it in the layout.
    if (null == bitmap) {
        //默认图片
        remoteViews.setImageViewBitmap(R.id.notify_background_music_control_pic, BitmapUtil.roundCorner(BitmapFactory.decodeResource(context.getResources(), R.drawable.lib_app_logo), 40f))
    } else {
        remoteViews.setImageViewBitmap(R.id.notify_background_music_control_pic, BitmapUtil.roundCorner(bitmap, 40f))
    }
    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    val i = Intent(context, EyeProtectionActivity::class.java)
    //点击通知跳到这个主activity
    val pendingIntent:PendingIntent = PendingIntent.getActivity(context, what, i, PendingIntent.FLAG_UPDATE_CURRENT)
    val notification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val channelId = "10001"
        val channelName = "background music service"
        // IMPORTANCE_LOW shows the notification without sound.
        val importance = NotificationManager.IMPORTANCE_LOW
        createChannel(manager, channelId, channelName, importance)
        CreateNotification8(context, channelId, context.getResources().getString(R.string.lib_eye_protection_music), songTitle
                ?: "music", R.drawable.lib_app_logo, remoteViews, pendingIntent)
    } else CreateNotification4(context, context.getResources().getString(R.string.lib_eye_protection_music), songTitle
            ?: "music", R.drawable.lib_app_logo, remoteViews, pendingIntent)
    return notification
}
