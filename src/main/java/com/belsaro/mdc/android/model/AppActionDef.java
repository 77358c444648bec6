/*
 * Holds a lazily created, order-sorted list of AppActionItemDef entries plus a show-app-bar-title
 * flag; both live in Java fields, not in the inherited JSONObject data.
 */
package com.belsaro.mdc.android.model;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class AppActionDef extends JSONObject {

		private boolean showAppBarTitle = false; 
		
		
		public boolean isShowAppBarTitle() {
			return showAppBarTitle;
		}



		public void setShowAppBarTitle(boolean showAppBarTitle) {
			this.showAppBarTitle = showAppBarTitle;
		}



		private ArrayList<AppActionItemDef>  actionList;
		public void addActionItem(AppActionItemDef actionItem) {
			initActionList();
			actionList.add(actionItem);
		}
		public void removeActionItem(AppActionItemDef actionItem) {
			initActionList();
			actionList.remove(actionItem);
		}
		/**
		 * Sorts the stored list in place by each item's order on every call and returns that same
		 * list, so changes made through it change this definition; items with equal order keep
		 * insertion order because the sort is stable.
		 */
		public ArrayList<AppActionItemDef> getActionList() {
			initActionList();
			Collections.sort(actionList);
			return actionList;
		}
		/**
		 * Lets add, remove and get work before any item exists.
		 */
		private void initActionList() {
			if (actionList == null) {
				actionList = new ArrayList<>();
			}
		}

	
}
