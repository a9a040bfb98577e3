// Stand-in for the Easemob chat SDK 2.x: a chat message with a sender, a receiver and a body (text only).
// It keeps the SDK's names; it is not the real SDK.
package com.easemob.chat;

public class EMMessage {

	public enum Type {
		TXT
	}

	private final Type mType;
	private MessageBody mBody;
	private String mFrom;
	private String mTo;

	private EMMessage(Type type) {
		mType = type;
	}

	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(type);
	}

	public void addBody(MessageBody body) {
		mBody = body;
	}

	public MessageBody getBody() {
		return mBody;
	}

	public void setReceipt(String to) {
		mTo = to;
	}

	public String getTo() {
		return mTo;
	}

	public String getFrom() {
		return mFrom;
	}

	public Type getType() {
		return mType;
	}

	void setFrom(String from) {
		mFrom = from;
	}

	EMMessage copy() {
		EMMessage message = new EMMessage(mType);
		message.mBody = mBody;
		message.mFrom = mFrom;
		message.mTo = mTo;
		return message;
	}
}
