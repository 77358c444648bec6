/*
 * Describes one action item: its id, display name and text, Base64 image, sort order, where it
 * shows (app bar, navigation view or both) and a list of dependency values. compareTo orders items
 * by order ascending, which AppActionDef.getActionList uses to sort its list.
 */
package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.model.JSONModel;

import java.util.ArrayList;
import java.util.HashMap;

public class AppActionItemDef extends JSONModel implements Comparable<AppActionItemDef> {

	private int id;

	private int startIdq = 0;
	private String name  = "";
	private String text  = "";
	private String b64Img  = "";
	private int order  = 0; 

	/**
	 * Stored as the raw int; defaults to BOTH, value 3.
	 */
	private int showType = ShowType.BOTH.getValue();

	/**
	 * The setter replaces this list by reference and the getter returns it directly, so callers
	 * share one list with this item.
	 */
	private ArrayList<Integer> dependenciesIdqList = new ArrayList<>();	


	
	// Enum 	
	public enum ShowType {
		APP_BAR(1),NAV_VIEW(2), BOTH(3);

		/**
		 * Filled from values() in the static block, mapping 1, 2 and 3 to their constants.
		 */
		private static final HashMap<Integer, ShowType> map = new HashMap<>();
		static {
			for (ShowType type : ShowType.values()) map.put(type.value, type);
		}

		private final int value;
		ShowType(int value) { this.value = value; }
		public int getValue() { return value; }
		/**
		 * Returns null for any other number, since HashMap.get finds no entry.
		 */
		public static ShowType fromValue(int val) { return map.get(val); }	
	}




	public AppActionItemDef(int id) {
		super();
		this.id  = id;
	}
	

	
	public int getStartIdq() {
		return startIdq;
	}

	public void setStartIdq(int startIdq) {
		this.startIdq = startIdq;
	}


	/**
	 * Converts the stored int, so a value set outside 1 to 3 comes back as null.
	 */
	public ShowType getShowType() {
		return ShowType.fromValue(showType);
	}

	/**
	 * Stores the int unchecked; see getShowType for values outside the map.
	 */
	public void ShowType(int showType) {
		this.showType = showType;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getB64Img() {
		return b64Img;
	}

	public void setB64Img(String b64Img) {
		this.b64Img = b64Img;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public ArrayList<Integer> getDependenciesIdqList() {
		return dependenciesIdqList;
	}

	public void setDependenciesIdqList(ArrayList<Integer> dependenciesIdqList) {
		this.dependenciesIdqList = dependenciesIdqList;
	}
	
	/**
	 * Orders by order only: an item with order 2 sorts before one with order 5, and two items with
	 * order 4 compare equal whatever their id or name. Comparing instead of subtracting keeps
	 * extreme values such as Integer.MIN_VALUE from overflowing.
	 */
	@Override
	public int compareTo(AppActionItemDef other) {  
		if (this.getOrder() > other.getOrder()) {
			return 1;
		}
		else if (this.getOrder() < other.getOrder()) {
			return -1;
		}
		else {
			return 0;
		}
	}



}
