package com.cyvevex.dp4mobile.common.models.content.holder;

/** A card shown in the main list. The list only tells it apart by its type. */
public class CardInfo {
}
