/*
 * Shows one stored document in detail: title, metadata line, cover image, rating stars, category
 * and tag chips, series members and a single open-or-download button. onCreateView loads the row
 * from the local database by the "doc_id" argument. onStart draws it at once through
 * updateDocument, starts a GetDocTask that posts to the server and stores the returned detail, and
 * sends a view-tracking event. updateDocument is the one drawing routine and runs again after a
 * detail fetch or a download finishes. Async callbacks check binding and getActivity before
 * touching views, because they can arrive after the view is gone.
 */
package com.jalsaza.forchildren.ui.discover;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jalsaza.forchildren.BaseFragment;
import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.adapters.DocCardAdapter;
import com.jalsaza.forchildren.app.APIUtility;
import com.jalsaza.forchildren.app.Const;
import com.jalsaza.forchildren.app.CustomTypefaceSpan;
import com.jalsaza.forchildren.app.ViewUtility;
import com.jalsaza.forchildren.async.DownloadDocumentTask;
import com.jalsaza.forchildren.async.TrackingTask;
import com.jalsaza.forchildren.databinding.FragmentDocumentBinding;
import com.jalsaza.forchildren.models.DaoSession;
import com.jalsaza.forchildren.models.Document;
import com.jalsaza.forchildren.models.DocumentCategory;
import com.jalsaza.forchildren.models.DocumentDao;
import com.jalsaza.forchildren.models.dto.DocCard;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.chip.Chip;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

//display document title, metadata, thumbnail, description, category and tag chips,
//series member docs and the open/download button
public class DocumentFragment extends BaseFragment implements DocCardAdapter.DocCardChosenListener,
        DownloadDocumentTask.DownloadDocumentTaskListener {
    /**
     * Log tag used by GetDocTask's error messages.
     */
    private static final String TAG = "DocumentFragment";
    /**
     * Non-null while a detail fetch is running, so loadDocument never starts a second one;
     * onPostExecute clears it.
     */
    private GetDocTask _getDocTask;
    /**
     * Kept so that a later download failure does not stack a second error dialog over one that is
     * still showing.
     */
    private AlertDialog _downloadErrorAlert;
    /**
     * Row loaded in onCreateView; null when there are no arguments or no row matches, and most
     * methods return early in that case.
     */
    private Document _document;

    /**
     * Non-null while a download runs; onDownloadDocument refuses to start another until
     * DownloadDocumentTaskFinished clears it.
     */
    private DownloadDocumentTask _downloadDocTask;
    /**
     * Set in onCreateView and cleared in onDestroyView; callbacks that may arrive late test it for
     * null before touching views.
     */
    private FragmentDocumentBinding binding;
    private DocCardAdapter _docCardAdapter;

    public DocumentFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = FragmentDocumentBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        // The argument is the local Id column value, not the server-side id that loadDocument
        // later sends to the server.
        if(getArguments() != null){
            String docId = getArguments().getString("doc_id");
            _document = daoSession.getDocumentDao().queryBuilder().where(DocumentDao.Properties.Id.eq(docId)).unique();
        }else{
            _document = null;
        }
        setBackActionBar("");

        // The member-doc adapter is created only for series documents. updateDocument touches
        // _docCardAdapter only when getIsSeries() is true, so both checks must stay in step.
        // Without arguments or a stored row there is no document, and the screen stays empty.
        if(_document != null && _document.getIsSeries()){
            //set up recyclerview for series member docs
            LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            layoutManager.scrollToPosition(0);
            binding.recyclerMemberDocs.setLayoutManager(layoutManager);
            // Member count changes whenever the series list is reloaded, so the size is not fixed.
            binding.recyclerMemberDocs.setHasFixedSize(false);
            // specify an adapter
            _docCardAdapter = new DocCardAdapter(this);
            binding.recyclerMemberDocs.setAdapter(_docCardAdapter);

        }

        return root;
    }

    @Override
    public void onStart(){
        super.onStart();

        // The stored copy is drawn first so the screen fills at once; the network refresh then
        // redraws it. onStart runs on every return to the screen, so the fetch and the
        // view-tracking event repeat each time.
        updateDocument();
        loadDocument();
        if(_document != null)
            new TrackingTask(_document.getServer(), prefs, daoSession, _document.getIdOnServer(), Const.TrackingType.DOC_VIEW)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding lets the views be released; later task callbacks then see null and
        // skip UI work.
        binding = null;
    }

    /**
     * Redraws every part of the screen from _document. It is called from onStart, after a
     * successful download and after a successful detail fetch, so each section resets its own
     * state rather than assuming a fresh layout.
     */
    private void updateDocument(){
        if(_document == null || binding == null)
            return;
        binding.txtTitle.setText(_document.getTitle());
        binding.txtMeta.setText(getMetaString());
        binding.txtDescription.setText(_document.getDescription());

        // Image priority is a bundled override resource first, then the thumbnail URL with a
        // placeholder, then the placeholder alone.
        if(_document.hasImageOverride()){
            binding.imgBg.setImageResource(_document.getImageOverride());
        }else if(_document.getListViewThumbnailUrl() != null) {
            Picasso.get()
                    .load(_document.getListViewThumbnailUrl())
                    .placeholder(R.drawable.bg_doc_item)
                    .fit()
                    .centerCrop()
                    .into(binding.imgBg);
        }else {
            Picasso.get()
                    .load(R.drawable.bg_doc_item)
                    .into(binding.imgBg);
        }

        if(!_document.isDownloaded()){
            binding.imgDownloaded.setVisibility(View.GONE);
        }else{
            binding.imgDownloaded.setVisibility(View.VISIBLE);
        }

        // The key must not be null, since a switch on a null String throws NullPointerException.
        // The default label shares the "other" block, so any unlisted key gets the category icon.
        switch(_document.getDocumentTypeKey()){
            case "pdf":{
                binding.imgMediaType.setImageResource(R.drawable.ic_baseline_picture_as_pdf_24);
                break;
            }
            case "video":{
                binding.imgMediaType.setImageResource(R.drawable.ic_baseline_video_library_24);
                break;
            }
            case "audio":{
                binding.imgMediaType.setImageResource(R.drawable.ic_baseline_video_library_24);
                break;
            }
            case "link":{
                binding.imgMediaType.setImageResource(R.drawable.ic_baseline_link_24);
                break;
            }
            case "series":{
                binding.imgMediaType.setImageResource(R.drawable.ic_baseline_folder_24);
                break;
            }
            case "trending":{
                binding.imgMediaType.setImageResource(R.drawable.ic_baseline_whatshot_24);
                break;
            }
            default:
            case "other":{
                binding.imgMediaType.setImageResource(R.drawable.ic_baseline_category_24);
                break;
            }
        }
        // The shown label comes from getDocumentType, while the key above drives icons and button
        // logic.
        binding.txtMediaType.setText(_document.getDocumentType());




        if(_document.getCategoryName() == null || TextUtils.isEmpty(_document.getCategoryName())) {
            binding.linearCategory.setVisibility(View.GONE);
            binding.txtCategory.setText("");
        } else {
            binding.txtCategory.setText(_document.getCategoryName());
            binding.linearCategory.setVisibility(View.VISIBLE);
        }

        // Comments and rating ---
        if(_document.getNumComments() == null) {
            binding.linearComments.setVisibility(View.GONE);
        } else {
            // The count is shown as plain text; a count of zero still shows the row.
            binding.txtComments.setText(_document.getNumComments().toString());
            binding.linearComments.setVisibility(View.VISIBLE);
        }

        // Update Rating Stars
        ViewGroup.LayoutParams linearStarsParams = binding.linearStars.getLayoutParams();
        // The comments row sits left of the stars. With no rating the stars collapse to zero width
        // and the comments row loses its right margin, so it sits flush; with a rating it keeps a
        // 16dp gap.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.linearStars);
        // A null rating and any rating of zero or less are both treated as having no rating.
        if(_document.getRating() == null || _document.getRating() <= 0){
            linearStarsParams.width = 0;
            binding.linearStars.setLayoutParams(linearStarsParams);
            binding.linearStars.setVisibility(View.INVISIBLE);
            layoutParams.setMargins(0,0,0,0);
            binding.linearComments.setLayoutParams(layoutParams);
        }else{
            linearStarsParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            binding.linearStars.setLayoutParams(linearStarsParams);
            binding.linearStars.setVisibility(View.VISIBLE);
            layoutParams.setMargins(0,0, ViewUtility.dpToPx(16, binding.linearComments.getContext()),0);
            binding.linearComments.setLayoutParams(layoutParams);
            // Each star i is full when the rating is at least i, and half when it is at least i
            // minus 0.5. For a rating of 3.5, stars 1 to 3 are full, star 4 is half (3.5 >= 3.5)
            // and star 5 is empty. For 0.3 all five stars are empty.
            for(int i = 1; i <= 5; i++){
                ImageView imageView;
                if(i == 1){
                    imageView = binding.star1;
                }else if(i == 2){
                    imageView = binding.star2;
                }else if(i == 3){
                    imageView = binding.star3;
                }else if(i == 4){
                    imageView = binding.star4;
                }else{
                    imageView = binding.star5;
                }

                if(_document.getRating() >= i) {//full star
                    imageView.setImageResource(R.drawable.ic_baseline_star_24);
                }else if(_document.getRating() >= (i - 0.5)){//half star
                    imageView.setImageResource(R.drawable.ic_baseline_star_half_24);
                }else{//empty star
                    imageView.setImageResource(R.drawable.ic_baseline_star_border_24);
                }
            }
        }

        // Category and Tag Chips
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Remove any category chips
        int childCount = binding.wrapCategory.getChildCount();
        // Because updateDocument runs several times, old chips are cleared first so only one
        // category chip remains.
        if(childCount > 0)
            binding.wrapCategory.removeViews(0, childCount); // Need to clear from the views for every update
        Chip chip = (Chip) inflater.inflate(R.layout.input_chip, binding.wrapCategory, false);
        chip.setText(_document.getCategoryName());
        // The category id rides on the chip's tag and is cast back to Integer in the click
        // handler.
        chip.setTag(_document.getCategoryId());
        chip.setEnabled(true);
        chip.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onCategoryChipSearch((Integer) v.getTag());
            }
        });
        binding.wrapCategory.addView(chip);

        // Remove any tag chips
        childCount = binding.wrapTags.getChildCount();
        if(childCount > 0)
            binding.wrapTags.removeViews(0, childCount); // Need to clear from the views for every update

        // Add Tag chips to wrapTags
        int childPos = 0;
        // Empty tag names are skipped and get no chip.
        List<String> tagNames = _document.getTagsList();
        for (String tagName : tagNames) {
            if(TextUtils.isEmpty(tagName))
                continue;

            chip = (Chip) inflater.inflate(R.layout.input_chip, binding.wrapTags, false);
            chip.setText(tagName);
            chip.setEnabled(true);
            chip.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The chip text is the tag name; onTagChipSearch maps it back to a server id
                    // through the document.
                    onTagChipSearch(((Chip)v).getText().toString());
                }
            });

            // Every chip except the one at the last list position gets a 4dp right margin. For
            // tags "a", "b", "c", chips a and b get the margin and c gets none.
            if(childPos < tagNames.size() - 1) { // Add margin to the right of each but the last
                FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, ViewUtility.dpToPx(4, getContext()), 0);
                chip.setLayoutParams(params);
            }
            binding.wrapTags.addView(chip);
            childPos++;
        }

        if(_document.getIsSeries()){
            binding.wrapSeriesDocs.setVisibility(View.VISIBLE);
            List<DocCard> docCards = getSeriesMemberDocCardList();
            // Swapping in the same adapter with removal set to true recycles the existing member
            // views so every card is bound again.
            _docCardAdapter.setItems(docCards);
            binding.recyclerMemberDocs.swapAdapter(_docCardAdapter, true);
        }else{
            binding.wrapSeriesDocs.setVisibility(View.GONE);
        }

        // The first matching branch decides the button. A link gets Open and is hidden when it has
        // no URL. A downloaded series is hidden. A video with no document URL gets Open. Any other
        // downloaded document gets Open, and everything else gets Download.
        binding.btnOpenDownload.setVisibility(View.VISIBLE);
        if(_document.getDocumentTypeKey().equals("link")){
            if(TextUtils.isEmpty(_document.getExternalResourceUrl())){
                binding.btnOpenDownload.setVisibility(View.GONE);
            }
            bindOpenButton();
        }else if(_document.isDownloaded() && _document.getIsSeries()){
            binding.btnOpenDownload.setVisibility(View.GONE);
        }else if (_document.getDocumentTypeKey().equals("video") && TextUtils.isEmpty(_document.getDocumentUrl())){
            bindOpenButton();
        }else if(_document.isDownloaded()){
            bindOpenButton();
        }else{
            bindDownloadButton(inflater);
        }
    }

    /**
     * Joins the non-empty fields with " • ". For example, holder "X", an empty author, type "PDF",
     * language "English" and size "2 MB" give "X • PDF • English • 2 MB". The streaming label is
     * added only when the size is empty.
     */
    private String getMetaString(){
        if(_document == null)
            return "";

        String meta = "";

        if (!TextUtils.isEmpty(_document.getCopyrightHolder()))
            meta += _document.getCopyrightHolder();
        if (!TextUtils.isEmpty(_document.getAuthor())){
            if(meta.length() > 0){
                meta += " • ";
            }
            meta += _document.getAuthor();
        }
        if(!TextUtils.isEmpty(_document.getDocumentType())){
            if(meta.length() > 0){
                meta += " • ";
            }
            meta += _document.getDocumentType();
        }
        if (!TextUtils.isEmpty(_document.getLanguage())){
            if(meta.length() > 0){
                meta += " • ";
            }
            meta += _document.getLanguage();
        }
        if (!TextUtils.isEmpty(_document.getSize())){
            if(meta.length() > 0){
                meta += " • ";
            }
            meta += _document.getSize();
        }else if(_document.isStreaming()){
            if(meta.length() > 0){
                meta += " • ";
            }
            meta += getString(R.string.streaming);
        }
        return meta;
    }

    /**
     * Builds a two-line label of a bold "Download" and a smaller size in parentheses. Fonts and
     * sizes apply only while a context exists, and the size line is appended only when the size is
     * non-empty.
     */
    private void bindDownloadButton(final LayoutInflater inflater){
        SpannableString downloadStr = new SpannableString(getString(R.string.download));
        SpannableString sizeStr = new SpannableString("(" + _document.getSize() + ")");
        if(getContext() != null) {
            Typeface boldFont = ResourcesCompat.getFont(getContext(), R.font.raleway_bold);
            Typeface regularFont = ResourcesCompat.getFont(getContext(), R.font.raleway_medium);
            downloadStr.setSpan (new CustomTypefaceSpan(boldFont), 0, downloadStr.length(), 0);
            sizeStr.setSpan (new CustomTypefaceSpan(regularFont), 0, sizeStr.length(), 0);
            // An absolute pixel size from a dimension resource makes the size line smaller than
            // the first line.
            int fontSize = getResources().getDimensionPixelSize(R.dimen.doc_download_font_size);
            sizeStr.setSpan (new AbsoluteSizeSpan(fontSize), 0, sizeStr.length(), 0);
        }

        if(!TextUtils.isEmpty(_document.getSize())) {
            binding.btnOpenDownload.setText(TextUtils.concat(downloadStr, "\n", sizeStr));
        }else {
            binding.btnOpenDownload.setText(downloadStr);
        }

        binding.btnOpenDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click can arrive after the fragment has detached, and the dialogs need an
                // activity.
                if (getActivity() == null)
                    return;

                // The title view is inflated again on each click because a view can belong to only
                // one dialog at a time.
                View alertTitle = inflater.inflate(R.layout.dialog_title_confirm_download, null);
                // A logged-out user only sees an information dialog, and no download starts.
                if (!getApplication().isLoggedIn()){
                    new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                            .setCustomTitle(alertTitle)
                            .setMessage(getString(R.string.login_required_message))
                            .setPositiveButton(getString(R.string.okButton), null).show();
                    return;
                }
                // The message stacks a no-Wi-Fi warning and a series note with a blank line
                // between them. It stays empty on Wi-Fi for a single document.
                String alertMessage = "";
                if(!APIUtility.isConnectedViaWifi(getActivity())) {
                    alertMessage = getString(R.string.popup_confirm_download_no_wifi_message);
                }
                if(_document.getIsSeries()){
                    if(alertMessage.length() > 0){
                        alertMessage += "\n\n";
                    }
                    alertMessage += getString(R.string.alert_msg_confirmSeriesDownload);
                }

                new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                        .setCustomTitle(alertTitle)
                        .setMessage(alertMessage)
                        .setPositiveButton(getString(R.string.okButton), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The download starts only after the user confirms.
                                onDownloadDocument();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), null).show();
            }
        });
    }

    /**
     * Records the access time and saves the whole row before routing by type key.
     */
    private void bindOpenButton(){
        binding.btnOpenDownload.setText(getString(R.string.open));
        binding.btnOpenDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null)
                    return;
                _document.setLastAccessedDate(new Date());
                daoSession.getDocumentDao().insertOrReplaceInTx(_document);

                // A link opens in a browser through ACTION_VIEW. PDF and image viewers get the
                // local file path, and the video screen gets the video URL. "other" routes only
                // jpg, gif and png files. Any other key only records the access date.
                if(_document.getDocumentTypeKey().equals("link")) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(_document.getExternalResourceUrl()));
                    startActivity(browserIntent);
                }else if(_document.getDocumentTypeKey().equals("pdf")){
                    NavController navController = Navigation.findNavController(binding.getRoot());
                    Bundle bundle = new Bundle();
                    bundle.putString("doc_id", _document.getId());
                    bundle.putString("file_path", _document.getDocFilePath());
                    navController.navigate(R.id.action_subnav_discover_document_to_subnav_discover_pdf, bundle);
                }else if(_document.getDocumentTypeKey().equals("video")){
                    NavController navController = Navigation.findNavController(binding.getRoot());
                    Bundle bundle = new Bundle();
                    bundle.putString("doc_id", _document.getId());
                    bundle.putString("url", _document.getVideoUrl());
                    navController.navigate(R.id.action_subnav_discover_document_to_subnav_discover_video, bundle);
                }else if(_document.getDocumentTypeKey().equals("other")){
                    String ext =_document.getFileExtension();
                    if(ext != null && (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("gif")|| ext.equalsIgnoreCase("png"))){
                        NavController navController = Navigation.findNavController(binding.getRoot());
                        Bundle bundle = new Bundle();
                        bundle.putString("doc_id", _document.getId());
                        bundle.putString("file_path", _document.getDocFilePath());
                        navController.navigate(R.id.action_subnav_discover_document_to_subnav_discover_image, bundle);
                    }
                }
            }
        });
    }

    /**
     * Caches the member query on the document object, so later calls reuse it. Members are
     * filtered by the fragment's current server key and this document's server id, and sorted by
     * series order, then creation date.
     */
    private List<Document> getSeriesMemberDocList(){
        List<Document> memberDocs = new ArrayList<>();
        if(_document == null || !_document.getIsSeries())
            return memberDocs;
        if(_document.seriesDocuments == null) {
            // Get any already stored docs in this series
            _document.seriesDocuments = daoSession.getDocumentDao().queryBuilder()
                    .where(DocumentDao.Properties.Server.eq(server.key()), DocumentDao.Properties.SeriesParent.eq(_document.getIdOnServer()))
                    .orderAsc(DocumentDao.Properties.SeriesSortOrder, DocumentDao.Properties.CreationDate)
                    .list();
        }
        // Guards against the query returning null, so callers always receive a list.
        if(_document.seriesDocuments == null)
            return memberDocs;

        return _document.seriesDocuments;
    }

    private List<DocCard> getSeriesMemberDocCardList(){
        List<DocCard> cards = new ArrayList<>();
        List<Document> docs = getSeriesMemberDocList();
        for(Document doc: docs){
            cards.add(DocCard.convert(doc));
        }
        return cards;
    }

    /**
     * Sends the server-side id. A server key is added only for a downloaded document stored from a
     * server other than the current one, so the fetch goes to the server it came from.
     */
    private void loadDocument() {
        if(_getDocTask != null || _document == null){
            return;
        }else{
            Bundle args = new Bundle();
            args.putString("doc_id", _document.getIdOnServer());
            if(_document.isDownloaded() && (getContext() != null) && !_document.getServer().equals(APIUtility.getServer(getContext()).key())){
                args.putString("server_key", _document.getServer());
            }
            _getDocTask = new GetDocTask(args);
            // execute uses AsyncTask's serial executor, while the tracking task runs on the thread
            // pool, so the two do not wait on each other.
            _getDocTask.execute((Void) null);
        }
    }

    @Override
    public void onDocCardChosen(DocCard item) {
        // Opens the member in a new instance of this same screen, pushed on the back stack.
        NavController navController = Navigation.findNavController(binding.getRoot());
        Bundle bundle = new Bundle();
        bundle.putString("doc_id", item.docId);
        navController.navigate(R.id.action_subnav_discover_document_to_subnav_discover_document, bundle);
    }


    @Override
    public void onCategoryRemoved(DocumentCategory category) {
        //not implemented
    }

    /**
     * The discover screen receives the category id as a string argument.
     */
    private void onCategoryChipSearch(Integer documentCategoryId) {
        NavController navController = Navigation.findNavController(binding.getRoot());
        Bundle bundle = new Bundle();
        bundle.putString("search_category_server_id", documentCategoryId.toString());
        navController.navigate(R.id.action_subnav_discover_document_to_navigation_discover, bundle);
    }

    @Override
    public void onTagRemoved() {
        //not implemented
    }

    private void onTagChipSearch(String tagName) {
        // Tag chips carry only the name, so the server id is looked up on the document.
        String tagServerId = _document.getTagId(tagName);
        NavController navController = Navigation.findNavController(binding.getRoot());
        Bundle bundle = new Bundle();
        bundle.putString("search_tag_server_id", tagServerId);
        navController.navigate(R.id.action_subnav_discover_document_to_navigation_discover, bundle);
    }

    @Override
    public void onSearchTermClosed() {
        //not implemented
    }

    /**
     * Does nothing without a context or while a download is already running. It swaps the button
     * for a progress bar starting at 0 and makes sure the downloads folder exists before the task
     * writes to it.
     */
    private void onDownloadDocument() {
        if(getContext() == null || _downloadDocTask != null)
            return;

        binding.btnOpenDownload.setVisibility(View.GONE);
        binding.loadingDeterminate.setProgress(0);
        binding.loadingDeterminate.setVisibility(View.VISIBLE);
        // Make sure we have a folder for downloads
        getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).mkdirs();

        _downloadDocTask = new DownloadDocumentTask(_document, main, this);
        _downloadDocTask.execute((Void)null);
    }

    @Override
    public void DownloadDocumentTaskProgress(Integer progress) {
        // Update our progress UI
        if(getActivity() == null || binding == null)
            return;
        // The reported value is passed straight to the bar; the finish handler forces it to 100.
        binding.loadingDeterminate.setProgress(progress);
    }

    @Override
    public void DownloadDocumentTaskFinished(Const.TaskResult result) {
        // Cleared before the view check so a new download can start even when the screen was
        // closed meanwhile.
        _downloadDocTask = null;
        if(getActivity() == null || binding == null)
            return;
        binding.loadingDeterminate.setProgress(100);
        binding.loadingDeterminate.setVisibility(View.GONE);
        binding.btnOpenDownload.setVisibility(View.VISIBLE);

        // Success redraws, which switches the button to Open. A connection failure and any other
        // result show different messages, and an error dialog already on screen is not duplicated.
        if(result == Const.TaskResult.SUCCESS) {
            // Reload doc view
            updateDocument();
        } else if(result == Const.TaskResult.CONNECTION_FAILED) {
            if(_downloadErrorAlert == null || !_downloadErrorAlert.isShowing())
                _downloadErrorAlert = new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                        .setTitle(getString(R.string.error))
                        .setMessage(getString(R.string.alert_msg_ServerUnreachable))
                        .setPositiveButton(getString(R.string.okButton), null)
                        .show();
        } else {
            if(_downloadErrorAlert == null || !_downloadErrorAlert.isShowing())
                _downloadErrorAlert = new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                        .setTitle(getString(R.string.error))
                        .setMessage(getString(R.string.alert_msg_DownloadFailed))
                        .setPositiveButton(getString(R.string.okButton), null)
                        .show();
        }
    }

    /**
     * Inner task that reads the fragment's activity and server and clears _getDocTask when done.
     * In the background it posts cmd=get_detail with the server doc_id, parses the JSON and stores
     * the document. On the main thread it then redraws.
     */
    public class GetDocTask extends AsyncTask<Void, Void, Const.TaskResult> {
        private final Bundle args;
        /**
         * Assigned in the background from the application, shadowing the fragment's own session
         * inside this task.
         */
        private DaoSession daoSession;

        public GetDocTask(Bundle args){
            this.args = args;
        }

        @Override
        @SuppressWarnings("all")
        protected Const.TaskResult doInBackground(Void... params) {
            // Without an activity there is no domain or application to use; onPostExecute acts
            // only on SUCCESS, so this result is silently dropped.
            if(getActivity() == null)
                return Const.TaskResult.MISSING_CONTEXT;

            daoSession = getApplication().getDaoSession();

            String docUrl;
            // A passed server key selects that server's domain; otherwise the current server's
            // domain is read through the activity.
            if(args.containsKey("server_key")){
                docUrl = APIUtility.getServerDomain(args.getString("server_key")) +  "api/document/";
            }else{
                docUrl = APIUtility.getServerDomain(getActivity()) +  "api/document/";
            }
            OkHttpClient httpClient = APIUtility.getHttpClient();

            Response response;
            ResponseBody body;
            try {
                FormBody formBody = new FormBody.Builder()
                        .add("cmd", "get_detail")
                        .add("doc_id", args.getString("doc_id"))
                        .build();

                Request request = new Request.Builder()
                        .url(docUrl)
                        .post(formBody)
                        .build();

                response = httpClient.newCall(request).execute();
                body = response.body();

                // An HTTP error status is reported as CONNECTION_FAILED, the same as an
                // IOException.
                if (!response.isSuccessful()) {
                    Log.e(TAG, "HTTP call unsuccessful");
                    response.close();
                    return Const.TaskResult.CONNECTION_FAILED;
                }
                else if(body == null) {
                    Log.e(TAG, "Null response body");
                    return Const.TaskResult.UNEXPECTED_RESPONSE;
                }

                // Convert to JSONObject
                String rawJson = body.string();
                JSONObject jsonResult = new JSONObject(rawJson);
                return handleResponse(jsonResult);

            }
            catch (IOException e) {
                Log.e(TAG, "HTTP connection failed", e);
                return Const.TaskResult.CONNECTION_FAILED;
            }
            catch (JSONException e) {
                Log.e(TAG, "Failed to parse JSON in HTTP response", e);
                return Const.TaskResult.UNEXPECTED_RESPONSE;
            }
        }

        @SuppressWarnings("all")
        protected Const.TaskResult handleResponse(JSONObject jsonResponse) throws JSONException{
            // Handle any error responses
            if (jsonResponse.has("error")) {
                String error = jsonResponse.getString("error");
                Log.e(TAG, "ERROR_MESSAGE: " + error);
                return Const.TaskResult.ERROR_MESSAGE;
            }

            // A missing "result" field throws JSONException, which doInBackground turns into
            // UNEXPECTED_RESPONSE.
            JSONObject jsonDocument = jsonResponse.getJSONObject("result");
            // Stored ids are the server-side id joined to the server key with a dash. For example,
            // doc_id "42" on server key "k" is stored as "42-k". If no row matches, a fresh
            // Document is filled from the JSON and inserted. The key is the one fetched from.
            String serverKey = args.containsKey("server_key") ? args.getString("server_key") : server.key();
            Document doc = daoSession.getDocumentDao().queryBuilder()
                    .where(DocumentDao.Properties.Server.eq(serverKey), DocumentDao.Properties.Id.eq(args.getString("doc_id") + "-" + serverKey)).unique();
            if(doc == null)
                doc = new Document();
            doc.loadAttributesFromJsonObject(jsonDocument, serverKey, daoSession);
            // Runs on the background thread; the write replaces any existing row with the same
            // key.
            daoSession.getDocumentDao().insertOrReplaceInTx(doc);

            return Const.TaskResult.SUCCESS;
        }

        @Override
        protected void onPostExecute(Const.TaskResult result) {
            super.onPostExecute(result);
            // Clearing the handle lets the next onStart start a fresh fetch, whatever the result.
            _getDocTask = null;

            if(result == Const.TaskResult.SUCCESS){
                // updateDocument itself returns early if the view was destroyed while the request
                // ran.
                updateDocument();
            }
        }
    }
}
