/*
 * Covers the home screen and what it leads to: the nearest circles for the device's position, the
 * location service storing a foot point, a friend made by mutual praise, and sending a chat
 * message. Each test signs in, seeds the backend through post where it needs to, then builds the
 * activity or service and waits for the result on screen or in the backend.
 */
package net.eldazo.zhiquan.qiugang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.easemob.chat.EMChatManager;
import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.activity.ChatActivity;
import net.eldazo.zhiquan.qiugang.activity.MainActivity;
import net.eldazo.zhiquan.qiugang.activity.circle.CircleListActivity;
import net.eldazo.zhiquan.qiugang.service.GetLocationService;

public class HomeTest extends TestBase {

	/** Sets the device's last known GPS position. */
	private static void setPosition(double lat, double lng) {
		// Only the GPS provider's last known location is set; other providers are left as they
		// are.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	@Test
	public void nearestCirclesShowAndOpenTheirList() {
		signIn("13800000001", "Ann", 2, "1990-01-01");
		// Set before the activity is built, so whatever it reads while being created already sees
		// this position.
		setPosition(30.268, 120.158);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The home screen starts the location service as it comes up.
		assertEquals(GetLocationService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		final Button first = (Button) main.findViewById(R.id.circle01);
		waitUntil(() -> first.isShown());
		String[] names = { "钱塘广场", "望湖科技大厦", "宝石山步道", "湖滨咖啡街", "西溪创意园" };
		int[] ids = { R.id.circle01, R.id.circle02, R.id.circle03, R.id.circle04, R.id.circle05 };
		// Button i has to show names[i], so the test checks the order as well as the names.
		for (int i = 0; i < ids.length; i++) {
			assertEquals(names[i], ((Button) main.findViewById(ids[i])).getText().toString());
		}
		main.findViewById(R.id.circle02).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(CircleListActivity.class.getName(), intent.getComponent().getClassName());
		// The circle id isn't derived from the button's place in the row, and the location extra
		// is the device's position as "lat,lng".
		assertEquals("P003", intent.getStringExtra("circleId"));
		assertEquals("望湖科技大厦", intent.getStringExtra("circleName"));
		assertEquals("写字楼", intent.getStringExtra("circleType"));
		assertEquals("30.268,120.158", intent.getStringExtra("circleLocation"));
	}

	@Test
	public void serviceRecordsTheFootPoint() {
		int me = signIn("13800000002", "Bob", 1, "1990-01-01");
		int other = register("13800000003", "pw", "Cat", 2, "1991-01-01");
		// The other user's foot point lies close to the position set next.
		post("/App/UserInfo/AddFootPoint", "data", "{\"LatLng\":\"30.259,120.164\",\"UserInfoId\":\"" + other + "\"}");
		setPosition(30.25912, 120.16431);
		Robolectric.buildService(GetLocationService.class).create().startCommand(0, 1);
		// Polls the match lookup until the place turns up in my result, which happens once the
		// service has stored my position.
		waitUntil(() -> post("/App/UserInfo/SmartMatch", "userId", "" + me, "sex", "0").contains("湖滨咖啡街"));
	}

	@Test
	public void mutualPraiseMakesAFriendThatOpensTheChat() {
		int me = signIn("13800000004", "Dan", 1, "1990-01-01");
		int other = register("13800000005", "pw", "Eve", 2, "1991-01-01");
		// Praise in both directions makes the two users friends, so the list shows exactly one
		// row.
		post("/App/UserInfo/PraiseOrCancel", "data", "{\"FromId\":" + other + ",\"ToId\":" + me + "}");
		post("/App/UserInfo/PraiseOrCancel", "data", "{\"FromId\":" + me + ",\"ToId\":" + other + "}");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = (ListView) main.findViewById(R.id.main_friend_listview);
		waitUntil(() -> list.getChildCount() == 1);
		assertEquals("Eve", ((TextView) list.getChildAt(0).findViewById(R.id.item_friend_name)).getText().toString());
		shadowOf(list).performItemClick(0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
		// The chat is keyed by the friend's phone number, with the numeric id in zId.
		assertEquals("13800000005", intent.getStringExtra("userId"));
		assertEquals("Eve", intent.getStringExtra("userName"));
		assertEquals(other, intent.getIntExtra("zId", -1));
	}

	@Test
	public void sentMessageShowsInItsConversation() {
		signIn("13800000006", "Fay", 2, "1990-01-01");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
				.putExtra("userId", "13800000007").putExtra("userName", "Gus").putExtra("zId", 7);
		Activity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		EditText input = (EditText) chat.findViewById(R.id.chat_input);
		ListView list = (ListView) chat.findViewById(R.id.chat_listview);
		// Whitespace-only input is refused with a toast and adds no message.
		input.setText("  ");
		chat.findViewById(R.id.chat_send).performClick();
		assertEquals(chat.getString(R.string.chat_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getAdapter().getCount());
		input.setText("hello Gus");
		chat.findViewById(R.id.chat_send).performClick();
		// Runs the work the send posted to the main looper before the list is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("我: hello Gus", ((TextView) list.getChildAt(0)).getText().toString());
		assertEquals("", input.getText().toString());
		// The conversation is found under the peer's userId and holds just the one sent message.
		assertEquals(1, EMChatManager.getInstance().getConversation("13800000007").getAllMessages().size());
	}
}
