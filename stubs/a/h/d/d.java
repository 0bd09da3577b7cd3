/* Stand-in for the support library's notification action, whose fields AlarmReceiver reads
 * directly (see a.h.d.e). */
package a.h.d;

import android.app.PendingIntent;
import android.os.Bundle;

public class d {

    public Bundle a;
    public g[] b;
    public boolean d;
    public int f;
    public int g;
    public CharSequence h;
    public PendingIntent i;
    public boolean showsUserInterface = true;

    public boolean a() {
        return showsUserInterface;
    }
}
