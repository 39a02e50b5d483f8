package com.cyvevex.dp4mobile.common.models.config.layout;

/** The page layout of the settings. Nothing reads it. */
public class PageLayout {
}
