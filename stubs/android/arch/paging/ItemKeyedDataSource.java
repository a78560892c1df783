// Stand-in for ItemKeyedDataSource of Paging (android.arch.paging:runtime), written for this app's calls:
// PagedList loads the first page with loadInitial and each next one with loadAfter.
package android.arch.paging;

import java.util.List;

public abstract class ItemKeyedDataSource<Key, Value> extends DataSource<Key, Value> {

    public abstract void loadInitial(LoadInitialParams<Key> params, LoadInitialCallback<Value> callback);

    public abstract void loadAfter(LoadParams<Key> params, LoadCallback<Value> callback);

    public abstract void loadBefore(LoadParams<Key> params, LoadCallback<Value> callback);

    public abstract Key getKey(Value item);

    public static class LoadInitialParams<Key> {
    }

    /**
     * Carries no key or requestedLoadSize, unlike the library's LoadParams, which has both.
     */
    public static class LoadParams<Key> {
    }

    public abstract static class LoadCallback<Value> {
        public abstract void onResult(List<Value> data);
    }

    public abstract static class LoadInitialCallback<Value> extends LoadCallback<Value> {
    }
}
