// Stand-in for LivePagedListBuilder of Paging (android.arch.paging:runtime), written for this app's calls:
// the LiveData it builds creates a DataSource from the factory and a PagedList over it when first observed
// (real android.arch.lifecycle LiveData).
package android.arch.paging;

import android.arch.lifecycle.LiveData;

public final class LivePagedListBuilder<Key, Value> {

    private final DataSource.Factory<Key, Value> factory;
    private final PagedList.Config config;

    public LivePagedListBuilder(DataSource.Factory<Key, Value> factory, int pageSize) {
        this.factory = factory;
        this.config = new PagedList.Config.Builder().setPageSize(pageSize).build();
    }

    public LiveData<PagedList<Value>> build() {
        return new LiveData<PagedList<Value>>() {
            @Override
            protected void onActive() {
                // Built once, synchronously; the library builds on a background executor and
                // rebuilds after invalidation.
                if (getValue() == null) {
                    setValue(new PagedList<>(factory.create(), config));
                }
            }
        };
    }
}
