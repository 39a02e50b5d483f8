package com.cyvevex.dp4mobile.common.models.data.records;

import com.cyvevex.dp4mobile.common.models.content.element.Element;

import strings.StringDecoder;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps mixed records in a single Object list. Each index field records where one record type
 * sits, and each getSection method casts the item at that index.
 */
public class RecordSet extends Element {

	private boolean flagged = false;

	/**
	 * A value of -1 means unset. Calling the matching getSection method before its setIndex throws
	 * IndexOutOfBoundsException from ArrayList.get.
	 */
	private int indexB = -1;
	private int indexC = -1;
	private int indexD = -1;
	private int indexE = -1;
	private int indexF = -1;
	private int indexG = -1;
	private int indexH = -1;
	private int indexI = -1;
	private int indexJ = -1;
	private int indexM = -1;
	private int indexL = -1;

	/**
	 * Also starts at -1 and changes only through setPosition.
	 */
	private int position = -1;

	private List<Object> items = new ArrayList<Object>();

	/**
	 * The contact entries (id, title, subtitle), read from the questions file.
	 */
	private List<String[]> contacts = new ArrayList<String[]>();

	public RecordSet() {
		super(StringDecoder.decode(437), StringDecoder.decode(437));
	}

	/**
	 * There is no bounds check here. A negative or too-large index throws, and an item of the
	 * wrong type makes the caller's cast throw ClassCastException.
	 */
	private Object getItem(int i) {
		return items.get(i);
	}

	public ReportRecord getBalanceSection() {
		return (ReportRecord) getItem(indexF);
	}

	public int getIndexF() {
		return indexF;
	}

	public SummaryRecord getSectionG() {
		return (SummaryRecord) getItem(indexG);
	}

	public LabelRecord getHelpSection() {
		return (LabelRecord) getItem(indexH);
	}

	public ContactRecord getContactStore() {
		return (ContactRecord) getItem(indexI);
	}

	public AddressRecord getTimeoutSection() {
		return (AddressRecord) getItem(indexJ);
	}

	public int getSelectedIndex() {
		return position;
	}

	public PaymentRecord getStartSection() {
		return (PaymentRecord) getItem(indexL);
	}

	public int getIndexL() {
		return indexL;
	}

	public InvoiceRecord getDeviceInfoSection() {
		return (InvoiceRecord) getItem(indexM);
	}

	/**
	 * Returns the live list. The index fields are not adjusted when items are added or removed, so
	 * an insert before a stored index changes which item that index names.
	 */
	public List<Object> getItems() {
		return items;
	}

	public List<String[]> getContacts() {
		return contacts;
	}

	public boolean getBadge() {
		return flagged;
	}

	// Intentionally does nothing.
	public void reserve(int i) {}

	public void setIndexB(int indexB) {
		this.indexB = indexB;
	}

	public void setIndexC(int indexC) {
		this.indexC = indexC;
	}

	public void setIndexD(int indexD) {
		this.indexD = indexD;
	}

	public void setIndexE(int indexE) {
		this.indexE = indexE;
	}

	public void setIndexF(int indexF) {
		this.indexF = indexF;
	}

	public void setIndexG(int indexG) {
		this.indexG = indexG;
	}

	public void setIndexH(int indexH) {
		this.indexH = indexH;
	}

	public void setIndexI(int indexI) {
		this.indexI = indexI;
	}

	public void setIndexJ(int indexJ) {
		this.indexJ = indexJ;
	}

	public void setPosition(int pos) {
		this.position = pos;
	}

	public void setIndexL(int indexL) {
		this.indexL = indexL;
	}

	public void setIndexM(int indexM) {
		this.indexM = indexM;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public ExtendedRecord getLoginSection() {
		return (ExtendedRecord) getItem(indexB);
	}

	public int getIndexB() {
		return indexB;
	}

	public ListRecord getContactSection() {
		return (ListRecord) getItem(indexC);
	}

	public GridRecord getStatementSection() {
		return (GridRecord) getItem(indexD);
	}

	public FormRecord getAlternateBalanceSection() {
		return (FormRecord) getItem(indexE);
	}

	public int getIndexE() {
		return indexE;
	}

}
