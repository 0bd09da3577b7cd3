/* Stand-in for the stream library's filtering iterator (see b.b.a.d): the elements that pass the
 * predicate, in order. */
package b.b.a.g;

import b.b.a.e.d;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class a_2<T> implements Iterator<T> {

    private final Iterator<? extends T> source;
    private final d<? super T> predicate;
    private T next;
    private boolean ready;

    public a_2(Iterator<? extends T> source, d<? super T> predicate) {
        this.source = source;
        this.predicate = predicate;
    }

    @Override
    public boolean hasNext() {
        while (!ready && source.hasNext()) {
            T candidate = source.next();
            if (predicate.a(candidate)) {
                next = candidate;
                ready = true;
            }
        }
        return ready;
    }

    @Override
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        ready = false;
        return next;
    }
}
