/*
 * Route summary where duration, distance and stepmeters are strings and steps is a list of
 * strings, with an int vehicle type and index.
 */
package com.lanvimex.yuexianghui.domain;

import java.util.List;

public class Route {
	public String duration;
	public String distance;
	public List<String> steps;
	public int vehicleType;
	public String routeName;
	public int routeIndex;
	public String stepmeters;
	
}
