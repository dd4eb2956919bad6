/*
 * Shows a credit history list, one row per entry with its type, creation time and signed amount.
 * setData appends a page of items and sets a sign mode shared by all rows. cleanData empties the
 * list before a fresh load.
 */
package com.velrerio.xmatou.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrerio.xmatou.R;
import com.velrerio.xmatou.bean.CountListBean;

import java.util.ArrayList;

public class CountListAdapter extends RecyclerView.Adapter {
    private ArrayList<CountListBean.Item> countList = new ArrayList<>();
    private Context context;
    private String type = "get";

    public CountListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends rather than replaces, so paged loads accumulate. The type given last applies to
     * every row, including rows added earlier.
     */
    public void setData(ArrayList<CountListBean.Item> countList, String type) {
        this.type = type;
        this.countList.addAll(countList);
        notifyDataSetChanged();
    }

    public void cleanData() {
        countList.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_count_list, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CountListBean.Item itemData = countList.get(position);
        if (itemData != null) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.tv_type.setText(itemData.getType());
            itemViewHolder.tv_time.setText(itemData.getCreate_time());
            // The sign depends only on the adapter's type: with "get" a credit of 5 shows as "+5",
            // and with any other value it shows as "-5".
            itemViewHolder.tv_num.setText((type.equals("get") ? "+" : "-") + itemData.getThis_credit());

        }
    }


    @Override
    public int getItemCount() {
        return countList.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_type;
        private TextView tv_time;
        private TextView tv_num;

        public ItemViewHolder(@NonNull View view) {
            super(view);
            tv_type = view.findViewById(R.id.tv_type);
            tv_time = view.findViewById(R.id.tv_time);
            tv_num = view.findViewById(R.id.tv_num);

        }
    }
}
