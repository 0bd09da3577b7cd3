/* Stand-in for the support library's remote input of a notification action (see a.h.d.d). */
package a.h.d;

public class g {
}
