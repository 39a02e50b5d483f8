package com.cyvevex.dp4mobile.common.models.data.records;

import com.cyvevex.dp4mobile.common.models.content.element.Element;

import strings.StringDecoder;

public class InvoiceRecord extends Element {

	/**
	 * Adds one field, then two options.
	 */
	public InvoiceRecord() {
		super(StringDecoder.decode(400), StringDecoder.decode(400));

		addField(StringDecoder.decode(401), StringDecoder.decode(402), StringDecoder.decode(403));
		addOption(StringDecoder.decode(404), StringDecoder.decode(405));
		addOption(StringDecoder.decode(406), StringDecoder.decode(407));
	}

}
