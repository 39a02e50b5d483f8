package com.cyvevex.dp4mobile.common.models.account;

/** An account of the stored session that the user can select. The flows only pass it on. */
public class Account implements java.io.Serializable {
}
