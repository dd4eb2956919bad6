/*
 * Lists the user's own published items with no header, showing each description and publish time,
 * and turns the row's link into a delete button. A tap hands the item's id, as a string, to the
 * listener. The adapter never removes the row itself, so the list only changes through cleanData
 * and setData, which appends.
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
import com.velrerio.xmatou.bean.ListData;

import java.util.ArrayList;
import java.util.List;

public class MyPubListAdapter extends RecyclerView.Adapter {
    private List<ListData.ItemData> itemLists = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private static int HEAD_TYPE = 0,ITEM_TYPE = 1;
    private Context context;

    public MyPubListAdapter(Context context, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.onItemClickListener = onItemClickListener;
    }

    public void cleanData() {
        itemLists.clear();
        notifyDataSetChanged();
    }

    public void setData(List<ListData.ItemData> datas) {
        itemLists.addAll(datas);
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ItemViewHolder){
            // With no header, the adapter position is the list index directly, unlike ListAdapter,
            // which subtracts one.
            ListData.ItemData itemData = itemLists.get(position);
            if (itemData != null) {
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.tv_des.setText(itemData.getDescribes());
                itemViewHolder.tv_pub_time.setText(itemData.getCreate_time()+"发布");

            }
        }

    }


    @Override
    public int getItemCount() {
        return itemLists.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tv_pub_time;
        private TextView tv_des;
        private TextView tv_link;

        public ItemViewHolder(@NonNull View view) {
            super(view);
            tv_pub_time = view.findViewById(R.id.tv_pub_time);
            tv_des = view.findViewById(R.id.tv_des);
            tv_link = view.findViewById(R.id.tv_link);

            // The link from the shared item_list layout is relabeled here for deleting. The
            // publisher view is left as inflated, since nothing binds it.
            tv_link.setText("点我删除");

            tv_link.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getId is turned into text with String.valueOf, so an id of 42 is sent as "42".
            onItemClickListener.deleteItem(String.valueOf(itemLists.get(getAdapterPosition()).getId()));
        }
    }

    public interface OnItemClickListener {
        void deleteItem(String id);
    }
}
