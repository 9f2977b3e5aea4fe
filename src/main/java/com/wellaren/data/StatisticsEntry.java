/*
 * Holds one label and its text value for a row of the statistics card.
 */
package com.wellaren.data;

/**
 * One row of the statistics card.
 */
public class StatisticsEntry {
	public String label;
	public String value;
}
