/*
 * Supplies an AdapterView with a mixed list of profile, relation, section-title, divider and news
 * rows, picking a layout for each row from the item's type field. getView makes or reuses a view
 * holder for each type, binds the item's fields, and loads images through one Glide
 * RequestManager, which pauseLoad and resumeLoad can suspend and restart. Tapping the like control
 * on a profile or relation row sends a request through OkHttpUtils. Before the request goes out,
 * the tapped view and item are stored in shared fields, so the handler can flip is_liked and the
 * icon when the reply arrives. A tap while logged out opens the login screen instead.
 */
package com.ys.js;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.ys.data.RootD;
import com.ys.http.HttpConst;
import com.ys.http.OkHttpUtils;
import com.ys.http.ParamBody;
import com.ys.url.ServerCode;
import com.ys.url.U;

import java.util.ArrayList;

public class MingXingInfoAdapter extends BaseAdapter {
	/**
	 * Header image size set in init: full screen width, and that width divided by 1.5, so a
	 * 1080px-wide screen gives 720px.
	 */
	private int headBgW = 0;
	private int headBgH = 0;
	private LayoutInflater layoutInflater = null;
	private ArrayList<MingXingInfoItem> dataList = null;
	private RequestManager requestManager = null;
	private Activity context = null;
	
	/**
	 * Binding Glide to the Activity ties its image requests to that Activity's lifecycle.
	 */
	public MingXingInfoAdapter(Activity context, ArrayList<MingXingInfoItem> dataList) {
		requestManager = Glide.with(context);
		this.context = context;
		init(context, dataList);
	}
	/**
	 * The fragment must already be attached, because init reads the window manager from
	 * getActivity().
	 */
	public MingXingInfoAdapter(MingXingFragment fragment, ArrayList<MingXingInfoItem> dataList) {
		requestManager = Glide.with(fragment);
		context = fragment.getActivity();
		init(context, dataList);
	}
	private void init(Activity context, ArrayList<MingXingInfoItem> dataList) {
		WindowManager wm = context.getWindowManager();
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		headBgW = outMetrics.widthPixels;
		// The int cast truncates, so 1080 / 1.5 gives 720 and 1000 / 1.5 gives 666.
		headBgH = (int)(headBgW / 1.5f);
		layoutInflater = LayoutInflater.from(context);
		// The list is kept by reference, so the caller's later edits show up on the next redraw.
		this.dataList = dataList;
	}
	public void pauseLoad() {
		if (requestManager != null) requestManager.pauseRequests();
	}
	public void resumeLoad() {
		if (requestManager != null) requestManager.resumeRequests();
	}
	@Override
	public int getViewTypeCount() {
		// AdapterView keeps one recycle pool per type, so every item type must fall in
		// 0..TYPE_COUNT-1.
		return MingXingQuanType.TYPE_COUNT;
	}
	
	@Override
	public int getItemViewType(int position) {
		MingXingInfoItem mingXingInfoItem = getItem(position);
		// Falls back to the base adapter's type only when getItem returns null.
		return mingXingInfoItem != null ? mingXingInfoItem.type : super.getItemViewType(position);
	}
	
	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public MingXingInfoItem getItem(int position) {
		// get throws for out-of-range positions; the result is null only when no list was given.
		return dataList != null ? dataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so the adapter offers no stable ids.
		return 0;
	}

	private class ViewHolderSelf {
		public ImageView headView;
		public TextView infoView;
		public ImageView arrowView;
		public TextView starView;
		public TextView fansNumView;
		public ImageView collectView;
	}
	private class ViewHolderQinMi {
		public ImageView qinMiHeadView;
		public TextView relationView;
		public TextView qinMiNameView;
		public TextView qinMiStarView;
		public TextView qinMiFansView;
		public TextView qinMiInfoView;
		public TextView petView;
	}
	private class ViewHoldeType {
		public TextView typeView;
	}
	private class ViewHolderNews {
		public ImageView newsImageView;
		public TextView newsFromView;
		public TextView newsTitleView;
		public TextView newsCollectView;
		public TextView newsTypeView;
	}
	/**
	 * Looks up the index string ("1" to "12") in the table by a linear scan and returns the
	 * matching name. Any other value, including null, returns an empty string.
	 */
	private String getStarSign(String starSignIndex) {
		String strTemp = "";
		String[][] arrInfo = {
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
			{"双鱼座","12"},
		};
		for (String[] strings : arrInfo) {
			if (strings[1].equals(starSignIndex)) {
				strTemp = strings[0];
				break;
			}
		}
		return strTemp;
	}
	
	/**
	 * Set by the most recent like tap and read by the handler when the reply arrives, so they
	 * always refer to the last row tapped.
	 */
	private MingXingSelfInfoItem mingXingSelfInfoItem;
	private MingXingLoveInfoItem mingXingLoveInfoItem;
	private ImageView petImageView;
	private TextView petTextView;
	
	/**
	 * Message what codes that tell a profile like reply (PET_ONE) from a relation like reply
	 * (PET_TWO).
	 */
	private final int PET_ONE = 100;
	private final int PET_TWO = 101;
	// Toggles the liked state of the clicked item once the like request succeeds
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == PET_ONE) {
				switch (msg.arg1) {
				case HttpConst.ACTION_SUCCESS:
					// The reply body is parsed as RootD, and only its code field decides whether
					// the state flips.
					String jsonStr = msg.obj.toString();
					Gson gson = new Gson();
					RootD rootD = gson.fromJson(jsonStr, RootD.class);
					if (rootD.code == ServerCode.SUCCESS) {
						// Liked (1) becomes 0 and shows ming_xing_collect, which matches the icon
						// mapping getView uses for an unliked item.
						if (mingXingSelfInfoItem.is_liked == 1) {
							mingXingSelfInfoItem.is_liked = 0;
							petImageView.setImageResource(R.drawable.ming_xing_collect);
						} else {
							mingXingSelfInfoItem.is_liked = 1;
							petImageView.setImageResource(R.drawable.ming_xing_uncollect);
						}
					}
					break;
				default:
					break;
				}
			} else if (msg.what == PET_TWO) {
				switch (msg.arg1) {
				case HttpConst.ACTION_SUCCESS:
					String jsonStr = msg.obj.toString();
					Gson gson = new Gson();
					RootD rootD = gson.fromJson(jsonStr, RootD.class);
					if (rootD.code == ServerCode.SUCCESS) {
						if (mingXingLoveInfoItem.loved.is_liked == 1) {
							mingXingLoveInfoItem.loved.is_liked = 0;
							// Same flip for relation rows: after the flip, liked shows pet_icon0
							// and unliked shows pet_icon1.
							petTextView.setBackgroundResource(R.drawable.pet_icon1);
						} else {
							mingXingLoveInfoItem.loved.is_liked = 1;
							petTextView.setBackgroundResource(R.drawable.pet_icon0);
						}
					}
					break;
				default:
					break;
				}
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		switch (type) {
		case MingXingQuanType.MING_XING_SELF: {
			ViewHolderSelf viewHolderSelf;
			if (convertView == null) {
				viewHolderSelf = new ViewHolderSelf();
				
				convertView = layoutInflater.inflate(R.layout.ming_xing_self_item, null);
				viewHolderSelf.headView = (ImageView)convertView.findViewById(R.id.headView);
				// The header is sized to the screen-derived width and height only when the row is
				// first inflated; recycled rows keep that size.
				ViewGroup.LayoutParams layoutParams = viewHolderSelf.headView.getLayoutParams();
				layoutParams.width = headBgW;
				layoutParams.height = headBgH;
				viewHolderSelf.headView.setLayoutParams(layoutParams);
				viewHolderSelf.infoView = (TextView)convertView.findViewById(R.id.mingXingInfoView);
				viewHolderSelf.arrowView = (ImageView)convertView.findViewById(R.id.arrowDownView);
				viewHolderSelf.starView = (TextView)convertView.findViewById(R.id.textViewStar);
				viewHolderSelf.fansNumView = (TextView)convertView.findViewById(R.id.fansNumView);
				viewHolderSelf.collectView = (ImageView)convertView.findViewById(R.id.collectView);
				convertView.setTag(viewHolderSelf);
			} else {
				viewHolderSelf = (ViewHolderSelf)convertView.getTag();
			}
			
			// The cast relies on MING_XING_SELF items being MingXingSelfInfoItem instances; it is
			// final so the click listeners capture this row's item.
			final MingXingSelfInfoItem mingXingSelfInfoItem = (MingXingSelfInfoItem)getItem(position);
			
			loadImg(viewHolderSelf.headView, mingXingSelfInfoItem.img_url);
			
			viewHolderSelf.infoView.setText(mingXingSelfInfoItem.desc);
			// Final copy of the holder so the anonymous listeners can reach this row's views.
			final ViewHolderSelf self = viewHolderSelf;
			
			String strTemp = getStarSign(mingXingSelfInfoItem.star_sign);
			// An index with no match gives an empty name, and then the star badge is hidden.
			if (strTemp.equals("")) {
				viewHolderSelf.starView.setVisibility(View.GONE);
			} else {
				viewHolderSelf.starView.setVisibility(View.VISIBLE);
				viewHolderSelf.starView.setText(strTemp);
			}
			
			// String concatenation turns the likes value into text for the fans count.
			viewHolderSelf.fansNumView.setText("" + mingXingSelfInfoItem.likes);
			
			// Expands or collapses the description; the tag keeps the current max line count
			viewHolderSelf.arrowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A view with no tag counts as the collapsed 3-line state, so the first tap
					// expands it.
					if (self.infoView.getTag() == null) {
						self.infoView.setTag(3);
					}
					if ((Integer)self.infoView.getTag() == 3) {
						self.infoView.setTag(Integer.MAX_VALUE);
						self.infoView.setMaxLines(Integer.MAX_VALUE);
						self.arrowView.setImageResource(R.drawable.arrow_up);
					} else {
						self.infoView.setTag(3);
						self.infoView.setMaxLines(3);
						// The ellipsis is set only when collapsing, so cut-off text ends with "…".
						self.infoView.setEllipsize(TextUtils.TruncateAt.END);
						self.arrowView.setImageResource(R.drawable.arrow_down);
					}
				}
			});
			viewHolderSelf.collectView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (JsApp.isLogin()) {
						// The target view and item are stored before sending, because the reply
						// handler updates whatever these fields hold when it runs.
						petImageView = self.collectView;
						MingXingInfoAdapter.this.mingXingSelfInfoItem = mingXingSelfInfoItem;
						ParamBody paramBody = new ParamBody();
						paramBody.addGetParam("userToken", JsApp.loginD.data.user_token);
						paramBody.addGetParam("uid", JsApp.loginD.data.uid);
						paramBody.addGetParam("id", mingXingSelfInfoItem.id);
						// The response comes back to handler as a PET_ONE message, with the status
						// in arg1 and the body in obj.
						OkHttpUtils.getInstance().getParamBody(handler, PET_ONE, 
								U.COLLECT, paramBody);
					} else {
						// When logged out no request is sent; ThirdLoginActivity is started from
						// the adapter's Activity instead.
						Intent intent = new Intent();
						intent.setClass(context, ThirdLoginActivity.class);
						context.startActivity(intent);
					}
				}
			});
			
			// The icon shows the current state: liked (1) shows ming_xing_uncollect and anything
			// else shows ming_xing_collect.
			if (mingXingSelfInfoItem.is_liked == 1) {
				viewHolderSelf.collectView.setImageResource(R.drawable.ming_xing_uncollect);
			} else {
				viewHolderSelf.collectView.setImageResource(R.drawable.ming_xing_collect);
			}
		}
			break;
		case MingXingQuanType.MING_XING_INTERVAL:
			// Divider rows are inflated fresh on every call; convertView is not reused here.
			convertView = layoutInflater.inflate(R.layout.ming_xing_line_interval, null);
			break;
		case MingXingQuanType.MING_XING_TYPE: {
			ViewHoldeType viewHoldeType;
			if (convertView == null) {
				viewHoldeType = new ViewHoldeType();
				convertView = layoutInflater.inflate(R.layout.ming_xing_type_item, null);
				viewHoldeType.typeView = (TextView)convertView.findViewById(R.id.typeTextView);
				convertView.setTag(viewHoldeType);
			} else {
				viewHoldeType = (ViewHoldeType)convertView.getTag();
			}
			// The cast relies on MING_XING_TYPE items being MingXingIntervalType instances.
			MingXingIntervalType mingXingIntervalType = (MingXingIntervalType)getItem(position);
			viewHoldeType.typeView.setText(mingXingIntervalType.title);
		}
			break;
		case MingXingQuanType.MING_XING_QIN_MI: {
			final ViewHolderQinMi viewHolderQinMi;
			if (convertView == null) {
				viewHolderQinMi = new ViewHolderQinMi();
				convertView = layoutInflater.inflate(R.layout.ming_xing_qin_mi_item, null);
				viewHolderQinMi.qinMiHeadView = (ImageView)convertView.findViewById(R.id.headView);
				viewHolderQinMi.relationView = (TextView)convertView.findViewById(R.id.relationView);
				viewHolderQinMi.qinMiNameView = (TextView)convertView.findViewById(R.id.qinMiNameView);
				viewHolderQinMi.qinMiStarView = (TextView)convertView.findViewById(R.id.constellationtitView);
				viewHolderQinMi.qinMiFansView = (TextView)convertView.findViewById(R.id.qinMinNumFansView);
				viewHolderQinMi.qinMiInfoView = (TextView)convertView.findViewById(R.id.qinMinInfoView);
				viewHolderQinMi.petView = (TextView)convertView.findViewById(R.id.petView);
				convertView.setTag(viewHolderQinMi);
			} else {
				viewHolderQinMi = (ViewHolderQinMi)convertView.getTag();
			}
			final MingXingLoveInfoItem mingXingLoveInfoItem = (MingXingLoveInfoItem)getItem(position);
			// The avatar is cropped by GlideCircleTransform and shows me_head until it loads.
			requestManager.load(mingXingLoveInfoItem.loved.header)
					  .placeholder(R.drawable.me_head)
					  .diskCacheStrategy(DiskCacheStrategy.ALL)
					  .transform(new GlideCircleTransform(context))
					  .crossFade()
					  .into(viewHolderQinMi.qinMiHeadView);
			viewHolderQinMi.relationView.setText(mingXingLoveInfoItem.loved.relation_title);
			viewHolderQinMi.qinMiNameView.setText(mingXingLoveInfoItem.loved.name);
			// An unknown index sets an empty text here, where the profile row hides its star view
			// instead.
			viewHolderQinMi.qinMiStarView.setText(getStarSign(mingXingLoveInfoItem.loved.star_sign));
			viewHolderQinMi.qinMiFansView.setText("" + mingXingLoveInfoItem.loved.likes);
			viewHolderQinMi.qinMiInfoView.setText(mingXingLoveInfoItem.loved.desc);
			
			viewHolderQinMi.petView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (JsApp.isLogin()) {
						// Same shared-field pattern as the profile row, but the reply is tagged
						// PET_TWO and touches the relation item.
						petTextView = viewHolderQinMi.petView;
						MingXingInfoAdapter.this.mingXingLoveInfoItem = mingXingLoveInfoItem;
						ParamBody paramBody = new ParamBody();
						paramBody.addGetParam("userToken", JsApp.loginD.data.user_token);
						paramBody.addGetParam("uid", JsApp.loginD.data.uid);
						paramBody.addGetParam("id", mingXingLoveInfoItem.loved.id);
						OkHttpUtils.getInstance().getParamBody(handler, PET_TWO, 
								U.COLLECT, paramBody);
					} else {
						Intent intent = new Intent();
						intent.setClass(context, ThirdLoginActivity.class);
						context.startActivity(intent);
					}
				}
			});
			
			// Liked (1) shows pet_icon0 and anything else shows pet_icon1, matching the handler's
			// flip.
			if (mingXingLoveInfoItem.loved.is_liked == 1) {
				viewHolderQinMi.petView.setBackgroundResource(R.drawable.pet_icon0);
			} else {
				viewHolderQinMi.petView.setBackgroundResource(R.drawable.pet_icon1);
			}
		}
			break;
		case MingXingQuanType.MING_XING_NEWS: {
			ViewHolderNews viewHolderNews;
			if (convertView == null) {
				viewHolderNews = new ViewHolderNews();
				convertView = layoutInflater.inflate(R.layout.ming_xing_news_item, null);
				viewHolderNews.newsImageView = (ImageView)convertView.findViewById(R.id.mingXingNewsHeadView);
				viewHolderNews.newsTitleView = (TextView)convertView.findViewById(R.id.mingXingNewsTitleView);
				viewHolderNews.newsFromView = (TextView)convertView.findViewById(R.id.mingXingNewsFromView);
				viewHolderNews.newsCollectView = (TextView)convertView.findViewById(R.id.mingXingCollectView);
				viewHolderNews.newsTypeView = (TextView)convertView.findViewById(R.id.mingXingNewsTypeView);
				convertView.setTag(viewHolderNews);
			} else {
				viewHolderNews = (ViewHolderNews)convertView.getTag();
			}
			// The cast relies on MING_XING_NEWS items being MingXingNewsItem instances with
			// news.data filled in.
			MingXingNewsItem mingXingNewsItem = (MingXingNewsItem)getItem(position);
			
			loadImg(viewHolderNews.newsImageView, mingXingNewsItem.news.data.image_url);
			
			viewHolderNews.newsFromView.setText(mingXingNewsItem.news.data.publisher);
			viewHolderNews.newsTitleView.setText(mingXingNewsItem.news.data.title);
			// The collect view shows the news view count; newsTypeView is not set in this method.
			viewHolderNews.newsCollectView.setText("" + mingXingNewsItem.news.data.view);
			
		}
			break;
		default:
			break;
		}
		// For an unknown type, the convertView passed in is returned unchanged.
		return convertView;
	}
	/**
	 * Shared loader for header and news images: it shows the default_img0 placeholder, caches on
	 * disk, and cross-fades when the image arrives.
	 */
	private void loadImg(ImageView imageView, String imgUrl) {
		requestManager.load(imgUrl)
				  .placeholder(R.drawable.default_img0)
				  .diskCacheStrategy(DiskCacheStrategy.ALL)
				  .crossFade()
				  .into(imageView);
	}
	
}
