package com.cyvevex.dp4mobile.common.models.data.records;

import com.cyvevex.dp4mobile.common.models.schema.config.Validator;
import com.cyvevex.dp4mobile.common.models.content.element.Element;

import strings.StringDecoder;

public class PaymentRecord extends Element {

	/**
	 * A fresh Validator for each record. getValidator hands out this instance itself.
	 */
	private Validator validator = new Validator();

	public PaymentRecord() {
		super(StringDecoder.decode(351), StringDecoder.decode(352));

		String key_1 = StringDecoder.decode(353);
		addElement(key_1, StringDecoder.decode(354));
		addElement(StringDecoder.decode(355), StringDecoder.decode(356));

		String key_2 = StringDecoder.decode(357);
		addElement(key_2, StringDecoder.decode(358));
		addElement(StringDecoder.decode(359), StringDecoder.decode(360));
		addElement(StringDecoder.decode(361), StringDecoder.decode(362));

		// key_3 is shared as the second argument of the next two elements.
		String key = StringDecoder.decode(363);
		String key_3 = StringDecoder.decode(364);

		addElement(key, key_3);
		addElement(StringDecoder.decode(365), key_3);

		String key_4 = StringDecoder.decode(366);
		addField(key_4, key_4, StringDecoder.decode(367));
		addField(StringDecoder.decode(368), StringDecoder.decode(369), StringDecoder.decode(370));

		// setName runs with key_1 and then key_2, after every element and field has been added.
		setName(key_1);
		setName(key_2);

		String key_5 = StringDecoder.decode(371);
		addChoice(key_5, key_5);

		String key_6 = StringDecoder.decode(372);
		addChoice(key_6, key_6);

		String key_7 = StringDecoder.decode(373);
		addChoice(key_7, key_7);

		// key_9 is the second argument of both options below.
		String key_8 = StringDecoder.decode(374);
		String key_9 = StringDecoder.decode(375);

		addOption(key_8, key_9);
		addOption(StringDecoder.decode(376), key_9);
	}

	public Validator getValidator() {
		return validator;
	}

}
