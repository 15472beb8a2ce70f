/*
 * Hosts the order-tracking screen by handing a title, layout and toolbar id to the base activity.
 * The business name passed in the launching intent is exposed to TrackOrdersFragment through
 * getBusinessName.
 */
package com.quatavel.app.trackorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.quatavel.app.base.BaseAct;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.logging.LogF;

public class TrackOrdersAct extends BaseAct implements TrackOrdersFragment.TrackOrdersFragmentListener {

   private static final String TAG = "TrackOrdersAct";

   private Context mContext;
   private String  mBusinessName;
   /**
    * Intent extra key that carries the business name.
    */
   private static final String BUSINESS_PARAM = "BusinessName";

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      mContext = getApplicationContext();
      // Read before the base onCreate runs, so the field is already set during the base setup.
      mBusinessName = getIntent().getStringExtra(BUSINESS_PARAM);
      String title = getResources().getString(R.string.ts_my_orders_btn);

      super.onCreate(savedInstanceState, title, R.layout.track_shipments_act, R.id.track_shipments_toolbar);
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);

   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      int id = item.getItemId();
      LogF.d(TAG, "onOptionsItemSelected");
      // The up arrow closes this screen; other items are reported as not handled.
      if (id == android.R.id.home) {
          finish();
          return true;
      }

      return false;
   }

   @Override
   public String getBusinessName() {
      return mBusinessName;
   }
}
