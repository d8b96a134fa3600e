/*
 * Shows a local image file full screen with zoom, and a long press shares it. onCreateView looks
 * up the document named by the doc_id argument to choose the action bar and stores the file_path
 * argument. onStart then loads that file into the zoomable view with Picasso, and the long-press
 * handler wraps the same path in a FileProvider URI for a share chooser.
 */
package com.jalsaza.forchildren.ui.discover;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import com.jalsaza.forchildren.databinding.FragmentImageBinding;
import com.jalsaza.forchildren.models.DocumentDao;
import com.squareup.picasso.Picasso;

import java.io.File;

public class ImageFragment extends DocBarFragment {
    private static final String TAG = "ImageFragment";

    private FragmentImageBinding binding;
    private String _filePath;

    public ImageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentImageBinding.inflate(inflater, container, false);
        View view = binding.getRoot();

        if( getArguments() != null ) {
            String docId = getArguments().getString("doc_id");
            // unique() yields null when no row matches, which falls through to the plain back
            // action bar below.
            _document = daoSession.getDocumentDao().queryBuilder().where(DocumentDao.Properties.Id.eq(docId)).unique();
            _filePath = getArguments().getString("file_path");
        } else {
            _document = null;
            _filePath = null;
        }

        if( _document != null) {
            setDocumentActionBar(_document);
        } else {
            setBackActionBar("");
        }

        binding.content.setMaxZoom(5);

        binding.content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");

                File photoFile = new File(_filePath);
                if( photoFile.exists() ) {
                    Context context = view.getContext();
                    // The authority string has to match a FileProvider declared in the app
                    // manifest, otherwise getUriForFile fails.
                    Uri photoURI = FileProvider.getUriForFile(context, "com.srilankaprogram.lk.provider", photoFile);
                    context.grantUriPermission(context.getPackageName(), photoURI, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.putExtra(Intent.EXTRA_STREAM, photoURI);
                    share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(Intent.createChooser(share, "Share image using"));
                    return true;
                }

                // Returning false leaves the long press unconsumed when the file is gone, so no
                // share happens.
                return false;
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Loading in onStart reloads the image each time the fragment becomes visible again.
        loadImage();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding lets the destroyed view hierarchy be released while the fragment
        // lives on.
        binding = null;
    }

    private void loadImage() {
        Picasso.get().load("file://" + _filePath).into(binding.content);
    }
}
