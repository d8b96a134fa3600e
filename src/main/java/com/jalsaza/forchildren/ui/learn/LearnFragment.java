/*
 * Shows a searchable, sortable list of courses beside a category filter list, both read from local
 * greenDAO tables limited to rows whose Server column equals server.key(). onStart first draws
 * whatever rows are cached and then starts two background tasks that fetch courses and categories
 * from the HTTP API, write them to the database, and redraw from the database when they finish.
 * The search term, the selected categories and _sortBy are read at draw time by applyOfflineSearch
 * and the sort-specific queries, so a redraw always reflects the latest filter. Each task field is
 * non-null only while its task runs, which keeps a second fetch of the same kind from starting.
 */
package com.jalsaza.forchildren.ui.learn;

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
import com.jalsaza.forchildren.adapters.CourseCardAdapter;
import com.jalsaza.forchildren.adapters.CourseCategoryListAdapter;
import com.jalsaza.forchildren.app.APIUtility;
import com.jalsaza.forchildren.app.Const;
import com.jalsaza.forchildren.app.SearchListener;
import com.jalsaza.forchildren.app.SortBy;
import com.jalsaza.forchildren.app.ViewUtility;
import com.jalsaza.forchildren.databinding.FragmentLearnBinding;
import com.jalsaza.forchildren.models.Course;
import com.jalsaza.forchildren.models.CourseCategory;
import com.jalsaza.forchildren.models.CourseCategoryDao;
import com.jalsaza.forchildren.models.CourseDao;
import com.jalsaza.forchildren.models.DaoSession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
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
 * Receives card taps from CourseCardAdapter, and search term, close, focus and category removal
 * events through SearchListener.
 */
public class LearnFragment extends BaseFragment implements CourseCardAdapter.CourseCardChosenListener, SearchListener {
    private static final String TAG = "LearnFragment";

    /**
     * Set by loadCourses and cleared in onPostExecute, so it doubles as the guard against running
     * two course fetches at once.
     */
    private GetCoursesTask _getCoursesTask;
    /**
     * Same single-run guard as _getCoursesTask, for the category fetch.
     */
    private GetCategoriesTask _getCategoriesTask;
    /**
     * Null after onDestroyView; the update methods check it because a task can finish after the
     * view is gone.
     */
    private FragmentLearnBinding binding;

    /**
     * Null or empty means applyOfflineSearch adds no text filter.
     */
    private String _search;
    /**
     * Null until a sort item is picked or updateCoursesList runs, which falls back to POPULAR.
     */
    private SortBy _sortBy;
    private CourseCardAdapter _courseCardAdapter;
    private CourseCategoryListAdapter _courseCategoryListAdapter;
    /**
     * Decides whether an empty course list shows the spinner (false) or the empty view (true); it
     * becomes true once any course task result arrives.
     */
    private Boolean _apiTaskComplete;
    /**
     * Set by onSearchTermClosed so that a later onCloseSearch clears only the term and keeps the
     * selected categories; onCloseSearch resets it.
     */
    private boolean _clearSearchTermOnly;
    /**
     * Holds the adapter's selected list from onPause until the next updateCategoriesList reapplies
     * it once and sets it back to null.
     */
    private List<CourseCategory> _preserveSelected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentLearnBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.scrollToPosition(0);
        binding.recycler.setLayoutManager(layoutManager);
        binding.recycler.setHasFixedSize(true);

        _courseCardAdapter = new CourseCardAdapter(this);
        binding.recycler.setAdapter(_courseCardAdapter);

        // Each RecyclerView needs its own LayoutManager instance, so the category list gets a
        // second one.
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity());
        layoutManager2.setOrientation(RecyclerView.VERTICAL);
        layoutManager2.scrollToPosition(0);
        binding.categoryRecycler.setLayoutManager(layoutManager2);
        binding.categoryRecycler.setHasFixedSize(true);

        _courseCategoryListAdapter = new CourseCategoryListAdapter(getContext());
        binding.categoryRecycler.setAdapter(_courseCategoryListAdapter);

        // Reset on every new view so an empty list shows the spinner until a course fetch
        // finishes.
        _apiTaskComplete = false;
        _clearSearchTermOnly = false;

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        // setup the action bar!
        defaultActionBar();

        // Cached rows are drawn at once; the fetches started next redraw both lists when their
        // results arrive.
        updateCategoriesList();
        updateCoursesList();

        // Load data from API or cache
        loadCategories();
        loadCourses();
    }

    @Override
    public void onPause()  {
        // The selection is kept here because onStart calls updateCategoriesList again, and
        // setItems there replaces the adapter's rows.
        super.onPause();

        // backup the selected categories
        _preserveSelected = _courseCategoryListAdapter.selected;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the binding gone, tasks that finish later skip the view updates through the null
        // checks in the update methods.
        binding = null;
    }

    @Override
    public void onCourseCardChosen(Course item) {
        // The course's Id is the key handleResponse matches rows on, the server id joined to
        // server.key() with a dash.
        NavController controller = Navigation.findNavController(binding.getRoot());
        Bundle args = new Bundle();
        args.putString("course_id", item.getId());
        controller.navigate(R.id.action_subnav_learn_learn_to_course_navigation, args);
    }

    @Override
    public void onSearchTermClosed() {
        // The flag must be set before the search view is cleared, so any onCloseSearch that
        // follows keeps the category filter.
        _clearSearchTermOnly = true;
        _searchView.setQuery("", false);
        _searchView.setIconified(true);
        // A null term clears the text filter and reloads with only the selected categories
        // applied.
        onSearch(null);
    }

    @Override
    public void onCategoryRemoved(CourseCategory category) {
        // Dropping a category from the selection and rerunning the current search redraws the list
        // without it.
        _courseCategoryListAdapter.selected.remove(category);
        _courseCategoryListAdapter.notifyDataSetChanged();
        onSearch(_search);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(R.menu.top_actions_menu, this, menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The filter action opens the sort popup; the search action reveals the category dropdown.
        if (id == R.id.action_filter) {
            onFilter();
            return true;

        } else if (id == R.id.action_search) {
            binding.dropdownFilters.setVisibility(View.VISIBLE);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void onFilter() {
        if (getActivity() == null)
            return;

        // The popup is anchored to the filter action's view in the activity, and the current
        // _sortBy is passed along with the sort menu.
        ListPopupWindow popupWindow = ViewUtility.createListPopUpWindow(getActivity(), R.menu.sort_learn_menu, getActivity().findViewById(R.id.action_filter), _sortBy);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows tagged as disabled are ignored and leave the popup open.
                if (!(boolean)view.getTag(R.id.TAG_MENU_ITEM_ENABLED))
                    return;

                int itemId = (int)view.getTag(R.id.TAG_MENU_ITEM_ID);
                // Reset first so an unrecognised item id leaves _sortBy null and skips the reload;
                // updateCoursesList later falls back to POPULAR.
                _sortBy = null;

                if (itemId == R.id.sort_popular) {
                    _sortBy = SortBy.POPULAR;
                }
                else if (itemId == R.id.sort_newest) {
                    _sortBy = SortBy.NEWEST;
                }
                else if (itemId == R.id.sort_category) {
                    _sortBy = SortBy.CATEGORY;
                }

                if (_sortBy != null) {
                    // NOTE: loadCourses will call updateCoursesList when it's done
                    binding.recycler.setVisibility(View.GONE);
                    binding.empty.setVisibility(View.GONE);
                    binding.loading.setVisibility(View.VISIBLE);
                    // If a fetch is already running this returns early, and that task's redraw
                    // still uses the new sort because _sortBy is read at draw time.
                    loadCourses();
                }

                popupWindow.dismiss();
            }
        });
        popupWindow.show();
    }

    @Override
    public void onSearch(String newText) {
        // Null (from onSearchTermClosed) removes the text filter.
        _search = newText;

        binding.dropdownFilters.setVisibility(View.GONE);
        binding.recycler.setVisibility(View.GONE);
        binding.empty.setVisibility(View.GONE);
        binding.loading.setVisibility(View.VISIBLE);
        // The list is hidden behind the spinner until the course task finishes and redraws it with
        // this term.
        loadCourses();
    }

    @Override
    public void onCloseSearch() {
        // Closing the search redraws from cached rows right away, scrolled to the top, without a
        // new fetch.
        _search = null;

        // Categories are cleared only on a full close; after onSearchTermClosed they stay
        // selected.
        if (!_clearSearchTermOnly) {
            // remove all selected categories
            _courseCategoryListAdapter.selected = new ArrayList<>();
            _courseCategoryListAdapter.notifyDataSetChanged();
        } else {
            _clearSearchTermOnly = false;
        }

        binding.dropdownFilters.setVisibility(View.GONE);

        updateCoursesList(true);
    }

    @Override
    public void onFocusChange(boolean hasFocus) {
        if (hasFocus) {
            binding.dropdownFilters.setVisibility(View.VISIBLE);
        }
    }

    private void updateCoursesList() {
        updateCoursesList(false);
    }

    /**
     * Runs the query that matches _sortBy, hands the rows to the adapter with the category name
     * map, term, count, selections and sort, then picks which of the list, spinner and empty view
     * to show. For example, with no rows, no header and _apiTaskComplete still false, only the
     * spinner shows; once a fetch finishes with still no rows, the empty view replaces it.
     */
    private void updateCoursesList(boolean scrollToTop) {
        List<Course> results;

        if (_sortBy == null)
            _sortBy = SortBy.POPULAR;

        switch (_sortBy) {
            case NEWEST:
                results = getCourseListNewest();
                break;
            case CATEGORY:
                results = getCourseListCategory();
                break;
            case POPULAR:
            default:
                results = getCourseListPopular();
                break;
        }

        int totalResults = results.size();
        // The adapter is updated even when binding is null, so its items are current if a view is
        // created later.
        _courseCardAdapter.setItems(results, CourseCategory.getCategoryNameMap(daoSession), _search, totalResults, _courseCategoryListAdapter.selected, _sortBy);

        if (binding != null) {
            // Setting the same adapter again makes the RecyclerView redraw from the new items.
            binding.recycler.swapAdapter(_courseCardAdapter, false);

            if (results.size() <= 0) {
                // If the adapter reports a header, the list stays visible with no rows so the
                // header still shows.
                if (_courseCardAdapter.hasHeader()) {
                    binding.recycler.setVisibility(View.VISIBLE);
                } else {
                    binding.recycler.setVisibility(View.GONE);
                }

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

                if (scrollToTop)
                    binding.recycler.scrollToPosition(0);
            }
        }
    }

    private List<Course> getCourseListPopular() {
        // Every course query starts from rows whose Server column equals server.key().
        QueryBuilder qb = daoSession.getCourseDao().queryBuilder().where(CourseDao.Properties.Server.eq(server.key()));
        // In the raw order, T is the alias greenDAO gives the queried table; the comparison is 1
        // for enrolled rows, so DESC puts them first.
        qb = applyOfflineSearch(qb);

        // enrolled courses first, then by category and course sort order
        return qb.orderRaw("T.IS_ENROLLED = 1 DESC")
                .orderAsc(CourseDao.Properties.CategorySortOrder, CourseDao.Properties.SortOrder)
                .list();
    }

    private List<Course> getCourseListNewest() {
        QueryBuilder qb = daoSession.getCourseDao().queryBuilder().where(CourseDao.Properties.Server.eq(server.key()));
        qb = applyOfflineSearch(qb);

        // A higher IdOnServer sorts first, so it stands in for newest.
        return qb.orderDesc(CourseDao.Properties.IdOnServer).list();
    }

    private List<Course> getCourseListCategory() {
        QueryBuilder qb = daoSession.getCourseDao().queryBuilder().where(CourseDao.Properties.Server.eq(server.key()));
        qb = applyOfflineSearch(qb);

        // group courses by category, with categories in title order
        List<CourseCategory> categories = daoSession.getCourseCategoryDao().queryBuilder().where(CourseCategoryDao.Properties.Server.eq(server.key())).orderAsc(CourseCategoryDao.Properties.Title).list();
        // One ORDER BY term is built per category in title order; for categories with server ids 3
        // and 7 it becomes T.CATEGORY_ID = '3' DESC, T.CATEGORY_ID = '7' DESC, so courses in 3
        // come before courses in 7, and courses in neither come last. Single quotes in an id are
        // doubled to stay inside the SQL literal.
        String rawSQL = "";
        for(int i=0; i<categories.size(); i++) {
            rawSQL += "T.CATEGORY_ID = '" + String.valueOf(categories.get(i).getIdOnServer()).replace("'", "''") + "' DESC, ";
        }
        if (rawSQL.length() > 0) {
            // Removes the trailing comma and space; with no categories the raw order is skipped
            // and only the title order applies.
            rawSQL = rawSQL.substring(0, rawSQL.length() - 2);
            qb = qb.orderRaw(rawSQL);
        }

        // Title breaks ties within a category and orders any courses with no matching category.
        qb = qb.orderAsc(CourseDao.Properties.Title);

        return qb.list();
    }

    private QueryBuilder<Course> applyOfflineSearch(QueryBuilder<Course> qb) {
        if (!TextUtils.isEmpty(_search)) {
            // NOTE: spaces in the search term are treated as wildcards
            String searchtext = "%" + _search.trim().replace(" ","%") + "%";
            // The title and summary matches are OR-ed together, and the result is AND-ed with the
            // server filter and any category filter.
            qb = qb.whereOr(CourseDao.Properties.Title.like(searchtext), CourseDao.Properties.Summary.like(searchtext));
        }

        if (_courseCategoryListAdapter.hasSelected()) {
            List<String> ids = _courseCategoryListAdapter.getSelectedServerIds();
            // Limits results to courses whose CategoryId is one of the selected categories' server
            // ids.
            qb = qb.where(CourseDao.Properties.CategoryId.in(ids));
        }

        return qb;
    }

    private void updateCategoriesList() {
        QueryBuilder qb = daoSession.getCourseCategoryDao().queryBuilder().where(CourseCategoryDao.Properties.Server.eq(server.key()));
        // Category rows are listed by their Position value.
        List<CourseCategory> rows = qb.orderAsc(CourseCategoryDao.Properties.Position).list();

        _courseCategoryListAdapter.setItems(rows);

        // After a pause the saved selection is restored once; otherwise the adapter's current
        // selection is applied again to the new rows from setItems.
        if (_preserveSelected != null) {
            _courseCategoryListAdapter.setSelections(_preserveSelected);
            _preserveSelected = null;
        } else {
            _courseCategoryListAdapter.setSelections(_courseCategoryListAdapter.selected);
        }

        if (binding != null)
            binding.categoryRecycler.swapAdapter(_courseCategoryListAdapter, true);
    }

    // Fetches "Course" items from the API, then refreshes screen
    private void loadCourses() {
        // The field is cleared in onPostExecute, so a call made while a fetch runs is dropped and
        // that fetch's redraw covers it.
        if (_getCoursesTask != null) {
            return; // don't run two simultaneously
        }

        _getCoursesTask = new GetCoursesTask();
        // execute uses AsyncTask's serial executor, while categories run on the thread pool, so
        // the two fetches can overlap.
        _getCoursesTask.execute((Void) null);
    }

    // Fetches "Course Categories" items from the API, then calls updateCategoriesList when done
    private void loadCategories() {
        if (_getCategoriesTask != null) {
            return; // don't run two simultaneously
        }

        _getCategoriesTask = new GetCategoriesTask();
        _getCategoriesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Asynchronous task that fetches all courses from the server
     * and stores them locally.
     */
    public class GetCoursesTask extends AsyncTask<Void, Void, Const.TaskResult> {
        /**
         * Holds the server's error text for the dialog shown in onPostExecute.
         */
        private String message;
        private List<Course> courseItems;
        /**
         * Set in doInBackground and used by handleResponse on the same background thread.
         */
        private DaoSession daoSession;

        @Override
        protected Const.TaskResult doInBackground(Void... params) {
            // A detached fragment has no activity for the server domain, so the task returns
            // MISSING_CONTEXT; onPostExecute then clears the guard and returns without drawing.
            if (getActivity() == null) {
                return Const.TaskResult.MISSING_CONTEXT;
            }

            // The request is a form POST to the server domain plus api/moodle/, with cmd naming
            // the operation.
            String base_url = APIUtility.getServerDomain(getActivity()) + "api/moodle/";
            daoSession = getApplication().getDaoSession();
            OkHttpClient httpClient = APIUtility.getHttpClient();
            try {
                // Build request
                FormBody.Builder formBody
                        = new FormBody.Builder()
                        .add("cmd", "get_all_courses");
                // Logged-in users also send the stored "ai" and "pk" preferences as id and key,
                // defaulting to "0" and the empty string.
                if (getApplication().isLoggedIn()) {
                    formBody = formBody.add("id", prefs.getString("ai", "0"))
                        .add("key", prefs.getString("pk", ""));
                }

                Request httpRequest = new Request.Builder()
                        .url(base_url)
                        .post(formBody.build())
                        .build();

                // Process call to HTTP API
                Response httpResponse = httpClient.newCall(httpRequest).execute();
                ResponseBody httpBody = httpResponse.body();

                // A non-2xx status closes the response and reports CONNECTION_FAILED, which only
                // redraws the cached rows.
                if (!httpResponse.isSuccessful()) {
                    Log.e(TAG, "HTTP call unsuccessful");
                    httpResponse.close();
                    return Const.TaskResult.CONNECTION_FAILED;
                }

                if (httpBody == null) {
                    Log.e(TAG, "Null response body");
                    return Const.TaskResult.UNEXPECTED_RESPONSE;
                }

                // Retrieve JSON object from response
                String bodyData = httpBody.string();
                // A body that is not a JSON object throws JSONException, which is reported below
                // as UNEXPECTED_RESPONSE.
                JSONObject json = new JSONObject(bodyData);

                // Store the returned courses
                return handleResponse(json);

            } catch (IOException ioEx) {
                Log.e(TAG, "HTTP connection failed", ioEx);
                return Const.TaskResult.CONNECTION_FAILED;

            } catch (JSONException jsonEx) {
                Log.e(TAG, "Failed to parse JSON in HTTP response", jsonEx);
                return Const.TaskResult.UNEXPECTED_RESPONSE;
            }
        }

        /**
         * Runs on the background thread; a missing "result" array throws JSONException, which
         * doInBackground turns into UNEXPECTED_RESPONSE.
         */
        protected Const.TaskResult handleResponse(JSONObject json) throws JSONException {
            // Look for error message in JSON response
            if (json.has("error")) {
                Log.e(TAG, "ERROR_MESSAGE: " + json.getString("error"));
                message = json.getString("error");
                return Const.TaskResult.ERROR_MESSAGE;
            }

            JSONArray items = json.getJSONArray("result");
            // Both lists are optional; when absent every course is stored as not enrolled or not
            // completed.
            JSONArray enrolled = json.has("enrolled") ? json.getJSONArray("enrolled") : null;
            JSONArray completed = json.has("completed") ? json.getJSONArray("completed") : null;

            // Save course items to SQLite
            courseItems = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject itemData = items.getJSONObject(i);
                Course course = new Course();

                // look for existing course based on unique identifier
                String compoundKey = itemData.getString("id") + "-" + server.key();
                // An existing row with the compound key, for example id "42" joined with a dash to
                // server.key(), is updated in place rather than replaced by a new Course.
                List<Course> check = daoSession.getCourseDao().queryBuilder()
                        .where(CourseDao.Properties.Id.eq(compoundKey)).list();
                if (check != null && check.size() > 0) {
                    course = check.get(0);
                }

                course.loadAttributesFromJsonObject(itemData, server.key());

                // update "enrolled/enroll now" flag
                boolean isEnrolled = false;
                if (enrolled != null) {
                    for (int j = 0; j < enrolled.length(); j++) {
                        // Enrolled entries are integers, so each is turned into a string, 42 into
                        // "42", before comparing with the course's "id".
                        if (String.valueOf(enrolled.getInt(j)).equals(itemData.getString("id"))) {
                            isEnrolled = true;
                            break;
                        }
                    }
                }
                course.setIsEnrolled(isEnrolled);

                // update "completed" flag and date if available
                boolean isCompleted = false;
                if (completed != null) {
                    for (int j = 0; j < completed.length(); j++) {
                        JSONObject completedObj = completed.getJSONObject(j);
                        if (String.valueOf(completedObj.getInt("course_id")).equals(itemData.getString("id"))) {
                            isCompleted = true;
                            // issued_date is seconds as a string; multiplying by 1000 gives the
                            // milliseconds Date expects.
                            long millis = Long.parseLong(completedObj.getString("issued_date")) * 1000L;
                            course.setCompletionDate(new Date(millis));
                            break;
                        }
                    }
                }
                course.setIsCompleted(isCompleted);
                // Clears a completion date left from an earlier sync when the course is no longer
                // in the completed list.
                if (!isCompleted) {
                    course.setCompletionDate(null);
                }

                // Each course is written in its own transaction; insertOrReplace overwrites the
                // row with the same key.
                daoSession.getCourseDao().insertOrReplaceInTx(course);

                courseItems.add(course);
            }
            return Const.TaskResult.SUCCESS;
        }

        @Override
        protected void onPostExecute(Const.TaskResult success) {
            super.onPostExecute(success);

            // The guard and completion flag are set before the activity check, so later loads can
            // run and the empty view is allowed even if this result is dropped.
            _getCoursesTask = null;
            _apiTaskComplete = true;

            if (getActivity() == null) {
                return;
            }

            // On success the list is redrawn from the rows just written.
            if (success == Const.TaskResult.SUCCESS) {
                updateCoursesList();
                return;
            }

            // Handle error results
            if (success == Const.TaskResult.CONNECTION_FAILED || success == Const.TaskResult.UNEXPECTED_RESPONSE) {
                // On connection failure or an unreadable answer the cached rows are drawn again
                // without any dialog.
                updateCoursesList();

            } else if (success == Const.TaskResult.ERROR_MESSAGE) {
                // The server's text is shown when present, otherwise a generic unexpected-response
                // message.
                if(!TextUtils.isEmpty(message)) {
                    new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                            .setTitle(getString(R.string.error))
                            .setMessage(message)
                            .setPositiveButton(getString(R.string.okButton), null)
                            .show();
                }
                else {
                    new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                            .setTitle(getString(R.string.error))
                            .setMessage(getString(R.string.login_unexpected_response))
                            .setPositiveButton(getString(R.string.okButton), null)
                            .show();
                }
                // The cached rows are drawn after the dialog as well, so the spinner does not stay
                // up.
                updateCoursesList();
            }
        }
    }


    /**
     * Asynchronous task that fetches the course categories from the server
     * and stores them locally.
     */
    public class GetCategoriesTask extends AsyncTask<Void, Void, Const.TaskResult> {

        /**
         * Set in doInBackground and used by handleResponse on the same background thread.
         */
        private DaoSession daoSession;

        @Override
        protected Const.TaskResult doInBackground(Void... params) {
            if (getActivity() == null) {
                return Const.TaskResult.MISSING_CONTEXT;
            }

            String base_url = APIUtility.getServerDomain(getActivity()) + "api/moodle/";
            daoSession = getApplication().getDaoSession();
            OkHttpClient httpClient = APIUtility.getHttpClient();
            try {
                // Build request
                FormBody.Builder formBody
                        = new FormBody.Builder()
                        .add("cmd", "get_course_categories");
                if (getApplication().isLoggedIn()) {
                    formBody = formBody.add("id", prefs.getString("ai", "0"))
                        .add("key", prefs.getString("pk", ""));
                }

                Request httpRequest = new Request.Builder()
                        .url(base_url)
                        .post(formBody.build())
                        .build();

                // Process call to HTTP API
                Response httpResponse = httpClient.newCall(httpRequest).execute();
                ResponseBody httpBody = httpResponse.body();

                if (!httpResponse.isSuccessful()) {
                    Log.e(TAG, "HTTP call unsuccessful");
                    httpResponse.close();
                    return Const.TaskResult.CONNECTION_FAILED;
                }

                if (httpBody == null) {
                    Log.e(TAG, "Null response body");
                    return Const.TaskResult.UNEXPECTED_RESPONSE;
                }

                // Retrieve JSON object from response
                String bodyData = httpBody.string();
                JSONObject json = new JSONObject(bodyData);

                // Store the returned categories
                return handleResponse(json);

            } catch (IOException ioEx) {
                Log.e(TAG, "HTTP connection failed", ioEx);
                return Const.TaskResult.CONNECTION_FAILED;

            } catch (JSONException jsonEx) {
                Log.e(TAG, "Failed to parse JSON in HTTP response", jsonEx);
                return Const.TaskResult.UNEXPECTED_RESPONSE;
            }
        }

        protected Const.TaskResult handleResponse(JSONObject json) throws JSONException {
            // Look for error message in JSON response
            if (json.has("error")) {
                Log.e(TAG, "ERROR_MESSAGE: " + json.getString("error"));
                return Const.TaskResult.ERROR_MESSAGE;
            }

            JSONArray items = json.getJSONArray("result");

            // Every category row for this server is removed before the loop writes the response's
            // categories, so categories the server no longer returns vanish locally.
            daoSession.getCourseCategoryDao().queryBuilder().where(CourseCategoryDao.Properties.Server.eq(server.key())).buildDelete().executeDeleteWithoutDetachingEntities();

            // Save category items to SQLite
            for (int i = 0; i < items.length(); i++) {
                JSONObject itemData = items.getJSONObject(i);
                CourseCategory category = new CourseCategory();

                // look for existing record based on unique identifier
                List<CourseCategory> check = daoSession.getCourseCategoryDao().queryBuilder()
                        .where(CourseCategoryDao.Properties.IdOnServer.eq(itemData.getString("id")),
                               CourseCategoryDao.Properties.Server.eq(server.key())).list();
                if (check != null && check.size() > 0) {
                    category = check.get(0);
                }

                category.loadAttributesFromJsonObject(itemData, server.key());
                // Each category is written in its own transaction, keyed as insertOrReplace
                // decides.
                daoSession.getCourseCategoryDao().insertOrReplaceInTx(category);
            }

            return Const.TaskResult.SUCCESS;
        }

        @Override
        protected void onPostExecute(Const.TaskResult success) {
            super.onPostExecute(success);

            // Only SUCCESS redraws; any failure leaves the cached categories shown with no
            // message.
            _getCategoriesTask = null;

            if (success == Const.TaskResult.SUCCESS) {
                updateCategoriesList();
                return;
            }
        }
    }
}
