// Stand-in for PagedList of Paging (android.arch.paging:runtime), written for this app's calls: a list
// filled page by page from an ItemKeyedDataSource; loadAround (called by PagedListAdapter.getItem) loads
// the next page when the position comes within prefetchDistance of the end. An empty page ends the list.
package android.arch.paging;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class PagedList<T> extends AbstractList<T> {

    private final ItemKeyedDataSource<Object, T> dataSource;
    private final Config config;
    private final ArrayList<T> items = new ArrayList<>();
    private final List<Callback> callbacks = new ArrayList<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private boolean loading = true;
    private boolean endReached;

    @SuppressWarnings("unchecked")
    PagedList(DataSource<?, T> dataSource, Config config) {
        this.dataSource = (ItemKeyedDataSource<Object, T>) dataSource;
        this.config = config;
        this.dataSource.loadInitial(new ItemKeyedDataSource.LoadInitialParams<>(),
                new ItemKeyedDataSource.LoadInitialCallback<T>() {
            @Override
            public void onResult(List<T> data) {
                post(data);
            }
        });
    }

    @Override
    public T get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    public void loadAround(int index) {
        if (loading || endReached || items.isEmpty() || index < items.size() - config.prefetchDistance) return;
        loading = true;
        // Gives loadAfter no key, unlike the library, which passes getKey of the last loaded item.
        dataSource.loadAfter(new ItemKeyedDataSource.LoadParams<>(), new ItemKeyedDataSource.LoadCallback<T>() {
            @Override
            public void onResult(List<T> data) {
                post(data);
            }
        });
    }

    private void post(final List<T> data) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (data.isEmpty()) {
                    endReached = true;
                    return;
                }
                int start = items.size();
                items.addAll(data);
                for (Callback callback : new ArrayList<>(callbacks)) {
                    callback.onInserted(start, data.size());
                }
            }
        });
    }

    /**
     * previousSnapshot is ignored and the callback is held strongly, unlike the library, which
     * keeps a weak reference and first reports changes since the snapshot.
     */
    public void addWeakCallback(List<T> previousSnapshot, Callback callback) {
        callbacks.add(callback);
    }

    public void removeWeakCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /**
     * Only onInserted exists; the library's Callback also has onChanged and onRemoved.
     */
    public abstract static class Callback {
        public abstract void onInserted(int position, int count);
    }

    public static class Config {
        public final int prefetchDistance;

        private Config(int prefetchDistance) {
            this.prefetchDistance = prefetchDistance;
        }

        public static final class Builder {
            private int pageSize = -1;

            public Builder setPageSize(int pageSize) {
                this.pageSize = pageSize;
                return this;
            }

            public Config build() {
                if (pageSize < 1) throw new IllegalArgumentException("Page size must be a positive number");
                return new Config(pageSize);
            }
        }
    }
}
