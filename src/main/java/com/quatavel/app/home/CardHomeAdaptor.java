/*
 * Binds Business records to card views for a RecyclerView. onCreateViewHolder inflates
 * card_home_item, onBindViewHolder fills it through CardHolder.bind, and CardHolder routes clicks
 * on the card and its two buttons to CardHomeAdaptorListener with the adapter position. The list
 * is kept by reference, as passed in. bind resets every view it may hide, because holders are
 * reused across businesses.
 */
package com.quatavel.app.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.comms.RestClient;
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.entity.BusinessModelEnum;
import com.velrerix.wfm.common.util.LocalizationHelper;
import com.velrerix.wfm.common.util.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

/**
 * One card per nearby business. Touching the card is the primary action; the info and secondary
 * buttons show only for the business models the listener handles them for. Positions reported to
 * the listener index the list last given to setItems.
 */
public class CardHomeAdaptor extends RecyclerView.Adapter<CardHomeAdaptor.CardHolder> {

    /**
     * Callbacks for the card actions, each with the card's position.
     */
    public interface CardHomeAdaptorListener {
        void onPrimaryActionSelect(int position);
        void onInfoSelect(int position);
        void onSecondaryActionSelect(int position);
    }

    private Context mContext;
    private CardHomeAdaptorListener mCallback;
    private List<Business> mItems;
    /**
     * Volley's shared image loader, handed to each NetworkImageView so that all cards load through
     * one loader.
     */
    private ImageLoader mImageLoader;

    /**
     * @param context  Context
     * @param callback Receives the card actions
     * @param items    Businesses to show
     */
    public CardHomeAdaptor(Context context, CardHomeAdaptorListener callback, ArrayList<Business> items) {
        mContext = context;
        mCallback = callback;
        mItems = items;
        mImageLoader = VolleySingleton.getInstance().getImageLoader();
    }

    /**
     * Replaces the list shown. A null list shows no cards.
     */
    public void setItems(List<Business> items) {
        // Only the field is swapped; the RecyclerView shows the new list once the caller notifies
        // the adapter.
        mItems = items == null ? new ArrayList<Business>() : items;
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_home_item, parent, false);
        return new CardHolder(view);
    }

    @Override
    public void onBindViewHolder(final CardHolder holder, int position) {
        // position indexes mItems directly, so it must lie within the current list.
        holder.bind(mItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * View holder class
     */
    public class CardHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * mView is the whole card; a click on it that is not on a button counts as the primary
         * action.
         */
        public final View mView;
        public NetworkImageView image;
        public TextView headline;
        public TextView description;
        public TextView distance;
        public View infoBtn;
        public View secondaryBtn;

        public CardHolder(View view) {
            super(view);
            mView = view;

            image = (NetworkImageView) view.findViewById(R.id.vCardHomeItem_Image);
            headline = (TextView) view.findViewById(R.id.vCardHomeItem_Headline);
            description = (TextView) view.findViewById(R.id.vCardHomeItem_Description);
            distance = (TextView) view.findViewById(R.id.vCardHomeItem_Distance);
            infoBtn = view.findViewById(R.id.vCardHomeItem_InfoBtn);
            secondaryBtn = view.findViewById(R.id.vCardHomeItem_SecondaryBtn);

            // One listener serves all three views. The buttons take their own clicks, so a press
            // on a button does not also reach the card.
            mView.setOnClickListener(this);
            infoBtn.setOnClickListener(this);
            secondaryBtn.setOnClickListener(this);
        }

        public void bind(Business business) {
            headline.setText(business.getName());
            description.setText(business.getDescription());

            // The image URL is the base URL and the path joined with no separator added between
            // them.
            if (business.getImagePath() != null) {
                String imageBaseUrl = RestClient.getInstance(mContext).getImageBaseUrl();
                image.setImageUrl(imageBaseUrl + business.getImagePath(), mImageLoader);
            } else {
                // A null URL clears the image, so a reused card does not keep the previous
                // business's picture.
                image.setImageUrl(null, mImageLoader);
            }

            // BusinessLifecycle clears the lat/long of core businesses outside the radius, so
            // their distance is not shown.
            if (business.getLatitude() != null && business.getLongitude() != null) {
                // The distance is multiplied by 1000 and truncated; for example, 2.3456 gives
                // 2345.
                distance.setText(LocalizationHelper.formatKm(mContext, (int) (business.getDistance() * 1000)));
                distance.setVisibility(View.VISIBLE);
            } else {
                // Hidden again for a business without coordinates, since a reused holder may still
                // show the last distance.
                distance.setVisibility(View.GONE);
            }

            BusinessModelEnum model = business.getBusinessModelEnum();

            // Same models as CardHomeFrag.onInfoSelect
            boolean hasInfo = model == BusinessModelEnum.PACKAGE || model == BusinessModelEnum.TAXI
                    || model == BusinessModelEnum.SERVICE || model == BusinessModelEnum.ORDER;
            infoBtn.setVisibility(hasInfo ? View.VISIBLE : View.GONE);

            // Same models as CardHomeFrag.onSecondaryActionSelect
            boolean hasSecondary = model == BusinessModelEnum.PACKAGE || model == BusinessModelEnum.TAXI;
            secondaryBtn.setVisibility(hasSecondary ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, not bind time, so a card moved since binding
            // reports where it is now.
            int position = getAdapterPosition();
            // NO_POSITION comes while the holder is being removed or the adapter is updating, and
            // the click is then dropped.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            if (v == infoBtn) {
                mCallback.onInfoSelect(position);
            } else if (v == secondaryBtn) {
                mCallback.onSecondaryActionSelect(position);
            } else {
                mCallback.onPrimaryActionSelect(position);
            }
        }
    }
}
