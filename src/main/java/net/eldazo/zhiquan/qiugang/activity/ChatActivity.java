/*
 * Runs a one-to-one text chat through the chat SDK's conversation for the peer named by the
 * "userId" extra. onCreate looks up that conversation. refresh copies all of its messages into
 * mMessages and redraws the list. It runs on every resume and after each send. sendText builds a
 * text message and adds it to the conversation before sending it, so the list shows the message at
 * once. A send failure only produces a toast, and the message stays in the list.
 */
package net.eldazo.zhiquan.qiugang.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.ArrayList;
import java.util.List;

import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.util.ToastUtils;

/**
 * Text chat with one user, keyed by the peer's phone number (extra "userId").
 */
public class ChatActivity extends BaseActivity {

	private String userId;
	private String userName;
	private EMConversation conversation;
	/**
	 * Local copy of the conversation's messages. refresh rebuilds it in full each time, and it is
	 * the adapter's only data source.
	 */
	private List<EMMessage> mMessages = new ArrayList<EMMessage>();
	private ListView mListView;
	private EditText mInput;

	/**
	 * Each row is a single line of the form "sender: text". The sender is decided from the
	 * message's recipient.
	 */
	private BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return mMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.item_chat_message, parent, false);
			}
			EMMessage message = mMessages.get(position);
			// Non-text messages such as images show an empty text after the sender label.
			String text = message.getBody() instanceof TextMessageBody ? ((TextMessageBody) message.getBody()).getMessage() : "";
			// A message addressed to the peer was sent by the current user.
			String prefix = userId.equals(message.getTo()) ? getString(R.string.chat_me) : userName;
			((TextView) convertView.findViewById(R.id.item_chat_text)).setText(prefix + ": " + text);
			return convertView;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userId = getIntent().getStringExtra("userId");
		userName = getIntent().getStringExtra("userName");
		titleView.setText(userName);
		mListView = (ListView) findViewById(R.id.chat_listview);
		mInput = (EditText) findViewById(R.id.chat_input);
		mListView.setAdapter(mAdapter);
		// Created once per screen. Both refresh and sendText depend on it, so it must be set
		// before onResume first runs.
		conversation = EMChatManager.getInstance().getConversation(userId);
		findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText();
			}
		});
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_chat;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on resume picks up messages that arrived while the screen was in the
		// background.
		refresh();
	}

	private void refresh() {
		mMessages.clear();
		mMessages.addAll(conversation.getAllMessages());
		mAdapter.notifyDataSetChanged();
		// Scrolls to the newest message, which is the last item in the list.
		mListView.setSelection(mMessages.size() - 1);
	}

	private void sendText() {
		String text = mInput.getText().toString();
		// Input made only of whitespace is rejected, but a valid text is sent untrimmed.
		if (TextUtils.isEmpty(text.trim())) {
			ToastUtils.showShort(R.string.chat_empty);
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(text));
		// Addresses the message to the peer's id. The adapter relies on this to label the user's
		// own messages.
		message.setReceipt(userId);
		conversation.addMessage(message);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String error) {
				// The toast is posted to the UI thread so it works whichever thread the SDK calls
				// back on.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtils.showShort(R.string.chat_send_fail);
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		// Clearing the input and refreshing happen right after the send call, without waiting for
		// its result.
		mInput.setText("");
		refresh();
	}
}
