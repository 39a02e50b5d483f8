package com.cyvevex.dp4mobile.common.models.data.records;

import com.cyvevex.dp4mobile.common.models.content.element.Element;

import strings.StringDecoder;

public class ReportRecord extends Element {

	public ReportRecord() {
		// Has the same shape as FormRecord: three elements, one field, four choices and one
		// option.
		super(StringDecoder.decode(709), StringDecoder.decode(709));

		addElement(StringDecoder.decode(710), StringDecoder.decode(711));
		addElement(StringDecoder.decode(712), StringDecoder.decode(713));
		addElement(StringDecoder.decode(714), StringDecoder.decode(715));
		addField(StringDecoder.decode(716), StringDecoder.decode(717), StringDecoder.decode(718));

		// Each choice passes one decoded string as both of its arguments.
		String key_1 = StringDecoder.decode(719);
		addChoice(key_1, key_1);

		String key_2 = StringDecoder.decode(720);
		addChoice(key_2, key_2);

		String key_3 = StringDecoder.decode(721);
		addChoice(key_3, key_3);

		String key_4 = StringDecoder.decode(722);
		addChoice(key_4, key_4);

		addOption(StringDecoder.decode(723), StringDecoder.decode(724));
	}

}
