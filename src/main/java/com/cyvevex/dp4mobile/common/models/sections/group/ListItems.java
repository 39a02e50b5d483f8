package com.cyvevex.dp4mobile.common.models.sections.group;

import com.cyvevex.dp4mobile.common.models.schema.config.Validator;

/** How a model's challenge list shows the response: the same options as a Validator. */
public class ListItems extends Validator {
}
