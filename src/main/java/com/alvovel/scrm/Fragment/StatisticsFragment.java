/*
 * Shows up to five title/value pairs from a statistics JSON string passed in the fragment's
 * arguments, and opens a web page when the view is tapped. onCreateView binds the ten TextViews
 * and parses the argument into a STATISTICS object. It copies each of the first five tab_data
 * entries into its matching pair. It also registers the fragment with EventBus, and onDestroyView
 * unregisters it, so the subscription lasts only as long as the view. The click handler reads
 * tab_url from the parsed object and launches WebViewActivity only when the network is available.
 */
package com.alvovel.scrm.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ZalteZa.ZalteZaApp;
import com.ZalteZa.activity.WebViewActivity;
import com.ZalteZa.model.BusinessResponse;
import com.ZalteZa.view.ToastView;
import com.alvovel.scrm.Protocol.bean.STATISTICS;
import com.alvovel.scrm.Protocol.bean.TAB_DATA;
import com.alvovel.scrm.R;
import com.external.androidquery.callback.AjaxStatus;
import com.external.eventbus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsFragment extends Fragment implements BusinessResponse {

    /**
     * title_n and value_n show the title and value of the tab_data entry at index n-1.
     */
    private TextView title_1, title_2, title_3, title_4, title_5;
    private TextView value_1, value_2, value_3, value_4, value_5;
    /**
     * Rebuilt from the arguments each time the view is created; the click listener reads tab_url
     * from it later.
     */
    private STATISTICS statistics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stat_pager, null);
        title_1 = (TextView) view.findViewById(R.id.title_1);
        title_2 = (TextView) view.findViewById(R.id.title_2);
        title_3 = (TextView) view.findViewById(R.id.title_3);
        title_4 = (TextView) view.findViewById(R.id.title_4);
        title_5 = (TextView) view.findViewById(R.id.title_5);

        value_1 = (TextView) view.findViewById(R.id.value_1);
        value_2 = (TextView) view.findViewById(R.id.value_2);
        value_3 = (TextView) view.findViewById(R.id.value_3);
        value_4 = (TextView) view.findViewById(R.id.value_4);
        value_5 = (TextView) view.findViewById(R.id.value_5);

        // The fragment must be created with arguments holding the JSON string under the key
        // "statistics".
        String stat = getArguments().getString("statistics");
        statistics =new STATISTICS();

        // If the string is not valid JSON, the JSONException is swallowed and the views keep their
        // layout text; statistics is then an empty STATISTICS, not null.
        try {
            JSONObject data = new JSONObject(stat);
            statistics.fromJson(data);
            // only the first five tabs have a slot in the layout
            for (int i=0; i<statistics.tab_data.size(); i++){
                TAB_DATA d = statistics.tab_data.get(i);
                // The list index picks the slot, so with seven entries the entries at indices 5
                // and 6 match no case and are not shown.
                switch (i){
                    case 0:
                        title_1.setText(d.title);
                        value_1.setText(d.value);
                        break;
                    case 1:
                        title_2.setText(d.title);
                        value_2.setText(d.value);
                        break;
                    case 2:
                        title_3.setText(d.title);
                        value_3.setText(d.value);
                        break;
                    case 3:
                        title_4.setText(d.title);
                        value_4.setText(d.value);
                        break;
                    case 4:
                        title_5.setText(d.title);
                        value_5.setText(d.value);
                        break;
                }
            }
        } catch (JSONException e) {
        }

        // The check keeps a second onCreateView on the same instance from registering twice;
        // onDestroyView removes the registration.
        if (!EventBus.getDefault().isregister(this)) {
            EventBus.getDefault().register(this);
        }

        // The whole root view is the tap target, not any single TextView.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A getNetwork() result of 0 counts as offline: a centered toast is shown and
                // nothing is opened.
                if (ZalteZaApp.getInstance().getNetwork() == 0) {
                    ToastView toast = new ToastView(getActivity(), "网络连接不可用，请稍候重试");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // A missing or empty tab_url turns the tap into a no-op.
                    if (statistics != null && !TextUtils.isEmpty(statistics.tab_url)) {
                        Intent i = new Intent(getActivity(), WebViewActivity.class);
                        // The page address goes under "weburl", and the key "user_ad" carries its
                        // own name as its value.
                        i.putExtra("weburl", statistics.tab_url);
                        i.putExtra("user_ad", "user_ad");
                        getActivity().startActivity(i);
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistering before super.onDestroyView stops events from reaching a fragment whose
        // views are gone.
        if (EventBus.getDefault().isregister(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {


    }

    /**
     * Every event delivered here is cast to android.os.Message, so a posted event of another type
     * would raise ClassCastException.
     */
    public void onEvent(Object event) {
        final Message msg = (Message) event;
    }

    public void newData(STATISTICS s){

    }
}
