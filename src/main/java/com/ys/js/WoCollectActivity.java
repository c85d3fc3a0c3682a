/*
 * Shows the user's collections in two tabs, each backed by a fragment placed in contentLayout.
 * onCreate binds the tab views and shows WoCollectFrgment0. A click on the other tab updates tab,
 * restyles the headers through resetTab and replaces the fragment with a new instance. Clicking
 * the tab that is already selected does nothing.
 */
package com.ys.js;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 *
 *@ClassName: WoCollectActivity
 *@Comment: 我的收藏界面
 *
 */
public class WoCollectActivity extends JsFragmentActivity
{
	/**
	 * 
	 * @Override
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 *
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wo_collect_layout);
		
		ImageView backView=(ImageView)findViewById(R.id.backView);
		backView.setOnClickListener(onClickListener);
		
		tabLayoutArr[0]=(RelativeLayout)findViewById(R.id.tabLayout0);
		tabLayoutArr[0].setOnClickListener(onClickListener);
		
		tabLayoutArr[1]=(RelativeLayout)findViewById(R.id.tabLayout1);
		tabLayoutArr[1].setOnClickListener(onClickListener);
		
		titleView[0]=(TextView)findViewById(R.id.titleView0);
		titleView[1]=(TextView)findViewById(R.id.titleView1);
		
		lineView[0]=(TextView)findViewById(R.id.redLineView0);
		lineView[1]=(TextView)findViewById(R.id.redLineView1);
		
		FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
		WoCollectFrgment0 woCollectFrgment0=new WoCollectFrgment0();
		// Tab 0 is shown first to match the initial value of tab; resetTab is not called here, so
		// the first styling comes from the layout.
		fragmentTransaction.replace(R.id.contentLayout, woCollectFrgment0);
		// commitAllowingStateLoss commits even after state has been saved, accepting that the
		// change may be lost if the activity is restored.
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	private View.OnClickListener onClickListener=new View.OnClickListener()
	{
		
		/**
		 * 点击相应控件事件处理
		 */
		@Override
		public void onClick(View view)
		{
			switch(view.getId())
			{
			case R.id.backView:
				finish();
				break;
				
			case R.id.tabLayout0:
				if(tab!=0)
				{
					tab=0;
					// tab must be updated before resetTab, which highlights titleView[tab] and
					// lineView[tab].
					resetTab();
					FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
					WoCollectFrgment0 woCollectFrgment0=new WoCollectFrgment0();
					fragmentTransaction.replace(R.id.contentLayout, woCollectFrgment0);
					fragmentTransaction.commitAllowingStateLoss();
				}
				
				break;
				
			case R.id.tabLayout1:
				if(tab!=1)
				{
					tab=1;
					resetTab();
					FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
					WoCollectFrgment1 woCollectFrgment1=new WoCollectFrgment1();
					fragmentTransaction.replace(R.id.contentLayout, woCollectFrgment1);
					fragmentTransaction.commitAllowingStateLoss();
				}
				
				break;
				
			}
		}
		
	};
	
	/**
	 * Arrays of size 2 indexed by tab; another tab would need larger arrays and a new click case.
	 */
	private RelativeLayout[] tabLayoutArr=new RelativeLayout[2];
	private TextView[] titleView=new TextView[2];
	private TextView[] lineView=new TextView[2];
	
	private int tab=0;
	
	/**
	 * 重置所有标签样式，并高亮当前选中的标签
	 */
	private void resetTab()
	{
		// Greys every title and hides every red line, then highlights only the selected tab; e.g.
		// tab=1 leaves titleView[0] in color3 and shows lineView[1].
		for(int i=0;i<titleView.length;i++)
		{
			titleView[i].setTextColor(getResources().getColor(R.color.color3));
			lineView[i].setVisibility(View.INVISIBLE);
		}
		
		titleView[tab].setTextColor(getResources().getColor(R.color.color1));
		lineView[tab].setVisibility(View.VISIBLE);
	}
}
