package com.cyvevex.dp4mobile.common.models.data.setup;

import com.cyvevex.dp4mobile.common.models.content.element.BaseModel;

import strings.StringDecoder;

public class SetupRequest extends BaseModel {

	/**
	 * BaseModel's constructor runs first, then the name is set.
	 */
	public SetupRequest() {
		super(false, StringDecoder.decode(2998), StringDecoder.decode(2999));
		setName(StringDecoder.decode(3000));
	}

}
