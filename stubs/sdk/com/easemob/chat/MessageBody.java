// Stand-in for the Easemob chat SDK: the content of a chat message (text, image or voice).
package com.easemob.chat;

public abstract class MessageBody {
}
