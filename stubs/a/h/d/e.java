/* Stand-in for the support library's notification builder, whose fields AlarmReceiver reads
 * directly (androidx.core keeps them package-private): it holds the notification's parts until
 * AlarmReceiver copies them into a platform Notification.Builder. */
package a.h.d;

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

public class e {

    public Context a;
    public ArrayList<d> b = new ArrayList<>();
    public ArrayList<d> c = new ArrayList<>();
    public CharSequence d;
    public CharSequence e;
    public PendingIntent f;
    public PendingIntent g;
    public RemoteViews h;
    public Bitmap i;
    public CharSequence j;
    public int k;
    public int l;
    public boolean m = true;
    public boolean n;
    public CharSequence o;
    public CharSequence[] p;
    public int q;
    public int r;
    public boolean s;
    public String t;
    public boolean u;
    public String v;
    public boolean w;
    public boolean x;
    public boolean y;
    public String z;
    public Bundle A;
    public int B;
    public int C;
    public Notification D;
    public RemoteViews E;
    public RemoteViews F;
    public RemoteViews G;
    public String H;
    public int I;
    public String J;
    public long K;
    public int L;
    public Notification M = new Notification();
    public ArrayList<String> N = new ArrayList<>();

    public e(Context context, String channelId) {
        this.a = context;
        this.H = channelId;
        this.M.when = System.currentTimeMillis();
        this.M.audioStreamType = AudioManager.USE_DEFAULT_STREAM_TYPE;
    }

    /** The text, cut to the 5120 characters a notification keeps. */
    public static CharSequence a(CharSequence text) {
        return text != null && text.length() > 5120 ? text.subSequence(0, 5120) : text;
    }

    public e a(Uri sound) {
        M.sound = sound;
        M.audioStreamType = AudioManager.USE_DEFAULT_STREAM_TYPE;
        M.audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();
        return this;
    }

    /** The builder's extras, made on first use. */
    public Bundle a() {
        if (A == null) {
            A = new Bundle();
        }
        return A;
    }
}
