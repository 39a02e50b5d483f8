package com.cyvevex.dp4mobile.common.models.data.records;

import com.cyvevex.dp4mobile.common.models.content.element.Element;

import strings.StringDecoder;

public class SimpleRecord extends Element {

	public SimpleRecord() {
		// The same decoded value is passed as both constructor arguments.
		super(StringDecoder.decode(114), StringDecoder.decode(114));
	}

}
