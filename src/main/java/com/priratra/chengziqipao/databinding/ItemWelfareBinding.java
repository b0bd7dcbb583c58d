package com.priratra.chengziqipao.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priratra.chengziqipao.R;

/** View binding of res/layout/item_welfare.xml, written as the view-binding generator would. */
public final class ItemWelfareBinding {
    private final LinearLayout rootView;
    public final ImageView icon;
    public final TextView title;
    public final TextView content;
    public final Button button;

    private ItemWelfareBinding(LinearLayout root, ImageView icon, TextView title, TextView content, Button button) {
        this.rootView = root;
        this.icon = icon;
        this.title = title;
        this.content = content;
        this.button = button;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ItemWelfareBinding bind(View view) {
        return new ItemWelfareBinding((LinearLayout) view, view.findViewById(R.id.icon), view.findViewById(R.id.title),
                view.findViewById(R.id.content), view.findViewById(R.id.button));
    }
}
