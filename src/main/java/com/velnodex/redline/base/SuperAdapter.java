/*
 * Base list adapter that keeps the given list by reference. A null list counts as empty, each item
 * id is its row position, and subclasses supply the row views.
 */
package com.velnodex.redline.base;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器的基类, 子类只需实现 getView
 */
public abstract class SuperAdapter<T> extends BaseAdapter {
    protected List<T> list;

    public SuperAdapter(List<T> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
