/* Stand-in for the parts of androidx.core's NotificationCompat.Builder that AlarmReceiver reads
 * directly (androidx.core keeps those fields package-private): it holds the notification's parts
 * until AlarmReceiver copies them into a platform Notification.Builder. */
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import java.util.ArrayList;

/**
 * Unlike NotificationCompat.Builder, it has no build method and no setter but setSound, so every
 * other part is set by writing the fields directly.
 */
public class NotificationBuilder {

    public Context mContext;
    public ArrayList<NotificationCompat.Action> mActions = new ArrayList<>();
    public ArrayList<NotificationCompat.Action> mInvisibleActions = new ArrayList<>();
    public CharSequence mContentTitle;
    public CharSequence mContentText;
    public PendingIntent mContentIntent;
    public PendingIntent mFullScreenIntent;
    public RemoteViews mTickerView;
    public Bitmap mLargeIcon;
    public CharSequence mContentInfo;
    public int mNumber;
    public int mPriority;
    public boolean mShowWhen = true;
    public boolean mUseChronometer;
    public CharSequence mSubText;
    public CharSequence[] mRemoteInputHistory;
    public int mProgressMax;
    public int mProgress;
    public boolean mProgressIndeterminate;
    public String mGroupKey;
    public boolean mGroupSummary;
    public String mSortKey;
    public boolean mLocalOnly;
    public boolean mColorized;
    public boolean mColorizedSet;
    public String mCategory;
    public Bundle mExtras;
    public int mColor;
    public int mVisibility;
    public Notification mPublicVersion;
    public RemoteViews mContentView;
    public RemoteViews mBigContentView;
    public RemoteViews mHeadsUpContentView;
    public String mChannelId;
    public int mBadgeIcon;
    public String mShortcutId;
    public long mTimeout;
    public int mGroupAlertBehavior;
    public Notification mNotification = new Notification();
    public ArrayList<String> mPeople = new ArrayList<>();

    public NotificationBuilder(Context context, String channelId) {
        this.mContext = context;
        this.mChannelId = channelId;
        this.mNotification.when = System.currentTimeMillis();
        this.mNotification.audioStreamType = AudioManager.USE_DEFAULT_STREAM_TYPE;
    }

    /** The text, cut to the 5120 characters a notification keeps. */
    public static CharSequence limitCharSequenceLength(CharSequence text) {
        return text != null && text.length() > 5120 ? text.subSequence(0, 5120) : text;
    }

    public NotificationBuilder setSound(Uri sound) {
        mNotification.sound = sound;
        mNotification.audioStreamType = AudioManager.USE_DEFAULT_STREAM_TYPE;
        mNotification.audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();
        return this;
    }

    /** The builder's extras, made on first use. */
    public Bundle getExtras() {
        if (mExtras == null) {
            mExtras = new Bundle();
        }
        return mExtras;
    }
}
