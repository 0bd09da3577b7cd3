/* Stand-in for the small stream library that CalendarClickHandler and CalendarSettings use (its
 * shrunk insides are not served): a stream over an iterator, read through the field b_4. */
package b.b.a;

import b.b.a.e.b_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class d<T> {

    public final Iterator<? extends T> b_4;

    public d(Iterator<? extends T> iterator) {
        this.b_4 = iterator;
    }

    public static <T> d<T> a(Iterable<? extends T> items) {
        return new d<>(items.iterator());
    }

    /** The first element, or an empty optional. */
    public c_2<T> a() {
        return new c_2<>(b_4.hasNext() ? b_4.next() : null);
    }

    /** Each element passed through the function. */
    public <R> d<R> a(final b_2<? super T, ? extends R> function) {
        return new d<>(new Iterator<R>() {
            public boolean hasNext() {
                return b_4.hasNext();
            }

            public R next() {
                return function.a(b_4.next());
            }
        });
    }

    /** The remaining elements as a list. */
    public List<T> b() {
        List<T> list = new ArrayList<>();
        while (b_4.hasNext()) {
            list.add(b_4.next());
        }
        return list;
    }
}
