package com.quatavel.app.navigation;

/**
 * Provides the activity class for the navigation item in question.
 */
public interface NavigationClassHandler
{
    /**
     * Callers should expect null: ServiceNavigationClassHandler returns it for types it does not
     * map.
     */
    public Class<?> getClassForNavigationItem (NavigationEnum navEnum);
}
