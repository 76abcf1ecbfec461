/*
 * A list adapter that binds CAR_OWNER rows. Each row is inflated from row_car_owner once and then
 * refilled with name, phone and plate. The logo is loaded through Glide, with the avatar drawable
 * as placeholder and on error. Positions index straight into the list that was passed in, which is
 * held by reference, so later changes appear after notifyDataSetChanged.
 */
package com.alvovel.scrm.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvovel.scrm.GlideApp;
import com.alvovel.scrm.Protocol.bean.CAR_OWNER;
import com.alvovel.scrm.R;

import java.util.List;

/**
 * Car owners found for a plate: logo, name, phone and plate.
 */
public class CarOwnerAdapter extends BaseAdapter {

    private Context context;
    private List<CAR_OWNER> owners;

    public CarOwnerAdapter(Context context, List<CAR_OWNER> owners) {
        this.context = context;
        this.owners = owners;
    }

    @Override
    public int getCount() {
        return owners.size();
    }

    @Override
    public Object getItem(int position) {
        return owners.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as it is. Every field is set again below, so nothing from
            // an earlier owner remains.
            convertView = LayoutInflater.from(context).inflate(R.layout.row_car_owner, parent, false);
        }
        CAR_OWNER item = owners.get(position);
        ((TextView) convertView.findViewById(R.id.row_title)).setText(item.name);
        ((TextView) convertView.findViewById(R.id.row_tel)).setText(item.tel);
        ((TextView) convertView.findViewById(R.id.row_cpai)).setText(item.cpai);
        // Glide replaces any load still pending on a recycled ImageView, so fast scrolling does
        // not leave another owner's logo in place.
        GlideApp.with(context).load(item.logo).placeholder(R.drawable.app_avatar).error(R.drawable.app_avatar)
                .into((ImageView) convertView.findViewById(R.id.row_icon));
        return convertView;
    }
}
