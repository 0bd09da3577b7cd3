/* Stand-in for the stream library's predicate (see b.b.a.d). */
package b.b.a.e;

public interface d<T> {
    boolean a(T value);
}
