/*
 * Carries a list of MdcBeacon objects; the constructor stores the given list and getBeaconsList
 * returns that same reference without copying it.
 */
package com.belsaro.mdc.android.eventbus;

import com.belsaro.mdc.android.store.datamodel.MdcBeacon;

import java.util.ArrayList;

public class BeaconDiscoveredEvent {

    private ArrayList<MdcBeacon> currentBeacons;

    public BeaconDiscoveredEvent(ArrayList<MdcBeacon> currentBeacon){
        this.currentBeacons = currentBeacon;
    }

    public ArrayList<MdcBeacon> getBeaconsList(){
        return currentBeacons;
    }

}
