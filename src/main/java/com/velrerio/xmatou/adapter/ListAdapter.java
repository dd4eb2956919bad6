/*
 * Drives the home list, where position 0 is always a header holding an image banner, a keyword box
 * and four shortcut buttons. Every later position is a published item whose link dials its
 * publisher's number. Item data sits one index behind the adapter position, and both binding and
 * the click handler allow for this. The header reports keyword edits through setKey and asks for a
 * search through setSearch, so the listener keeps the current keyword and runs the query. The
 * other header actions either go to the listener or open screens through JumpUtils.
 */
package com.velrerio.xmatou.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velrerio.utils.BaseUtils;
import com.velrerio.view.EditTextWithDelete;
import com.velrerio.xmatou.R;
import com.velrerio.xmatou.activity.BookActivity;
import com.velrerio.xmatou.activity.CarMapActivity;
import com.velrerio.xmatou.bean.BannerBean;
import com.velrerio.xmatou.bean.ListData;
import com.velrerio.xmatou.utils.JumpUtils;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ListAdapter extends RecyclerView.Adapter {
    /**
     * Grows through setData, which appends, so paged results pile up until cleanData.
     */
    private List<ListData.ItemData> itemLists = new ArrayList<>();
    private List<BannerBean.Data> banner_list = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private static int HEAD_TYPE = 0,ITEM_TYPE = 1;
    private Context context;

    public ListAdapter(Context context, OnItemClickListener onItemClickListener) {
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

    /**
     * Replaces the banner list and redraws, so the header rebinds and restarts the banner with the
     * new images.
     */
    public void setBanner(List<BannerBean.Data> banner_list) {
        this.banner_list = banner_list;

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header. Because getItemCount adds one, the header shows even when
        // there are no items.
        if(position == 0){
            return HEAD_TYPE;
        }else{
            return ITEM_TYPE;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == HEAD_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_head, parent, false);
            return new HeadViewHoleder(view);
        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ItemViewHolder){
            // Adapter positions are shifted by the header: position 1 reads itemLists index 0, and
            // position 3 reads index 2.
            ListData.ItemData itemData = itemLists.get(position-1);
            if (itemData != null) {
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.tv_des.setText(itemData.getDescribes());
                itemViewHolder.tv_pub_time.setText(itemData.getCreate_time()+"发布");
                itemViewHolder.tv_publisher.setText(itemData.getPublisher());
            }
        }else if(holder instanceof HeadViewHoleder){
            HeadViewHoleder headHolder = (HeadViewHoleder) holder;

            List<String> bannerList = new ArrayList<>();
            // The banner takes plain address strings, so each entry's url is copied out in order
            // before start.
            for(int j = 0;j<banner_list.size();j++){
                bannerList.add(banner_list.get(j).getUrl());
            }
            headHolder.banner.setImages(bannerList);
            headHolder.banner.start();
        }

    }


    @Override
    public int getItemCount() {
        // Adds one slot for the header, so 10 items give a count of 11.
        return itemLists.size()+1;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tv_publisher;
        private TextView tv_pub_time;
        private TextView tv_des;
        private TextView tv_link;

        public ItemViewHolder(@NonNull View view) {
            super(view);
            tv_publisher = view.findViewById(R.id.tv_publisher);
            tv_pub_time = view.findViewById(R.id.tv_pub_time);
            tv_des = view.findViewById(R.id.tv_des);
            tv_link = view.findViewById(R.id.tv_link);

            tv_link.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Subtracting one undoes the header offset, as in binding, so the number dialed
            // belongs to the tapped row.
            BaseUtils.callPhone(context,itemLists.get(getAdapterPosition()-1).getMobile());
        }
    }

    private class HeadViewHoleder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Banner banner;
        private EditTextWithDelete et_key;
        private ImageView iv_search;
        private LinearLayout ll_1,ll_2,ll_3,ll_4;

        public HeadViewHoleder(@NonNull View view) {
            super(view);

            ll_1 = view.findViewById(R.id.ll_1);
            ll_2 = view.findViewById(R.id.ll_2);
            ll_3 = view.findViewById(R.id.ll_3);
            ll_4 = view.findViewById(R.id.ll_4);

            banner = view.findViewById(R.id.banner);
            et_key = view.findViewById(R.id.et_key);
            iv_search = view.findViewById(R.id.iv_search);
            iv_search.setOnClickListener(this);

            // Banner images are loaded with Glide into a plain ImageView created for each page.
            banner.setImageLoader(new ImageLoader() {
                @Override
                public void displayImage(Context context, Object path, ImageView imageView) {
                    Glide.with(context).load(path).into(imageView);
                }
                @Override
                public ImageView createImageView(Context context) {
                    return new ImageView(context);
                }
            });
            et_key.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Fires on every edit, so the listener always holds the box's current text,
                    // including an empty string after a clear.
                    onItemClickListener.setKey(charSequence.toString());
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });


            // 设置软键盘搜索监听事件
            et_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    // Only the keyboard's search action is consumed here. Other actions return
                    // false and keep their default handling.
                    if (i == EditorInfo.IME_ACTION_SEARCH) {
                        onItemClickListener.setSearch();
                        return true;
                    }
                    return false;
                }
            });

            et_key.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Handles taps on the clear icon. Index 2 of getCompoundDrawables is the
                    // right-hand drawable, and the tap is only checked when one is set.
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        if (et_key.getCompoundDrawables()[2] != null) {
                            // A tap counts as a clear when its x lies over the drawable, between
                            // the right edge minus the total right padding and the right edge
                            // minus the plain padding. With width 600, total padding 80 and
                            // padding 20, x must fall between 520 and 580.
                            boolean isClean = (motionEvent.getX() > (et_key.getWidth()
                                    - et_key.getTotalPaddingRight())) && (motionEvent.getX() < ((et_key.getWidth() - et_key.getPaddingRight())));

                            if (isClean) {
                                // setText runs the text watcher first, so setKey receives the
                                // empty text before setSearch runs the search with no keyword.
                                et_key.setText("");
                                onItemClickListener.setSearch();
                            }
                        }

                    }
                    // Returning false lets the field still handle the touch itself, so focus and
                    // cursor placement work as usual.
                    return false;
                }
            });

            ll_1.setOnClickListener(this);
            ll_2.setOnClickListener(this);
            ll_3.setOnClickListener(this);
            ll_4.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.iv_search:
                    // The search icon does nothing while the box is empty, unlike the keyboard
                    // action, which searches regardless.
                    if(!TextUtils.isEmpty(et_key.getText().toString())) {
                        onItemClickListener.setSearch();
                    }
                    break;
                case R.id.ll_1:
                    // ll_1 and ll_4 are left to the listener, while ll_2 and ll_3 open their
                    // screens through JumpUtils.jumpToClassByLogin.
                    onItemClickListener.jumpMini();
                    break;
                case R.id.ll_2:
                    JumpUtils.jumpToClassByLogin(context, BookActivity.class);
                    break;
                case R.id.ll_3:
                    JumpUtils.jumpToClassByLogin(context, CarMapActivity.class);
                    break;
                case R.id.ll_4:
                    onItemClickListener.sign();
                    break;
            }
        }
    }

    public interface OnItemClickListener {
        void setSearch();
        void setKey(String key);
        void sign();
        void jumpMini();
    }
}
