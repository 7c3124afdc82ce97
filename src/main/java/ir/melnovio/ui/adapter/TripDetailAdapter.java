/*
 * Shows a trip's details in a RecyclerView: position 0 is one info row with payment, price, driver
 * and a map, and each later position is one timeline step. Callers push data through setTrip,
 * setBill, setTimeline and setActionListener, and each one redraws every row. onBindViewHolder
 * copies the trip, driver and listener into the info holder before it binds. The adapter keeps the
 * info holder it created, so updateBill can move the driver marker without a rebind. Timeline
 * holders share the adapter's own timeline list to tell the first and last steps apart.
 */
package ir.melnovio.ui.adapter;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import ir.melnovio.location.AppUtils;
import ir.melnovio.model.Driver;
import ir.melnovio.model.Order2;
import ir.melnovio.model.TimelineStep;
import ir.melnovio.ui.SpeedApplication;
import ir.melnovio.ui.CustomTypefaceSpan;
import ir.melnovio.ui.activities.BaseActivity;
import ir.melnovio.ui.dialogs.PaymentCreditDialog;
import ir.speedapp.user.R;

import java.util.ArrayList;
import java.util.List;

public class TripDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Order2 trip;
    /**
     * Driver shown in the info row; until it is set, the info row fills only the trip fields and
     * does not draw the route.
     */
    protected Driver bill;
    /**
     * This list object is never replaced, only cleared and refilled, because every timeline holder
     * keeps a reference to it.
     */
    protected ArrayList<TimelineStep> timeline = new ArrayList<>();
    protected TripActionListener actionListener;
    protected final BaseActivity activity;
    /**
     * The most recently created info holder; updateBill reaches the live map through it.
     */
    private TripInfoViewHolder tripInfoHolder;

    public TripDetailAdapter(BaseActivity context) {
        this.activity = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the info row at position 0; every other position is a timeline step.
        if(position == 0) return 0;
        else return 1;
    }

    @Override
    public int getItemCount() {
        // One extra row for the info header, so three steps give four rows.
        return timeline.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return createTripInfoViewHolder(parent);
        }
        return createTimelineViewHolder(parent);
    }

    protected TripInfoViewHolder createTripInfoViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_on_trip_detail_info, parent, false);
        AppUtils.applyFonts(view);
        // Stored so updateBill can move the marker on this holder's map later.
        tripInfoHolder = new TripInfoViewHolder(activity, view, this);
        return tripInfoHolder;
    }

    protected RecyclerView.ViewHolder createTimelineViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_time_line, parent, false);
        // Passes the shared list, not a copy, so bindLine always sees the current step count.
        TimelineViewHolder holder = new TimelineViewHolder(view, timeline);
        AppUtils.applyFonts(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TripInfoViewHolder) {
            TripInfoViewHolder tripInfo = (TripInfoViewHolder) holder;
            // The holder reads only its own fields, so the adapter's current values are copied in
            // on every bind.
            tripInfo.bill = bill;
            tripInfo.trip = trip;
            tripInfo.actionListener = actionListener;
            tripInfo.bindData();
        } else {
            // Positions are shifted by the header, so position 1 shows timeline[0].
            TimelineStep item = timeline.get(position - 1); // 0 is header
            TimelineViewHolder t = (TimelineViewHolder) holder;
            t.item = item;
            // The adapter position, not the list index, is passed on; bindLine compares it with 1
            // and with the list size.
            t.bind(position);
        }
    }

    /**
     * The full refresh also rebinds the info row, whose bindData draws the route once both trip
     * and driver are set.
     */
    public void setBill(Driver driver) {
        this.bill = driver;
        notifyDataSetChanged();
    }

    public void setTrip(Order2 trip) {
        this.trip = trip;
        notifyDataSetChanged();
    }

    public void setActionListener(TripActionListener actionListener) {
        this.actionListener = actionListener;
        notifyDataSetChanged();
    }

    public void setTimeline(ArrayList<TimelineStep> timeline) {
        // A null timeline is treated as empty, which leaves only the info row.
        if (timeline == null) timeline = new ArrayList<>();
        // The list is refilled in place rather than reassigned, so the reference each timeline
        // holder keeps stays valid.
        this.timeline.clear();
        this.timeline.addAll(timeline);
        notifyDataSetChanged();
    }

    /**
     * Moves the marker without a rebind. It does nothing before an info holder exists, and
     * updateMarker itself ignores calls before the map is ready.
     */
    public void updateBill(Driver driver) {
        if (tripInfoHolder != null) {
            tripInfoHolder.updateMarker(driver);
        }
    }

    public interface TripActionListener {
        void onMessageClick();

        void onCallClick();

        void onCancelClick();
    }

    public static class TimelineViewHolder extends RecyclerView.ViewHolder {
        public TimelineStep item;
        public View topLine;
        public View bottomLine;
        public View timelinePoint;
        private final ArrayList<TimelineStep> timeline;
        public TextView mainExplain, explain1, explain2, titleText;
        public ImageView mainIcon, icon1, icon2;
        public View mainContent, content1, content2;

        /**
         * Order matters only in that bindTitle also applies the state styling; each part sets
         * visibility for both of its cases, so recycled views keep no earlier state.
         */
        public void bind(int position){
            bindLine(position);
            bindTitle();
            bindMainExplain();
            bindContent1();
            bindContent2();
            bindIcons();
        }


        public TimelineViewHolder(View view, ArrayList<TimelineStep> timeline) {
            super(view);
            this.timeline=timeline;
            titleText = (TextView) view.findViewById(R.id.timeLineTitleTextView);
            timelinePoint = view.findViewById(R.id.timelinePointView);
            topLine = view.findViewById(R.id.topLineView);
            bottomLine = view.findViewById(R.id.bottomLineView);
            mainContent = view.findViewById(R.id.mainContentLayout);
            content1 = view.findViewById(R.id.contentLayout1);
            content2 = view.findViewById(R.id.contentLayout2);
            mainExplain = (TextView) view.findViewById(R.id.mainExplainTextView);
            explain1 = (TextView) view.findViewById(R.id.explainTextView1);
            explain2 = (TextView) view.findViewById(R.id.explainTextView2);
            mainIcon = (ImageView) view.findViewById(R.id.mainIconImageView);
            icon1 = (ImageView) view.findViewById(R.id.iconImageView1);
            icon2 = (ImageView) view.findViewById(R.id.iconImageView2);
        }

        /**
         * Steps fill positions 1 to size. With three steps, position 1 hides the top line,
         * position 2 shows both lines, and position 3 hides the bottom line. With a single step,
         * position 1 also equals size, but the first branch wins, so the top line is hidden and
         * the bottom line stays visible.
         */
        private void bindLine(int position) {
            if (position == 1) {
                topLine.setVisibility(View.INVISIBLE);
            } else if (position == timeline.size()) {
                topLine.setVisibility(View.VISIBLE);
                bottomLine.setVisibility(View.INVISIBLE);
                return;
            } else topLine.setVisibility(View.VISIBLE);
            // Reached from the first-step and middle-step branches; the last-step branch returns
            // early after hiding the bottom line.
            bottomLine.setVisibility(View.VISIBLE);
        }

        private void bindTitle() {
            applyStatusStyle();
            titleText.setText(item.getTitle());
        }

        private void bindMainExplain() {
            // Only null hides the block; an empty explanation still shows an empty text.
            if (item.getExplanation() == null) mainContent.setVisibility(View.GONE);
            else {
                mainContent.setVisibility(View.VISIBLE);
                mainExplain.setText(item.getExplanation());
            }
        }

        private void bindContent1() {
            if (item.getFirstDetail() == null) content1.setVisibility(View.GONE);
            else {
                content1.setVisibility(View.VISIBLE);
                explain1.setText(item.getFirstDetail());
            }
        }

        private void bindContent2() {
            if (item.getSecondDetail() == null) content2.setVisibility(View.GONE);
            else {
                content2.setVisibility(View.VISIBLE);
                explain2.setText(item.getSecondDetail());
            }
        }

        private void bindIcons() {
            // The icons are drawable resource ids, and 0 means no icon.
            if (item.getFirstIcon() == 0) icon1.setVisibility(View.GONE);
            else {
                icon1.setVisibility(View.VISIBLE);
                icon1.setImageResource(item.getFirstIcon());
            }
            if (item.getSecondIcon() == 0) icon2.setVisibility(View.GONE);
            else {
                icon2.setVisibility(View.VISIBLE);
                icon2.setImageResource(item.getSecondIcon());
            }
            if (item.getMainIcon() == 0) mainIcon.setVisibility(View.GONE);
            else {
                mainIcon.setVisibility(View.VISIBLE);
                mainIcon.setImageResource(item.getMainIcon());
            }
        }

        /**
         * State 2 uses the done-named drawables, state 1 the progressing ones with a blinking
         * point, states 3 and 4 the canceled ones, and any other state the pending ones. The
         * branches other than state 1 clear the animation, because a recycled view that blinked
         * for a state-1 step would otherwise keep blinking.
         */
        protected void applyStatusStyle() {
            switch (item.getState())
            {
                case 2:
                    timelinePoint.clearAnimation();
                    titleText.setBackgroundResource(R.drawable.bg_timeline_title_done);
                    timelinePoint.setBackgroundResource(R.drawable.circle_speed_green);
                    break;

                case 1:
                    titleText.setBackgroundResource(R.drawable.bg_timeline_title_progressing);
                    timelinePoint.setBackgroundResource(R.drawable.circle_primary);
                    // A new blink animation is loaded and started on every bind of a state-1 step.
                    Animation alphaBlink = AnimationUtils.loadAnimation(titleText.getContext(), R.anim.alpha_blink_infinity);
                    timelinePoint.startAnimation(alphaBlink);
                    break;

                case 3:
                case 4:
                    titleText.setBackgroundResource(R.drawable.bg_timeline_title_canceled);
                    timelinePoint.setBackgroundResource(R.drawable.circle_red_simple);
                    timelinePoint.clearAnimation();
                    break;

                default:
                {
                    timelinePoint.clearAnimation();
                    titleText.setBackgroundResource(R.drawable.bg_timeline_title_pending);
                    timelinePoint.setBackgroundResource(R.drawable.circle_gray);
                    break;
                }
            }
        }
    }

    public static class TripInfoViewHolder extends RecyclerView.ViewHolder {
        public ImageView messageButton, callButton, avatar;
        public RatingBar ratingBar;
        public MapView mapView;
        public TextView title, rate, orderCode, bikeState, price, payType, payBy;
        public TextView motorcycleModel, motorcycleType, bikeName, plaqueA, plaqueB;
        public TripActionListener actionListener;
        public Order2 trip;
        public TextView paymentTopic, changeToCredit;
        public Driver bill;
        public View moreButton;
        public Marker marker;
        private GoogleMap map;
        /**
         * Route markers list handed to AppUtils.showRouteOnMap on each map update.
         */
        public List<Marker> markers = new ArrayList<>();
        private final TripDetailAdapter parent;
        private final BaseActivity activity;

        public TripInfoViewHolder(BaseActivity context, View view, TripDetailAdapter tripDetailAdapter) {
            super(view);
            // bindViews runs before activity is assigned; its listeners and the map callback that
            // reaches activity through updateMap run only later.
            bindViews(view);
            activity = context;
            parent = tripDetailAdapter;
        }


        /**
         * map stays null until onMapReady sets it, and bindData may call this before that happens.
         */
        private void updateMap() {
            AppUtils.showRouteOnMap(activity, mapView, map, trip, markers);
        }

        protected void bindViews(View view) {
            avatar = (ImageView) view.findViewById(R.id.avatarImageView);
            messageButton = (ImageView) view.findViewById(R.id.messageButton);
            callButton = (ImageView) view.findViewById(R.id.callButton);
            motorcycleModel = (TextView) view.findViewById(R.id.motorcycleModelTextView);
            plaqueA = (TextView) view.findViewById(R.id.motorcyclePlaque_a);
            plaqueB = (TextView) view.findViewById(R.id.motorcyclePlaque_b);
            bikeName = (TextView) view.findViewById(R.id.bikeNameTextView);
            motorcycleType = (TextView) view.findViewById(R.id.motorcycleTypeTextView);
            title = (TextView) view.findViewById(R.id.titleTextView);
            rate = (TextView) view.findViewById(R.id.rateTextView);
            orderCode = (TextView) view.findViewById(R.id.orderCodeTextView);
            ratingBar = (RatingBar) view.findViewById(R.id.bikeRatingBar);
            bikeState = (TextView) view.findViewById(R.id.bikeStateTextView);
            price = (TextView) view.findViewById(R.id.cardview_doing_price);
            payType = (TextView) view.findViewById(R.id.payTypeTextView);
            payBy = (TextView) view.findViewById(R.id.payByTextView);
            changeToCredit=(TextView) view.findViewById(R.id.change_to_credit);
            moreButton = view.findViewById(R.id.moreButton);
            paymentTopic = (TextView) view.findViewById(R.id.payment_topic);
            changeToCredit = (TextView) view.findViewById(R.id.change_to_credit);
            // moreButton, messageButton and callButton are checked because the layout may lack
            // them; changeToCredit is used without a check.
            if (moreButton != null) {
                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopupMenu(v);
                    }
                });
            }
            initMap(view);

            if (messageButton != null) {
                messageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // actionListener is copied in during onBindViewHolder; it stays null until
                        // setActionListener has been called and the row rebound.
                        actionListener.onMessageClick();
                    }
                });
            }
            if (callButton != null) {
                callButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionListener.onCallClick();
                    }
                });
            }
            changeToCredit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCreditDialog();
                }
            });

        }

        private void initMap(View view) {
            mapView = (MapView) view.findViewById(R.id.mapView);
            // The callback arrives later on the main thread; until then map is null, and
            // updateMarker and updateMap run without a ready map.
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;
                    map.getUiSettings().setMyLocationButtonEnabled(false);
                    // Without fine or coarse location permission, the callback returns before
                    // enabling the my-location layer and before drawing the route. map is already
                    // stored, so later updateMarker and bindData calls can still use it.
                    if (ActivityCompat.checkSelfPermission(mapView.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(mapView.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    map.setMyLocationEnabled(true);
                    TripInfoViewHolder.this.updateMap();
                }
            });
            // The MapView is given its create call here, once per holder and with no saved state,
            // before the Maps SDK is initialised with the view's context.
            mapView.onCreate((Bundle) null);
            MapsInitializer.initialize(mapView.getContext());
        }

        private void showPopupMenu(View v) {
            PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
            MenuInflater menuInflater = popupMenu.getMenuInflater();
            menuInflater.inflate(R.menu.popup_on_servic, popupMenu.getMenu());
            // The menu is shown first and its titles are restyled afterwards on the same Menu
            // object.
            popupMenu.show();
            Menu menu = popupMenu.getMenu();

            // apply the app typeface to every item, and red text to the cancel item
            for (int i = 0; i < menu.size(); i++) {
                MenuItem currentMenuItem = menu.getItem(i);
                Typeface f = SpeedApplication.regularTypeface;

                SpannableString mNewTitle = new SpannableString(currentMenuItem.getTitle());
                // Every title gets the app's regular typeface in white, across the whole text.
                mNewTitle.setSpan(new CustomTypefaceSpan("", f, Color.WHITE), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                currentMenuItem.setTitle(mNewTitle);

                // The cancel item gets a red foreground span on top of its already styled title.
                if (currentMenuItem.getItemId() == R.id.menu_cancel_request) {
                    SpannableStringBuilder spannable = new SpannableStringBuilder(currentMenuItem.getTitle());
                    spannable.setSpan(new ForegroundColorSpan(Color.RED), 0, spannable.length(), 0);
                    currentMenuItem.setTitle(spannable);
                }
            }

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Only the cancel item is handled; it forwards to actionListener, and other
                    // items do nothing here.
                    switch (item.getItemId()) {
                        case R.id.menu_cancel_request:
                            actionListener.onCancelClick();
                            break;
                    }
                    return false;
                }
            });
        }

        private void showCreditDialog() {
            // Built on this row's own screen.
            PaymentCreditDialog paymentCreditDialog = new PaymentCreditDialog(itemView.getContext(), trip);
            // Not cancelable, so the back key does not dismiss the dialog.
            paymentCreditDialog.setCancelable(false);
            paymentCreditDialog.show();

        }

        /**
         * The first call after the map is ready adds a marker with the motorcycle icon. Later
         * calls only move that marker. A call made before the map is ready, or with a null driver,
         * is dropped, and the marker appears on the next call.
         */
        public void updateMarker(Driver driver) {
            if (map == null) return;
            if (driver == null) return;
            if (marker != null) {
                marker.setPosition(driver.getLatLng());
                return;
            }
            Bitmap bitmap = AppUtils.getDrawableBitmap(mapView.getContext(), R.drawable.ic_motor);
            MarkerOptions markerOptions = new MarkerOptions().position(driver.getLatLng()).icon(BitmapDescriptorFactory.fromBitmap(bitmap));
            marker = map.addMarker(markerOptions);
        }

        public void bindData() {

            // The topic is chosen by matching fixed texts in the payment method text and the payer
            // text. The first branch checks only the method text, and the other two need both
            // texts to match. If none matches, paymentTopic and changeToCredit keep whatever they
            // showed before.
            if (trip != null && paymentTopic != null) {

                if (trip.getPaymentMethodText(payBy.getContext()).contains("\u0627\u0639\u062a\u0628\u0627\u0631\u06cc")) {
                    paymentTopic.setText(payBy.getContext().getResources().getString(R.string.how_payment_topic_credit));
                    changeToCredit.setVisibility(View.INVISIBLE);
                } else if (trip.getPaymentMethodText(payBy.getContext()).contains("\u0646\u0642\u062f\u06cc") && trip.getPayerText(payBy.getContext()).contains("\u0641\u0631\u0633\u062a\u0646\u062f\u0647")) {
                    paymentTopic.setText(payBy.getContext().getResources().getString(R.string.how_payment_topic_cashـsender));
                    changeToCredit.setVisibility(View.INVISIBLE);
                } else if (trip.getPaymentMethodText(payBy.getContext()).contains("\u0646\u0642\u062f\u06cc") && trip.getPayerText(payBy.getContext()).contains("\u06af\u06cc\u0631\u0646\u062f\u0647")) {
                    paymentTopic.setText(payBy.getContext().getResources().getString(R.string.how_payment_topic_cashـreceiver));
                    changeToCredit.setVisibility(View.INVISIBLE);
                }

            }


            // Trip fields are filled whenever a trip is set, even if no driver is set yet.
            if (trip != null) {
                orderCode.setText(AppUtils.formatPersianInt(trip.getId()));
                payType.setText(trip.getPaymentMethodText(payBy.getContext()));
                payBy.setText(trip.getPayerText(payBy.getContext()));
                price.setText(AppUtils.groupDigits(trip.getPriceInt()));
            }
            // Driver fields need both trip and driver. The route is redrawn only in this branch,
            // apart from onMapReady, so setting a trip without a driver leaves the map as it was.
            if (trip != null && bill != null) {
                AppUtils.loadImage(bill.getImageUrl(), avatar, true);
                if (motorcycleModel != null)
                    motorcycleModel.setText(bill.getMotorcycleModelOrUnknown(motorcycleModel.getContext()));
                if (plaqueA != null) plaqueA.setText(AppUtils.toPersianDigits(bill.getPlateStart()));
                if (plaqueB != null) plaqueB.setText(AppUtils.toPersianDigits(bill.getPlateEnd()));
                String name = bill.getFullNameOrUnknown(bikeName.getContext());
                bikeName.setText(name);
                if (rate != null) rate.setText(AppUtils.formatPersianInt(bill.getVoteCount()));
                ratingBar.setRating(bill.getRating());
                if (bikeState != null) bikeState.setText(trip.getStatusText(bikeState.getContext()));
                if (trip != null) {
                    TextView textView = title;
                    // Order state 2 shows a fixed string as the title; every other state shows the
                    // trip's status text.
                    if (trip != null && trip.getOrderState() == 2)
                        textView.setText(title.getContext().getString(R.string.the_river_is_moving_toward_you));
                    else textView.setText(trip.getStatusText(title.getContext()));
                }
                updateMap();
            }
        }
    }
}
