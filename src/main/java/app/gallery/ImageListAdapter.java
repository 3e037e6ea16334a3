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

import c3.f_2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.melmerix.R;

import d3.h_2;

import java.io.File;
import java.util.ArrayList;

import k9.d_2;

import n2.q_2;

/**
 * List adapter showing one full image per row, reusing the pager page layout; load failures can be
 * reported to errorListener.
 */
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
        // Rows expose no item object and all share id 0, so callers work from imagePaths and the
        // position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }


    /**
     * Optional; every use is null-checked, so passing null only turns off error reporting.
     */
    public LoadErrorListener errorListener;

    public interface LoadErrorListener {
        void onError();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // convertView is ignored and a new row is inflated on every call, so no state from a
        // recycled row needs resetting.
        View view = View.inflate(context, R.layout.custom_viewpager_layout, null);
        final ImageView imageView = (ImageView) view.findViewById(R.id.mcurrentImageViewPager);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.mProgressBar);
        RequestBuilder requestBuilder = Glide.with(context)
                .load(new File(imagePaths.get(position))).h();
        requestBuilder.B0(new f_2<Drawable>() {
            @Override
            public boolean a(q_2 e, Object model, h_2<Drawable> target, boolean isFirstResource) {
                String fullURI = Uri.fromFile(new File(imagePaths.get(position))).toString();

                // Fall back to the secondary image loader when Glide fails
                d_2.f().c(fullURI, imageView, new r9.c_2() {
                    @Override
                    public void a(String s, View view) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void b(String s, View view, l9.b_2 failReason) {
                        String message = null;
                        // Each listed reason also fires errorListener once; a reason outside these
                        // cases only shows the toast, with a null message.
                        switch (failReason.a()) {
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
        // Only the first row animates, and it does so each time getView builds it.
        if (position == 0)
            imageView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.animation_quisque));
        return view;
    }


}
