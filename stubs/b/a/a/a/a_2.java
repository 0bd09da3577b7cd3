/* Stand-in for the shrunk string helper that WidgetUpdater calls: joins two strings. */
package b.a.a.a;

public final class a_2 {

    private a_2() {
    }

    public static String a(String first, String second) {
        return first + second;
    }
}
