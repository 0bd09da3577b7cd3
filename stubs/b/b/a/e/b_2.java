/* Stand-in for the stream library's function (see b.b.a.d). */
package b.b.a.e;

public interface b_2<T, R> {
    R a(T value);
}
