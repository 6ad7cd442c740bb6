/*
 * Pairs an integer option id with its display string; the constructor sets both, and plain getters
 * and setters expose them.
 */
package com.selbebex.supersub.model;

public class SupportPlayerOptions {
	private int _optionId;
	private String _optionValue;
	
	public SupportPlayerOptions(int id, String name)
	{
		this._optionId = id;
		this._optionValue=name;
	}
	public int get_optionId() {
		return _optionId;
	}
	public void set_optionId(int _optionId) {
		this._optionId = _optionId;
	}
	public String get_optionValue() {
		return _optionValue;
	}
	public void set_optionValue(String _optionValue) {
		this._optionValue = _optionValue;
	}

}
