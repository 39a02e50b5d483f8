package com.cyvevex.dp4mobile.common.models.data.records;

import com.cyvevex.dp4mobile.common.models.content.element.Element;

import strings.StringDecoder;

public class AddressRecord extends Element {

	public AddressRecord() {
		// Passes the same decoded value for both arguments, then adds one element.
		super(StringDecoder.decode(497), StringDecoder.decode(497));

		addElement(StringDecoder.decode(498), StringDecoder.decode(499));
	}

}
