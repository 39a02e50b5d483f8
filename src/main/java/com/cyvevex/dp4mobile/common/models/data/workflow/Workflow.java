package com.cyvevex.dp4mobile.common.models.data.workflow;

import com.cyvevex.dp4mobile.common.models.protocol.request.Coordinates;
import com.cyvevex.dp4mobile.common.models.content.element.BaseModel;
import com.cyvevex.dp4mobile.common.models.content.element.Element;

import strings.StringDecoder;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a list of elements and a Coordinates settings object, and starts out not ready.
 */
public class Workflow extends BaseModel {

	private boolean ready = false;
	private List<Element> items = new ArrayList<Element>();
	private Coordinates settings = new Coordinates();

	public Workflow() {
		super(false);
		setLabel(StringDecoder.decode(861));
	}

	/**
	 * This returns the live list, so a caller's additions change this workflow directly.
	 */
	public List<Element> getItems() {
		return items;
	}

	public Coordinates getSettings() {
		return settings;
	}

	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

}
