/*
 * Holds one region as an integer id and a display name. CommonParsing builds a list of these, with
 * id -1 for its leading placeholder entry.
 */
package com.selbebex.supersub.model;

import java.io.Serializable;

public class AllRegions implements Serializable {

	private int _regionid;
	private String _regionName;
	
	public AllRegions(int id, String name) {
		this._regionid = id;
		this._regionName = name;
				
	}
	
	public int get_regionid() {
		return _regionid;
	}
	public void set_regionid(int _regionid) {
		this._regionid = _regionid;
	}
	public String get_regionName() {
		return _regionName;
	}
	public void set_regionName(String _regionName) {
		this._regionName = _regionName;
	}
	
	
}
