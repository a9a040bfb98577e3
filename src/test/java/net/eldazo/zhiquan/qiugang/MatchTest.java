/*
 * Exercises the match screen: showing another user's profile with the places both have been,
 * flipping between the big avatar and the details, refusing every action when nobody matches,
 * choosing the matched sex in the settings screen, and greeting or praising the match. The match
 * field holds the screen under test, set by open or built directly, and the helpers text, green,
 * click, waitFor and toastIs all read it. click runs the main looper until idle after each tap, so
 * the effects of the tap are in place before the next assertion.
 */
package net.eldazo.zhiquan.qiugang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.TextMessageBody;
import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.activity.ChatActivity;
import net.eldazo.zhiquan.qiugang.activity.MatchActivity;
import net.eldazo.zhiquan.qiugang.activity.MatchSetActivity;
import net.eldazo.zhiquan.qiugang.util.Global;
import net.eldazo.zhiquan.qiugang.util.UserUtil;

public class MatchTest extends TestBase {

	private Activity match;

	private String text(int id) {
		return ((TextView) match.findViewById(id)).getText().toString();
	}

	private boolean green(int id) {
		// Assumes the view's background is a ColorDrawable and compares it with the app's green,
		// which marks a done greeting or praise.
		return ((ColorDrawable) match.findViewById(id).getBackground()).getColor() == Global.getColor(R.color.green);
	}

	private void click(int id) {
		match.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the match screen and waits for the match of the given name. */
	private void open(final String name) {
		match = Robolectric.buildActivity(MatchActivity.class).setup().get();
		waitFor(name);
	}

	private void waitFor(final String name) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return name.equals(text(R.id.match_name));
			}
		});
	}

	private void toastIs(final String text) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void matchShowsAnotherUserWithMeetsAndFlipsDetails() throws Exception {
		int me = signIn("13800000001", "Me", 1, "1990-01-01");
		int ann = register("13800000002", "pw", "Ann", 2, "1995-01-01");
		register("13800000003", "pw", "Bea", 2, "1992-06-01");
		File pic = File.createTempFile("ann", ".png");
		FileOutputStream out = new FileOutputStream(pic);
		Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Gives Ann a profile and a local file as head picture, so that loading it can be
		// recognised by its width of 7 pixels.
		post("/App/UserInfo/EditUserInfo", "data", "{\"Id\":" + ann + ",\"Signature\":\"hi there\",\"Professional\":\"pilot\","
				+ "\"Company\":\"Air\",\"HeadPic\":\"file://" + pic.getAbsolutePath() + "\"}");
		// Foot points a few metres apart, so both users share a place and the meets list is
		// filled.
		post("/App/UserInfo/AddFootPoint", "data", "{\"LatLng\":\"30.2590,120.1640\",\"UserInfoId\":\"" + me + "\"}");
		post("/App/UserInfo/AddFootPoint", "data", "{\"LatLng\":\"30.2591,120.1641\",\"UserInfoId\":\"" + ann + "\"}");
		open("Ann");
		assertEquals(getString(R.string.female), text(R.id.match_gender));
		// Age is just the year difference; the birthday within the year is not taken into account.
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1995), text(R.id.match_age));
		assertEquals("hi there", text(R.id.match_sign));
		assertEquals("pilot", text(R.id.match_career));
		assertEquals("Air", text(R.id.match_company));
		assertEquals(View.VISIBLE, match.findViewById(R.id.match_meets_title).getVisibility());
		ListView meets = (ListView) match.findViewById(R.id.match_listview);
		assertEquals("湖滨咖啡街", meets.getAdapter().getItem(0));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Object d = ((ImageView) match.findViewById(R.id.match_avatar)).getDrawable();
				return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 7;
			}
		});
		// The first tap shows the details and hides the big avatar.
		click(R.id.match_user);
		assertEquals(View.GONE, match.findViewById(R.id.match_avatar_big).getVisibility());
		assertEquals(View.VISIBLE, match.findViewById(R.id.match_user_info).getVisibility());
		click(R.id.match_again);
		waitFor("Bea");
		// Bea has no signature, so a placeholder shows, and no shared places, so the meets title
		// is hidden.
		assertEquals("未填写", text(R.id.match_sign));
		assertEquals(View.INVISIBLE, match.findViewById(R.id.match_meets_title).getVisibility());
		// The flipped state carries over to the next match, so this tap goes back to the big
		// avatar.
		click(R.id.match_user);
		assertEquals(View.VISIBLE, match.findViewById(R.id.match_avatar_big).getVisibility());
		assertEquals(View.GONE, match.findViewById(R.id.match_user_info).getVisibility());
	}

	@Test
	public void noMatchRefusesEveryAction() {
		signIn("13800000011", "Alone", 1, "1990-01-01");
		match = Robolectric.buildActivity(MatchActivity.class).setup().get();
		String none = getString(R.string.no_match_data);
		toastIs(none);
		for (int id : new int[] { R.id.match_hi, R.id.match_praise, R.id.match_user }) {
			// Cleared before each tap, so a toast left over from an earlier action can't make the
			// check pass.
			ShadowToast.reset();
			click(id);
			assertEquals(none, ShadowToast.getTextOfLatestToast());
		}
		assertEquals(View.GONE, match.findViewById(R.id.match_user_info).getVisibility());
	}

	@Test
	public void matchSettingsChooseTheSex() {
		signIn("13800000021", "Me", 1, "1990-01-01");
		register("13800000022", "pw", "Cal", 1, "1991-01-01");
		register("13800000023", "pw", "Dee", 2, "1991-01-01");
		open("Cal");
		click(R.id.match_setting);
		Intent set = shadowOf(match).getNextStartedActivityForResult().intent;
		assertEquals(MatchSetActivity.class.getName(), set.getComponent().getClassName());
		Activity setting = Robolectric.buildActivity(MatchSetActivity.class, set).setup().get();
		ViewGroup grid = (ViewGroup) setting.findViewById(R.id.match_set_gridview);
		// Three taps on the two buttons end with a result of matchType 2, after which only Dee,
		// registered with sex 2, comes up, even on asking again.
		assertEquals(2, grid.getChildCount());
		grid.getChildAt(0).findViewById(R.id.mbutton).performClick();
		grid.getChildAt(1).findViewById(R.id.mbutton).performClick();
		grid.getChildAt(0).findViewById(R.id.mbutton).performClick();
		setting.findViewById(R.id.topbar_right_button).performClick();
		assertTrue(setting.isFinishing());
		Intent result = shadowOf(setting).getResultIntent();
		assertEquals(2, result.getIntExtra("matchType", -1));
		shadowOf(match).receiveResult(set, Activity.RESULT_OK, result);
		waitFor("Dee");
		click(R.id.match_again);
		waitFor("Dee");
	}

	@Test
	public void greetAndPraiseTheMatch() {
		int me = signIn("13800000031", "Me", 1, "1990-01-01");
		int eve = register("13800000032", "pw", "Eve", 2, "1993-01-01");
		// Eve has already praised me, so my praise makes us friends and sends the friends message
		// into Eve's conversation.
		post("/App/UserInfo/PraiseOrCancel", "data", "{\"FromId\":" + eve + ",\"ToId\":" + me + "}");
		open("Eve");
		click(R.id.match_praise);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return green(R.id.match_praise);
			}
		});
		TextMessageBody sent = (TextMessageBody) EMChatManager.getInstance().getConversation("13800000032")
				.getAllMessages().get(0).getBody();
		assertEquals(getString(R.string.we_are_friends), sent.getMessage());
		// Eve is the only other user, so asking again shows her once more; the new adapter shows
		// the reload finished, and the praise state is still there while the greeting state is
		// not.
		final Object before = ((ListView) match.findViewById(R.id.match_listview)).getAdapter();
		click(R.id.match_again);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) match.findViewById(R.id.match_listview)).getAdapter() != before;
			}
		});
		assertTrue(green(R.id.match_praise));
		assertTrue(!green(R.id.match_hi));
		click(R.id.match_hi);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return green(R.id.match_hi);
			}
		});
		Intent chat = shadowOf(match).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("13800000032", chat.getStringExtra("userId"));
		// A second praise takes it back and turns the button off again.
		click(R.id.match_praise);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !green(R.id.match_praise);
			}
		});
		// With the saved user id made Eve's, the screen takes the match for the user themself and
		// refuses the greeting without opening a chat.
		UserUtil.saveUserId(eve);
		click(R.id.match_hi);
		assertEquals("不能给自己打招呼哦", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(match).getNextStartedActivity());
	}

	private String getString(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
