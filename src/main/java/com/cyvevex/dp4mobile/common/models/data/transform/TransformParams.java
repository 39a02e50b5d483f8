package com.cyvevex.dp4mobile.common.models.data.transform;

import strings.StringDecoder;

/**
 * A plain holder of transform values. Scale factors default to 1.0, and every other number
 * defaults to 0.0.
 */
public class TransformParams {

	private double rotation = 0.0;
	private double skewY = 0.0;
	private double skewX = 0.0;
	private double scaleY = 1.0;
	private double scaleX = 1.0;
	private double translateX = 0.0;
	private double scaleZ = 1.0;
	private double depth = 0.0;
	private double spacing = 0.0;
	private double pivotX = 0.0;
	/**
	 * This defaults to 0.0, unlike the scale fields, which start at 1.0.
	 */
	private double opacity = 0.0;

	private String format;
	private String unit;
	private String hint;
	private String label;

	public TransformParams() {
		// All four text fields start with the same decoded value. Each setter replaces one field
		// and accepts null.
		String defaultText = StringDecoder.decode(2044);
		format = defaultText;
		unit = defaultText;
		hint = defaultText;
		label = defaultText;
	}

	public void setScaleX(double scaleX) {
		this.scaleX = scaleX;
	}

	public double getTranslateX() {
		return translateX;
	}

	public void setTranslateX(double translateX) {
		this.translateX = translateX;
	}

	public double getOpacity() {
		return opacity;
	}

	public void setOpacity(double opacity) {
		this.opacity = opacity;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public double getSpacing() {
		return spacing;
	}

	public void setSpacing(double spacing) {
		this.spacing = spacing;
	}

	public void setPivotX(double pivotX) {
		this.pivotX = pivotX;
	}

	public double getPivotX() {
		return pivotX;
	}

	public double getScaleY() {
		return scaleY;
	}

	public void setScaleY(double scaleY) {
		this.scaleY = scaleY;
	}

	public double getSkewX() {
		return skewX;
	}

	public void setSkewX(double skewX) {
		this.skewX = skewX;
	}

	public double getScaleZ() {
		return scaleZ;
	}

	public void setScaleZ(double scaleZ) {
		this.scaleZ = scaleZ;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public double getScaleX() {
		return scaleX;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public double getRotation() {
		return rotation;
	}

	public void setRotation(double rotation) {
		this.rotation = rotation;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public double getDepth() {
		return depth;
	}

	public void setDepth(double depth) {
		this.depth = depth;
	}

	// Intentionally does nothing.
	public void setEnabled(boolean b) {}

	public double getSkewY() {
		return skewY;
	}

	public void setSkewY(double skewY) {
		this.skewY = skewY;
	}

}
