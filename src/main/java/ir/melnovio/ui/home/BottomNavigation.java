/*
 * Builds a bottom tab bar from a menu resource: the constructor inflates the menu into a PopupMenu
 * only to obtain a Menu object, then creates one ItemView per menu item and adds its view to the
 * container in menu order. Items are kept in a map keyed by menu item id, and selectedItemId
 * records the current tab. A click on any item goes through setSelectedItemId, which deselects the
 * previous item, selects and animates the new one, and notifies the listener. No item is
 * highlighted until setSelectedItemId is first called, because every ItemView starts deselected.
 */
package ir.melnovio.ui.home;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import ir.speedapp.user.R;

import java.util.HashMap;
import java.util.Map;

public class BottomNavigation {
    private final Menu menu;
    private final ViewGroup container;

    /**
     * Keyed by menu item id; if two menu items shared an id, the later one would replace the
     * earlier entry here while both views stay in the container.
     */
    private Map<Integer, ItemView> items = new HashMap<>();
    /**
     * Starts at 0, so if no item has id 0 the first setSelectedItemId finds nothing to deselect.
     */
    private int selectedItemId;
    private OnItemSelectedListener listener;
    /**
     * While false, isMarked treats every item as marked, so no item gets the extra top padding.
     */
    private boolean hasShortcutFlag;

    public interface OnItemSelectedListener {
        void onItemSelected(MenuItem menuItem);
    }

    public class ItemView {
        public ImageView icon;
        public TextView title;
        public TextView badge;
        private final View view;
        private final MenuItem menuItem;

        /**
         * The item layout is inflated with attachToRoot false so that addItem can attach it
         * itself; the container is still passed so the layout params come from it.
         */
        public ItemView(MenuItem item) {
            this.menuItem = item;
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_bottom_navigation, container, false);
            icon = (ImageView) view.findViewById(R.id.icon);
            title = (TextView) view.findViewById(R.id.title);
            badge = (TextView) view.findViewById(R.id.badge);
            icon.setImageDrawable(item.getIcon());
            // Unmarked items get 26dp of top padding converted to pixels for the screen density;
            // for example, a density of 2.0 gives 52 px.
            if (!isMarked()) {
                view.setPadding(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26, getContext().getResources().getDisplayMetrics()), 0, 0);
            }
            // The title is cast to String; a null or empty title hides the title view through
            // setTitle.
            setTitle((String) item.getTitle());
            setBadge(null);
            setSelected(false);
            // Clicks always go through the outer setSelectedItemId, so selection state and the
            // listener call are handled in one place.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedItemId(menuItem.getItemId());
                }
            });
        }

        /**
         * An item is marked when the flag is off, or when the flag is on and its numeric shortcut
         * is 'M'.
         */
        private boolean isMarked() {
            if (hasShortcutFlag) {
                final char shortcut = menuItem.getNumericShortcut();
                return shortcut == 'M';
            }
            return true;
        }

        public View getView() {
            return view;
        }

        /**
         * A null or empty text hides the badge with INVISIBLE, which keeps its space so the icon
         * does not shift.
         */
        public void setBadge(String text) {
            if (text == null || text.isEmpty()) {
                badge.setVisibility(View.INVISIBLE);
            } else {
                badge.setVisibility(View.VISIBLE);
                badge.setText(text);
            }
        }

        public void setSelected(boolean selected) {
            if (selected) {
                // Scales from 90% to full size around the view's centre over 300 ms; setFillAfter
                // keeps the end scale, so a deselected item stays at 90% until it is selected
                // again.
                ScaleAnimation animation = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(300);
                animation.setFillAfter(true);
                view.startAnimation(animation);
                final int color = getContext().getResources().getColor(R.color.colorPrimaryLight);
                if(isMarked()){
                    icon.setColorFilter(0);
                }else {
                    icon.setColorFilter(color);
                }
                title.setTextColor(color);
                icon.setColorFilter(color);
            } else {
                // Deselection shrinks the item back to 90% and applies the whiteAlpha inactive
                // colour to both icon and title.
                ScaleAnimation animation = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(300);
                animation.setFillAfter(true);
                view.startAnimation(animation);
                icon.setColorFilter(getInactiveColor());
                title.setTextColor(getInactiveColor());
            }
        }


        /**
         * Unlike the badge, an empty title uses GONE, so it takes no space in the layout.
         */
        public void setTitle(String text) {
            if (text == null || text.isEmpty()) {
                title.setVisibility(View.GONE);
            } else {
                title.setVisibility(View.VISIBLE);
                title.setText(text);
            }
        }
    }

    /**
     * The item is registered by id and its view appended, so the order of views in the container
     * follows the menu order used by addItems.
     */
    private void addItem(MenuItem item) {
        ItemView itemView = new ItemView(item);
        items.put(item.getItemId(), itemView);
        container.addView(itemView.getView());
    }

    private void addItems() {
        for (int i = 0; i < menu.size(); i++) {
            addItem(menu.getItem(i));
        }
    }

    public Context getContext() {
        return container.getContext();
    }

    private int getInactiveColor() {
        return container.getResources().getColor(R.color.whiteAlpha);
    }

    public int getSelectedItemId() {
        return selectedItemId;
    }

    /**
     * The old item is deselected before selectedItemId is overwritten, which is why the order
     * matters. Selecting the id that is already selected deselects and reselects it, replaying the
     * animation and calling the listener again. An id not in the map still becomes selectedItemId,
     * with no visual change and no callback.
     */
    public void setSelectedItemId(int itemId) {

        if (items.get(selectedItemId) != null) items.get(selectedItemId).setSelected(false);
        if (items.get(itemId) != null) {
            items.get(itemId).setSelected(true);
            if (listener != null) listener.onItemSelected(items.get(itemId).menuItem);
        }
        selectedItemId = itemId;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The PopupMenu is anchored to the container but never shown; it only supplies a Menu to
     * inflate into. addItems must run after container and menu are assigned, because ItemView
     * inflates into the container and addItems walks the menu.
     */
    public BottomNavigation(ViewGroup container, int menuLayoutId) {
        this.container = container;
        PopupMenu popupMenu = new PopupMenu(container.getContext(), container);
        popupMenu.getMenuInflater().inflate(menuLayoutId, popupMenu.getMenu());
        menu = popupMenu.getMenu();
        addItems();
    }


}
