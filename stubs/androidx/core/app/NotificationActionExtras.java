/* Stand-in for androidx.core's notification extras helper, which it keeps package-private (see
 * NotificationBuilder): an action's parts as a Bundle, for the paths below API 20. */
package androidx.core.app;

import android.app.Notification;
import android.os.Bundle;
import android.util.SparseArray;

import java.util.List;

public final class NotificationActionExtras {

    private NotificationActionExtras() {
    }

    /** Adds the action to the builder and gives its extras. */
    public static Bundle writeActionAndGetExtras(Notification.Builder builder, NotificationCompat.Action action) {
        builder.addAction(action.icon, action.title, action.actionIntent);
        return new Bundle(action.getExtras());
    }

    public static Bundle getBundleForAction(NotificationCompat.Action action) {
        Bundle bundle = new Bundle();
        bundle.putInt("icon", action.icon);
        bundle.putCharSequence("title", action.title);
        bundle.putParcelable("actionIntent", action.actionIntent);
        bundle.putBundle("extras", action.getExtras());
        return bundle;
    }

    /** The non-empty extras by their action's index, or null when there are none. */
    public static SparseArray<Bundle> buildActionExtrasMap(List<Bundle> extras) {
        SparseArray<Bundle> array = null;
        for (int i = 0; i < extras.size(); i++) {
            Bundle bundle = extras.get(i);
            if (bundle != null) {
                if (array == null) {
                    array = new SparseArray<>();
                }
                array.put(i, bundle);
            }
        }
        return array;
    }
}
