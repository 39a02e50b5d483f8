package com.cyvevex.dp4mobile.common.models.session;

/** One entry of the session list; SessionManager gives the session info it stands for. */
public class SessionEntry {
}
