/*
 * Serializable holder for a place title and two double coordinates, lat and lot, so it can be
 * passed whole as an Intent or Bundle extra.
 */
package com.welvitor.grabredenvelope.bean;

import java.io.Serializable;

public class AddressInfo implements Serializable {

	private String title;
	private double lat;
	private double lot;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLot() {
		return lot;
	}

	public void setLot(double lot) {
		this.lot = lot;
	}
}
