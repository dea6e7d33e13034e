/*
 * Base for the result cards. It stores the card's data item and makes the whole card clickable
 * when that item carries a click listener. It leaves start() and stop() to subclasses, which
 * TaskResultView calls after adding a card and when stopping the cards.
 */
package com.alsato.boost.common.taskresult.view;

import android.content.Context;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.alsato.boost.common.taskresult.data.TaskResultItem;
import com.welvelix.apphider.R;

/**
 * 该基类目标设计为类似于卡片的结构，承载此类的ViewGroup可能会添加多个该View，并会上下排列所有这些View。
 * 子类卡片有 start(), stop() 的生命周期事件。
 *
 * @param <T> 该View的数据类
 */
public abstract class ResultCard<T extends TaskResultItem> extends CardView {
    private T data;

    public ResultCard(Context context) {
        super(context);
    }

    /**
     * 设置该卡片的数据。若数据带有点击监听器，整个卡片可点击。
     *
     * @param data 数据
     */
    public void setData(T data) {
        this.data = data;

        // A null item, or one without a listener, leaves any earlier click setup in place.
        if (this.data != null && this.data.clickListener != null) {
            setClickable(true);
            setForeground(ContextCompat.getDrawable(getContext(), R.drawable.gq));

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The data is read when the click happens, so a later setData changes which
                    // listener fires.
                    if (ResultCard.this.data != null && ResultCard.this.data.clickListener != null) {
                        ResultCard.this.data.clickListener.onCardClick(ResultCard.this);
                    }
                }
            });
        }
    }

    public T getData() {
        return data;
    }

    public abstract void start();

    public abstract void stop();
}
