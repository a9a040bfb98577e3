// Stand-in for the Easemob chat SDK 2.x: the base type of message bodies. It is not the real SDK.
package com.easemob.chat;

public abstract class MessageBody {
}
