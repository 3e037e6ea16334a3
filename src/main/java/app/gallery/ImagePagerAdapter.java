/*
 * Pager adapter that shows one zoomable GestureImageView page per image path. instantiateItem
 * inflates a page and adds it to the container. It returns the view itself as the page key, which
 * isViewFromObject compares by identity and destroyItem removes. Loading goes through Glide and,
 * on failure, retries with Universal Image Loader, reporting a second failure only by toast.
 * Because getItemPosition returns POSITION_NONE, every notifyDataSetChanged makes the pager drop
 * and rebuild its pages.
 */
package app.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melmerix.R;
import com.melmerix.gesture.GestureImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {
    public ArrayList<String> imagePaths;
    public Context context;

    public ImagePagerAdapter(Context context, ArrayList<String> imagePaths) {
        this.context = context;
        this.imagePaths = imagePaths;
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // The pager treats every existing page as gone on notifyDataSetChanged, so changes to
        // imagePaths show on pages already built.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = View.inflate(context, R.layout.custom_viewpager_layout,null);
        final GestureImageView imageView = (GestureImageView) view.findViewById(R.id.mcurrentImageViewPager);
        final ProgressBar progressBar=(ProgressBar)view.findViewById(R.id.mProgressBar);
                // Glide loads straight from the File with no explicit scaling transform.
                Glide.with(context).load
                        (new File(imagePaths.get(position)))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                       // Fall back to the secondary image loader when Glide fails
                       ImageLoader.getInstance().displayImage("file:///" + imagePaths.get(position), imageView, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                progressBar.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                // Here a failure only sets the toast text; no listener is
                                // notified, unlike ImageListAdapter.
                                String message = null;
                                switch (failReason.getType()) {
                                    case IO_ERROR:
                                        message = "Input/Output error";
                                        break;
                                    case DECODING_ERROR:
                                        message = "Image can't be decoded";
                                        break;
                                    case NETWORK_DENIED:
                                        message = "Downloads are denied";
                                        break;
                                    case OUT_OF_MEMORY:
                                        message = "Out Of Memory error";
                                        break;
                                    case UNKNOWN:
                                        message = "Unknown error";
                                        break;
                                }
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                // The progress bar is hidden on failure as well as on success, so
                                // it does not stay visible.
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                        // Returning false lets Glide still report the failure to its target
                        // alongside the fallback load.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(imageView);
        // The page has to be attached to the container here before it is returned; the pager does
        // not add it itself.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the page view that instantiateItem returned, so removing it detaches that
        // page.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // An identity check works because instantiateItem returns the page view itself as its key.
        return view == o;
    }
}
