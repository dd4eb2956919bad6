/*
 * Shows one topic followed by its comments in a RecyclerView. Position 0 is a header row bound
 * from headData, and each later position n binds comment n-1 from itemLists. Callers fill it with
 * setHeadData and with setData, which appends, and they call cleanData to drop the comments before
 * a reload; each change is followed by notifyDataSetChanged. The header's image views open an
 * ImgDialog for the matching image. Its comment button opens TopicCommentPubActivity with the
 * topic id when UserUtils.isLogin is true, and the login screen otherwise.
 */
package com.velrerio.xmatou.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrerio.utils.ImageUtils;
import com.velrerio.xmatou.R;
import com.velrerio.xmatou.activity.TopicCommentPubActivity;
import com.velrerio.xmatou.bean.TopicBean;
import com.velrerio.xmatou.bean.TopicCommentBean;
import com.velrerio.xmatou.utils.ImgDialog;
import com.velrerio.xmatou.utils.JumpUtils;
import com.velrerio.xmatou.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

public class TopicDetailAdapter extends RecyclerView.Adapter {
  /**
   * View type of the header row. getItemViewType returns it only for position 0, and ITEM_TYPE
   * covers every other position.
   */
  private static int HEAD_TYPE = 0;
  private static int ITEM_TYPE = 1;
  /**
   * Comments kept in the order they were appended; index i is shown at adapter position i+1.
   */
  private List<TopicCommentBean.Item> itemLists = new ArrayList<>();
  /**
   * Topic shown in the header row. While it is null, the header holder is still created but
   * binding leaves it untouched.
   */
  private TopicBean.Item headData;
  /**
   * Context used for image loading, for building ImgDialog and for the startActivity calls in the
   * header's click handler.
   */
  private Context context;
  private OnItemClickListener onItemClickListener;


  public TopicDetailAdapter(Context context) {
    this.context = context;
  }

  /**
   * Removes only the comments; headData is kept, so the header row stays in place.
   */
  public void cleanData() {
    itemLists.clear();
    notifyDataSetChanged();
  }

  /**
   * Appends instead of replacing, so successive pages build up; call cleanData first for a fresh
   * load.
   */
  public void setData(List<TopicCommentBean.Item> dataList) {
    itemLists.addAll(dataList);
    notifyDataSetChanged();
  }

  public void setHeadData(TopicBean.Item headData) {
    this.headData = headData;
    notifyDataSetChanged();
  }


  @Override
  public int getItemViewType(int position) {
    // The header is always first, so position 0 is HEAD_TYPE even when there are no comments.
    if (position == 0) {
      return HEAD_TYPE;
    }
    return ITEM_TYPE;
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
    // i is the view type returned by getItemViewType for the position being created.
    if (i == HEAD_TYPE) {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.item_topic_detail_head, parent, false);
      return new HeadViewHolder(view);
    }
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_topic_detail_comment, parent, false);
    return new ItemViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
    if (viewHolder instanceof HeadViewHolder) {
      // With no headData the recycled header keeps its layout defaults or any earlier text.
      if (headData != null) {
        HeadViewHolder headViewHolder = (HeadViewHolder) viewHolder;
        headViewHolder.tv_name.setText(headData.getNick_name());
        headViewHolder.tv_time.setText(headData.getCreate_time());
        headViewHolder.tv_des.setText(headData.getMoments_content());
        // Appending "" turns the count into text, so setText receives a CharSequence rather than a
        // number.
        headViewHolder.tv_zan.setText(headData.getThumb_up_num() + "");
        headViewHolder.tv_comment.setText(headData.getComment_num() + "");
        ImageUtils.loadCircleImage(context, headData.getProfile_picture(), headViewHolder.iv_head);
        // Image layout rule: no images hides both image areas. One image uses the single view
        // iv_img_0. Two or more use the row inside iv_layout, two hiding its third slot, and only
        // the first three are shown, so a topic with 5 images shows images 0 to 2.
        if (headData.getImg().size() == 0) {
          headViewHolder.iv_layout.setVisibility(View.GONE);
          headViewHolder.iv_img_0.setVisibility(View.GONE);
        } else if (headData.getImg().size() == 1) {
          headViewHolder.iv_layout.setVisibility(View.GONE);
          headViewHolder.iv_img_0.setVisibility(View.VISIBLE);
          ImageUtils.loadImage(context, headData.getImg().get(0), headViewHolder.iv_img_0);
        } else if (headData.getImg().size() == 2) {
          headViewHolder.iv_layout.setVisibility(View.VISIBLE);
          headViewHolder.iv_img_0.setVisibility(View.GONE);
          ImageUtils.loadImage(context, headData.getImg().get(0), headViewHolder.iv_img_1);
          ImageUtils.loadImage(context, headData.getImg().get(1), headViewHolder.iv_img_2);
          // The two-image case hides the third slot, and the next branch shows it again, because a
          // holder can be rebound to a topic with a different image count.
          headViewHolder.iv_img_3.setVisibility(View.GONE);
        } else {
          headViewHolder.iv_layout.setVisibility(View.VISIBLE);
          headViewHolder.iv_img_0.setVisibility(View.GONE);
          headViewHolder.iv_img_3.setVisibility(View.VISIBLE);
          ImageUtils.loadImage(context, headData.getImg().get(0), headViewHolder.iv_img_1);
          ImageUtils.loadImage(context, headData.getImg().get(1), headViewHolder.iv_img_2);
          ImageUtils.loadImage(context, headData.getImg().get(2), headViewHolder.iv_img_3);
        }
      }
    }
    if (viewHolder instanceof ItemViewHolder) {
      ItemViewHolder holder = (ItemViewHolder) viewHolder;
      // Shift by one to skip the header: the comment at adapter position 3 is itemLists index 2.
      TopicCommentBean.Item item = itemLists.get(position - 1);
      holder.tv_time.setText(item.getCreate_time());
      holder.tv_name.setText(item.getNick_name());
      holder.tv_des.setText(item.getComment_content());
      ImageUtils.loadCircleImage(context, item.getProfile_picture(), holder.iv_head);
    }

  }

  @Override
  public int getItemCount() {
    // One extra row for the header, so an empty comment list still gives a count of 1.
    return itemLists.size() + 1;
  }


  /**
   * Holder for the header. Its click handler reads the adapter's current headData instead of
   * storing its own copy.
   */
  private class HeadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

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
    private Button bt_comment;

    public HeadViewHolder(@NonNull View view) {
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
      // All four image slots and the comment button share this holder's onClick, which dispatches
      // by view id.
      iv_img_0.setOnClickListener(this);
      iv_img_1.setOnClickListener(this);
      iv_img_2.setOnClickListener(this);
      iv_img_3.setOnClickListener(this);
      bt_comment = view.findViewById(R.id.bt_comment);
      bt_comment.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.iv_img_0:
          new ImgDialog(context, headData.getImg().get(0)).show();
          break;

        case R.id.iv_img_1:
          // In the multi-image row each slot shows the image one index below its own number, so
          // iv_img_1 opens image 0. iv_img_0 is the single-image view, which also shows image 0.
          new ImgDialog(context, headData.getImg().get(0)).show();
          break;
        case R.id.iv_img_2:
          new ImgDialog(context, headData.getImg().get(1)).show();
          break;
        case R.id.iv_img_3:
          new ImgDialog(context, headData.getImg().get(2)).show();
          break;
        case R.id.bt_comment:
          // A logged-in user goes to the comment page with the topic id under "id"; anyone else is
          // sent to the login screen.
          if (UserUtils.isLogin()) {
            context.startActivity(
                new Intent(context, TopicCommentPubActivity.class).putExtra("id",
                    headData.getId()));

          } else {
            JumpUtils.jumpToLogin(context);
          }

          break;
      }
    }
  }

  /**
   * Holder for a comment row: avatar, name, time and text, with no click handling.
   */
  private class ItemViewHolder extends RecyclerView.ViewHolder {

    private TextView tv_name;
    private TextView tv_time;
    private TextView tv_des;
    private ImageView iv_head;

    public ItemViewHolder(@NonNull View view) {
      super(view);
      tv_name = view.findViewById(R.id.tv_name);
      tv_time = view.findViewById(R.id.tv_time);
      tv_des = view.findViewById(R.id.tv_des);
      iv_head = view.findViewById(R.id.iv_head);
    }


  }

  /**
   * Callback type for item taps, taking the adapter position.
   */
  public interface OnItemClickListener {

    public void itemClick(int position);
  }
}
