/*
 * Shows the user's letters in a vertical list and opens a detail panel for the tapped one. Opening
 * an unread letter marks it read on the server, and opening a type "2" letter also loads a
 * horizontal strip of goods. The field letter holds the tapped letter so the delete button acts on
 * it. initView must run before initData and before any click, because it creates api and both
 * adapters that every callback uses. Server replies update the adapters in place: a read reply
 * flips is_read and redraws the list, and a delete reply removes the item and hides the panel.
 */
package com.example.mywhaleai.mailbox;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.example.mywhaleai.R;
import com.example.mywhaleai.base.BaseActivity;
import com.example.mywhaleai.mailbox.bean.DeleteLetterByIdBean;
import com.example.mywhaleai.mailbox.bean.GetLetterByUserIdBean;
import com.example.mywhaleai.mailbox.bean.GetLetterShopBean;
import com.example.mywhaleai.mailbox.bean.ReadLetterBean;

import app.base.api.ResponseCallback;
import app.core.common.util.ImageLoader;
import app.core.common.util.ToastUtil;
import app.mailbox.api.MailboxApi;

/**
 * 信箱页：信件列表，打开即已读，商品信件显示商品，可删除
 */
public class MailboxPageActivity extends BaseActivity implements OnItemClickListener {
    /**
     * Created in initView, and every request in this class goes through it.
     */
    public MailboxApi api;
    public BaseQuickAdapter<GetLetterByUserIdBean.DataBean, BaseViewHolder> letterAdapter;
    public BaseQuickAdapter<GetLetterShopBean.DataBean, BaseViewHolder> goodsAdapter;
    // The letter shown in the detail panel.
    public GetLetterByUserIdBean.DataBean letter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_mailbox_page;
    }

    @Override
    public void initView() {
        api = new MailboxApi(this);
        letterAdapter = new BaseQuickAdapter<GetLetterByUserIdBean.DataBean, BaseViewHolder>(R.layout.item_letter) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, GetLetterByUserIdBean.DataBean item) {
                holder.setText(R.id.tv_letter_name, item.getTitle());
                // The unread badge is hidden only when is_read is exactly 1, so any other value,
                // including 0, shows it.
                holder.setGone(R.id.tv_letter_unread, item.getIs_read() == 1);
            }
        };
        // Taps on the list are handled by this activity's own onItemClick.
        letterAdapter.setOnItemClickListener(this);
        RecyclerView letters = findViewById(R.id.rv_letters);
        letters.setLayoutManager(new LinearLayoutManager(this));
        letters.setAdapter(letterAdapter);
        goodsAdapter = new BaseQuickAdapter<GetLetterShopBean.DataBean, BaseViewHolder>(R.layout.item_picture) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, GetLetterShopBean.DataBean item) {
                holder.setText(R.id.tv_picture_name, item.getName());
                ImageLoader.load(getContext(), item.getImg(), holder.getView(R.id.iv_picture));
            }
        };
        RecyclerView goods = findViewById(R.id.rv_goods);
        // Goods scroll sideways, unlike the vertical letter list.
        goods.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        goods.setAdapter(goodsAdapter);
    }

    @Override
    public void initData() {
        showLoading();
        api.getLetters(new ResponseCallback<GetLetterByUserIdBean>() {
            @Override
            public void onSuccess(GetLetterByUserIdBean bean) {
                // hideLoading runs before the early return, so a null bean still clears the
                // loading indicator.
                hideLoading();
                if (bean == null) {
                    return;
                }
                if (bean.isSuccess()) {
                    // Replaces the whole list with the server's data.
                    letterAdapter.setList(bean.getData());
                } else {
                    ToastUtil.show(bean.getError_message());
                }
            }

            @Override
            public void onFailure(String message) {
                hideLoading();
                showToast(message);
            }
        });
    }

    /**
     * 打开信件：标记已读，商品信件再查商品
     */
    @Override
    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
        // Kept in a field so onDeleteLetter acts on the letter opened last, even after the panel
        // is closed.
        letter = letterAdapter.getItem(position);
        ((TextView) findViewById(R.id.tv_letter_title)).setText(letter.getTitle());
        ((TextView) findViewById(R.id.tv_letter_content)).setText(letter.getContent());
        // Clears any goods from the previous letter at once, so they are not shown under this one;
        // a shop letter refills them when its request returns.
        goodsAdapter.setList(null);
        findViewById(R.id.ll_letter).setVisibility(View.VISIBLE);
        // Only a letter not already at 1 sends a read request.
        if (letter.getIs_read() != 1) {
            // Captured in a final local because the field letter may point to another letter when
            // the reply arrives, and the reply must mark the one opened here.
            final GetLetterByUserIdBean.DataBean read = letter;
            api.readLetter(read.getId(), new ResponseCallback<ReadLetterBean>() {
                @Override
                public void onSuccess(ReadLetterBean bean) {
                    if (bean != null && bean.isSuccess()) {
                        // The local flag changes only after the server confirms, and the redraw
                        // then hides the badge; on failure the badge stays and the next open sends
                        // the request again.
                        read.setIs_read(1);
                        letterAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(String message) {
                }
            });
        }
        // type "2" is a shop letter.
        if ("2".equals(letter.getType())) {
            // Sends both id and type, and the type here is always "2".
            api.getShopLetters(letter.getId(), letter.getType(), new ResponseCallback<GetLetterShopBean>() {
                @Override
                public void onSuccess(GetLetterShopBean bean) {
                    if (bean != null && bean.isSuccess()) {
                        goodsAdapter.setList(bean.getData());
                    }
                }

                @Override
                public void onFailure(String message) {
                    showToast(message);
                }
            });
        }
    }

    public void onCloseLetter(View view) {
        // Hides the panel but leaves letter set, so a later delete still targets it.
        findViewById(R.id.ll_letter).setVisibility(View.GONE);
    }

    /**
     * 删除当前信件
     */
    public void onDeleteLetter(View view) {
        // Captured for the same reason as in onItemClick: the reply must remove the letter that
        // was open when delete was pressed.
        final GetLetterByUserIdBean.DataBean deleted = letter;
        api.deleteLetter(deleted.getId(), new ResponseCallback<DeleteLetterByIdBean>() {
            @Override
            public void onSuccess(DeleteLetterByIdBean bean) {
                if (bean != null && bean.isSuccess()) {
                    // Removed by object rather than by position, then the panel is hidden.
                    letterAdapter.remove(deleted);
                    findViewById(R.id.ll_letter).setVisibility(View.GONE);
                } else if (bean != null) {
                    ToastUtil.show(bean.getError_message());
                }
            }

            @Override
            public void onFailure(String message) {
                showToast(message);
            }
        });
    }
}
