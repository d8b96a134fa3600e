/*
 * Shows a local PDF file in a PDF viewer and reports problems in an error label instead.
 * onCreateView reads the doc_id and file_path arguments and sets the action bar, and onStart calls
 * loadPDF. Rendering failures come back through onError, which this fragment implements itself.
 */
package com.jalsaza.forchildren.ui.discover;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.databinding.FragmentPdfBinding;
import com.jalsaza.forchildren.models.DocumentDao;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;

import java.io.File;

public class PdfFragment extends DocBarFragment implements OnErrorListener {
    private static final String TAG = "PdfFragment";

    private FragmentPdfBinding binding;
    private String _filePath;

    public PdfFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentPdfBinding.inflate(inflater, container, false);
        View view = binding.getRoot();

        if( getArguments() != null ) {
            String docId = getArguments().getString("doc_id");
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

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        loadPDF();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    private void loadPDF() {
        // Hiding the label first keeps a message from an earlier load from lingering.
        binding.error.setVisibility(View.GONE);
        File file = new File(_filePath);

        // A missing file is reported with the not-found text, and the viewer is never asked to
        // load.
        if( !file.exists() ) {
            binding.error.setText(R.string.error_file_not_found);
            binding.error.setVisibility(View.VISIBLE);
            return;
        }

        // Pages are 4 units apart with automatic spacing off, and any load error is routed to
        // onError below.
        binding.content.fromFile(file).spacing(4).autoSpacing(false).onError(this).load();
    }

    @Override
    public void onError(Throwable throwable) {
        // Builds the generic error text, appending ": " and the throwable's message only when
        // there is one.
        String error = getString(R.string.error);

        if( throwable.getMessage() != null )
            error += ": " + throwable.getMessage();

        binding.error.setText(error);
        binding.error.setVisibility(View.VISIBLE);
    }
}
