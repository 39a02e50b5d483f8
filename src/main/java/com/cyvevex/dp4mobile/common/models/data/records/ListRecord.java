package com.cyvevex.dp4mobile.common.models.data.records;

import com.cyvevex.dp4mobile.common.models.content.element.Element;

import strings.StringDecoder;

public class ListRecord extends Element {

	public ListRecord() {
		super(StringDecoder.decode(518), StringDecoder.decode(518));

		// Adds one element, followed by two choices.
		addElement(StringDecoder.decode(519), StringDecoder.decode(520));
		addChoice(StringDecoder.decode(521), StringDecoder.decode(522));
		addChoice(StringDecoder.decode(523), StringDecoder.decode(524));
	}

}
