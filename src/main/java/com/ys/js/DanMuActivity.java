/*
 * Shows a paged list of danmu for the news item whose id arrives in the intent extra "ID", and
 * lets a logged-in user post, reply to, report and vote on entries. Each server request sends its
 * reply to the shared handler, tagged by a what code: 0 for a list page, 1 for posting, 2 for a
 * report and 3 for a vote. The handler parses the JSON with Gson and updates mData, which the
 * adapter renders. Scrolling to the footer, pull-to-refresh and a successful post all go through
 * getDanmuList, which uses pageIndex and tId, so those fields must be set before any list request
 * is made.
 */
package com.ys.js;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.ys.data.DanMuD;
import com.ys.data.RootD;
import com.ys.http.HttpConst;
import com.ys.http.OkHttpUtils;
import com.ys.http.ParamBody;
import com.ys.tools.T;
import com.ys.url.ServerCode;
import com.ys.url.U;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The list, the input box and the popup all share mData, huiFuId and pageIndex. The handler runs
 * on the main thread, so these fields are only changed there.
 */
public class DanMuActivity extends UMengActivity {

	private ListView mListView = null;
	/**
	 * Read from the intent extra "TID", defaulting to -1, and sent as "tid" with every list and
	 * post request.
	 */
	private int tId = -1;
	/**
	 * Holds every page loaded so far, in arrival order. Adapter positions index into it directly
	 * because the list has no header views.
	 */
	private List<DanMuD.DanMu> mData = new ArrayList<DanMuD.DanMu>();
	private DanMuAdapter mAdapter = null;
	private String mNewsId;
	private EditText mEditView = null;
	private TextView mSend = null;
	public RequestManager mRequestManager = null;
	/**
	 * Id of the entry whose vote request is pending. The what==3 handler uses it to find which
	 * item to toggle, so a second tap before the reply arrives overwrites it.
	 */
	private int zanId = -1;
	/**
	 * Sent as "pid" when posting. It is set by the reply actions and reset to 0 on any
	 * scroll-state change and when the keyboard closes.
	 */
	private int huiFuId = 0; // 如果不是回复别人,就是等于0,默认不是回复别人的
	private SwipeRefreshLayout swipeRefreshLayout = null;

	private View footView = null;
	/**
	 * True from the moment the footer is shown for a next-page load until the what==0 reply
	 * arrives. It keeps repeated idle events at the bottom from queuing more page requests.
	 */
	private boolean isAddFootView = false;
	/**
	 * The list's scroll offsets, saved when the bottom is reached and restored once the page reply
	 * hides the footer.
	 */
	private int scrolledX = 0;
	private int scrolledY = 0;
	/**
	 * Next page to request. It starts at 1, goes up only after a successful list reply, and is
	 * reset to 1 by refresh and after a successful post.
	 */
	private int pageIndex = 1; // 获取数据的页数

	/**
	 * Visible while the root layout's bottom differs from its first recorded value, and hidden
	 * again when it returns to that value.
	 */
	private TextView maskView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.danmuactivity);

		maskView = (TextView) findViewById(R.id.maskView);

		mEditView = (EditText) findViewById(R.id.danmuActivity_editView);
		mSend = (TextView) findViewById(R.id.danmu_send);
		// The send button and the Enter key run the same checks: empty text only shows a toast,
		// and a user who is not logged in is sent to ThirdLoginActivity with the text left in
		// place.
		mSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String content = mEditView.getText().toString();

				if (TextUtils.isEmpty(content)) {
					Toast.makeText(DanMuActivity.this, "请输入弹幕信息!", Toast.LENGTH_SHORT).show();
				} else {
					if (!JsApp.isLogin()) {
						// 如果没有登录，就跳转到登录界面
						Intent intent = new Intent(DanMuActivity.this, ThirdLoginActivity.class);
						startActivity(intent);
					} else {
						// 提交弹幕
						T.showLog(mEditView.getText().toString());

						submitDanmu(mNewsId, content, huiFuId);
						// The box is cleared right after the request is dispatched, so the typed
						// text is gone even if the post later fails.
						mEditView.setText("");
					}
				}
			}
		});
		// Only the ACTION_DOWN of Enter is consumed. Other keys and the key-up return false and
		// keep their normal handling.
		mEditView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
					// Perform action on key press
					String content = mEditView.getText().toString();

					if (TextUtils.isEmpty(content)) {
						Toast.makeText(DanMuActivity.this, "请输入弹幕信息!", Toast.LENGTH_SHORT).show();
					} else {
						if (!JsApp.isLogin()) {
							// 如果没有登录，就跳转到登录界面
							Intent intent = new Intent(DanMuActivity.this, ThirdLoginActivity.class);
							startActivity(intent);
						} else {
							// 提交弹幕
							T.showLog(mEditView.getText().toString());

							submitDanmu(mNewsId, content, huiFuId);
							mEditView.setText("");
						}
					}
					return true;
				}
				return false;
			}
		});


		// Glide requests are tied to this activity's lifecycle. The same manager is paused and
		// resumed by the scroll listener and used by the adapter.
		mRequestManager = Glide.with(this);

		mListView = (ListView) findViewById(R.id.danmu_listView);
		FrameLayout footLayout = new FrameLayout(this);
		footView = LayoutInflater.from(this).inflate(R.layout.list_foot_layout, null);
		footView.setVisibility(View.GONE);
		footLayout.addView(footView);
		// The footer is wrapped in a FrameLayout so the inner view can be hidden with GONE while
		// the wrapper stays in the list. The footer takes position mData.size(), which is why item
		// clicks at or past that index are ignored.
		mListView.addFooterView(footLayout);

		mAdapter = new DanMuAdapter(DanMuActivity.this);
		mListView.setAdapter(mAdapter);
		// A missing extra gives null, which is then sent as the "id" and "nid" parameter.
		mNewsId = getIntent().getStringExtra("ID"); // 获取新闻的id
		tId = getIntent().getIntExtra("TID", -1);

		// 左上角的返回键
		findViewById(R.id.backView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 标题
		((TextView) findViewById(R.id.titleView)).setText("查看弹幕");

		// 隐藏右侧的文字
		((TextView) findViewById(R.id.rightTextView)).setVisibility(View.INVISIBLE);

		// 获取弹幕的列表
		getDanmuList(mNewsId);


		// listView的点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 收起软键盘
				T.closeSoftKeyBoard(DanMuActivity.this);

				// 点击底部加载视图时没有对应的弹幕
				if (position >= mData.size()) {
					return;
				}

				// 点击的时候,弹出popWindow
				openPoP(mData.get(position));
			}
		});

		// 获取新加载更多的，如果显示底部,就自动显示加载下一页数据
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll-state change drops a pending reply target, so the next send is a
				// plain post.
				huiFuId = 0;

				//关闭提示信息
				T.closeProgressDialog();

				// Image loads are paused during fling and touch scrolling and resumed once the
				// list is idle.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					mRequestManager.resumeRequests();

					// getCount includes the footer, so this holds only when the footer row itself
					// is the last visible position.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (!isAddFootView) {
							isAddFootView = true;
							footView.setVisibility(View.VISIBLE);
							mListView.setSelection(mData.size());

							// The next page is fetched after 750 ms, so the footer is visible
							// before the request starts. The request uses whatever pageIndex holds
							// when the runnable runs.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									// 执行获取下一页数据,获取成功才将页数pageIndex + 1
									getDanmuList(mNewsId);
									handler.removeCallbacks(this);
								}
							}, 750);

						}

						scrolledX = mListView.getScrollX();
						scrolledY = mListView.getScrollY();
					}
				} else {
					// Covers both SCROLL_STATE_TOUCH_SCROLL and SCROLL_STATE_FLING.
					mRequestManager.pauseRequests();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		// 下拉刷新时数据
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
		// A refresh empties the list and reloads page 1. The spinner is stopped by the what==0
		// branch whether that request succeeds or fails.
		swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

		//监听是否隐藏掉软键盘的根布局
		RelativeLayout rootView = (RelativeLayout) findViewById(R.id.danmuactivity_rootView);
		// Watches the root layout's height changes to tell when the soft keyboard opens or closes
		// (see onLayoutChangeListener).
		rootView.addOnLayoutChangeListener(onLayoutChangeListener);

	}

	// 提交弹幕的信息,pid为被回复弹幕的id
	private void submitDanmu(String newsId, String content, int pid) {
		// Content fields go in the POST body, while uid and userToken are added as query
		// parameters. JsApp.loginD must already hold a login, which each caller checks first.
		ParamBody paramBody = new ParamBody();
		paramBody.addPostParam("nid", newsId);
		paramBody.addPostParam("pid", pid);
		paramBody.addPostParam("tid", this.tId);
		paramBody.addPostParam("content", content);

		paramBody.addGetParam("uid", JsApp.loginD.data.uid);
		paramBody.addGetParam("userToken", JsApp.loginD.data.user_token);
		// The reply comes back as what==1, and the progress dialog opened below is closed in each
		// arm of that branch.
		OkHttpUtils.getInstance().postParamBody(handler, 1, U.XBG_SUBMIT_DANMU, paramBody);

		// 提交的时候显示进度对话框
		T.openProgressDialog(this);
	}

	// 获取弹幕列表
	private void getDanmuList(String id) {
		// "p" carries pageIndex, for example 2 after one successful load.
		ParamBody paramBody = new ParamBody();
		paramBody.addGetParam("id", id);
		paramBody.addGetParam("tid", this.tId);
		paramBody.addGetParam("p", pageIndex);
		// Guests can read the list without credentials. The user's id and token are added only
		// when logged in.
		if (JsApp.isLogin()) {
			paramBody.addGetParam("uid", JsApp.loginD.data.uid);
			paramBody.addGetParam("userToken", JsApp.loginD.data.user_token);
		}
		OkHttpUtils.getInstance().getParamBody(handler, 0, U.XBG_DANMU_LIST, paramBody);
	}

	// 下拉刷新数据
	private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// The page counter is reset and the old rows are cleared before fetching, so page 1
			// replaces the list rather than being appended.
			pageIndex = 1;
			mData.clear();
			mAdapter.notifyDataSetChanged();
			getDanmuList(mNewsId);
		}
	};

	/**
	 * Returning false lets Handler's own handleMessage run as well, which does nothing here. The
	 * four what codes match the ones passed to OkHttpUtils by the request methods.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Cleanup runs before the result check so the spinner and footer are reset even after
			// a failed request.
			if (msg.what == 0) {
				if (swipeRefreshLayout.isRefreshing()) {
					swipeRefreshLayout.setRefreshing(false);
				}
				if (isAddFootView) {
					isAddFootView = false;
					footView.setVisibility(View.GONE);
					mListView.scrollTo(scrolledX, scrolledY);
				}

				// A successful reply appends its rows and advances the page. For example, a page-1
				// reply with code SUCCESS leaves pageIndex at 2. A non-SUCCESS code changes
				// nothing and shows no message.
				switch (msg.arg1) {
					case HttpConst.ACTION_SUCCESS:
						String str = msg.obj.toString();
						if (str != null) {
							Gson gson = new Gson();
							DanMuD danMuD = gson.fromJson(str, DanMuD.class);
							if (danMuD.code == ServerCode.SUCCESS) {
								pageIndex++;
								mData.addAll(danMuD.data);
								mAdapter.notifyDataSetChanged();
							}
						}
						break;

					case HttpConst.ACTION_FAIL:
						Toast.makeText(DanMuActivity.this, R.string.getDataFail, Toast.LENGTH_SHORT).show();
						break;

					default:
						break;
				}
			} else if (msg.what == 1) {
				// A successful post reloads from page 1, so the new entry shows up in the list
				// from the server. A failure shows the server's info text instead.
				switch (msg.arg1) {
					case HttpConst.ACTION_SUCCESS:
						T.closeProgressDialog();
						String str = msg.obj.toString();
						Gson gson = new Gson();
						RootD result = gson.fromJson(str, RootD.class);
						if (result.code == ServerCode.SUCCESS) {
							// 既然已经提交弹幕,那么就从第一页重新获取弹幕列表
							pageIndex = 1;
							mData.clear();
							mAdapter.notifyDataSetChanged();
							getDanmuList(mNewsId);
							Toast.makeText(DanMuActivity.this, "弹幕发送成功!", Toast.LENGTH_SHORT).show();

						} else {
							Toast.makeText(DanMuActivity.this, result.info, Toast.LENGTH_SHORT).show();
						}
						break;

					case HttpConst.ACTION_FAIL:
						Toast.makeText(DanMuActivity.this, "网络异常!", Toast.LENGTH_SHORT).show();
						T.closeProgressDialog();
						break;

					default:
						T.closeProgressDialog();
						break;
				}
			} else if (msg.what == 2) {
				// Report replies only show a toast and close the progress dialog, without changing
				// the list.
				switch (msg.arg1) {
					case HttpConst.ACTION_SUCCESS:
						T.closeProgressDialog();
						String str = msg.obj.toString();
						Gson gson = new Gson();
						RootD result = gson.fromJson(str, RootD.class);
						if (result.code == ServerCode.SUCCESS) {
							Toast.makeText(DanMuActivity.this, "举报成功!", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(DanMuActivity.this, result.info, Toast.LENGTH_SHORT).show();
						}
						break;

					case HttpConst.ACTION_FAIL:
						Toast.makeText(DanMuActivity.this, "举报失败,网络出现问题!", Toast.LENGTH_SHORT).show();
						T.closeProgressDialog();
						break;

					default:
						T.closeProgressDialog();
						break;
				}
			} else if (msg.what == 3) {
				// On success, the first item whose id equals zanId is flipped locally with no
				// reload. is_voted 1 with 5 votes becomes 0 with 4, and is_voted 0 with 5 becomes
				// 1 with 6.
				switch (msg.arg1) {
					case HttpConst.ACTION_SUCCESS:
						T.closeProgressDialog();
						String str = msg.obj.toString();
						Gson gson = new Gson();
						RootD result = gson.fromJson(str, RootD.class);
						if (result.code == ServerCode.SUCCESS) {
							Toast.makeText(DanMuActivity.this, "操作成功!", Toast.LENGTH_SHORT).show();
							for (int i = 0; i < mData.size(); i++) {
								if (zanId == mData.get(i).id) {
									if (mData.get(i).is_voted == 1) { // 原来为已点赞
										mData.get(i).is_voted = 0; // 改为未点赞
										mData.get(i).votes_number--;
									} else {
										mData.get(i).is_voted = 1; // 原来为未点赞
										mData.get(i).votes_number++;
									}
									break;
								}
							}
							// The adapter is refreshed even if no item matched zanId, for example
							// when the list was cleared while the vote was pending.
							mAdapter.notifyDataSetChanged();

						} else {
							Toast.makeText(DanMuActivity.this, result.info, Toast.LENGTH_SHORT).show();
						}
						break;

					case HttpConst.ACTION_FAIL:
						Toast.makeText(DanMuActivity.this, "操作失败,网络出现问题!", Toast.LENGTH_SHORT).show();
						T.closeProgressDialog();
						break;

					default:
						T.closeProgressDialog();
						break;
				}
			}
			return false;
		}
	});

	// listView的点击事件的函数
	private void openPoP(final DanMuD.DanMu data) {
		// 设置弹出框的样式
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Each tap inflates a new full-screen popup from the bottom. All four of its click targets
		// dismiss it before doing anything else.
		View view = inflater.inflate(R.layout.danmu_click_choose, null);
		// 创建popup
		final PopupWindow popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		// 使其聚集
		popupWindow.setFocusable(true);
		// 设置动画
		popupWindow.setAnimationStyle(R.style.popAnimStyle);
		// 从底部显示
		popupWindow.showAtLocation((View)findViewById(R.id.danmuactivity_rootView), Gravity.BOTTOM, 0, 0);

		LinearLayout huifu = (LinearLayout) view.findViewById(R.id.danm_choose_huifu);
		LinearLayout jubao = (LinearLayout) view.findViewById(R.id.danm_choose_jubao);
		LinearLayout cancel = (LinearLayout) view.findViewById(R.id.danm_choose_cancel);

		huifu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// The reply action sets the same state as the row's reply icon: a hint naming the
				// user, huiFuId set to this entry's id, and focus with the keyboard opened.
				if (JsApp.isLogin()) {
					String hintStr = "回复" + data.user_name;
					mEditView.setHint(hintStr);
					huiFuId = data.id;
					mEditView.requestFocus();
					T.openSoftKeyBoard(DanMuActivity.this);
				} else {
					Intent intent = new Intent(DanMuActivity.this, ThirdLoginActivity.class);
					startActivity(intent);
				}
			}
		});
		jubao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (JsApp.isLogin()) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(DanMuActivity.this);

					builder.setTitle("提示");
					builder.setMessage("此条消息违法或者包含其它让人不能容忍的内容,收到举报后,会在24小时内处理.");


					// The report request is sent only after the user confirms the dialog. The
					// cancel button just closes it.
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							juBaoDanmu(data.id); // 弹幕举报
							dialog.cancel();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					builder.show();
				} else {
					Intent intent = new Intent(DanMuActivity.this, ThirdLoginActivity.class);
					startActivity(intent);
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		// Tapping this area of the full-screen popup also dismisses it.
		LinearLayout selectHeadLayout = (LinearLayout) view.findViewById(R.id.selectHeadLayout);
		selectHeadLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});


		//监听返回键
		popupWindow.getContentView().setFocusable(true);
		// The content view must be focusable in touch mode to receive key events. Back then
		// dismisses the popup, and returning false lets the event continue.
		popupWindow.getContentView().setFocusableInTouchMode(true);
		popupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					popupWindow.dismiss();
					return false;
				}
				return false;
			}
		});
	}

	// 格式化时间
	private String formatToTimeStr(String str) {
		// The input is seconds since the epoch, so it is multiplied by 1000 to get milliseconds.
		// For example, "1500000000" becomes 1500000000000. Output follows the device's default
		// time zone, and a non-numeric string throws NumberFormatException.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Long time = Long.valueOf(str) * 1000;
		return formatter.format(time);
	}

	/**
	 * Caches a row's child views on its tag, so a recycled row skips the findViewById calls.
	 */
	private static class ViewHolder {
		public ImageView danmu_item_head;
		public TextView danmu_item_name, danmu_item_zanNum, danmu_item_time, danmu_item_content; // 姓名，点赞数，时间，内容
		public LinearLayout danmu_itme_child; // 内部
		public TextView danmu_item_child_nameAndTime, danmu_item_child_content; // 姓名+时间，弹幕内容
		public ImageView zan, danmu_item_huifu; // 赞，回复
	}

	// listView的适配器
	public class DanMuAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;


		public DanMuAdapter(DanMuActivity context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// getItem has no bounds check, so any position passed to it must be below getCount.
			if (mData != null) {
				return mData.size();
			}
			return 0;
		}

		@Override
		public DanMuD.DanMu getItem(int position) {
			if (mData != null) {
				return mData.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every bind resets text, the vote icon, listeners and the reply
			// block's visibility. Otherwise a reused row would keep the previous item's state.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.danmu_item, null);

				viewHolder.danmu_item_head = (ImageView) convertView.findViewById(R.id.danmu_item_head);
				viewHolder.danmu_item_name = (TextView) convertView.findViewById(R.id.danmu_item_name);
				viewHolder.danmu_item_zanNum = (TextView) convertView.findViewById(R.id.danmu_item_zanNum);
				viewHolder.danmu_item_time = (TextView) convertView.findViewById(R.id.danmu_item_time);
				viewHolder.danmu_item_content = (TextView) convertView.findViewById(R.id.danmu_item_content);

				viewHolder.danmu_itme_child = (LinearLayout) convertView.findViewById(R.id.danmu_itme_child);
				viewHolder.danmu_item_child_nameAndTime = (TextView) convertView.findViewById(R.id.danmu_item_child_nameAndTime);
				viewHolder.danmu_item_child_content = (TextView) convertView.findViewById(R.id.danmu_item_child_content);

				viewHolder.zan = (ImageView) convertView.findViewById(R.id.danmu_item_zan);
				viewHolder.danmu_item_huifu = (ImageView) convertView.findViewById(R.id.danmu_item_huifu);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The avatar loads with a placeholder, full disk caching and a circular transform. The
			// request is tied to the activity's shared RequestManager.
			mRequestManager.load(this.getItem(position).user_header)
					.placeholder(R.drawable.me_head)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.transform(new GlideCircleTransform(DanMuActivity.this))
					.crossFade()
					.into(viewHolder.danmu_item_head);

			final DanMuD.DanMu item = this.getItem(position);
			viewHolder.danmu_item_name.setText(item.user_name); // 设置用户名
			viewHolder.danmu_item_zanNum.setText(item.votes_number + ""); // 弹幕点赞数
			viewHolder.danmu_item_time.setText(formatToTimeStr(item.publish_time)); // 弹幕时间
			viewHolder.danmu_item_content.setText(item.content); // 弹幕的内容

			// 是否被点赞过
			if (this.getItem(position).is_voted == 1) { // 已点赞
				viewHolder.zan.setImageResource(R.drawable.zan_selected);
			} else {
				viewHolder.zan.setImageResource(R.drawable.zan_unselect);
			}

			// 点击弹幕的赞
			viewHolder.zan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The vote request carries this row's id. The icon is not changed here and
					// only updates after the what==3 reply toggles the item.
					if (JsApp.isLogin()) {
						zanDanmu(DanMuAdapter.this.getItem(position).id);
					} else {
						Intent intent = new Intent(DanMuActivity.this, ThirdLoginActivity.class);
						startActivity(intent);
					}
				}
			});

			// 点击弹幕的回复
			viewHolder.danmu_item_huifu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The reply icon on the row does the same as the popup's reply action,
					// including sending guests to the login screen.
					if (JsApp.isLogin()) {
						String hintStr = "回复" + item.user_name;
						mEditView.setHint(hintStr);
						huiFuId = DanMuAdapter.this.getItem(position).id;
						mEditView.requestFocus();
						T.openSoftKeyBoard(DanMuActivity.this);
					} else {
						Intent intent = new Intent(DanMuActivity.this, ThirdLoginActivity.class);
						startActivity(intent);
					}
				}
			});

			// pInfo describes the entry being replied to. Its name and time are joined by one
			// space and its time is shown as received, without formatTimeStr.
			if (this.getItem(position).pInfo != null) {
				viewHolder.danmu_itme_child.setVisibility(View.VISIBLE);
				viewHolder.danmu_item_child_nameAndTime.setText(item.pInfo.user_name + " " + item.pInfo.publish_time); // 设置姓名加上时间
				viewHolder.danmu_item_child_content.setText(item.pInfo.content + ""); // 被回复弹幕的内容

			} else {
				viewHolder.danmu_itme_child.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	// 举报弹幕
	private void juBaoDanmu(int danmuId) {
		ParamBody paramBody = new ParamBody();
		paramBody.addGetParam("uid", JsApp.loginD.data.uid);
		paramBody.addGetParam("userToken", JsApp.loginD.data.user_token);
		paramBody.addGetParam("id", danmuId);
		OkHttpUtils.getInstance().getParamBody(handler, 2, U.XBG_DANMU_JUBAO, paramBody);

		// 提交的时候显示进度对话框
		T.openProgressDialog(this);
	}

	// 点赞弹幕
	private void zanDanmu(int danmuId) {
		// Saved before sending so the what==3 handler can find the item to flip.
		zanId = danmuId;

		ParamBody paramBody = new ParamBody();
		paramBody.addGetParam("uid", JsApp.loginD.data.uid);
		paramBody.addGetParam("userToken", JsApp.loginD.data.user_token);
		paramBody.addGetParam("id", danmuId);
		OkHttpUtils.getInstance().getParamBody(handler, 3, U.XBG_DANMU_ZAN, paramBody);

		// 提交的时候显示进度对话框
		T.openProgressDialog(this);
	}

	/**
	 * The root layout's first recorded bottom, taken as its height with the keyboard closed. A
	 * value of 0 means nothing has been recorded yet.
	 */
	private int tempBottom = 0;

	private View.OnLayoutChangeListener onLayoutChangeListener = new View.OnLayoutChangeListener() {

		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			// The first change only records oldBottom. After that, matching that bottom means the
			// keyboard has closed, which clears the reply target and hint and hides the mask. Any
			// other bottom is treated as the keyboard being open and shows the mask.
			if (tempBottom == 0) {
				tempBottom = oldBottom;
			} else if (tempBottom == bottom) {
				// 软键盘收起后恢复为普通弹幕
				huiFuId = 0;
				mEditView.setHint("弹幕 biu biu biu");
				maskView.setVisibility(View.INVISIBLE);

			} else {
				maskView.setVisibility(View.VISIBLE);
			}

		}
	};

}
