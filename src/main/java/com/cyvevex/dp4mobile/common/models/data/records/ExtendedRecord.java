package com.cyvevex.dp4mobile.common.models.data.records;

import com.cyvevex.dp4mobile.common.models.content.element.Element;

import strings.StringDecoder;

public class ExtendedRecord extends Element {

	/**
	 * Builds a fixed set of entries: three fields first, then eleven options. Both arguments to
	 * super are the same decoded value.
	 */
	public ExtendedRecord() {
		super(StringDecoder.decode(121), StringDecoder.decode(121));

		// Each addField call takes three decoded strings, while addOption takes two.
		addField(StringDecoder.decode(122), StringDecoder.decode(123), StringDecoder.decode(124));
		addField(StringDecoder.decode(125), StringDecoder.decode(126), StringDecoder.decode(127));
		addField(StringDecoder.decode(128), StringDecoder.decode(129), StringDecoder.decode(130));

		addOption(StringDecoder.decode(131), StringDecoder.decode(132));
		addOption(StringDecoder.decode(133), StringDecoder.decode(134));
		addOption(StringDecoder.decode(135), StringDecoder.decode(136));
		addOption(StringDecoder.decode(137), StringDecoder.decode(138));
		addOption(StringDecoder.decode(139), StringDecoder.decode(140));
		addOption(StringDecoder.decode(141), StringDecoder.decode(142));
		addOption(StringDecoder.decode(143), StringDecoder.decode(144));
		addOption(StringDecoder.decode(145), StringDecoder.decode(146));
		addOption(StringDecoder.decode(147), StringDecoder.decode(148));
		addOption(StringDecoder.decode(149), StringDecoder.decode(150));
		addOption(StringDecoder.decode(151), StringDecoder.decode(152));
	}

}
