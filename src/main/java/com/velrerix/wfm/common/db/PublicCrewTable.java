/*
 * Holds the string names for the public_crew table. Several constants carry a CREW_ or VEHICLE_
 * prefix that the stored column name does not have.
 */
package com.velrerix.wfm.common.db;

public class PublicCrewTable {
    public static final String TABLE="public_crew";
    /**
     * The identifier has a CREW_ prefix but the value is plain "USER_ID", the same as
     * AllUserTable.USER_ID.
     */
    public static final String CREW_USER_ID="USER_ID";

    public static final String CREW_NAME="NAME";
    public static final String CREW_DESCRIPTION="DESCRIPTION";
    public static final String LABOUR_RATE="LABOUR_RATE";
    public static final String CREW_IMAGE_PATH="IMAGE_PATH";
    public static final String CREW_PHONE="PHONE";
    public static final String MAP_ICON="MAP_ICON";
    public static final String LATITUDE="LATITUDE";
    public static final String LONGITUDE="LONGITUDE";
    public static final String AVERAGE_RATING="AVERAGE_RATING";
    public static final String VEHICLE_MAKE="VEHICLE_MAKE";
    public static final String VEHICLE_MODEL="VEHICLE_MODEL";
    public static final String VEHICLE_COLOUR="VEHICLE_COLOUR";
    /**
     * The value drops the VEHICLE_ prefix and is just "PLATE_NUM", unlike the other vehicle
     * columns.
     */
    public static final String VEHICLE_PLATE_NUM="PLATE_NUM";
    public static final String TRAVEL_DISTANCE="TRAVEL_DISTANCE";
}
