/* Stand-in for the stream library's consumer (see b.b.a.d). */
package b.b.a.e;

public interface a_2<T> {
    void a(T value);
}
