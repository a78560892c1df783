// Stand-in for PagedListAdapter of Paging (android.arch.paging:runtime), written for this app's calls: a
// RecyclerView adapter over the submitted PagedList; getItem asks the list to load around the position,
// and pages the list appends are notified as inserted. A new list replaces the old one whole (no diff).
package android.arch.paging;

import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;

public abstract class PagedListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private PagedList<T> list;
    private final PagedList.Callback callback = new PagedList.Callback() {
        @Override
        public void onInserted(int position, int count) {
            notifyItemRangeInserted(position, count);
        }
    };

    /**
     * diffCallback is ignored; the library gives it to the differ that compares submitted lists.
     */
    protected PagedListAdapter(DiffUtil.ItemCallback<T> diffCallback) {
    }

    public void submitList(PagedList<T> pagedList) {
        if (list != null) list.removeWeakCallback(callback);
        list = pagedList;
        if (list != null) list.addWeakCallback(null, callback);
        notifyDataSetChanged();
    }

    protected T getItem(int position) {
        list.loadAround(position);
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }
}
