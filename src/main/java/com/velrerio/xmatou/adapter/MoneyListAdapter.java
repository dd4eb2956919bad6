/*
 * Shows withdrawal records, reusing the credit-row layout: the type slot holds the record's
 * status, followed by its creation time and the amount after a yuan sign. setData appends each
 * loaded page, and cleanData empties the list before a reload.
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
import com.velrerio.xmatou.bean.ApplyListBean;

import java.util.ArrayList;

public class MoneyListAdapter extends RecyclerView.Adapter {
    private ArrayList<ApplyListBean.Item> countList = new ArrayList<>();
    private Context context;
    private String type = "get";

    public MoneyListAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<ApplyListBean.Item> countList) {
        // Items are added to the adapter's own list, so the caller's list is not kept, and earlier
        // pages stay until cleanData.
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
        ApplyListBean.Item itemData = countList.get(position);
        if (itemData != null) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.tv_type.setText(itemData.getStatus());
            itemViewHolder.tv_time.setText(itemData.getCreate_time());
            // The amount is shown as given with a yuan sign in front, so a withdraw_mount of 20
            // displays as "￥20". There is no plus or minus as in the credit list.
            itemViewHolder.tv_num.setText("￥" + itemData.getWithdraw_mount());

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
