/*
 * Shows the guide images in a ViewPager whose pages are inflated on demand; the start button on
 * the last page clears isFirstIn and moves to login.
 */
package com.galriza.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galriza.app.BaseActivity;
import com.galriza.app.R;
import com.gartenix.lib.util.ValueStorage;

/**
 * 首次启动的引导页，最后一页进入登录
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

	private static final int[] PAGES = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
		pager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as its key, so an identity check is
				// enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = getLayoutInflater().inflate(R.layout.page_guide, container, false);
				((ImageView) page.findViewById(R.id.iv_guide)).setImageResource(PAGES[position]);
				View start = page.findViewById(R.id.btn_start);
				// With three images, only position 2 shows the start button.
				start.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
				start.setOnClickListener(GuideActivity.this);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Pages the pager discards are removed from the container, so only nearby pages
				// stay inflated.
				container.removeView((View) object);
			}
		});
	}

	@Override
	public void onClick(View v) {
		ValueStorage.put("isFirstIn", false);
		startActivity(new Intent(this, LoginActivity.class));
		// Finishing keeps back navigation from returning to the guide.
		finish();
	}
}
