/*
 * Drives the give-up button on the only card that MisRetrieveTest.open lists. The test checks, in
 * turn, the toast, the card's root layout going GONE, and the list after a refresh, which must
 * have neither texts nor child views.
 */
package tw.com.valtanex.mobile.calendar.cs.customer.mis;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.com.valtanex.mobile.StandIn;
import tw.com.valtanex.mobile.Ui;
import tw.com.valtanex.mobile.calendar.cs.R;

/** 消Ａ客轉回: a lost prospect is given up (its own class: the seed data has one lost prospect). */
@RunWith(RobolectricTestRunner.class)
public class MisRetrieveGiveUpTest {
	@BeforeClass
	public static void standIn() throws Exception {
		StandIn.restart();
	}

	@Test
	public void aGivenUpProspectHidesAndLeavesTheList() throws Exception {
		MisRetrieve screen = MisRetrieveTest.open();
		// mItemButton2 is the button that gives the prospect up, as the toast that follows shows.
		MisRetrieveTest.menu(screen, R.id.mItemButton2);
		MisUi.settle();
		assertEquals("鄭雅婷 已放棄轉回", Ui.latestToast().trim());
		// Three idle passes let the card finish hiding before its root layout is checked.
		Ui.idleFor(3);
		assertEquals(View.GONE, screen.findViewById(R.id.myRootLineLinearLayout).getVisibility());
		MisRetrieveTest.refresh(screen);
		assertEquals("", MisRetrieveTest.cards(screen));
		assertEquals(0, ((android.view.ViewGroup) screen.findViewById(R.id.myScrollViewContentLinearLayout)).getChildCount());
	}
}
