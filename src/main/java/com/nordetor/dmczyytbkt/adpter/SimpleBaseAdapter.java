/*
 * Base for list adapters backed by a List. It holds the context, the list and an inflater made
 * from that context; subclasses still supply getItemId and getView.
 */
package com.nordetor.dmczyytbkt.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class SimpleBaseAdapter<T> extends BaseAdapter {
    protected Context mContext;
    /**
     * The list is held by reference, not copied, so the caller's later changes appear after
     * notifyDataSetChanged.
     */
    protected List<T> datas;
    protected LayoutInflater layoutInflater;

    public SimpleBaseAdapter(Context mContext, List<T> datas) {
        this.mContext = mContext;
        this.datas = datas;
        this.layoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int i) {
        return datas.get(i);
    }
}
