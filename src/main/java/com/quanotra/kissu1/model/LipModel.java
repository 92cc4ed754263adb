package com.quanotra.kissu1.model;

/**
 * One kiss mark: the top-left corner where it is drawn and which of the three bitmaps it shows.
 */
public class LipModel {

	private float position_x;
	private float position_y;
	private int next;

	public float getPosition_x() {
		return position_x;
	}

	public void setPosition_x(Float position_x) {
		this.position_x = position_x;
	}

	public float getPosition_y() {
		return position_y;
	}

	public void setPosition_y(Float position_y) {
		this.position_y = position_y;
	}

	public int getNext() {
		return next;
	}

	public void setNext(int next) {
		this.next = next;
	}
}
