/*
 * Lists topics in a RecyclerView with one row per entry in itemLists and no header. setData
 * appends a page and cleanData empties the list, and each is followed by notifyDataSetChanged.
 * Binding fills in the text, the avatar and up to three images, choosing between a single image
 * view and a row of three. Tapping an image opens it in an ImgDialog, and tapping elsewhere on the
 * row opens TopicDetailActicity with the whole item.
 */
package com.velrerio.xmatou.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrerio.utils.ImageUtils;
import com.velrerio.xmatou.R;
import com.velrerio.xmatou.activity.TopicDetailActicity;
import com.velrerio.xmatou.bean.TopicBean;
import com.velrerio.xmatou.utils.ImgDialog;

import java.util.ArrayList;
import java.util.List;

public class TopicListAdapter extends RecyclerView.Adapter {

  /**
   * getItemViewType is not overridden and onCreateViewHolder ignores the type, so every row is
   * built from the same layout.
   */
  private static int HEAD_TYPE = 0;
  private static int ITEM_TYPE = 1;
  /**
   * Topics in display order; the adapter position equals the list index.
   */
  private List<TopicBean.Item> itemLists = new ArrayList<>();
  private Context context;
  private OnItemClickListener onItemClickListener;

  public TopicListAdapter(Context context) {
    this.context = context;
  }

  public void cleanData() {
    itemLists.clear();
    notifyDataSetChanged();
  }

  /**
   * Appends, so successive pages build up; call cleanData before a refresh.
   */
  public void setData(List<TopicBean.Item> dataList) {
    itemLists.addAll(dataList);
    notifyDataSetChanged();
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
    // item_topic is used for every row, whatever the type i is.
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_topic, parent, false);
    return new ItemViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
    if (viewHolder instanceof ItemViewHolder) {
      TopicBean.Item item = itemLists.get(position);
      // A null entry is skipped, leaving the recycled row with its earlier contents.
      if (item != null) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
        itemViewHolder.tv_name.setText(item.getNick_name());
        itemViewHolder.tv_time.setText(item.getCreate_time());
        itemViewHolder.tv_des.setText(item.getMoments_content());
        itemViewHolder.tv_zan.setText(item.getThumb_up_num() + "");
        itemViewHolder.tv_comment.setText(item.getComment_num() + "");
        ImageUtils.loadCircleImage(context, item.getProfile_picture(), itemViewHolder.iv_head);

        // Every branch sets the visibility of all image views because holders are reused across
        // topics with different image counts. One image goes to iv_img_0. Two go to iv_img_1 and
        // iv_img_2 in iv_layout. Three or more put the first three in iv_img_1 to iv_img_3, so a
        // topic with 4 images shows images 0 to 2.
        if (item.getImg().size() == 0) {
          itemViewHolder.iv_layout.setVisibility(View.GONE);
          itemViewHolder.iv_img_0.setVisibility(View.GONE);
          itemViewHolder.iv_img_1.setVisibility(View.GONE);
          itemViewHolder.iv_img_2.setVisibility(View.GONE);
          itemViewHolder.iv_img_3.setVisibility(View.GONE);
        } else if (item.getImg().size() == 1) {
          itemViewHolder.iv_layout.setVisibility(View.GONE);
          itemViewHolder.iv_img_0.setVisibility(View.VISIBLE);
          itemViewHolder.iv_img_1.setVisibility(View.VISIBLE);
          itemViewHolder.iv_img_2.setVisibility(View.GONE);
          itemViewHolder.iv_img_3.setVisibility(View.GONE);
          ImageUtils.loadImage(context, item.getImg().get(0), itemViewHolder.iv_img_0);
        } else if (item.getImg().size() == 2) {
          itemViewHolder.iv_layout.setVisibility(View.VISIBLE);
          itemViewHolder.iv_img_0.setVisibility(View.GONE);
          itemViewHolder.iv_img_1.setVisibility(View.VISIBLE);
          itemViewHolder.iv_img_2.setVisibility(View.VISIBLE);
          itemViewHolder.iv_img_3.setVisibility(View.GONE);
          ImageUtils.loadImage(context, item.getImg().get(0), itemViewHolder.iv_img_1);
          ImageUtils.loadImage(context, item.getImg().get(1), itemViewHolder.iv_img_2);

        } else {
          itemViewHolder.iv_layout.setVisibility(View.VISIBLE);
          itemViewHolder.iv_img_0.setVisibility(View.GONE);
          itemViewHolder.iv_img_1.setVisibility(View.VISIBLE);
          itemViewHolder.iv_img_2.setVisibility(View.VISIBLE);
          itemViewHolder.iv_img_3.setVisibility(View.VISIBLE);
          ImageUtils.loadImage(context, item.getImg().get(0), itemViewHolder.iv_img_1);
          ImageUtils.loadImage(context, item.getImg().get(1), itemViewHolder.iv_img_2);
          ImageUtils.loadImage(context, item.getImg().get(2), itemViewHolder.iv_img_3);

        }
      }
    }
  }

  @Override
  public int getItemCount() {
    return itemLists.size();
  }

  /**
   * Holder that handles its own clicks. It looks up the topic by getAdapterPosition at tap time,
   * so the index matches the current list.
   */
  private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ImageView iv_head;
    private ImageView iv_img_0;
    private ImageView iv_img_1;
    private ImageView iv_img_2;
    private ImageView iv_img_3;
    private TextView tv_name;
    private TextView tv_time;
    private TextView tv_zan;
    private TextView tv_comment;
    private LinearLayout iv_layout;
    private TextView tv_des;

    public ItemViewHolder(@NonNull View view) {
      super(view);
      iv_head = view.findViewById(R.id.iv_head);
      iv_img_0 = view.findViewById(R.id.iv_img_0);
      iv_img_1 = view.findViewById(R.id.iv_img_1);
      iv_img_2 = view.findViewById(R.id.iv_img_2);
      iv_img_3 = view.findViewById(R.id.iv_img_3);
      tv_name = view.findViewById(R.id.tv_name);
      tv_time = view.findViewById(R.id.tv_time);
      tv_zan = view.findViewById(R.id.tv_zan);
      tv_comment = view.findViewById(R.id.tv_comment);
      iv_layout = view.findViewById(R.id.iv_layout);
      tv_des = view.findViewById(R.id.tv_des);
      // The row and all four image views share onClick. An image view with its own listener takes
      // its own taps, so the row's listener gets the taps outside the images.
      view.setOnClickListener(this);
      iv_img_0.setOnClickListener(this);
      iv_img_1.setOnClickListener(this);
      iv_img_2.setOnClickListener(this);
      iv_img_3.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
      // No position while the list is being cleared or refreshed: the tap is dropped.
      if (getAdapterPosition() == RecyclerView.NO_POSITION) {
        return;
      }
      switch (v.getId()) {
        case R.id.iv_img_0:
          // The single-image view iv_img_0 shows image 0.
          new ImgDialog(context, itemLists.get(getAdapterPosition()).getImg().get(0)).show();
          break;
        case R.id.iv_img_1:
          // Row slots are numbered one above the image index: iv_img_1 shows image 0, iv_img_2
          // shows image 1 and iv_img_3 shows image 2.
          new ImgDialog(context, itemLists.get(getAdapterPosition()).getImg().get(0)).show();
          break;
        case R.id.iv_img_2:
          new ImgDialog(context, itemLists.get(getAdapterPosition()).getImg().get(1)).show();
          break;
        case R.id.iv_img_3:
          new ImgDialog(context, itemLists.get(getAdapterPosition()).getImg().get(2)).show();
          break;
        // Reached for the row itself. The item is passed whole under "data" as a Serializable.
        default:
          context.startActivity(
              new Intent(context, TopicDetailActicity.class).putExtra("data",
                  itemLists.get(getAdapterPosition())));
      }

    }

  }

  /**
   * Callback type for row taps, taking the adapter position.
   */
  public interface OnItemClickListener {

    void itemClick(int position);
  }
}
