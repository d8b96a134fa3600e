/*
 * Shows a scrollable list of document cards and a category list, filled first from the local
 * greenDAO database and then from the server's document API. Four AsyncTasks fetch categories,
 * trending entries, popular documents and paged search results. Each task writes what it receives
 * into the database or preferences and, on success, asks the fragment to rebuild a list.
 * updateDocCardsList decides whether the cards come from the collected server search results or
 * from local queries, which apply the same term, tag and category filters offline. Search, sort,
 * category and tag changes reset paging and start a fresh server search, and scrolling near the
 * end requests the next page.
 */
package com.jalsaza.forchildren.ui.discover;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsaza.forchildren.BaseFragment;
import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.adapters.DocCardAdapter;
import com.jalsaza.forchildren.adapters.DocCategoryListAdapter;
import com.jalsaza.forchildren.app.APIUtility;
import com.jalsaza.forchildren.app.Const;
import com.jalsaza.forchildren.app.SearchListener;
import com.jalsaza.forchildren.app.SortBy;
import com.jalsaza.forchildren.app.ViewUtility;
import com.jalsaza.forchildren.databinding.FragmentDiscoverBinding;
import com.jalsaza.forchildren.models.DaoSession;
import com.jalsaza.forchildren.models.Document;
import com.jalsaza.forchildren.models.DocumentCategory;
import com.jalsaza.forchildren.models.DocumentCategoryDao;
import com.jalsaza.forchildren.models.DocumentDao;
import com.jalsaza.forchildren.models.Trending;
import com.jalsaza.forchildren.models.TrendingDao;
import com.jalsaza.forchildren.models.dto.DocCard;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.greendao.query.QueryBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the card adapter's chosen-card listener and as the search listener. The search view,
 * menu helper, database session, current server, preferences and main activity it uses come from
 * BaseFragment.
 */
public class DiscoverFragment extends BaseFragment implements DocCardAdapter.DocCardChosenListener, SearchListener {

    private static final String TAG = "DiscoverFragment";
    private FragmentDiscoverBinding binding;
    private DocCardAdapter _docCardAdapter;
    private DocCategoryListAdapter _docCategoryListAdapter;
    /**
     * Server search results collected so far, across pages. Null means no server results apply,
     * and updateDocCardsList then builds the list from local queries.
     */
    private List<DocCard> _docSearchResults;
    /**
     * Total match count reported by the server for the current search, used to stop paging. 0
     * means unknown or reset.
     */
    private int _docSearchNumTotalResults;
    /**
     * Start index of the next page to request. GetDocumentsTask advances it by DOCUMENTS_PAGE_SIZE
     * before sending, so after two pages it is 200.
     */
    private int _docPageOffset;
    /**
     * How many items from the end the last visible card may be before the next page is requested.
     */
    private final int INFINITE_SCROLL_THRESHOLD = 20;
    private final int DOCUMENTS_PAGE_SIZE = 100;
    /**
     * True only while a page requested by scrolling is in flight. It blocks further scroll
     * requests and tells onPostExecute not to scroll to the top or show error dialogs.
     */
    private boolean _loadingMoreDocuments;
    /**
     * Set once any document request has finished. Until then an empty list shows the loading
     * indicator rather than the empty view.
     */
    private Boolean _apiTaskComplete;
    /**
     * Current free-text search term, or null when no term is active.
     */
    private String _search;
    /**
     * Current sort. updateDocCardsList treats null as POPULAR, and a successful server search with
     * a term switches it to RELEVANCE.
     */
    private SortBy _sortBy;
    /**
     * Category selection saved in onPause and applied once by the next updateCategoriesList.
     */
    private List<DocumentCategory> _preserveSelected;
    /**
     * Set by onSearchTermClosed so that the following onCloseSearch clears only the term and keeps
     * the selected categories.
     */
    private boolean _clearSearchTermOnly;
    /**
     * Server id of the tag filter. _searchTagDisplay holds its readable name, found lazily from a
     * matching local document.
     */
    private String _searchTag;
    private String _searchTagDisplay;
    /**
     * Set from the fragment arguments. When true, onStart starts a server search straight away.
     */
    private Boolean _searchImmediate;
    /**
     * Each task field is non-null only while that task runs, so the matching load method never
     * starts a second copy.
     */
    private GetTrendingTask _getTrendingTask;
    private GetDocumentsTask _getDocumentsTask;
    private GetCategoriesTask _getCategoriesTask;
    private GetPopularDocsTask _getPopularDocsTask;

    // -------------------- DEFAULT LIFECYCLE METHODS ---------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the search and filter actions appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentDiscoverBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        // A RecyclerView cannot share a layout manager, so each list gets its own. This one drives
        // the document cards and is also read by the infinite-scroll listener in onStart.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.scrollToPosition(0);
        binding.recycler.setLayoutManager(layoutManager);
        binding.recycler.setHasFixedSize(true);
        _docCardAdapter = new DocCardAdapter(this);
        binding.recycler.setAdapter(_docCardAdapter);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.scrollToPosition(0);
        binding.categoryRecycler.setLayoutManager(layoutManager);
        binding.categoryRecycler.setHasFixedSize(true);
        _docCategoryListAdapter = new DocCategoryListAdapter(getContext());
        binding.categoryRecycler.setAdapter(_docCategoryListAdapter);

        // These are reset on every view creation, so a recreated view starts without a tag filter
        // unless the arguments set one again.
        _apiTaskComplete = false;
        _clearSearchTermOnly = false;
        _searchTag = null;
        _searchImmediate = false;

        // Arguments let other screens open this one already filtered by a category or tag. Either
        // one sets _searchImmediate so onStart queries the server right away.
        if (getArguments() != null) {
            if (getArguments().getString("search_category_server_id") != null) {
                // The category is looked up by its server id together with the current server's
                // key, and is then made the only preselected category.
                DocumentCategory category = daoSession.getDocumentCategoryDao().queryBuilder()
                        .where(
                            DocumentCategoryDao.Properties.Server.eq(server.key()),
                            DocumentCategoryDao.Properties.IdOnServer.eq(getArguments().getString("search_category_server_id"))
                        ).unique();
                List<DocumentCategory> preSelect = new ArrayList<>();
                preSelect.add(category);
                _docCategoryListAdapter.setSelections(preSelect);
                _searchImmediate = true;
            }

            if (getArguments().getString("search_tag_server_id") != null) {
                _searchTag = getArguments().getString("search_tag_server_id");
                _searchImmediate = true;
            }
        }

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        defaultActionBar();

        // Local data is shown first so the screen is filled before any network reply. Each task
        // below refreshes the database and then rebuilds its list.
        updateCategoriesList();
        updateDocCardsList();

        loadTrending();
        loadPopularDocs();
        loadCategories();
        // Without a preset filter, the card list relies on local data plus the trending and
        // popular fetches. A server search starts here only when the arguments asked for one.
        if (_searchImmediate) {
            loadDocuments(false);
        }

        // Clears any scroll-paging flag left from before the fragment stopped, so scrolling can
        // request pages again.
        _loadingMoreDocuments = false;
        if (_docPageOffset < 0) {
            _docPageOffset = 0;
        }

        // The listener added by an earlier onStart is replaced, not kept beside the new one.
        binding.recycler.clearOnScrollListeners();
        binding.recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls count, and not while a scrolled page is already loading.
                if (dy > 0 && !_loadingMoreDocuments) {

                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        int totalItems = layoutManager.getItemCount();
                        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                        // Example: with 120 items and the last visible one at position 101,
                        // itemsBehind is 19. That is within the threshold of 20, so the next page
                        // is requested.
                        int itemsBehind = totalItems - lastVisibleItem;

                        if (itemsBehind <= INFINITE_SCROLL_THRESHOLD) {
                            loadDocuments(true);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the selection reference so updateCategoriesList can apply it after the category
        // items are reloaded in onStart.
        _preserveSelected = _docCategoryListAdapter.selected;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Task callbacks can arrive after this point. updateDocCardsList and updateCategoriesList
        // check the binding for null before touching views.
        binding = null;
    }

    // -------------------- CUSTOM LISTENERS ---------------------

    public void onDocCardChosen(DocCard item) {
        // A card without a document id but with an external link opens the trending destination
        // with that URL. Every other card opens the document screen with its id.
        NavController navController = Navigation.findNavController(binding.getRoot());

        if (item.docId == null && !TextUtils.isEmpty(item.externalUrl)) {
            Bundle bundle = new Bundle();
            bundle.putString("url", item.externalUrl);
            navController.navigate(R.id.action_subnav_discover_discover_to_subnav_discover_trending, bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("doc_id", item.docId);
            navController.navigate(R.id.action_subnav_discover_discover_to_document_navigation, bundle);
        }
    }


    @Override
    public void onSearchTermClosed() {
        // onCloseSearch reads and resets this flag, and then keeps the category selection and
        // clears only the term. onSearch(null) reruns the server search with the categories and
        // tag but no term.
        _clearSearchTermOnly = true;
        _searchView.setQuery("",false);
        _searchView.setIconified(true);
        onSearch(null);
    }

    @Override
    public void onCategoryRemoved(DocumentCategory category) {
        // The category is removed from the adapter's live selection list before searching again
        // with the current term, so the new request no longer sends it.
        _docCategoryListAdapter.selected.remove(category);
        _docCategoryListAdapter.notifyDataSetChanged();
        onSearch(_search);
    }

    @Override
    public void onTagRemoved() {
        // Both the id and its display name are cleared, so getDocsListNewest can fill the name
        // afresh for a later tag.
        _searchTag = null;
        _searchTagDisplay = null;
        onSearch(_search);
    }

    // -------------------- CUSTOM METHODS ---------------------

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // BaseFragment's overload inflates the given menu and registers this fragment as the
        // search listener.
        super.onCreateOptionsMenu(R.menu.top_actions_menu, this, menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_filter) {
            onFilter();
            return true;
        } else if (item.getItemId() == R.id.action_search) {
            // Opening search shows the filter dropdown and hides the bottom navigation. onSearch
            // and onCloseSearch reverse this.
            binding.dropdownFilters.setVisibility(View.VISIBLE);
            main.navView.setVisibility(View.GONE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the sort menu as a popup anchored to the filter action, with the current sort passed
     * in. Choosing a sort discards the current results and restarts the server search from page 0.
     */
    private void onFilter() {
        if (getActivity() == null) {
            return;
        }

        ListPopupWindow popup = ViewUtility.createListPopUpWindow(
                getActivity(), R.menu.sort_discover_menu,
                getActivity().findViewById(R.id.action_filter),
                _sortBy
        );

        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each popup row carries its enabled state and menu id as view tags. A disabled
                // row is ignored and the popup stays open.
                boolean enabled = (boolean) view.getTag(R.id.TAG_MENU_ITEM_ENABLED);
                if (!enabled) {
                    return;
                }
                int tagId = (int) view.getTag(R.id.TAG_MENU_ITEM_ID);
                // Any other item id leaves _sortBy null. Nothing reloads, and the next
                // updateDocCardsList falls back to POPULAR.
                _sortBy = null;
                if (tagId == R.id.sort_popular) {
                    _sortBy = SortBy.POPULAR;
                } else if (tagId == R.id.sort_newest) {
                    _sortBy = SortBy.NEWEST;
                }
                if (_sortBy != null) {
                    // The list hides behind the loading indicator until the new first page
                    // arrives. Resetting the offset to 0 also lets loadDocuments cancel a request
                    // already in flight.
                    binding.recycler.setVisibility(View.GONE);
                    binding.empty.setVisibility(View.GONE);
                    binding.loading.setVisibility(View.VISIBLE);
                    _docSearchResults = null;
                    _docSearchNumTotalResults = 0;
                    _docPageOffset = 0;
                    loadDocuments(false);
                }
                popup.dismiss();
            }
        });

        popup.show();
    }


    @Override
    public void onSearch(String query) {
        // Null clears the term. Results and paging are reset so the next response replaces the
        // list instead of adding to it, and the page offset of 0 makes loadDocuments cancel any
        // request still running.
        _search = query;
        binding.dropdownFilters.setVisibility(View.GONE);
        main.navView.setVisibility(View.VISIBLE);

        binding.recycler.setVisibility(View.GONE);
        binding.empty.setVisibility(View.GONE);
        binding.loading.setVisibility(View.VISIBLE);
        _docSearchResults = null;
        _docSearchNumTotalResults = 0;
        _docPageOffset = 0;
        loadDocuments(false);
    }

    /**
     * Returns to the local list. It clears the term and, unless only the term was closed, the
     * category selection, then rebuilds the cards from local data scrolled to the top.
     */
    public void onCloseSearch() {
        _search = null;
        if (!_clearSearchTermOnly) {
            _docCategoryListAdapter.selected = new ArrayList<>();
            _docCategoryListAdapter.notifyDataSetChanged();
        } else {
            _clearSearchTermOnly = false;
        }

        binding.dropdownFilters.setVisibility(View.GONE);
        main.navView.setVisibility(View.VISIBLE);
        // Nulling the results makes updateDocCardsList use the local queries.
        _docSearchResults = null;
        _docSearchNumTotalResults = 0;

        updateDocCardsList(true);
    }

    /**
     * Losing focus changes nothing. Only onSearch or onCloseSearch hide the dropdown again.
     */
    public void onFocusChange(boolean hasFocus) {
        if (hasFocus) {
            binding.dropdownFilters.setVisibility(View.VISIBLE);
            main.navView.setVisibility(View.GONE);
        }
    }

    private void updateDocCardsList() {
        updateDocCardsList(false);
    }

    /**
     * Chooses the card source and hands it to the adapter with the filter state and sort. It then
     * sets which of list, empty view and loading indicator is shown.
     */
    private void updateDocCardsList(boolean scrollToTop) {
        List<DocCard> cards = new ArrayList<>();
        int countTotalResults;
        // Local data is used when there are no server results. It is also used when the sort is
        // POPULAR with no term, tag or category, so in that case server results are ignored and
        // the local popular ordering is shown.
        if (
                _docSearchResults == null || (
                        _sortBy == SortBy.POPULAR &&
                                TextUtils.isEmpty(_search) &&
                                TextUtils.isEmpty(_searchTag) &&
                                !_docCategoryListAdapter.hasSelected()
                )
        ) {
            if (_sortBy == null) {
                _sortBy = SortBy.POPULAR;
            }

            switch (_sortBy) {
                case NEWEST:
                    cards = getDocsListNewest();
                    break;
                default:
                    // POPULAR has no offline filtering, so any term, tag or category switches the
                    // sort to NEWEST, whose query applies those filters. RELEVANCE also lands in
                    // this default branch.
                    if (
                            TextUtils.isEmpty(_search) &&
                                    TextUtils.isEmpty(_searchTag) &&
                                    !_docCategoryListAdapter.hasSelected()
                    ) {
                        cards = getDocsListPopular();
                    } else {
                        _sortBy = SortBy.NEWEST;
                        cards = getDocsListNewest();
                    }
            }

            // For a local list, the total is just the number of cards.
            countTotalResults = cards.size();
        } else {
            cards = _docSearchResults;
            countTotalResults = _docSearchNumTotalResults;
        }

        _docCardAdapter.setItems(cards, _search, _searchTagDisplay, countTotalResults, _docCategoryListAdapter.selected, _sortBy);
        // The binding is null when a task finishes after onDestroyView. The adapter is still
        // updated, but no views are touched.
        if (binding != null) {
            binding.recycler.swapAdapter(_docCardAdapter, false);

            if (cards.size() <= 0) {
                // With no cards, the recycler stays visible only if the adapter has a header row
                // to show.
                if (_docCardAdapter.hasHeader()) {
                    binding.recycler.setVisibility(View.VISIBLE);
                } else {
                    binding.recycler.setVisibility(View.GONE);
                }
                // Before any document request finishes, an empty list means still loading. After
                // one has finished, it means no matches.
                if (_apiTaskComplete) {
                    binding.loading.setVisibility(View.GONE);
                    binding.empty.setVisibility(View.VISIBLE);
                } else {
                    binding.empty.setVisibility(View.GONE);
                    binding.loading.setVisibility(View.VISIBLE);
                }
            } else {
                binding.loading.setVisibility(View.GONE);
                binding.empty.setVisibility(View.GONE);
                binding.recycler.setVisibility(View.VISIBLE);
                if (scrollToTop) {
                    binding.recycler.scrollToPosition(0);
                }
            }
        }
    }

    /**
     * Builds the popular list in three parts. Trending entries come first in their stored order,
     * then the popular documents in the order saved by GetPopularDocsTask, then every other
     * document of this server, newest approval and creation date first.
     */
    private List<DocCard> getDocsListPopular() {
        List<DocCard> cards = new ArrayList<>();
        List<Trending> trendingList = daoSession.getTrendingDao().queryBuilder()
                .where(TrendingDao.Properties.Server.eq(server.key()))
                .orderAsc(TrendingDao.Properties.Order)
                .list();
        for (Trending trending : trendingList) {
            cards.add(DocCard.convert(trending, getContext(), daoSession));
        }

        String fixedOrderStatement = "";
        // The preference holds comma-joined local ids. The split pattern also drops spaces around
        // the commas.
        List<String> docIds = Arrays.asList(prefs.getString("popular_docs", "").split("\\s*,\\s*"));
        if (docIds.size() > 0) {
            // keep the popular documents in the order the server returned them
            for (int i=0; i < docIds.size(); i++) {
                // Each term evaluates to 1 only for its own id, so DESC puts that id first. Ids
                // [a, b] give T.ID = 'a' DESC, T.ID = 'b' DESC once the trailing comma and space
                // are cut off. Single quotes are doubled to stay valid inside the SQL literal.
                fixedOrderStatement += "T.ID = '" + docIds.get(i).replace("'", "''") + "' DESC, ";
            }

            // No server filter is added here; the stored ids already end with the server key.
            List<Document> popularDocs = daoSession.getDocumentDao().queryBuilder()
                    .where(DocumentDao.Properties.Id.in(docIds))
                    .orderRaw(fixedOrderStatement.substring(0, fixedOrderStatement.length() - 2))
                    .list();
            for (Document document : popularDocs) {
                cards.add(DocCard.convert(document));
            }
        }

        List<Document> docList = daoSession.getDocumentDao().queryBuilder()
                .where(DocumentDao.Properties.Server.eq(server.key()))
                .orderDesc(
                        DocumentDao.Properties.ApprovalDate,
                        DocumentDao.Properties.CreationDate
                ).list();
        for (Document document : docList) {
            // Popular documents were already added above, so they are skipped here rather than
            // listed twice.
            if (!docIds.contains(document.getId())) {
                cards.add(DocCard.convert(document));
            }
        }
        return cards;
    }

    /**
     * Lists this server's documents that pass the offline term, tag and category filters. They are
     * ordered newest approval date first, then newest creation date.
     */
    private List<DocCard> getDocsListNewest() {
        List<DocCard> cards = new ArrayList<>();
        QueryBuilder<Document> qb = applyOfflineSearch(
                daoSession.getDocumentDao().queryBuilder()
                        .where(DocumentDao.Properties.Server.eq(server.key()))
        );
        List<Document> docList = qb
                .orderDesc(
                        DocumentDao.Properties.ApprovalDate,
                        DocumentDao.Properties.CreationDate
                ).list();
        for (Document document : docList) {
            cards.add(DocCard.convert(document));
            // The tag's display name comes from the first document that yields a non-empty name
            // for it. Once set, it is kept until onTagRemoved clears it.
            if (!TextUtils.isEmpty(_searchTag) && TextUtils.isEmpty(_searchTagDisplay)) {
                _searchTagDisplay = document.getTagName(_searchTag);
            }
        }
        return cards;
    }

    /**
     * Adds the term, tag and category filters to the local query, so a local list follows the same
     * filters that server searches send.
     */
    private QueryBuilder<Document> applyOfflineSearch(QueryBuilder<Document> qb) {
        if (!TextUtils.isEmpty(_search)) {
            // Spaces become wildcards, so "red ball" gives %red%ball%. That matches any title or
            // description containing red followed later by ball.
            String query = "%" + _search.trim().replace(" ","%") + "%";
            qb = qb.whereOr(
                DocumentDao.Properties.Title.like(query),
                DocumentDao.Properties.Description.like(query)
            );
        }
        if (!TextUtils.isEmpty(_searchTag)) {
            // Tag ids are matched inside the serialized tag text as -id--. Tag 7 gives the pattern
            // %-7--%, which does not match -17--.
            String tagId = "-" + _searchTag + "--";
            String query = "%" + tagId + "%";
            qb = qb.where(
                DocumentDao.Properties.TagsSerialized.like(query)
            );
        }
        if (_docCategoryListAdapter.hasSelected()) {
            // Example with categories in position order A (level 0, selected), A1 (level 1), A1a
            // (level 2) and B (level 0). A matches, and A1 and A1a are deeper than A, so they are
            // added. B at level 0 ends the run and is not added unless it is selected itself.
            List<Integer> matchingCategoryIds = new ArrayList<>();
            List<DocumentCategory> docCategoryList = daoSession.getDocumentCategoryDao().queryBuilder()
                    .where(DocumentCategoryDao.Properties.Server.eq(server.key()))
                    .orderAsc(DocumentCategoryDao.Properties.Position)
                    .list();

            // a selected category also matches all deeper categories that follow it
            List<String> selectedCategoryIds = _docCategoryListAdapter.getSelectedServerIds();
            DocumentCategory lastMatch = null;
            for (DocumentCategory category : docCategoryList) {
                if (selectedCategoryIds.contains(category.getIdOnServer())) {
                    lastMatch = category;
                    // Server ids are parsed as integers for comparison with CategoryId. A
                    // non-numeric id would throw NumberFormatException.
                    matchingCategoryIds.add(Integer.valueOf(category.getIdOnServer()));
                } else if (lastMatch != null && category.getLevel() > lastMatch.getLevel()) {
                    matchingCategoryIds.add(Integer.valueOf(category.getIdOnServer()));
                } else if (lastMatch != null && category.getLevel() <= lastMatch.getLevel()) {
                    lastMatch = null;
                }
            }
            qb = qb.where(DocumentDao.Properties.CategoryId.in(matchingCategoryIds));
        }
        return qb;
    }

    /**
     * Reloads this server's categories in position order and reapplies a selection. It uses the
     * one saved in onPause if present, otherwise the adapter's current one.
     */
    private void updateCategoriesList() {
        List<DocumentCategory> items = daoSession.getDocumentCategoryDao().queryBuilder()
                .where(DocumentCategoryDao.Properties.Server.eq(server.key()))
                .orderAsc(DocumentCategoryDao.Properties.Position)
                .list();
        _docCategoryListAdapter.setItems(items);

        if (_preserveSelected != null) {
            _docCategoryListAdapter.setSelections(_preserveSelected);
            _preserveSelected = null;
        } else {
            _docCategoryListAdapter.setSelections(_docCategoryListAdapter.selected);
        }
        if (binding != null) {
            binding.categoryRecycler.swapAdapter(_docCategoryListAdapter, true);
        }
    }

    /**
     * Starts the trending fetch on the thread pool unless one is already running. onPostExecute
     * clears the field again.
     */
    private void loadTrending() {
        if (_getTrendingTask != null) return;

        _getTrendingTask = new GetTrendingTask();
        _getTrendingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void loadPopularDocs() {
        if (_getPopularDocsTask != null) return;

        _getPopularDocsTask = new GetPopularDocsTask();
        _getPopularDocsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void loadDocuments(boolean more) {
        // Only one document request runs at a time. A new search or sort (paging reset to 0)
        // cancels the one in flight, so its results don't fill the new list; other calls made
        // while one is in flight are dropped, not queued.
        if (!more && _docPageOffset == 0 && _getDocumentsTask != null) {
            _getDocumentsTask.cancel(false);
            _getDocumentsTask = null;
            _loadingMoreDocuments = false;
        }
        if (_getDocumentsTask != null || _loadingMoreDocuments) return;

        // Only scroll-triggered pages set this flag. A fresh search leaves it false.
        _loadingMoreDocuments = more;
        _getDocumentsTask = new GetDocumentsTask();
        // Uses AsyncTask's default serial executor, while the other three tasks run on the thread
        // pool.
        _getDocumentsTask.execute((Void) null);
    }

    private void loadCategories() {
        if (_getCategoriesTask != null) return;

        _getCategoriesTask = new GetCategoriesTask();
        _getCategoriesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }



    /**
     * Fetches the category list for the account stored in preferences and replaces this server's
     * stored categories with it. On success, it refreshes the category list on the main thread.
     */
    public class GetCategoriesTask extends AsyncTask<Void, Void, Const.TaskResult> {

        private DaoSession daoSession;

        @Override
        protected Const.TaskResult doInBackground(Void... params) {
            // Returns early when the fragment is detached, since the server address is read
            // through the activity.
            if (getActivity() == null) {
                return Const.TaskResult.MISSING_CONTEXT;
            }

            String url = APIUtility.getServerDomain(getActivity()) + "api/document/";
            daoSession = getApplication().getDaoSession();
            OkHttpClient httpClient = APIUtility.getHttpClient();

            try {
                FormBody requestBody = new FormBody.Builder()
                        .add("cmd", "get_categories")
                        .add("account_id", prefs.getString("ai", "0"))
                        .add("account_key", prefs.getString("pk", ""))
                        .build();
                Request request = new Request.Builder().url(url).post(requestBody).build();
                Response httpResponse = httpClient.newCall(request).execute();

                ResponseBody responseBody = httpResponse.body();
                // A non-success status closes the response and reports a connection failure. A
                // missing body is reported as an unexpected response.
                if (!httpResponse.isSuccessful()) {
                    Log.e(TAG, "HTTP call unsuccessful");
                    httpResponse.close();
                    return Const.TaskResult.CONNECTION_FAILED;
                } else if (responseBody == null) {
                    Log.e(TAG, "Null response body");
                    return Const.TaskResult.UNEXPECTED_RESPONSE;
                }

                String body = responseBody.string();

                // The catch below turns malformed JSON into UNEXPECTED_RESPONSE.
                JSONObject response = new JSONObject(body);
                return handleResponse(response);
            } catch (IOException e) {
                Log.e(TAG, "HTTP connection failed", e);
                return Const.TaskResult.CONNECTION_FAILED;
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse JSON in HTTP response", e);
                return Const.TaskResult.UNEXPECTED_RESPONSE;
            }
        }
        protected Const.TaskResult handleResponse(JSONObject response) throws JSONException {
            // A reply with an error key stores nothing and leaves the old categories in place.
            if (response.has("error")) {
                Log.e(TAG, "ERROR_MESSAGE: " + response.getString("error"));
                return Const.TaskResult.ERROR_MESSAGE;
            }

            JSONArray result = response.getJSONArray("result");
            // All of this server's categories are deleted before the loop, so afterwards the table
            // holds what the server sent. Entities already loaded in memory are not detached by
            // this delete.
            daoSession.getDocumentCategoryDao().queryBuilder()
                    .where(DocumentCategoryDao.Properties.Server.eq(server.key()))
                    .buildDelete().executeDeleteWithoutDetachingEntities();

            for(int i=0; i < result.length(); i++) {
                JSONObject documentCategoryObj = result.getJSONObject(i);
                DocumentCategory category = new DocumentCategory();
                // A stored row with the same server id and server key is reused and updated.
                // Otherwise a new category is filled from the JSON.
                List<DocumentCategory> documentCategories = daoSession.getDocumentCategoryDao().queryBuilder()
                        .where(
                            DocumentCategoryDao.Properties.IdOnServer.eq(documentCategoryObj.getString("id")),
                            DocumentCategoryDao.Properties.Server.eq(server.key())
                        ).list();
                if (documentCategories != null && documentCategories.size() > 0) {
                    category = documentCategories.get(0);
                }
                category.loadAttributesFromJsonObject(documentCategoryObj, server.key());
                daoSession.getDocumentCategoryDao().insertOrReplaceInTx(category);
            }
            return Const.TaskResult.SUCCESS;
        }

        @Override
        protected void onPostExecute(final Const.TaskResult result) {
            super.onPostExecute(result);
            _getCategoriesTask = null;
            if (result == Const.TaskResult.SUCCESS) {
                updateCategoriesList();
            }
        }

    }


    /**
     * Requests one page of server search results with the current term, sort, categories and tag.
     * It stores each document locally and hands the page to onPostExecute, which adds it to the
     * collected results.
     */
    public class GetDocumentsTask extends AsyncTask<Void, Void, Const.TaskResult> {

        /**
         * Stays null unless the response parsed successfully. onPostExecute checks for that before
         * adding.
         */
        private List<DocCard> docItems;
        private int docNumTotalResults;
        /**
         * Error text from the server, shown in a dialog for fresh searches.
         */
        private String message;

        private DaoSession daoSession;

        @Override
        protected Const.TaskResult doInBackground(Void... params) {

            if (getActivity() == null) {
                return Const.TaskResult.MISSING_CONTEXT;
            }
            // Example: with a total of 150 and pages of 100, the offset reaches 200 after the
            // second page, so a third request is skipped as UNNECESSARY.
            if (_docSearchNumTotalResults > 0 && _docSearchNumTotalResults < _docPageOffset) {
                return Const.TaskResult.UNNECESSARY;
            }

            String url = APIUtility.getServerDomain(getActivity()) + "api/document/";
            daoSession = getApplication().getDaoSession();
            OkHttpClient httpClient = APIUtility.getHttpClient();

            try {
                int start = _docPageOffset;
                // The offset is advanced before the request is sent, so it already points at the
                // next page even if this one fails.
                _docPageOffset = _docPageOffset + DOCUMENTS_PAGE_SIZE;
                int end = _docPageOffset;

                FormBody.Builder builder = new FormBody.Builder()
                        .add("cmd", "search")
                        .add("page_start", String.valueOf(start))
                        .add("page_end", String.valueOf(end));

                if (!TextUtils.isEmpty(_search)) {
                    builder = builder.add("search_query", _search);
                }

                if(_sortBy != null) {
                    builder = builder.add("sort", _sortBy.convertSortForServer());
                }

                if (_docCategoryListAdapter.hasSelected()) {
                    // Lists are sent in their toString form, for example [3, 5], and the tag below
                    // likewise as [7].
                    builder = builder.add("category", _docCategoryListAdapter.getSelectedServerIds().toString());
                }

                if (_searchTag != null) {
                    List<String> tagList = new ArrayList<>();
                    tagList.add(_searchTag);
                    builder = builder.add("tags", tagList.toString());
                }

                // The account id is sent only when one is stored.
                String userId = prefs.getString("ai", "");
                if(!TextUtils.isEmpty(userId)) {
                    builder = builder.add("account_id", userId);
                }

                FormBody requestBody = builder.build();
                Request request = new Request.Builder().url(url).post(requestBody).build();
                Response httpResponse = httpClient.newCall(request).execute();

                ResponseBody responseBody = httpResponse.body();
                if (!httpResponse.isSuccessful()) {
                    Log.e(TAG, "HTTP call unsuccessful");
                    httpResponse.close();
                    return Const.TaskResult.CONNECTION_FAILED;
                } else if (responseBody == null) {
                    Log.e(TAG, "Null response body");
                    return Const.TaskResult.UNEXPECTED_RESPONSE;
                }

                String body = responseBody.string();

                JSONObject response = new JSONObject(body);
                return handleResponse(response);
            } catch (IOException e) {
                Log.e(TAG, "HTTP connection failed", e);
                return Const.TaskResult.CONNECTION_FAILED;
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse JSON in HTTP response", e);
                return Const.TaskResult.UNEXPECTED_RESPONSE;
            }
        }

        protected Const.TaskResult handleResponse(JSONObject response) throws JSONException {
            if (response.has("error")) {
                Log.e(TAG, "ERROR_MESSAGE: " + response.getString("error"));
                this.message = response.getString("error");
                return Const.TaskResult.ERROR_MESSAGE;
            }

            JSONArray result = response.getJSONArray("result");
            docItems = new ArrayList<>();
            for(int i=0; i < result.length(); i++) {
                JSONObject documentObj = result.getJSONObject(i);
                Document doc = new Document();
                // Local ids are the server's id plus the server key, so the same id from two
                // servers maps to two rows.
                String docId = documentObj.getString("id") + "-" + server.key();

                List<Document> docs = daoSession.getDocumentDao().queryBuilder().where(
                        DocumentDao.Properties.Id.eq(docId)
                ).list();
                // A stored document with that id is reused and updated. Otherwise a new one is
                // created.
                if (docs != null && docs.size() > 0) {
                    doc = docs.get(0);
                }
                doc.loadAttributesFromJsonObject(documentObj, server.key(), daoSession);
                daoSession.getDocumentDao().insertOrReplaceInTx(doc);
                docItems.add(DocCard.convert(doc));
            }

            // The server's count is the total across all pages. Without it, only this page's size
            // is known.
            if (response.has("count")) {
                docNumTotalResults = response.getInt("count");
            } else {
                docNumTotalResults = docItems.size();
            }

            return Const.TaskResult.SUCCESS;
        }

        @Override
        protected void onPostExecute(final Const.TaskResult result) {
            super.onPostExecute(result);
            _getDocumentsTask = null;
            // Clearing the field lets the next loadDocuments start. Any finished request, even a
            // failed one, lets an empty list show the empty view.
            _apiTaskComplete = true;

            // An UNNECESSARY result leaves results and totals untouched.
            if (result == Const.TaskResult.UNNECESSARY) {
                _loadingMoreDocuments = false;
                return;
            } else {
                // This also runs for failures, with docItems null and the total 0. The failure
                // branches below then clear the results.
                _docSearchNumTotalResults = docNumTotalResults;
                if (_docSearchResults == null) {
                    _docSearchResults = docItems;
                } else if (docItems != null) {
                    _docSearchResults.addAll(docItems);
                }
            }

            // Results are kept even when the fragment is detached, but the UI is not touched.
            if (getActivity() == null) {
                return;
            }

            if (result == Const.TaskResult.SUCCESS) {
                if (!TextUtils.isEmpty(_search)) {
                    // A server search with a term is ranked by relevance, so _sortBy is set to
                    // RELEVANCE for the adapter.
                    _sortBy = SortBy.RELEVANCE;
                }
                // Scrolls to the top only for a fresh search. Appended pages keep the scroll
                // position.
                updateDocCardsList(!_loadingMoreDocuments);
            } else if (result == Const.TaskResult.CONNECTION_FAILED) {
                // On a network failure, the list falls back to local data. RELEVANCE becomes
                // NEWEST so the offline query still applies the term, tag and categories.
                _docSearchResults = null;
                _docSearchNumTotalResults = 0;
                if (_sortBy == SortBy.RELEVANCE) {
                    _sortBy = SortBy.NEWEST;
                }
                updateDocCardsList(!_loadingMoreDocuments);
            } else if (result == Const.TaskResult.ERROR_MESSAGE || result == Const.TaskResult.UNEXPECTED_RESPONSE) {
                // Error dialogs are shown only for a fresh search, not when a later page fails
                // while scrolling. An unexpected response has no message, so it gets the generic one.
                if (!_loadingMoreDocuments) {
                    if (!TextUtils.isEmpty(message)) {
                        new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                                .setTitle(getString(R.string.error))
                                .setMessage(message)
                                .setPositiveButton(getString(R.string.okButton), null)
                                .show();
                    } else {
                        new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                                .setTitle(getString(R.string.error))
                                .setMessage(getString(R.string.login_unexpected_response))
                                .setPositiveButton(getString(R.string.okButton), null)
                                .show();
                    }
                }
                _docSearchResults = null;
                _docSearchNumTotalResults = 0;
                updateDocCardsList(!_loadingMoreDocuments);
            }
            // Cleared last, so the updateDocCardsList calls above still see whether this was a
            // scrolled page.
            _loadingMoreDocuments = false;
        }

    }


    /**
     * Fetches the trending entries and replaces this server's stored entries with them, storing
     * any embedded document as well. It then rebuilds the card list.
     */
    public class GetTrendingTask extends AsyncTask<Void, Void, Const.TaskResult> {

        private DaoSession daoSession;

        @Override
        protected Const.TaskResult doInBackground(Void... params) {

            if (getActivity() == null) {
                return Const.TaskResult.MISSING_CONTEXT;
            }

            String url = APIUtility.getServerDomain(getActivity()) + "api/document/";
            daoSession = getApplication().getDaoSession();
            OkHttpClient httpClient = APIUtility.getHttpClient();

            try {
                FormBody requestBody = new FormBody.Builder()
                        .add("cmd", "get_trending")
                        .build();
                Request request = new Request.Builder().url(url).post(requestBody).build();
                Response httpResponse = httpClient.newCall(request).execute();

                ResponseBody responseBody = httpResponse.body();
                if (!httpResponse.isSuccessful()) {
                    Log.e(TAG, "HTTP call unsuccessful");
                    httpResponse.close();
                    return Const.TaskResult.CONNECTION_FAILED;
                } else if (responseBody == null) {
                    Log.e(TAG, "Null response body");
                    return Const.TaskResult.UNEXPECTED_RESPONSE;
                }

                String body = responseBody.string();

                JSONObject response = new JSONObject(body);
                return handleResponse(response);
            } catch (IOException e) {
                Log.e(TAG, "HTTP connection failed", e);
                return Const.TaskResult.CONNECTION_FAILED;
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse JSON in HTTP response", e);
                return Const.TaskResult.UNEXPECTED_RESPONSE;
            }
        }

        protected Const.TaskResult handleResponse(JSONObject response) throws JSONException {
            if (response.has("error")) {
                Log.e(TAG, "ERROR_MESSAGE: " + response.getString("error"));
                return Const.TaskResult.ERROR_MESSAGE;
            }

            JSONArray result = response.getJSONArray("result");
            // Deleting first means entries the server no longer sends disappear from the table.
            daoSession.getTrendingDao().queryBuilder()
                    .where(TrendingDao.Properties.Server.eq(server.key()))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            for(int i=0; i < result.length(); i++) {
                JSONObject trendingObj = result.getJSONObject(i);
                Trending trending = new Trending();

                List<Trending> trendingList = daoSession.getTrendingDao().queryBuilder()
                        .where(TrendingDao.Properties.ServerId.eq(trendingObj.getString("id")),
                                TrendingDao.Properties.Server.eq(server.key())).list();
                if (trendingList != null && trendingList.size() > 0) {
                    trending = trendingList.get(0);
                }
                trending.loadAttributesFromJsonObject(trendingObj, server.key());
                daoSession.getTrendingDao().insertOrReplaceInTx(trending);

                JSONObject documentObj;
                // A trending entry may have no document. Only a non-null doc object is stored,
                // keyed by server id plus server key like search results.
                if(!trendingObj.isNull("doc")) {
                    documentObj = trendingObj.getJSONObject("doc");
                    Document doc = new Document();
                    String docId = documentObj.getString("id") + "-" + server.key();

                    List<Document> docs = daoSession.getDocumentDao().queryBuilder().where(
                        DocumentDao.Properties.Id.eq(docId)
                    ).list();
                    if (docs != null && docs.size() > 0) {
                        doc = docs.get(0);
                    }
                    doc.loadAttributesFromJsonObject(documentObj, server.key(), daoSession);
                    daoSession.getDocumentDao().insertOrReplaceInTx(doc);
                }
            }
            return Const.TaskResult.SUCCESS;
        }

        @Override
        protected void onPostExecute(final Const.TaskResult result) {
            super.onPostExecute(result);
            _getTrendingTask = null;
            // updateDocCardsList uses the new entries only when it builds the local popular list.
            if (result == Const.TaskResult.SUCCESS) {
                updateDocCardsList();
            }
        }

    }


    /**
     * Fetches the popular documents and stores each one locally. It saves their local ids, in
     * server order, to the popular_docs preference that getDocsListPopular reads.
     */
    public class GetPopularDocsTask extends AsyncTask<Void, Void, Const.TaskResult> {

        private DaoSession daoSession;

        @Override
        protected Const.TaskResult doInBackground(Void... params) {

            if (getActivity() == null) {
                return Const.TaskResult.MISSING_CONTEXT;
            }

            String url = APIUtility.getServerDomain(getActivity()) + "api/document/";
            daoSession = getApplication().getDaoSession();
            OkHttpClient httpClient = APIUtility.getHttpClient();

            try {
                FormBody requestBody = new FormBody.Builder()
                        .add("cmd", "get_popular")
                        .build();
                Request request = new Request.Builder().url(url).post(requestBody).build();
                Response httpResponse = httpClient.newCall(request).execute();

                ResponseBody responseBody = httpResponse.body();
                if (!httpResponse.isSuccessful()) {
                    Log.e(TAG, "HTTP call unsuccessful");
                    httpResponse.close();
                    return Const.TaskResult.CONNECTION_FAILED;
                } else if (responseBody == null) {
                    Log.e(TAG, "Null response body");
                    return Const.TaskResult.UNEXPECTED_RESPONSE;
                }

                String body = responseBody.string();

                JSONObject response = new JSONObject(body);
                return handleResponse(response);
            } catch (IOException e) {
                Log.e(TAG, "HTTP connection failed", e);
                return Const.TaskResult.CONNECTION_FAILED;
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse JSON in HTTP response", e);
                return Const.TaskResult.UNEXPECTED_RESPONSE;
            }
        }

        protected Const.TaskResult handleResponse(JSONObject response) throws JSONException {
            if (response.has("error")) {
                Log.e(TAG, "ERROR_MESSAGE: " + response.getString("error"));
                return Const.TaskResult.ERROR_MESSAGE;
            }

            JSONArray result = response.getJSONArray("result");
            List<String> tempDocIds = new ArrayList<>();
            for(int i=0; i < result.length(); i++) {
                JSONObject documentObj = result.getJSONObject(i);
                Document doc = new Document();
                String docId = documentObj.getString("id") + "-" + server.key();

                List<Document> docs = daoSession.getDocumentDao().queryBuilder().where(
                        DocumentDao.Properties.Id.eq(docId)
                ).list();
                if (docs != null && docs.size() > 0) {
                    doc = docs.get(0);
                }
                doc.loadAttributesFromJsonObject(documentObj, server.key(), daoSession);
                daoSession.getDocumentDao().insertOrReplaceInTx(doc);
                // Ids are collected in response order, and getDocsListPopular keeps that order
                // through its raw ORDER BY.
                tempDocIds.add(doc.getId());
            }
            // apply writes the file asynchronously but updates the in-memory value at once, so the
            // rebuild in onPostExecute already sees the new list.
            prefs.edit().putString(
                "popular_docs",
                TextUtils.join(",", tempDocIds)
            ).apply();
            return Const.TaskResult.SUCCESS;
        }

        @Override
        protected void onPostExecute(final Const.TaskResult result) {
            super.onPostExecute(result);
            // Clearing the field lets the next onStart fetch again.
            _getPopularDocsTask = null;
            if (result == Const.TaskResult.SUCCESS) {
                updateDocCardsList();
            }
        }
    }
}
