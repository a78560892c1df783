/*
 * Generic base for lists with a single layout. The subclass names the layout and binds one item,
 * while this class inflates rows, builds holders by reflection and routes each position to its
 * item. setList swaps the list reference and redraws every row.
 */
package com.prilano.BigBoss.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list. Subclasses give the row layout and bind one item; the view holder is made
 * from the subclass's VH type argument through its (View) constructor.
 */
public abstract class RecycleArrayAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * The list starts empty, so the adapter shows no rows until setList is called.
     */
    private List<T> list = new ArrayList<>();

    abstract int getLayoutId();

    abstract void onBindViewHolder(VH holder, T item);

    @Override
    @SuppressWarnings("unchecked")
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        // Reads the second type argument from the direct superclass. A subclass must therefore
        // extend this class directly with concrete type arguments, or the ParameterizedType cast
        // fails.
        Class<VH> holderClass = (Class<VH>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[1];
        try {
            // VH needs a public constructor that takes one View. Any reflection failure is
            // rethrown as a RuntimeException.
            return holderClass.getConstructor(View.class).newInstance(view);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setList(List<T> list) {
        // The caller's own list is stored, not a copy, so changes made to it later show only after
        // another notify.
        this.list = list;
        notifyDataSetChanged();
    }
}
