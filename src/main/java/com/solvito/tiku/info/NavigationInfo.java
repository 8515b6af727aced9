package com.solvito.tiku.info;

/**
 * 练习记录页的导航项（UnCompleteHistoryFragment 只声明了它的列表）。
 */
public class NavigationInfo {
}
