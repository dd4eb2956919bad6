/*
 * Shows picked local image paths as thumbnails followed by one add tile, for composing a topic.
 * Taps are passed to the OnItemClickListener given at construction: the add tile calls choseImgae,
 * and a thumbnail's close icon calls deleteItem with its position. The owner changes the list
 * through addData, cleanData and cleanAllData, each followed by notifyDataSetChanged, and reads a
 * path back with getData.
 */
package com.velrerio.xmatou.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velrerio.utils.ImageUtils;
import com.velrerio.xmatou.R;

import java.util.ArrayList;
import java.util.List;

public class TopicPubAdapter extends RecyclerView.Adapter {
  private static int ADD_TYPE = 0;
  private static int ITEM_TYPE = 1;

  /**
   * Local file paths in display order; the index equals the adapter position.
   */
  private List<String> itemLists = new ArrayList<>();
  private Context context;
  private OnItemClickListener onItemClickListener;

  public TopicPubAdapter(Context context, OnItemClickListener onItemClickListener) {
    this.context = context;
    this.onItemClickListener = onItemClickListener;
  }

  public void cleanAllData() {
    itemLists.clear();
    notifyDataSetChanged();
  }

  /**
   * Removes by index, so an index outside 0 to size-1 throws IndexOutOfBoundsException.
   */
  public void cleanData(int position) {
    itemLists.remove(position);
    notifyDataSetChanged();
  }

  public void addData(String path) {
    itemLists.add(path);
    notifyDataSetChanged();
  }

  public String getData(int position) {
    return itemLists.get(position);
  }

  @Override
  public int getItemViewType(int position) {
    // The add tile sits after the last path. With 2 paths, positions 0 and 1 are images and
    // position 2 is the add tile.
    if (position == itemLists.size()) {
      return ADD_TYPE;
    }
    return ITEM_TYPE;
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
    // Both types inflate item_topic_img and differ only in the holder. The add holder sets the add
    // drawable and listens on the whole view.
    if (i == ADD_TYPE) {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.item_topic_img, parent, false);
      return new AddViewHolder(view);
    }
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_topic_img, parent, false);
    return new ItemViewHolder(view);
  }


  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
    if (viewHolder instanceof ItemViewHolder) {
      String path = itemLists.get(position);
      if (!TextUtils.isEmpty(path)) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        ImageUtils.loadImage(context, "file://" + path, holder.iv_img);
      }
    }

  }

  @Override
  public int getItemCount() {
    // One extra row for the add tile, so an empty list still shows a single tile.
    return itemLists.size() + 1;
  }


  private class AddViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ImageView iv_add;

    public AddViewHolder(@NonNull View view) {
      super(view);
      iv_add = view.findViewById(R.id.iv_img);
      iv_add.setBackgroundResource(R.drawable.img_add);
      view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      // The listener is called directly, so the constructor must receive a non-null one.
      onItemClickListener.choseImgae();
    }
  }

  private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ImageView iv_img;
    private ImageView iv_close;

    public ItemViewHolder(@NonNull View view) {
      super(view);
      iv_img = view.findViewById(R.id.iv_img);
      iv_close = view.findViewById(R.id.iv_close);
      iv_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      // The position passed equals the path's index, because the add tile is the last row.
      onItemClickListener.deleteItem(getAdapterPosition());
    }

  }

  public interface OnItemClickListener {

    void choseImgae();

    void deleteItem(int position);
  }


}
