/*
 * Parses each string from the source through EntryFactory.parse only when next is called. iterator
 * returns this same object, so it supports one pass: a second for-each loop sees no elements.
 */
package unnamed;

import java.util.Iterator;

class StringEntryIterator implements Iterator<ThreadMessage>, Iterable<ThreadMessage> {
    
    private final Iterator<String> delegate;

    public StringEntryIterator(Iterable<String> entries) {
        this.delegate = entries.iterator();
    }

    @Override
    public boolean hasNext() {
        return delegate.hasNext();
    }

    @Override
    public void remove() {
        delegate.remove();
    }

    @Override
    public ThreadMessage next() {
        return EntryFactory.parse(delegate.next());
    }

    @Override
    public Iterator<ThreadMessage> iterator() {
        return this;
    }

}
