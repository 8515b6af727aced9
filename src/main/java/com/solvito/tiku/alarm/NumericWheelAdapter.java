package com.solvito.tiku.alarm;

/**
 * The whole numbers from min to max, both included, as the items of a WheelView.
 */
public class NumericWheelAdapter {
	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public int getItemsCount() {
		// Both ends count: min 0 and max 23 give 24 items; max one below min gives none.
		return maxValue - minValue + 1;
	}

	/** The text of the item at this index, or null outside the range. */
	public String getItem(int index) {
		// Lets WheelView ask for indexes past either end and skip them.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return Integer.toString(minValue + index);
	}
}
