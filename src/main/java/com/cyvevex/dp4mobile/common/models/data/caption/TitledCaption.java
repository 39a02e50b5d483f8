package com.cyvevex.dp4mobile.common.models.data.caption;

import com.cyvevex.dp4mobile.common.models.content.element.Element;

import strings.StringDecoder;

public class TitledCaption extends Element {

	/**
	 * The title starts from a decoded default, and setTitle replaces it without any check, null
	 * included.
	 */
	private String title = StringDecoder.decode(4588);

	public TitledCaption() {
		addOption(StringDecoder.decode(4589), StringDecoder.decode(4590));
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
