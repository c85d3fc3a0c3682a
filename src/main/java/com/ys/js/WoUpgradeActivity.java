/*
 * Level screen that fetches a list of items for the logged-in user and shows each one in a
 * ListView row. onCreate wires the adapter to dataList and calls getData, which sends uid and
 * userToken as a GET request. The handler parses a successful reply, and upUi appends its items to
 * the same list the adapter holds before notifying it.
 */
package com.ys.js;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ys.data.RhsjD;
import com.ys.http.HttpConst;
import com.ys.http.OkHttpUtils;
import com.ys.http.ParamBody;
import com.ys.url.ServerCode;
import com.ys.url.U;

import java.util.ArrayList;

/** 我页面：等级**/
public class WoUpgradeActivity extends UMengActivity {
	private ArrayList<RhsjD.Item> dataList = new ArrayList<RhsjD.Item>();
	private ListView listView = null;
	private UpgradeAdapter upgradeAdapter = null;
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Only arg1 is checked because this screen sends a single request; any result other
			// than ACTION_SUCCESS, or a reply whose code is not SUCCESS, leaves the list as it is.
			switch (msg.arg1) {
			case HttpConst.ACTION_SUCCESS: {
				String str = msg.obj.toString();
				Gson gson = new Gson();
				RhsjD rhsjD = gson.fromJson(str, RhsjD.class);
				if (rhsjD.code == ServerCode.SUCCESS) {
					upUi(rhsjD);
				}
			}
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wo_upgrade_layout);
		TextView titleView = (TextView) findViewById(R.id.titleView);
		titleView.setText(getResources().getString(R.string.SzUpgrade));
		TextView rightTextView = (TextView) findViewById(R.id.rightTextView);
		rightTextView.setVisibility(View.INVISIBLE);
		ImageView backImageView = (ImageView) findViewById(R.id.backView);
		backImageView.setOnClickListener(onClickListener);

		// The adapter receives dataList itself, so items added in upUi show up after
		// notifyDataSetChanged without passing a new list.
		upgradeAdapter = new UpgradeAdapter(this, dataList);
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(upgradeAdapter);

		getData();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backView:
				finish();
				break;
			}
		}
	};

	private void getData() {
		ParamBody paramBody = new ParamBody();
		paramBody.addGetParam("uid", JsApp.loginD.data.uid);
		paramBody.addGetParam("userToken", JsApp.loginD.data.user_token);
		OkHttpUtils.getInstance().getParamBody(handler,
				U.RUSJ, paramBody);
	}

	/**
	 * Appends without clearing; getData runs only from onCreate, so the list is filled once per
	 * activity instance.
	 */
	private void upUi(RhsjD rhsj) {
		for (int i = 0; i < rhsj.data.size(); i++) {
			dataList.add(rhsj.data.get(i));
		}
		upgradeAdapter.notifyDataSetChanged();
	}

	private class UpgradeAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater = null;
		private ArrayList<RhsjD.Item> dataList = null;
		private WoUpgradeActivity context = null;

		public UpgradeAdapter(WoUpgradeActivity context,
				ArrayList<RhsjD.Item> dataList) {
			this.layoutInflater = LayoutInflater.from(context);
			this.dataList = dataList;
			this.context = context;
		}

		@Override
		public int getCount() {
			return dataList != null ? dataList.size() : 0;
		}

		@Override
		public RhsjD.Item getItem(int position) {
			return dataList != null ? dataList.get(position) : null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			// A recycled row brings its ViewHolder in the tag, so findViewById runs only when a
			// row is first inflated.
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.wo_upgrade_item, null);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.title);
				viewHolder.thing = (TextView) convertView
						.findViewById(R.id.thing);
				viewHolder.thingIntroduction = (TextView) convertView
						.findViewById(R.id.thingIntroduction);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.title.setText(getItem(position).title);
			// The second line is exp and lebe joined by one space.
			viewHolder.thing.setText(getItem(position).exp + " " + getItem(position).lebe);
			viewHolder.thingIntroduction.setText(getItem(position).desc);
			return convertView;
		}
	}

	/**
	 * Holds one row's three text views and is stored as that row's tag.
	 */
	private class ViewHolder {
		private TextView title;
		private TextView thing;
		private TextView thingIntroduction;
	}
}
