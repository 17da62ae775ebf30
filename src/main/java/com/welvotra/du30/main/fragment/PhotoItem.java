/*
 * Shows one full-size photo in a TouchImageView. The image path from the arguments is first looked
 * up in MainScreen's in-memory bitmap cache. If it is not cached, Picasso loads it with a
 * placeholder and an error image, and on success the displayed bitmap is stored in that cache
 * under the same path. Later instances for the same path can then skip the network load.
 */
package com.welvotra.du30.main.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvotra.du30.AppConstants;
import com.welvotra.du30.R;
import com.welvotra.du30.main.MainScreen;
import com.welvotra.du30.views.TouchImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class PhotoItem extends Fragment {
    private MainScreen mScreen;

    public PhotoItem() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScreen = (MainScreen) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_photo_item, null);

        final TouchImageView imageView = v.findViewById(R.id.img_photo);
        final String imagePath = getArguments().getString(AppConstants.BUNDLE_IMAGE_PATH);

        // A cache hit sets the bitmap directly, with no placeholder or network request.
        if (mScreen.getBitmapFromMemCache(imagePath) != null) {
            imageView.setImageBitmap(mScreen.getBitmapFromMemCache(imagePath));
        } else {
            Picasso.with(getContext())
                    .load(imagePath)
                    .placeholder(R.drawable.img_placeholder)
                    .error(R.drawable.img_placeholder_error)
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            // After a successful load, Picasso has set a drawable that is a
                            // BitmapDrawable, so its bitmap can be taken back out and cached under
                            // the path.
                            Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                            mScreen.addBitmapToMemoryCache(imagePath, bitmap);
                        }

                        // On failure the error image stays on screen and nothing is cached, so the
                        // next time this path is shown the load is tried again.
                        @Override
                        public void onError() {
                        }
                    });
        }

        return v;
    }
}
