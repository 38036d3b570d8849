/*
 * Holds two public constant int arrays of attribute ids: one of twenty-five consecutive values and
 * one holding a single value, with no behavior of its own.
 */
package com.obladex.hcmv2;

/**
 * Styleable attribute id arrays.
 */
public final class AttrIds {
	public static final int[] attrIds = {2130968899, 2130968900, 2130968901, 2130968902, 2130968903, 2130968904,
			2130968905, 2130968906, 2130968907, 2130968908, 2130968909, 2130968910, 2130968911, 2130968912, 2130968913,
			2130968914, 2130968915, 2130968916, 2130968917, 2130968918, 2130968919, 2130968920, 2130968921, 2130968922,
			2130968923};
	public static final int[] singleAttrIds = {2130968935};
}
