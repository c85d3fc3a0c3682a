/*
 * A screen that combines a grid of up to five related-star slots, a live search box with a result
 * overlay, and a NetLayout that shows the selected star. Two kinds of HTTP replies reach one
 * handler: relation lists, tagged RELATION, and search results, tagged with the current
 * searchWhat. Relation replies fill the slots, and each filled slot opens its star in NetLayout
 * when tapped. Search replies either open an exact single match at once or show a clickable result
 * list. onViewCreated loads the first top star from JsApp.mxkD, when present, and requests the
 * first relation list.
 */
package com.ys.js;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.gson.Gson;
import com.ys.custom.view.NetLayout;
import com.ys.data.SearchD;
import com.ys.data.WdxxD1;
import com.ys.http.HttpConst;
import com.ys.http.OkHttpUtils;
import com.ys.http.ParamBody;
import com.ys.url.ServerCode;
import com.ys.url.U;

import java.util.ArrayList;

public class XingBaPiFrgment2 extends UMengFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The five head slots are looked up here, and the handler fills them in index order from
        // the relation reply.
        View view = inflater.inflate(R.layout.xing_ba_pi_tab2, container, false);
        relationLayoutArr[0] = (LinearLayout) view.findViewById(R.id.headLayout0);
        relationLayoutArr[1] = (LinearLayout) view.findViewById(R.id.headLayout1);
        relationLayoutArr[2] = (LinearLayout) view.findViewById(R.id.headLayout2);
        relationLayoutArr[3] = (LinearLayout) view.findViewById(R.id.headLayout3);
        relationLayoutArr[4] = (LinearLayout) view.findViewById(R.id.headLayout4);
        requestManager = Glide.with(this);
        editText = (EditText) view.findViewById(R.id.editView);
        editText.addTextChangedListener(textWatcher);
        searchView = (ImageView) view.findViewById(R.id.searchView);
        searchView.setOnClickListener(onClickListener);
        searchResultLayout = (RelativeLayout) view.findViewById(R.id.searchResultLayout);
        searchResultLayout.setOnClickListener(onClickListener);
        searchResultListView = (ListView) view.findViewById(R.id.searchResultListView);
        changeStarView = (ImageView) view.findViewById(R.id.changeView);
        changeStarView.setOnClickListener(onClickListener);
        return view;
    }

    /**
     * Passed as msg.what so one handler can tell the two requests apart. arg1 separately carries
     * ACTION_SUCCESS or ACTION_FAIL. Each search goes out as the next number after SEARCH,
     * and only the answer to the latest one is shown, none once the text is cleared.
     */
    private final int RELATION = 100;
    private final int SEARCH = 101;
    /**
     * Starts at SEARCH and only increases, so it never equals RELATION. Every search and every
     * clearing of the text raises it.
     */
    private int searchWhat = SEARCH;
    /**
     * Set in onViewCreated, which runs after onCreateView; the handler and the slot and result
     * click listeners all route their selection to it.
     */
    private NetLayout netLayout = null;
    private LinearLayout[] relationLayoutArr = new LinearLayout[5];
    private EditText editText = null;
    private ImageView searchView = null;
    private RelativeLayout searchResultLayout = null;
    private ListView searchResultListView = null;
    private RequestManager requestManager = null;
    private ImageView changeStarView = null;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // This runs after every edit, so each keystroke that leaves text sends a fresh search,
            // and earlier replies are dropped by the searchWhat check.
            String inputStr = editText.getText().toString();
            if (!inputStr.equals("")) {
                searchStar(inputStr);
            } else {
                searchResultLayout.setVisibility(RelativeLayout.INVISIBLE);
                searchResultLayout.setVisibility(RelativeLayout.INVISIBLE);
                // drops the answer of a search still in flight
                searchWhat++;
            }
        }
    };
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.searchView:
                    String str = editText.getText().toString();
                    if (!str.equals("")) {
                        searchStar(str);
                    } else {
                        Toast.makeText(getActivity(), R.string.searchNotNull, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.changeView:
                    // Asks again for a relation list, with no parameters, and the reply refills
                    // the five slots.
                    ParamBody paramBody = new ParamBody();
                    OkHttpUtils.getInstance().getParamBody(handler, RELATION, U.DTTS_STAR_NET1, paramBody);
                    break;
                case R.id.searchResultLayout:
                    // Clearing the text fires the watcher, which hides the overlay and raises
                    // searchWhat before the two lines below set both views to GONE.
                    editText.setText("");
                    searchResultLayout.setVisibility(ListView.GONE);
                    searchResultListView.setVisibility(ListView.GONE);
                    break;
            }
        }
    };
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // the screen has closed
            if (getActivity() == null) {
                return false;
            }
            if (msg.what == RELATION) {
                switch (msg.arg1) {
                    case HttpConst.ACTION_SUCCESS:
                        String str = msg.obj.toString();
                        Gson gson = new Gson();
                        final WdxxD1 wdxxD1 = gson.fromJson(str, WdxxD1.class);
                        if (wdxxD1.code == ServerCode.SUCCESS) {
                            // Fills at most five slots; if the reply holds 3 items, slots 0 to 2
                            // are updated and slots 3 and 4 keep whatever they showed before.
                            for (int i = 0; i < wdxxD1.data.size() && i < 5; i++) {
                                final WdxxD1.Item item = wdxxD1.data.get(i);
                                TextView numView = (TextView) relationLayoutArr[i].findViewById(R.id.numView);
                                numView.setText(item.count + "人关联");
                                TextView nameView = (TextView) relationLayoutArr[i].findViewById(R.id.nameView);
                                nameView.setText(item.name);
                                ImageView headView = (ImageView) relationLayoutArr[i].findViewById(R.id.headView);
                                requestManager
                                        .load(item.header)
                                        .transform(new GlideCircleTransform(getContext()))
                                        .placeholder(R.drawable.me_head)
                                        .into(headView);
                                // Each listener captures its own item, so tapping a slot opens the
                                // star that filled it in this reply.
                                headView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        netLayout.requestData(item.id, true);
                                    }
                                });
                            }
                        }
                        break;
                    case HttpConst.ACTION_FAIL:
                        Toast.makeText(getActivity(), R.string.getDataFail, Toast.LENGTH_SHORT).show();
                        break;
                }
            } else if (msg.what == searchWhat) {
                switch (msg.arg1) {
                    case HttpConst.ACTION_SUCCESS:
                        String str = msg.obj.toString();
                        Gson gson = new Gson();
                        final SearchD searchD = gson.fromJson(str, SearchD.class);
                        if (searchD.code == ServerCode.SUCCESS) {
                            searchResultLayout.setVisibility(RelativeLayout.VISIBLE);
                            searchResultListView.setVisibility(RelativeLayout.VISIBLE);
                            // The current text, not the query that was sent, is compared with the
                            // single result's name.
                            String tempSeachStr = editText.getText().toString();
                            // an exact single match opens the star directly
                            if(searchD.data.size() == 1 && tempSeachStr.equals(searchD.data.get(0).name)){
                                netLayout.requestData(searchD.data.get(0).id, true);
                                searchResultLayout.setVisibility(ListView.GONE);
                                searchResultListView.setVisibility(ListView.GONE);
                                // Clearing the text here also fires the watcher, which raises
                                // searchWhat and hides the overlay again.
                                editText.setText("");
                            }else {
                                // A new adapter is built for each accepted reply, replacing the
                                // previous result list.
                                SearchAdapter searchAdapter = new SearchAdapter(getActivity(), (ArrayList<SearchD.Item>) searchD.data);
                                searchResultListView.setAdapter(searchAdapter);
                                searchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                        // The click uses the searchD captured from this reply,
                                        // which is the list the adapter shows.
                                        netLayout.requestData(searchD.data.get(position).id, true);
                                        searchResultLayout.setVisibility(ListView.GONE);
                                        searchResultListView.setVisibility(ListView.GONE);
                                        editText.setText("");
                                    }
                                });
                            }
                        }else{
                            Toast.makeText(getActivity(), R.string.haveNotData, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case HttpConst.ACTION_FAIL:
                        Toast.makeText(getActivity(), R.string.getDataFail, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
            return false;
        }
    });

    /**
     * The query is sent as the "name" GET parameter, and the reply arrives as searchWhat.
     */
    private void searchStar(String str) {
        ParamBody paramBody = new ParamBody();
        paramBody.addGetParam("name", str);
        // The number is raised before the request so this request carries the new value, and any
        // reply still pending from an older search no longer matches.
        searchWhat++;
        OkHttpUtils.getInstance().getParamBody(handler, searchWhat, U.SEARCH_STAR, paramBody);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        netLayout = (NetLayout) view.findViewById(R.id.netLayout);
        // The first top star is shown only when the app-wide data, its data field and a non-empty
        // topStar list are all present; otherwise NetLayout is left without a request here.
        if(JsApp.mxkD != null){
            if(JsApp.mxkD.data != null){
                if(JsApp.mxkD.data.topStar != null && !JsApp.mxkD.data.topStar.isEmpty()){
                    netLayout.requestData(JsApp.mxkD.data.topStar.get(0).id+"",true);
                }
            }
        }
        // The initial relation list is requested once the view exists, because the handler writes
        // into relationLayoutArr and NetLayout.
        OkHttpUtils.getInstance().getParamBody(handler, RELATION, U.DTTS_STAR_NET1);
    }
}
