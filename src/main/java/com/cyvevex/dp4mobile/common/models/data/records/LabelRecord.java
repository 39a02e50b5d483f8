package com.cyvevex.dp4mobile.common.models.data.records;

import com.cyvevex.dp4mobile.common.models.content.element.Element;

import strings.StringDecoder;

public class LabelRecord extends Element {

	public LabelRecord() {
		// Passes the same decoded value for both arguments, then adds one element.
		super(StringDecoder.decode(483), StringDecoder.decode(483));
		addElement(StringDecoder.decode(484), StringDecoder.decode(485));
	}

}
