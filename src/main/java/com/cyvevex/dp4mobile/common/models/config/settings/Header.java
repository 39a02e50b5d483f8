package com.cyvevex.dp4mobile.common.models.config.settings;

/** The header of the settings. Nothing reads it. */
public class Header {
}
