/*
 * Binds a list of image file paths to a grid of square tiles that can be selected. A tap toggles
 * selection while the shared Globals.selectionMode flag is set. Otherwise it opens
 * ViewImagesActivity with the full path list and the tapped index. A long press notifies the
 * registered listener and turns the shared flag on. Selected tiles get a colored foreground, and
 * images load through Glide, center-cropped.
 */
package app.gallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.melmerix.R;
import com.melmerix.activities.ViewImagesActivity;

import java.util.ArrayList;

import common.Globals;
import listeners.ItemLongClickListener;
import selection.SelectableAdapter;
import utils.PrefKeys;
import utils.InterstitialAds;

public class GridAdapter extends SelectableAdapter<GridAdapter.ImageViewHolder> {
    public ArrayList<String> imagePaths;
    public Context context;
    public GridAdapter(Context context, ArrayList<String> imagePaths){
        this.context=context;
        this.imagePaths=imagePaths;
    }
    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_gallery_row,parent,false);
        return new ImageViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return imagePaths.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final ImageViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        // Each tile is square with a side of half the screen width, so a 1080 px wide screen gives
        // 540 x 540 tiles.
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(PrefKeys.getScreenWidth()/2, PrefKeys.getScreenWidth()/2);
        holder.imageView.setLayoutParams(params);
       holder.imageView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // In selection mode a tap toggles the item, otherwise it opens the viewer
               if(Globals.selectionMode){
                   toggleSelected(position);
               }
               else {
                   // Bumps the shared session counter each time the viewer is opened from the
                   // grid.
                   InterstitialAds.sessionCount++;
                   // The viewer gets the whole path list plus the tapped index, so it can page
                   // through every image starting at the one tapped.
                   context.startActivity(new Intent(context, ViewImagesActivity.class).putExtra("images", imagePaths).putExtra("current_index", position));
               }
           }
       });
        holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Selection mode is switched on only when a listener is registered, so without one
                // a long press does nothing.
                if(listener!=null){
                    listener.onItemLongClick(position);
                    Globals.selectionMode=true;
                }
                // Returning true consumes the long press, so the click listener does not also fire
                // and toggle or open the image.
                return true;
            }
        });
        // Leaving the drawable null clears any highlight left on a recycled holder that was bound
        // to a selected item before.
        ColorDrawable colorDrawable=null;
        if(isSelected(position))
        {
             colorDrawable=new ColorDrawable(ContextCompat.getColor(context, R.color.grid_foreground_selected));
        }
        holder.rootLayout.setForeground(colorDrawable);
        // Glide decodes at a fixed 100 dp square whatever the tile's layout size, then
        // center-crops into the view.
        int size= (int) PrefKeys.dpToPx(100,context);
        RequestBuilder<Drawable> requestBuilder
                =Glide.with(context)
                .load(imagePaths.get(position)).override(size,size);
        requestBuilder.centerCrop().into(holder.imageView);
    }

    public ItemLongClickListener listener;
    public void setListener(ItemLongClickListener listener) {
        this.listener = listener;
    }

    /**
     * Caches the tile's root layout, which carries the selection foreground, and its image view,
     * so binding avoids repeated lookups.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder{
        public FrameLayout rootLayout;
        public ImageView imageView;
        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView=itemView.findViewById(R.id.commonImageView);
            rootLayout=itemView.findViewById(R.id.customRoot);
        }
    }

}
