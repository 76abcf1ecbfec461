/*
 * A list adapter that both draws user-centre entries and handles taps on them. Rows show the title
 * and a Glide-loaded icon, and a gap view is shown when isTop is 1. The click listener dispatches
 * on the entry's code. Two codes open their own screens, and checkupdate posts a Message on the
 * default EventBus without opening anything. Any other entry opens its url in WebViewActivity when
 * the url is not empty.
 */
package com.alvovel.scrm.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZalteZa.activity.WebViewActivity;
import com.alvovel.scrm.Activity.EditPasswordActivity;
import com.alvovel.scrm.Activity.UserInfoActivity;
import com.alvovel.scrm.GlideApp;
import com.alvovel.scrm.Protocol.bean.USERCENTER_MENU;
import com.alvovel.scrm.R;
import com.external.eventbus.EventBus;

import java.util.List;

/**
 * The user-centre entries, with a gap above the first entry of each group (isTop == 1).
 * A tap opens the change-password or user-info screen for those codes, posts the profile's update
 * check (Message what 3) for "checkupdate", otherwise opens the entry's page.
 */
public class MenuAdapter extends BaseAdapter {

    private Context context;
    private List<USERCENTER_MENU> menus;

    public MenuAdapter(Context context, List<USERCENTER_MENU> menus) {
        this.context = context;
        this.menus = menus;
    }

    @Override
    public int getCount() {
        return menus.size();
    }

    @Override
    public Object getItem(int position) {
        return menus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_menu, parent, false);
        }
        final USERCENTER_MENU item = menus.get(position);
        // GONE removes the gap's space entirely. Any isTop other than 1 counts as not the first
        // entry of a group.
        convertView.findViewById(R.id.row_gap).setVisibility(item.isTop == 1 ? View.VISIBLE : View.GONE);
        ((TextView) convertView.findViewById(R.id.row_title)).setText(item.title);
        GlideApp.with(context).load(item.img_url).placeholder(R.drawable.logo_login).error(R.drawable.logo_login)
                .into((ImageView) convertView.findViewById(R.id.row_icon));
        // A new listener is set on every bind, so a recycled row acts for the item it now shows,
        // captured as the final item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if ("editpassword".equals(item.code)) {
                    intent = new Intent(context, EditPasswordActivity.class);
                } else if ("userinfo".equals(item.code)) {
                    intent = new Intent(context, UserInfoActivity.class);
                } else if ("checkupdate".equals(item.code)) {
                    // The Message carries only what = 3 and no payload. The method returns before
                    // startActivity because no screen is opened.
                    Message message = new Message();
                    message.what = 3;
                    EventBus.getDefault().post(message);
                    return;
                } else if (!TextUtils.isEmpty(item.url)) {
                    intent = new Intent(context, WebViewActivity.class);
                    // The page address travels under the extra key "weburl".
                    intent.putExtra("weburl", item.url);
                } else {
                    return;
                }
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
