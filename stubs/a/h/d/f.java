/* Stand-in for the support library's notification extras helper (see a.h.d.e): an action's parts
 * as a Bundle, for the paths below API 20. */
package a.h.d;

import android.app.Notification;
import android.os.Bundle;
import android.util.SparseArray;

import java.util.List;

public final class f {

    private f() {
    }

    /** Adds the action to the builder and gives its extras. */
    public static Bundle a(Notification.Builder builder, d action) {
        builder.addAction(action.g, action.h, action.i);
        return action.a != null ? new Bundle(action.a) : new Bundle();
    }

    public static Bundle a(d action) {
        Bundle bundle = new Bundle();
        bundle.putInt("icon", action.g);
        bundle.putCharSequence("title", action.h);
        bundle.putParcelable("actionIntent", action.i);
        bundle.putBundle("extras", action.a);
        return bundle;
    }

    /** The non-empty extras by their action's index, or null when there are none. */
    public static SparseArray<Bundle> a(List<Bundle> extras) {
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
