package com.cyvevex.dp4mobile.common.models.sections.account;

/** An account entry of the model-section tree. The group only tells it apart by its type. */
public class AccountItem {
}
