package tw.com.valtanex.mobile.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tw.com.valtanex.mobile.Ui;
import tw.com.valtanex.mobile.calendar.cs.News;
import tw.com.valtanex.mobile.calendar.cs.R;
import tw.com.valtanex.mobile.calendar.cs.config.ConfigManager;

@RunWith(RobolectricTestRunner.class)
public class ShowroomTest {
	/** 目前頁的小點是停用的那一個 */
	static void onlyDotOf(ViewGroup ll, int page) {
		for (int i = 0; i < ConfigManager.pics.length; i++)
			assertEquals("dot " + i, i != page, ll.getChildAt(i).isEnabled());
	}

	/** 翻到的頁：等它放進 ViewPager 後取出 */
	static View page(ViewPager pager, int item) throws InterruptedException {
		View[] page = new View[1];
		Ui.until(() -> {
			for (int i = 0; i < pager.getChildCount(); i++)
				if (((TextView) pager.getChildAt(i).findViewById(R.id.TitleTextView)).getText().toString().equals(ConfigManager.titleArray[item]))
					page[0] = pager.getChildAt(i);
			return page[0] != null;
		});
		return page[0];
	}

	@Test
	public void itPagesThroughTheModelsAndATapOnAPictureShowsItsText() throws Exception {
		News news = Robolectric.buildActivity(News.class).setup().get();
		int position = Arrays.asList(ConfigManager.mMemu).indexOf("教育訓練");
		news.getListView().performItemClick(null, position, position);
		ShowroomViewPager showroom = Ui.next(news, ShowroomViewPager.class);
		ViewPager pager = (ViewPager) showroom.findViewById(R.id.viewpager);
		ViewGroup ll = (ViewGroup) showroom.findViewById(R.id.ll);
		assertEquals(6, pager.getAdapter().getCount());
		onlyDotOf(ll, 0);

		pager.setCurrentItem(1);
		onlyDotOf(ll, 1);
		View veloster = page(pager, 1);
		TextView showTitle = (TextView) veloster.findViewById(R.id.ShowTitle);
		assertFalse(showTitle.getVisibility() == View.VISIBLE);
		veloster.findViewById(R.id.MsgImg02).performClick();
		assertTrue(showTitle.getVisibility() == View.VISIBLE);
		assertEquals("智慧型多媒體通訊系統", showTitle.getText().toString());
		assertEquals(ConfigManager.VelostermessageArray[1], ((TextView) veloster.findViewById(R.id.ShowMsg)).getText().toString());

		ll.getChildAt(4).performClick();
		assertEquals(4, pager.getCurrentItem());
		onlyDotOf(ll, 4);
		page(pager, 4);
	}
}
