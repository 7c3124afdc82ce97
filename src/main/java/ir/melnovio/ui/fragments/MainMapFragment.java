/*
 * Runs the map screen where the user places a source pin and then destination pins, sees a price
 * and submits a motorcycle order. Each entry in the pins list is a RouteMarker that holds a
 * location, a map marker and a destination Address2. The number of pins decides which views show,
 * which title appears and which index updateRouteInfo uses to fill the source and destination
 * captions from reverse geocoding. Once two or more pins exist, updateViews starts calculatePrice,
 * and the result goes into rideRequest and onto the price button. Discounts, trip options and the
 * bottom navigation's express type also change that same rideRequest, which buildRideRequest later
 * fills with addresses and hands on. The map arrives later through onMapReady, so the code that
 * needs it checks for a null map, and the pins list is saved to and restored from instance state
 * under the key mPins.
 */
package ir.melnovio.ui.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import ir.melnovio.api.AddressResolver;
import ir.melnovio.api.ApiClient;
import ir.melnovio.api.DiscountChecker;
import ir.melnovio.api.NearbyMotoRequest;
import ir.melnovio.api.OrderCreator;
import ir.melnovio.api.PriceRequest;
import ir.melnovio.model.AddressDatabase;
import ir.melnovio.model.Address2;
import ir.melnovio.model.Discount;
import ir.melnovio.model.Order2;
import ir.melnovio.model.PacketInsurance;
import ir.melnovio.model.RouteMarker;
import ir.melnovio.ui.AppUtils;
import ir.melnovio.ui.activities.MotorRequestActivity;
import ir.melnovio.ui.dialogs.AddressDialog;
import ir.melnovio.ui.dialogs.DiscountCodeDialog;
import ir.melnovio.ui.home.BottomNavigation;
import ir.melnovio.location.LocationProvider;
import ir.speedapp.user.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Also receives trip option changes and address picks through its listener interfaces, and both of
 * these feed the same pins list and rideRequest.
 */
public class MainMapFragment extends BaseFragment implements OnMapReadyCallback, FragmentCallback, TripOptionsFragment.TripOptionsListener
{
    /**
     * Stays null until onMapReady delivers the map, so addDestination, animateCamera and the pin
     * button's click handler all check it first.
     */
    private GoogleMap map;
    /**
     * Index 0 is the source and later indexes are destinations in order. It is created in
     * onCreate through restorePins and written back in onSaveInstanceState.
     */
    private ArrayList<RouteMarker> pins;
    private Button priceButton;
    private Button requestButton;
    /**
     * Single order object for the whole screen. Price, discount, express type and trip options are
     * written into it over time, and buildRideRequest returns this same instance after filling in
     * its addresses.
     */
    private Order2 rideRequest;
    /**
     * Shared by the price, request, submit and discount flows. Each flow replaces it with a new
     * dialog, and the callbacks dismiss or hide whichever dialog the field holds when they run.
     */
    private ProgressDialog progressDialog;
    /**
     * Scaled motor bitmap built in onMapReady and used as the icon for every nearby-speed marker.
     */
    private BitmapDescriptor pinIcon;
    /**
     * Rebuilt on every successful nearby fetch. Its size is the number shown in the "speeds around
     * you" text for the source caption.
     */
    private ArrayList<Marker> nearbyMarkers;
    private ImageView bottomFavoriteButton;
    /**
     * Becomes true on the first back press when there are no pins and is reset after 5000 ms. A
     * second press inside that window takes the exit path in allowsBack.
     */
    private boolean exitPending = false;
    private GoogleApiClient apiClient;
    /**
     * In-flight geocode request. It is cancelled before a new one starts, so only the newest
     * camera position or pin writes the captions.
     */
    private ApiClient routeFinder;
    /**
     * In-flight price request. It is cancelled and replaced on each calculation, and the request
     * button also checks it through isPriceLoading() before it proceeds.
     */
    private PriceRequest priceCalculator;
    private ImageView pinButton;
    private BottomNavigation bottomNav;
    private TextView sourceText, sourceCaption;
    private TextView destinationText, destinationCaption;
    private View currentLocationButton;
    private View priceLayout;
    private View motorRequestLayout;
    private View addDestinationButton;
    private ImageView topFavoriteButton;
    private TextView charterExplainText;
    /**
     * Captured in shouldInflateBackMenu. It stays null until then, which is why onPinCountChanged
     * checks it before it shows or hides the back item.
     */
    private Menu menu;
    private TextView badgeText;

    /**
     * Same as showWithBackStack without adding to the back stack.
     */
    public static MainMapFragment show(FragmentManager fm, int frameId)
    {
        return showWithBackStack(fm, frameId, false);
    }

    /**
     * Looks the fragment up by its simple class name as the tag. Only when none exists is a new
     * one built with newInstance and placed in frameId through the transaction. Calling this twice
     * therefore returns the same instance and does not stack a second copy.
     */
    public static MainMapFragment showWithBackStack(FragmentManager fm, int frameId,
                                                    boolean backStack)
    {
        String tag = MainMapFragment.class.getSimpleName();
        MainMapFragment fragment = (MainMapFragment) fm.findFragmentByTag(tag);
        if (fragment == null)
        {
            FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragment = newInstance(backStack);
            if (backStack) ft.addToBackStack(tag);
            ft.replace(frameId, fragment, tag);
            ft.commit();
        }
        return fragment;
    }

    /**
     * Geocodes without an Address2, so the resolved name only reaches the captions and is not
     * stored on any pin.
     */
    private void updateRoute(int sourceIndex, LatLng destinationLatLng)
    {
        updateRouteInfo(sourceIndex, destinationLatLng, null);
    }

    /**
     * index is the position of the pin being described: 0 is the source and 1 or more is a
     * destination whose "from" side is pins[index-1]. A negative index does nothing. When address
     * is given, the geocoded name is also written into it.
     */
    private void updateRouteInfo(final int index, LatLng destinationLatLng,
                                 final Address2 address)
    {
        if (index < 0) return;

        // Cancelling first keeps a slower, older lookup from overwriting the captions after the
        // camera or the pins have moved on.
        if (routeFinder != null) routeFinder.cancel();
        AddressResolver addressDetailFinder = new AddressResolver(getHostActivity());
        routeFinder = addressDetailFinder.resolveAddress(destinationLatLng,
                new AddressResolver.AddressCallback()
                {

                    @Override
                    public void onAddress(AddressResolver.GeocodeResult result)
                    {
                        // The result can arrive later than the request. When getActivity() returns null at
                        // that point, nothing is written.
                        if (getActivity() == null) return;

                        // Storing the name on the pin's Address2 lets later captions read it back
                        // through pins.get(index - 1).getDestination().
                        if (address != null) address.setAddress(result.getName());
                        String sourceTitle = "";
                        String sourceText = "";
                        String destinationTitle = "";
                        String destinationText = "";

                        // Example: index 0 shows the source name and the nearby count. Index 1
                        // with one pin shows pins[0]'s address as source and the result as
                        // destination. Index 2 with three pins shows destination 1 from pins[1]'s
                        // full address and destination 2 from the result.
                        switch (index)
                        {
                            case 0:
                                sourceTitle = getString(R.string.source);
                                sourceText = result.getName();
                                destinationTitle = "";
                                // Formats the count with a Persian locale. Zero or no nearby
                                // markers uses the fixed "no speed around you" string instead.
                                if (nearbyMarkers == null || nearbyMarkers.size() == 0)
                                    destinationText = getString(R.string.not_any_speed_around_you);
                                else
                                    destinationText =
                                            String.format(new Locale("fa"), getString(R.string.format_d_speed_around_you), nearbyMarkers.size());
                                break;
                            case 1:
                                // Case 1 reads pins[0]. With an empty list all four strings stay
                                // empty, so the captions are blanked.
                                if (pins.size() > 0)
                                {
                                    sourceTitle = getString(R.string.source);
                                    sourceText =
                                            pins.get(index - 1).getDestination().getAddress();
                                    destinationTitle = getString(R.string.destination);
                                    destinationText = result.getName();
                                }
                                break;
                            default:
                                // Fills in when index is at most pins.size(): a placed pin, or the
                                // one being placed in pin mode. Otherwise every string stays empty
                                // and the captions below are cleared.
                                if (pins.size() > 0 && index >= 1 && index <= pins.size())
                                {
                                    sourceTitle = getString(R.string.destination) + " " + ir.melnovio.location.AppUtils.formatPersianInt(index - 1);
                                    sourceText = pins.get(index - 1).getDestination().getFullAddress(getActivity());
                                    destinationTitle = getString(R.string.destination) + " " + ir.melnovio.location.AppUtils.formatPersianInt(index);
                                    destinationText = result.getName();
                                }
                                break;
                        }
                        // All four views are written whichever branch ran, so a case that filled
                        // nothing leaves the captions empty instead of stale.
                        MainMapFragment.this.sourceText.setText(sourceText);
                        MainMapFragment.this.destinationText.setText(destinationText);

                        MainMapFragment.this.sourceCaption.setText(sourceTitle);
                        MainMapFragment.this.destinationCaption.setText(destinationTitle);
                    }
                }, this);
        routeFinder.execute();
    }

    /**
     * Opens the address dialog with the pin's current destination. On submit it stores the address
     * in AddressDatabase, makes it the pin's destination and switches the icon to the filled
     * favourite. index must still point into pins when the dialog is submitted.
     */
    private void saveFavorite(final int index, RouteMarker marker,
                              final ImageView icon)
    {
        new AddressDialog(getActivity(), marker.getDestination(), false,
                new AddressDialog.OnAddressSubmitListener()
                {
                    @Override
                    public void onAddressSubmit(Address2 address)
                    {
                        AddressDatabase.getInstance(getHostActivity()).insertAddress(address);
                        pins.get(index).setDestination(address);
                        icon.setImageResource(R.drawable.ic_favorite_on);
                        Toast.makeText(getActivity(), R.string.the_favirite_address_saved_successfully, Toast.LENGTH_SHORT).show();
                    }
                }).show();
    }

    /**
     * Keeps the current zoom and animates without a completion callback.
     */
    private void moveCamera(LatLng latLng)
    {
        moveCameraZoom(latLng, null);
    }

    /**
     * A null zoomLevel means keep whatever zoom the map has now.
     */
    private void moveCameraZoom(LatLng latLng, Float zoomLevel)
    {
        animateCamera(latLng, zoomLevel, null);
    }

    /**
     * Does nothing when the map isn't ready. If MapsInitializer.initialize throws, it returns
     * quietly with no animation and does not call the callback.
     */
    private void animateCamera(LatLng latLng, Float zoomLevel, GoogleMap.CancelableCallback
                                                                       callback)
    {
        if (map == null) return;

        // With no zoom given, the value from map.getCameraPosition().zoom is reused as the zoom.
        if (zoomLevel == null) zoomLevel = map.getCameraPosition().zoom;

        try
        {
            MapsInitializer.initialize(getActivity());
        }
        catch (Exception e)
        {
            return;
        }

        CameraUpdate update =
                CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel);
        map.animateCamera(update, callback);
    }

    /**
     * Appends a pin at latLng and fills pins[index] with those coordinates, so index is expected
     * to equal the old pin count, meaning the pin just added. A null map only shows a toast.
     */
    private void addDestination(LatLng latLng, int index)
    {
        if (map == null)
        {
            Toast.makeText(getActivity(), R.string.please_update_your_google_play,
                    Toast.LENGTH_LONG).show();
            return;
        }
        addPin(latLng);
        bindAddDestination((View) null);
        pins.get(index).getDestination().setCoordinates(latLng);
        // The geocode uses the position from map.getCameraPosition().target rather than latLng. The result is stored on
        // the new pin's destination, so later captions can show it as a "from" address.
        updateRouteInfo(index, map.getCameraPosition().target,
                pins.get(index).getDestination());

        // After the source (index 0) it returns to pin mode for the first destination. After any
        // destination it switches to the summary views through updateViews and zooms so every pin
        // fits within the map_padding_user padding.
        if (index < 1)
        {
            // With one pin this sets up the pin button for index 1, and the destination caption is
            // made visible for it.
            onPinCountChanged(pins.size());
            if (pins.size() == 1) destinationCaption.setVisibility(View.VISIBLE);
        }
        else
        {
            updateViews();
            List<LatLng> LatLngs = new ArrayList<LatLng>();
            for (RouteMarker marker : pins)
            {
                LatLngs.add(marker.getLocation());
            }
            AppUtils.getInstance().zoomToBounds(getHostActivity(), map, LatLngs,
                    (int) getResources().getDimension(R.dimen.map_padding_user));
        }

        refreshTitle();
    }

    /**
     * Builds one coordinate per pin in pin order, source first, from each destination's latitude
     * and longitude, and passes the list to requestPrice. Nothing is sent when there are no pins.
     */
    private void calculatePrice(ArrayList<RouteMarker> pins)
    {
        if (this.pins.size() > 0)
        {
            Address2 source = pins.get(0).getDestination();
            LatLng sourceMarker = source.getLatLng();

            List<PriceRequest.OrderRequest.Coordinate> coordinates = new ArrayList<>();

            for (int i = 0; i < pins.size(); i++)
            {
                PriceRequest.OrderRequest.Coordinate coordinate = new PriceRequest.OrderRequest.Coordinate();
                coordinate.setLatitude(pins.get(i).getDestination().getLatitude());
                coordinate.setLongitude(pins.get(i).getDestination().getLongitude());
                coordinates.add(coordinate);
            }

            requestPrice(coordinates);
        }
    }

    /**
     * Shows the "calculating" text and replaces any earlier price request, so only the newest
     * result is applied.
     */
    private void requestPrice(List<PriceRequest.OrderRequest.Coordinate> coordinates)
    {
        priceButton.setText(getString(R.string.on_calculating_price));
        if (priceCalculator != null) priceCalculator.cancel();
        priceCalculator = new PriceRequest(getActivity()).fetchPrice(
                rideRequest, coordinates, new PriceRequest.PriceCallback()
                {
                    @Override
                    public void onPrice(int price)
                    {
                        if (getActivity() == null) return;

                        // The price is kept on rideRequest. applyDiscount later reads it back to
                        // work out the discounted figure.
                        rideRequest.setPrice(price);
                        // Example: a price of 25000 shows as groupDigits(25000) followed by the
                        // toman string.
                        priceButton.setText(ir.melnovio.location.AppUtils.groupDigits(price) + " " + getString(R.string.toman));
                        // Closes the dialog the request button opened while it waited for a price,
                        // if that dialog is still shown.
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                    }

                    @Override
                    public void onNoPrice()
                    {
                        // On failure the button shows *** and a dialog offers a retry. The retry
                        // runs calculatePrice on whatever pins exist when it is tapped.
                        if (progressDialog != null) progressDialog.dismiss();
                        priceButton.setText("***");
                        getHostActivity().createDialog("", getString(R.string
                                .error_in_calculating_price), getString(R.string.retry), new
                                DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        dialog.dismiss();
                                        calculatePrice(pins);
                                    }
                                }, getString(R.string.cancel), new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                }, this);
        priceCalculator.execute();
    }

    /**
     * Fills the shared rideRequest with the current pin addresses and returns that same object.
     * setSeveral gets the number of destinations: a source plus two destinations gives 3 − 1 = 2.
     */
    private Order2 buildRideRequest()
    {
        Order2 request = rideRequest;
        ArrayList<Address2> addresses = collectAddresses();

        request.setAddresses(addresses);
        request.setSeveral(addresses.size() - 1);
        // the insured goods and their owner, taken in InsuranceFragment
        Order2 cart = appStorage.getCart();
        request.setOwnerName(cart.getOwnerName());
        request.setNationalCode(cart.getNationalCode());
        request.setOrderItems(cart.getOrderItemsList());

        return request;
    }

    /**
     * Collects each pin's destination in pin order. Only the first address, the source, gets the
     * user's type and phone number from the session's profile.
     */
    private ArrayList<Address2> collectAddresses()
    {
        ArrayList<Address2> addresses = new ArrayList<>();
        for (RouteMarker pin : pins)
        {
            addresses.add(pin.getDestination());

            // the source address carries the user's own details
            if (addresses.size() == 1)
            {
                addresses.get(0).setAddressType(appStorage.getSettings().getUserType());
                addresses.get(0).setPhoneNumber(appStorage.getSettings().getPhoneNumber());
            }
        }
        return addresses;
    }

    private void refreshTitle()
    {
        setTitleText(getTitle());
    }

    /**
     * Builds the value passed together with apiClient in onStart() and onStop(). A new one is built on every
     * call.
     */
    private Action createAppIndexAction()
    {
        Thing object =
                new Thing.Builder().setName("MapsActivity Page")
                        .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]")).build();
        return new Action.Builder
                ("http://schema.org/ViewAction")
                .setObject(object).setActionStatus("http://schema.org/CompletedActionStatus").build();
    }

    private boolean hasNoPins()
    {
        return pins.size() == 0;
    }

    /**
     * Two or more pins means a source and at least one destination. In that case the pin is
     * hidden, the price and request layouts are shown and a new price request starts. Fewer pins
     * returns to pin mode. Every call with at least two pins sends a fresh price request.
     */
    private void updateViews()
    {
        topFavoriteButton.setVisibility(pins.size() > 0 ? View.VISIBLE : View.GONE);

        boolean showRequestButton = pins.size() > 1;

        if (showRequestButton)
        {
            // Clears any running pin animation before hiding the pin, so a pending animation
            // doesn't keep drawing it.
            pinButton.clearAnimation();
            pinButton.setAnimation(null);
            pinButton.setVisibility(View.GONE);
            priceLayout.setVisibility(View.VISIBLE);
            motorRequestLayout.setVisibility(View.VISIBLE);
            bottomFavoriteButton.setVisibility(View.VISIBLE);
            destinationCaption.setVisibility(View.VISIBLE);
            calculatePrice(pins);
        }
        else
        {
            pinButton.setVisibility(View.VISIBLE);
            priceLayout.setVisibility(View.GONE);
            motorRequestLayout.setVisibility(View.GONE);
            bottomFavoriteButton.setVisibility(View.INVISIBLE);
            destinationCaption.setVisibility(View.INVISIBLE);
        }

        // Re-applies the add-destination visibility rule to the already bound view after the pin
        // count may have changed.
        bindAddDestination((View) null);

        refreshTitle();
    }

    /**
     * Creates a fresh marker for each pin with its index-based icon and stores it back on the pin,
     * after calling map.clear(). onMapReady uses this so pins restored from saved state appear on the
     * newly delivered map.
     */
    private void redrawPins()
    {
        if (pins != null)
        {
            map.clear();
            int i = 0;
            for (RouteMarker pin : pins)
            {
                pin.setMarker(createPinMarker(pin.getLocation(), i++));
            }
        }
    }

    /**
     * Asks only for the location permissions not yet granted and asks nothing when both are held.
     * The answer comes back in onRequestPermissionsResult.
     */
    private void requestLocationPermission()
    {
        List<String> permissions = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(getHostActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ActivityCompat.checkSelfPermission(getHostActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (permissions.size() > 0)
        {
            String[] reqPermissions = new String[permissions.size()];
            permissions.toArray(reqPermissions);

            // 3213: location permission request code
            requestPermissions(reqPermissions, 3213);
        }
    }

    /**
     * Assumes LocationProvider already has a current location. A null location would fail at the
     * getLatitude call.
     */
    private LatLng getCurrentLatLng()
    {
        Location currentLocation = LocationProvider.getInstance(getActivity()).getCurrentLocation();
        return new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
    }

    /**
     * Pin mode is defined only by whether the pin button is visible. Anything that changes that
     * visibility also changes the title, the back behaviour and whether camera-idle events trigger
     * geocoding.
     */
    private boolean isPinMode()
    {
        return (pinButton.getVisibility() == View.VISIBLE);
    }

    /**
     * Requires at least one pin; allowsBack calls it only when hasNoPins is false. It moves the
     * camera to the removed pin, removes its marker, drops it from pins and then refreshes
     * the views and the pin-mode state.
     */
    private void removeLastPin()
    {
        RouteMarker revertPin = pins.get(pins.size() - 1);
        moveCamera(revertPin.getLocation());
        revertPin.getMarker().remove();
        pins.remove(pins.size() - 1);
        updateViews();
        bindAddDestination((View) null);
        onPinCountChanged(pins.size());
        // The next caption describes the new last pin. Example: going from 3 pins to 2 geocodes
        // pins[1]'s position at index 2. With no pins left it uses the position from map.getCameraPosition().target.
        LatLng sourceLatLng = pins.size() > 0 ? pins.get(pins.size() - 1).getDestination().getLatLng() : map.getCameraPosition().target;
        updateRoute(pins.size(), sourceLatLng);
    }

    private boolean hasDestination()
    {
        return pins.size() >= 1;
    }

    private int getPinCount()
    {
        return pins.size();
    }

    /**
     * Removes every nearby marker and empties the list, so the next fetch starts from zero.
     */
    private void clearNearbyMarkers()
    {
        if (nearbyMarkers != null)
        {
            for (Marker marker : nearbyMarkers)
                marker.remove();
            nearbyMarkers.clear();
        }
    }

    /**
     * Shows a progress dialog, builds the order from the current pins and sends it. On success it
     * opens MotorRequestActivity and passes the new order id as an int extra under a fixed key,
     * which the receiving screen must read with the same key. On error it shows the message and
     * closes the progress dialog.
     */
    private void submitRequest()
    {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();

        Order2 request = buildRideRequest();
        OrderCreator dispatcher = new OrderCreator(getActivity());
        dispatcher.createOrder(request, new OrderCreator.OrderCallback()
        {
            @Override
            public void onCreated(int orderId)
            {
                progressDialog.dismiss();
                Intent rideIntent = new Intent(getActivity(), MotorRequestActivity.class);
                rideIntent.putExtra("asdjkhawiofyaoefuo5617acfa;lkdjf", orderId);
                rideIntent.putExtra("asdjkhawiofyaoefuo5617acfa;lkdj", request);
                startActivity(rideIntent);
            }

            @Override
            public void onError(String errorMessage)
            {
                getHostActivity().createDialog("", errorMessage).show();
                progressDialog.dismiss();
            }
        }, this).execute();
    }

    /**
     * The icon depends on index, so the source and each destination are drawn differently.
     */
    private Marker createPinMarker(LatLng latLng, int index)
    {
        MarkerOptions options =
                new MarkerOptions()
                        .position(latLng)
                        .icon(RouteMarker.getMarkerIcon(getActivity(), index));
        Marker marker = map.addMarker(options);
        return marker;
    }

    /**
     * The RouteMarker is built with the current list size, which becomes its index once it is
     * appended.
     */
    private void addPin(LatLng latLng)
    {
        RouteMarker marker = new RouteMarker(pins.size());
        marker.setLocation(latLng);
        marker.setMarker(createPinMarker(latLng, pins.size()));

        pins.add(marker);
    }

    /**
     * Reads the list saved under mPins in onSaveInstanceState. When there is no saved state or no list under
     * that key, it starts with an empty list, so pins is never null after this.
     */
    private void restorePins(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
            pins = savedInstanceState.getParcelableArrayList("mPins");
        if (pins == null) pins = new ArrayList<>();
    }

    /**
     * Saves the last pin as a favourite. It needs at least two pins, because the source alone is
     * rejected with a toast.
     */
    private void bindFavoriteBottom(View layout)
    {
        bottomFavoriteButton = (ImageView) layout.findViewById(R.id.bottomFavoriteButton);
        bottomFavoriteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (pins.size() <= 1)
                {
                    Toast.makeText(getActivity(), R.string.you_have_not_yet_selected_an_address, Toast.LENGTH_SHORT).show();
                    return;
                }
                final int insertedIndex = pins.size() - 1;
                RouteMarker marker = pins.get(insertedIndex);
                saveFavorite(insertedIndex, marker, bottomFavoriteButton);
            }
        });
    }

    /**
     * Fetches nearby speeds around location and redraws them, replacing the previous markers.
     * Every error callback is empty, so a failed fetch leaves the old markers and text as they
     * were.
     */
    private void loadNearbySpeeds(final LatLng location)
    {
        NearbyMotoRequest speedDispatcher = new NearbyMotoRequest(getActivity());
        speedDispatcher.fetchNearby(location, new NearbyMotoRequest.NearbyMotoCallback()
        {
            @Override
            public void onMotos(ArrayList<LatLng> speeds)
            {
                clearNearbyMarkers();

                // The caption is rewritten only before any pin is placed, while it still serves as
                // the "speeds around you" line.
                if (getPinCount() == 0)
                {
                    String destinationText = "";
                    if (speeds == null || speeds.size() == 0)
                        destinationText = getString(R.string.not_any_speed_around_you);
                    else
                        destinationText =
                                String.format(new Locale("fa", "IR"), getString(R.string.format_d_speed_around_you), speeds.size());
                    MainMapFragment.this.destinationText.setText(destinationText);
                }

                nearbyMarkers = new ArrayList<>();
                if (speeds != null)
                {
                    for (LatLng latLng : speeds)
                    {
                        MarkerOptions options =
                                new MarkerOptions()
                                        .position(latLng)
                                        .icon(pinIcon);
                        Marker marker = map.addMarker(options);
                        nearbyMarkers.add(marker);
                    }
                }
            }
        }, new ApiClient.ErrorCallback()
        {
            @Override
            public void showNetworkError(View.OnClickListener listener)
            {
            }

            @Override
            public void showRetry(View.OnClickListener listener)
            {
            }

            @Override
            public void onRequestFinished(ApiClient request)
            {

            }

            @Override
            public void onHttpError(String body, int statusCode, String url)
            {

            }

            @Override
            public void onError(Exception e)
            {

            }

            @Override
            public void onAuthInvalid()
            {
            }
        }).execute();
    }

    /**
     * Saves the source when it is the only pin, and otherwise the second-to-last pin. Example:
     * with 3 pins it saves pins[1]. The bottom button covers the last pin.
     */
    private void bindFavoriteTop(View layout)
    {
        topFavoriteButton = (ImageView) layout.findViewById(R.id.topFavoriteButton);
        topFavoriteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (pins.size() == 0)
                {
                    Toast.makeText(getActivity(), R.string.you_have_not_yet_selected_an_address, Toast.LENGTH_SHORT).show();
                    return;
                }

                int insertedIndex =
                        (pins.size() == 1) ?
                                0 :
                                pins.size() - 2;

                RouteMarker marker = pins.get(insertedIndex);
                saveFavorite(insertedIndex, marker, topFavoriteButton);
            }
        });
    }

    /**
     * Shows a progress dialog and checks the code with DiscountChecker. On success the discount
     * data is stored on rideRequest and the price button shows the reduced price, or the "free"
     * string when the result is not positive.
     */
    private void applyDiscount(final String code)
    {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.checking_for_discount_code));
        progressDialog.show();

        new DiscountChecker(getActivity()).checkDiscount(code, new DiscountChecker.DiscountCallback()
        {
            @Override
            public void onValid(final Discount discountData)
            {
                rideRequest.setDiscountData(discountData);
                // A fixed amount wins over a percentage. When both are zero, neither branch runs
                // and the price text stays as it was.
                if (discountData.getDiscountPrice() != 0)
                {
                    progressDialog.hide();
                    getHostActivity().createDialog("", String.format(new Locale("fa", "IR"),
                            getString(R.string.the_discount_code_has_been_awarded_to_you__d_tomans_discount_will_be_calculateed_for_you), ((int) discountData.getDiscountPrice()))).show();
                    // The fixed-amount result comes from rideRequest.getDiscountedPrice, which is
                    // read after setDiscountData has been called.
                    double price = rideRequest.getDiscountedPrice();
                    rideRequest.setDiscountCode(code);
                    priceButton.setText(price > 0 ? ir.melnovio.location.AppUtils.groupDigits((int) price) + " " + getString(R.string.toman) : getString(R.string.free));

                } else if (discountData.getPercent() != 0)
                {
                    progressDialog.hide();
                    getHostActivity().createDialog("", String.format(new Locale("fa", "IR"),
                            getString(R.string.the_discount_code_has_been_awarded_to_you__d_percent_discount_will_be_calculateed_for_you), discountData.getPercent())).show();
                    // Example: a price of 20000 with percent 15 gives 15/100f = 0.15, so 20000 −
                    // 3000 = 17000, which is shown as groupDigits(17000) toman. Dividing by 100f
                    // keeps the fraction, where integer division would give 0.
                    float price = rideRequest.getPriceInt() - (rideRequest.getPriceInt() * (discountData.getPercent() / 100f));
                    rideRequest.setDiscountCode(code);
                    priceButton.setText(price > 0 ? ir.melnovio.location.AppUtils.groupDigits((int) price) + " " + getString(R.string.toman) : getString(R.string.free));

                }
            }

            @Override
            public void onInvalid()
            {
                progressDialog.hide();
                getHostActivity().createDialog("", getString(R.string.invalid_discount_code)).show();
            }

        }, this).execute();

    }

    /**
     * Opens the discount code dialog and passes the entered code to applyDiscount.
     */
    private void bindDiscount(View layout)
    {
        layout.findViewById(R.id.discountButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new DiscountCodeDialog(getActivity(), new DiscountCodeDialog.OnDiscountListener()
                {
                    @Override
                    public void onDiscountApplied(String code)
                    {
                        applyDiscount(code);
                    }
                }).show();
            }
        });
    }

    /**
     * count is the number of pins already placed, which is also the index the next pin will get.
     * Above 3 it only shows a "can't add more" dialog. At exactly 3 the add-destination button is
     * hidden. In every other case the screen returns to pin mode with the icon for that index.
     */
    private void onPinCountChanged(final int count)
    {
        if (count > 3)
        {
            getHostActivity().createDialog(getString(R.string.you_can_not_select_more_destination)).show();
            return;
        }

        if (count == 3)
            addDestinationButton.setVisibility(View.GONE);
        else
            addDestinationButton.setVisibility(View.VISIBLE);
        pinButton.setVisibility(View.VISIBLE);
        setPinIcon(count);
        topFavoriteButton.setVisibility(pins.size() > 0 ? View.VISIBLE : View.GONE);

        if (pins.size() > 0)
        {
            if (menu != null)
                menu.findItem(R.id.menu_back).setVisible(true);
            // Moves the camera 0.005 away in both coordinates from the last pin at zoom 13. This
            // keeps the pin just placed from sitting under the centre pin for the next choice.
            LatLng lastPinLatLng = pins.get(pins.size() - 1).getDestination().getLatLng();
            moveCameraZoom(new LatLng(lastPinLatLng.latitude + 0.005, lastPinLatLng.longitude + 0.005),
                    13f);
        } else
        {
            if (menu != null)
                menu.findItem(R.id.menu_back).setVisible(false);
        }

        // The listener is rebuilt on every call, so the captured count is the index the next tap
        // will fill.
        pinButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (map == null)
                {
                    Toast.makeText(getActivity(), R.string.please_update_your_google_play,
                            Toast.LENGTH_LONG).show();
                    return;
                }

                addDestination(map.getCameraPosition().target, count);
            }
        });

        refreshTitle();
    }

    /**
     * Sets up the button that finishes the order, either by submitting a charter order directly or
     * by opening the completion screen.
     */
    private void bindRequestButton(View layout)
    {
        requestButton = (Button) layout.findViewById(R.id.btnBikeRequest);
        requestButton.setText(getString(R.string.complete_operations));
        requestButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // When priceCalculator is null or its isPriceLoading() returns true, only a cancellable
                // progress dialog is shown and nothing is sent. Cancelling it sets the field to
                // null, so a later price callback finds no dialog to dismiss.
                if (priceCalculator == null || priceCalculator.isPriceLoading())
                {
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage(getString(R.string.calculating_cost_and_time_of_totoal_of_trip));
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(true);
                    progressDialog.show();
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            progressDialog = null;
                        }
                    });
                    return;
                }

                // A charter order is submitted directly, but not when the express type code is 0.
                // Every other tab hands the built order to CompleteOperationsFragment.
                if (bottomNav.getSelectedItemId() == R.id.menu_on_charter)
                {
                    if (rideRequest.getExpressTypeCode() == 0)
                    {
                        getHostActivity().createDialog(getString(R.string.on_charter_not_supported_yet)).show();
                        return;
                    }

                    submitRequest();
                } else
                {
                    CompleteOperationsFragment.showIn(getFragmentManager(), R.id.frame, buildRideRequest());
                }
            }
        });
    }

    /**
     * Shows the pin icon for the index the next pin will take.
     */
    private void setPinIcon(int count)
    {
        pinButton.setImageResource(RouteMarker.getIconResId(count));

    }

    /**
     * A null layout reuses the view already bound. The button is visible only with 2 or 3 pins,
     * meaning a source plus one or two destinations. Tapping it returns to pin mode for the next
     * index.
     */
    private void bindAddDestination(View layout)
    {
        if (layout != null)
            addDestinationButton = layout.findViewById(R.id.addDestinationButton);
        if (pins.size() > 1 && pins.size() <= 3)
            addDestinationButton.setVisibility(View.VISIBLE);
        else
            addDestinationButton.setVisibility(View.GONE);
        addDestinationButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onPinCountChanged(pins.size());
            }
        });
    }

    /**
     * Centres the map on the current location at zoom 15.5 only when both location permissions are
     * held. Otherwise a dialog offers to request them.
     */
    private void bindLocation(View layout)
    {
        currentLocationButton = layout.findViewById(R.id.currentLocationButton);
        currentLocationButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                boolean fineLocationGranted = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;
                boolean coarseLocationGranted = ActivityCompat.checkSelfPermission(getContext(), Manifest
                        .permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;
                if (fineLocationGranted && coarseLocationGranted)
                {
                    LocationProvider.getInstance(getContext()).startUpdates();
                    MainMapFragment.this.moveCameraZoom(MainMapFragment.this.getCurrentLatLng(), 15.5f);
                } else
                {
                    getHostActivity().createDialog("", getString(R.string.for_using_this_options_permite_location_permissions)
                            , getString(R.string.ok), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            }, getString(R.string.request_permission), new DialogInterface
                            .OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                    requestLocationPermission();
                                }
                            }).show();
                }
            }
        });
    }

    private void bindPinButton(View layout)
    {
        pinButton = (ImageView) layout.findViewById(R.id.pin_button);

    }

    /**
     * Sets up the express-type tabs. Charter sets type 0, goods 1 and passenger 2. Charter hides
     * the price and shows the explanation text. Every tab change recalculates the price when there
     * are at least two pins, because the type is part of rideRequest.
     */
    private void bindBottomNav(View layout)
    {
        bottomNav = new BottomNavigation((LinearLayout) layout.findViewById(R.id.lyContainer), R.menu
                .bottom_nav_items);
        bottomNav.setOnItemSelectedListener(new BottomNavigation.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(MenuItem item)
            {
                switch (item.getItemId())
                {
                    case R.id.menu_on_charter:
                        rideRequest.setExpressType(0);
                        break;
                    case R.id.menu_goods:
                        rideRequest.setExpressType(1);
                        break;
                    case R.id.menu_passenger:
                        rideRequest.setExpressType(2);
                        break;
                }


                if (item.getItemId() == R.id.menu_on_charter)
                {
                    charterExplainText.setVisibility(View.VISIBLE);
                    priceLayout.setVisibility(View.GONE);
                    requestButton.setText(getString(R.string.request_motorcycle));
                } else
                {
                    requestButton.setText(getString(R.string.complete_operations));
                    if (hasDestination())
                    {
                        // The price layout is shown only when there are at least two pins. With
                        // exactly one pin its visibility is left unchanged.
                        if (getPinCount() > 1) priceLayout.setVisibility(View.VISIBLE);
                    }
                    else priceLayout.setVisibility(View.GONE);
                    charterExplainText.setVisibility(View.GONE);
                }

                if (getPinCount() > 1)
                {
                    calculatePrice(pins);
                }
            }
        });
        int expressTypeCode = rideRequest.getExpressTypeCode();
        // Starts on the goods tab.
        bottomNav.setSelectedItemId(R.id.menu_goods);
    }

    /**
     * Passes price taps to the host's onCashClicked when the host implements MenuDrawerListener.
     * With any other host the tap does nothing.
     */
    private void bindPriceButton(View layout)
    {
        priceButton = (Button) layout.findViewById(R.id.btnPrice);
        priceButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (getActivity() instanceof MenuDrawerFragment.MenuDrawerListener)
                {
                    MenuDrawerFragment.MenuDrawerListener activity = (MenuDrawerFragment.MenuDrawerListener) getActivity();
                    activity.onCashClicked();
                }
            }
        });
    }

    /**
     * Stores the back-stack flag in the arguments Bundle under "useBackStack".
     */
    public static MainMapFragment newInstance(boolean useBackStack)
    {
        MainMapFragment fragment = new MainMapFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("useBackStack", useBackStack);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Opens the trip options screen with the current options. Edited options come back through
     * onTripOptionsChanged.
     */
    private void bindTripOptions(View layout)
    {
        layout.findViewById(R.id.tripOptionsButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TripOptionsFragment.show(getFragmentManager(), R.id.frame, rideRequest.getTripOptions());
            }
        });
    }

    private void onViewReady(View layout) {}

    /**
     * Asks for the map asynchronously and then binds every view. The order matters: the bind
     * methods must run before updateViews, which reads the pin button, the favourite buttons, the
     * price and request layouts and the captions. pins must already exist from onCreate.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        supportMapFragment.getMapAsync(this);
        onViewReady(view);
        charterExplainText = (TextView) view.findViewById(R.id.inCharterExplain);
        sourceText = (TextView) view.findViewById(R.id.tvSource);
        sourceCaption = (TextView) view.findViewById(R.id.tvSourceCaption);
        destinationText = (TextView) view.findViewById(R.id.tvDestination);
        destinationCaption = (TextView) view.findViewById(R.id.tvDestinationCaption);
        priceLayout = view.findViewById(R.id.priceAndOptionsLayout);
        motorRequestLayout = view.findViewById(R.id.motorRequestLayout);

        // apiClient is built only when getActivity() is non-null, and onStart() and onStop() use it.
        if (getActivity() != null)
            apiClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(AppIndex.API)
                    .build();
        bindFavoriteTop(view);
        bindFavoriteBottom(view);
        bindAddDestination(view);
        bindLocation(view);
        bindRequestButton(view);
        bindPinButton(view);
        bindPriceButton(view);
        bindDiscount(view);
        bindBottomNav(view);
        bindTripOptions(view);

        updateViews();
        return view;
    }

    /**
     * For request 3213 only the first result is checked. A grant starts location updates, and a
     * denial opens this app's system settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults)
    {
        switch (requestCode)
        {
            case 3213:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    LocationProvider.getInstance(getContext()).startUpdates();
                } else
                {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getHostActivity().getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Only moves the camera to the picked address at zoom 16. No pin is added.
     */
    @Override
    public void onAddressResolved(Address address)
    {
        LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
        moveCameraZoom(latLng, 16f);
    }

    /**
     * Creates rideRequest, nearbyMarkers and pins, which the bind methods, updateViews and the map
     * callbacks all read later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        rideRequest = new Order2();
        nearbyMarkers = new ArrayList<>();

        restorePins(savedInstanceState);
    }

    /**
     * Stores the map and builds the nearby icon at 80% of the motor drawable's size. Example: a
     * 100×60 bitmap becomes 80×48, and the original is recycled once it has been scaled. If the
     * bitmap is missing or recycled, it logs and returns before the listeners, pins and style are
     * set up.
     */
    @Override
    public void onMapReady(GoogleMap map)
    {
        this.map = map;

        Bitmap pinMarker = ir.melnovio.location.AppUtils.getDrawableBitmap(getActivity(), R.drawable.ic_motor);
        if (pinMarker == null || pinMarker.isRecycled())
        {
            ir.melnovio.location.AppUtils.logException(new Exception("*** me : SpeedException: on MainFragment$onMapReady() bitmap " +
                    "is recycled"));
            return;
        }
        int newWidth = (int) (pinMarker.getWidth() * .8f);
        int newHeight = (int) (pinMarker.getHeight() * .8f);
        Bitmap resizedPin = Bitmap.createScaledBitmap(pinMarker, newWidth, newHeight, false);
        pinMarker.recycle();
        pinIcon = BitmapDescriptorFactory.fromBitmap(resizedPin);

        // Starts the camera at LocationProvider's position at zoom 16.
        moveCameraZoom(LocationProvider.getInstance(getActivity()).getLatLng(), 16f);

        this.map.getUiSettings().setMyLocationButtonEnabled(false);
        this.map.getUiSettings().setCompassEnabled(false);
        this.map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener()
        {
            @Override
            public void onCameraMoveStarted(int reason)
            {
                if (pinButton.getVisibility() == View.VISIBLE)
                    pinButton.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim
                            .pin_on_move));
            }
        });
        // When the camera stops with no pins placed, nearby speeds are fetched for the position
        // from map.getCameraPosition().target. In pin mode that position is geocoded as the pin at index pins.size(),
        // the one the user is about to place.
        this.map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener()
        {
            @Override
            public void onCameraIdle()
            {
                if (pinButton.getVisibility() == View.VISIBLE)
                    pinButton.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim
                            .pin_on_idle));
                if (hasNoPins())
                    loadNearbySpeeds(MainMapFragment.this.map.getCameraPosition().target);
                if (isPinMode())
                    updateRoute(pins.size(), MainMapFragment.this.map.getCameraPosition().target);
            }
        });
        // Restored pins get markers on this map, and with 0 or 1 pins pin mode is set up for the
        // next index.
        redrawPins();
        this.map.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(),
                R.raw.map_style));
        if (pins.size() <= 1)
            onPinCountChanged(pins.size());
    }

    /**
     * Animates to the address, offset by 0.001 in both coordinates, at zoom 15. Whether the
     * animation finishes (onFinish) or is interrupted (onCancel, which calls onFinish), the pin is added at the
     * address.
     */
    @Override
    public void onAddressSelected(final Address2 address)
    {
        animateCamera(new LatLng(address.getLatitude() + 0.001, address.getLongitude() + 0.001), 15f,
                new GoogleMap.CancelableCallback()
                {
                    @Override
                    public void onFinish()
                    {
                        // The index is read before addDestination appends, so it names the new
                        // pin. That pin's destination is then replaced by the chosen Address2.
                        int index = pins.size();
                        addDestination(address.getLatLng(), pins.size());
                        pins.get(index).setDestination(address);
                    }

                    @Override
                    public void onCancel()
                    {
                        onFinish();
                    }
                });
    }

    /**
     * Stores the options and recalculates the price. calculatePrice does nothing when there are no
     * pins.
     */
    @Override
    public void onTripOptionsChanged(PacketInsurance tripOptions)
    {
        rideRequest.setTripOptions(tripOptions);
        calculatePrice(pins);
    }

    /**
     * Replaces the menu with main_map and keeps a reference for showing or hiding the back item.
     * It always returns false.
     */
    @Override
    public boolean shouldInflateBackMenu(Menu menu, MenuInflater inflater, boolean sureBackStack)
    {
        menu.clear();
        inflater.inflate(R.menu.main_map, menu);

        this.menu = menu;

        int notificationsSize = appStorage.getNotificationCount();

        if (notificationsSize > 0 && badgeText != null)
        {
            badgeText.setText(notificationsSize + "");
        }

        return false;
    }

    /**
     * The search item opens SearchFragment, and every other item is left to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_search:
                SearchFragment.show(getFragmentManager(), R.id.frame);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * With no pins, a first press clears notifications, shows a toast and starts a 5000 ms window;
     * a second press inside that window exits. In pin mode with more than one pin, a press leaves
     * pin mode and shows the summary again without removing anything. Otherwise it removes the
     * last pin. Apart from the exit path, it returns false.
     */
    @Override
    public boolean allowsBack()
    {
        if (hasNoPins())
        {
            if (appStorage.hasNotifications())
            {
                appStorage.getNotifications().clear();
                if (badgeText != null) badgeText.setText("");
            }
            if (exitPending)
            {
                // When a running service with a controller exists, the controller is shut down and
                // the service stopped, and the base class decides. Without one, true is returned
                // directly.
                if (!(getHostActivity().getRunningService() == null ||
                        getHostActivity().getRunningService().getController() == null))
                {
                    getHostActivity().getRunningService().getController().shutdown();
                    getHostActivity().getRunningService().stopSelf();
                    return super.allowsBack();
                }
                return true;
            }
            exitPending = true;
            Toast.makeText(getActivity(), R.string.click_again_for_exit,
                    Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    exitPending = false;
                }
            }, 5000);
            return false;
        }
        else if (isPinMode() && pins.size() > 1)
        {
            // Captions go back to describing the last placed pin, and the camera returns to it,
            // before the pin button is hidden.
            updateRoute(pins.size() - 1, pins.get(pins.size() - 1)
                    .getDestination().getLatLng());
            moveCamera(pins.get(pins.size() - 1).getDestination()
                    .getLatLng());
            pinButton.clearAnimation();
            pinButton.setAnimation(null);
            pinButton.setVisibility(View.GONE);
            bindAddDestination((View) null);
        }
        else
        {
            removeLastPin();
        }

        refreshTitle();

        return false;
    }

    /**
     * In pin mode the title asks for the pin at the current count: 0 for the source, 1 for the
     * destination and so on, with the app name beyond 5. Outside pin mode it shows the
     * ready-for-service title.
     */
    @Override
    public String getTitle()
    {
        int title;

        if (isPinMode())
        {
            switch (getPinCount())
            {
                case 0:
                    title = R.string.where_is_source;
                    break;
                case 1:
                    title = R.string.where_is_destination;
                    break;
                case 2:
                    title = R.string.where_is_second_destination;
                    break;
                case 3:
                    title = R.string.where_is_third_destination;
                    break;
                case 4:
                    title = R.string.where_is_forth_destination;
                    break;
                case 5:
                    title = R.string.where_is_fiveth_destination;
                    break;
                default:
                    title = R.string.app_name;
                    break;
            }
        }
        else title = R.string.ready_for_service;
        return getString(title);
    }

    /**
     * Closing the screen follows the same path as a back press, so it may remove a pin or leave
     * pin mode instead of closing.
     */
    @Override
    public void closeScreen()
    {
        allowsBack();
    }

    /**
     * Pairs with onStop(): each passes a fresh createAppIndexAction value and apiClient to the AppIndex
     * API. apiClient must have been built in onCreateView.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        apiClient.connect();
        AppIndex.AppIndexApi.start(apiClient, createAppIndexAction());
    }

    @Override
    public void onStop()
    {
        super.onStop();

        AppIndex.AppIndexApi.end(apiClient, createAppIndexAction());
        apiClient.disconnect();
    }

    /**
     * Saves pins under mPins, the key restorePins reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        savedInstanceState.putParcelableArrayList("mPins", pins);
        super.onSaveInstanceState(savedInstanceState);
    }

}
