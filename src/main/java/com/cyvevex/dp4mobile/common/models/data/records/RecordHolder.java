package com.cyvevex.dp4mobile.common.models.data.records;

import com.cyvevex.dp4mobile.common.models.content.element.Option;

import strings.StringDecoder;

public class RecordHolder {

	/**
	 * Built eagerly, so getOption always returns this one Option instance.
	 */
	private Option option = new Option(StringDecoder.decode(506));

	public Option getOption() {
		return option;
	}

}
