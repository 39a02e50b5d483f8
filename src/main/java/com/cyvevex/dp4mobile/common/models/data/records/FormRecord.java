package com.cyvevex.dp4mobile.common.models.data.records;

import com.cyvevex.dp4mobile.common.models.content.element.Element;

import strings.StringDecoder;

public class FormRecord extends Element {

	/**
	 * Adds three elements, one field, four choices and one option, in that order.
	 */
	public FormRecord() {
		super(StringDecoder.decode(618), StringDecoder.decode(618));

		addElement(StringDecoder.decode(619), StringDecoder.decode(620));
		addElement(StringDecoder.decode(621), StringDecoder.decode(622));
		addElement(StringDecoder.decode(623), StringDecoder.decode(624));
		addField(StringDecoder.decode(625), StringDecoder.decode(626), StringDecoder.decode(627));

		// Each choice passes one decoded string as both of its arguments.
		String key_1 = StringDecoder.decode(628);
		addChoice(key_1, key_1);

		String key_2 = StringDecoder.decode(629);
		addChoice(key_2, key_2);

		String key_3 = StringDecoder.decode(630);
		addChoice(key_3, key_3);

		String key_4 = StringDecoder.decode(631);
		addChoice(key_4, key_4);

		addOption(StringDecoder.decode(632), StringDecoder.decode(633));
	}

}
