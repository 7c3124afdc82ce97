/*
 * Shows search results as a mixed list of caption rows and tappable saved-address rows. Each
 * SearchItem's type picks the row kind in getItemViewType, and that kind decides both the holder
 * built in onCreateViewHolder and the bind branch in onBindViewHolder. Tapping an address row
 * passes that row's address to the Listener. setItems replaces the whole list.
 */
package ir.melnovio.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ir.melnovio.location.AppUtils;
import ir.melnovio.model.Address2;
import ir.speedapp.user.R;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<SearchItem> items;
    private final Listener listener;
    private Context context;

    public class CaptionViewHolder extends RecyclerView.ViewHolder{

        public TextView captionText;

        public CaptionViewHolder(View itemView) {

            super(itemView);
            captionText = (TextView) itemView.findViewById( R.id.captionTextView );
        }

        public void bind(SearchItem captionAddress){

            captionText.setText(captionAddress.getTitle());
        }
    }

    /**
     * Row model: caption rows show title and icon rows show address. The adapter reads address
     * directly, since there is no getter.
     */
    public static class SearchItem{

        private String title;
        /**
         * Left at its default of 0, the type equals ITEM_CAPTION, so an item that was never given
         * a type shows as a caption.
         */
        private int type;
        private Address2 address;

        public int getType(){

            return type;
        }

        public void setType(int type){

            this.type = type;
        }

        public void setAddress(Address2 address){

            this.address = address;
        }

        public String getTitle(){

            return this.title;
        }

        public void setTitle(String title){

            this.title = title;
        }

    }

    public class IconViewHolder extends RecyclerView.ViewHolder{

        public ImageView iconImage;
        public TextView titleText;
        public Address2 address;

        public IconViewHolder(View itemView) {

            super(itemView);
            titleText = (TextView) itemView.findViewById( R.id.titleTextView );
            iconImage = (ImageView) itemView.findViewById( R.id.iconImageView );
            itemView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    listener.onAddressSelected( address );
                }
            } );
        }

        /**
         * Shows the address title with the same favorite icon on every row; address must be set
         * before this call.
         */
        public void bind(int position){

            titleText.setText( address.getAddressTitle() );
            iconImage.setImageResource( R.drawable.ic_favorite_on );
        }
    }

    public interface Listener {

        void onAddressSelected(Address2 address);
    }

    public SearchAdapter(Listener listener) {

        this.listener = listener;

        items = new ArrayList<>();
    }


    @Override
    public int getItemCount() {

        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Only a type equal to ITEM_CAPTION gives a caption row; any other value, such as 5, falls
        // back to an icon row.
        int type = items.get( position ).getType();
        if( type == ITEM_CAPTION ) {

            return ITEM_CAPTION;
        }

        return ITEM_ICON;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;
        View v;
        context = parent.getContext();

        if( viewType == ITEM_CAPTION ) {

            v = LayoutInflater.from( parent.getContext() ).inflate( R.layout.item_search_caption, parent, false );
            viewHolder = new CaptionViewHolder( v );
        }
        else{

            v = LayoutInflater.from( parent.getContext() ).inflate( R.layout.item_icon_title, parent, false );
            viewHolder = new IconViewHolder( v );
        }

        AppUtils.applyFonts( v );

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if( holder instanceof CaptionViewHolder ){

            CaptionViewHolder captionViewHolder = (CaptionViewHolder) holder;
            captionViewHolder.bind(items.get( position ));
        }
        else{

            IconViewHolder iconHolder = (IconViewHolder) holder;
            // The address is assigned before bind, and the click listener reads this field, so a
            // reused row reports its current address.
            iconHolder.address = items.get( position ).address;
            iconHolder.bind( position );
        }
    }

    private static final int ITEM_CAPTION = 0;
    private static final int ITEM_ICON = 1;


    public void setItems(List<SearchItem> items) {

        // A null list becomes an empty one. A given list is kept by reference, and every row is
        // redrawn.
        this.items = (items == null ? new ArrayList<SearchItem>() : items);
        notifyDataSetChanged();
    }
}
