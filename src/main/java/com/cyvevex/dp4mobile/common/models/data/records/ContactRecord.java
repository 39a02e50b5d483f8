package com.cyvevex.dp4mobile.common.models.data.records;

import com.cyvevex.dp4mobile.common.models.protocol.request.Coordinates;
import com.cyvevex.dp4mobile.common.models.content.element.Element;

import strings.StringDecoder;

public class ContactRecord extends Element {

	/**
	 * Created once per record. getAnchor returns this same instance, so callers edit it in place.
	 */
	private Coordinates anchor = new Coordinates();

	public ContactRecord() {
		super(StringDecoder.decode(486), StringDecoder.decode(486));

		addElement(StringDecoder.decode(487), StringDecoder.decode(488));
	}

	public Coordinates getAnchor() {
		return anchor;
	}

}
