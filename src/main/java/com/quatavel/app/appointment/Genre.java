/*
 * Wraps one day's time slots as a group that the expandable list can collapse and expand. Only the
 * title and the slot items reach ExpandableGroup.
 */
package com.quatavel.app.appointment;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

/**
 * One date group of the time-slot list: the day's title and its selectable times. The provider
 * and day values TimeSlotDialog also passes are not read by the list, so they are not kept.
 */
public class Genre extends ExpandableGroup<TimeSlotDateTime> {

    public Genre(String title, List<TimeSlotDateTime> items, String providerNo, String providerName,
                 String date, String dateFormatted, int duration) {
        super(title, items);
    }
}
