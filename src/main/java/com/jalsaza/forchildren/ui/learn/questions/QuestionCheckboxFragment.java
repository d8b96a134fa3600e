/*
 * Shows a question's choices as a list in which several rows can be checked, and returns the ids
 * of the checked rows as one answer string. setChoices fills three index-matched lists from JSON,
 * onCreateView hands the choice texts to a QuestionChoiceListAdapter and records clicks in
 * _selectedRows, and getAnswer maps those positions to ids. setChoices must run before
 * onCreateView for its choices to reach the list.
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

public class QuestionCheckboxFragment extends Fragment implements QuestionInterface {
    private static String TAG = "QuestionCheckboxFragment";

    /**
     * Display text per choice; index i here matches index i in the id and response lists.
     */
    private List<String> _choices;
    private List<String> _choicesForeignId;
    private List<String> _choicesResponseText;
    /**
     * Checked row positions in click order, shared by the click listener and getAnswer; null until
     * onCreateView runs.
     */
    private List<Integer> _selectedRows;

    public QuestionCheckboxFragment()
    {

    }

    /**
     * Returns a new instance of this fragment with no args (empty).
     * @return A new instance of QuestionCheckboxFragment.
     */
    public static QuestionCheckboxFragment newInstance()
    {
        return new QuestionCheckboxFragment();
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

                // "choiceid" wins over "answerid". A choice with neither takes its content as id,
                // so every id keeps its choice's index, and a missing response is kept as null.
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
        View view = inflater.inflate(R.layout.fragment_question_checkbox, container, false);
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

        // Reset on every view creation, so rebuilding the view clears earlier checks.
        _selectedRows = new ArrayList<>();

        choiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // If a selected row was clicked, unselect it.
                if(_selectedRows.contains(position))
                {
                    // Boxed so the value is removed, not an index: with [2, 0] checked, clicking
                    // row 0 leaves [2], whereas remove(0) would drop the 2 at index 0.
                    _selectedRows.remove(Integer.valueOf(position));
                }
                else // Otherwise, it is unselected, so select it.
                {
                    _selectedRows.add(position);
                }

                QuestionChoiceListAdapter adapter = (QuestionChoiceListAdapter)parent.getAdapter();
                adapter.setSelectedRows(_selectedRows);
            }
        });
        return view;
    }

    /**
     * Joins the ids of checked rows with "|" in click order: with ids a, b, c and rows 2 then 0
     * checked, the result is "c|a". Returns "" when nothing is checked or the view was never
     * created.
     */
    @Override
    public String getAnswer()
    {
        if(_selectedRows == null || _selectedRows.size() < 1)
        {
            return "";
        }

        String result = "";
        for(int i = 0; i < _selectedRows.size(); i++)
        {
            try
            {
                result += _choicesForeignId.get(_selectedRows.get(i)) + "|";
            }
            catch(IndexOutOfBoundsException e)
            {
                // Falls back to the choice text when the id list has no entry at this position, as
                // after a parse that failed mid-element.
                result += _choices.get(_selectedRows.get(i)) + "|";
            }
        }
        // The loop ran at least once, so there is always a trailing "|" to drop.
        result = result.substring(0, result.length() - 1);

        return result;
    }
}
