/*
 * A list adapter over the managed stores. Each row shows the store name and a mark that is visible
 * only when the store's id equals the current user's default store id.
 */
package com.alvovel.scrm.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvovel.scrm.Model.UserModel;
import com.alvovel.scrm.Protocol.bean.MANAGE_STORE;
import com.alvovel.scrm.R;

import java.util.List;

/**
 * The stores the user manages; the default store (UserModel.user.default_store_id) is marked.
 */
public class MainListAdapter extends BaseAdapter {

    private Context context;
    private List<MANAGE_STORE> stores;

    public MainListAdapter(Context context, List<MANAGE_STORE> stores) {
        this.context = context;
        this.stores = stores;
    }

    @Override
    public int getCount() {
        return stores.size();
    }

    @Override
    public Object getItem(int position) {
        return stores.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_store, parent, false);
        }
        MANAGE_STORE item = stores.get(position);
        ((TextView) convertView.findViewById(R.id.row_title)).setText(item.manage_store_name);
        // The id is turned into text before the comparison, e.g. id 12 becomes "12". With no user
        // set, the mark is hidden.
        boolean isDefault = UserModel.user != null && ("" + item.manage_store_id).equals(UserModel.user.default_store_id);
        // INVISIBLE keeps the mark's space, so the row layout is the same for default and other
        // stores.
        convertView.findViewById(R.id.row_mark).setVisibility(isDefault ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
