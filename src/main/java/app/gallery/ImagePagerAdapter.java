package app.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import c3.f_2;

import com.bumptech.glide.Glide;
import com.melmerix.R;
import com.melmerix.gesture.GestureImageView;

import d3.h_2;

import java.io.File;
import java.util.ArrayList;

import k9.d_2;

import n2.q_2;

/**
 * One page per file path; each page is inflated fresh in instantiateItem.
 */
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
        // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so
        // all live pages are destroyed and rebuilt from imagePaths.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated without a parent; it is attached to the container below and returned as the
        // page key.
        View view = View.inflate(context, R.layout.custom_viewpager_layout,null);
        final GestureImageView imageView = (GestureImageView) view.findViewById(R.id.mcurrentImageViewPager);
        final ProgressBar progressBar=(ProgressBar)view.findViewById(R.id.mProgressBar);
                Glide.with(context).load
                        (new File(imagePaths.get(position)))
                .B0(new f_2<Drawable>() {
                    @Override
                    public boolean a(q_2 e, Object model, h_2<Drawable> target, boolean isFirstResource) {
                       // Fall back to the secondary image loader when Glide fails
                       d_2.f().c("file:///" + imagePaths.get(position), imageView, new r9.c_2() {
                            @Override
                            public void a(String s, View view) {
                                progressBar.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void b(String s, View view, l9.b_2 failReason) {
                                // message stays null when the reason matches none of the listed
                                // cases.
                                String message = null;
                                switch (failReason.a()) {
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
                                // Every outcome hides the progress bar: this failure callback, the
                                // bitmap callback and the Drawable callback below.
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void c(String s, View view, Bitmap bitmap) {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                        return false;
                    }

                    @Override
                    public boolean b(Drawable resource, Object model, h_2<Drawable> target, l2.a_2 dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(imageView);
        // The returned view is the key that isViewFromObject compares by identity and destroyItem
        // removes.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}
