/*
 * Shows a tabbed pager of news channels and lets the user edit which channels appear as tabs.
 * onCreate seeds the tab list with a fixed channel of id 0 and requests every channel; the handler
 * then fills the tab and "other" lists from the server. For a logged-in user, a second request
 * fetches that user's own tabs. The pager adapter reads the same list object the fragment mutates,
 * so each change is followed by notifyDataSetChanged and a rebind of the indicator. The edit
 * button sends both lists to XingBaGuaDaoHang and takes the edited lists back in onActivityResult.
 */
package com.ys.js;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.viewpagerindicator.TabPageIndicator;
import com.ys.adapter.ChannelItem;
import com.ys.data.XbgMyTabsD;
import com.ys.data.XbgType;
import com.ys.http.HttpConst;
import com.ys.http.OkHttpUtils;
import com.ys.http.ParamBody;
import com.ys.url.ServerCode;
import com.ys.url.U;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XingBaGuaFragment extends UMengFragment
{

    /**
     * Channels shown as tabs, in tab order. The adapter holds this same instance, so the fragment
     * must refill it in place rather than replace it.
     */
    private List<ChannelItem> userChanelList = new ArrayList<ChannelItem>();
    /**
     * Channels not shown as tabs; they are passed to the edit screen.
     */
    private List<ChannelItem> otherChanelList = new ArrayList<ChannelItem>();
    /**
     * Filled only on the logged-in path. The user's channels are moved out of it, and what remains
     * becomes the other channels.
     */
    private List<ChannelItem> allChanelList = new ArrayList<ChannelItem>();
    private XingBaGuaItemAdapter xingBaGuaItemAdapter;
    /**
     * Passed as the request code and read back as msg.what to tell the two server replies apart.
     */
    public static final int ALLTABSCODE = 100;
    public static final int MYTABSCODE = 101;

    private ViewPager viewPager;
    /**
     * Set in onDestroyView and cleared in onCreateView; the handler refreshes the pager and
     * indicator only while it is false.
     */
    private boolean isDestory = false;

    /**
     * Fixed channel kept at the front of the tab list; it is re-added after every rebuild from the
     * server.
     */
    private ChannelItem item = new ChannelItem();

    private TabPageIndicator indicator;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Id 0 makes getItem build the XingBaGuaF_TuiJian2 page for this tab.
        item.id = 0;
        item.cat_name = "推荐";
        item.orderId = 0;
        item.selected = 0;
        userChanelList.add(item);
        xingBaGuaItemAdapter = new XingBaGuaItemAdapter(getChildFragmentManager(), userChanelList);
        // Started in onCreate, so it runs once per fragment instance, not on each view recreation;
        // the reply arrives in handler with what equal to ALLTABSCODE.
        OkHttpUtils.getInstance().getParamBody(handler, ALLTABSCODE, U.XBGDH);

    }

    private class XingBaGuaItemAdapter extends FragmentStatePagerAdapter
    {

        /**
         * Same list object as the outer userChanelList, passed in by the constructor.
         */
        private List<ChannelItem> userChanelList = null;
        private FragmentManager fm = null;

        public XingBaGuaItemAdapter(FragmentManager fm, List<ChannelItem> userChanelList)
        {
            super(fm);
            this.fm = fm;
            this.userChanelList = userChanelList;
        }

        // Always recreate pages so channel changes are reflected
        @Override
        public int getItemPosition(Object object)
        {
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position)
        {
            Fragment fragment = null;
            // The page class is chosen by channel id: 10, 9 and 0 get their own pages, any other
            // id gets XingBaGuaOther. For example, id 9 yields XingBaGuaGif1 with argument ID = 9.
            // The id is unboxed with intValue, so every channel here needs a non-null id.
            ChannelItem channelItem = userChanelList.get(position);
            if(channelItem.id.intValue() == 10) {
            	XingBaGua_WangHong wangHong = new XingBaGua_WangHong();
            	Bundle bundle = new Bundle();
                bundle.putInt("ID", userChanelList.get(position).id);
                wangHong.setArguments(bundle);
                fragment = wangHong;
            } else if(channelItem.id.intValue() == 9){
            	XingBaGuaGif1 gif = new XingBaGuaGif1();
            	Bundle bundle = new Bundle();
                bundle.putInt("ID", userChanelList.get(position).id);
                gif.setArguments(bundle);
                fragment = gif;
            }else if(channelItem.id.intValue() == 0){
            	XingBaGuaF_TuiJian2 jian = new XingBaGuaF_TuiJian2();
            	Bundle bundle = new Bundle();
                bundle.putInt("ID", userChanelList.get(position).id);
                jian.setArguments(bundle);
                fragment = jian;
            }else {
            	XingBaGuaOther other = new XingBaGuaOther();
            	Bundle bundle = new Bundle();
                bundle.putInt("ID", userChanelList.get(position).id);
                other.setArguments(bundle);
                fragment = other;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // Read by the TabPageIndicator as the tab label.
            return userChanelList.get(position).cat_name;
        }

        @Override
        public int getCount()
        {
            return userChanelList.size();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.xbg_layout, container, false);
        RelativeLayout relativeLayout = (RelativeLayout) layout.findViewById(R.id.xingbagua_rl_edit);
        relativeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both lists go out as extras; request code 1001 is the one onActivityResult
                // accepts.
                Intent intent = new Intent(getActivity(), XingBaGuaDaoHang.class);
                // The fields are initialised as ArrayList, which implements Serializable, so this
                // cast holds.
                intent.putExtra("USERCHANEL", (Serializable) userChanelList);
                intent.putExtra("OTHERLIST", (Serializable) otherChanelList);
                startActivityForResult(intent, 1001);
            }
        });
        viewPager = (ViewPager) layout.findViewById(R.id.xingbagua_viewPager);
        // The adapter already exists from onCreate, so a recreated view shows whatever the lists
        // hold by then.
        viewPager.setAdapter(xingBaGuaItemAdapter);
        indicator = (TabPageIndicator) layout.findViewById(R.id.xingbagua_indicator);
        indicator.setViewPager(viewPager);
        // Re-enables handler refreshes now that viewPager and indicator point at live views.
        isDestory = false;
        return layout;
    }

    /**
     * The Handler(Callback) constructor binds to the looper of the thread that constructs the
     * fragment; server replies are handled there.
     */
    private Handler handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            // The lists are kept while only the view is gone: onCreateView shows them when it comes back
            if(getActivity() != null)
            {
                if(msg.what == ALLTABSCODE)
                {
                    switch(msg.arg1)
                    {
                        case HttpConst.ACTION_SUCCESS:
                            String str = msg.obj.toString();
                            if(str != null)
                            {
                                Gson gson = new Gson();
                                XbgType data = gson.fromJson(str, XbgType.class);
                                if(data.code == ServerCode.SUCCESS)
                                {
                                    // Logged in: every channel is collected first and nothing is
                                    // shown yet, because the tab list is built only when the
                                    // user's tabs arrive.
                                    if(JsApp.isLogin())
                                    {
                                        // Cats come before others, so on an id match the earlier
                                        // entry is found first.
                                        allChanelList.addAll(data.data.cats);
                                        allChanelList.addAll(data.data.others);
                                        ParamBody paramBody = new ParamBody();
                                        // The user's own tabs are requested with the stored uid
                                        // and user token.
                                        paramBody.addGetParam("uid", JsApp.loginD.data.uid);
                                        paramBody.addGetParam("userToken", JsApp.loginD.data.user_token);
                                        OkHttpUtils.getInstance().getParamBody(handler, MYTABSCODE, U.XBGMYTAB,
                                                paramBody);
                                    } else
                                    {
                                        // Guest: the server's cats follow the fixed channel. For
                                        // example, 3 cats give 4 tabs.
                                        userChanelList.addAll(data.data.cats);
                                        otherChanelList.addAll(data.data.others);
                                        if(!isDestory)
                                        {
                                            // getItemPosition returns POSITION_NONE, so
                                            // notifyDataSetChanged rebuilds every page;
                                            // setViewPager then redraws the tab strip.
                                            xingBaGuaItemAdapter.notifyDataSetChanged();
                                            indicator.setViewPager(viewPager);
                                        }
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } else if(msg.what == MYTABSCODE)
                {
                    switch(msg.arg1)
                    {
                        case HttpConst.ACTION_SUCCESS:
                            String str = msg.obj.toString();
                            if(str != null)
                            {
                                Gson gson = new Gson();
                                XbgMyTabsD data = gson.fromJson(str, XbgMyTabsD.class);
                                if(data.code == ServerCode.SUCCESS)
                                {
                                    // The list is cleared and the fixed channel re-added first, so
                                    // it stays at position 0.
                                    userChanelList.clear();
                                    userChanelList.add(item);
                                    List<ChannelItem> temp = data.data;

                                    // Move the user's channels out of the full list, the rest become "other" channels
                                    for(int i = 0; i < temp.size(); i++)
                                    {
                                        // Tabs follow the order of the server's list, and the
                                        // entry taken is the one from allChanelList. For example,
                                        // all = [A1, B2, C3] and temp ids [3, 1] give tabs [fixed,
                                        // C3, A1] and leave [B2]. An id absent from allChanelList
                                        // adds nothing.
                                        for(int j = 0; j < allChanelList.size(); j++)
                                        {
                                            if(temp.get(i).id == null ? allChanelList.get(j).id == null
                                                    : temp.get(i).id.equals(allChanelList.get(j).id))
                                            {
                                                userChanelList.add(allChanelList.get(j));
                                                // Removing by index while looping is harmless
                                                // because the break ends the inner loop at once.
                                                // Removal also stops a repeated id in temp from
                                                // matching twice.
                                                allChanelList.remove(j);
                                                break;
                                            }
                                        }
                                    }
                                    // Whatever was not matched becomes an "other" channel.
                                    otherChanelList.addAll(allChanelList);
                                    if(!isDestory)
                                    {
                                        xingBaGuaItemAdapter.notifyDataSetChanged();
                                        indicator.setViewPager(viewPager);
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            // Returning false lets Handler.handleMessage run too; the base Handler does nothing
            // there.
            return false;
        }
    });

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // From here the handler stops touching viewPager and indicator until onCreateView runs
        // again.
        isDestory = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Accepted only when both the request code and the result code are 1001.
        if(requestCode == 1001 && resultCode == 1001)
        {
            List<ChannelItem> tempUserChanelList = (List<ChannelItem>) data.getSerializableExtra("USERCHANEL");
            // The lists are refilled in place, so the adapter's reference to userChanelList stays
            // valid.
            userChanelList.clear();
            userChanelList.addAll(tempUserChanelList);
            List<ChannelItem> tempOtherChanelList = (List<ChannelItem>) data.getSerializableExtra("OTHERCHANEL");
            otherChanelList.clear();
            otherChanelList.addAll(tempOtherChanelList);
            xingBaGuaItemAdapter.notifyDataSetChanged();
            // Redraws the pager; setViewPager then rebuilds the tab strip with the new titles.
            viewPager.invalidate();
            indicator.setViewPager(viewPager);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
