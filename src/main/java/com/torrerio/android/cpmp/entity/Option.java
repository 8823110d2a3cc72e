/*
 * Immutable pair of a shown name and its value, both fixed by the constructor with no setters.
 */
package com.torrerio.android.cpmp.entity;

/**
 * 选项：显示名称和值
 */
public class Option {
	private String name;
	private String val;

	public Option(String name, String val) {
		this.name = name;
		this.val = val;
	}

	public String getName() {
		return name;
	}

	public String getVal() {
		return val;
	}
}
