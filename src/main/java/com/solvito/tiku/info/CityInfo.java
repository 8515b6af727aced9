/*
 * A public mutable pair of a city's name and numeric ID; ProviceInfo holds a list of these.
 */
package com.solvito.tiku.info;

/**
 * 报考地中的一个城市。
 */
public class CityInfo {

	public String City;
	public int CityID;
}
