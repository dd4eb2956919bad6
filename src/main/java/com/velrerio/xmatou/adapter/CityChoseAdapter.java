/*
 * Lists city names with single selection, drawing the checked entry in the theme color and the
 * rest in deep gray. A tap first reports the city and the adapter's fixed type code to the
 * listener. It then moves the checked flag to the tapped entry and redraws every row.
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
import com.velrerio.xmatou.bean.CityBean;

import java.util.ArrayList;

public class CityChoseAdapter extends RecyclerView.Adapter {

    /**
     * After setData this field holds the caller's list itself, since setData assigns rather than
     * copies, so cleanData empties the caller's list too.
     */
    private ArrayList<CityBean.Data> cityList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private Context context;
    private int type;

    public CityChoseAdapter(int type, OnItemClickListener onItemClickListener) {
        this.type = type;
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * context is set only here, and binding needs it for colors. This holds because the list
     * starts empty, so no row binds before the first setData.
     */
    public void setData(Context context, ArrayList<CityBean.Data> cityList) {
        this.cityList = cityList;
        this.context = context;
        notifyDataSetChanged();
    }

    public void cleanData() {
        cityList.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_name, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (cityList.get(position) != null) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.tv_name.setText(cityList.get(position).getName());
            if (cityList.get(position).isChecked()) {
                itemViewHolder.tv_name.setTextColor(context.getResources().getColor(R.color.theme));
            } else {
                itemViewHolder.tv_name.setTextColor(context.getResources().getColor(R.color.cp_color_gray_deep));
            }
        }
    }

    @Override
    public int getItemCount() {
        return cityList.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tv_name;

        public ItemViewHolder(@NonNull View view) {
            super(view);
            tv_name = view.findViewById(R.id.tv_name);
            view.setOnClickListener(this);
            tv_name.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The listener receives the item before its checked flag changes, so isChecked cannot
            // tell it which city was just chosen.
            onItemClickListener.itemClick(type, cityList.get(getAdapterPosition()));
            // Clearing every flag before setting the tapped one keeps at most one city checked.
            // notifyDataSetChanged then rebinds all rows so the old selection loses its color.
            for (int i = 0; i < cityList.size(); i++) {
                cityList.get(i).setChecked(false);
            }
            cityList.get(getAdapterPosition()).setChecked(true);
            notifyDataSetChanged();
        }
    }

    public interface OnItemClickListener {
        void itemClick(int type, CityBean.Data item);
    }
}
