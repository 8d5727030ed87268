/*
 * Builds a swipeable showroom activity with one page per entry in ConfigManager.pics, each
 * inflated from the same layout and filled from parallel ConfigManager arrays, then handed to a
 * ViewPagerAdapter. A row of dot images mirrors the current page. Swiping reaches onPageSelected
 * and tapping a dot reaches onClick, and both go through setCurDot, which keeps currentIndex and
 * the single disabled dot in step. Pages 1 to 5 also get three thumbnail images that each swap a
 * caption pair with animations. The pages, the pager, the listener registration and the dots are
 * set up in that order inside onCreate.
 */
package tw.com.valtanex.mobile.widget;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tw.com.valtanex.mobile.calendar.cs.ApplicationTools;
import tw.com.valtanex.mobile.calendar.cs.R;
import tw.com.valtanex.mobile.calendar.cs.config.ConfigManager;

/**
 * The activity is itself the click listener for every dot and the page change listener for the
 * pager, so both kinds of navigation arrive at this one object.
 */
public class ShowroomViewPager extends Activity implements OnClickListener,
		OnPageChangeListener {

	private ViewPager mViewPager;
	private ViewPagerAdapter mAdapter;
	/**
	 * Pages in display order; index i matches ConfigManager.pics[i] and dots[i].
	 */
	private List<View> views;
	/**
	 * One dot per page, taken from the children of the layout ll; the dot that is disabled marks
	 * the current page.
	 */
	private ImageView[] dots;
	/**
	 * Position of the currently disabled dot; only initDots and setCurDot write it.
	 */
	private int currentIndex;

	private ActionBar actionBar;
	private LayoutInflater inflater;
	/**
	 * Built at field initialisation with this activity as its argument; only the thumbnail click
	 * handlers use it, to run their animations.
	 */
	private ApplicationTools myApplicationTools = new ApplicationTools(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showroomviewpager);

		actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle("展示車間");
		actionBar.setDisplayHomeAsUpEnabled(true);

		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		views = new ArrayList<View>();
		// titleArray and messageArray are indexed with the same i, so each must hold at least
		// pics.length entries or this loop throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < ConfigManager.pics.length; i++) {
			// Inflated with no parent, so the page is not attached anywhere here; it is only
			// collected into views for the adapter.
			View PortalView = inflater.inflate(R.layout.showroom, null);

			TextView title = (TextView) PortalView
					.findViewById(R.id.TitleTextView);
			TextView message = (TextView) PortalView
					.findViewById(R.id.MessageTextView);
			// Declared final so the anonymous listeners below can capture them; each page's
			// listeners update only that page's own caption views.
			final TextView ShowTitle = (TextView) PortalView
					.findViewById(R.id.ShowTitle);
			final TextView ShowMsg = (TextView) PortalView
					.findViewById(R.id.ShowMsg);
			ImageView car = (ImageView) PortalView
					.findViewById(R.id.CarImage);
			final ImageView MsgImg01 = (ImageView) PortalView
					.findViewById(R.id.MsgImg01);
			final ImageView MsgImg02 = (ImageView) PortalView
					.findViewById(R.id.MsgImg02);
			final ImageView MsgImg03 = (ImageView) PortalView
					.findViewById(R.id.MsgImg03);

			title.setText(ConfigManager.titleArray[i]);
			message.setText(ConfigManager.messageArray[i]);
			car.setBackgroundDrawable(this.getResources().getDrawable(
					ConfigManager.pics[i]));

			// Page 0, and any index above 5, gets no thumbnail images or listeners. Pages 1 to 5
			// each use their own drawable trio and caption arrays, with thumbnail n reading index
			// n-1; for example, tapping MsgImg02 on page 3 shows ElentraTitleArray[1] and
			// ElentramessageArray[1].
			if (i == 1) {
				MsgImg01.setBackgroundDrawable(this.getResources().getDrawable(
						R.drawable.velosterbg01));
				MsgImg02.setBackgroundDrawable(this.getResources().getDrawable(
						R.drawable.velosterbg02));
				MsgImg03.setBackgroundDrawable(this.getResources().getDrawable(
						R.drawable.velosterbg03));

				MsgImg01.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The tapped thumbnail rotates for 500, both caption views animate for
						// 1000, and the new text is set straight after the animations are started.
						myApplicationTools.doAnimateRotationLtoR(MsgImg01, 500);
						myApplicationTools.doAnimateRotationAlpha(ShowTitle,
								1000);
						myApplicationTools.doAnimateRotationAlpha(ShowMsg, 1000);
						ShowTitle.setText(ConfigManager.VelosterTitleArray[0]);
						ShowMsg.setText(ConfigManager.VelostermessageArray[0]);
					}
				});

				MsgImg02.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						myApplicationTools.doAnimateRotationLtoR(MsgImg02, 500);
						myApplicationTools.doAnimateRotationAlpha(ShowTitle,
								1000);
						myApplicationTools.doAnimateRotationAlpha(ShowMsg, 1000);
						ShowTitle.setText(ConfigManager.VelosterTitleArray[1]);
						ShowMsg.setText(ConfigManager.VelostermessageArray[1]);
					}
				});

				MsgImg03.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						myApplicationTools.doAnimateRotationLtoR(MsgImg03, 500);
						myApplicationTools.doAnimateRotationAlpha(ShowTitle,
								1000);
						myApplicationTools.doAnimateRotationAlpha(ShowMsg, 1000);
						ShowTitle.setText(ConfigManager.VelosterTitleArray[2]);
						ShowMsg.setText(ConfigManager.VelostermessageArray[2]);
					}
				});

			} else if (i == 2) {
				MsgImg01.setBackgroundDrawable(this.getResources().getDrawable(
						R.drawable.ix35bg01));
				MsgImg02.setBackgroundDrawable(this.getResources().getDrawable(
						R.drawable.ix35bg02));
				MsgImg03.setBackgroundDrawable(this.getResources().getDrawable(
						R.drawable.ix35bg03));

				MsgImg01.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						myApplicationTools.doAnimateRotationLtoR(MsgImg01, 500);
						myApplicationTools
								.doAnimateRotationAlpha(ShowTitle, 1000);
						myApplicationTools.doAnimateRotationAlpha(ShowMsg, 1000);
						ShowTitle.setText(ConfigManager.IX35TitleArray[0]);
						ShowMsg.setText(ConfigManager.IX35messageArray[0]);
					}
				});

				MsgImg02.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						myApplicationTools.doAnimateRotationLtoR(MsgImg02, 500);
						myApplicationTools
								.doAnimateRotationAlpha(ShowTitle, 1000);
						myApplicationTools.doAnimateRotationAlpha(ShowMsg, 1000);
						ShowTitle.setText(ConfigManager.IX35TitleArray[1]);
						ShowMsg.setText(ConfigManager.IX35messageArray[1]);
					}
				});

				MsgImg03.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						myApplicationTools.doAnimateRotationLtoR(MsgImg03, 500);
						myApplicationTools
								.doAnimateRotationAlpha(ShowTitle, 1000);
						myApplicationTools.doAnimateRotationAlpha(ShowMsg, 1000);
						ShowTitle.setText(ConfigManager.IX35TitleArray[2]);
						ShowMsg.setText(ConfigManager.IX35messageArray[2]);
					}
				});

			} else if (i == 3) {
				MsgImg01.setBackgroundDrawable(this.getResources().getDrawable(
						R.drawable.elentrabg01));
				MsgImg02.setBackgroundDrawable(this.getResources().getDrawable(
						R.drawable.elentrabg02));
				MsgImg03.setBackgroundDrawable(this.getResources().getDrawable(
						R.drawable.elentrabg03));

				MsgImg01.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						myApplicationTools.doAnimateRotationLtoR(MsgImg01, 500);
						myApplicationTools
								.doAnimateRotationAlpha(ShowTitle, 1000);
						myApplicationTools.doAnimateRotationAlpha(ShowMsg, 1000);
						ShowTitle.setText(ConfigManager.ElentraTitleArray[0]);
						ShowMsg.setText(ConfigManager.ElentramessageArray[0]);
					}
				});

				MsgImg02.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						myApplicationTools.doAnimateRotationLtoR(MsgImg02, 500);
						myApplicationTools
								.doAnimateRotationAlpha(ShowTitle, 1000);
						myApplicationTools.doAnimateRotationAlpha(ShowMsg, 1000);
						ShowTitle.setText(ConfigManager.ElentraTitleArray[1]);
						ShowMsg.setText(ConfigManager.ElentramessageArray[1]);
					}
				});

				MsgImg03.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						myApplicationTools.doAnimateRotationLtoR(MsgImg03, 500);
						myApplicationTools
								.doAnimateRotationAlpha(ShowTitle, 1000);
						myApplicationTools.doAnimateRotationAlpha(ShowMsg, 1000);
						ShowTitle.setText(ConfigManager.ElentraTitleArray[2]);
						ShowMsg.setText(ConfigManager.ElentramessageArray[2]);
					}
				});

			} else if (i == 4) {
				MsgImg01.setBackgroundDrawable(this.getResources().getDrawable(
						R.drawable.starexbg01));
				MsgImg02.setBackgroundDrawable(this.getResources().getDrawable(
						R.drawable.starexbg02));
				MsgImg03.setBackgroundDrawable(this.getResources().getDrawable(
						R.drawable.starexbg03));

				MsgImg01.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						myApplicationTools.doAnimateRotationLtoR(MsgImg01, 500);
						myApplicationTools
								.doAnimateRotationAlpha(ShowTitle, 1000);
						myApplicationTools.doAnimateRotationAlpha(ShowMsg, 1000);
						ShowTitle.setText(ConfigManager.StarexTitleArray[0]);
						ShowMsg.setText(ConfigManager.StarexmessageArray[0]);
					}
				});

				MsgImg02.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						myApplicationTools.doAnimateRotationLtoR(MsgImg02, 500);
						myApplicationTools
								.doAnimateRotationAlpha(ShowTitle, 1000);
						myApplicationTools.doAnimateRotationAlpha(ShowMsg, 1000);
						ShowTitle.setText(ConfigManager.StarexTitleArray[1]);
						ShowMsg.setText(ConfigManager.StarexmessageArray[1]);
					}
				});

				MsgImg03.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						myApplicationTools.doAnimateRotationLtoR(MsgImg03, 500);
						myApplicationTools
								.doAnimateRotationAlpha(ShowTitle, 1000);
						myApplicationTools.doAnimateRotationAlpha(ShowMsg, 1000);
						ShowTitle.setText(ConfigManager.StarexTitleArray[2]);
						ShowMsg.setText(ConfigManager.StarexmessageArray[2]);
					}
				});

			} else if (i == 5) {
				MsgImg01.setBackgroundDrawable(this.getResources().getDrawable(
						R.drawable.porterbg01));
				MsgImg02.setBackgroundDrawable(this.getResources().getDrawable(
						R.drawable.porterbg02));
				MsgImg03.setBackgroundDrawable(this.getResources().getDrawable(
						R.drawable.porterbg03));

				MsgImg01.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						myApplicationTools.doAnimateRotationLtoR(MsgImg01, 500);
						myApplicationTools
								.doAnimateRotationAlpha(ShowTitle, 1000);
						myApplicationTools.doAnimateRotationAlpha(ShowMsg, 1000);
						ShowTitle.setText(ConfigManager.PorterTitleArray[0]);
						ShowMsg.setText(ConfigManager.PortermessageArray[0]);
					}
				});

				MsgImg02.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						myApplicationTools.doAnimateRotationLtoR(MsgImg02, 500);
						myApplicationTools
								.doAnimateRotationAlpha(ShowTitle, 1000);
						myApplicationTools.doAnimateRotationAlpha(ShowMsg, 1000);
						ShowTitle.setText(ConfigManager.PorterTitleArray[1]);
						ShowMsg.setText(ConfigManager.PortermessageArray[1]);
					}
				});

				MsgImg03.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						myApplicationTools.doAnimateRotationLtoR(MsgImg03, 500);
						myApplicationTools
								.doAnimateRotationAlpha(ShowTitle, 1000);
						myApplicationTools.doAnimateRotationAlpha(ShowMsg, 1000);
						ShowTitle.setText(ConfigManager.PorterTitleArray[2]);
						ShowMsg.setText(ConfigManager.PortermessageArray[2]);
					}
				});

			}

			views.add(PortalView);
		}

		// The pager is wired only after the loop, so the adapter receives the complete page list.
		mViewPager = (ViewPager) findViewById(R.id.viewpager);

		mAdapter = new ViewPagerAdapter(views);
		mViewPager.setAdapter(mAdapter);
		// Registering this activity makes swipes call onPageSelected, which moves the dot
		// highlight.
		mViewPager.setOnPageChangeListener(this);

		// Runs last; it needs the dot layout to be present and leaves page 0 selected.
		initDots();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The result of super is ignored. True is returned for every item: home finishes the
		// activity, and any other item is consumed with no action.
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return true;
	}

	private void initDots() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);

		// Sized to pics.length, so the layout ll must have at least that many children, each an
		// ImageView; otherwise the cast fails or getChildAt yields null and the next line throws.
		dots = new ImageView[ConfigManager.pics.length];

		// 循环取得小点图片
		for (int i = 0; i < ConfigManager.pics.length; i++) {
			dots[i] = (ImageView) ll.getChildAt(i);
			dots[i].setEnabled(true);// 都设为未选中状态
			dots[i].setOnClickListener(this);
			// The boxed index is read back in onClick to know which page a dot stands for.
			dots[i].setTag(i);// 设置位置tag，方便取出与当前位置对应
		}

		// The enabled flag is inverted here: disabled means selected. This line selects dot 0,
		// matching the pager's first page.
		currentIndex = 0;
		dots[currentIndex].setEnabled(false);// 设置为选中状态
	}

	/**
	 * 设置当前的引导页
	 */
	private void setCurView(int position) {
		// Out-of-range positions are ignored, so the pager is only moved to an existing page.
		if (position < 0 || position >= ConfigManager.pics.length) {
			return;
		}

		mViewPager.setCurrentItem(position);
	}

	/**
	 * 
	 * 设置当前引导页的小点的选中状态
	 */
	private void setCurDot(int positon) {
		// Returns early for out-of-range positions or the already selected one. For example, with
		// currentIndex 0 and position 2, dot 2 is disabled, dot 0 is re-enabled and currentIndex
		// becomes 2.
		if (positon < 0 || positon > ConfigManager.pics.length - 1
				|| currentIndex == positon) {
			return;
		}

		dots[positon].setEnabled(false);
		dots[currentIndex].setEnabled(true);

		currentIndex = positon;
	}

	/**
	 * Required by OnPageChangeListener; changes in scroll state need no action.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	/**
	 * Required by OnPageChangeListener; scroll offsets need no action.
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Fires when a swipe or setCurrentItem settles on a page, keeping the dots in step with the
	 * pager.
	 */
	@Override
	public void onPageSelected(int arg0) {
		// 设置底部小点选中状态
		setCurDot(arg0);
	}

	@Override
	public void onClick(View v) {
		// Only the dots register this listener, and initDots gave each one an Integer tag, so the
		// unboxing gets a page index.
		int position = (Integer) v.getTag();
		setCurView(position);
		// setCurrentItem may also lead to onPageSelected; whichever of the two calls runs second
		// finds currentIndex already equal to position and returns early.
		setCurDot(position);
	}

}
