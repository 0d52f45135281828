package com.chad.library.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Stand-in for BaseRecyclerViewAdapterHelper's adapter (the library is not served): rows of one
 * layout bound by convert, a footer view after them, item clicks, and a scale-in animation as rows
 * appear.
 */
public abstract class BaseQuickAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    public static final int SCALEIN = 2;
    private static final int FOOTER_VIEW = 819;

    protected Context mContext;
    private final int layoutResId;
    private final List data;
    private View footerView;
    private OnItemClickListener onItemClickListener;
    private boolean animationEnabled;
    private boolean firstOnly = true;
    private int lastAnimatedPosition = -1;

    public BaseQuickAdapter(int layoutResId, List data) {
        this.layoutResId = layoutResId;
        this.data = data;
    }

    protected abstract void convert(BaseViewHolder helper, Object item);

    /**
     * Only one footer is held, and a second call replaces it; the library stacks footers in a
     * container layout.
     */
    public void addFooterView(View footer) {
        footerView = footer;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * Any type but SCALEIN turns animation off here, while the library also animates its other
     * types, such as alpha-in.
     */
    public void openLoadAnimation(int animationType) {
        animationEnabled = animationType == SCALEIN;
    }

    public void isFirstOnly(boolean firstOnly) {
        this.firstOnly = firstOnly;
    }

    @Override
    public int getItemCount() {
        return data.size() + (footerView == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        return position < data.size() ? 0 : FOOTER_VIEW;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        if (viewType == FOOTER_VIEW) {
            if (footerView.getParent() != null) {
                ((ViewGroup) footerView.getParent()).removeView(footerView);
            }
            footerView.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new BaseViewHolder(footerView);
        }
        final BaseViewHolder holder = new BaseViewHolder(LayoutInflater.from(mContext).inflate(layoutResId, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(BaseQuickAdapter.this, v, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (position < data.size()) {
            convert(holder, data.get(position));
        }
    }

    /**
     * The footer is scaled in like a row here, while the library leaves header and footer views
     * unanimated.
     */
    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        int position = holder.getLayoutPosition();
        if (animationEnabled && (!firstOnly || position > lastAnimatedPosition)) {
            lastAnimatedPosition = position;
            holder.itemView.setScaleX(0.5f);
            holder.itemView.setScaleY(0.5f);
            holder.itemView.animate().scaleX(1f).scaleY(1f).setDuration(300).start();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }
}
