/*
 * A list adapter for messages that shows title, content and time, with an unread mark while
 * is_read is 0. Each bind sets a click listener on the row for its message. The listener updates
 * the read flag in the message object, saves it and redraws the list, then opens content_url when
 * it has one.
 */
package com.alvovel.scrm.Adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ZalteZa.activity.WebViewActivity;
import com.alvovel.scrm.Protocol.bean.MESSAGE;
import com.alvovel.scrm.R;

import java.util.List;

/**
 * Messages with title, content, time and an unread mark. A tap marks the message read and opens
 * its page.
 */
public class MessageAdapter extends BaseAdapter {

    private Context context;
    private List<MESSAGE> messages;

    public MessageAdapter(Context context, List<MESSAGE> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_message, parent, false);
        }
        final MESSAGE item = messages.get(position);
        ((TextView) convertView.findViewById(R.id.row_title)).setText(item.title);
        ((TextView) convertView.findViewById(R.id.row_content)).setText(item.content);
        ((TextView) convertView.findViewById(R.id.row_time)).setText(item.time);
        // Any is_read other than 0 counts as read. INVISIBLE keeps the mark's space in the row.
        convertView.findViewById(R.id.row_unread).setVisibility(item.is_read == 0 ? View.VISIBLE : View.INVISIBLE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first tap writes. A message that is already read is neither saved nor
                // redrawn again.
                if (item.is_read == 0) {
                    item.is_read = 1;
                    // save stores the changed flag through the message object itself.
                    // notifyDataSetChanged then rebinds the rows, so the unread mark hides.
                    item.save();
                    notifyDataSetChanged();
                }
                // A message with a null or empty url is only marked read.
                if (!TextUtils.isEmpty(item.content_url)) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("weburl", item.content_url);
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }
}
