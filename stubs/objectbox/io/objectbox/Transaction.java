// Stand-in for ObjectBox: the write context a cursor is created in; it only knows its store.
package io.objectbox;

public class Transaction {
    final BoxStore store;

    /**
     * This stub has no commit or abort, so nothing written through it can be rolled back, unlike
     * an ObjectBox transaction.
     */
    Transaction(BoxStore store) {
        this.store = store;
    }
}
