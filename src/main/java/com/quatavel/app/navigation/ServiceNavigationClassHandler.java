/*
 * Maps each drawer entry kind to the activity class that opens it. USER_HEADING and MY_ACCOUNT
 * both open the customer account activity, and SIGN_OUT leads to the home activity.
 */
package com.quatavel.app.navigation;

import com.quatavel.app.customer.CustomerAccountAct;
import com.quatavel.app.home.CardHomeAct;
import com.quatavel.app.invite.InviteAct;
import com.quatavel.app.settings.SettingsAct;
import com.quatavel.app.support.SupportAct;
import com.quatavel.app.trackorder.TrackOrdersAct;

public class ServiceNavigationClassHandler implements NavigationClassHandler
{
    @Override
    public Class<?> getClassForNavigationItem (NavigationEnum navEnum)
    {
        // Stays null for NEW_ACCOUNT, SIGN_IN and ABOUT, which have no case, so callers must
        // handle a null class.
        Class<?> cls = null;
        switch (navEnum)
        {
            case USER_HEADING:
            case MY_ACCOUNT:
                cls = CustomerAccountAct.class;
                break;
            case MY_ORDERS:
                cls = TrackOrdersAct.class;
                break;
            case INVITE:
                cls = InviteAct.class;
                break;
            case SETTINGS:
                cls = SettingsAct.class;
                break;
            case SUPPORT:
                cls = SupportAct.class;
                break;
            case SIGN_OUT:
                cls = CardHomeAct.class;
                break;
        }

        return cls;
    }
}
