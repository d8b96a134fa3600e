/*
 * Shows a list of course modules as cards in a RecyclerView and reports the tapped module to a
 * listener. setItems stores the list and account id and redraws every row. onBindViewHolder then
 * fills each card: label modules whose server id starts with "s-" get their HTML content rendered
 * as the title, and tracked modules show a completion icon for that account. Taps reach
 * onItemClick with the adapter position, which is used directly as the list index. HTML goes
 * through getFormattedHtml, which turns list items into bullet spans, widens their gap with
 * fixBulletMargin and strips surrounding whitespace with trim.
 */
package com.jalsaza.forchildren.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.app.ViewUtility;
import com.jalsaza.forchildren.models.CourseModule;
import com.jalsaza.forchildren.ui.learn.CourseModuleCardViewHolder;

import java.util.List;

import org.xml.sax.XMLReader;

/**
 * Implements ViewHolderClickListener so each CourseModuleCardViewHolder created below can send its
 * taps back to this adapter.
 */
public class CourseModuleCardAdapter extends RecyclerView.Adapter implements ViewHolderClickListener {
    private static final String TAG = "CourseModuleCardAdapter";

    /**
     * Receives the module whose card was tapped; the adapter may be built with null, and taps are
     * then ignored.
     */
    public interface CourseModuleChosenListener {
        void onCourseModuleChosen(CourseModule module);
    }

    private final CourseModuleChosenListener _courseModuleChosenListener;

    /**
     * Held by reference, not copied; it is null until setItems, and getItemCount reports that as
     * zero rows.
     */
    private List<CourseModule> _itemList;
    /**
     * Passed to isCompleted so the checkmark reflects this account's progress; it starts as an
     * empty string until setItems supplies one.
     */
    private String _accountId;

    public CourseModuleCardAdapter(CourseModuleChosenListener courseModuleChosenListener) {
        _courseModuleChosenListener = courseModuleChosenListener;
        _accountId = "";
    }

    /**
     * Replaces the whole data set and redraws every row, so any change to the list or the account
     * needs another call.
     */
    public void setItems(List<CourseModule> itemList, String accountId) {
        _itemList = itemList;
        _accountId = accountId;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Passing this adapter lets the holder report taps to onItemClick.
        return new CourseModuleCardViewHolder(inflater.inflate(R.layout.cell_course_module_card, parent, false), this);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        CourseModule itemData = _itemList.get(position);
        CourseModuleCardViewHolder holder = (CourseModuleCardViewHolder) viewHolder;

        // Only label modules whose server id begins with "s-" and that carry content get their
        // HTML rendered; every other module shows its plain name.
        if(itemData.getModName().equals("label") && itemData.getIdOnServer().startsWith("s-") && itemData.getContent() != null) {
            holder.title.setText(getFormattedHtml(itemData.getContent(), holder.title.getContext()));
        }else{
            holder.title.setText(itemData.getName());
        }

        // Modules without completion tracking hide the icon with GONE so it takes no space;
        // tracked ones show a check or an empty circle.
        if(itemData.hasCompletionTracking()){
            if(itemData.isCompleted(_accountId)){
                holder.checkmark.setImageResource(R.drawable.ic_baseline_check_circle_outline_24);
            }else{
                holder.checkmark.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_24);
            }
            holder.checkmark.setVisibility(View.VISIBLE);
        }else{
            holder.checkmark.setVisibility(View.GONE);
        }

        // Last item doesn't have a divider after it.
        if(position >= getItemCount() - 1){
            // With 3 items, position 2 gives 2 >= 2 and hides the divider, while positions 0 and 1
            // show it.
            holder.divider.setVisibility(View.GONE);
        }else{
            // A recycled holder keeps the visibility from its last bind, so rows that are not last
            // must set VISIBLE again.
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses the HTML using line breaks as separators for list items, lists, divs and blockquotes,
     * with a handler for li tags; no image getter is passed.
     */
    private CharSequence getFormattedHtml(String html, Context context){
        Html.TagHandler handler = new Html.TagHandler() {
            @Override
            public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
                // On an opening li, a zero-length Bullet marker is placed at the current end of
                // the text; only its start offset is read later.
                if(tag.equals("li") && opening) {
                    output.setSpan(new Bullet(), output.length(), output.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                if(tag.equals("li") && !opening) {
                    // On a closing li, two newlines are appended first, so the bullet span set
                    // below covers the item text plus its spacing.
                    output.append("\n\n");
                    Bullet[] bullets = output.getSpans(0, output.length(), Bullet.class);
                    if(bullets.length > 0) {
                        // The last marker returned is taken as the item being closed; its start
                        // and the new end of the text bound a real BulletSpan, and a zero-length
                        // range gets no span.
                        Bullet last = bullets[bullets.length - 1];
                        int start = output.getSpanStart(last);
                        output.removeSpan(last);
                        int end = output.length();
                        if(start != end) {
                            output.setSpan(new BulletSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }

            // Marks where an open list item starts.
            class Bullet {}
        };

        Spanned returnString = HtmlCompat.fromHtml(html,
                HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM
                        | HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_LIST
                        | HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_DIV
                        | HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE,
                null, handler);
        // Bullet gaps are adjusted before trimming; for example "\n\nItem\n\n" comes back as
        // "Item".
        return trim(fixBulletMargin(returnString, context));
    }

    /**
     * Returns the text between the first and last non-whitespace characters. An empty or
     * all-whitespace input gives an empty sequence, because start reaches end in the first loop.
     */
    private static CharSequence trim(CharSequence text) {
        int start = 0;
        int end = text.length();

        while (start < end && Character.isWhitespace(text.charAt(start))) {
            start++;
        }

        while (end > start && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }

        return text.subSequence(start, end);
    }

    /**
     * Copies the text into a builder and swaps each BulletSpan, whatever created it, for one with
     * a 6dp gap over the same range; the changes happen on the copy.
     */
    private static SpannableStringBuilder fixBulletMargin(Spanned textString, Context context) {
        int gapWidth = ViewUtility.dpToPx(6, context);

        SpannableStringBuilder result = new SpannableStringBuilder(textString);
        int end = result.length();
        for (BulletSpan currentSpan : result.getSpans(0, end, BulletSpan.class)) {
            int start = result.getSpanStart(currentSpan);
            int spanEnd = result.getSpanEnd(currentSpan);
            result.removeSpan(currentSpan);
            result.setSpan(new BulletSpan(gapWidth), start, spanEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return result;
    }

    @Override
    public int getItemCount() {
        // A null list, either before setItems or after setItems(null), counts as empty.
        if (_itemList == null) {
            return 0;
        }
        return _itemList.size();
    }

    @Override
    public void onItemClick(int position) {
        // Without a listener, taps do nothing.
        if (_courseModuleChosenListener == null) {
            return;
        }

        _courseModuleChosenListener.onCourseModuleChosen(_itemList.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
