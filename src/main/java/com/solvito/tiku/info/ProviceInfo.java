/*
 * Public mutable fields; cityList is null until a caller assigns it.
 */
package com.solvito.tiku.info;

import java.util.List;

/**
 * 报考地中的一个省份及其城市。
 */
public class ProviceInfo {

	public String Province;
	public int ProvinceID;
	public List<CityInfo> cityList;
}
