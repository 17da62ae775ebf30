/*
 * Prepares a photo upload. It previews the image file, fetches the user's albums for a popup
 * chooser, and on the upload button checks the album choice before passing the album id, path and
 * name to UploadPhotoModel. Album id 0 means either nothing chosen yet or the "New Album" entry;
 * for "New Album" a name field is shown and must be filled.
 */
package com.welvotra.du30.main.controller;

import android.graphics.BitmapFactory;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.welvotra.du30.R;
import com.welvotra.du30.handler.AlbumsHandler;
import com.welvotra.du30.main.MainScreen;
import com.welvotra.du30.main.model.UploadPhotoModel;
import com.welvotra.du30.views.TouchImageView;

import valritia.framework.utilities.DialogUtil;

import java.util.ArrayList;

public class UploadPhotoController {

    private MainScreen mScreen;
    private UploadPhotoModel mModel;
    private EditText etAlbum, etAlbumName;
    private TouchImageView imgUpload;
    /**
     * Zero stands for both "no album picked" and "New Album", so validate tells them apart by
     * whether the album field holds any text.
     */
    private int selectedAlbumID = 0;
    private ArrayList<AlbumsHandler> albums = new ArrayList<>();

    public UploadPhotoController(MainScreen screen){
        mScreen = screen;
        mModel = new UploadPhotoModel(mScreen);
    }

    public void initialize(View view, final String imagePath){
        imgUpload = view.findViewById(R.id.img_upload);
        etAlbum = view.findViewById(R.id.et_album);
        etAlbumName = view.findViewById(R.id.et_album_name);
        // decodeFile returns null for a path it cannot decode, which leaves the preview empty.
        imgUpload.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        etAlbumName.setVisibility(View.GONE);

        mModel.getAlbums(new UploadPhotoModel.OnAlbumsRetrieveListener() {
            @Override
            public void onRetrieve(ArrayList<AlbumsHandler> data) {
                // The popup reads this list each time it opens, so until data arrives it lists
                // only "New Album".
                albums = data;
            }
        });


        etAlbum.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                PopupMenu menu = new PopupMenu(mScreen, etAlbum);
                for(AlbumsHandler handler : albums) {
                    menu.getMenu().add(Menu.NONE, handler.getId(), Menu.NONE, handler.getAlbumName());
                }
                // Id 0 is reserved for this entry. An album whose id was also 0 would be treated
                // as a new album.
                menu.getMenu().add(Menu.NONE, /* ID */ 0, Menu.NONE, "New Album");
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override public boolean onMenuItemClick(MenuItem item) {
                        selectedAlbumID = item.getItemId();
                        if(selectedAlbumID==0){
                            etAlbumName.setText("");
                            etAlbumName.setVisibility(View.VISIBLE);
                        }else{
                            etAlbumName.setVisibility(View.GONE);
                        }
                        etAlbum.setText(item.getTitle());
                        return true;
                    }
                });
                menu.show();
            }
        });

        view.findViewById(R.id.btn_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validate(imagePath);
            }
        });
    }

    private void validate(String imagePath){
        boolean valid = true;
        if(selectedAlbumID==0){
            // Empty album text means no popup entry was picked yet. Choosing "New Album" fills
            // this field, so the check then moves on to the name.
            if(etAlbum.length()<=0) {
                valid = false;
                DialogUtil.showAlertDialog(mScreen, "Please select an album");
            }else if(etAlbumName.length()<=0) {
                valid = false;
                DialogUtil.showAlertDialog(mScreen, "Please enter an album name");
            }
        }
        if(valid){
            // For an existing album the hidden name field is still sent, holding whatever was last
            // typed into it.
            mModel.uploadPhoto(selectedAlbumID, imagePath, etAlbumName.getText().toString());
        }
    }
}
