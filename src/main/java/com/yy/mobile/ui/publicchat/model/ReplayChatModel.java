package com.yy.mobile.ui.publicchat.model;

/**
 * The public chat of a replay: the base model's queueing and formatting of the messages it is
 * given, without the live channel's events.
 */
public class ReplayChatModel extends PublicChatBaseModel {
}
