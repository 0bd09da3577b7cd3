/* Stand-in for the stream library's optional value (see b.b.a.d): the value, or null. */
package b.b.a;

public class c_2<T> {

    public final T a;

    public c_2(T value) {
        this.a = value;
    }
}
