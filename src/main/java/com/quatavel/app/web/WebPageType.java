/*
 * Page types; WebPageAct passes name() to the configured page lookup.
 */
package com.quatavel.app.web;

public enum WebPageType {
     signup,
     profile,
     mainmenu,
     createvisithome,
     createvisitdetail4,
     availableappointments,
     myvisits,
     bookavisit,
     promotions,
     visitthankyou,
     remainingtimeforvisit,
     visitdetail
}
