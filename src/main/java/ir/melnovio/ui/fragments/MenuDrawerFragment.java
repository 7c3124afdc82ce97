/*
 * Drives the side menu: shows the user's name and credit, an order badge and a connection-state
 * dot, plus rows that open screens, ask the host activity to act, or sign out. onCreate registers
 * the fragment with XmppConnection, so connection callbacks can arrive before any view exists, and
 * each callback that paints the dot checks socketImage for null. onCreateView binds the rows and
 * profile text, then attaches click handlers, then binds the badge; handlers and
 * setOrderBadgeCount rely on those fields being bound. Rows that need the host go through
 * MenuDrawerListener or FragmentCallback only when the activity implements them, otherwise the tap
 * does nothing.
 */
package ir.melnovio.ui.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.melnovio.api.ApiClient;
import ir.melnovio.api.OrderCreator;
import ir.melnovio.model.Address2;
import ir.melnovio.model.UserProfile;
import ir.melnovio.services.connection.ConnectionBase;
import ir.melnovio.services.connection.XmppConnection;
import ir.melnovio.ui.activities.AddressEditorActivity;
import ir.melnovio.ui.activities.InviteCodeActivity;
import ir.melnovio.ui.activities.NotificationsActivity;
import ir.melnovio.ui.activities.OrdersActivity;
import ir.melnovio.ui.activities.WebViewActivity;
import ir.melnovio.location.AppUtils;
import ir.speedapp.user.R;

public class MenuDrawerFragment extends BaseFragment implements ConnectionBase.ServiceStateListener {

    private TextView creditText;
    private TextView userNameText;
    private ImageView socketImage;
    private ProgressDialog progressDialog;
    private LinearLayout profileLayout;
    private LinearLayout addressesLayout;
    private LinearLayout cashLayout;
    private LinearLayout shareLayout;
    private LinearLayout messageLayout;
    private LinearLayout aboutLayout;
    private LinearLayout exitLayout;
    private LinearLayout supportLayout;
    private LinearLayout ordersLayout;
    private TextView orderBadgeText;

    /**
     * Reuses an instance found by tag, otherwise replaces the container's content without a
     * transition; the commit runs later, so the returned fragment has no view yet.
     */
    public static MenuDrawerFragment showIn(FragmentManager fragmentManager,
                                            int containerId) {
        String tag = MenuDrawerFragment.class.getSimpleName();
        FragmentTransaction ft;
        MenuDrawerFragment result = (MenuDrawerFragment) fragmentManager.findFragmentByTag(tag);
        if (result == null) {
            ft = fragmentManager.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
            result = newInstance();
            ft.replace(containerId, result, tag);
            ft.commit();
        }
        return result;
    }

    public static MenuDrawerFragment newInstance() {
        MenuDrawerFragment f = new MenuDrawerFragment();
        Bundle b = new Bundle();
        f.setArguments(b);
        return f;
    }


    /**
     * Empty; onCreate calls it, so nothing is restored from saved state.
     */
    private void restoreState(Bundle savedInstanceState) {
    }

    private void bindOrderBadge(View v) {
        orderBadgeText = (TextView) v.findViewById(R.id.orderBadgeTextView);
        // Starts hidden, since a count of 0 hides the badge.
        setOrderBadgeCount(0);
    }

    private void bindMenu(View v) {
        profileLayout = (LinearLayout) v.findViewById(R.id.menu_lyt_profile);
        ordersLayout = (LinearLayout) v.findViewById(R.id.menuOrdersButton);
        addressesLayout = (LinearLayout) v.findViewById(R.id.menu_lyt_addresses);
        cashLayout = (LinearLayout) v.findViewById(R.id.menu_lyt_cash);
        shareLayout = (LinearLayout) v.findViewById(R.id.menu_lyt_share);
        aboutLayout = (LinearLayout) v.findViewById(R.id.menu_lyt_about);
        messageLayout = (LinearLayout) v.findViewById(R.id.menu_lyt_Message);
        exitLayout = (LinearLayout) v.findViewById(R.id.menu_lyt_exit);
        supportLayout = (LinearLayout) v.findViewById(R.id.menu_lyt_support);
        // Binds the dot and paints it red through onFlagChanged until a connection callback
        // repaints it.
        setupSocketState(v);
        creditText = (TextView) v.findViewById(R.id.tvCredit);
        userNameText = (TextView) v.findViewById(R.id.tvUserFullName);
        // Fills name and credit from stored settings; creditText and userNameText are assigned
        // just above because updateProfile writes to both.
        updateProfile(appStorage.getSettings());
    }

    private void setupClickListeners(View v) {
        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The instance check lets a host that does not implement MenuDrawerListener ignore
                // the tap instead of failing the cast.
                if (getActivity() instanceof MenuDrawerListener) {
                    ((MenuDrawerListener) getActivity()).onProfileClicked();
                }
            }
        });

        ordersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent orderHistoryIntent = new Intent(getActivity(), OrdersActivity.class);
                startActivity(orderHistoryIntent);
            }
        });

        addressesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AddressEditorActivity.class);
                // Request code 1210 is not checked in onActivityResult, which filters on the
                // result code alone.
                startActivityForResult(intent, 1210);
            }
        });

        addressesLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Shows OrderCreator.lastOrderUrl in the host's error dialog; returns false, so
                // the long press is reported as not consumed.
                getHostActivity().showError(OrderCreator.lastOrderUrl).show();
                return false;
            }
        });

        cashLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() instanceof MenuDrawerListener) {
                    ((MenuDrawerListener) getActivity()).onCashClicked();
                }
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), InviteCodeActivity.class);
                startActivity(intent);
            }
        });

        messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), NotificationsActivity.class);
                startActivity(intent);
            }
        });

        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() instanceof MenuDrawerListener) {
                    ((MenuDrawerListener) getActivity()).onAboutClicked();
                }
            }
        });

        exitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first; the listener passed here dismisses the dialog and
                // then calls ApiClient.logout with the host activity.
                getHostActivity().showMessage("", getString(R.string.do_you_want_to_signout),
                        getString(R.string.yes_sign_out), getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                ApiClient.logout(getHostActivity());
                            }
                        }).show();

            }
        });

        supportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getHostActivity(), WebViewActivity.class);
                // Passes the page address to WebViewActivity under this extra key.
                intent.putExtra("awdoi837jdf98j", "http://company.example/onlineChat.html");
                startActivity(intent);
            }
        });

    }

    private void setupSocketState(View v) {
        socketImage = (ImageView) v.findViewById(R.id.socketState);
        socketImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the dot asks the host's service to reconnect; the dot's colour then
                // follows the connection callbacks below.
                getHostActivity().getSpeedService().reconnect();
            }
        });
        onFlagChanged(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_menu_drawer, container, false);
        bindMenu(v);
        setupClickListeners(v);
        bindOrderBadge(v);
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request with result code 2124 and data is accepted; the Address2 stored under
        // "addressData" goes to the host if it implements FragmentCallback.
        if (resultCode == 2124 &&
                data != null) {
            Address2 addressData = data.getParcelableExtra("addressData");
            if (getActivity() instanceof FragmentCallback) {
                ((FragmentCallback) getActivity()).onAddressSelected(addressData);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(getActivity());
        restoreState(savedInstanceState);
        XmppConnection.addListener(this);
    }

    @Override
    public void updateProfile(UserProfile profile) {
        // Writes the credit as AppUtils.groupDigits of the user's credit, a space and the toman
        // string; throws if called before bindMenu has bound the text views.
        creditText.setText(AppUtils.groupDigits(profile.getUserCredit()) +
                " " + getString(R.string.toman));
        userNameText.setText(profile.getFullName());
    }

    @Override
    public boolean shouldInflateBackMenu(Menu menu, MenuInflater menuInflater, boolean visibility) {
        return false;
    }

    @Override
    public String getTitle() {
        return "";
    }


    /**
     * Implemented by the host activity to handle the profile, cash and about rows; each row checks
     * for it before calling.
     */
    public interface MenuDrawerListener {

        public void onCashClicked();

        public void onProfileClicked();

        public void onAboutClicked();
    }

    /**
     * A closed screen sets the dot to yellow, the same colour as onConnected.
     */
    @Override
    public void onScreenClosed() {
        if (socketImage != null) {
            socketImage.setImageResource(R.drawable.circle_yellow);
        }
    }

    @Override
    public boolean shouldStayOpen() {
        return true;
    }

    @Override
    public void onFlagChanged(boolean isBusy) {
        if (socketImage != null) {
            socketImage.setImageResource(R.drawable.circle_red);
        }
    }

    /**
     * 0 hides the badge; any other value, negatives included, shows it with text from
     * AppUtils.formatPersianInt. Must run after bindOrderBadge, which assigns orderBadgeText.
     */
    public void setOrderBadgeCount(int count) {
        if (count == 0) {
            orderBadgeText.setVisibility(View.GONE);
        } else {
            orderBadgeText.setVisibility(View.VISIBLE);
            orderBadgeText.setText(AppUtils.formatPersianInt(count));
        }
    }

    @Override
    public void onAuthenticated() {
        // Green marks an authenticated connection, yellow a connected one, and red the starting or
        // flag state.
        if (socketImage != null) {
            socketImage.setImageResource(R.drawable.circle_green);
        }
    }

    @Override
    public void onConnected() {
        if (socketImage != null) {
            socketImage.setImageResource(R.drawable.circle_yellow);
        }
    }

}
