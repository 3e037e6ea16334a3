/*
 * Supplies one full-page view per image path to an adapter-backed view. Each page is loaded with
 * Glide using fitCenter. If Glide fails, the same file is retried through Universal Image Loader,
 * which shows a progress bar while it works. If that also fails, it shows a toast naming the
 * failure type and calls the optional LoadErrorListener. The item at position 0 also plays an
 * entry animation.
 */
package app.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melmerix.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

public class ImageListAdapter extends BaseAdapter {
    public ArrayList<String> imagePaths;
    public Context context;

    public ImageListAdapter(Context context, ArrayList<String> imagePaths, LoadErrorListener errorListener) {
        this.context = context;
        this.imagePaths = imagePaths;
        this.errorListener = errorListener;
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }


    /**
     * May be null, so each failure branch checks it before calling onError.
     */
    public LoadErrorListener errorListener;

    /**
     * Lets the owner react when both loaders have failed for a page.
     */
    public interface LoadErrorListener {
        void onError();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // A new page is inflated on every call rather than reusing convertView, so each call also
        // starts a fresh Glide request.
        View view = View.inflate(context, R.layout.custom_viewpager_layout, null);
        final ImageView imageView = (ImageView) view.findViewById(R.id.mcurrentImageViewPager);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.mProgressBar);
        RequestBuilder requestBuilder = Glide.with(context)
                .load(new File(imagePaths.get(position))).fitCenter();
        requestBuilder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                String fullURI = Uri.fromFile(new File(imagePaths.get(position))).toString();

                // Fall back to the secondary image loader when Glide fails
                ImageLoader.getInstance().displayImage(fullURI, imageView, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        // Each of the five listed failure types sets a toast message and also
                        // notifies errorListener if one is set.
                        String message = null;
                        switch (failReason.getType()) {
                            case IO_ERROR:
                                message = "Input/Output error";
                                if (errorListener != null)
                                    errorListener.onError();
                                break;
                            case DECODING_ERROR:
                                message = "Image can't be decoded";
                                if (errorListener != null)
                                    errorListener.onError();
                                break;
                            case NETWORK_DENIED:
                                message = "Downloads are denied";
                                if (errorListener != null)
                                    errorListener.onError();
                                break;
                            case OUT_OF_MEMORY:
                                message = "Out Of Memory error";
                                if (errorListener != null)
                                    errorListener.onError();
                                break;
                            case UNKNOWN:
                                message = "Unknown error";
                                if (errorListener != null)
                                    errorListener.onError();
                                break;
                        }
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        // The progress bar shown in onLoadingStarted is hidden again whether the
                        // fallback succeeds or fails.
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        progressBar.setVisibility(View.GONE);
                    }
                });

                // Returning false lets Glide still pass the failure on to its target, while the
                // fallback load writes into the same ImageView.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                // Returning false leaves it to Glide to set the loaded drawable on the image view.
                return false;
            }
        })
                .into(imageView);
        // Only the first page plays the entry animation.
        if (position == 0)
            imageView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.animation_quisque));
        return view;
    }


}
