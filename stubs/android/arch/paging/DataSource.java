// Stand-in for DataSource of Paging (android.arch.paging:runtime), written for this app's calls.
package android.arch.paging;

/**
 * Has no invalidation, unlike the library's.
 */
public abstract class DataSource<Key, Value> {

    DataSource() {
    }

    public abstract static class Factory<Key, Value> {
        public abstract DataSource<Key, Value> create();
    }
}
