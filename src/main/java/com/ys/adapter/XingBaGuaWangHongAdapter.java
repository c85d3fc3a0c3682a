/*
 * Binds a mixed list of XbgWangHongRoot rows for one profile page. Each row's type_id picks one of
 * seven layouts, and the row is cast to the matching data class. Each layout is inflated only when
 * no recycled view is given, and its child views are cached in a holder stored as the view's tag.
 * The head row writes its name into a field that later online-show rows and the web-page intents
 * read. Tapping the head row's like icon sends a request whose reply goes to the shared Handler,
 * which then updates the icon and the item saved by the click.
 */
package com.ys.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.RequestManager;
import com.google.gson.Gson;
import com.ys.data.NetStarInfoCommdity;
import com.ys.data.NetStarInfoHead;
import com.ys.data.NetStarInfoImageNews;
import com.ys.data.NetStarInfoNews;
import com.ys.data.NetStarInfoOnlineShow;
import com.ys.data.NetStarInfoShop;
import com.ys.data.NetStarInfoVideo;
import com.ys.data.RootD;
import com.ys.data.XbgWangHongRoot;
import com.ys.http.HttpConst;
import com.ys.http.OkHttpUtils;
import com.ys.http.ParamBody;
import com.ys.js.GlideCircleTransform;
import com.ys.js.JsApp;
import com.ys.js.NetStarWebActivity;
import com.ys.js.R;
import com.ys.js.ThirdLoginActivity;
import com.ys.tools.T;
import com.ys.url.ServerCode;
import com.ys.url.U;

import java.util.ArrayList;

public class XingBaGuaWangHongAdapter extends BaseAdapter
{
	private Activity context;
	private LayoutInflater layoutInflater = null;
	
	/**
	 * Rows are read from this list as given, so items added or removed by the caller show up at
	 * the next refresh. A null list gives a count of zero.
	 */
	private ArrayList<XbgWangHongRoot> dataList = null;
	
	/**
	 * Full screen width in pixels and that width divided by 1.46. For example, a 1080-pixel-wide
	 * screen gives 1080 / 1.460 = 739.7, which is cut to 739. The shop, video and image-news
	 * pictures are sized to these values.
	 */
	private int newsHeadW = 0;
	private int newsHeadH = 0;
	private RequestManager requestManager;
	/**
	 * The like icon and head item from the most recent like tap. The Handler reads them when the
	 * reply arrives, so a second tap before the first reply changes which row is updated.
	 */
	private ImageView tempPetView;
	private NetStarInfoHead tempHeadItem = null;
	/**
	 * Set each time a head row is bound. Online-show titles and the TITLE extra of web-page
	 * intents read it at bind or click time, so they rely on the head row having been bound first.
	 */
	private String name = "";
	
	private Handler handler = new Handler(new Handler.Callback()
	{
		// Closes the progress dialog on every message before checking arg1. On a successful reply
		// whose code is SUCCESS, it flips is_liked between 0 and 1. It then shows pet_icon0 for
		// liked and pet_icon1 for not liked, the same mapping getView uses when it binds the head
		// row.
		public boolean handleMessage(Message msg)
		{
			T.closeProgressDialog();
			switch(msg.arg1)
			{
			case HttpConst.ACTION_SUCCESS:
			{
				String json = msg.obj.toString();
				Gson gson = new Gson();
				// Only the code field of the parsed reply is checked here. A body that is not
				// valid JSON makes Gson throw on the main thread.
				RootD rootD = gson.fromJson(json, RootD.class);
				
				if(rootD.code != ServerCode.SUCCESS)
				{
					Toast.makeText(context, R.string.collectFail, Toast.LENGTH_SHORT).show();
				}
				else if(tempHeadItem.data.is_liked == 0)
				{
					tempHeadItem.data.is_liked = 1;
					tempPetView.setImageResource(R.drawable.pet_icon0);
				}
				else
				{
					tempHeadItem.data.is_liked = 0;
					tempPetView.setImageResource(R.drawable.pet_icon1);
				}
			}break;
			case HttpConst.ACTION_FAIL:
				Toast.makeText(context, R.string.collectFail, Toast.LENGTH_SHORT).show();
				break;
			}
			return false;
		}
	});
	
	/**
	 * Reads the display metrics once, so the picture sizes do not change if the screen is later
	 * rotated.
	 */
	public XingBaGuaWangHongAdapter(Activity context, RequestManager requestManager, ArrayList<XbgWangHongRoot> dataList) 
	{
		this.dataList = dataList;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.requestManager = requestManager;
		WindowManager wm = context.getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		newsHeadW = dm.widthPixels;
		newsHeadH = (int)(newsHeadW/1.460f);
	}
	
	@Override
	public int getItemViewType(int position) 
	{
		// The returned type_id must be between 0 and COUNT - 1, which the BaseAdapter recycling
		// contract requires. It must also match the item's runtime class, because getView casts
		// each item by this value.
		XbgWangHongRoot item = getItem(position);
		if (item != null)
		{
			return item.type_id;
		}
		return super.getItemViewType(position);
	}
	
	@Override
	public int getViewTypeCount() 
	{
		return XingBaGuaWangHongType.COUNT;
	}
	
	@Override
	public int getCount() 
	{
		if (dataList != null)
		{
			return dataList.size();
		}
		return 0;
	}

	@Override
	public XbgWangHongRoot getItem(int position)
	{
		if (dataList != null)
		{
			return dataList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		// Returns the same id for every row, so row ids cannot tell rows apart.
		return 0;
	}
	
	/**
	 * Looks up the text form of a number from 1 to 12 in the table and returns the sign name
	 * paired with it. Any other input, such as "0" or "13", falls through and returns an empty
	 * string.
	 */
	private String getStarSign(String str)
	{
		String[][] tempMap = {
				{"白羊座","1"},
				{"金牛座","2"},
				{"双子座","3"},
				{"巨蟹座","4"},
				{"狮子座","5"},
				{"处女座","6"},
				{"天秤座","7"},
				{"天蝎座","8"},
				{"射手座","9"},
				{"摩羯座","10"},
				{"水瓶座","11"},
				{"双鱼座","12"}
		};
		for(String[] strArr : tempMap)
		{
			if (strArr[1].equals(str))
			{
				return strArr[0];
			}
		}
		return "";
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The layout is chosen from the row's type, not from the recycled view. The framework only
		// passes back a convertView of the same type, so the holder cast from its tag fits the
		// layout.
		int type = getItemViewType(position);
		
		switch (type)
		{
		case XingBaGuaWangHongType.HEAD:
		{
			final HeadViewHolder headViewHolder;
			if (convertView == null)
			{
				headViewHolder = new HeadViewHolder();
				convertView = layoutInflater.inflate(R.layout.xbg_wang_hong_info_head_item,	null);
				headViewHolder.headView 	= (ImageView)convertView.findViewById(R.id.headView);
				headViewHolder.shopIconView = (ImageView)convertView.findViewById(R.id.shopView);
				headViewHolder.nameView 	= (TextView)convertView.findViewById(R.id.nameView);
				headViewHolder.starView 	= (TextView)convertView.findViewById(R.id.starView);
				headViewHolder.infoView 	= (TextView)convertView.findViewById(R.id. infoView);
				headViewHolder.numView 		= (TextView)convertView.findViewById(R.id.numView);
				headViewHolder.petView 		= (ImageView)convertView.findViewById(R.id.petView);
				convertView.setTag(headViewHolder);
			}
			else
			{
				headViewHolder = (HeadViewHolder) convertView.getTag();
			}
			
			// A head row's header image is loaded with a circle crop. The same me_head drawable is
			// shown while loading and on error.
			final NetStarInfoHead headItem = (NetStarInfoHead) getItem(position);
			requestManager
			.load(headItem.data.header)
			.placeholder(R.drawable.me_head)
			.transform(new GlideCircleTransform(this.context))
			.error(R.drawable.me_head)
			.into(headViewHolder.headView);
			
			name = headItem.data.name;
			headViewHolder.nameView.setText(headItem.data.name);
			headViewHolder.numView.setText(""+headItem.data.likes);
			headViewHolder.infoView.setText(headItem.data.desc);
			
			// star_sign is turned into a string before the lookup. An unknown value hides the sign
			// view, and a known value shows it again, because a recycled view may have been hidden
			// earlier.
			String str = getStarSign(""+headItem.data.star_sign);
			if (str.equals(""))
			{
				headViewHolder.starView.setVisibility(View.GONE);
			}
			else
			{
				headViewHolder.starView.setText(str);
				headViewHolder.starView.setVisibility(View.VISIBLE);
			}
			
			
			
			// has_shop equal to 1 makes the icon open shop_url in NetStarWebActivity. Any other
			// value shows the other icon and removes the listener, so a recycled view does not
			// keep a previous row's shop link.
			if (headItem.data.has_shop == 1)
			{
				headViewHolder.shopIconView.setImageResource(R.drawable.shop_iconb);
				headViewHolder.shopIconView.setOnClickListener(new View.OnClickListener() 
				{	
					@Override
					public void onClick(View v) 
					{
						Intent intent = new Intent();
						intent.setClass(context, NetStarWebActivity.class);
						intent.putExtra("TITLE",name);
						intent.putExtra("URL",headItem.data.shop_url);
						context.startActivity(intent);
					}
				});
			}
			else
			{
				headViewHolder.shopIconView.setImageResource(R.drawable.shop_icona);
				headViewHolder.shopIconView.setOnClickListener(null);
			}
			
			if(headItem.data.is_liked == 0)
			{
				headViewHolder.petView.setImageResource(R.drawable.pet_icon1);
			}
			else
			{
				headViewHolder.petView.setImageResource(R.drawable.pet_icon0);
			}
			
			final HeadViewHolder holder = headViewHolder;
			
			// Without a login, the tap opens ThirdLoginActivity instead of sending a request. With
			// a login, it stores the target view and item for the Handler, shows a progress dialog
			// that the Handler closes, and sends a GET with id, userToken and uid.
			headViewHolder.petView.setOnClickListener(new View.OnClickListener() 
			{	
				@Override
				public void onClick(View v) 
				{
					if (JsApp.isLogin())
					{
						tempPetView = holder.petView;
						tempHeadItem = headItem;
						T.openProgressDialog(context);
						int id = headItem.data.id;
						ParamBody paramBody = new ParamBody();
						paramBody.addGetParam("id",id);
						paramBody.addGetParam("userToken",JsApp.loginD.data.user_token);
						paramBody.addGetParam("uid",JsApp.loginD.data.uid);
						OkHttpUtils.getInstance().getParamBody(handler, U.NET_STAR_COLLECT, paramBody);
					}
					else
					{
						Intent intent = new Intent();
						intent.setClass(context, ThirdLoginActivity.class);
						context.startActivity(intent);
					}
				}
			});
		}break;
		case XingBaGuaWangHongType.SHOP:
		{
			ShopViewHolder shopViewHolder;
			if (convertView == null)
			{
				shopViewHolder = new ShopViewHolder();
				convertView = layoutInflater.inflate(R.layout.xbg_wang_hong_info_shop_item,	null);
				shopViewHolder.shopView = (ImageView)convertView.findViewById(R.id.imageView);
				shopViewHolder.titleView = (TextView)convertView.findViewById(R.id.textView);
				// The picture's layout size is set only when the view is first inflated. This is
				// enough because newsHeadW and newsHeadH stay the same for the adapter's lifetime.
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)shopViewHolder.shopView.getLayoutParams();
				layoutParams.width = newsHeadW;
				layoutParams.height = newsHeadH;
				shopViewHolder.shopView.setLayoutParams(layoutParams);
				convertView.setTag(shopViewHolder);
			}
			else
			{
				shopViewHolder = (ShopViewHolder) convertView.getTag();
			}
			
			NetStarInfoShop shopItem = (NetStarInfoShop) getItem(position);
			
			requestManager
			.load(shopItem.data.shop_img)
	        .placeholder(R.drawable.default_img0)
	        .error(R.drawable.default_img0)
	        .into(shopViewHolder.shopView);
			shopViewHolder.titleView.setText(shopItem.data.shop_title);
		}break;
		case XingBaGuaWangHongType.COMMODITY:
		{
			CommodityViewHolder commodityViewHolder;
			if (convertView == null)
			{
				commodityViewHolder = new CommodityViewHolder();
				convertView = layoutInflater.inflate(R.layout.xbg_wang_hong_info_commodity_item, null);
				commodityViewHolder.commdityView = (ImageView)convertView.findViewById(R.id.imageView);
				commodityViewHolder.titleView = (TextView)convertView.findViewById(R.id.titleView);
				convertView.setTag(commodityViewHolder);
			}
			else
			{
				commodityViewHolder = (CommodityViewHolder) convertView.getTag();
			}
			
			NetStarInfoCommdity commdityItem = (NetStarInfoCommdity) getItem(position);
			requestManager
			.load(commdityItem.data.img)
	        .placeholder(R.drawable.default_img0)
	        .error(R.drawable.default_img0)
	        .into(commodityViewHolder.commdityView);
			commodityViewHolder.titleView.setText(commdityItem.data.name);
		}break;
		case XingBaGuaWangHongType.ONLINE_SHOW:
		{
			OnlineShowViewHolder onlineShowViewHolder;
			if (convertView == null)
			{
				onlineShowViewHolder = new OnlineShowViewHolder();
				convertView = layoutInflater.inflate(R.layout.xbg_wang_hong_info_online_show_item, null);
				onlineShowViewHolder.titleView = (TextView)convertView.findViewById(R.id.titleView);
				onlineShowViewHolder.imaegViewArr[0] = (ImageView)convertView.findViewById(R.id.buttonView0);
				onlineShowViewHolder.imaegViewArr[1] = (ImageView)convertView.findViewById(R.id.buttonView1);
				onlineShowViewHolder.imaegViewArr[2] = (ImageView)convertView.findViewById(R.id.buttonView2);
				convertView.setTag(onlineShowViewHolder);
			}
			else
			{
				onlineShowViewHolder = (OnlineShowViewHolder) convertView.getTag();
			}
			
			// The title uses the name from the last bound head row, not a value from this row's
			// data.
			onlineShowViewHolder.titleView.setText(name + "已入驻");
			NetStarInfoOnlineShow netStarInfoOnlineShow = (NetStarInfoOnlineShow) getItem(position);
			
			// Binds at most three entries, matching the three image slots. Each slot shows its
			// entry's picture, and tapping it opens the entry's url in NetStarWebActivity.
			for (int i = 0; i < netStarInfoOnlineShow.data.size() && i < 3; i ++)
			{
				final NetStarInfoOnlineShow.Data item = netStarInfoOnlineShow.data.get(i);
				
				requestManager
				.load(item.img)
		        .into(onlineShowViewHolder.imaegViewArr[i]);
				
				onlineShowViewHolder.imaegViewArr[i].setVisibility(View.VISIBLE);
				onlineShowViewHolder.imaegViewArr[i].setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						Intent intent = new Intent();
						intent.setClass(context, NetStarWebActivity.class);
						intent.putExtra("TITLE",name);
						intent.putExtra("URL",item.url);
						context.startActivity(intent);
					}
				});
			}
		}break;
		case XingBaGuaWangHongType.NEWS:
		{
			NewsViewHolder newsViewHolder;
			if (convertView == null)
			{
				newsViewHolder = new NewsViewHolder();
				convertView = layoutInflater.inflate(R.layout.xbg_wang_hong_news_item, null);
				newsViewHolder.headView 	= (ImageView)convertView.findViewById(R.id.headView);
				newsViewHolder.titlView 	= (TextView)convertView.findViewById(R.id.titleView);
				newsViewHolder.typeView 	= (TextView)convertView.findViewById(R.id.typeView);
				newsViewHolder.dateView 	= (TextView)convertView.findViewById(R.id.dateView);
				newsViewHolder.collectView 	= (TextView)convertView.findViewById(R.id.collectView);
				convertView.setTag(newsViewHolder);
			}
			else
			{
				newsViewHolder = (NewsViewHolder)convertView.getTag();
			}
			
			NetStarInfoNews netStarInfoNews = (NetStarInfoNews) getItem(position);
			
			requestManager
			.load(netStarInfoNews.data.image_url)
	        .placeholder(R.drawable.default_img0)
	        .error(R.drawable.default_img0)
	        .into(newsViewHolder.headView);
			
			newsViewHolder.titlView.setText(netStarInfoNews.data.title);
			newsViewHolder.typeView.setText(netStarInfoNews.data.publisher);
			
			// publish_time is a string of seconds, so it is multiplied by 1000 to give
			// milliseconds before formatting as a year-month-day date. For example, "1500000000"
			// becomes 1500000000000. A non-numeric string makes parseLong throw
			// NumberFormatException.
			long publishTime = Long.parseLong(netStarInfoNews.data.publish_time);
			newsViewHolder.dateView.setText(T.getTime(publishTime*1000, "yyyy-MM-dd"));
			newsViewHolder.collectView.setText(""+netStarInfoNews.data.view);
		}break;
		case XingBaGuaWangHongType.VIDEO:
		{
			VideoViewHolder videoViewHolder;
			if (convertView == null)
			{
				videoViewHolder = new VideoViewHolder();
				convertView = layoutInflater.inflate(R.layout.xbg_wang_hong_video_item, null);
				videoViewHolder.imageView = (ImageView)convertView.findViewById(R.id.videoView);
				videoViewHolder.titleView = (TextView)convertView.findViewById(R.id.titleView);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)videoViewHolder.imageView.getLayoutParams();
				layoutParams.width = newsHeadW;
				layoutParams.height = newsHeadH;
				videoViewHolder.imageView.setLayoutParams(layoutParams);
				convertView.setTag(videoViewHolder);
			}
			else
			{
				videoViewHolder = (VideoViewHolder) convertView.getTag();
			}
			
			NetStarInfoVideo netStarInfoVideo = (NetStarInfoVideo) getItem(position);
			
			// The title is cleared first, so a recycled view keeps no old title when this row's
			// title is null.
			videoViewHolder.titleView.setText("");
			
			if (netStarInfoVideo.data.title != null) videoViewHolder.titleView.setText(netStarInfoVideo.data.title);
			
			requestManager
			.load(netStarInfoVideo.data.cover_img)
	        .placeholder(R.drawable.default_img0)
	        .error(R.drawable.default_img0)
	        .into(videoViewHolder.imageView);
		}break;
		case XingBaGuaWangHongType.IMAGE_NEWS:
		{
			ImageNewsViewHolder imageNewsViewHolder;
			if (convertView == null)
			{
				imageNewsViewHolder = new ImageNewsViewHolder();
				convertView = layoutInflater.inflate(R.layout.xbg_imagenews_lay, null);
				imageNewsViewHolder.imageView = (ImageView)convertView.findViewById(R.id.xbg_imagenews_pic);
				imageNewsViewHolder.titleView = (TextView)convertView.findViewById(R.id.titleView);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)imageNewsViewHolder.imageView.getLayoutParams();
				layoutParams.width = newsHeadW;
				layoutParams.height = newsHeadH;
				imageNewsViewHolder.imageView.setLayoutParams(layoutParams);
				convertView.setTag(imageNewsViewHolder);
			}
			else
			{
				imageNewsViewHolder = (ImageNewsViewHolder) convertView.getTag();
			}
			
			NetStarInfoImageNews netStarInfoImageNews = (NetStarInfoImageNews) getItem(position);
			
			// The title is cleared before the null check, just as in the video row.
			imageNewsViewHolder.titleView.setText("");
			
			if (netStarInfoImageNews.data.title != null)
			{
				imageNewsViewHolder.titleView.setText(netStarInfoImageNews.data.title);
			}
			
			requestManager
			.load(netStarInfoImageNews.data.image_url)
	        .placeholder(R.drawable.default_img0)
	        .error(R.drawable.default_img0)
	        .into(imageNewsViewHolder.imageView);
		}break;
		}
		
		return convertView;
	}
	
	/**
	 * Caches the seven child views of the head layout, so a recycled view skips the findViewById
	 * calls.
	 */
	private class HeadViewHolder
	{
		public ImageView headView = null;
		public TextView nameView = null;
		public TextView starView = null;
		public ImageView shopIconView = null;
		public TextView infoView = null;
		public TextView numView = null;
		public ImageView petView = null;
	}
	
	private class ShopViewHolder
	{
		public ImageView shopView = null;
		public TextView titleView = null;
	}
	
	private class CommodityViewHolder
	{
		public ImageView commdityView = null;
		public TextView titleView = null;
	}
	
	private class OnlineShowViewHolder
	{
		public TextView titleView;
		/**
		 * The three slots match the loop limit of three in the online-show row.
		 */
		public ImageView[] imaegViewArr = new ImageView[3];
	}
	
	public class NewsViewHolder
	{
		public ImageView headView = null;
		public TextView  titlView = null;
		public TextView  typeView = null;
		public TextView  dateView = null;
		public TextView  collectView = null;
	}
	
	public class VideoViewHolder
	{
	    public ImageView imageView;		
	    public TextView titleView;
	}
	
	public class ImageNewsViewHolder
	{
		public ImageView imageView;
		public TextView titleView;
	}
}
