package com.cyvevex.dp4mobile.common.models.data.records;

import com.cyvevex.dp4mobile.common.models.content.element.Element;

import strings.StringDecoder;

public class GridRecord extends Element {

	public GridRecord() {
		super(StringDecoder.decode(564), StringDecoder.decode(564));

		// Each key is kept in a local so that the same value feeds both addElement here and
		// setName below.
		String key_1 = StringDecoder.decode(565);
		addElement(key_1, StringDecoder.decode(566));

		String key_2 = StringDecoder.decode(567);
		addElement(key_2, StringDecoder.decode(568));

		String key_3 = StringDecoder.decode(569);
		addElement(key_3, StringDecoder.decode(570));

		String key_4 = StringDecoder.decode(571);
		addElement(key_4, StringDecoder.decode(572));

		String key_5 = StringDecoder.decode(573);
		addElement(key_5, StringDecoder.decode(574));

		String key_6 = StringDecoder.decode(575);
		addElement(key_6, StringDecoder.decode(576));

		String key_7 = StringDecoder.decode(577);
		addElement(key_7, StringDecoder.decode(578));

		// setName runs once per key, in key order, after all seven elements have been added.
		setName(key_1);
		setName(key_2);
		setName(key_3);
		setName(key_4);
		setName(key_5);
		setName(key_6);
		setName(key_7);
	}

}
