/*
 * Shows a question's choices as a list in which at most one row is chosen, and returns that row's
 * id as the answer. setChoices fills three index-matched lists from JSON, onCreateView gives the
 * choice texts to a QuestionChoiceListAdapter and tracks the chosen row in _selectedRow, and
 * getAnswer maps that position to an id. setChoices must run before onCreateView for its choices
 * to reach the list.
 */
package com.jalsaza.forchildren.ui.learn.questions;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.adapters.QuestionChoiceListAdapter;
import com.jalsaza.forchildren.app.ViewUtility;
import com.jalsaza.forchildren.ui.learn.QuestionInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionRadioFragment extends Fragment implements QuestionInterface {
    private static String TAG = "QuestionRadioFragment";

    /**
     * Display text per choice; index i here matches index i in the id and response lists.
     */
    private List<String> _choices;
    private List<String> _choicesForeignId;
    private List<String> _choicesResponseText;
    /**
     * Position of the chosen row, or null when none. It is not cleared when the view is rebuilt,
     * so getAnswer keeps returning an earlier choice until a new click.
     */
    private Integer _selectedRow;

    public QuestionRadioFragment()
    {

    }

    /**
     * Returns a new instance of this fragment with no args (empty).
     * @return A new instance of QuestionRadioFragment.
     */
    public static QuestionRadioFragment newInstance()
    {
        return new QuestionRadioFragment();
    }

    /**
     * Replaces all three lists with new ones, then fills them from a JSON array of objects whose
     * "content" string is required, so a second call drops earlier choices rather than merging.
     */
    public void setChoices(String json)
    {
        _choices = new ArrayList<>();
        _choicesForeignId = new ArrayList<>();
        _choicesResponseText = new ArrayList<>();

        try
        {
            JSONArray array = new JSONArray(json);

            for (int i = 0; i < array.length(); i++)
            {
                JSONObject choiceObj = array.getJSONObject(i);
                _choices.add(i, choiceObj.getString("content"));

                // "choiceid" is preferred over "answerid". A choice with neither takes its content
                // as id, so every id keeps its choice's index, and a missing response is kept as
                // null.
                if(choiceObj.has("choiceid"))
                {
                    _choicesForeignId.add(i, choiceObj.getString("choiceid"));
                }
                else if (choiceObj.has("answerid"))
                {
                    _choicesForeignId.add(i, choiceObj.getString("answerid"));
                }
                else
                {
                    _choicesForeignId.add(i, choiceObj.getString("content"));
                }
                if(choiceObj.has("response"))
                {
                    _choicesResponseText.add(i, choiceObj.getString("response"));
                }
                else
                {
                    _choicesResponseText.add(i, null);
                }
            }

        }
        catch (JSONException e)
        {
            // Parsing stops at the bad element but keeps what came before; if it failed after that
            // element's content was added, _choices is one longer than the id list, which
            // getAnswer allows for.
            Log.i(TAG, "Question choices are not stored as valid json", e);
        }
        catch(NullPointerException e)
        {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_question_radio, container, false);
        ListView choiceList = view.findViewById(R.id.choice_list);
        QuestionChoiceListAdapter adapter = new QuestionChoiceListAdapter(view.getContext());
        // Calls to setChoices after this point build new lists that this adapter never receives.
        adapter.setChoices(_choices);
        choiceList.setAdapter(adapter);

        ViewUtility.setListViewHeightBasedOnChildren(choiceList);

        // Only move events are consumed, so taps still reach the item click listener below.
        choiceList.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Consume move events so the list itself does not scroll.
                if(event.getAction() == MotionEvent.ACTION_MOVE)
                {
                    return true;
                }
                return false;
            }
        });

        choiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // If the selected row was clicked again, unselect it.
                if(_selectedRow != null && _selectedRow.equals(position))
                {
                    _selectedRow = null;
                }
                else // Otherwise, select this row.
                {
                    _selectedRow = position;
                }

                // The adapter takes a list of positions, so the single choice is sent as a new
                // list of zero or one entry after every click: choosing row 3 sends [3], clicking
                // row 3 again sends [].
                QuestionChoiceListAdapter adapter = (QuestionChoiceListAdapter)parent.getAdapter();

                if(_selectedRow == null) // There is no selected row.
                {
                    adapter.setSelectedRows(new ArrayList<Integer>());
                }
                else // There is a selected row.
                {
                    List<Integer> selectedList = new ArrayList<>();
                    selectedList.add(_selectedRow);
                    adapter.setSelectedRows(selectedList);
                }
            }
        });
        return view;
    }

    /**
     * Returns "" when no row is chosen, otherwise the chosen row's id, for example "b" when row 1
     * is chosen and the ids are a, b, c.
     */
    @Override
    public String getAnswer()
    {
        if(_selectedRow == null)
        {
            return "";
        }

        try
        {
            return _choicesForeignId.get(_selectedRow);
        }
        catch(IndexOutOfBoundsException e)
        {
            // Falls back to the choice text when the id list has no entry at this position, as
            // after a parse that failed mid-element.
            return _choices.get(_selectedRow);
        }
    }
}
