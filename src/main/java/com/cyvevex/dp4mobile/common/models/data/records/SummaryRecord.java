package com.cyvevex.dp4mobile.common.models.data.records;

import com.cyvevex.dp4mobile.common.models.content.element.Element;

import strings.StringDecoder;

public class SummaryRecord extends Element {

	public SummaryRecord() {
		// Unlike most records here, the two constructor arguments are different values.
		super(StringDecoder.decode(764), StringDecoder.decode(765));
		setName(StringDecoder.decode(766));
	}

}
