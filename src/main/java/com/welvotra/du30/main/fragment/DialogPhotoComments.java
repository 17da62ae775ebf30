/*
 * Shows a photo's comment page in a translucent, title-less dialog containing a WebView. The page
 * URL comes from a template with the photo id from the arguments and the stored user's id filled
 * in. A spinner is tied to the WebView's page-start and page-finish events, and the close button
 * dismisses the dialog.
 */
package com.welvotra.du30.main.fragment;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.welvotra.du30.AppConstants;
import com.welvotra.du30.R;
import com.welvotra.du30.database.tables.UserTable;
import com.welvotra.du30.main.MainScreen;

public class DialogPhotoComments extends DialogFragment {

    private MainScreen mScreen;
    private WebView webView;
    private ProgressBar pbLoading;

    public DialogPhotoComments() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style is set in onCreate so it is already in effect when the dialog and its view are
        // built.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
        mScreen = (MainScreen) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_photo_comments, null);

        initialize(v);
        return v;
    }

    private void initialize(View v) {

        webView = v.findViewById(R.id.web_view);
        pbLoading = v.findViewById(R.id.pb_loading);

        // The arguments must include BUNDLE_PHOTO_ID. The template's <photo_id> and <user_id>
        // placeholders are replaced literally, and the user id is an int turned into text by
        // concatenating it with "".
        String photoId = getArguments().getString(AppConstants.BUNDLE_PHOTO_ID);
        String url = AppConstants.getPhotoCommentsUrl()
                .replace("<photo_id>", photoId)
                .replace("<user_id>", "" + new UserTable().getUser().getUserID());
        // JavaScript is enabled because the page is run as a live web page inside the dialog.
        webView.getSettings().setJavaScriptEnabled(true);
        // The spinner comes back on every page start, including later navigation inside the
        // WebView, and hides again when that page finishes.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pbLoading.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pbLoading.setVisibility(View.INVISIBLE);
                super.onPageFinished(view, url);
            }
        });
        webView.loadUrl(url);

        v.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
