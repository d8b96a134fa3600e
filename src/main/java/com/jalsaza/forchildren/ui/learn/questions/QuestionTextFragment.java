/*
 * Shows a single-line text field for a question and returns its current text as the answer.
 */
package com.jalsaza.forchildren.ui.learn.questions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.ui.learn.QuestionInterface;

public class QuestionTextFragment extends Fragment implements QuestionInterface {
    /**
     * Set in onCreateView and null until then, which getAnswer checks before reading it.
     */
    EditText _input;

    public QuestionTextFragment()
    {

    }

    /**
     * @return A new instance of QuestionTextFragment.
     */
    public static QuestionTextFragment newInstance()
    {
        return new QuestionTextFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_question_text, container, false);

        _input = view.findViewById(R.id.text_input);

        return view;
    }

    /**
     * Returns "" before the view exists, otherwise the field's live text exactly as typed,
     * untrimmed, so an empty field also gives "".
     */
    @Override
    public String getAnswer()
    {
        if(_input == null)
        {
            return "";
        }
        return _input.getText().toString();
    }
}
