/*
 * Base class for the app's screens, giving them shared storage and action-bar, progress and search
 * helpers. In onAttach it loads the "forchildren_preferences" shared preferences, resolves the
 * server from them and takes the application's DaoSession. In onViewCreated it caches the host as
 * MainActivity and loads the app language. The action-bar helpers switch the activity's support
 * action bar between a logo layout, a hidden state and a back-arrow layout with a title.
 * onCreateOptionsMenu connects a menu's SearchView to a SearchListener and patches it so that an
 * empty query can still be submitted.
 */
package com.jalsaza.forchildren;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.jalsaza.forchildren.app.APIUtility;
import com.jalsaza.forchildren.app.CountryUtility;
import com.jalsaza.forchildren.app.SearchListener;
import com.jalsaza.forchildren.models.DaoSession;
import com.jalsaza.forchildren.models.Document;

import java.lang.reflect.Field;

public class BaseFragment extends Fragment {

    /**
     * Set in onAttach from the application, so subclasses can use it from that callback onward.
     */
    protected DaoSession daoSession;
    protected SharedPreferences prefs;
    /**
     * Null until onViewCreated runs, and onDestroyView dereferences it, so it depends on that
     * order.
     */
    protected MainActivity main;
    /**
     * Assigned only by the onCreateOptionsMenu helper, which is why onDestroyView checks it for
     * null.
     */
    protected SearchView _searchView;
    /**
     * Read once per attach, so a server change stored later is not seen until the fragment is
     * attached again.
     */
    protected CountryUtility.Servers server;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every newly created fragment resets the activity's shared action bar, showing it again
        // and undoing a hidden or back-arrow state left by the previous screen.
        defaultActionBar();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Uses the same preferences file name as ForChildrenApplication, so both read the same
        // stored values.
        prefs = context.getSharedPreferences("forchildren_preferences", Context.MODE_PRIVATE);
        server = APIUtility.getServer(prefs);
        daoSession = ((ForChildrenApplication) getApplication()).getDaoSession();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast assumes that every host activity is MainActivity.
        main = (MainActivity) getActivity();

        // load language (for local notifications)
        if (main != null) {
            CountryUtility.loadAppLanguage(main);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // For retaining the collapsed search when navigating.
        if (_searchView != null) {
            // Collapsing here makes the search item show closed when the menu is next built.
            _searchView.onActionViewCollapsed();
        }

        // close drawer
        main.drawerView.closeDrawer(Gravity.RIGHT, false);
    }

    /**
     * Returns null while the fragment has no activity.
     */
    public ForChildrenApplication getApplication() {
        if (getActivity() != null) {
            return (ForChildrenApplication) getActivity().getApplication();
        }
        return null;
    }

    public void defaultActionBar() {
        // action bar
        if (getActivity() != null) {
            AppCompatActivity activity = ((AppCompatActivity) getActivity());
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setShowHideAnimationEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setTitle("");
                actionBar.setDisplayUseLogoEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                // Restores the standard app-bar elevation, which setDocumentActionBar sets to 0.
                actionBar.setElevation(getResources().getDimension(R.dimen.design_appbar_elevation));
                if (!actionBar.isShowing()) actionBar.show();
            }
        }
    }
    public void hideActionBar() {
        // action bar
        if (getActivity() != null) {
            AppCompatActivity activity = ((AppCompatActivity) getActivity());
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setShowHideAnimationEnabled(false);
                // With the show/hide animation disabled, the bar disappears immediately rather
                // than sliding out.
                actionBar.hide();
            }
        }
    }

    /**
     * Switches to the back-arrow layout; a null or empty title hides the title area and stores ""
     * instead of showing a blank bar title.
     */
    public void setBackActionBar(String title) {
        // action bar
        if (getActivity() != null) {
            AppCompatActivity activity = ((AppCompatActivity) getActivity());
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayUseLogoEnabled(false);
                actionBar.setDisplayShowHomeEnabled(true);
                if (!TextUtils.isEmpty(title)) {
                    actionBar.setTitle(title);
                    actionBar.setDisplayShowTitleEnabled(true);
                } else {
                    actionBar.setTitle("");
                    actionBar.setDisplayShowTitleEnabled(false);
                }
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setElevation(getResources().getDimension(R.dimen.design_appbar_elevation));
            }
        }
    }

    public void setDocumentActionBar(Document doc) {
        // doc is read before the activity check, so it must be non-null even when the fragment is
        // detached.
        String title = doc.getTitle();
        // action bar
        if (getActivity() != null) {
            AppCompatActivity activity = ((AppCompatActivity) getActivity());
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayUseLogoEnabled(false);
                actionBar.setDisplayShowHomeEnabled(true);
                if (!TextUtils.isEmpty(title)) {
                    actionBar.setTitle(title);
                    actionBar.setDisplayShowTitleEnabled(true);
                } else {
                    actionBar.setTitle("");
                    actionBar.setDisplayShowTitleEnabled(false);
                }
                actionBar.setDisplayHomeAsUpEnabled(true);
                // Unlike setBackActionBar, the bar is left flat with zero elevation.
                actionBar.setElevation(0);
            }
        }
    }

    protected void showProgress(final boolean show, final View form, final View loading) {
        // Use the ViewPropertyAnimator APIs to fade the form out and the
        // progress spinner in, or the reverse.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Visibility switches at once so the hidden view stops taking space and touches straight
        // away; the fade is cosmetic. For example, show=true makes form GONE and fading to 0 while
        // loading becomes VISIBLE and fades to 1.
        form.setVisibility(show ? View.GONE : View.VISIBLE);
        form.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Reapplies the final visibility once the fade finishes.
                form.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        loading.setVisibility(show ? View.VISIBLE : View.GONE);
        loading.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                loading.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * menuRes must define R.id.action_filter and R.id.action_search, the latter with an androidx
     * SearchView action view, because findItem, getActionView and the cast are used without
     * checks.
     */
    protected void onCreateOptionsMenu(int menuRes, final SearchListener searchListener, Menu menu, MenuInflater inflater) {
        inflater.inflate(menuRes, menu);

        final MenuItem filterMenu = menu.findItem(R.id.action_filter);
        final MenuItem searchMenu = menu.findItem(R.id.action_search);

        _searchView = (SearchView) searchMenu.getActionView();

        _searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the search field is open the filter item is hidden; onClose shows it
                // again.
                filterMenu.setVisible(false);
                _searchView.requestFocus();
                // Forwards the search item to onOptionsItemSelected so that subclasses also see
                // the search being opened.
                onOptionsItemSelected(searchMenu);
            }
        });
        _searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                filterMenu.setVisible(true);
                if (searchListener != null) {
                    searchListener.onCloseSearch();
                }
                // Returning false lets SearchView carry out its default close, which clears and
                // collapses the field.
                return false;
            }
        });

        if (searchListener != null) {
            _searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    _searchView.clearFocus();
                    // Focus is cleared before the listener runs, so the keyboard is dismissed when
                    // results arrive.
                    searchListener.onSearch(query);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    // Individual keystrokes are ignored, so searches happen only on submit.
                    return false;
                }
            });

            _searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    searchListener.onFocusChange(hasFocus);
                }
            });

            // The empty-submit hook reports to the listener, so it is installed only when one
            // exists.
            allowEmptySearchSubmission(searchListener);
        }
    }

    /**
     * Override the Listeners inside SearchView to prevent keyboard search button being disabled
     * when the query text is empty.
     * !!! NOT RECOMMENDED !!!
     * This relies on private SearchView fields, which may change and break the code.
     */
    private void allowEmptySearchSubmission(final SearchListener searchListener) {
        // Reads SearchView's private editor-action listener and inner text field, then puts a
        // wrapper on that field. For an empty field the wrapper clears focus, closes the
        // suggestion drop-down and calls onSearch("") before passing the event on. Non-empty
        // queries reach the original listener unchanged, which then leads to onQueryTextSubmit
        // above.
        Class<?> c = _searchView.getClass();
        Field f = null;
        try {
            // Get the editor action listener field from the SearchView Object
            f = c.getDeclaredField("mOnEditorActionListener");
            f.setAccessible(true);

            Field s = c.getDeclaredField("mSearchSrcTextView");
            s.setAccessible(true);
            // Get the inner text view from the SearchView
            final SearchView.SearchAutoComplete innerTextView = (SearchView.SearchAutoComplete) s.get(_searchView);

            // The original listener is captured before it is replaced, so the wrapper can delegate
            // to it.
            final TextView.OnEditorActionListener originalListnener = (TextView.OnEditorActionListener) f.get(_searchView);
            innerTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
                    if (tv.getText().length() == 0) {
                        _searchView.clearFocus();
                        innerTextView.dismissDropDown();
                        if (searchListener != null) {
                            searchListener.onSearch("");
                        }
                    }
                    // Always call the original Listener
                    return originalListnener.onEditorAction(tv, actionId, event);
                }
            });
        } catch (Exception e) {

            // Any reflection failure, such as a renamed field or denied access, is rethrown
            // unchecked, so building the menu fails rather than leaving the search half-wired.
            throw new IllegalStateException(e);
        }
    }
}
