/*
 * Shows stars grouped by category, with star search and a like toggle on each row. Startup
 * requests the category list, and the TYPE reply fills the left list, selects the first category
 * and shows its first page of stars on the right. A category tap shows that category's cached
 * stars or requests its next page. Scrolling to the bottom requests another page, and a wrapper
 * handler records which category and page each STAR reply belongs to. Every text edit and the
 * search button send a SEARCH request. A like tap stores its row in fields that the PET reply then
 * reads, and all replies go through one handler keyed by msg.what.
 */
package com.ys.js;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.ys.data.RootD;
import com.ys.data.SearchD;
import com.ys.data.SubStarD;
import com.ys.http.HttpConst;
import com.ys.http.OkHttpUtils;
import com.ys.http.ParamBody;
import com.ys.tools.T;
import com.ys.url.ServerCode;
import com.ys.url.U;

import java.util.ArrayList;

public class MingXingQuanSubscribeActivity extends UMengActivity{
    private EditText searchMingXingView = null;
    private ImageView searchView = null;
    private LinearLayout searchListLayout = null;
    private ListView searchListView = null;
    /**
     * Backing list of the search dropdown; SEARCH replies clear and refill this same instance, so
     * notifying searchAdapter is enough to redraw.
     */
    private ArrayList<SearchD.Item> searchList = new ArrayList<SearchD.Item>();
    private SearchAdapter searchAdapter = null;

    private ListView typeListView = null;
    private ListView mingXingListView = null;
    private TypeAdapter typeAdapter = null;
    /**
     * Stars shown in the right-hand list, only for the selected category; a category tap refills
     * it from that category's starList, and STAR replies append to it only when their category is
     * still selected.
     */
    private ArrayList<SubStarD.StarItem> mingXingDataList = new ArrayList<SubStarD.StarItem>();
    private MingXingAdapter mingXingAdapter = null;
    /**
     * One ItemData per category, in the order the TYPE reply lists them, so an index here equals a
     * row position in typeListView; the PET reply treats index 0 as the category with id "0".
     */
    private ArrayList<ItemData> dataList = new ArrayList<ItemData>();

    /**
     * Highlighted category; it stays null until a TYPE reply holds at least one type, which is why
     * the scroll listener checks it before paging.
     */
    private ItemData selectItemData = null;

    /**
     * Values of msg.what that tell the shared handler which request a reply answers.
     */
    private final int TYPE = 100;
    private final int STAR = 101;
    private final int SEARCH = 102;
    private final int PET = 103;

    /**
     * Per-category cache: pageIndex is the next page to request (1 for a fresh category, 2 for the
     * first category because the TYPE reply already carries its page 1), and starList gathers
     * every page loaded so far.
     */
    private class ItemData{
        public int pageIndex = 1;
        public boolean isSelect = false;
        public SubStarD.TypeItem typeItem = null;
        public ArrayList<SubStarD.StarItem> starList = new ArrayList<SubStarD.StarItem>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ming_xing_quan_subscribe_layout);
        ImageView backView = (ImageView) findViewById(R.id.backView);
        backView.setOnClickListener(onClickListener);
        searchMingXingView = (EditText) findViewById(R.id.editView);
        searchMingXingView.addTextChangedListener(textWatcher);
        searchView = (ImageView) findViewById(R.id.searchView);
        searchView.setOnClickListener(onClickListener);
        searchListLayout = (LinearLayout) findViewById(R.id.searchListLayout);
        searchListLayout.setOnClickListener(onClickListener);
        searchListView = (ListView) findViewById(R.id.searchListView);
        // Each adapter wraps the same list instance that the handlers change, so
        // notifyDataSetChanged picks up edits without new adapters.
        searchAdapter = new SearchAdapter(MingXingQuanSubscribeActivity.this,searchList);
        searchListView.setAdapter(searchAdapter);
        typeListView = (ListView) findViewById(R.id.mingXingTypeListView);
        typeAdapter = new TypeAdapter(MingXingQuanSubscribeActivity.this,dataList);
        searchErrorLayout = (LinearLayout) findViewById(R.id.searchErrorLayout);
        // The footer view sits inside a FrameLayout, so hiding footView with GONE collapses the
        // footer while the footer itself stays attached to the list.
        FrameLayout footLayout = new FrameLayout(MingXingQuanSubscribeActivity.this);
        footView = LayoutInflater.from(MingXingQuanSubscribeActivity.this).inflate(
                R.layout.list_foot_layout, null);
        footView.setVisibility(View.GONE);
        footLayout.addView(footView);
        typeListView.setAdapter(typeAdapter);
        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clear every flag first so exactly one row is highlighted; TypeAdapter draws the
                // highlight from isSelect.
                for(ItemData itemData:dataList){
                    itemData.isSelect = false;
                }
                selectItemData = dataList.get(position);
                selectItemData.isSelect = true;
                typeAdapter.notifyDataSetChanged();
                // Empty the right list at once so stars of the previous category don't stay on
                // screen while a request for the new one is pending.
                mingXingDataList.clear();
                mingXingAdapter.notifyDataSetChanged();
                // An empty starList means no page of this category has been loaded, so pageIndex
                // is still 1 and page 1 is requested; otherwise the cached pages are shown with no
                // network call.
                if(selectItemData.starList.size() <= 0){
                    requestStarData(selectItemData);
                }else{
                    mingXingDataList.addAll(dataList.get(position).starList);
                    mingXingAdapter.notifyDataSetChanged();
                }
            }
        });
        mingXingListView = (ListView) findViewById(R.id.mingXingListView);
        // Added before setAdapter below, as ListView needs on older platform versions; passing
        // false makes the footer row unclickable.
        mingXingListView.addFooterView(footLayout, null, false);
        ((SwipeRefreshLayout) findViewById(R.id.swipeLayout)).setOnRefreshListener(onRefreshListener);
        mingXingAdapter = new MingXingAdapter(MingXingQuanSubscribeActivity.this,mingXingDataList);
        mingXingListView.setAdapter(mingXingAdapter);
        mingXingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The id is made a String by concatenation, so the receiving screen reads ID as a
                // String extra.
                intent.putExtra("ID","" + mingXingDataList.get(position).id);
                intent.putExtra("NAME",mingXingDataList.get(position).name);
                intent.setClass(MingXingQuanSubscribeActivity.this,MingXingGeRenActivity.class);
                startActivity(intent);
            }
        });
        mingXingListView.setOnScrollListener(onScrollListener);
        // Ask for the category list at once; its reply also carries the first category's first
        // page.
        requestTypeData();
    }

    /**
     * Each call sends a GET with the typed name, and the reply reaches the shared handler as
     * SEARCH; since every edit calls this, several requests may be in flight, and each reply
     * rebuilds the dropdown.
     */
    private void searchStar(String str){
        ParamBody body = new ParamBody();
        body.addGetParam("name", str);
        OkHttpUtils.getInstance().getParamBody(handler, SEARCH, U.SEARCH_STAR, body);
    }

    /**
     * id "0" asks for the category list; uid and userToken are added only when logged in, so the
     * request also works for guests.
     */
    private void requestTypeData(){
        ParamBody paramPart = new ParamBody();
        paramPart.addGetParam("id","0");
        if(JsApp.isLogin()) {
            paramPart.addGetParam("uid",JsApp.loginD.data.uid);
            paramPart.addGetParam("userToken",JsApp.loginD.data.user_token);
        }
        OkHttpUtils.getInstance().getParamBody(handler, TYPE, U.SUB_STAR, paramPart);
    }

    /**
     * Snapshots the page number when the request is sent; the wrapper Handler sets starItemData
     * and starPageIndex just before passing the reply to the shared handler. The STAR branch
     * therefore knows which category and page the reply is for even after a tap on another
     * category. Example: page 2 of category A is pending when the user taps B, and the reply then
     * arrives with starItemData = A and starPageIndex = 2.
     */
    private void requestStarData(final ItemData selectItemData){
        ParamBody paramPart = new ParamBody();
        paramPart.addGetParam("type","1");
        paramPart.addGetParam("id",selectItemData.typeItem.id);
        paramPart.addGetParam("p",selectItemData.pageIndex);
        if(JsApp.isLogin()){
            paramPart.addGetParam("uid",JsApp.loginD.data.uid);
            paramPart.addGetParam("userToken",JsApp.loginD.data.user_token);
        }
        final int pageIndex = selectItemData.pageIndex;
        //回复交给handler时记下它所请求的分类和页码
        OkHttpUtils.getInstance().getParamBody(new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                starItemData = selectItemData;
                starPageIndex = pageIndex;
                // dispatchMessage runs the shared callback right away on this thread, so the two
                // fields just set can't be replaced by another reply before the STAR branch reads
                // them.
                handler.dispatchMessage(msg);
                return true;
            }
        }), STAR, U.SUB_STAR, paramPart);
    }

    /**
     * Valid only while a STAR reply is being dispatched; they name the category and page that
     * reply was requested for.
     */
    private ItemData starItemData = null;
    private int starPageIndex = 0;

    private View footView = null;
    /**
     * True while a bottom-of-list page request is pending, so repeated idle events at the bottom
     * don't send duplicate requests; category taps don't set it.
     */
    private boolean isAddFootView = false;
    private LinearLayout searchErrorLayout = null;
    /**
     * Pull-to-refresh empties both lists and refetches the categories; the TYPE reply rebuilds
     * dataList and selects its first category again.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener(){
        @Override
        public void onRefresh(){
            dataList.clear();
            typeAdapter.notifyDataSetChanged();
            mingXingDataList.clear();
            mingXingAdapter.notifyDataSetChanged();
            requestTypeData();
        }
    };


    /**
     * List scroll offsets saved when paging starts at the bottom, and restored when the STAR reply
     * hides the footer.
     */
    private int scrolledX = 0;
    private int scrolledY = 0;
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener(){
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState){
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // Reached the bottom: load the next page of the selected type
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        if (!isAddFootView && selectItemData != null) {
                            isAddFootView = true;
                            footView.setVisibility(View.VISIBLE);
                            requestStarData(selectItemData);
                        }
                        scrolledX = mingXingListView.getScrollX();
                        scrolledY = mingXingListView.getScrollY();
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount){

        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.backView:
                    finish();
                    break;
                case R.id.searchView:
                    String str = searchMingXingView.getText().toString();
                    if(!str.equals("")){
                        searchStar(str);
                    }else{
                        Toast.makeText(MingXingQuanSubscribeActivity.this,R.string.searchNotNull,Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.searchListLayout:
                    searchListLayout.setVisibility(View.GONE);
                    searchListView.setVisibility(View.GONE);
                    searchMingXingView.setText("");
                    break;
            }
        }
    };

    /**
     * A single callback handles all four reply kinds; arg1 holds the HttpConst outcome and obj the
     * response body. Returning false also lets the Handler's own empty handleMessage run.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if(msg.what == TYPE){
                ((SwipeRefreshLayout) findViewById(R.id.swipeLayout)).setRefreshing(false);
                switch (msg.arg1){
                    case HttpConst.ACTION_FAIL:
                        Toast.makeText(MingXingQuanSubscribeActivity.this,R.string.getDataFail,Toast.LENGTH_SHORT).show();
                        break;
                    case HttpConst.ACTION_SUCCESS:
                        String jsonStr = msg.obj.toString();
                        Gson gson = new Gson();
                        SubStarD subStarD = gson.fromJson(jsonStr, SubStarD.class);
                        // A non-success code or null data is dropped silently, with no toast.
                        if(subStarD.code == ServerCode.SUCCESS){
                            if(subStarD.data != null) {
                                // Every category gets a fresh ItemData, and only index 0 gets the
                                // included page 1, pageIndex 2 and the selection.
                                for(int i=0;i<subStarD.data.types.size();i++){
                                    ItemData itemData = new ItemData();
                                    itemData.typeItem = subStarD.data.types.get(i);
                                    if(i == 0){
                                        selectItemData = itemData;
                                        itemData.isSelect = true;
                                        itemData.pageIndex = 2;
                                        // The first page goes both into the category cache and
                                        // onto the screen.
                                        itemData.starList.addAll(subStarD.data.list);
                                        mingXingDataList.addAll(subStarD.data.list);
                                    }
                                    dataList.add(itemData);
                                    typeAdapter.notifyDataSetChanged();
                                    mingXingAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                }
            }else if(msg.what == STAR){
                // The footer is hidden and the scroll restored on every STAR reply, including
                // failures and replies to category taps.
                if(isAddFootView){
                    isAddFootView = false;
                    footView.setVisibility(View.GONE);
                    mingXingListView.scrollTo(scrolledX, scrolledY);
                }
                switch (msg.arg1){
                    case HttpConst.ACTION_FAIL:
                        Toast.makeText(MingXingQuanSubscribeActivity.this,R.string.getDataFail,Toast.LENGTH_SHORT).show();
                        break;
                    case HttpConst.ACTION_SUCCESS:
                        String jsonStr = msg.obj.toString();
                        Gson gson = new Gson();
                        SubStarD subStarD = gson.fromJson(jsonStr, SubStarD.class);
                        if(subStarD.code == ServerCode.SUCCESS){
                            if(subStarD.data != null) {
                                //该页已由先到的回复加上时不再加;分类已不在显示时只记入该分类
                                if(starPageIndex == starItemData.pageIndex && subStarD.data.list != null && subStarD.data.list.size() > 0){
                                    starItemData.pageIndex++;
                                    starItemData.starList.addAll(subStarD.data.list);
                                    if(starItemData == selectItemData){
                                        mingXingDataList.addAll(subStarD.data.list);
                                        mingXingAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                        break;
                }
            }else if(msg.what == SEARCH){
                switch (msg.arg1){
                    case HttpConst.ACTION_FAIL:
                        Toast.makeText(MingXingQuanSubscribeActivity.this,R.string.getDataFail,Toast.LENGTH_SHORT).show();
                        break;
                    case HttpConst.ACTION_SUCCESS:
                        String jsonStr = msg.obj.toString();
                        Gson gson = new Gson();
                        final SearchD searchD = gson.fromJson(jsonStr, SearchD.class);
                        if(searchD.code == ServerCode.SUCCESS){
                            searchErrorLayout.setVisibility(View.GONE);
                            searchListLayout.setVisibility(View.VISIBLE);
                            searchListView.setVisibility(View.VISIBLE);
                            String tempSeachStr = searchMingXingView.getText().toString();
                            // A single result whose name equals the typed text opens that star
                            // directly instead of showing the dropdown.
                            if(searchD.data.size() == 1 && tempSeachStr.equals(searchD.data.get(0).name)){
                                searchListLayout.setVisibility(View.INVISIBLE);
                                searchListView.setVisibility(View.INVISIBLE);
                                // Clearing the text fires afterTextChanged with empty input, which
                                // also hides the dropdown and empties searchList.
                                searchMingXingView.setText("");
                                Intent intent = new Intent();
                                intent.putExtra("ID",searchD.data.get(0).id);
                                intent.putExtra("NAME",searchD.data.get(0).name);
                                intent.setClass(MingXingQuanSubscribeActivity.this,MingXingGeRenActivity.class);
                                startActivity(intent);
                            }else{
                                searchList.clear();
                                searchList.addAll(searchD.data);
                                searchAdapter.notifyDataSetChanged();
                                // A new click listener is set on each reply because it holds this
                                // reply's searchD; its positions match searchList, which was just
                                // copied from searchD.data.
                                searchListView.setAdapter(searchAdapter);
                                searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        searchListLayout.setVisibility(View.INVISIBLE);
                                        searchListView.setVisibility(View.INVISIBLE);
                                        searchMingXingView.setText("");
                                        Intent intent = new Intent();
                                        intent.putExtra("ID",searchD.data.get(position).id);
                                        intent.putExtra("NAME",searchD.data.get(position).name);
                                        intent.setClass(MingXingQuanSubscribeActivity.this,MingXingGeRenActivity.class);
                                        startActivity(intent);
                                    }
                                });
                            }
                        }else{
                            // A non-success code shows the error layout and hides an emptied
                            // dropdown.
                            searchErrorLayout.setVisibility(View.VISIBLE);
                            searchList.clear();
                            searchAdapter.notifyDataSetChanged();
                            searchListLayout.setVisibility(View.GONE);
                            searchListView.setVisibility(View.GONE);
                        }
                        break;
                }
            }else if(msg.what == PET){
                // Close the dialog opened by the tap before checking the outcome, so a failure
                // only closes it.
                T.closeProgressDialog();
                Log.i("ZVEZDA","------------------------>" + selectItemData.typeItem.id + " " + selectItemData.typeItem.cat_name);
                switch (msg.arg1){
                    case HttpConst.ACTION_SUCCESS:
                        String jsonStr = msg.obj.toString();
                        Gson gson = new Gson();
                        RootD rootD = gson.fromJson(jsonStr, RootD.class);
                        if (rootD.code == ServerCode.SUCCESS){
                            // is_liked == 1 means the tap removed a like; if the category on
                            // screen is "0", the star is also dropped from its cache and the
                            // visible list.
                            if(item.is_liked == 1) {
                                if(selectItemData.typeItem.id.equals("0")){
                                    selectItemData.starList.remove(item);
                                    mingXingDataList.remove(item);
                                    mingXingAdapter.notifyDataSetChanged();
                                }
                                item.is_liked = 0;
                                petView.setBackgroundResource(R.drawable.pet_icon1);
                            }else{
                            	// Adding a like puts the star into the cached list of the first
                            	// category when its id is "0", skipping it when a star with the
                            	// same id is there. The visible list isn't changed, so the star
                            	// shows up the next time that category is tapped from its cache.
                            	ItemData firtItemData = dataList.get(0);
                            	if(firtItemData.typeItem.id.equals("0")){
                            		boolean isHave = false;
                            		for(SubStarD.StarItem startItem:firtItemData.starList){
                            			if(startItem.id == item.id){
                            				isHave = true;
                            			}
                            		}
                            		if(!isHave){
                                		firtItemData.starList.add(item);
                                	}
                            	}
                            	
                                item.is_liked = 1;
                                petView.setBackgroundResource(R.drawable.pet_icon0);
                            }
                        }
                    // A success case falls through to here too; other outcomes do nothing beyond
                    // closing the dialog above.
                    default:
                        break;
                }
            }
            return false;
        }
    });

    /**
     * Set by each like tap and read by the PET reply; a second tap before the reply replaces them,
     * so the reply updates the row tapped last.
     */
    private TextView petView = null;
    private SubStarD.StarItem item = null;

    /**
     * Draws rows from the list passed in, which is mingXingDataList, and starts a like toggle from
     * each row's button.
     */
    private class MingXingAdapter extends BaseAdapter{
        private LayoutInflater layoutInflater = null;
        private ArrayList<SubStarD.StarItem> dataList = null;
        private Context context = null;

        public MingXingAdapter(Context context,ArrayList<SubStarD.StarItem> dataList){
            layoutInflater = LayoutInflater.from(context);
            this.dataList = dataList;
            this.context = context;
        }

        @Override
        public int getCount(){
            return dataList != null ? dataList.size() : 0;
        }

        @Override
        public SubStarD.StarItem getItem(int position){
            return dataList != null ? dataList.get(position) : null;
        }

        @Override
        public long getItemId(int position){
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            MingXingViewHolder viewHolder = null;
            // Rows are recycled: a new view is inflated only when none is offered, and its child
            // views are cached in the tag holder.
            if(convertView == null){
                viewHolder = new MingXingViewHolder();
                convertView = layoutInflater.inflate(R.layout.ming_xing_item1,null);
                viewHolder.headView = (ImageView) convertView.findViewById(R.id.headView);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.qinMiNameView);
                viewHolder.fansNumView = (TextView) convertView.findViewById(R.id.qinMinNumFansView);
                viewHolder.petView = (TextView) convertView.findViewById(R.id.petView);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (MingXingViewHolder) convertView.getTag();
            }

            final SubStarD.StarItem item = getItem(position);
            final MingXingViewHolder holder = viewHolder;
            // The listener is set on every bind so a recycled row's button acts on the star now at
            // this position, not on the one it showed before.
            viewHolder.petView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logged-in users get a progress dialog while the star id is sent to the
                    // collect URL with their credentials; others are sent to the login screen.
                    if(JsApp.isLogin()){
                        T.openProgressDialog(context);
                        petView = holder.petView;
                        MingXingQuanSubscribeActivity.this.item = item;
                        ParamBody paramPart = new ParamBody();
                        paramPart.addGetParam("userToken",JsApp.loginD.data.user_token);
                        paramPart.addGetParam("uid",JsApp.loginD.data.uid);
                        paramPart.addGetParam("id",item.id);
                        OkHttpUtils.getInstance().getParamBody(handler, PET, U.COLLECT, paramPart);
                    }else{
                        Intent intent = new Intent();
                        intent.setClass(MingXingQuanSubscribeActivity.this, ThirdLoginActivity.class);
                        startActivity(intent);
                    }
                }
            });
            // pet_icon0 marks a liked star and pet_icon1 an unliked one; the PET reply swaps them
            // the same way.
            if(item.is_liked == 1){
                viewHolder.petView.setBackgroundResource(R.drawable.pet_icon0);
            }else{
                viewHolder.petView.setBackgroundResource(R.drawable.pet_icon1);
            }
            // Loads the star's header picture into a circular shape, showing me_head until it
            // arrives.
            Glide.with(MingXingQuanSubscribeActivity.this)
                    .load(item.header)
                    .placeholder(R.drawable.me_head)
                    .transform(new GlideCircleTransform(MingXingQuanSubscribeActivity.this))
                    .into(viewHolder.headView);
            viewHolder.nameView.setText(item.name);
            // Concatenation turns the value into a String, so setText never takes its resource-id
            // overload.
            viewHolder.fansNumView.setText("" + item.likes);

            return convertView;
        }
    }

    private class MingXingViewHolder{
        public ImageView headView = null;
        public TextView nameView = null;
        public TextView fansNumView = null;
        public TextView petView = null;
    }

    /**
     * Draws category names from dataList; a row's look depends only on its ItemData's isSelect.
     */
    private class TypeAdapter extends BaseAdapter{
        private ArrayList<ItemData> dataList = null;
        private LayoutInflater layoutInflater = null;

        public TypeAdapter(Context context,ArrayList<ItemData> dataList){
            layoutInflater = LayoutInflater.from(context);
            this.dataList = dataList;
        }

        @Override
        public int getCount(){
            return dataList != null ? dataList.size() : 0;
        }

        @Override
        public ItemData getItem(int position){
            return dataList != null ? dataList.get(position) : null;
        }

        @Override
        public long getItemId(int position){
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            TypeViewHolder viewHolder = null;
            if(convertView == null){
                viewHolder = new TypeViewHolder();
                convertView = layoutInflater.inflate(R.layout.ming_xing_type_item1,null);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.textView);
                viewHolder.typeLayout = (LinearLayout) convertView.findViewById(R.id.typeLayout);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (TypeViewHolder) convertView.getTag();
            }

            ItemData typeItem = getItem(position);
            viewHolder.textView.setText(typeItem.typeItem.cat_name);
            // Both colours are reset to the unselected style first, since a recycled row may still
            // carry the selected style.
            viewHolder.textView.setTextColor(getResources().getColor(R.color.menuTextColorB));
            viewHolder.typeLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
            if(typeItem.isSelect){
                viewHolder.textView.setTextColor(getResources().getColor(R.color.menuTextColorA));
                viewHolder.typeLayout.setBackgroundColor(getResources().getColor(R.color.white));
            }
            return convertView;
        }
    }

    private class TypeViewHolder{
        public TextView textView = null;
        public LinearLayout typeLayout = null;
    }

    /**
     * Only afterTextChanged acts: each edit sends a search for the whole text.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String inputStr = searchMingXingView.getText().toString();
            if(!inputStr.equals("")){
                searchStar(inputStr);
            }else{
                // Empty input hides the dropdown and the error layout and empties its backing
                // list, so no request is sent for blank text.
                searchListLayout.setVisibility(View.INVISIBLE);
                searchListView.setVisibility(View.INVISIBLE);
                searchList.clear();
                searchErrorLayout.setVisibility(View.GONE);
            }
        }
    };

}
